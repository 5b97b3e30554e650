/*
 * Covers the renter's results screen: filters sent to the server, results paged while scrolling, a
 * switch to the map and back, and favourites. Each test puts properties into the server's table,
 * searches, and waits through awaitResults for the exact row count before reading rows. The filter
 * test then builds a fresh results screen without an intent and a fresh form, to show that the
 * last search and its filters come back. Pausing and resuming a results screen finishes it and
 * starts a new copy, carrying fromFavourite when it was set.
 */
package com.privarix.lodggapp.renter;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.google.android.gms.maps.SupportMapFragment;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RenterSearchActivity;
import com.privarix.lodggapp.RenterSearchResultsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RenterResultsTest extends RenterApp {

    private String street(RecyclerView list, int row) {
        // Reads the name field of the row's view holder, so the list must already be laid out.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void filtersNarrowTheSearchAndTheNextLaunchShowsItAgain() throws Exception {
        int owner = owner("olga@mail.test");
        // Five properties in one city; with a rent range of 300 to 800, type 1 and amenity 1
        // selected, C (900), D (type 2) and E (no amenities) drop out, leaving A and B.
        property(owner, "A St", "Lakeside", "60601", 41.5, -87.6, 1, new int[]{400}, 1, 2);
        property(owner, "B St", "Lakeside", "60601", 41.5, -87.6, 1, new int[]{450}, 1);
        property(owner, "C St", "Lakeside", "60601", 41.5, -87.6, 1, new int[]{900}, 1);
        property(owner, "D St", "Lakeside", "60601", 41.5, -87.6, 2, new int[]{420}, 1);
        property(owner, "E St", "Lakeside", "60601", 41.5, -87.6, 1, new int[]{430});
        final Activity search = launch(RenterSearchActivity.class);
        search.findViewById(R.id.radio_city).performClick();
        pick((AutoCompleteTextView) search.findViewById(R.id.search), "Lake");
        ((CrystalRangeSeekbar) search.findViewById(R.id.seekbar)).setSelectedValues(300, 800);
        final RecyclerView amenities = (RecyclerView) search.findViewById(R.id.amenities_wrapper);
        await("amenities", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The amenity rows arrive from the server; the form has to show all 6 before the
                // first one is tapped.
                return amenities.getAdapter().getItemCount() == 6;
            }
        });
        // Lays out the form so that the amenity row's view holder exists to be clicked.
        layout(search);
        amenities.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((RadioButton) search.findViewById(R.id.studio_type)).performClick();
        ((Spinner) search.findViewById(R.id.spinner1)).setSelection(1);
        // Laid out again and settled after the selections, so that their changes are applied
        // before the search button is tapped.
        layout(search);
        settle();
        search.findViewById(R.id.search_button).performClick();
        RecyclerView list = awaitResults(follow(search), 2);
        // The selections show up in the URL: city, maximum and minimum rent, type, the first
        // amenity as "1,", then price=2 and apt_type=1.
        assertTrue(lastRequest("renter-city").endsWith("/Lakeside/800/300/1/1,?price=2&apt_type=1"));
        // B comes before A in the results, even though A's rent is lower.
        assertEquals("B St", street(list, 0));
        assertEquals("A St", street(list, 1));

        // A results screen started with no intent shows the last search again.
        ActivityController<RenterSearchResultsActivity> next = Robolectric.buildActivity(RenterSearchResultsActivity.class).setup();
        awaitResults(next.get(), 2);
        assertEquals("$300 to $800", ((TextView) next.get().findViewById(R.id.rentText)).getText().toString());
        next.pause().resume(); // back from another screen: a fresh copy takes its place
        // The paused and resumed screen finishes and starts a new results screen.
        assertTrue(next.get().isFinishing());
        assertEquals(RenterSearchResultsActivity.class.getName(), shadowOf(next.get()).getNextStartedActivity().getComponent().getClassName());
        Activity form = launch(RenterSearchActivity.class);
        // The form restores the type, sort choice and rent range of the last search.
        assertTrue(((RadioButton) form.findViewById(R.id.studio_type)).isChecked());
        assertEquals(1, ((Spinner) form.findViewById(R.id.spinner1)).getSelectedItemPosition());
        assertEquals("$ 300 $ 800", ((TextView) form.findViewById(R.id.textMin1)).getText() + " " + ((TextView) form.findViewById(R.id.textMax1)).getText());
        // Ends the results screens started along the way, so they do not carry over into other
        // tests.
        closeEach(RenterSearchResultsActivity.class);
    }

    @Test
    public void resultsPageSwitchToTheMapAndBackAndOpenTheForm() throws Exception {
        int owner = owner("olga@mail.test");
        for (int i = 1; i <= 12; i++) {
            // Twelve properties one thousandth of a degree apart, with rents from 501 to 512.
            property(owner, i + " Elm St", "Northfield", "60093", 40.1 + i / 1000.0, -88.2, 2, new int[]{500 + i});
        }
        final Activity results = searchSchool(launch(RenterSearchActivity.class), "North");
        // The first page stops at 10 rows.
        RecyclerView list = awaitResults(results, 10);
        // Scrolling far past the end of the first page makes the list ask for page 2, which brings
        // the count to 12.
        list.scrollBy(0, 20000);
        awaitResults(results, 12);
        // The page 2 request repeats the first query's path.
        assertTrue(lastRequest("page=2").contains("/get-properties-for-renter/1/5000/0/?"));

        results.findViewById(R.id.map_icon).performClick();
        await("markers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment shown = ((FragmentActivity) results).getSupportFragmentManager().findFragmentByTag("HELLO");
                Fragment map = shown.getChildFragmentManager().findFragmentById(R.id.properties_map);
                // The map lives in a child fragment of the fragment tagged "HELLO"; it may not
                // exist yet, so null ends this poll with false.
                return map != null && ((SupportMapFragment) map).getMap().getMarkers().size() == 12;
            }
        });
        results.findViewById(R.id.list_icon).performClick();
        awaitResults(results, 12);
        settle();
        assertEquals("the list keeps the pages it has, loading none again", 12,
                ((RecyclerView) results.findViewById(R.id.properties_list)).getAdapter().getItemCount());
        // 0 is View.VISIBLE: back on the list, the map icon shows again.
        assertEquals(0, results.findViewById(R.id.map_icon).getVisibility());

        results.findViewById(R.id.filters).performClick();
        // The filters button leads back to the search form.
        assertEquals(RenterSearchActivity.class, follow(results).getClass());
    }

    @Test
    public void favouritesAreToggledFromTheResultsAndListedFromTheDrawer() throws Exception {
        int owner = owner("olga@mail.test");
        property(owner, "1 Elm St", "Northfield", "60093", 40.11, -88.21, 2, new int[]{600});
        property(owner, "2 Elm St", "Northfield", "60093", 40.12, -88.21, 2, new int[]{700});
        Activity results = searchSchool(follow(signIn("rita@mail.test", 2)), "North");
        final RecyclerView list = awaitResults(results, 2);
        // Likes the second row, 2 Elm St.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.like_container).performClick();
        await("favourite", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.table("favourites").size() == 1;
            }
        });
        settle();
        // After settling, the screen is laid out again so the row's view holder shows the updated
        // count.
        layout(results);
        assertEquals("1", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.noLikes)).getText().toString());

        ((NavigationView) results.findViewById(R.id.nvView)).getMenu().performIdentifierAction(R.id.nav_favourites_fragment, 0);
        Intent favourites = shadowOf(results).peekNextStartedActivity();
        // The drawer's favourites entry starts a results screen with fromFavourite set.
        assertTrue(favourites.getBooleanExtra("fromFavourite", false));
        // Built from the peeked intent, so this screen lists favourites instead of search results.
        ActivityController<? extends Activity> shown = Robolectric.buildActivity(RenterSearchResultsActivity.class, favourites).setup();
        RecyclerView liked = awaitResults(shown.get(), 1);
        assertEquals("2 Elm St", street(liked, 0));
        shown.pause().resume();
        // The fresh copy started on resume keeps fromFavourite.
        assertTrue(shadowOf(shown.get()).getNextStartedActivity().getBooleanExtra("fromFavourite", false));

        liked.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.like_container).performClick();
        await("unfavourite", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Unliking from the favourites list removes the row from the server's table.
                return server.table("favourites").isEmpty();
            }
        });
    }
}
