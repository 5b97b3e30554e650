// Stand-in for the chat SDK's push receiver: a chat push is a data message with a "chat_message" key.
// The message itself is already kept by the chat service, so the push only has the unread count
// fetched anew; a changed count is announced with a local "BELTABEX_UNREAD_COUNT" broadcast.
package com.beltabex.mobicomkit.api.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.beltabex.mobicomkit.api.conversation.database.MessageDatabaseService;

import java.util.Map;

public class MobiComPushReceiver {

    public static final String KEY_MESSAGE = "chat_message";
    public static final String UNREAD_COUNT_ACTION = "BELTABEX_UNREAD_COUNT";

    public static boolean isMobiComPushNotification(Map<String, String> data) {
        return data != null && data.containsKey(KEY_MESSAGE);
    }

    public static void processMessageAsync(Context context, Map<String, String> data) {
        new MessageDatabaseService(context).getTotalUnreadCount();
    }

    /** Sends the unread-count broadcast on the main thread. */
    public static void announceUnreadCount(final Context context) {
        final Context appContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent(UNREAD_COUNT_ACTION));
            }
        });
    }
}
