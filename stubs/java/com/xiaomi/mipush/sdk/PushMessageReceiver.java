// Stand-in for the push client's PushMessageReceiver: a broadcast of ACTION_RECEIVE_MESSAGE with a "content" extra is a pass-through message.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every intent becomes a pass-through; the SDK's receiver dispatches by message kind.
        MiPushMessage message = new MiPushMessage();
        message.setContent(intent.getStringExtra("content"));
        onReceivePassThroughMessage(context, message);
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }
}
