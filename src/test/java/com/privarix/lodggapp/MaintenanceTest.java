/*
 * Runs the maintenance flow for renter and owner against the stub server. rents() signs an owner
 * and a renter in and links the renter to one of the owner's properties. request() seeds
 * maintenance rows on that rental, and the tests then drive each side's list and details screens.
 * Results are checked in the shared server tables, read under the server's lock: the owner's steps
 * move a request's status from 0 to 2 and 3, the renter's closing step moves it from 3 to 4, and
 * type-1 notification counts show which side was told. owner, renter and rented are set by
 * rents(), which must run before request() or any check on those ids.
 */
package com.privarix.lodggapp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltabex.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privarix.lodggapp.owner.actvities.OwnerMaintainanceDetailsActivity;
import com.privarix.lodggapp.owner.actvities.OwnerMaintainanceListActivity;
import com.privarix.lodggapp.renter.activities.CreateMaintenanceActivity;
import com.privarix.lodggapp.renter.activities.RenterMaintainanceDetailsActivity;
import com.privarix.lodggapp.renter.activities.RenterMaintainanceListActivity;
import com.privarix.lodggapp.renter.activities.RenterNotificationsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MaintenanceTest extends RunningApp {

    /**
     * Server user ids of the owner and the renter, and the id of the property_renter row, all
     * filled by rents(); request() links each new row to rented.
     */
    private int owner;
    private int renter;
    private int rented;

    /** Owner olga and renter rita signed in (rita last), rita renting olga's property at 1 Elm St. */
    private void rents() throws Exception {
        // Each sign-in's started screen is taken off the shadow's queue. The renter signs in last.
        shadowOf(signIn("olga@mail.test", 1)).getNextStartedActivity();
        shadowOf(signIn("rita@mail.test", 2)).getNextStartedActivity();
        owner = server.user("olga@mail.test").get("id").getAsInt();
        renter = server.user("rita@mail.test").get("id").getAsInt();
        int property = server.nextId();
        JsonObject row = StubServer.obj("id", property, "street", "1 Elm St", "city", "Springfield", "state", "IL",
                "zip", "62701", "rent", 900, "owner", owner, "confirmed", true);
        row.add("rooms", new JsonArray());
        row.add("images", new JsonArray());
        rented = server.nextId();
        // The property and the property_renter row tying the renter to it are added together under
        // the server's lock.
        synchronized (server) {
            server.table("properties").add(row);
            server.table("property_renter").add(StubServer.obj("id", rented, "property", property,
                    "renter", renter, "status", 6, "rooms", new ArrayList<Object>()));
        }
    }

    /** A request on rita's rental at the given status, as the renter's report left it. */
    private JsonObject request(int status) {
        // Every seeded request has the same subject, description and single report image in
        // description_data. Its state 1 is shown as "Moderate" on the renter's details.
        JsonObject row = StubServer.obj("id", server.nextId(), "property_renter", rented, "subject", "Leaking tap",
                "description", "Kitchen tap drips", "state", 1, "status", status, "reported_date", "2026-12-01T10:00:00Z",
                "description_data", "{\"report_description\":\"Kitchen tap drips\",\"report_images\":[\"content://photos/1\"]}");
        // Only requests past status 0 get an expected date, so rows seeded at 0 and at 3 differ in
        // that field.
        if (status > 0) {
            row.addProperty("expected_date", "2026-12-05T00:00:00Z");
        }
        synchronized (server) {
            server.table("maintenance").add(row);
        }
        return row;
    }

    private void awaitText(final Activity screen, final int id, final String text) throws Exception {
        await(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view may not exist yet while another step is shown, so a null view counts as
                // not yet.
                TextView view = (TextView) screen.findViewById(id);
                return view != null && text.equals(view.getText().toString());
            }
        });
    }

    private void awaitStatus(final JsonObject row, final int status) throws Exception {
        await("status " + status, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Read under the server's lock because the app's requests change this same row
                // object.
                synchronized (server) {
                    return row.get("status").getAsInt() == status;
                }
            }
        });
    }

    /** Edits the description of the step the screen asked for and hands the result back. */
    private void editDescription(Activity details, String text) throws Exception {
        // The asked intent sits in both the for-result queue and the plain started queue. Taking
        // it from both keeps later getNextStartedActivity calls from returning it again.
        ShadowActivity.IntentForResult asked = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(asked.intent, shadowOf(details).getNextStartedActivity());
        assertEquals(EditDescriptionActivity.class.getName(), asked.intent.getComponent().getClassName());
        final Activity edit = launch(EditDescriptionActivity.class, asked.intent);
        ((EditText) edit.findViewById(R.id.description)).setText(text);
        edit.findViewById(R.id.save).performClick();
        await("saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        // The editor's result code and result intent are handed back to the details screen as the
        // answer to the asked intent.
        shadowOf(details).receiveResult(asked.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    private int drawable(Activity screen, int id) {
        // Gives the resource id that the image's drawable was created from, as recorded by
        // Robolectric's shadow.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private int typeOneFor(int user) {
        // Counts type-1 notifications addressed to the given user id, scanning the table under the
        // server's lock.
        int count = 0;
        synchronized (server) {
            for (JsonObject row : server.table("notifications")) {
                if (row.get("user").getAsInt() == user && row.get("type").getAsInt() == 1) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void renterReportsARequestFromTheDrawer() throws Exception {
        rents();
        Activity notifications = launch(RenterNotificationsActivity.class);
        ((NavigationView) notifications.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_maintenance_fragment, 0);
        Activity list = follow(notifications);
        assertEquals(RenterMaintainanceListActivity.class, list.getClass());
        // The new rental has no requests yet, so the list is awaited with zero rows.
        awaitItems(list, R.id.maintainance_list, 0);
        list.findViewById(R.id.fab_maintainance).performClick();
        Activity create = awaitNext(list);
        assertEquals(CreateMaintenanceActivity.class, create.getClass());

        ((EditText) create.findViewById(R.id.subject)).setText("Broken heater");
        ((EditText) create.findViewById(R.id.description)).setText("No heat since Monday");
        create.findViewById(R.id.severity_critical).performClick();
        create.findViewById(R.id.add_photo).performClick();
        // The photo is asked for with a get-content intent, which is taken off both queues. It is
        // answered with a content URI, which the submitted request must store.
        ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(create).getNextStartedActivity().getAction());
        shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos/7")));
        create.findViewById(R.id.submit).performClick();

        // After submit, the renter's list opens again with the new row showing its subject and
        // severity.
        Activity again = awaitNext(create);
        assertEquals(RenterMaintainanceListActivity.class, again.getClass());
        RecyclerView rows = awaitItems(again, R.id.maintainance_list, 1);
        assertEquals("Broken heater", ((TextView) rows.getChildAt(0).findViewById(R.id.subject)).getText().toString());
        assertEquals("Critical", ((TextView) rows.getChildAt(0).findViewById(R.id.severity)).getText().toString());
        // The stored request starts at status 0 with the photo in its description_data. The owner
        // gets one type-1 notification whose json_data names the request id, the street and the
        // photo.
        JsonObject row = server.table("maintenance").get(0);
        assertEquals(0, row.get("status").getAsInt());
        assertTrue(row.get("description_data").getAsString().contains("content://photos/7"));
        assertEquals(1, typeOneFor(owner));
        JsonObject data = JsonParser.parseString(server.table("notifications").get(0).get("json_data").getAsString()).getAsJsonObject();
        assertEquals(row.get("id"), data.get("id"));
        assertEquals("1 Elm St", data.get("name").getAsString());
        assertEquals("content://photos/7", data.get("image").getAsString());
    }

    @Test
    public void aRenterWhoRentsNothingIsToldSo() throws Exception {
        // The renter signs in without rents(), so no rental row exists.
        shadowOf(signIn("rita@mail.test", 2)).getNextStartedActivity();
        Activity list = launch(RenterMaintainanceListActivity.class);
        list.findViewById(R.id.fab_maintainance).performClick();
        await("dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Not a Renter yet!!", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Pressing the dialog's positive button and idling the main looper closes it, and the list
        // screen has started nothing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void anEmptySubjectIsRefused() throws Exception {
        rents();
        Activity create = launch(CreateMaintenanceActivity.class, new Intent().putExtra("propertyId", 1));
        ((EditText) create.findViewById(R.id.subject)).setText("  ");
        create.findViewById(R.id.submit).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Please enter a subject", ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests().toString().contains("create-maintenance"));
    }

    @Test
    public void renterFollowsEditsAndClosesAFixedRequest() throws Exception {
        rents();
        // Status 3 is the fixed step: the third circle shows completed and the fourth is the
        // current one.
        final JsonObject row = request(3);
        Activity list = launch(RenterMaintainanceListActivity.class);
        awaitItems(list, R.id.maintainance_list, 1).getChildAt(0).findViewById(R.id.details).performClick();
        final Activity details = follow(list);
        assertEquals(RenterMaintainanceDetailsActivity.class, details.getClass());
        awaitText(details, R.id.subject, "Leaking tap");
        assertEquals("Moderate", ((TextView) details.findViewById(R.id.severity)).getText().toString());
        assertEquals("olga", ((TextView) details.findViewById(R.id.owner_text)).getText().toString());
        // The single report image gives the pager one page.
        assertEquals(1, ((ViewPager) details.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(R.drawable.completed, drawable(details, R.id.circle_3));
        assertEquals(R.drawable.present_status, drawable(details, R.id.circle_4));
        // Previous leaves the current step, and Next must be visible to come back to it.
        details.findViewById(R.id.previous).performClick();
        assertEquals("the fixed step is reached", View.VISIBLE, details.findViewById(R.id.next).getVisibility());
        details.findViewById(R.id.next).performClick();

        // Edit asks the editor for the fixed description. The saved text must reach both the
        // screen and the row's description_data.
        details.findViewById(R.id.edit).performClick();
        editDescription(details, "Plumber replaced the washer");
        awaitText(details, R.id.fixed_description, "Plumber replaced the washer");
        assertTrue(row.get("description_data").getAsString().contains("Plumber replaced the washer"));

        // The picker is confirmed once and then reopened for the check. Its min date must be later
        // than one day before now.
        details.findViewById(R.id.calender).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        assertTrue(picker.getMinDate() > System.currentTimeMillis() - 24 * 3600 * 1000L);
        // Next closes the request: status 4, a closed date of today, and two type-1 notifications
        // for the owner by then.
        details.findViewById(R.id.next).performClick();
        awaitStatus(row, 4);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), row.get("closed_date").getAsString().substring(0, 10));
        assertEquals(2, typeOneFor(owner));
    }

    @Test
    public void recycledRowsShowTheDateLineOfTheirOwnRequest() throws Exception {
        rents();
        request(3);
        request(0);
        RecyclerView renters = awaitItems(launch(RenterMaintainanceListActivity.class), R.id.maintainance_list, 2);
        // The owner signs in after the renter's list has loaded, and both lists hold the same two
        // requests.
        signIn("olga@mail.test", 1);
        RecyclerView owners = awaitItems(launch(OwnerMaintainanceListActivity.class), R.id.maintainance_list, 2);
        // For each list and position, the date line's visibility must be the same when bound
        // directly and when bound with the other position, 1 - i. One request has an expected date
        // and the other has none, so a row carrying over the other's state fails.
        for (RecyclerView list : new RecyclerView[]{renters, owners}) {
            for (int i = 0; i < 2; i++) {
                assertEquals(bound(list, i).findViewById(R.id.expected_date_text).getVisibility(),
                        bound(list, 1 - i, i).findViewById(R.id.expected_date_text).getVisibility());
            }
        }
    }

    @Test
    public void theRenterRefreshesTheListWhileScrollingIt() throws Exception {
        rents();
        request(0);
        request(2);
        Activity list = launch(RenterMaintainanceListActivity.class);
        awaitItems(list, R.id.maintainance_list, 2);
        // A pull refresh during a scroll must end with the same two rows, after which the renter's
        // list screens are closed.
        refreshAndScroll(list, R.id.maintainance_list);
        awaitItems(list, R.id.maintainance_list, 2);
        closeEach(RenterMaintainanceListActivity.class);
    }

    @Test
    public void ownerSchedulesAndCompletesARequest() throws Exception {
        rents();
        final JsonObject row = request(0);
        // The owner's sign-in leads to the listings, whose drawer opens the owner's maintenance
        // list.
        Activity listings = follow(signIn("olga@mail.test", 1));
        ((NavigationView) listings.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_owner_maintenance, 0);
        Activity list = follow(listings);
        assertEquals(OwnerMaintainanceListActivity.class, list.getClass());
        awaitItems(list, R.id.maintainance_list, 1).getChildAt(0).findViewById(R.id.details).performClick();
        final Activity details = follow(list);
        assertEquals(OwnerMaintainanceDetailsActivity.class, details.getClass());
        awaitText(details, R.id.report_description, "Kitchen tap drips");

        // From status 0, Next moves to the scheduling step. There a date is confirmed and the
        // schedule description is edited before Next sends it.
        details.findViewById(R.id.next).performClick();
        details.findViewById(R.id.calender).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        details.findViewById(R.id.edit).performClick();
        editDescription(details, "Plumber comes Friday");
        awaitText(details, R.id.scheduled_description, "Plumber comes Friday");

        details.findViewById(R.id.next).performClick();
        // Scheduling sets status 2 and an expected date, and the button reads Complete. Pressing
        // it sets status 3 and brings up the fixed step.
        awaitStatus(row, 2);
        assertTrue(row.has("expected_date"));
        awaitText(details, R.id.next, "Complete");
        details.findViewById(R.id.next).performClick();
        awaitStatus(row, 3);
        await("fixed step", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return details.findViewById(R.id.fixed_description) != null;
            }
        });
        // The scheduled text is kept in description_data, and the renter has three type-1
        // notifications by the end.
        assertTrue(row.get("description_data").getAsString().contains("Plumber comes Friday"));
        assertEquals(3, typeOneFor(renter));
    }

    @Test
    public void aFixedRequestShowsItsProgressPhotosAndNextGoesBackToTheFixedStep() throws Exception {
        rents();
        JsonObject row = request(3);
        // Replacing description_data leaves the row with progress entries only, with no report
        // entries.
        row.addProperty("description_data", "{\"progress_description\":\"New washer\",\"progress_images\":[\"content://photos/2\"]}");
        shadowOf(signIn("olga@mail.test", 1)).getNextStartedActivity();
        closeEach(OwnerMaintainanceListActivity.class);

        final Activity details = launch(OwnerMaintainanceDetailsActivity.class,
                new Intent().putExtra("maintenance", row.get("id").getAsInt()));
        awaitText(details, R.id.subject, "Leaking tap");
        // Previous from the fixed step shows the progress text and the extra-media view. Next goes
        // straight back to the fixed step without sending an edit request.
        details.findViewById(R.id.previous).performClick();
        awaitText(details, R.id.progress_description, "New washer");
        assertEquals(View.VISIBLE, details.findViewById(R.id.progress_media_extra).getVisibility());
        details.findViewById(R.id.next).performClick();
        assertTrue(details.findViewById(R.id.fixed_description) != null);
        shadowOf(getMainLooper()).idle();
        assertFalse(server.requests().toString().contains("edit-maintenance"));
    }

    @Test
    public void theOwnersListScrolledWhileAPullReloadsIt() throws Exception {
        rents();
        // Twelve requests on one rental; the owner's list must hold all 12 before and after a
        // refresh during a scroll.
        for (int i = 0; i < 12; i++) {
            request(0);
        }
        shadowOf(signIn("olga@mail.test", 1)).getNextStartedActivity();
        Activity list = launch(OwnerMaintainanceListActivity.class);
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.maintainance_list);
        await("12 requests", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getItemCount() == 12;
            }
        });
        refreshAndScroll(list, R.id.maintainance_list);
        await("12 requests again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getItemCount() == 12;
            }
        });
    }

    @Test
    public void bothSidesChatAboutTheRequest() throws Exception {
        rents();
        // A status-2 request. The renter's chat must open with the owner's id as userId and the
        // topic built from the request subject.
        JsonObject row = request(2);
        Activity renterDetails = launch(RenterMaintainanceDetailsActivity.class,
                new Intent().putExtra("maintenance", row.get("id").getAsInt()));
        awaitText(renterDetails, R.id.owner_text, "olga");
        renterDetails.findViewById(R.id.chatLayout).performClick();
        Activity chat = awaitNext(renterDetails);
        assertEquals(ConversationActivity.class, chat.getClass());
        awaitTopic(chat);
        assertEquals(String.valueOf(owner), chat.getIntent().getStringExtra("userId"));

        shadowOf(signIn("olga@mail.test", 1)).getNextStartedActivity();
        Activity ownerDetails = launch(OwnerMaintainanceDetailsActivity.class,
                new Intent().putExtra("maintenance", row.get("id").getAsInt()));
        awaitText(ownerDetails, R.id.subject, "Leaking tap");
        ownerDetails.findViewById(R.id.chat).performClick();
        Activity ownerChat = awaitNext(ownerDetails);
        assertEquals(ConversationActivity.class, ownerChat.getClass());
        assertEquals(String.valueOf(renter), ownerChat.getIntent().getStringExtra("userId"));
        awaitTopic(ownerChat);
        // Both sides build the topic from the request and the owner, so they meet in one conversation.
        assertEquals(chat.getIntent().getIntExtra("CONVERSATION_ID", -1), ownerChat.getIntent().getIntExtra("CONVERSATION_ID", -2));
        // These chats name no property or rooms, so they order no move-in.
        assertFalse(server.requests().toString().contains("/app/request-rooms/"));
    }

    private void awaitTopic(final Activity chat) throws Exception {
        // Waits until the chat's topic view reads the fixed heading, a newline, then the request
        // subject.
        await("the chat's topic", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Maintenance Request\nLeaking tap".equals(
                        ((TextView) chat.findViewById(ConversationActivity.ID_TOPIC)).getText().toString());
            }
        });
    }
}
