/*
 * Drives the owner's and the renter's notification screens against the stub server. Helpers sign
 * in as a given user, add notification rows straight into the server's notifications table, lay
 * out the list until a given number of rows is bound, and wait either for a started screen or for
 * a row's read flag to turn true. Each test seeds rows, opens a list screen, clicks rows, and
 * checks which screen or dialog opens and that the server row was marked read. The tests share the
 * server's tables, locked on the server object wherever a row the app also changes is read or
 * edited, and the app's USER_PREFS preferences, which are cleared before every sign-in.
 */
package com.privarix.lodggapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.privarix.lodggapp.owner.actvities.ContractFormActivity;
import com.privarix.lodggapp.owner.actvities.OwnerNotificationsActivity;
import com.privarix.lodggapp.owner.actvities.background.BackgroundResultActivity;
import com.privarix.lodggapp.renter.activities.RenterNotificationsActivity;
import com.privarix.lodggapp.renter.activities.RenterSigningActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The owner's and renter's notification lists, their paging, unread rows and the screens a row opens. */
public class NotificationsTest extends RunningApp {

    /** Signs in afresh as this user; the screens the sign-in started are dropped. */
    private void as(String email, int type) throws Exception {
        // Clears what the previous sign-in stored in USER_PREFS, so the new sign-in does not build
        // on the earlier user's values.
        app.getSharedPreferences("USER_PREFS", 0).edit().clear().commit();
        Activity signIn = signIn(email, type);
        // getNextStartedActivity removes one intent per call, so the loop empties the queue. Later
        // awaitStarted or open calls then see only screens started after this point.
        while (shadowOf(signIn).getNextStartedActivity() != null) {
            continue;
        }
    }

    /** A notification row as the other side's endpoints add it. */
    private JsonObject notify(String email, int type, boolean read, String message, JsonObject data) {
        // The day digit is 1 + type % 9, which stays between 1 and 9, so the single-digit prefix
        // still gives a valid day. Type 2 gives 3 and type 16 gives 8. json_data is stored as a
        // serialized string rather than as a nested object.
        JsonObject row = StubServer.obj("id", server.nextId(), "user", server.user(email).get("id"), "type", type,
                "status", 1, "read", read, "message", message, "notified_date", "2026-03-0" + (1 + type % 9) + "T10:00:00.000Z",
                "json_data", data.toString());
        // Adds the row under the server's lock, the same lock awaitRead holds while it reads a
        // row's read flag.
        synchronized (server) {
            server.table("notifications").add(row);
        }
        // Returns the stored object itself, so later checks of its read field see whatever the
        // server writes into that row.
        return row;
    }

