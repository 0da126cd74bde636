/*
 * Handles incoming push message strings and turns them into stored records, EventBus events and
 * system notifications. The exact string "logout" posts a sticky logout event. Strings containing
 * "#notify#" either delete a session or go to addAsk. Strings containing the data, dataReserve1
 * and dataReserve2 keys go to showAskMessage, which stores the message and its ask. It then gets
 * the sender's brief, either from the message itself or from the server, before afterLoadUserBrief
 * posts the notification. One instance is created on the first getInstance call and reused after
 * that.
 */
package com.meldatro.doctor.andr.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.meldatro.andr.doctor.event.Event_Ask_NS;
import com.meldatro.andr.doctor.event.Event_Index_Logout;
import com.meldatro.andr.lib.common.INetCallBack;
import com.meldatro.andr.lib.common.LogTM;
import com.meldatro.andr.lib.common.NetUtil;
import com.meldatro.andr.lib.data.AskDataManager;
import com.meldatro.andr.lib.data.AskSessionMessageDataManager;
import com.meldatro.andr.lib.data.Ask_NS_DataManager;
import com.meldatro.andr.lib.data.UserDataManager;
import com.meldatro.andr.lib.model.AskInfo;
import com.meldatro.andr.lib.model.AskSessionMessageInfo;
import com.meldatro.andr.lib.model.Ask_NS_Info;
import com.meldatro.andr.lib.model.JsonModel;
import com.meldatro.andr.lib.model.UserBriefInfo;
import com.meldatro.doctor.andr.AskingActivity;
import com.meldatro.doctor.andr.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息分析类
 */


public class MessageManager {
    private static MessageManager messageManager = null;

    public static MessageManager getInstance() {
        if (messageManager == null) {
            messageManager = new MessageManager();
        }
        return messageManager;
    }

    private MessageManager() {

    }

    //进行有效性判断与操作
    public void analyseMessage(Context context, String message) {
        // The exact "logout" check comes first, so that string never reaches the substring checks
        // below.
        if (message.equals("logout")) {
            //被踢出
            EventBus.getDefault().postSticky(new Event_Index_Logout());
        } else if (message.contains("#notify#")) {
            //如果不是未读消息，表示通知消息
            if (message.contains("del_ask")) {
                //删除指定的会话
                Long ask_id = Long.valueOf(message.replace("#notify#|del_ask|", ""));
                // The literal prefix is removed and the rest is parsed as the id, so
                // "#notify#|del_ask|42" deletes ask 42. A "#notify#" string without "del_ask" is
                // passed whole to addAsk, which parses it as JSON.
                Ask_NS_DataManager.getInstance().deleteFromApp(ask_id);
            }else {
                //增加未读消息数
                getInstance().addAsk(message);
                LogTM.I(message);
            }
        } else if (message.contains("data") && message.contains("dataReserve1") && message.contains("dataReserve2")) {
            //未读消息
            getInstance().showAskMessage(context, message);
        }
    }

