// Stand-in for the chat SDK's push receiver: a chat push is a data message with a "chat_message" key
// (the text) and a "conversation_id" key. The message itself is already kept by the chat service, so
// the push posts a notification of the text whose tap opens that conversation, and has the unread
// count fetched anew; a changed count is announced with a local "BELTABEX_UNREAD_COUNT" broadcast.
package com.beltabex.mobicomkit.api.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.beltabex.mobicomkit.api.conversation.database.MessageDatabaseService;
import com.beltabex.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;

import java.util.Map;

public class MobiComPushReceiver {

    public static final String KEY_MESSAGE = "chat_message";
    public static final String KEY_CONVERSATION = "conversation_id";
    public static final String UNREAD_COUNT_ACTION = "BELTABEX_UNREAD_COUNT";

    public static boolean isMobiComPushNotification(Map<String, String> data) {
        return data != null && data.containsKey(KEY_MESSAGE);
    }

    /** Notifies the message, one notification a conversation, and refreshes the unread count. */
    public static void processMessageAsync(Context context, Map<String, String> data) {
        int conversationId = Integer.parseInt(data.get(KEY_CONVERSATION));
        Intent open = new Intent(context, ConversationActivity.class).putExtra("CONVERSATION_ID", conversationId);
        PendingIntent tap = PendingIntent.getActivity(context, conversationId, open, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle("New message")
                .setContentText(data.get(KEY_MESSAGE))
                .setContentIntent(tap)
                .setAutoCancel(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(conversationId, notification.build());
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
