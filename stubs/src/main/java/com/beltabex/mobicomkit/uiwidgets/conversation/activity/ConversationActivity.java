// Stand-in for the chat SDK's conversation screen, built in code: the conversation's topic, its
// messages, a text box and a Send button. Started with "CONVERSATION_ID" it opens that conversation;
// with only "userId" the latest conversation with that user (kept new if there is none); with
// neither (the "fromMenu" entry) it lists every kept conversation. Opening a conversation marks its
// messages read.
package com.beltabex.mobicomkit.uiwidgets.conversation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beltabex.mobicomkit.api.conversation.database.MessageDatabaseService;
import com.beltabex.mobicomkit.api.notification.MobiComPushReceiver;
import com.beltabex.mobicomkit.feed.TopicDetail;
import com.beltabex.mobicommons.people.channel.Conversation;

import java.util.ArrayList;
import java.util.List;

public class ConversationActivity extends Activity {

    public static final int ID_TOPIC = 1;
    public static final int ID_MESSAGES = 2;
    public static final int ID_INPUT = 3;
    public static final int ID_SEND = 4;

    private MessageDatabaseService service;
    private Conversation conversation;
    private List<Conversation> conversations;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = new MessageDatabaseService(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        TextView topic = new TextView(this);
        topic.setId(ID_TOPIC);
        topic.setTextSize(18);
        root.addView(topic);

        ListView list = new ListView(this);
        list.setId(ID_MESSAGES);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout inputRow = new LinearLayout(this);
        inputRow.setOrientation(LinearLayout.HORIZONTAL);
        final EditText input = new EditText(this);
        input.setId(ID_INPUT);
        input.setHint("Type a message");
        inputRow.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(this);
        send.setId(ID_SEND);
        send.setText("Send");
        inputRow.addView(send);
        root.addView(inputRow);
        setContentView(root);
        if (savedInstanceState == null && getIntent().getBooleanExtra("takeOrder", false)) {
            MoveInOrder.send(this, getIntent().getIntExtra("property_id", -1),
                    (ArrayList<Integer>) getIntent().getSerializableExtra("roomId"));
        }

        int conversationId = getIntent().getIntExtra("CONVERSATION_ID", -1);
        String userId = getIntent().getStringExtra("userId");
        if (conversationId != -1) {
            conversation = service.getConversation(conversationId);
        } else if (userId != null) {
            conversation = latestWith(userId);
        }

        if (conversation == null) {
            // The list of all conversations; a tap opens one.
            inputRow.setVisibility(View.GONE);
            topic.setText("Conversations");
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(ConversationActivity.this, ConversationActivity.class);
                    intent.putExtra("CONVERSATION_ID", conversations.get(position).getId());
                    startActivity(intent);
                }
            });
            return;
        }

        TopicDetail detail = TopicDetail.fromJson(conversation.getTopicDetail());
        String title = detail.getTitle() == null ? "Chat" : detail.getTitle();
        topic.setText(detail.getSubtitle() == null ? title : title + "\n" + detail.getSubtitle());
        String defaultText = getIntent().getStringExtra("defaultText");
        if (defaultText != null) {
            input.setText(defaultText);
        }
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (text.length() > 0) {
                    service.addMessage(conversation.getId(), text, false);
                    input.setText("");
                    showMessages();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (conversation != null) {
            service.markRead(conversation.getId());
            MobiComPushReceiver.announceUnreadCount(this);
            showMessages();
        } else {
            showConversations();
        }
    }

    private Conversation latestWith(String userId) {
        Conversation found = null;
        for (Conversation kept : service.getConversations()) {
            if (userId.equals(kept.getUserId())) {
                found = kept;
            }
        }
        if (found == null) {
            found = new Conversation();
            found.setUserId(userId);
            found = service.findOrCreateConversation(found);
        }
        return found;
    }

    private void showMessages() {
        adapter.clear();
        for (MessageDatabaseService.Message message : service.getMessages(conversation.getId())) {
            adapter.add(message.isIncoming() ? message.getText() : "You: " + message.getText());
        }
    }

    private void showConversations() {
        conversations = service.getConversations();
        adapter.clear();
        for (Conversation kept : conversations) {
            String title = TopicDetail.fromJson(kept.getTopicDetail()).getTitle();
            int unread = service.getUnreadCount(kept.getId());
            adapter.add((title == null ? "Chat" : title) + (unread > 0 ? " (" + unread + ")" : ""));
        }
    }
}
