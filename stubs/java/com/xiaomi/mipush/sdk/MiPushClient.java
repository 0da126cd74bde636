// Stand-in for the push client's MiPushClient: keeps a registration id and the aliases in SharedPreferences.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class MiPushClient {

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("mipush", Context.MODE_PRIVATE);
    }

    /** Makes the registration id once; later calls keep it. */
    public static void registerPush(Context context, String appId, String appKey) {
        // Makes the id locally at once and ignores appId and appKey; the real client registers
        // with the push service and reports the id later through its receiver.
        if (getRegId(context) == null)
            prefs(context).edit().putString("regId", UUID.randomUUID().toString().replace("-", "")).commit();
    }

    public static String getRegId(Context context) {
        return prefs(context).getString("regId", null);
    }

    public static void setAlias(Context context, String alias, String category) {
        saveAliases(context, alias, true);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        saveAliases(context, alias, false);
    }

    public static List<String> getAllAlias(Context context) {
        return new ArrayList<String>(prefs(context).getStringSet("aliases", new HashSet<String>()));
    }

    private static void saveAliases(Context context, String alias, boolean add) {
        Set<String> aliases = new HashSet<String>(getAllAlias(context));
        if (add)
            aliases.add(alias);
        else
            aliases.remove(alias);
        prefs(context).edit().putStringSet("aliases", aliases).commit();
    }
}
