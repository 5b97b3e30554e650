// Stand-in for the chat SDK's message store: conversations and their messages are kept by the chat
// service (the server stand-in's /app/chat-... endpoints), reached with the app's sign-in token
// through the app's URL rewrite. Every call but getTotalUnreadCount() blocks: call them off the main
// thread. The unread count is answered from the last one fetched, and a changed count is announced
// with the "BELTABEX_UNREAD_COUNT" broadcast.
package com.beltabex.mobicomkit.api.conversation.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.beltabex.mobicomkit.api.notification.MobiComPushReceiver;
import com.beltabex.mobicommons.people.channel.Conversation;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.privarix.lodggapp.VolleySingleton;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class MessageDatabaseService {

    private static final String BASE = "https://chat.example/app/";
    private static final String PREFS = "mobicomkit_chat";
    private static final String KEY_UNREAD = "unread_count";

    public static class Message implements Serializable {
        private String text;
        private boolean incoming;

        public String getText() {
            return text;
        }

        public boolean isIncoming() {
            return incoming;
        }
    }

    private final Context context;
    private final Gson gson = new Gson();

    public MessageDatabaseService(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The last unread count fetched; fetches it anew and announces it if it changed. */
    public int getTotalUnreadCount() {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int count = JsonParser.parseString(call("GET", "chat-unread-count/", null)).getAsJsonObject()
                            .get("count").getAsInt();
                    if (count != prefs.getInt(KEY_UNREAD, 0)) {
                        prefs.edit().putInt(KEY_UNREAD, count).commit();
                        MobiComPushReceiver.announceUnreadCount(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return prefs.getInt(KEY_UNREAD, 0);
    }

    /** The conversation with the conversation's user about its topic, started if there is none. */
    public Conversation findOrCreateConversation(Conversation conversation) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("topic_id", conversation.getTopicId());
        body.addProperty("user_id", conversation.getUserId());
        body.addProperty("topic_detail", conversation.getTopicDetail());
        return gson.fromJson(call("POST", "chat-conversation/", body.toString()), Conversation.class);
    }

    public Conversation getConversation(int conversationId) throws IOException {
        return gson.fromJson(call("GET", "chat-conversation/" + conversationId + "/", null), Conversation.class);
    }

    /** The user's conversations, each with its unread count. */
    public List<Conversation> getConversations() throws IOException {
        JsonElement results = JsonParser.parseString(call("GET", "chat-conversations/", null)).getAsJsonObject().get("results");
        return gson.fromJson(results, new TypeToken<List<Conversation>>() { }.getType());
    }

    /** The conversation's messages, oldest first; the ones sent to the user count as read from now. */
    public List<Message> getMessages(int conversationId) throws IOException {
        JsonElement messages = JsonParser.parseString(call("GET", "chat-messages/" + conversationId + "/", null))
                .getAsJsonObject().get("messages");
        return gson.fromJson(messages, new TypeToken<List<Message>>() { }.getType());
    }

    /** Sends a message from the user; the other side sees it as unread. */
    public void addMessage(int conversationId, String text) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("text", text);
        call("POST", "chat-messages/" + conversationId + "/", body.toString());
    }

    private String call(String method, String path, String body) throws IOException {
        String token = context.getSharedPreferences("USER_PREFS", Context.MODE_PRIVATE).getString("AUTH_TOKEN", "");
        HttpURLConnection conn = (HttpURLConnection) new URL(VolleySingleton.rewriteUrl(context, BASE + path)).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("Authorization", "Bearer " + token);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("chat service answered " + conn.getResponseCode() + " to " + path);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
