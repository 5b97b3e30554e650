package com.privarix.lodggapp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.crystal.crystalrangeseekbar.widgets.CrystalSeekbar;
import com.google.gson.JsonObject;
import com.privarix.lodggapp.base.activites.SplashScreenActivity;
import com.privarix.lodggapp.owner.actvities.ListingsActivity;
import com.privarix.lodggapp.owner.actvities.MapActivity;
import com.privarix.lodggapp.owner.actvities.OverviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddPropertyTest extends RunningApp {

    /** Signs in an owner and opens the add-property screen from the drawer of the listings. */
    private MapActivity map() throws Exception {
        Activity listings = follow(signIn("olga@mail.test", 1));
        ((NavigationView) listings.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_owner_add_property, 0);
        return (MapActivity) follow(listings);
    }

    /** Finds "12 Elm" and picks it in the address dialog; the overview that opens, its Zillow details loaded. */
    private ActivityController<OverviewActivity> overview() throws Exception {
        final MapActivity map = map();
        chooseAddress(map, "12 Elm");
        Intent next = shadowOf(map).getNextStartedActivity();
        final ActivityController<OverviewActivity> controller = Robolectric.buildActivity(OverviewActivity.class, next).setup();
        await("property details", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "12 Elm Street".equals(((TextView) controller.get().findViewById(R.id.name)).getText().toString());
            }
        });
        return controller;
    }

    private Fragment page(OverviewActivity overview, int index) {
        return overview.getSupportFragmentManager().getFragments().get(index);
    }

    /** Fills in what Zillow left empty on the first page: type, area and availability. */
    private void fillOverview(OverviewActivity overview) {
        View page = page(overview, 0).getView();
        page.findViewById(R.id.type_layout).performClick();
        ((RadioButton) page.findViewById(R.id.apartment_type)).setChecked(true);
        page.findViewById(R.id.area_layout).performClick();
        ((CrystalSeekbar) page.findViewById(R.id.seekBar)).setSelectedValue(900);
        page.findViewById(R.id.availability_layout).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void ownerAddsAPropertyThroughTheAddressAndThreePages() throws Exception {
        final OverviewActivity overview = overview().get();
        fillOverview(overview);
        page(overview, 0).getView().findViewById(R.id.go).performClick();

        final RecyclerView amenities = (RecyclerView) page(overview, 1).getView().findViewById(R.id.recycler_view);
        await("amenities", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                amenities.measure(0, 0);
                amenities.layout(0, 0, 1000, 1000);
                return amenities.getChildCount() > 0;
            }
        });
        amenities.getChildAt(1).performClick();
        page(overview, 1).getView().findViewById(R.id.go).performClick();

        shadowOf(getMainLooper()).idle();
        assertTrue(page(overview, 2).isVisible());
        page(overview, 2).getView().findViewById(R.id.go).performClick();
        await("saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(overview).peekNextStartedActivity() != null;
            }
        });
        assertEquals(ListingsActivity.class.getName(),
                shadowOf(overview).getNextStartedActivity().getComponent().getClassName());
        List<JsonObject> rows = server.table("properties");
        assertEquals(1, rows.size());
        JsonObject row = rows.get(0);
        assertEquals("12 Elm Street", row.get("street").getAsString());
        assertEquals("48213577", row.get("zpid").getAsString());
        assertEquals(3, row.get("type").getAsInt());
        assertEquals(900, row.get("area").getAsInt());
        assertEquals(3, row.getAsJsonArray("rooms").size());
        assertEquals("Parking", row.getAsJsonArray("amenities").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(2, row.getAsJsonArray("images").size());
        assertEquals(server.user("olga@mail.test").get("id"), row.get("owner"));
        assertFalse(app.getSharedPreferences("CACHEPROP", 0).contains("property"));
    }

    @Test
    public void anAddressZillowDoesNotKnowIsSaid() throws Exception {
        MapActivity map = map();
        pickAddress(map, "7 Mill");
        await("no-match message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "We could not find a match for this address.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(null, shadowOf(map).getNextStartedActivity());
    }

    @Test
    public void theFirstPageRefusesToMoveOnWithARequiredFieldEmpty() throws Exception {
        OverviewActivity overview = overview().get();
        View page = page(overview, 0).getView();
        assertEquals(View.GONE, page.findViewById(R.id.go).getVisibility());
        overview.findViewById(R.id.amenities_circle).performClick();
        assertFalse(page(overview, 1).isVisible());

        fillOverview(overview);
        assertEquals(View.VISIBLE, page.findViewById(R.id.go).getVisibility());
        ((EditText) page.findViewById(R.id.description)).setText("");
        assertEquals(View.GONE, page.findViewById(R.id.go).getVisibility());
        overview.findViewById(R.id.amenities_circle).performClick();
        assertFalse(page(overview, 1).isVisible());
        assertTrue(page(overview, 0).isVisible());
    }

    /** Leaves the overview midway, then starts the app again; the answer to "Welcome Back!" is clicked. */
    private Activity comeBack(int button) throws Exception {
        ActivityController<OverviewActivity> controller = overview();
        page(controller.get(), 0).getView().findViewById(R.id.type_layout).performClick();
        ((RadioButton) page(controller.get(), 0).getView().findViewById(R.id.studio_type)).setChecked(true);
        controller.pause().stop();
        assertTrue(app.getSharedPreferences("CACHEPROP", 0).contains("property"));

        Activity splash = launch(SplashScreenActivity.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
        return follow(splash);
    }

    @Test
    public void resumingAnUnfinishedPropertyOpensItsEditor() throws Exception {
        Activity editor = comeBack(DialogInterface.BUTTON_POSITIVE);
        assertEquals(OverviewActivity.class, editor.getClass());
        assertEquals("12 Elm Street", ((TextView) editor.findViewById(R.id.name)).getText().toString());
        assertEquals("Studio", ((TextView) editor.findViewById(R.id.typeText)).getText().toString());
    }

    @Test
    public void droppingAnUnfinishedPropertyGoesOnAsUsual() throws Exception {
        assertEquals(ListingsActivity.class, comeBack(DialogInterface.BUTTON_NEGATIVE).getClass());
        assertFalse(app.getSharedPreferences("CACHEPROP", 0).contains("property"));
    }
}
