/*
 * Checks how FcmListenerService handles data pushes by calling onMessageReceived directly, after
 * first storing a user type in preferences. The TYPES table drives one loop: each row's type
 * number is spliced into a fixed JSON body, and the posted notification's title, text, channel,
 * target screen and exact set of extras are compared with the row. After the loop, the same
 * service instance handles three special cases: two share pushes in a row, a Payment push that
 * only sets a flag, and a chat push that makes the app ask the server for the unread count.
 */
package com.privarix.lodggapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.base.activites.ReadContractActivity;
import com.privarix.lodggapp.owner.actvities.ListingDetailsActivity;
import com.privarix.lodggapp.owner.actvities.OwnerMaintainanceDetailsActivity;
import com.privarix.lodggapp.owner.actvities.OwnerNotificationsActivity;
import com.privarix.lodggapp.owner.actvities.OwnerReportsActivity;
import com.privarix.lodggapp.owner.actvities.background.BackgroundResultActivity;
import com.privarix.lodggapp.owner.actvities.background.RenterGoodhireDetailsActivity;
import com.privarix.lodggapp.pushnotification.FcmListenerService;
import com.privarix.lodggapp.renter.activities.RenterContractsActivity;
import com.privarix.lodggapp.renter.activities.RenterMaintainanceDetailsActivity;
import com.privarix.lodggapp.renter.activities.RenterMatchesActivity;
import com.privarix.lodggapp.renter.activities.RenterNotificationsActivity;
import com.privarix.lodggapp.renter.activities.RenterReadSignedContractActivity;
import com.privarix.lodggapp.renter.activities.RenterSigningActivity;
import com.privarix.lodggapp.renter.activities.background.RenterPersonalDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages: each type's notification opens its screen with the extras that screen reads. */
public class PushTest extends RunningApp {

    /**
     * Each id field has its own number (11, 22, 33, 44), so an extra's value shows which field the
     * screen took; the body has a single opening brace, which typed relies on.
     */
    private static final String BODY = "{\"message\": \"Something happened\", \"id\": 11, \"renter_id\": 22,"
            + " \"property_id\": 33, \"property_renter_id\": 44, \"report_id\": \"R-9\","
            + " \"url\": \"https://checks.example/r/9\", \"first_name\": \"Rita\", \"last_name\": \"Stone\", \"dob\": \"2001-02-03\"}";

    /**
     * These are the values written as USER_TYPE; the renter value 2 is also what signIn gets for
     * renters.
     */
    private static final int OWNER = 1;
    private static final int RENTER = 2;

    /** Type, user type, the screen the tap opens, then its extras as name, value pairs (a property by its id). */
    private static final Object[][] TYPES = {
            {0, OWNER, OwnerNotificationsActivity.class},
            {0, RENTER, RenterNotificationsActivity.class},
            {1, OWNER, OwnerMaintainanceDetailsActivity.class, "maintenance", 11},
            {1, RENTER, RenterMaintainanceDetailsActivity.class, "maintenance", 11},
            {2, RENTER, RenterSigningActivity.class, "renterId", 22, "propertyId", 33, "propertyRenterId", 44},
            {3, OWNER, ReadContractActivity.class, "renterId", 22, "propertyId", 33, "propertyRenterId", 44},
            {4, OWNER, OwnerNotificationsActivity.class},
            {5, OWNER, OwnerReportsActivity.class, "property", 33},
            {5, RENTER, RenterContractsActivity.class, "propertyRenterId", 44},
            {6, RENTER, RenterMatchesActivity.class},
            {7, RENTER, RenterMaintainanceDetailsActivity.class, "maintenance", 11},
            {8, RENTER, RenterSigningActivity.class, "renterId", 22, "propertyId", 11},
            {9, RENTER, RenterSigningActivity.class, "renterId", 22, "propertyId", 11},
            {10, OWNER, OwnerMaintainanceDetailsActivity.class, "maintenance", 11},
            {11, OWNER, ReadContractActivity.class, "renterId", 22, "propertyId", 11},
            {12, OWNER, ListingDetailsActivity.class, "id", 11, "type", 3, "pending", true},
            {13, RENTER, RenterPropertyDetailsActivity.class, "property", 11},
            {14, RENTER, RenterNotificationsActivity.class},
            {15, RENTER, RenterPersonalDetailsActivity.class, "id", 11},
            {15, OWNER, RenterGoodhireDetailsActivity.class, "renterBackground", 11},
            {16, OWNER, BackgroundResultActivity.class, "reportId", "R-9", "url", "https://checks.example/r/9",
                    "firstName", "Rita", "lastName", "Stone", "dob", "2001-02-03"},
            {17, RENTER, RenterReadSignedContractActivity.class, "renterId", 22, "propertyId", 33, "propertyRenterId", 11},
    };