    /** The list once it shows the given number of rows, laid out so its rows are bound. */
    private RecyclerView awaitRows(Activity screen, final int count) throws Exception {
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.notification_list);
        await(count + " notifications", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The 20000-pixel exact height lets every row fit on screen. getChildCount can
                // therefore reach the full count, which would not happen if rows fell outside the
                // viewport. Measuring again on each poll picks up rows that arrive asynchronously.
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 20000);
                // Both counts must match, so callers that read getChildAt(i) get bound views and
                // not merely loaded data.
                return list.getAdapter().getItemCount() == count && list.getChildCount() == count;
            }
        });
        return list;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resolved color int, which the tests compare with R.color.black to tell unread
     * rows from read ones.
     */
    private int color(View row, int id) {
        return ((TextView) row.findViewById(id)).getCurrentTextColor();
    }

    private Intent awaitStarted(final Activity from) throws Exception {
        await("a screen started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent in the queue, so the getNextStartedActivity call below
                // can still remove it and return it.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(from).getNextStartedActivity();
    }

    private void awaitRead(final JsonObject row) throws Exception {
        await("notification read", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Read under the server lock because the app's mark-read request changes this same
                // object.
                synchronized (server) {
                    return row.get("read").getAsBoolean();
                }
            }
        });
    }

    @Test
    public void theOwnersListPagesShowsUnreadBoldAndTheDrawerCountsThem() throws Exception {
        // Signing the renter in first gives the server the user that the renter's row on the later
        // notify call is looked up by.
        as("rita@mail.test", 2);
        // Cleared by hand because this sign-in is followed with follow() rather than going through
        // as(), which clears first.
        app.getSharedPreferences("USER_PREFS", 0).edit().clear().commit();
        Activity home = follow(signIn("olga@mail.test", 1));
        // Eleven rows where only i = 1 and i = 2 are unread. The list shows the last-added row
        // first, so Request 11 is child 0 and Request 1 is child 10. The name goes into message
        // and the message text goes into message_text.
        for (int i = 1; i <= 11; i++) {
            notify("olga@mail.test", 2, i > 2, "Request " + i, StubServer.obj("id", i, "name", i + " Elm Street"));
        }
        // A row for another user. The expected count of 11 shows it is left out of the owner's
        // list.
        notify("rita@mail.test", 13, false, "Not olga's", StubServer.obj("id", 1, "name", "x", "image", ""));

        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_owner_notifications, 0);
        Activity screen = follow(home);
        assertEquals(OwnerNotificationsActivity.class, screen.getClass());
        RecyclerView list = awaitRows(screen, 11); // the second page follows the first
        assertEquals("11 Elm Street", text(list.getChildAt(0), R.id.message));
        assertEquals("Request 11", text(list.getChildAt(0), R.id.message_text));
        assertEquals("Request 1", text(list.getChildAt(10), R.id.message_text));
        // Unread rows are drawn black: child 10 (Request 1) and child 9 (Request 2) are black,
        // while child 8 (Request 3, read) is not.
        int black = ContextCompat.getColor(app, R.color.black);
        assertEquals(black, color(list.getChildAt(10), R.id.message_text));
        assertEquals(black, color(list.getChildAt(9), R.id.received_text));
        assertTrue(color(list.getChildAt(8), R.id.message_text) != black);
        // Paged down a short list and back, a row recycled from an unread one shows a read one plainly.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // With only 300 pixels of height a few rows are attached, so scrolling rebinds holders
        // between read and unread rows.
        list.layout(0, 0, 1080, 300);
        // 30 steps of 100 pixels down, then 30 back up. After each step, every visible row must be
        // black exactly when its text matches Request 1 or Request 2; matches() needs the whole
        // string, so Request 11 does not count.
        for (int i = 0; i < 60; i++) {
            list.scrollBy(0, i < 30 ? 100 : -100);
            for (int j = 0; j < list.getChildCount(); j++) {
                String message = text(list.getChildAt(j), R.id.message_text);
                assertEquals(message, message.matches("Request [12]"), color(list.getChildAt(j), R.id.message_text) == black);
            }
        }
        // The drawer item's action view holds the unread count. The expected 2 equals the two
        // unread rows seeded above.
        final TextView counter = (TextView) ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_owner_notifications).getActionView();
        await("unread count", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "2".equals(counter.getText().toString()) && counter.getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void ownerRowsOpenTheMoveInRequestAndTheBackgroundResultAndAreMarkedRead() throws Exception {
        as("rita@mail.test", 2);
        // The owner signs in last, so the session belongs to the owner while the renter's user
        // still exists on the server.
        as("olga@mail.test", 1);
        int property = server.nextId();
        JsonObject room = StubServer.obj("id", server.nextId(), "name", "Room", "label", "A", "rent", 700);
        server.table("properties").add(StubServer.obj("id", property, "street", "5 Oak Lane", "city", "Northfield",
                "state", "IL", "zip", "60093", "rent", 700, "bedrooms", 2, "bathrooms", 1, "confirmed", true,
                "owner", server.user("olga@mail.test").get("id"), "images", new Object[0], "rooms", new Object[]{room}));
        int moveIn = server.nextId();
        server.table("property_renter").add(StubServer.obj("id", moveIn, "property", property,
                "renter", server.user("rita@mail.test").get("id"), "status", 0, "rooms", new int[]{room.get("id").getAsInt()}));
        // A type-2 move-in request whose property_renter_id points at the status-0 row above.
        JsonObject request = notify("olga@mail.test", 2, false, "rita wants to move in",
                StubServer.obj("id", property, "property_renter_id", moveIn, "rooms", new Object[]{room},
                        "username", "rita", "name", "5 Oak Lane", "image", ""));
        // A type-16 background-check result; the opened screen receives its report_id and dob as
        // extras.
        JsonObject result = notify("olga@mail.test", 16, false, "Background check done",
                StubServer.obj("id", 1, "report_id", "R-77", "url", "https://checks.example/r/77",
                        "first_name", "Rita", "last_name", "Stone", "dob", "2001-02-03"));

        Activity screen = launch(OwnerNotificationsActivity.class);
        // The result was added last, so it is child 0 in the list.
        awaitRows(screen, 2).getChildAt(0).performClick();
        Intent opened = awaitStarted(screen);
        assertEquals(BackgroundResultActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("R-77", opened.getStringExtra("reportId"));
        assertEquals("2001-02-03", opened.getStringExtra("dob"));
        awaitRead(result);

        // The list is laid out again before child 1, the move-in request, is clicked.
        awaitRows(screen, 2).getChildAt(1).performClick();
        // A status-0 move-in row opens the request dialog rather than a screen.
        Dialog dialog = awaitDialog(R.id.contract_button);
        assertEquals("5 Oak Lane", ((TextView) dialog.findViewById(R.id.address)).getText().toString());
        assertEquals("rita", ((TextView) dialog.findViewById(R.id.renter_name)).getText().toString());
        // Checked without waiting: once the dialog shows, the row is expected to be marked read
        // already.
        assertTrue(request.get("read").getAsBoolean());
    }

    @Test
    public void aMoveInNotificationWithoutRoomsOpensTheRequestAndThenTheContractForm() throws Exception {
        as("rita@mail.test", 2);
        as("olga@mail.test", 1);
        int property = server.nextId();
        server.table("properties").add(StubServer.obj("id", property, "street", "5 Oak Lane", "city", "Northfield",
                "state", "IL", "zip", "60093", "rent", 700, "owner", server.user("olga@mail.test").get("id"),
                "images", new Object[0], "rooms", new Object[0]));
        // A move-in with an empty rooms list and status 0.
        JsonObject moveIn = StubServer.obj("id", server.nextId(), "property", property,
                "renter", server.user("rita@mail.test").get("id"), "status", 0, "rooms", new int[0]);
        server.table("property_renter").add(moveIn);
        notify("olga@mail.test", 2, false, "rita wants to move in", StubServer.obj("id", property,
                "property_renter_id", moveIn.get("id"), "username", "rita", "name", "5 Oak Lane", "image", ""));

        Activity screen = launch(OwnerNotificationsActivity.class);
        awaitRows(screen, 1).getChildAt(0).performClick();
        Dialog dialog = awaitDialog(R.id.contract_button);
        // With no rooms, the rooms line shows only its label.
        assertEquals("Rooms: ", ((TextView) dialog.findViewById(R.id.rooms)).getText().toString());
        dialog.dismiss();
        synchronized (server) {
            // With the status changed to 5, the same click opens the contract form instead of the
            // dialog. This shows the click acts on the move-in's current server state, not on the
            // state when the list loaded.
            moveIn.addProperty("status", 5);
        }
        awaitRows(screen, 1).getChildAt(0).performClick();
        Intent opened = awaitStarted(screen);
        assertEquals(ContractFormActivity.class.getName(), opened.getComponent().getClassName());
        // An empty rooms list arrives as a rooms extra of 0.
        assertEquals(0, opened.getIntExtra("rooms", -1));
    }

    @Test
    public void theOwnersListComingBackIsReplacedOnceAndReleasedWhenGone() throws Exception {
        as("olga@mail.test", 1);
        ActivityController<OwnerNotificationsActivity> screen = Robolectric.buildActivity(OwnerNotificationsActivity.class).setup();
        // Resuming after a pause finishes this copy and starts a new instance of the same screen.
        screen.pause().resume();
        assertTrue(screen.get().isFinishing());
        assertEquals(OwnerNotificationsActivity.class.getName(),
                shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        screen.pause().stop().destroy();
        // After destroy, no receiver for the logout action is left registered on the application.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("com.package.ACTION_LOGOUT")).isEmpty());
    }

    @Test
    public void renterRowsOpenTheSharedPropertyTheMatchAndTheContractToSign() throws Exception {
        as("olga@mail.test", 1);
        as("bea@mail.test", 2);
        as("rita@mail.test", 2);
        int bea = server.user("bea@mail.test").get("id").getAsInt();
        int rita = server.user("rita@mail.test").get("id").getAsInt();
        // The match row links the renter to the other user; the match notification's id is that
        // user's id.
        server.table("matches").add(StubServer.obj("id", server.nextId(), "user", rita, "other", bea,
                "read", false, "bookmarked", false));
        int moveIn = server.nextId();
        // A status-14 move-in on property 3, which the contract notification points at.
        server.table("property_renter").add(StubServer.obj("id", moveIn, "property", 3, "renter", rita, "status", 14));
        JsonObject contract = notify("rita@mail.test", 2, false, "Sign your contract",
                StubServer.obj("id", 3, "property_renter_id", moveIn, "name", "5 Oak Lane", "image", ""));
        JsonObject match = notify("rita@mail.test", 6, false, "You matched with bea",
                StubServer.obj("id", bea, "name", "bea", "image", ""));
        // Added last, so it is child 0. The match is child 1 and the contract is child 2.
        JsonObject shared = notify("rita@mail.test", 13, false, "olga shared a property with you",
                StubServer.obj("id", 3, "name", "5 Oak Lane", "image", ""));

        Activity screen = launch(RenterNotificationsActivity.class);
        awaitRows(screen, 3).getChildAt(0).performClick();
        Intent opened = awaitStarted(screen);
        assertEquals(RenterPropertyDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, opened.getIntExtra("property", -1));
        awaitRead(shared);

        awaitRows(screen, 3).getChildAt(1).performClick();
        assertEquals("View bea's profile",
                ((TextView) awaitDialog(R.id.view_profile).findViewById(R.id.view_profile)).getText().toString());
        assertTrue(match.get("read").getAsBoolean());

        awaitRows(screen, 3).getChildAt(2).performClick();
        opened = awaitStarted(screen);
        assertEquals(RenterSigningActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(moveIn, opened.getIntExtra("propertyRenterId", -1));
        assertTrue(contract.get("read").getAsBoolean());
        // Opening the signing screen sends no edit-property-renter request to the server.
        assertFalse(server.requests().toString().contains("edit-property-renter"));

        // After a refresh and a scroll the list still holds exactly the three rows.
        refreshAndScroll(screen, R.id.notification_list);
        awaitRows(screen, 3);
        ActivityController<RenterNotificationsActivity> again = Robolectric.buildActivity(RenterNotificationsActivity.class).setup();
        again.pause().resume(); // back onto it from another screen: a fresh copy takes its place
        assertTrue(again.get().isFinishing());
        // Closes every open copy of the renter list, including the replacement started above.
        closeEach(RenterNotificationsActivity.class);
    }
}
