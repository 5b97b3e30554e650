/*
 * Runs the rental-contract flow end to end through the app's screens, with the stub server in
 * place of the backend. Before each test addProperty stores a property, and request() adds a
 * move-in row at a chosen status, holding a fully signed contract that tests may trim with unsign.
 * Each test signs in, walks lists, dialogs and forms, and asserts on the same row objects that the
 * server edits, together with the notifications table. Writes to rows and polls of them are done
 * under the server's monitor. List rows are read only after the adapter has items and the screen
 * has been laid out.
 */
package com.privarix.lodggapp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.beltabex.mobicomkit.uiwidgets.contracts.ContractSentConfirmActivity;
import com.beltabex.mobicomkit.uiwidgets.contracts.ReadSharedContractActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import android.os.Environment;
import com.privarix.lodggapp.owner.actvities.ContractFormActivity;
import com.privarix.lodggapp.owner.actvities.ContractsHomeActivity;
import com.privarix.lodggapp.owner.actvities.ListingDetailsActivity;
import com.privarix.lodggapp.owner.actvities.OwnerReportsActivity;
import com.privarix.lodggapp.owner.actvities.payments.OwnerPaymentsAddActivity;
import com.privarix.lodggapp.renter.activities.RenterContractsActivity;
import com.privarix.lodggapp.renter.activities.RenterContractsHomeActivity;
import com.privarix.lodggapp.renter.activities.RenterReadContractActivity;
import com.privarix.lodggapp.renter.activities.RenterReadSignedContractActivity;
import com.privarix.lodggapp.renter.activities.RenterSigningActivity;
import com.privarix.lodggapp.renter.RenterApp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.StubServer.obj;

import stubserver.PaymentEndpoints;

/** Move-in requests, the owner's answer, the contract written, shared, signed by both and read. */
public class ContractsTest extends RenterApp {

    /**
     * The two accounts used for sign-in and for server.user lookups; signing in with OWNER uses
     * type 1, with RENTER type 2.
     */
    private static final String OWNER = "olga@mail.test";
    private static final String RENTER = "rita@mail.test";
    /**
     * Rebuilt before each test, so no test sees another's property or its rooms.
     */
    private JsonObject elm;

    @Before
    public void addProperty() throws Exception {
        elm = property(owner(OWNER), "1 Elm St", "Northfield", "60093", 40.11, -88.21, 2, new int[]{600, 700});
    }

    /** A request of the renter for the first room, at the given status, with the contract so far. */
    private JsonObject request(int renter, int status) {
        // Only the first room's id is requested, and the contract carries every field with both
        // signatures and dates; tests that need an unsigned side remove keys through unsign.
        JsonArray rooms = new JsonArray();
        rooms.add(elm.getAsJsonArray("rooms").get(0).getAsJsonObject().get("id"));
        JsonObject contract = obj("property_id", elm.get("id"), "owner_name", "olga", "renter_name", "rita",
                "address", "1 Elm St", "city", "Northfield", "state", "IL", "zip_code", "60093", "county", "Cook",
                "rooms", 1, "room_labels", "Room,", "start_date", "09/01/2030", "end_date", "08/31/2031", "rent", 600,
                "late_fee", 50, "security_deposit", 600, "first_month_rent", 600, "pets_allowed", false,
                "renter_sign", "Rita Renter", "renter_signed_date", "08/01/2030", "owner_sign", "Olga Owner",
                "signed_date", "08/02/2030");
        JsonObject row = obj("id", server.nextId(), "property", elm.get("id"), "renter", renter, "status", status,
                "rooms", rooms, "contract", contract);
        // Holds the server's monitor while adding, as the pollers here do while reading, so the
        // test's writes and reads of server rows don't overlap each other.
        synchronized (server) {
            server.table("property_renter").add(row);
        }
        return row;
    }

