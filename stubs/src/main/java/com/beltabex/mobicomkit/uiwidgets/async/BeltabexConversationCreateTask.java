// Stand-in for the chat SDK's conversation-create task: has the chat service find or start the
// conversation with the given user about the given topic, then hands its id to the listener on the
// main thread.
package com.beltabex.mobicomkit.uiwidgets.async;

import android.content.Context;
import android.os.AsyncTask;

import com.beltabex.mobicomkit.api.conversation.database.MessageDatabaseService;
import com.beltabex.mobicommons.people.channel.Conversation;

public class BeltabexConversationCreateTask extends AsyncTask<Void, Void, Boolean> {

    public interface ConversationCreateListener {
        void onSuccess(Integer conversationId, Context context);

        void onFailure(Exception e, Context context);
    }

    private final Context context;
    private final ConversationCreateListener listener;
    private final Conversation conversation;
    private Integer conversationId;
    private Exception exception;

    public BeltabexConversationCreateTask(Context context, ConversationCreateListener listener, Conversation conversation) {
        this.context = context;
        this.listener = listener;
        this.conversation = conversation;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            conversationId = new MessageDatabaseService(context).findOrCreateConversation(conversation).getId();
            return true;
        } catch (Exception e) {
            exception = e;
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success) {
            listener.onSuccess(conversationId, context);
        } else {
            listener.onFailure(exception, context);
        }
    }
}