    /**
     * Created once in the test and reused for every push, so notifyID always refers to this
     * service's last notification.
     */
    private FcmListenerService service;
    private NotificationManager manager;

    /**
     * commit writes synchronously, so the user type is already stored when the service reads it
     * during the same call.
     */
    private void receive(int userType, Map<String, String> data) {
        app.getSharedPreferences("USER_PREFS", 0).edit().putInt("USER_TYPE", userType).commit();
        service.onMessageReceived(new RemoteMessage(data));
    }

    /**
     * Inserts the type as the first JSON field; for type 5, the message starts with {"type": 5,
     * "message": and the rest of BODY is unchanged.
     */
    private Map<String, String> typed(int type) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("title", "Lodging news");
        data.put("message", BODY.replace("{", "{\"type\": " + type + ", "));
        return data;
    }

    @Test
    public void eachTypeOpensItsScreenWithTheExtrasItReads() throws Exception {
        // create runs the service's setup without a real start, so onMessageReceived can be called
        // directly.
        service = Robolectric.buildService(FcmListenerService.class).create().get();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Object[] row : TYPES) {
            String what = "type " + row[0] + " for user type " + row[1];
            receive((Integer) row[1], typed((Integer) row[0]));
            // Looks up the notification under the id the service last used; the cancelAll at the
            // end of each pass means a hit was posted by this row.
            Notification notification = shadowOf(manager).getNotification(service.notifyID);
            assertNotNull(what, notification);
            // The notification must name a channel that has actually been registered, not just
            // carry a channel id.
            assertNotNull(what, manager.getNotificationChannel(notification.getChannelId()));
            // The title comes from the push's title field, and the text comes from the message
            // inside the JSON body.
            assertEquals(what, "Lodging news", shadowOf(notification).getContentTitle().toString());
            assertEquals(what, "Something happened", shadowOf(notification).getContentText().toString());
            Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(what, ((Class<?>) row[2]).getName(), opens.getComponent().getClassName());
            TreeSet<String> expected = new TreeSet<String>();
            // Pairs start at index 3; a row of length 3 has no extras and skips the loop, while
            // the row for type 5 with OWNER checks key property against 33.
            for (int i = 3; i < row.length; i += 2) {
                expected.add((String) row[i]);
                Object value = opens.getExtras().get((String) row[i]);
                // Extras holding a Property are compared by its id, which is how the table writes
                // them.
                assertEquals(what + ": " + row[i], row[i + 1], value instanceof Property ? ((Property) value).getId() : value);
            }
            // The key set must match exactly, so an extra that the row does not list fails the
            // test; missing extras count as an empty set.
            assertEquals(what, expected, new TreeSet<String>(opens.getExtras() == null
                    ? Collections.<String>emptySet() : opens.getExtras().keySet()));
            // Cancelling the pending intent stops a later row's equal intent from being matched to
            // this one and reusing its extras.
            notification.contentIntent.cancel();
            manager.cancelAll();
        }

        // A second share push's tap opens its own property, not the first one's.
        receive(RENTER, typed(13));
        // The second share push differs only in id, 12 instead of 11.
        Map<String, String> second = typed(13);
        second.put("message", second.get("message").replace("\"id\": 11", "\"id\": 12"));
        receive(RENTER, second);
        Notification shared = shadowOf(manager).getNotification(service.notifyID);
        // The tap must carry the second push's id, so the service must not reuse the first pending
        // intent with its old extras.
        assertEquals(12, shadowOf(shared.contentIntent).getSavedIntent().getIntExtra("property", -1));
        manager.cancelAll();

        Map<String, String> payment = new HashMap<String, String>();
        payment.put("title", "Payment");
        // A Payment push carries no message body.
        receive(OWNER, payment);
        assertTrue(ViewUtils.getPaymentCallbackParamter(app));
        // It posts nothing; it only sets the payment-callback flag.
        assertNull(shadowOf(manager).getNotification(service.notifyID));

        signIn("rita@mail.test", 2);
        // Sign-in alone must not ask for the unread count; this is the baseline for the chat
        // check.
        assertFalse(server.requests().toString().contains("/app/chat-unread-count/"));
        Map<String, String> chat = new HashMap<String, String>();
        chat.put("chat_message", "Is the room free?");
        chat.put("conversation_id", "7");
        // A push with a chat message and a conversation id makes the app ask the server for the
        // unread count, which the request log then shows.
        receive(RENTER, chat);
        await("the chat stand-in asked for the unread count", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests().toString().contains("/app/chat-unread-count/");
            }
        });
    }
}
