/*
 * Drives the background-check flow through the app's screens against the stub server, then checks
 * the server's tables and request log. setUp adds a property with one room and a move-in request
 * at a chosen status, with or without the renter's details. Each test signs in the user it needs
 * and walks through screens, dialogs or pushes. It then asserts on the request row's status, its
 * background object and the notifications. The row objects held in fields are the same ones added
 * to the server tables, so status() sees the server's edits. Answers arrive asynchronously, so
 * helpers poll conditions and lay out lists before reading rows.
 */
package com.privarix.lodggapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privarix.lodggapp.base.models.PushNotification;
import com.beltabex.mobicomkit.uiwidgets.contracts.ContractSentConfirmActivity;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.owner.actvities.ContractFormActivity;
import com.privarix.lodggapp.owner.actvities.OwnerDocumentsActivity;
import com.privarix.lodggapp.owner.actvities.OwnerReportsActivity;
import com.privarix.lodggapp.owner.actvities.background.BackgroundReportViewActivity;
import com.privarix.lodggapp.owner.actvities.background.BackgroundRentersActivity;
import com.privarix.lodggapp.owner.actvities.background.BackgroundResultActivity;
import com.privarix.lodggapp.owner.actvities.background.RenterBackgroundRequestProperties;
import com.privarix.lodggapp.owner.actvities.background.RenterGoodhireDetailsActivity;
import com.privarix.lodggapp.renter.activities.RenterContractsHomeActivity;
import com.privarix.lodggapp.renter.activities.background.RenterBackgroundConsent;
import com.privarix.lodggapp.renter.activities.background.RenterPersonalDetailsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.Callable;

