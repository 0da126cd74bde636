/*
 * Takes pass-through push messages from the push SDK callback and re-posts their text content to
 * the main thread, where MessageManager parses it with the application context; each message gets
 * its own short-lived handler.
 */
package com.meldatro.doctor.andr.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * 推送消息接收：透传消息交给 MessageManager 在主线程分析
 */
public class MessageReceiver extends PushMessageReceiver {

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        String content = message.getContent();
        // The application context is kept rather than the callback's context.
        PushHandler handler = new PushHandler(context.getApplicationContext());
        // The what value 0 is ignored by handleMessage; only obj, the content string, is used.
        handler.sendMessage(handler.obtainMessage(0, content));
    }

    public static class PushHandler extends Handler {
        private Context context;

        public PushHandler(Context context) {
            // Binding to the main looper makes handleMessage run on the UI thread, whatever thread
            // delivered the push.
            super(Looper.getMainLooper());
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            MessageManager.getInstance().analyseMessage(context, (String) msg.obj);
        }
    }
}
