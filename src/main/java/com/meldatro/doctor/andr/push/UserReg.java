/*
 * Keeps the MiPush alias in step with the login state and reports the device's push registration
 * id to the server. With no login info, every alias is removed. With a login, the user's alias is
 * set if it is missing. When it has just been set and the stored id differs from the current one,
 * a bind request is sent. On success the returned id is written into the login info and saved, so
 * later calls compare against it.
 */
package com.meldatro.doctor.andr.push;

import android.content.Context;
import android.widget.Toast;

import com.meldatro.andr.lib.common.INetCallBack;
import com.meldatro.andr.lib.common.LogTM;
import com.meldatro.andr.lib.common.NetUtil;
import com.meldatro.andr.lib.data.DoctorDataManager;
import com.meldatro.andr.lib.model.JsonModel;
import com.meldatro.doctor.andr.R;
import com.meldatro.doctor.andr.app.KApplication;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送服务注册
 */


public class UserReg {
    public static String _bd_userId;
    public static String _bd_channelId;
    /**
     * Used to build the request URL and to show toasts; the MiPush calls use the context passed to
     * each method.
     */
    Context ctxContext;

    public UserReg(Context context) {
        ctxContext = context;
    }


    /**
     * Removes each alias currently registered for this app, so a logged-out device keeps no user
     * alias.
     */
    private void unsetAlias(Context context) {
        List<String> all = MiPushClient.getAllAlias(context.getApplicationContext());
        for (int i = 0; i < all.size(); i++) {
            MiPushClient.unsetAlias(context.getApplicationContext(), all.get(i), null);
        }
    }

    /**
     * 设置别名
     */
    private int setAlias(Context context, String alias) {
        // Returns 1 only when the alias was not yet registered and setAlias was called, and 0 when
        // it was already present.
        LogTM.I("设置别名啦：" + alias);
        int flag = 0;
        //判断是否需要重新设置
        List<String> all = MiPushClient.getAllAlias(context.getApplicationContext());
        if (!all.contains(alias)) {
            MiPushClient.setAlias(context, alias, null);
            flag = 1;
        }
        return flag;
    }

    /**
     * Must be called after login info is available for the bind branch to run; without login it
     * only clears aliases.
     */
    public void regServerUser(Context context) {
        // 获取reg_id进行存储
        String new_push_user_id = MiPushClient.getRegId(context);
        // The alias is "meldatro_doctor_" plus the user id, for example "meldatro_doctor_15".
        if (!KApplication.hasLoginInfo()) {
            //配置别名
            unsetAlias(context);
        } else {
            //配置别名
            int setCount = setAlias(context, "meldatro_doctor_" + KApplication.loginInfo.getUser_id());
            // Skips the server call when the alias was already registered or the stored id equals
            // the current registration id. A bind request therefore goes out only when the alias
            // was just set and the id has changed.
            if (setCount == 0 || KApplication.loginInfo.getBd_userid().equals(new_push_user_id)) return;
            LogTM.I(KApplication.loginInfo.getBd_userid() + "--" + new_push_user_id);
            //调用接口，利用user_id提交推送id到服务端
            Map<String, Object> maps = new HashMap<String, Object>();
            maps.put("anycode", "1234");
            maps.put("user_id", KApplication.loginInfo.getUser_id());
            // The registration id is URL-encoded before being put into the query parameters.
            maps.put("bd_userid", URLEncoder.encode(new_push_user_id));
            maps.put("channel_id", 0);
            maps.put("device_type", 3);
            NetUtil netUtil = new NetUtil();
            String JSONDataUrl = netUtil.spellUrl(ctxContext, R.string.json_root, R.string.json_user_bind, maps);
            LogTM.I(JSONDataUrl);
            netUtil.setCallBack(new INetCallBack() {
                @Override
                public void postExec(JsonModel _JsonModel) {
                    // A result code of 1000 counts as success; the server's bd_userid replaces the
                    // one in loginInfo, and loginInfo is saved to the database.
                    if (_JsonModel.get_resultCode().intValue() == 1000) {
                        JSONObject baiduUserObject = (JSONObject) _JsonModel.get_data();
                        // A success with no data object returns silently, while a data object
                        // without a bd_userid key shows a toast.
                        if (baiduUserObject == null) return;
                        String Bd_userid = null;
                        try {
                            if (baiduUserObject.opt("bd_userid") != null) {
                                Bd_userid = baiduUserObject.getString("bd_userid");
                                KApplication.loginInfo.setBd_userid(Bd_userid);
                                DoctorDataManager.getInstance().setInfoToAppDB(KApplication.loginInfo);
                            } else {
                                Toast.makeText(ctxContext, "未知异常", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Any other result code shows a toast with the server's error text, and
                        // the login info is left unchanged.
                        Toast.makeText(ctxContext, "登录失败：" + _JsonModel.get_error(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            netUtil.TransferData_Get(ctxContext, JSONDataUrl);
        }
    }
}
