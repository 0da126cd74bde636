/*
 * Holds app-wide static state: the application context, the logged-in doctor, and push setup.
 * onCreate stores the context, loads the first DoctorInfo from the app database when no valid
 * login is held, and registers MiPush only in the main process. resetData later clears the login,
 * every listed local store and all notifications. The static map builders index cached lists by
 * id. onCreate must run before resetData, because resetData needs the context.
 */
package com.meldatro.doctor.andr.app;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.meldatro.andr.lib.common.LogTM;
import com.meldatro.andr.lib.data.AskDataManager;
import com.meldatro.andr.lib.data.AskSessionMessageDataManager;
import com.meldatro.andr.lib.data.AskSuggestDataManager;
import com.meldatro.andr.lib.data.Ask_NS_DataManager;
import com.meldatro.andr.lib.data.DoctorDataManager;
import com.meldatro.andr.lib.data.Login_Flag_DataManager;
import com.meldatro.andr.lib.data.SayDataManager;
import com.meldatro.andr.lib.data.UserDataManager;
import com.meldatro.andr.lib.model.Ask_NS_Info;
import com.meldatro.andr.lib.model.DoctorInfo;
import com.meldatro.andr.lib.model.Login_Flag_Info;
import com.meldatro.andr.lib.model.UserBriefInfo;
import com.meldatro.doctor.andr.push.MessageReceiver;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KApplication extends Application {

    /**
     * APP_ID and APP_KEY are passed to MiPushClient.registerPush in onCreate.
     */
    public static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

    public static final String TAG = "com.meldatro.doctor.andr";

    /**
     * Set to the application in onCreate; resetData reads it to reach the NotificationManager.
     */
    public static Context context;
    public static Boolean isRunBoolean = false;
    public static Boolean isBaiduWork = false;

    private static MessageReceiver.PushHandler handler = null;

    /**
     * A DoctorInfo whose user_id is 0 or below counts as no login, the same as null.
     */
    public static Boolean hasLoginInfo() {
        return loginInfo != null && loginInfo.getUser_id() > 0;
    }

    /**
     * Unconditionally reloads loginInfo from the first stored doctor row; with no rows it only
     * logs and leaves loginInfo unchanged.
     */
    public static void initLoginUser() {
        List<DoctorInfo> doctorInfos = DoctorDataManager.getInstance().getListFromAppDB();
        if (doctorInfos.size() > 0) {
            DoctorInfo doInfo = doctorInfos.get(0);
            loginInfo = doInfo;
            LogTM.I("得到用户-" + loginInfo.getId() + "-" + loginInfo.getUser_id() + loginInfo.getDoctor_name());
        } else {
            LogTM.I("空用户");
        }
    }

    /**
     * Stays null until onCreate or initLoginUser finds a stored doctor, and resetData sets it back
     * to null.
     */
    public static DoctorInfo loginInfo = null;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        //搜索登录信息
        if (null == loginInfo || loginInfo.getUser_id() <= 0) {
            List<DoctorInfo> infos = DoctorDataManager.getInstance().getListFromAppDB();
            if (infos.size() > 0) {
                loginInfo = infos.get(0);
                LogTM.I("得到用户-" + loginInfo.getUser_id() + loginInfo.getDoctor_name());
            } else {
                LogTM.I("空用户");
            }
        }

        if (shouldInit()) {
            MiPushClient.registerPush(this, APP_ID, APP_KEY);
        }
    }

    // Push is only registered from the main process
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        // A match needs both this process's pid and a process name equal to the package name, so a
        // separately named process of the app returns false and registers nothing.
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }


    public static void resetData() {
        // loginInfo is cleared before the stores, so hasLoginInfo returns false from the start of
        // the reset.
        loginInfo = null;
        DoctorDataManager.getInstance().cleanUserToAppDB();
        UserDataManager.getInstance().cleanUserToAppDB();
        UserDataManager.getInstance().cleanUserBriefToAppDB();
        AskDataManager.getInstance().cleanFromApp();
        AskSessionMessageDataManager.getInstance().cleanAskMsgFromApp();
        AskSuggestDataManager.getInstance().cleanAskSuggestFromApp();
        Login_Flag_DataManager.getInstance().cleanFromApp();
        Ask_NS_DataManager.getInstance().cleanFromApp();
        SayDataManager.getInstance().cleanSayFromApp();

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }


    /**
     * Keys are user_id; if two briefs share an id, the later one in list order wins.
     */
    public static Map<Long, UserBriefInfo> getUserBriefInfos() {
        Map<Long, UserBriefInfo> userBriefInfos = new HashMap<>();
        List<UserBriefInfo> userBriefs = UserDataManager.getInstance().getUserBriefListFromAppDB();
        for (int i = 0; i < userBriefs.size(); i++) {
            userBriefInfos.put(userBriefs.get(i).getUser_id(), userBriefs.get(i));
        }
        return userBriefInfos;
    }


    /**
     * Keys are ask_id; a duplicate ask_id keeps the last entry read.
     */
    public static Map<Long, Ask_NS_Info> getAsk_NS_Infos() {
        Map<Long, Ask_NS_Info> ask_s = new HashMap<>();
        List<Ask_NS_Info> asks = Ask_NS_DataManager.getInstance().getListFromApp();
        for (int i = 0; i < asks.size(); i++) {
            ask_s.put(asks.get(i).getAsk_id(), asks.get(i));
        }
        return ask_s;
    }

    public static String getLogin_Flag() {
        // Returns the stored flag_msg only for a record with a positive id; otherwise the empty
        // default comes back.
        String login_flag = "";
        Login_Flag_Info info = Login_Flag_DataManager.getInstance().getInfoFromApp();
        if (null != info && info.getId() > 0) {
            login_flag = info.getFlag_msg();
        }
        return login_flag;
    }
}