    /**
     * Reads the dataReserve1 object of the JSON message as an Ask_NS_Info. It stores it marked
     * unread, then posts a sticky Event_Ask_NS so any listener refreshes. An empty string is
     * ignored.
     */
    public void addAsk(String message) {
        if (message.length() != 0) {
            LogTM.I("test", message);
            JSONObject myJsonObject = null;
            JsonModel _JsonModel = null;

            try {
                myJsonObject = new JSONObject(message);
                _JsonModel = new JsonModel();
                _JsonModel.convert2Obj(myJsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // If the JSONObject constructor throws, myJsonObject stays null and nothing is stored.
            if (myJsonObject != null) {
                final Ask_NS_Info askInfo = Ask_NS_DataManager.getInstance().load((JSONObject) _JsonModel.get_dataReserve1());
                // An ask id of zero or below counts as bad data; it is only logged.
                if (askInfo.getAsk_id() <= 0L) {
                    LogTM.I("消息数据异常");
                } else {
                    //防止重复记录，统一为【未阅读】
                    askInfo.setIs_read(-1);
                    //写入数据库
                    Ask_NS_DataManager.getInstance().setInfoToApp(askInfo);
                    //消息通知刷新
                    EventBus.getDefault().postSticky(new Event_Ask_NS());
                    LogTM.I("通知消息增加完成");
                }
            }
        }
    }

    /**
     * Maps the three JSON parts: data to the session message, dataReserve1 to the sender's brief
     * and dataReserve2 to the ask.
     */
    public void showAskMessage(Context receive_ctx, String message) {
        if (message.length() != 0) {
            LogTM.I("test", message);
            JSONObject myJsonObject = null;
            JsonModel _JsonModel = null;

            try {
                myJsonObject = new JSONObject(message);
                _JsonModel = new JsonModel();
                _JsonModel.convert2Obj(myJsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (myJsonObject != null) {
                // The application context is passed on instead of the receiver's, for the network
                // callback and the notification built later.
                final Context appContext = receive_ctx.getApplicationContext();

                AskSessionMessageInfo askMessageInfo = AskSessionMessageDataManager.getInstance().load((JSONObject) _JsonModel.get_data());
                UserBriefInfo userBriefInfo_Temp = UserDataManager.getInstance().loadUserBrief((JSONObject) _JsonModel.get_dataReserve1());
                AskInfo askInfo = AskDataManager.getInstance().load((JSONObject) _JsonModel.get_dataReserve2());
                // All three ids must be positive; if any is zero or below, nothing is stored and
                // no notification is shown.
                if (askMessageInfo.getId() <= 0 || userBriefInfo_Temp.getUser_id() <= 0 || askInfo.getAsk_id() <= 0) {
                    LogTM.I("消息数据异常");
                } else {
                    //防止重复记录，统一为【未阅读】
                    askMessageInfo.setIs_read(-1);
                    //写入数据库
                    AskSessionMessageDataManager.getInstance().setAskMsgToApp(askMessageInfo);
                    //刷新记录
                    askInfo.setIs_read(-1);
                    AskDataManager.getInstance().setInfoToApp(askInfo);
                    //读取UserBrief刷新
                    loadDoctorBrief(appContext, askInfo, userBriefInfo_Temp);
                }
            }
        }
    }

    /**
     * A brief of type 2 is used as received. For any other type the brief is fetched from the
     * server by user id, and the notification is posted only when the reply's result code is 1000.
     * With any other code nothing further happens.
     */
    void loadDoctorBrief(final Context ctxContext, final AskInfo askInfo, UserBriefInfo newInfo) {
        if (newInfo.getType().intValue() == 2) {
            afterLoadUserBrief(ctxContext, askInfo, newInfo);
        } else {
            Map<String, Object> maps = new HashMap<String, Object>();
            maps.put("anycode", "1234");
            maps.put("user_id", newInfo.getUser_id());
            NetUtil netUtil = new NetUtil();
            String JSONDataUrl = netUtil.spellUrl(ctxContext, R.string.json_root, R.string.json_user_loadUserBrief, maps);
            netUtil.setCallBack(new INetCallBack() {
                @Override
                public void postExec(JsonModel _JsonModel) {
                    if (_JsonModel.get_resultCode().intValue() == 1000) {
                        JSONObject jub = (JSONObject) _JsonModel.get_data();
                        final UserBriefInfo info = UserDataManager.getInstance().loadUserBrief(jub);
                        afterLoadUserBrief(ctxContext, askInfo, info);
                    }
                }
            });
            netUtil.TransferData_Get(ctxContext, JSONDataUrl);
        }
    }

    /**
     * Saves the brief locally only when its user id is positive, then builds and posts a
     * notification titled with the sender's nickname.
     */
    void afterLoadUserBrief(Context appContext, AskInfo askInfo, UserBriefInfo userBriefInfo) {
        if (userBriefInfo != null && userBriefInfo.getUser_id() > 0) {
            UserDataManager.getInstance().setUserBriefToAppDB(userBriefInfo);
        }
        Bitmap btm = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.logo);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(appContext).setSmallIcon(R.drawable.logo_smart);

        mBuilder.setContentTitle(userBriefInfo.getNickname());

        // The marker is stripped from the ask's last message text. An empty result becomes the
        // image placeholder text, and anything longer than 30 characters is cut, so a 45-character
        // message shows its first 30.
        String _msg = askInfo.getLast_message_txt().replaceAll("#99999#", "");
        if (_msg.length() == 0)
            _msg = "[图片信息]";
        if (_msg.length() > 30)
            _msg = _msg.substring(0, 30);

        mBuilder.setContentText(_msg);
        mBuilder.setTicker("新消息");
        mBuilder.setLargeIcon(btm);
        mBuilder.setAutoCancel(true);
        // Builds the sound URI from the package name and the numeric resource id of R.raw.ring.
        Uri uri = Uri.parse("android.resource://com.meldatro.doctor.andr/raw/" + R.raw.ring);
        mBuilder.setSound(uri);

        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(appContext, AskingActivity.class);
        // These extras give AskingActivity the session, the sender and the ask's content and
        // attachment.
        resultIntent.putExtra("SessionId", askInfo.getSession_id());
        resultIntent.putExtra("user_id", userBriefInfo.getUser_id());
        resultIntent.putExtra("ask_content", askInfo.getAsk_content());
        resultIntent.putExtra("ask_attachment", askInfo.getAsk_attachment());


        // The request code is the notification's id, so each sender's notification has its own
        // PendingIntent, and FLAG_UPDATE_CURRENT gives it that sender's latest message.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(appContext, userBriefInfo.getUser_id().intValue() + 20000, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) appContext.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Uses the same id as the PendingIntent request code, so a user id of 15 gives 20015. A
        // new message from the same sender replaces that sender's earlier notification.
        mNotificationManager.notify(userBriefInfo.getUser_id().intValue() + 20000, mBuilder.build());//使用userid来生成id
    }
}