    private JsonObject notification(int type) {
        // Returns the first notification of that type in table order; if none exists, the
        // AssertionError names the type, so the test fails with that type in its message.
        for (JsonObject row : server.table("notifications")) {
            if (row.get("type").getAsInt() == type) {
                return row;
            }
        }
        throw new AssertionError("no notification of type " + type);
    }

    private void awaitStatus(final JsonObject row, final int status) throws Exception {
        await("status " + status, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (server) {
                    return row.get("status").getAsInt() == status;
                }
            }
        });
    }

    private void awaitText(final Activity screen, final int id, final String part) throws Exception {
        await(part, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView view = (TextView) screen.findViewById(id);
                // findViewById gives null while the screen doesn't yet have the view, which simply
                // counts as not yet.
                return view != null && view.getText().toString().contains(part);
            }
        });
    }

    /** The list's row once it has one, laid out so that it binds. */
    private View firstRow(Activity screen, int list) throws Exception {
        final RecyclerView rows = (RecyclerView) screen.findViewById(list);
        await("rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits on the adapter's item count, not on children, since children exist only
                // after layout; the single layout afterwards makes child 0 available.
                return rows.getAdapter().getItemCount() > 0;
            }
        });
        layout(screen);
        return rows.getChildAt(0);
    }

    /** Signed in as the owner: contracts in the drawer, the property, its lease row, the renters' requests. */
    private Activity ownerReports() throws Exception {
        // The owner's path runs from sign-in through the drawer's contracts item, the first
        // property and its documents, then the lease row once it is visible.
        Activity listings = follow(signIn(OWNER, 1));
        ((NavigationView) listings.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_owner_contracts, 0);
        Activity home = follow(listings);
        firstRow(home, R.id.properties_list).performClick();
        final Activity documents = follow(home);
        await("lease row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return documents.findViewById(R.id.lease_layout).getVisibility() == View.VISIBLE;
            }
        });
        documents.findViewById(R.id.lease_layout).performClick();
        return follow(documents);
    }

    private int renter() throws Exception {
        // Signs in as the renter, drops the screen that sign-in started, and returns the renter's
        // server id for building rows.
        shadowOf(signIn(RENTER, 2)).getNextStartedActivity();
        return server.user(RENTER).get("id").getAsInt();
    }

    /** The renter's details of the property, once they show its owner. */
    private Activity details(JsonObject property) throws Exception {
        // The property is passed by its id; the screen counts as ready once the owner's name
        // appears.
        Activity details = launch(RenterPropertyDetailsActivity.class, new Intent().putExtra("property", property.get("id").getAsInt()));
        awaitText(details, R.id.owner_text, "olga");
        return details;
    }

    @Test
    public void theChatFromAPropertyRequestsItsRooms() throws Exception {
        renter();
        Activity details = details(elm);
        // Opened twice, the chat orders twice; the server keeps the one open request.
        for (int i = 0; i < 2; i++) {
            details.findViewById(R.id.chatLayout).performClick();
            awaitNext(details);
        }
        await("two orders", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int orders = 0;
                for (String request : server.requests()) {
                    orders += request.contains("/app/request-rooms/") ? 1 : 0;
                }
                return orders == 2;
            }
        });
        assertEquals(1, server.table("property_renter").size());
        assertEquals(1, server.table("notifications").size());
        // Two orders still leave one row at status 0, holding two room ids, and one notification
        // of type 0 for the owner that carries the row's id.
        JsonObject row = server.table("property_renter").get(0);
        assertEquals(0, row.get("status").getAsInt());
        assertEquals(2, row.getAsJsonArray("rooms").size());
        JsonObject note = notification(0);
        assertEquals(elm.get("owner"), note.get("user"));
        assertEquals(row.get("id"), JsonParser.parseString(note.get("json_data").getAsString()).getAsJsonObject().get("property_renter_id"));
        // The owner's push about the property opens its requests.
        signIn(OWNER, 1);
        // A push of type 5 with the property id, opened as the owner, must land on the reports
        // screen with at least one request row.
        Activity reports = openPush(obj("type", 5, "property_id", elm.get("id"), "message", "A request for 1 Elm St"));
        assertEquals(OwnerReportsActivity.class, reports.getClass());
        firstRow(reports, R.id.notification_list);
    }

    @Test
    public void roomsAddedThroughTheScreensAreRequestedByIdAndShownByName() throws Exception {
        // addElmStreet builds a property through the screens; its rooms' three ids must be
        // distinct, and the request must list exactly those ids in order.
        JsonObject house = addElmStreet();
        renter();
        Activity details = details(house);
        details.findViewById(R.id.chatLayout).performClick();
        awaitNext(details);
        await("request", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.table("property_renter").size() == 1;
            }
        });
        JsonArray ids = new JsonArray();
        for (JsonElement room : house.getAsJsonArray("rooms")) {
            ids.add(room.getAsJsonObject().get("id"));
        }
        assertEquals(3, new HashSet<JsonElement>(ids.asList()).size());
        assertEquals(ids, server.table("property_renter").get(0).getAsJsonArray("rooms"));
        firstRow(ownerReports(), R.id.notification_list).performClick();
        // The owner's dialog shows the rooms by name, each followed by a comma.
        assertEquals("Rooms: Room 1,Room 2,Room 3,",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.rooms)).getText().toString());
    }

    @Test
    public void theOwnerAnswersARequestWithAContract() throws Exception {
        // A status-0 request shows as awaiting the owner; the dialog's contract button opens the
        // form, sets status 5 and notifies the renter with type 5.
        JsonObject row = request(renter(), 0);
        Activity reports = ownerReports();
        View item = firstRow(reports, R.id.notification_list);
        assertEquals("Awaiting owner's confirmation on property move in request",
                ((TextView) item.findViewById(R.id.received_text)).getText().toString());
        item.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Rooms: Room,", ((TextView) dialog.findViewById(R.id.rooms)).getText().toString());
        dialog.findViewById(R.id.contract_button).performClick();
        assertEquals(ContractFormActivity.class, awaitNext(reports).getClass());
        assertEquals(5, row.get("status").getAsInt());
        assertEquals(row.get("renter"), notification(5).get("user"));
        // The renter's push for it opens where the contract stands.
        signIn(RENTER, 2);
        final Activity contracts = launch(RenterContractsActivity.class,
                new Intent().putExtra("propertyRenterId", row.get("id").getAsInt()));
        await("the contract's state", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getString(R.string.waiting_for_owner_sign)
                        .equals(((TextView) contracts.findViewById(R.id.message)).getText().toString());
            }
        });
    }

    @Test
    public void theOwnerWritesAndSharesTheContract() throws Exception {
        // The row starts at status 5 with no contract, so the form begins empty.
        JsonObject row = request(renter(), 5);
        row.remove("contract");
        Activity reports = ownerReports();
        firstRow(reports, R.id.notification_list).performClick();
        Intent open = shadowOf(reports).getNextStartedActivity();
        ActivityController<ContractFormActivity> first = Robolectric.buildActivity(ContractFormActivity.class, open).setup();
        Activity form = first.get();
        View go = form.findViewById(R.id.go);
        // The go button stays hidden until the county is filled in.
        assertEquals(View.GONE, go.getVisibility());
        ((EditText) form.findViewById(R.id.property_county)).setText("Cook");
        assertEquals(View.VISIBLE, go.getVisibility());
        go.performClick();
        fill(form, R.id.renter_name, "Rita Renter");
        fill(form, R.id.rentLayout, "612.50");
        ((Switch) form.findViewById(R.id.pets)).setChecked(true);
        // The first form is paused, stopped and destroyed after the fields are typed, and a new
        // form from the same intent must restore them as a draft.
        first.pause().stop().destroy();

        form = launch(ContractFormActivity.class, open);
        go = form.findViewById(R.id.go);
        go.performClick();
        assertEquals("Rita Renter", ((TextInputLayout) form.findViewById(R.id.renter_name)).getEditText().getText().toString());
        // The draft keeps the rent's cents and the pets allowed.
        assertEquals("612.50", ((TextInputLayout) form.findViewById(R.id.rentLayout)).getEditText().getText().toString());
        assertTrue(((Switch) form.findViewById(R.id.pets)).isChecked());
        fill(form, R.id.lateFeeLayout, "50");
        fill(form, R.id.securityDepositLayout, "600");
        fill(form, R.id.firstMonthRentLayout, "600");
        // With only the start date picked, go stays hidden; picking the end date makes it read
        // "Review Contract".
        pick(form, R.id.startDateLayout, 30);
        assertEquals(View.GONE, go.getVisibility());
        pick(form, R.id.endDateLayout, 400);
        assertEquals("Review Contract", ((TextView) go).getText().toString());
        go.performClick();
        String contract = ((TextView) form.findViewById(R.id.contract)).getText().toString();
        // The review shows the renter's name in capitals and the rent with its cents.
        assertTrue(contract, contract.contains("RITA RENTER") && contract.contains("Monthly rent: $612.50,"));
        // A second tap shares the contract: the status becomes 14, the name and the rent, as the
        // number 612.5, are stored, and the renter gets a type 2 notification.
        go.performClick();
        awaitStatus(row, 14);
        assertEquals("Rita Renter", row.getAsJsonObject("contract").get("renter_name").getAsString());
        assertEquals(612.5, row.getAsJsonObject("contract").get("rent").getAsDouble(), 0);
        assertEquals(row.get("renter"), notification(2).get("user"));
        Activity sent = awaitNext(form);
        assertEquals(ContractSentConfirmActivity.class, sent.getClass());
        // The confirmation screen's image opens the shared contract, which must show the same name
        // and rent.
        sent.findViewById(R.id.image1).performClick();
        Activity shared = follow(sent);
        assertEquals(ReadSharedContractActivity.class, shared.getClass());
        awaitText(shared, R.id.contract, "RITA RENTER");
        assertTrue(((TextView) shared.findViewById(R.id.contract)).getText().toString().contains("Monthly rent: $612.50,"));
    }

    private static String today() {
        // Uses the same MM/dd/yyyy pattern as the dates the app shows and stores, so the results
        // can be compared as strings.
        return new SimpleDateFormat("MM/dd/yyyy").format(new Date());
    }

    /** The first day a date field's picker offers (earlier days are refused). */
    private static String earliest(View field) {
        ((TextInputLayout) field).getEditText().performClick();
        // The picker just opened is the latest dialog; it is dismissed before its minimum date is
        // read, so no picker is left showing for the next step.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.dismiss();
        return new SimpleDateFormat("MM/dd/yyyy").format(new Date(picker.getDatePicker().getMinDate()));
    }

    @Test
    public void theFormRefusesPastDatesAndEmptyFields() throws Exception {
        request(renter(), 5);
        Activity reports = ownerReports();
        firstRow(reports, R.id.notification_list).performClick();
        Activity form = awaitNext(reports);
        View go = form.findViewById(R.id.go);
        go.performClick();
        fill(form, R.id.renter_name, "Rita Renter");
        fill(form, R.id.rentLayout, "600");
        fill(form, R.id.lateFeeLayout, "50");
        fill(form, R.id.securityDepositLayout, "600");
        fill(form, R.id.firstMonthRentLayout, "600");
        // Both date fields refuse days before today, as their pickers' minimum dates are today.
        assertEquals(today(), earliest(form.findViewById(R.id.startDateLayout)));
        assertEquals(today(), earliest(form.findViewById(R.id.endDateLayout)));
        pick(form, R.id.startDateLayout, 30);
        assertEquals(View.GONE, go.getVisibility());
        pick(form, R.id.endDateLayout, 400);
        assertEquals(View.VISIBLE, go.getVisibility());
        // Clearing a filled field hides go again, so every field stays required until the end.
        fill(form, R.id.lateFeeLayout, "");
        assertEquals(View.GONE, go.getVisibility());
    }

    @Test
    public void aContractSharedWithANewRenterWaitsForTheirSignUp() throws Exception {
        shadowOf(signIn(OWNER, 1)).getNextStartedActivity();
        java.util.ArrayList<Integer> rooms = new java.util.ArrayList<Integer>();
        // The shared contract is for the property's second room, passed by id along with its label
        // and a room count of 1.
        rooms.add(elm.getAsJsonArray("rooms").get(1).getAsJsonObject().get("id").getAsInt());
        final Activity form = launch(ContractFormActivity.class, new Intent().putExtra("propertyId", elm.get("id").getAsInt())
                .putExtra(ListingDetailsActivity.RENTER_SHARE, true).putExtra("email", "nina@mail.test")
                .putExtra("labels", "Room,").putExtra("rooms", 1).putIntegerArrayListExtra("roomIds", rooms));
        await("form", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.findViewById(R.id.property_county) != null;
            }
        });
        writeContract(form, "Nina New", "700");
        assertEquals(ContractSentConfirmActivity.class, awaitNext(form).getClass());
        // Sharing with an address that has no account yet still creates a row, at status 14, keyed
        // by that email.
        JsonObject row = server.table("property_renter").get(0);
        assertEquals("nina@mail.test", row.get("email").getAsString());
        assertEquals(14, row.get("status").getAsInt());

        // That new account, once signed in, must find the contract in its list.
        shadowOf(signIn("nina@mail.test", 2)).getNextStartedActivity();
        Activity home = launch(RenterContractsHomeActivity.class);
        View stale = firstRow(home, R.id.properties_list);
        // Tapped while the list is reset and not laid out again, the row does nothing.
        ((RecyclerView) home.findViewById(R.id.properties_list)).getAdapter().notifyDataSetChanged();
        stale.findViewById(R.id.button).performClick();
        // A row taken after the list has been laid out again opens the signing screen with the
        // renter's name in capitals.
        firstRow(home, R.id.properties_list).findViewById(R.id.button).performClick();
        final Activity signing = awaitNext(home);
        assertEquals(RenterSigningActivity.class, signing.getClass());
        awaitText(signing, R.id.contract, "NINA NEW");
    }

    @Test
    public void aFormLeftBeforeItsPropertyArrivesOrRecreatedHasOneSetOfStepsAndAFailedFetchIsTold() throws Exception {
        shadowOf(signIn(OWNER, 1)).getNextStartedActivity();
        final ActivityController<ContractFormActivity> form;
        synchronized (server) { // the property can't arrive before the form is stopped
            form = Robolectric.buildActivity(ContractFormActivity.class,
                    new Intent().putExtra("propertyId", elm.get("id").getAsInt())).setup().pause().stop();
        }
        // Stopped before the property arrives, the form must still end up with three step
        // fragments.
        await("the steps", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.get().getSupportFragmentManager().getFragments().size() == 3;
            }
        });
        form.start().resume();
        awaitText(form.get(), R.id.property_adress, "1 Elm St");
        // Recreating the form must not add a second set of fragments; the count stays at three.
        form.recreate();
        awaitText(form.get(), R.id.property_adress, "1 Elm St");
        assertEquals(3, form.get().getSupportFragmentManager().getFragments().size());

        // Id 9999 matches no property, so the fetch fails and a toast reports it.
        launch(ContractFormActivity.class, new Intent().putExtra("propertyId", 9999));
        await("the failure told", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Something went wrong!".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void theContractsHomeReleasesItsLogoutReceiverWhenGone() throws Exception {
        closeEach(ContractsHomeActivity.class);
    }

    private static String sign(Dialog dialog, String name) throws Exception {
        ((TextInputLayout) dialog.findViewById(R.id.ownerSignLayout)).getEditText().setText(name);
        // The earliest date is read first, with a picker that is dismissed; a second picker is
        // then confirmed with its positive button, and idling the main looper applies the chosen
        // date before the e-sign tap.
        String earliest = earliest(dialog.findViewById(R.id.signDateLayout));
        ((TextInputLayout) dialog.findViewById(R.id.signDateLayout)).getEditText().performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        dialog.findViewById(R.id.eSignBtn).performClick();
        return earliest;
    }

    private void awaitGo(final Activity screen, final String text) throws Exception {
        await(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView go = (TextView) screen.findViewById(R.id.go);
                // A null text accepts any button text once go is visible.
                return go.getVisibility() == View.VISIBLE && (text == null || go.getText().toString().equals(text));
            }
        });
    }

    private static void unsign(JsonObject row, String... keys) {
        for (String key : keys) {
            // Removing the contract's signature keys makes the screens treat that side as
            // unsigned.
            row.getAsJsonObject("contract").remove(key);
        }
    }

    @Test
    public void theRenterSignsAndThenWaitsOnTheOwner() throws Exception {
        // Status 5 with neither signature and a rent with cents.
        JsonObject row = request(renter(), 5);
        unsign(row, "renter_sign", "renter_signed_date", "owner_sign", "signed_date");
        row.getAsJsonObject("contract").addProperty("rent", 612.5);
        Activity home = launch(RenterContractsHomeActivity.class);
        View item = firstRow(home, R.id.properties_list);
        assertEquals("Rooms requested: Room,", ((TextView) item.findViewById(R.id.rooms)).getText().toString());
        // While the status is 5, the row's button only shows the waiting-for-owner dialog.
        item.findViewById(R.id.button).performClick();
        await("waiting dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && ((TextView) dialog.findViewById(android.R.id.message))
                        .getText().toString().equals(app.getString(R.string.waiting_for_owner_sign));
            }
        });
        // Set under the monitor, as elsewhere; at 14 the same button opens the signing screen.
        synchronized (server) {
            row.addProperty("status", 14);
        }
        item.findViewById(R.id.button).performClick();
        final Activity signing = awaitNext(home);
        awaitGo(signing, null);
        awaitText(signing, R.id.contract, "$612.50");
        // The contract must come with the move-in data, with no separate call to the
        // get-contract-data endpoint.
        assertNull("the contract is loaded once, by its move-in", lastRequest("get-contract-data"));
        signing.findViewById(R.id.go).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Signing with neither name nor date is refused with a toast.
        dialog.findViewById(R.id.eSignBtn).performClick();
        assertEquals("Name and date are mandatory", ShadowToast.getTextOfLatestToast());
        // The signing date defaults to today; signing sets status 7, stores the name and date, and
        // notifies the owner with type 3.
        assertEquals(today(), sign(dialog, "Rita Renter"));
        assertEquals(ContractSentConfirmActivity.class, awaitNext(signing).getClass());
        assertEquals(today(), row.getAsJsonObject("contract").get("renter_signed_date").getAsString());
        assertEquals(7, row.get("status").getAsInt());
        assertEquals("Rita Renter", row.getAsJsonObject("contract").get("renter_sign").getAsString());
        assertEquals(elm.get("owner"), notification(3).get("user"));
    }

    /** The owner's renter row at status 7 opens the contract to sign; answers it once its button reads text. */
    private Activity ownerContract(JsonObject row, String go) throws Exception {
        // Removes only the owner's signature, so the row reads as signed by the renter.
        unsign(row, "owner_sign", "signed_date");
        Activity reports = ownerReports();
        View item = firstRow(reports, R.id.notification_list);
        assertEquals("Contract signed by renter. Awaiting for owner to sign the contract",
                ((TextView) item.findViewById(R.id.received_text)).getText().toString());
        item.performClick();
        Activity read = awaitNext(reports);
        awaitText(read, R.id.contract, "RITA RENTER");
        awaitGo(read, go);
        return read;
    }

    private int cardFetches() {
        // Counts calls by splitting the log's text: two fetches in "[x get-cards-for-owner/,
        // get-cards-for-owner/]" give three pieces, so 2. The closing "]" keeps the last piece
        // from being empty and dropped by split.
        return server.requests().toString().split("get-cards-for-owner").length - 1;
    }

    @Test
    public void theContractFeeIsRefusedAndACardCanBeAdded() throws Exception {
        JsonObject row = request(renter(), 7);
        // Without a paid fee, the owner's button asks to pay; with no saved card the pay dialog
        // shows its add-card layout.
        final Activity read = ownerContract(row, "Pay Contract Fee");
        read.findViewById(R.id.go).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, pay.findViewById(R.id.add_layout).getVisibility());
        // A card kept meanwhile: the fetch made as the popup closes already lists it.
        synchronized (server) {
            server.table("cards").add(obj("id", server.nextId(), "user", server.user(OWNER).get("id"), "brand", "Visa", "last_four", "4242"));
        }
        // Notes the fetch count before the add, so the wait below sees the fetch made as the popup
        // closes.
        final int fetches = cardFetches();
        pay.findViewById(R.id.add_button).performClick();
        Intent asked = shadowOf(read).getNextStartedActivity();
        // The add-card screen is launched by hand from the intent the tap started, then its result
        // is handed back to the reading screen with receiveResult.
        final Activity add = launch(OwnerPaymentsAddActivity.class, asked);
        ((EditText) add.findViewById(R.id.card_number)).setText("5555 5555 5555 4444");
        ((EditText) add.findViewById(R.id.card_expiry)).setText("12/30");
        ((EditText) add.findViewById(R.id.card_cvc)).setText("123");
        add.findViewById(R.id.save_card).performClick();
        await("card saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.isFinishing();
            }
        });
        await("the closing popup's card fetch", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cardFetches() > fetches;
            }
        });
        shadowOf(read).receiveResult(asked, shadowOf(add).getResultCode(), null);
        await("pay dialog with the card", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog.isShowing() && dialog.findViewById(R.id.radio_one).getVisibility() == View.VISIBLE;
            }
        });
        pay = ShadowDialog.getLatestDialog();
        assertEquals("xxxx-xxxx-xxxx-4242", ((TextView) pay.findViewById(R.id.radio_one)).getText().toString());
        assertEquals("xxxx-xxxx-xxxx-4444", ((TextView) pay.findViewById(R.id.radio_two)).getText().toString());
        // With two cards, the first two choices show their last four digits and the third stays
        // hidden.
        assertEquals(View.GONE, pay.findViewById(R.id.radio_three).getVisibility());
        ((android.widget.RadioButton) pay.findViewById(R.id.radio_two)).setChecked(true);
        pay.findViewById(R.id.payBtn).performClick();
        // Pay is disabled while the charge is pending and enabled again once the refusal toast
        // shows; the proceed button stays hidden and the status stays 7.
        assertFalse(pay.findViewById(R.id.payBtn).isEnabled());
        await("refused", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Something went wrong!please try again later".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(View.GONE, pay.findViewById(R.id.proceedBtn).getVisibility());
        assertTrue(pay.findViewById(R.id.payBtn).isEnabled());
        assertEquals(7, row.get("status").getAsInt());
    }

    @Test
    public void onceTheFeeIsPaidTheOwnerSigns() throws Exception {
        JsonObject row = request(renter(), 7);
        // With the fee marked paid, the button offers e-signing; the owner's signature sets status
        // 6 and notifies the renter with type 17.
        PaymentEndpoints.paid = true;
        Activity read = ownerContract(row, "E-sign Contract");
        read.findViewById(R.id.go).performClick();
        assertEquals(today(), sign(ShadowDialog.getLatestDialog(), "Olga Owner"));
        assertEquals(ContractSentConfirmActivity.class, awaitNext(read).getClass());
        assertEquals(6, row.get("status").getAsInt());
        assertEquals(row.get("renter"), notification(17).get("user"));
    }

    /** Taps download: its notice shows while the file comes, the viewer opens once the file is there, or the toast tells that no viewer is installed. */
    private void download(final Activity screen, final String toast) throws Exception {
        // Clearing the toasts keeps an earlier toast from ending the wait below.
        ShadowToast.reset();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_download));
        // No viewer may start before the download finishes; meanwhile a notice must be posted with
        // an icon and a registered channel.
        assertNull("the viewer waits for the download", shadowOf(screen).peekNextStartedActivity());
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(notices).getAllNotifications().get(0);
        assertNotNull(notice.getSmallIcon());
        assertNotNull(notices.getNotificationChannel(notice.getChannelId()));
        await("the download", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A null toast means a viewer is expected to start; otherwise the wait ends when
                // that toast shows.
                return toast == null ? shadowOf(screen).peekNextStartedActivity() != null : toast.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        // A started viewer must be typed as PDF; with a toast expected, no viewer may start.
        assertEquals(toast == null ? "application/pdf" : null, viewer == null ? null : viewer.getType());
    }

    @Test
    public void bothSidesReadTheSignedContractAndTheRenterDownloadsIt() throws Exception {
        // Status 6 with the rent and deposit set to amounts with cents.
        JsonObject row = request(renter(), 6);
        row.getAsJsonObject("contract").addProperty("rent", 612.5);
        row.getAsJsonObject("contract").addProperty("security_deposit", 612.5);
        Activity home = launch(RenterContractsHomeActivity.class);
        firstRow(home, R.id.properties_list).findViewById(R.id.button).performClick();
        Activity signed = awaitNext(home);
        assertEquals(RenterReadSignedContractActivity.class, signed.getClass());
        awaitText(signed, R.id.contract, "OLGA OWNER");
        assertTrue(((TextView) signed.findViewById(R.id.contract)).getText().toString().contains("$612.50"));
        Activity read = launch(RenterReadContractActivity.class, new Intent().putExtra("renterId", row.get("renter").getAsInt())
                .putExtra("propertyId", elm.get("id").getAsInt()).putExtra("propertyRenterId", row.get("id").getAsInt()));
        awaitText(read, R.id.contract, "RITA RENTER");
        assertTrue(((TextView) read.findViewById(R.id.contract)).getText().toString().contains("$612.50"));
        download(signed, "No app to open PDF files is installed");
        download(read, "No app to open PDF files is installed");
        // Registering a handler for PDF view intents gives the downloads a viewer, whereas before
        // they could only show the toast.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setType("application/pdf"), new ResolveInfo());
        final File pdf = new File(Environment.getExternalStorageDirectory(), "contract.pdf");
        for (Activity screen : new Activity[]{read, signed}) {
            // Deleting the file before each download makes the length check prove that this screen
            // wrote it.
            pdf.delete();
            download(screen, null);
            assertTrue(pdf.length() > 0);
        }
        // ISO-8859-1 maps every byte to one character, so the PDF's header and text can be matched
        // as a string.
        String text = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
        assertTrue(text.startsWith("%PDF-1.4") && text.contains("Signed by the owner: Olga Owner on 08/02/2030"));
        closeEach(RenterContractsHomeActivity.class, RenterSigningActivity.class, RenterReadContractActivity.class, RenterReadSignedContractActivity.class);

        // The owner's side of the same signed row opens the read screen, showing the room label
        // and the renter's signature with its date.
        Activity reports = ownerReports();
        firstRow(reports, R.id.notification_list).performClick();
        Activity owner = awaitNext(reports);
        assertEquals(com.beltabex.mobicomkit.uiwidgets.contracts.ReadContractActivity.class, owner.getClass());
        awaitText(owner, R.id.contract, "OLGA OWNER");
        String contract = ((TextView) owner.findViewById(R.id.contract)).getText().toString();
        assertTrue(contract, contract.contains("1 room(s) (Room,)") && contract.contains("Renter: RITA RENTER Date: 08/01/2030")
                && contract.contains("Monthly rent: $612.50,"));
    }
}
