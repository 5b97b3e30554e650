// Stand-in for the chat SDK's conversation screen, built in code: the conversation's topic, its
// messages, a text box and a Send button. Started with "CONVERSATION_ID" it opens that conversation;
// with only "userId" the latest conversation with that user (started if there is none); with
// neither (the "fromMenu" entry) it lists the user's conversations. Conversations and messages are
// the chat service's (see MessageDatabaseService), loaded off the main thread; opening a
// conversation marks its messages read.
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
    private List<Conversation> conversations = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView topic;
    private int conversationId;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = new MessageDatabaseService(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        topic = new TextView(this);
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
        // The order goes out only for a property and its rooms; other chats set takeOrder without them.
        int propertyId = getIntent().getIntExtra("property_id", -1);
        ArrayList<Integer> rooms = (ArrayList<Integer>) getIntent().getSerializableExtra("roomId");
        if (savedInstanceState == null && getIntent().getBooleanExtra("takeOrder", false) && propertyId != -1
                && rooms != null && !rooms.isEmpty()) {
            MoveInOrder.send(this, propertyId, rooms);
        }

        conversationId = getIntent().getIntExtra("CONVERSATION_ID", -1);
        userId = getIntent().getStringExtra("userId");

        if (conversationId == -1 && userId == null) {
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

        topic.setText("Chat");
        String defaultText = getIntent().getStringExtra("defaultText");
        if (defaultText != null) {
            input.setText(defaultText);
        }
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String text = input.getText().toString().trim();
                if (text.length() > 0 && conversation != null) {
                    input.setText("");
                    load(text);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        load(null);
    }

    /** Sends the text (if any), then shows the conversation's messages, or the list of conversations. */
    private void load(final String text) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (conversationId == -1 && userId == null) {
                        final List<Conversation> found = service.getConversations();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showConversations(found);
                            }
                        });
                        return;
                    }
                    final Conversation found = conversationId != -1 ? service.getConversation(conversationId) : latestWith(userId);
                    if (text != null) {
                        service.addMessage(found.getId(), text);
                    }
                    final List<MessageDatabaseService.Message> messages = service.getMessages(found.getId());
                    service.getTotalUnreadCount();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMessages(found, messages);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private Conversation latestWith(String userId) throws java.io.IOException {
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

    private void showMessages(Conversation found, List<MessageDatabaseService.Message> messages) {
        conversation = found;
        TopicDetail detail = TopicDetail.fromJson(conversation.getTopicDetail());
        String title = detail.getTitle() == null ? "Chat" : detail.getTitle();
        topic.setText(detail.getSubtitle() == null ? title : title + "\n" + detail.getSubtitle());
        adapter.clear();
        for (MessageDatabaseService.Message message : messages) {
            adapter.add(message.isIncoming() ? message.getText() : "You: " + message.getText());
        }
    }

    private void showConversations(List<Conversation> found) {
        conversations = found;
        adapter.clear();
        for (Conversation kept : conversations) {
            String title = TopicDetail.fromJson(kept.getTopicDetail()).getTitle();
            int unread = kept.getUnreadCount();
            adapter.add((title == null ? "Chat" : title) + (unread > 0 ? " (" + unread + ")" : ""));
        }
    }
}
