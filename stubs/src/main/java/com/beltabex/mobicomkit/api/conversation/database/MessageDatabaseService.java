// Stand-in for the chat SDK's message store: conversations and their messages kept on the device in
// SharedPreferences as JSON; the unread count is counted from the kept messages.
package com.beltabex.mobicomkit.api.conversation.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.beltabex.mobicommons.people.channel.Conversation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MessageDatabaseService {

    private static final String PREFS = "mobicomkit_chat";
    private static final String KEY_CONVERSATIONS = "conversations";
    private static final String KEY_MESSAGES = "messages";
    private static final Object LOCK = new Object();

    public static class Message implements Serializable {
        private Integer conversationId;
        private String text;
        private boolean incoming;
        private boolean read;
        private long createdAt;

        public Integer getConversationId() {
            return conversationId;
        }

        public String getText() {
            return text;
        }

        public boolean isIncoming() {
            return incoming;
        }

        public boolean isRead() {
            return read;
        }

        public long getCreatedAt() {
            return createdAt;
        }
    }

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public MessageDatabaseService(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public int getTotalUnreadCount() {
        synchronized (LOCK) {
            int count = 0;
            for (Message message : readMessages()) {
                if (message.incoming && !message.read) {
                    count++;
                }
            }
            return count;
        }
    }

    /** The kept conversation with the same topic and user, or the given one kept under a new id. */
    public Conversation findOrCreateConversation(Conversation conversation) {
        synchronized (LOCK) {
            List<Conversation> conversations = getConversations();
            for (Conversation kept : conversations) {
                if (same(kept.getTopicId(), conversation.getTopicId()) && same(kept.getUserId(), conversation.getUserId())) {
                    if (conversation.getTopicDetail() != null) {
                        kept.setTopicDetail(conversation.getTopicDetail());
                        writeConversations(conversations);
                    }
                    return kept;
                }
            }
            conversation.setId(conversations.size() + 1);
            conversations.add(conversation);
            writeConversations(conversations);
            return conversation;
        }
    }

    public Conversation getConversation(int conversationId) {
        synchronized (LOCK) {
            for (Conversation kept : getConversations()) {
                if (kept.getId() != null && kept.getId() == conversationId) {
                    return kept;
                }
            }
            return null;
        }
    }

    public List<Conversation> getConversations() {
        synchronized (LOCK) {
            List<Conversation> list = gson.fromJson(prefs.getString(KEY_CONVERSATIONS, "[]"),
                    new TypeToken<List<Conversation>>() { }.getType());
            return list == null ? new ArrayList<Conversation>() : list;
        }
    }

    public List<Message> getMessages(int conversationId) {
        synchronized (LOCK) {
            List<Message> result = new ArrayList<>();
            for (Message message : readMessages()) {
                if (message.conversationId != null && message.conversationId == conversationId) {
                    result.add(message);
                }
            }
            return result;
        }
    }

    public int getUnreadCount(int conversationId) {
        int count = 0;
        for (Message message : getMessages(conversationId)) {
            if (message.incoming && !message.read) {
                count++;
            }
        }
        return count;
    }

    /** Keeps a message; an incoming one stays unread until its conversation is opened. */
    public void addMessage(int conversationId, String text, boolean incoming) {
        synchronized (LOCK) {
            Message message = new Message();
            message.conversationId = conversationId;
            message.text = text;
            message.incoming = incoming;
            message.read = !incoming;
            message.createdAt = System.currentTimeMillis();
            List<Message> messages = readMessages();
            messages.add(message);
            prefs.edit().putString(KEY_MESSAGES, gson.toJson(messages)).commit();
        }
    }

    public void markRead(int conversationId) {
        synchronized (LOCK) {
            List<Message> messages = readMessages();
            for (Message message : messages) {
                if (message.conversationId != null && message.conversationId == conversationId) {
                    message.read = true;
                }
            }
            prefs.edit().putString(KEY_MESSAGES, gson.toJson(messages)).commit();
        }
    }

    private List<Message> readMessages() {
        List<Message> list = gson.fromJson(prefs.getString(KEY_MESSAGES, "[]"),
                new TypeToken<List<Message>>() { }.getType());
        return list == null ? new ArrayList<Message>() : list;
    }

    private void writeConversations(List<Conversation> conversations) {
        prefs.edit().putString(KEY_CONVERSATIONS, gson.toJson(conversations)).commit();
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
