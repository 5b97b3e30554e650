// Stand-in for the chat SDK's push receiver: a chat push is a data message with a "chat_message" key
// (and "chat_topic_id", "chat_user_id" naming the conversation). It is kept as an unread message and
// the unread count is announced with a local "BELTABEX_UNREAD_COUNT" broadcast.
package com.beltabex.mobicomkit.api.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.beltabex.mobicomkit.api.conversation.database.MessageDatabaseService;
import com.beltabex.mobicommons.people.channel.Conversation;

import java.util.HashMap;
import java.util.Map;

public class MobiComPushReceiver {

    public static final String KEY_MESSAGE = "chat_message";
    public static final String KEY_TOPIC_ID = "chat_topic_id";
    public static final String KEY_USER_ID = "chat_user_id";
    public static final String UNREAD_COUNT_ACTION = "BELTABEX_UNREAD_COUNT";

    public static boolean isMobiComPushNotification(Map<String, String> data) {
        return data != null && data.containsKey(KEY_MESSAGE);
    }

    public static void processMessageAsync(Context context, Map<String, String> data) {
        final Context appContext = context.getApplicationContext();
        final Map<String, String> copy = new HashMap<>(data);
        new Thread(new Runnable() {
            @Override
            public void run() {
                MessageDatabaseService service = new MessageDatabaseService(appContext);
                Conversation conversation = new Conversation();
                conversation.setTopicId(copy.get(KEY_TOPIC_ID));
                conversation.setUserId(copy.get(KEY_USER_ID));
                conversation = service.findOrCreateConversation(conversation);
                service.addMessage(conversation.getId(), copy.get(KEY_MESSAGE), true);
                announceUnreadCount(appContext);
            }
        }).start();
    }

    /** Sends the unread-count broadcast on the main thread. */
    public static void announceUnreadCount(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(UNREAD_COUNT_ACTION));
            }
        });
    }
}
