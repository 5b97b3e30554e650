/*
 * Takes one conversation through both sides. The renter opens a property's details and sends the
 * default text. The owner is then signed in, receives that message as a push delivered straight to
 * the messaging service, opens the chat from the notification and replies. The renter is signed in
 * again and sees an unread badge of 1, the conversation row and both lines. The as helper switches
 * users between steps by clearing USER_PREFS and draining the screens the sign-in started, so each
 * step begins with only the new user's state. awaitLines polls the conversation list until it
 * matches exactly.
 */
package com.privarix.lodggapp.renter;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beltabex.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RenterPropertyDetailsActivity;
import com.privarix.lodggapp.RenterSearchResultsActivity;
import com.privarix.lodggapp.pushnotification.FcmListenerService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat through the chat stand-in: the renter writes about a property, the owner reads and answers. */
public class ChatTest extends RenterApp {

    /** Signs in afresh as this user; the screens the sign-in started are dropped. */
    private void as(String email, int type) throws Exception {
        // Clearing USER_PREFS first keeps the previous user's stored session from mixing with the
        // new one.
        app.getSharedPreferences("USER_PREFS", 0).edit().clear().commit();
        Activity signIn = signIn(email, type);
        // getNextStartedActivity removes one queued intent per call, so this loop empties the
        // queue; later follow or awaitNext calls then see only screens started after the switch.
        while (shadowOf(signIn).getNextStartedActivity() != null) {
            continue;
        }
    }

    /** Waits until the conversation screen's list shows these lines. */
    private void awaitLines(final Activity chat, final String... lines) throws Exception {
        // The list must match in count and in order: for lines "A", "B" the adapter needs exactly
        // 2 items, "A" at 0 and "B" at 1, so an extra, missing or reordered line keeps the wait
        // going.
        await(lines.length + " lines", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) chat.findViewById(ConversationActivity.ID_MESSAGES);
                if (list.getAdapter().getCount() != lines.length) {
                    return false;
                }
                for (int i = 0; i < lines.length; i++) {
                    // lines[i].equals(item) is true only when the adapter item is a String with
                    // the same text.
                    if (!lines[i].equals(list.getAdapter().getItem(i))) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    private String topic(Activity chat) {
        return ((TextView) chat.findViewById(ConversationActivity.ID_TOPIC)).getText().toString();
    }

    @Test
    public void theRenterWritesTheOwnerAnswersAndTheRenterSeesItUnread() throws Exception {
        // The property has one room at 600, so there is a single room for the chat to name.
        JsonObject elm = property(owner("olga@mail.test"), "1 Elm St", "Northfield", "60093", 40.11, -88.21, 2, new int[]{600});
        as("rita@mail.test", 2);
        // The details screen is opened straight from the property id, without a search.
        final Activity details = launch(RenterPropertyDetailsActivity.class, new Intent().putExtra("property", elm.get("id").getAsInt()));
        // The owner's name loads after the screen opens; the chat button is only tapped once it is
        // shown.
        await("owner", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "olga".equals(((TextView) details.findViewById(R.id.owner_text)).getText().toString());
            }
        });
        details.findViewById(R.id.chatLayout).performClick();
        final Activity ritasChat = awaitNext(details);
        await("topic", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return topic(ritasChat).startsWith("1 Elm St");
            }
        });
        ritasChat.findViewById(ConversationActivity.ID_SEND).performClick(); // the default text
        // The sender's own lines carry the "You: " prefix.
        awaitLines(ritasChat, "You: Hey i like your house");

        // The owner has no messages item: the chat's push notifies the message, and its tap opens the chat.
        as("olga@mail.test", 1);
        // The push carries only the message text and the conversation id, which is taken from the
        // first row of the server's conversations table.
        Map<String, String> push = new HashMap<String, String>();
        push.put("chat_message", "Hey i like your house");
        push.put("conversation_id", server.table("conversations").get(0).get("id").getAsString());
        // The service is created and handed the message directly, the way an arriving push would
        // reach it.
        Robolectric.buildService(FcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(push));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Hey i like your house", shadowOf(notification).getContentText().toString());
        // The notification's content intent is unwrapped to the intent it holds, and that intent
        // opens the owner's chat, so the tap target is what the test checks.
        Activity olgasChat = launch(ConversationActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
        // The renter's line shows without a prefix on the owner's side.
        awaitLines(olgasChat, "Hey i like your house");
        ((EditText) olgasChat.findViewById(ConversationActivity.ID_INPUT)).setText("Yes, the room is free");
        olgasChat.findViewById(ConversationActivity.ID_SEND).performClick();
        awaitLines(olgasChat, "Hey i like your house", "You: Yes, the room is free");

        as("rita@mail.test", 2);
        Activity results = launch(RenterSearchResultsActivity.class);
        final NavigationView drawer = (NavigationView) results.findViewById(R.id.nvView);
        // Polls the drawer's messages item, whose action view is the badge, until it reads 1 and
        // is visible.
        await("the messages badge", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView badge = (TextView) drawer.getMenu().findItem(R.id.nav_messages_fragment).getActionView();
                return "1".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE;
            }
        });
        drawer.getMenu().performIdentifierAction(R.id.nav_messages_fragment, 0);
        Activity ritasList = follow(results);
        // The conversation list reached from the drawer is started with fromMenu set to true.
        assertTrue(ritasList.getIntent().getBooleanExtra("fromMenu", false));
        // The row names the property's street followed by its count, "(1)".
        awaitLines(ritasList, "1 Elm St (1)");
        ((ListView) ritasList.findViewById(ConversationActivity.ID_MESSAGES)).performItemClick(null, 0, 0);
        awaitLines(follow(ritasList), "You: Hey i like your house", "Yes, the room is free");
        // The reply went into the renter's conversation, so the table still holds one row.
        assertEquals(1, server.table("conversations").size());
    }
}