import stubserver.BackgroundEndpoints;
import stubserver.PaymentEndpoints;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackgroundCheckTest extends RunningApp {

    /**
     * DETAILS and FIELDS are parallel arrays: DETAILS[i] is typed into the view FIELDS[i], and
     * setUp stores DETAILS[i] under the i-th key of its own key list. Index 3, for example, pairs
     * "123-45-6789" with R.id.ssn and the "ssn" key, so reordering one array without the others
     * breaks the form and the stored background alike.
     */
    private static final String[] DETAILS = {"Rita", "Reed", "01/02/1999", "123-45-6789", "5 Oak St", "Springfield", "IL", "62701"};
    private static final int[] FIELDS = {R.id.first_name, R.id.last_name, R.id.dob, R.id.ssn, R.id.address, R.id.city, R.id.state, R.id.zip};

    /**
     * The same objects that setUp adds to the server tables, kept by reference so tests can read
     * the server's later edits and set background fields before a screen loads them.
     */
    private JsonObject property;
    private JsonObject request;

    /** Owner Olga's property with one room, and renter Rita's move-in request for it at the given status. */
    private void setUp(int status, boolean withDetails) throws Exception {
        // Both users sign in before the rows are built, since the rows take each user's id from
        // server.user; the last sign-in here is the renter's, and tests that need the owner sign
        // in again.
        signInAs("olga@mail.test", 1);
        signInAs("rita@mail.test", 2);
        JsonArray rooms = new JsonArray();
        // Room id 71 is written again into the request's rooms list here and in the recycled-row
        // test, so the three must stay equal.
        rooms.add(StubServer.obj("id", 71, "name", "Room 1", "label", "Room 1", "rent", 600));
        property = StubServer.obj("id", server.nextId(), "street", "1 Elm St", "city", "Springfield", "state", "IL",
                "zip", "62701", "owner", server.user("olga@mail.test").get("id"), "confirmed", true, "rooms", rooms,
                "images", new JsonArray());
        server.table("properties").add(property);
        request = StubServer.obj("id", server.nextId(), "property", property.get("id"),
                "renter", server.user("rita@mail.test").get("id"), "status", status, "rooms", Collections.singletonList(71));
        // With details, the background object is filled in the same key order as DETAILS, so tests
        // starting at status 11 or 12 find the renter's details already stored without going
        // through the renter's form.
        if (withDetails) {
            JsonObject details = new JsonObject();
            String[] keys = {"first_name", "last_name", "dob", "ssn", "address", "city", "state", "zip"};
            for (int i = 0; i < keys.length; i++) {
                details.addProperty(keys[i], DETAILS[i]);
            }
            request.add("background", details);
        }
        // The request row goes into the table only once its background, if any, is attached, so no
        // screen can load a half-built row.
        server.table("property_renter").add(request);
    }

    /** Signs in and takes the screen sign-in starts off the queue, so the next sign-in waits for its own. */
    private void signInAs(String email, int type) throws Exception {
        shadowOf(signIn(email, type)).getNextStartedActivity();
    }

    private int status() {
        return request.get("status").getAsInt();
    }

    private boolean asked(String endpoint) {
        // Matches on the request log's toString, so a POST to the endpoint anywhere in the log
        // counts; a call made before this test step counts as well.
        return server.requests().toString().contains("POST /app/" + endpoint + "/");
    }

    private void awaitRequests(final String endpoint, final int count) throws Exception {
        await(endpoint, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counts log entries equal to the exact string, and the condition holds only at
                // exactly count: if more calls arrive than expected, the wait never succeeds.
                return Collections.frequency(server.requests(), "POST /app/" + endpoint + "/") == count;
            }
        });
    }

    /** Idles the main looper for a while, so that answers already sent arrive. */
    private void settle() throws Exception {
        // 25 rounds of idling plus a 20 ms sleep give about half a second of wall time, and idling
        // between sleeps runs the main-thread callbacks that the background answers have posted.
        for (int i = 0; i < 25; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private View awaitRow(final RecyclerView list) throws Exception {
        await("list row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A RecyclerView creates its child views only during layout, so without measuring
                // and laying it out on each poll getChildCount would stay 0 even after the adapter
                // has items; 1000 by 2000 pixels leaves room for the rows.
                list.measure(0, 0);
                list.layout(0, 0, 1000, 2000);
                return list.getChildCount() > 0;
            }
        });
        return list.getChildAt(0);
    }

    private void awaitStarted(final Activity screen) throws Exception {
        await("next screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the started intent on the queue, so a later getNextStartedActivity
                // or follow still receives it.
                return shadowOf(screen).peekNextStartedActivity() != null;
            }
        });
    }

    private Activity openPush(int type) throws Exception {
        // The push carries the given type and the request's id, which is what tells the opened
        // screen which request it is about.
        return openPush(StubServer.obj("type", type, "id", request.get("id"), "message", "Background check"));
    }

    /** The owner's details screen for the request, from the property's documents and its background renters. */
    private Activity openRenterDetails() throws Exception {
        // Signs in as the owner first, since setUp ended with the renter signed in; the path is
        // documents, the background-renters list, its first row, then the details screen.
        signInAs("olga@mail.test", 1);
        Activity documents = launch(OwnerDocumentsActivity.class,
                new Intent().putExtra("property", new Gson().fromJson(property, Property.class)));
        documents.findViewById(R.id.background_layout).performClick();
        Activity renters = follow(documents);
        assertEquals(BackgroundRentersActivity.class, renters.getClass());
        awaitRow((RecyclerView) renters.findViewById(R.id.notification_list)).performClick();
        final Activity details = follow(renters);
        await("renter details", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits on the submit text rather than on the screen opening: "Pay for Background
                // Check" and "Run Background Check" both end with "Background Check", so the wait
                // ends whether or not the fee has been paid.
                return ((TextView) details.findViewById(R.id.submit)).getText().toString().endsWith("Background Check");
            }
        });
        return details;
    }

    @Test
    public void ownerAsksForACheckFromTheMoveInDialog() throws Exception {
        // Starting at status 0, the owner's reports list opens the move-in dialog, whose
        // background button leads to a confirmation dialog.
        setUp(0, false);
        signInAs("olga@mail.test", 1);
        Activity reports = launch(OwnerReportsActivity.class,
                new Intent().putExtra("property", new Gson().fromJson(property, Property.class)));
        awaitRow((RecyclerView) reports.findViewById(R.id.notification_list)).performClick();
        Dialog moveIn = awaitDialog(R.id.background_button);
        // The rooms line joins each room's label with a trailing comma, so one room "Room 1" reads
        // "Rooms: Room 1,".
        assertEquals("Rooms: Room 1,", ((TextView) moveIn.findViewById(R.id.rooms)).getText().toString());
        moveIn.findViewById(R.id.background_button).performClick();
        awaitDialog(R.id.accept_text).findViewById(R.id.accept_text).performClick();
        // After exactly one edit call, the row's status is expected to move from 0 to 10, and the
        // newest notification, the table's last, goes to the renter with type 10.
        awaitRequests("edit-property-renter", 1);
        assertEquals(10, status());
        JsonObject notice = server.table("notifications").get(server.table("notifications").size() - 1);
        assertEquals(request.get("renter"), notice.get("user"));
        assertEquals(10, notice.get("type").getAsInt());
    }

    @Test
    public void aRecycledRequestRowShowsTheStatusOfItsOwnRequest() throws Exception {
        // Two requests from the same renter, at statuses 12 and 1, give two rows with different
        // texts.
        setUp(12, false);
        server.table("property_renter").add(StubServer.obj("id", server.nextId(), "property", property.get("id"),
                "renter", request.get("renter"), "status", 1, "rooms", Collections.singletonList(71)));
        signInAs("olga@mail.test", 1);
        RecyclerView list = awaitItems(launch(OwnerReportsActivity.class,
                new Intent().putExtra("property", new Gson().fromJson(property, Property.class))), R.id.notification_list, 2);
        // For i = 0 the text of bound(list, 0) is compared with bound(list, 1, 0), and for i = 1
        // bound(list, 1) with bound(list, 0, 1); each pair must match, so a row's text depends
        // only on the position finally bound.
        for (int i = 0; i < 2; i++) {
            assertEquals(((TextView) bound(list, i).findViewById(R.id.received_text)).getText().toString(),
                    ((TextView) bound(list, 1 - i, i).findViewById(R.id.received_text)).getText().toString());
        }
    }

    @Test
    public void theRequestedPropertiesScreenShowsItsLayout() {
        // Launched without extras, the screen's root layout must still show its title as the first
        // child.
        Activity screen = launch(RenterBackgroundRequestProperties.class);
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Properties the renter asked for", ((TextView) layout.getChildAt(0)).getText().toString());
    }

    @Test
    public void renterConsentsAndGivesDetails() throws Exception {
        // The check is asked for directly on the stub server, not through the owner's screens, so
        // the test starts from the notification that the renter receives.
        setUp(0, false);
        BackgroundEndpoints.askForCheck(server, request);
        JsonObject notice = server.table("notifications").get(0);
        assertEquals(10, notice.get("type").getAsInt());
        // json_data is a JSON string inside the notification row, so it is parsed on its own, and
        // its id, street, owner name and request id are copied onto the notification that is
        // passed to the consent screen.
        JsonObject data = JsonParser.parseString(notice.get("json_data").getAsString()).getAsJsonObject();
        PushNotification notification = new Gson().fromJson(notice, PushNotification.class);
        notification.setObjectId(data.get("id").getAsInt());
        notification.setStreet(data.get("name").getAsString());
        notification.setOwnerName(data.get("owner_name").getAsString());
        notification.setPropertyRenterId(data.get("property_renter_id").getAsInt());

        Activity consent = launch(RenterBackgroundConsent.class, new Intent().putExtra("notificationData", notification));
        // The consent text is built from the owner's name and the property's street, both taken
        // from json_data.
        assertTrue(((TextView) consent.findViewById(R.id.consent_text)).getText().toString().startsWith("olga asks for a background check before renting you 1 Elm St."));
        consent.findViewById(R.id.agree).performClick();
        final Activity form = follow(consent);
        assertEquals(RenterPersonalDetailsActivity.class, form.getClass());
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) form.findViewById(FIELDS[i])).setText(DETAILS[i]);
        }
        form.findViewById(R.id.submit).performClick();
        // Submitting sends the details asynchronously, and the form finishes only after that, so
        // the status and stored details are checked only once it is finishing.
        await("details sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.isFinishing();
            }
        });
        // The renter's details move the status from 0 through 10 to 11, are stored on the row's
        // background object, and notify the owner with type 15 carrying the request id.
        assertEquals(11, status());
        assertEquals("123-45-6789", request.getAsJsonObject("background").get("ssn").getAsString());
        JsonObject ownerNotice = server.table("notifications").get(1);
        assertEquals(15, ownerNotice.get("type").getAsInt());
        assertEquals(server.user("olga@mail.test").get("id"), ownerNotice.get("user"));
        assertEquals(request.get("id"), JsonParser.parseString(ownerNotice.get("json_data").getAsString())
                .getAsJsonObject().get("property_renter_id"));
    }

    @Test
    public void aRequiredDetailLeftEmptyIsRefused() throws Exception {
        // Status 10 with no stored details: a push of type 15 while the renter is signed in opens
        // the renter's details form.
        setUp(10, false);
        Activity form = openPush(15);
        assertEquals(RenterPersonalDetailsActivity.class, form.getClass());
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) form.findViewById(FIELDS[i])).setText(FIELDS[i] == R.id.ssn ? " " : DETAILS[i]);
        }
        form.findViewById(R.id.submit).performClick();
        assertEquals("SSN is required!", ((EditText) form.findViewById(R.id.ssn)).getError().toString());
        assertFalse(form.isFinishing());
        // A refused form must not finish, must not post to the details endpoint, and must leave
        // the status at 10.
        assertFalse(asked("add-good-hire-renter-details"));
        assertEquals(10, status());
    }

    @Test
    public void ownerReviewsTheDetailsButTheFeeIsRefused() throws Exception {
        setUp(11, true);
        // One saved card for the owner, so the pay dialog has a card to offer.
        server.table("cards").add(StubServer.obj("id", server.nextId(), "user", server.user("olga@mail.test").get("id"),
                "brand", "Visa", "last_four", "4242"));
        Activity details = openRenterDetails();
        assertEquals("Pay for Background Check", ((Button) details.findViewById(R.id.submit)).getText().toString());
        EditText ssn = (EditText) details.findViewById(R.id.ssn);
        assertEquals("123-45-6789", ssn.getText().toString());
        // The renter's details are shown to the owner disabled, so they can't be edited.
        assertFalse(ssn.isEnabled());
        // The card list arrives asynchronously; waiting for its GET and then settling lets the
        // answer reach the screen before submit is tapped, or the pay dialog could open without
        // the card.
        await("owner's cards", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests().contains("GET /app/get-cards-for-owner/");
            }
        });
        settle();
        ((EditText) details.findViewById(R.id.email)).setText("olga@mail.test");
        details.findViewById(R.id.submit).performClick();
        final Dialog pay = awaitDialog(R.id.payBtn);
        TextView card = (TextView) pay.findViewById(R.id.radio_one);
        // Only the last four digits are shown; the rest of the number is masked.
        assertEquals("xxxx-xxxx-xxxx-4242", card.getText().toString());
        card.performClick();
        pay.findViewById(R.id.payBtn).performClick();
        // With PaymentEndpoints.paid not set by this test, the charge is expected to be refused,
        // with a toast.
        await("refused charge", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Something went wrong!".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the refusal, the proceed button stays hidden, no check is run and the status stays
        // at 11.
        assertEquals(View.GONE, pay.findViewById(R.id.proceedBtn).getVisibility());
        assertFalse(asked("get-background-check"));
        assertEquals(11, status());
    }

    @Test
    public void anEmptyEmailIsRefused() throws Exception {
        setUp(11, true);
        Activity details = openRenterDetails();
        // The email field is left empty, so submit must set its error and must open no dialog, or
        // leave none showing.
        details.findViewById(R.id.submit).performClick();
        assertEquals("Email is required!", ((EditText) details.findViewById(R.id.email)).getError().toString());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPaidOwnerRunsTheCheckAndSeesTheCandidatePage() throws Exception {
        setUp(11, true);
        // With the fee marked paid, the owner's details screen is expected to offer running the
        // check instead of payment; the owner signs in again so the push opens the owner's screen.
        PaymentEndpoints.paid = true;
        signInAs("olga@mail.test", 1);
        final Activity details = openPush(15);
        assertEquals(RenterGoodhireDetailsActivity.class, details.getClass());
        await("paid", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((Button) details.findViewById(R.id.submit)).getText().toString().equals("Run Background Check");
            }
        });
        ((EditText) details.findViewById(R.id.email)).setText("olga@mail.test");
        details.findViewById(R.id.submit).performClick();
        // Submit opens a confirmation dialog, and that dialog's own submit button starts the
        // check.
        awaitDialog(R.id.submit).findViewById(R.id.submit).performClick();
        Activity report = follow(details);
        assertEquals(BackgroundReportViewActivity.class, report.getClass());
        // The report id is written by the server into the background object when the check runs,
        // and the report page's URL must name it.
        String reportId = request.getAsJsonObject("background").get("report_id").getAsString();
        assertEquals("https://tm-sandbox.goodhire.com/candidate-welcome?CandidateId=" + reportId,
                shadowOf((WebView) report.findViewById(R.id.webview)).getLastLoadedUrl().split("&")[0]);
        // Running the check moves the status from 11 to 12 and stores a clear report status.
        assertEquals(12, status());
        assertEquals("CompletedClear", request.getAsJsonObject("background").get("report_status").getAsString());
    }

    @Test
    public void aClearResultLeadsToTheContract() throws Exception {
        // Starting at status 12 with a report id, URL and clear status already stored, so the
        // result screen needs no check to run.
        setUp(12, true);
        JsonObject background = request.getAsJsonObject("background");
        background.addProperty("report_id", "r-1");
        background.addProperty("url", "https://background-check.example/reports/candidate-reports/r-1");
        background.addProperty("report_status", "CompletedClear");
        signInAs("olga@mail.test", 1);
        Activity documents = launch(OwnerDocumentsActivity.class,
                new Intent().putExtra("property", new Gson().fromJson(property, Property.class)));
        documents.findViewById(R.id.background_layout).performClick();
        Activity renters = follow(documents);
        awaitRow((RecyclerView) renters.findViewById(R.id.notification_list)).performClick();
        final Activity result = follow(renters);
        assertEquals(BackgroundResultActivity.class, result.getClass());
        // Waits both for the contract button and for the fetch of the renter's properties that it
        // depends on.
        await("clear result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.findViewById(R.id.contract_button).getVisibility() == View.VISIBLE
                        && server.requests().toString().contains("/app/get-properties-for-goodhire-renter/");
            }
        });
        assertTrue(((TextView) result.findViewById(R.id.header_text)).getText().toString().startsWith("Great News!! Background Results for Rita Reed"));
        // Opening a clear result is expected to move the status from 12 to 13.
        assertEquals(13, status());
        // Status 13 from the renters' list: the same result screen, from the menu, whose contract
        // button goes on to the contract form.
        Activity again = launch(BackgroundRentersActivity.class, new Intent().putExtra("property", new Gson().fromJson(property, Property.class)));
        awaitRow((RecyclerView) again.findViewById(R.id.notification_list)).performClick();
        assertTrue(shadowOf(again).peekNextStartedActivity().getBooleanExtra("fromMenu", false));
        final Activity fromMenu = follow(again);
        await("clear result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fromMenu.findViewById(R.id.contract_button).getVisibility() == View.VISIBLE;
            }
        });
        fromMenu.findViewById(R.id.contract_button).performClick();
        // Tapping the contract button edits the request once and then starts the contract form
        // with isBackground set; the status becomes 5.
        awaitRequests("edit-property-renter", 1);
        awaitStarted(fromMenu);
        Intent contract = shadowOf(fromMenu).getNextStartedActivity();
        assertTrue(contract.getBooleanExtra("isBackground", false));
        assertEquals(5, status());

        // The first result screen's contract button offers that renter's requests to pick from.
        settle();
        result.findViewById(R.id.contract_button).performClick();
        Dialog requests = awaitDialog(R.id.property_list);
        View picked = awaitRow((RecyclerView) requests.findViewById(R.id.property_list));
        assertEquals("1 Elm St", ((TextView) picked.findViewById(R.id.street)).getText().toString());
        picked.performClick();
        // The pick from the dialog makes the second edit call and starts the form for that
        // request, with its rooms' labels and room count.
        awaitRequests("edit-property-renter", 2);
        awaitStarted(result);
        Intent picks = shadowOf(result).getNextStartedActivity();
        assertEquals(request.get("id").getAsInt(), picks.getIntExtra("propertyRenterId", -1));
        assertEquals("Room 1,", picks.getStringExtra("labels"));
        assertEquals(1, picks.getIntExtra("rooms", 0));

        // Both carry the request to the form: the owner shares the contract and the renter finds it to sign.
        Activity form = launch(ContractFormActivity.class, contract);
        writeContract(form, "Rita Reed", "600");
        assertEquals(ContractSentConfirmActivity.class, awaitNext(form).getClass());
        assertEquals(14, status());
        signInAs("rita@mail.test", 2);
        Activity home = launch(RenterContractsHomeActivity.class);
        awaitRow((RecyclerView) home.findViewById(R.id.properties_list)).findViewById(R.id.button).performClick();
        final Activity signing = awaitNext(home);
        await("the contract to sign", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) signing.findViewById(R.id.contract)).getText().toString().contains("1 room(s) (Room 1,)");
            }
        });
    }
}
