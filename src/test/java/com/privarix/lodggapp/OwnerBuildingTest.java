/*
 * Walks an owner through adding properties in bulk. It covers several single properties added from
 * blank cards, and an apartment building with unit types whose unit properties are each filled
 * through the three-page overview. Helpers chain screens by taking the intent a screen last
 * started. open builds that screen through an ActivityController, so a test can pause and stop it
 * and then use comeBack to restart from the splash screen and test resuming or dropping an
 * unfinished draft. Results are checked in the stub server's properties and units tables, and in
 * the ADDMUTIPLEPROPERTY and ADDUNITPROPERTY preferences that hold a draft's count.
 */
package com.privarix.lodggapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.privarix.lodggapp.base.activites.SplashScreenActivity;
import com.privarix.lodggapp.fragments.OverviewFragment;
import com.privarix.lodggapp.models.OwnerApartment;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.owner.actvities.ListingDetailsActivity;
import com.privarix.lodggapp.owner.actvities.ListingsActivity;
import com.privarix.lodggapp.owner.actvities.OverviewActivity;
import com.privarix.lodggapp.owner.actvities.multipleproperty.AddMultiplePropertiesActivity;
import com.privarix.lodggapp.owner.actvities.multipleproperty.apartment.UnitDetailsActivity;
import com.privarix.lodggapp.owner.actvities.multipleproperty.apartment.UnitPropertyListingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OwnerBuildingTest extends RunningApp {

    /** The screen the given one started last, kept as a controller so that it can be paused. */
    private ActivityController<? extends Activity> open(Activity from) throws Exception {
        // Removes the latest started intent from the queue. The class is resolved by name and
        // built with the same intent, so its extras reach the new screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup();
    }

    private static View row(Activity screen, int list, int index) {
        RecyclerView view = (RecyclerView) screen.findViewById(list);
        // measure(0, 0) passes UNSPECIFIED for both sides. The 1000 by 5000 layout then attaches
        // rows, and getChildAt returns null for an index past the last attached row.
        view.measure(0, 0);
        view.layout(0, 0, 1000, 5000);
        return view.getChildAt(index);
    }

    /** Signs in an owner and picks the listings header's add_now_multiple. */
    private Activity propertyTypes() throws Exception {
        Activity listings = follow(signIn("olga@mail.test", 1));
        // Row 0 of the listings is the header holding the add buttons.
        row(listings, R.id.listings, 0).findViewById(R.id.add_now_multiple).performClick();
        return follow(listings);
    }

    /** Types the count and goes on. */
    private void count(Activity screen, String number) {
        ((EditText) screen.findViewById(R.id.number)).setText(number);
        screen.findViewById(R.id.proceed).performClick();
    }

    private ActivityController<? extends Activity> severalProperties(String number) throws Exception {
        Activity types = propertyTypes();
        // add_now leads to the count screen for several single properties; add_now_multiple leads
        // to the building flow.
        types.findViewById(R.id.add_now).performClick();
        Activity counter = follow(types);
        count(counter, number);
        // Built with open rather than follow, so the draft screen can later be paused and stopped.
        return open(counter);
    }

    /** Opens the overview the screen started, once it shows the property's details. */
    private ActivityController<? extends Activity> overviewOf(Activity from) throws Exception {
        final ActivityController<? extends Activity> overview = open(from);
        await("property details", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the overview's name field shows the street picked earlier by
                // chooseAddress.
                return "12 Elm Street".equals(((TextView) overview.get().findViewById(R.id.name)).getText().toString());
            }
        });
        return overview;
    }

    /** Goes through the three pages of the overview the screen started; answers the screen it goes back to. */
    private ActivityController<? extends Activity> edit(Activity from) throws Exception {
        // fillOverview and saveProperty go through the pages and submit. The screen the overview
        // then starts is built with open.
        OverviewActivity overview = (OverviewActivity) overviewOf(from).get();
        fillOverview(overview);
        saveProperty(overview);
        return open(overview);
    }

    /** Opens a card of a draft screen, which is paused meanwhile, and edits its property. */
    private ActivityController<? extends Activity> card(ActivityController<? extends Activity> draft, int index)
            throws Exception {
        row(draft.get(), R.id.properties_list, index).performClick();
        // The draft is paused and stopped before the overview is built, as it would be with
        // another screen in front.
        draft.pause().stop();
        return edit(draft.get());
    }

    private void waitForStart(final Activity screen) throws Exception {
        await("next screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(screen).peekNextStartedActivity() != null;
            }
        });
    }

    @Test
    public void severalPropertiesAreAddedFromBlankCards() throws Exception {
        ActivityController<? extends Activity> draft = severalProperties("2");
        assertEquals(2, ((RecyclerView) draft.get().findViewById(R.id.properties_list)).getAdapter().getItemCount());
        // The second card is blank, so the click first opens the map screen to choose an address.
        row(draft.get(), R.id.properties_list, 1).performClick();
        draft.pause().stop();
        AppCompatActivity map = (AppCompatActivity) open(draft.get()).get();
        chooseAddress(map, "12 Elm");
        Activity back = edit(map).get();
        assertEquals(AddMultiplePropertiesActivity.class, back.getClass());
        assertEquals(2, ((RecyclerView) back.findViewById(R.id.properties_list)).getAdapter().getItemCount());
        // The count stays at 2 and the filled card, index 1, now shows the chosen street.
        assertEquals("12 Elm Street", ((TextView) row(back, R.id.properties_list, 1).findViewById(R.id.name)).getText().toString());
        // The blank card bound into the filled card's recycled row shows no street.
        RecyclerView cards = (RecyclerView) back.findViewById(R.id.properties_list);
        assertEquals("", ((TextView) bound(cards, 1, 0).findViewById(R.id.name)).getText().toString());

        back.findViewById(R.id.go).performClick();
        // Waits because go starts the next screen only after an asynchronous step.
        waitForStart(back);
        assertEquals(ListingsActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
        List<JsonObject> rows = server.table("properties");
        // Both cards are saved. The second holds the chosen street and is confirmed.
        assertEquals(2, rows.size());
        assertEquals("12 Elm Street", rows.get(1).get("street").getAsString());
        assertTrue(rows.get(1).get("confirmed").getAsBoolean());
        // The count saved for resuming is removed once the bulk add finishes.
        assertFalse(app.getSharedPreferences("ADDMUTIPLEPROPERTY", 0).contains("number"));
    }

    /** From the property types to the first unit's properties: two unit types, one property each. */
    private ActivityController<? extends Activity> firstUnit() throws Exception {
        Activity types = propertyTypes();
        types.findViewById(R.id.add_now_multiple).performClick();
        AppCompatActivity map = (AppCompatActivity) follow(types);
        chooseAddress(map, "12 Elm");
        Activity unitCount = follow(map);
        // 20 units in all, split into 2 unit types on the next screen.
        count(unitCount, "20");
        Activity typeCount = follow(unitCount);
        count(typeCount, "2");
        Activity units = follow(typeCount);
        // Two unit types, each with one property: Studio A on floor 1 and Loft B on floor 2. The
        // units table later holds Loft B with floor 2.
        for (int i = 0; i < 2; i++) {
            View unit = row(units, R.id.properties_list, i);
            ((EditText) unit.findViewById(R.id.unit_name)).setText(i == 0 ? "Studio A" : "Loft B");
            ((EditText) unit.findViewById(R.id.floor_number)).setText(String.valueOf(i + 1));
            ((EditText) unit.findViewById(R.id.property_number)).setText("1");
        }
        units.findViewById(R.id.go).performClick();
        return open(units);
    }

    @Test
    public void emptyCountsAreRefusedAndRecycledUnitRowsShowTheirOwnValues() throws Exception {
        Activity types = propertyTypes();
        types.findViewById(R.id.add_now).performClick();
        Activity counter = follow(types);
        count(counter, "");
        // An empty count starts no screen; the same check follows for the unit and unit-type
        // counts.
        assertNull(shadowOf(counter).getNextStartedActivity());
        types.findViewById(R.id.add_now_multiple).performClick();
        AppCompatActivity map = (AppCompatActivity) follow(types);
        chooseAddress(map, "12 Elm");
        Activity unitCount = follow(map);
        count(unitCount, "");
        assertNull(shadowOf(unitCount).getNextStartedActivity());
        count(unitCount, "20");
        Activity typeCount = follow(unitCount);
        count(typeCount, "");
        assertNull(shadowOf(typeCount).getNextStartedActivity());
        // Twelve unit types make a list longer than the 800-pixel viewport, so scrolling recycles
        // rows.
        count(typeCount, "12");
        RecyclerView units = (RecyclerView) follow(typeCount).findViewById(R.id.properties_list);
        units.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        units.layout(0, 0, 1000, 800);
        ((EditText) units.getChildAt(0).findViewById(R.id.unit_name)).setText("Studio A");
        // 20 steps of 150 pixels down, then 20 back up. Only adapter position 0 may show Studio A,
        // so a recycled row never keeps row 0's typed text.
        for (int i = 0; i < 40; i++) {
            units.scrollBy(0, i < 20 ? 150 : -150);
            for (int j = 0; j < units.getChildCount(); j++) {
                View row = units.getChildAt(j);
                assertEquals(units.getChildAdapterPosition(row) == 0 ? "Studio A" : "",
                        ((EditText) row.findViewById(R.id.unit_name)).getText().toString());
            }
        }
    }

    @Test
    public void anApartmentBuildingIsAddedUnitByUnit() throws Exception {
        // Card 0 of the first unit type opens its property. The street field there shows the
        // unit's name.
        Activity first = card(firstUnit(), 0).get();
        assertEquals("Studio A", ((TextView) first.findViewById(R.id.street)).getText().toString());
        first.findViewById(R.id.go).performClick();
        // The next unit type's draft screen lists its own card at index 0, which belongs to Loft
        // B.
        Activity second = card(open(first), 0).get();
        assertEquals("Loft B", ((TextView) second.findViewById(R.id.street)).getText().toString());
        second.findViewById(R.id.go).performClick();
        waitForStart(second);
        assertEquals(ListingsActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());

        JsonObject building = null;
        int inUnits = 0;
        // Rows with a unit field are unit properties and must carry the building's street. The one
        // row without it is the building itself.
        for (JsonObject row : server.table("properties")) {
            if (row.has("unit")) {
                inUnits++;
                assertEquals("12 Elm Street", row.get("street").getAsString());
            } else {
                building = row;
            }
        }
        assertEquals(2, inUnits);
        // The building is stored as type 3, with a unit count of 2, one per unit type.
        assertEquals(3, building.get("type").getAsInt());
        assertEquals(2, building.get("units").getAsInt());
        assertEquals(2, server.table("units").size());
        assertEquals("Loft B", server.table("units").get(1).get("name").getAsString());
        assertEquals(2, server.table("units").get(1).get("floor").getAsInt());
    }

    @Test
    public void aBuildingIsBrowsedDownToAProperty() throws Exception {
        signIn("olga@mail.test", 1);
        JsonObject owner = server.user("olga@mail.test");
        // Stored as add-multiple-apt-properties/ stores a building: its row, a unit, the unit's property.
        JsonObject building = StubServer.obj("id", 50, "owner", owner.get("id"), "confirmed", true, "type", 3, "street", "12 Elm Street",
                "city", "Springfield", "state", "IL", "zip", "62701", "units", 1, "total_units", 1);
        server.table("properties").add(building);
        server.table("units").add(StubServer.obj("id", 51, "apartment", 50, "name", "Tower C", "floor", 4,
                "number_of_properties", 1));
        // Gson reads this relaxed JSON with unquoted names and single-quoted strings. The row's
        // unit 51 and apartment 50 tie it to the unit and building above.
        server.table("properties").add(new Gson().fromJson("{id:52, owner:" + owner.get("id") + ", confirmed:true, unit:51,"
                + " apartment:50, street:'12 Elm Street', city:'Springfield', state:'IL', zip:'62701', type:3,"
                + " bedrooms:1, bathrooms:1, rooms:[{rent:700}], images:[]}", JsonObject.class));
        // The extras ListingsAdapter puts for a type-3 row, its OwnerApartment parsed as ListingsActivity does.
        OwnerApartment apartment = new Gson().fromJson(building, OwnerApartment.class);
        apartment.setType(3);
        apartment.setUnits(1);
        apartment.setTotalUnits(1);
        // The details screen gets the parsed building, type 3 and pending false as extras.
        Activity details = launch(UnitDetailsActivity.class, new Intent().putExtra("property", apartment)
                .putExtra("type", 3).putExtra("pending", false));
        final RecyclerView units = (RecyclerView) details.findViewById(R.id.units_list);
        await("units", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return units.getAdapter().getItemCount() == 1;
            }
        });
        assertEquals("Tower C", ((TextView) row(details, R.id.units_list, 0).findViewById(R.id.unit_name)).getText().toString());
        row(details, R.id.units_list, 0).performClick();
        final Activity properties = follow(details);
        assertEquals(UnitPropertyListingsActivity.class, properties.getClass());
        await("unit properties", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until a child exists at index 1. That row is clicked below and carries the
                // unit's property, id 52.
                return row(properties, R.id.listings, 1) != null;
            }
        });
        row(properties, R.id.listings, 1).performClick();
        Intent next = shadowOf(properties).getNextStartedActivity();
        assertEquals(ListingDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(52, next.getIntExtra("id", -1));
    }

    /** Starts the app again and answers "Welcome Back!". */
    private Activity comeBack(int button) throws Exception {
        Activity splash = launch(SplashScreenActivity.class);
        // Advancing the main looper by four seconds lets the splash screen's delayed work run and
        // show the Welcome Back dialog.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // In the tests, BUTTON_POSITIVE resumes the saved draft and BUTTON_NEGATIVE drops it.
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
        return follow(splash);
    }

    @Test
    public void aResumedUnitKeepsItsApartmentNumberOnce() throws Exception {
        ActivityController<? extends Activity> draft = firstUnit();
        row(draft.get(), R.id.properties_list, 0).performClick();
        draft.pause().stop();
        ActivityController<? extends Activity> unit = overviewOf(draft.get());
        OverviewActivity overview = (OverviewActivity) unit.get();
        fillOverview(overview);
        ((EditText) overview.findViewById(R.id.apt_number)).setText("12");
        page(overview, 0).getView().findViewById(R.id.go).performClick();
        unit.pause().stop();
        OverviewActivity resumed = (OverviewActivity) comeBack(DialogInterface.BUTTON_POSITIVE);
        page(resumed, 0).getView().findViewById(R.id.go).performClick();
        Property property = ((OverviewFragment) page(resumed, 0)).getProperty();
        // After two presses of go, the street carries the Apt 12 suffix only once.
        assertEquals("12 Elm Street, Apt 12", property.getStreet());
        assertEquals("12", property.getApartment());
    }

    @Test
    public void anUnfinishedBuildingIsDroppedAndUnfinishedPropertiesResumed() throws Exception {
        firstUnit().pause().stop();
        // The stopped unit draft leaves its count in ADDUNITPROPERTY. Declining the resume returns
        // to the listings and removes that count.
        assertTrue(app.getSharedPreferences("ADDUNITPROPERTY", 0).contains("number"));
        assertEquals(ListingsActivity.class, comeBack(DialogInterface.BUTTON_NEGATIVE).getClass());
        assertFalse(app.getSharedPreferences("ADDUNITPROPERTY", 0).contains("number"));

        severalProperties("3").pause().stop();
        // A resumed three-property draft comes back with all three cards.
        Activity resumed = comeBack(DialogInterface.BUTTON_POSITIVE);
        assertEquals(AddMultiplePropertiesActivity.class, resumed.getClass());
        assertEquals(3, ((RecyclerView) resumed.findViewById(R.id.properties_list)).getAdapter().getItemCount());
    }
}
