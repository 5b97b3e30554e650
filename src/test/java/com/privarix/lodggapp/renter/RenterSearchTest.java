/*
 * Exercises the renter search screen under Robolectric against the test server, using helpers
 * inherited from RenterApp. Each test seeds owners and properties, then drives the screen's radio
 * buttons, autocomplete fields, sort spinner and search button. Searching by school, by city or by
 * device location each sends a different endpoint path, and the chosen sort sets the query string.
 * Some tests follow the started results activity and wait for its list. Others only read the "url"
 * extra of the next started intent.
 */
package com.privarix.lodggapp.renter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RenterSearchActivity;
import com.privarix.lodggapp.RenterSearchResultsActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RenterSearchTest extends RenterApp {

    @Test
    public void searchBySchoolShowsThePropertiesNearIt() throws Exception {
        int owner = owner("olga@mail.test");
        // Two properties are seeded far apart, and the search is expected to list only this one.
        property(owner, "1 Elm St", "Northfield", "60093", 40.11, -88.21, 2, new int[]{600, 700});
        property(owner, "9 Far Rd", "Lakeside", "60601", 41.5, -87.6, 2, new int[]{500});
        Activity search = follow(signIn("rita@mail.test", 2));
        pick((AutoCompleteTextView) search.findViewById(R.id.autoCompleteTextView), "North");
        search.findViewById(R.id.search_button).performClick();
        Activity results = follow(search);
        assertEquals(RenterSearchResultsActivity.class, results.getClass());
        awaitResults(results, 1);
        // The message argument prints every request the server saw, so a failing match shows what
        // was actually sent.
        assertTrue(server.requests().toString(), lastRequest("get-properties-for-renter/").contains("/app/get-properties-for-renter/1/5000/0/?price=1&apt_type=0"));
        assertEquals("1 Elm St", ((TextView) results.findViewById(R.id.name)).getText().toString());
        // The rent line spans the lowest and highest room rents given to property(): 600 and 700
        // become "$ 600 - 700 /room".
        assertEquals("$ 600 - 700 /room", ((TextView) results.findViewById(R.id.rent)).getText().toString());
    }

    @Test
    public void searchByCityUsesThePickedPlace() throws Exception {
        int owner = owner("olga@mail.test");
        property(owner, "2 Lake Dr", "Lakeside", "60601", 41.5, -87.6, 1, new int[]{450});
        property(owner, "1 Elm St", "Northfield", "60093", 40.11, -88.21, 1, new int[]{450});
        Activity search = launch(RenterSearchActivity.class);
        search.findViewById(R.id.radio_city).performClick();
        pick((AutoCompleteTextView) search.findViewById(R.id.search), "Lake");
        // The search is pressed only after the app has asked for the picked place's details, so
        // the city comes from the suggestion rather than from the typed "Lake".
        await("place details", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lastRequest("/maps/api/place/details/json?placeid=city-Lakeside") != null;
            }
        });
        settle();
        search.findViewById(R.id.search_button).performClick();
        Activity results = follow(search);
        awaitResults(results, 1);
        assertTrue(lastRequest("renter-city").endsWith("/get-properties-for-renter-city/Lakeside/5000/0/1/?price=1&apt_type=0"));
        // In city mode the results header shows the city name in the field otherwise used for the
        // school.
        assertEquals("Lakeside", ((TextView) results.findViewById(R.id.schoolNameText)).getText().toString());
    }

    @Test
    public void searchByMyLocationUsesTheDevicePosition() throws Exception {
        int owner = owner("olga@mail.test");
        property(owner, "2 Lake Dr", "Lakeside", "60601", 41.51, -87.61, 1, new int[]{450});
        property(owner, "1 Elm St", "Northfield", "60093", 40.11, -88.21, 1, new int[]{450});
        // Without the granted permission the pointer button would request it instead of reading
        // the last known GPS fix set below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.5);
        here.setLongitude(-87.6);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        final Activity search = launch(RenterSearchActivity.class);
        search.findViewById(R.id.pointer).performClick();
        await("the location", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The field is filled asynchronously with the coordinates, so the test waits until
                // it starts with the fix's latitude.
                return ((TextView) search.findViewById(R.id.autoCompleteTextView)).getText().toString().startsWith("41.5");
            }
        });
        search.findViewById(R.id.search_button).performClick();
        Activity results = follow(search);
        RecyclerView list = awaitResults(results, 1);
        assertTrue(lastRequest("renter-location").endsWith("/get-properties-for-renter-location/41.5/-87.6/5000/0/?price=1&apt_type=0"));
        // From 41.5,-87.6 to the property at 41.51,-87.61 is about 0.69 miles north and 0.52 miles
        // east, roughly 0.86 miles, which is shown rounded as 0.9.
        assertEquals("0.9 Miles away", ((TextView) list.getChildAt(0).findViewById(R.id.distance_text)).getText().toString());
    }

    @Test
    public void theSortFollowsTheListShownAndATypedCityIsSearched() throws Exception {
        final Activity search = launch(RenterSearchActivity.class);
        search.findViewById(R.id.radio_city).performClick();
        search.findViewById(R.id.pointer).performClick(); // the spinner's seven sorts
        pick((AutoCompleteTextView) search.findViewById(R.id.search), "River");
        await("place details", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lastRequest("placeid=city-Riverside") != null;
            }
        });
        settle();
        ((Spinner) search.findViewById(R.id.spinner1)).setSelection(6);
        search.findViewById(R.id.search_button).performClick();
        // Reading the intent's extra checks the URL without starting the results screen.
        assertTrue(shadowOf(search).getNextStartedActivity().getStringExtra("url").endsWith("/Riverside/5000/0/1/?favourites=2&apt_type=0"));

        // The test picks a school and then returns to city mode with typed text. The city path
        // must use the typed "Lakeside", not the earlier picked place or school, and the query is
        // back to price=1.
        search.findViewById(R.id.radio_school).performClick();
        pick((AutoCompleteTextView) search.findViewById(R.id.autoCompleteTextView), "North");
        search.findViewById(R.id.radio_city).performClick();
        ((TextView) search.findViewById(R.id.search)).setText("Lakeside");
        search.findViewById(R.id.search_button).performClick();
        assertTrue(shadowOf(search).getNextStartedActivity().getStringExtra("url")
                .endsWith("/get-properties-for-renter-city/Lakeside/5000/0/1/?price=1&apt_type=0"));
        ((TextView) search.findViewById(R.id.search)).setText("Hillcrest");
        search.findViewById(R.id.search_button).performClick();
        assertTrue(shadowOf(search).getNextStartedActivity().getStringExtra("url").contains("-city/Hillcrest/"));
    }

    @Test
    public void aFailedLookupKeepsTheSuggestionsShownAndTheLocationIsAskedForAgain() throws Exception {
        Activity search = launch(RenterSearchActivity.class);
        AutoCompleteTextView school = (AutoCompleteTextView) search.findViewById(R.id.autoCompleteTextView);
        pick(school, "North");
        school.setText("zz"); // the next lookup is answered off the main thread while the row is still shown and tapped
        // This leaves time for the background lookup of "zz" to be answered before the row is
        // tapped.
        Thread.sleep(500);
        // The listener is called directly with null views, as a tap on the first row.
        school.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // With the server stopped, the next lookup fails. The tap that follows must still pick the
        // earlier suggestion, so the school search keeps id 1.
        server.stop();
        school.setText("Northf");
        settle();
        school.getOnItemClickListener().onItemClick(null, null, 0, 0);
        search.findViewById(R.id.search_button).performClick();
        assertTrue(shadowOf(search).getNextStartedActivity().getStringExtra("url").contains("/get-properties-for-renter/1/"));

        // With a rationale to be shown, pressing the pointer must still end in a new request for
        // the location permission.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        search.findViewById(R.id.pointer).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(search).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void anEmptySearchIsRefused() throws Exception {
        Activity search = launch(RenterSearchActivity.class);
        search.findViewById(R.id.search_button).performClick();
        // Running the main looper lets the refused click post its error before the checks.
        shadowOf(getMainLooper()).idle();
        assertEquals("This field is required", ((TextView) search.findViewById(R.id.autoCompleteTextView)).getError().toString());
        // No results screen is started when the field is empty.
        assertNull(shadowOf(search).getNextStartedActivity());
    }
}
