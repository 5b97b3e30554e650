package com.privarix.lodggapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.privarix.lodggapp.base.activites.SplashScreenActivity;
import com.privarix.lodggapp.owner.actvities.ListingsActivity;
import com.privarix.lodggapp.owner.actvities.MapActivity;
import com.privarix.lodggapp.owner.actvities.OverviewActivity;

import org.junit.Test;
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

    @Test
    public void ownerAddsAPropertyThroughTheAddressAndThreePages() throws Exception {
        OverviewActivity overview = overview().get();
        fillOverview(overview);
        saveProperty(overview);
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
