package com.privarix.lodggapp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beltabex.mobicomkit.uiwidgets.contracts.ContractSentConfirmActivity;
import com.beltabex.mobicomkit.uiwidgets.contracts.ReadSharedContractActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privarix.lodggapp.owner.actvities.ContractFormActivity;
import com.privarix.lodggapp.renter.RenterApp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.StubServer.obj;

/** Move-in requests, the owner's answer, the contract written, shared, signed by both and read. */
public class ContractsTest extends RenterApp {

    private static final String OWNER = "olga@mail.test";
    private static final String RENTER = "rita@mail.test";
    private JsonObject elm;

    @Before
    public void addProperty() throws Exception {
        elm = property(owner(OWNER), "1 Elm St", "Northfield", "60093", 40.11, -88.21, 2, new int[]{600, 700});
    }

    /** A request of the renter for the first room, at the given status, with the contract so far. */
    private JsonObject request(int renter, int status) {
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
        synchronized (server) {
            server.table("property_renter").add(row);
        }
        return row;
    }

    private JsonObject notification(int type) {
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
                return rows.getAdapter().getItemCount() > 0;
            }
        });
        layout(screen);
        return rows.getChildAt(0);
    }

    /** Signed in as the owner: contracts in the drawer, the property, its lease row, the renters' requests. */
    private Activity ownerReports() throws Exception {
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

    /** Waits for the screen the given one starts, then opens it. */
    private Activity next(final Activity from) throws Exception {
        await("next screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return follow(from);
    }

    private int renter() throws Exception {
        shadowOf(signIn(RENTER, 2)).getNextStartedActivity();
        return server.user(RENTER).get("id").getAsInt();
    }

    @Test
    public void theChatFromAPropertyRequestsItsRooms() throws Exception {
        renter();
        final Activity details = launch(RenterPropertyDetailsActivity.class, new Intent().putExtra("property", elm.get("id").getAsInt()));
        awaitText(details, R.id.owner_text, "olga");
        details.findViewById(R.id.chatLayout).performClick();
        next(details);
        await("request", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.table("property_renter").size() == 1;
            }
        });
        JsonObject row = server.table("property_renter").get(0);
        assertEquals(0, row.get("status").getAsInt());
        assertEquals(2, row.getAsJsonArray("rooms").size());
        JsonObject note = notification(0);
        assertEquals(elm.get("owner"), note.get("user"));
        assertEquals(row.get("id"), JsonParser.parseString(note.get("json_data").getAsString()).getAsJsonObject().get("property_renter_id"));
    }

    @Test
    public void theOwnerAnswersARequestWithAContract() throws Exception {
        JsonObject row = request(renter(), 0);
        Activity reports = ownerReports();
        View item = firstRow(reports, R.id.notification_list);
        assertEquals("Awaiting owner's confirmation on property move in request",
                ((TextView) item.findViewById(R.id.received_text)).getText().toString());
        item.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Rooms: Room,", ((TextView) dialog.findViewById(R.id.rooms)).getText().toString());
        dialog.findViewById(R.id.contract_button).performClick();
        assertEquals(ContractFormActivity.class, next(reports).getClass());
        assertEquals(5, row.get("status").getAsInt());
        assertEquals(row.get("renter"), notification(5).get("user"));
    }

    private static void fill(Activity form, int layout, String text) {
        ((TextInputLayout) form.findViewById(layout)).getEditText().setText(text);
    }

    /** Opens a date field's picker and picks the day the given number of days from today. */
    private static String pick(Activity form, int layout, int days) {
        ((TextInputLayout) form.findViewById(layout)).getEditText().performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        return ((TextInputLayout) form.findViewById(layout)).getEditText().getText().toString();
    }

    @Test
    public void theOwnerWritesAndSharesTheContract() throws Exception {
        JsonObject row = request(renter(), 5);
        row.remove("contract");
        Activity reports = ownerReports();
        firstRow(reports, R.id.notification_list).performClick();
        Intent open = shadowOf(reports).getNextStartedActivity();
        ActivityController<ContractFormActivity> first = Robolectric.buildActivity(ContractFormActivity.class, open).setup();
        Activity form = first.get();
        View go = form.findViewById(R.id.go);
        assertEquals(View.GONE, go.getVisibility());
        ((EditText) form.findViewById(R.id.property_county)).setText("Cook");
        assertEquals(View.VISIBLE, go.getVisibility());
        go.performClick();
        fill(form, R.id.renter_name, "Rita Renter");
        first.pause().stop().destroy();

        form = launch(ContractFormActivity.class, open);
        go = form.findViewById(R.id.go);
        go.performClick();
        assertEquals("Rita Renter", ((TextInputLayout) form.findViewById(R.id.renter_name)).getEditText().getText().toString());
        fill(form, R.id.rentLayout, "600");
        fill(form, R.id.lateFeeLayout, "50");
        fill(form, R.id.securityDepositLayout, "600");
        fill(form, R.id.firstMonthRentLayout, "600");
        pick(form, R.id.startDateLayout, 30);
        assertEquals(View.GONE, go.getVisibility());
        pick(form, R.id.endDateLayout, 400);
        assertEquals("Review Contract", ((TextView) go).getText().toString());
        go.performClick();
        assertTrue(((TextView) form.findViewById(R.id.contract)).getText().toString().contains("RITA RENTER"));
        go.performClick();
        awaitStatus(row, 14);
        assertEquals("Rita Renter", row.getAsJsonObject("contract").get("renter_name").getAsString());
        assertEquals(row.get("renter"), notification(2).get("user"));
        Activity sent = next(form);
        assertEquals(ContractSentConfirmActivity.class, sent.getClass());
        sent.findViewById(R.id.image1).performClick();
        Activity shared = follow(sent);
        assertEquals(ReadSharedContractActivity.class, shared.getClass());
        awaitText(shared, R.id.contract, "RITA RENTER");
    }
}
