/*
 * Drives the owner's listing screens against the stub server. Each test signs an owner in, seeds
 * rows into the server's properties table through addProperty, opens the screens through the
 * shared helpers, and then checks both what the views show and what the server recorded. The
 * helpers build on each other: details() uses signIn, addProperty and listings() and then clicks
 * the first property row, and invite() starts from a details screen and walks the share dialogs.
 * addProperty returns the row object stored in the server's table, so a test can change a field
 * after adding it and the screens load the changed row.
 */
package com.privarix.lodggapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privarix.lodggapp.models.Property;
import com.privarix.lodggapp.owner.actvities.ContractFormActivity;
import com.privarix.lodggapp.owner.actvities.ListingDetailsActivity;
import com.privarix.lodggapp.owner.actvities.ListingsActivity;
import com.privarix.lodggapp.owner.actvities.OverviewActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.StubServer.obj;

/** The owner's listings: list, pending, search, details, list/unlist, confirm, delete, edit and share. */
public class ListingsTest extends RunningApp {

    /**
     * Sign-in e-mail of the owner used by details() and most tests; addProperty looks up the
     * owner's server id by this value.
     */
    private static final String OWNER = "olga@mail.test";

    /** Puts a property of the given owner in the server's table: two rooms (one free) and five media. */
    private JsonObject addProperty(String owner, String street, boolean confirmed) {
        // The ids and the insert happen under the server's lock because the table is shared with
        // the running app's server. The returned row is the same object that is stored in the
        // table.
        synchronized (server) {
            JsonArray rooms = new JsonArray();
            // Room A is occupied and Room B is free. This gives the list's "Occupancy: 1 /2 rooms"
            // and leaves B as the only room the share dialog offers.
            rooms.add(obj("id", server.nextId(), "name", "Room A", "label", "A", "rent", 800, "is_occupied", true));
            rooms.add(obj("id", server.nextId(), "name", "Room B", "label", "B", "rent", 800, "is_occupied", false));
            JsonArray images = new JsonArray();
            // One video entry plus the four images from the loop make the five pages that the
            // tests count in the list's pager, the details gallery and the full-screen pager.
            images.add(obj("isVideo", true, "url", "https://www.youtube.com/watch?v=tour", "is_ready", true));
            for (int i = 1; i <= 4; i++) {
                images.add(obj("isVideo", false, "url", "https://img.example/" + i + ".jpg", "is_ready", true));
            }
            // Rent 800 shows as "$ 800 /room" in the list and "$ 800/mo" on details. The extra
            // rent of 912.6 shows truncated as $912. The 1.5 baths show as "1.5" in the list but
            // as "1" on details.
            JsonObject row = obj("id", server.nextId(), "owner", server.user(owner).get("id"), "confirmed", confirmed,
                    "street", street, "city", "Austin", "state", "TX", "zip", "78701", "type", 2,
                    "bedrooms", 2, "bathrooms", 1.5, "current_occupancy", 1, "area", 900, "rent", 800, "zillow_rent", 912.6,
                    "availability", "2024-09-01", "description", "Bright rooms near campus", "listing", true,
                    "favourites", 3, "rooms", rooms, "images", images, "amenities", new JsonArray());
            server.table("properties").add(row);
            return row;
        }
    }

    /**
     * Takes the screen started from the given one as a ListingsActivity. It returns only after its
     * loader view is GONE, which the tests treat as the rows having arrived.
     */
    private ListingsActivity listings(Activity from) throws Exception {
        final ListingsActivity list = (ListingsActivity) follow(from);
        await("listings", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewById(R.id.loader).getVisibility() == View.GONE;
            }
        });
        return list;
    }

    private static RecyclerView rows(Activity list) {
        return (RecyclerView) list.findViewById(R.id.listings);
    }

    /** The row's view at an adapter position, laid out. */
    private static View row(RecyclerView view, int position) {
        // A RecyclerView creates holders only after measure and layout. The fixed 480 by 4000 size
        // leaves room for the positions the tests read. For a position that was not laid out,
        // findViewHolderForAdapterPosition gives null and the itemView access throws.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity screen, int id) {
        // Searches the whole decor view, so ids inside the toolbar or inside pager pages are found
        // too.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Signs the owner in, puts one property in and opens its details from the listings. */
    private ListingDetailsActivity details(boolean confirmed) throws Exception {
        Activity signIn = signIn(OWNER, 1);
        addProperty(OWNER, "12 Oak Street", confirmed);
        ListingsActivity list = listings(signIn);
        // An unconfirmed property appears only in the pending listing. So the drawer's pending
        // item is used to reopen the listings in that mode before the row is clicked.
        if (!confirmed) {
            ((NavigationView) list.findViewById(R.id.nav_view)).getMenu()
                    .performIdentifierAction(R.id.nav_owner_pending, 0);
            list = listings(list);
        }
        // Position 0 holds no property; every item count the tests check is one more than the
        // number of properties. So the single property sits at position 1.
        row(rows(list), 1).performClick();
        final ListingDetailsActivity details = (ListingDetailsActivity) follow(list);
        // The details screen fills in after it opens, and its street text showing the seeded
        // street is what marks the load as done.
        await("details", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "12 Oak Street".equals(text(details, R.id.street));
            }
        });
        return details;
    }

    private void awaitRequest(final String what) throws Exception {
        await(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Matches the fragment anywhere in the string form of the server's whole request
                // log, so any request containing it counts.
                return server.requests().toString().contains(what);
            }
        });
    }

    @Test
    public void listsPagesSearchesAndShowsPending() throws Exception {
        Activity signIn = signIn(OWNER, 1);
        // Twelve confirmed properties plus one pending one. The first load holds the extra item
        // plus a page of ten properties, so the count is 11, not 13.
        for (int i = 1; i <= 12; i++) {
            addProperty(OWNER, i + " Elm Road", true);
        }
        addProperty(OWNER, "5 Pine Lane", false);
        final ListingsActivity list = listings(signIn);
        final RecyclerView view = rows(list);
        assertEquals(1 + 10, view.getAdapter().getItemCount());
        View first = row(view, 1);
        // Position 1 holds the first property added, with rent per room, occupied over total
        // rooms, beds and the unrounded 1.5 baths.
        assertEquals("1 Elm Road", text(first, R.id.name));
        assertEquals("$ 800 /room", text(first, R.id.rent));
        assertEquals("Occupancy: 1 /2 rooms", text(first, R.id.occupancy_text));
        assertEquals("2 Beds", text(first, R.id.noBeds));
        assertEquals("1.5 Baths", text(first, R.id.noBaths));
        assertEquals(5, ((ViewPager) first.findViewById(R.id.images_viewer)).getAdapter().getCount());

        // Scrolling to the last loaded position makes the list fetch the next page. That page
        // brings the two remaining confirmed properties, for 1 + 12 items.
        view.scrollToPosition(10);
        await("second page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getAdapter().getItemCount() == 1 + 12;
            }
        });

        final Toolbar toolbar = (Toolbar) list.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery("12 elm", false);
        await("search results", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getAdapter().getItemCount() == 2;
            }
        });
        assertEquals("12 Elm Road", text(row(view, 1), R.id.name));
        // The query "12 elm" reaches the server with its space turned into an underscore.
        assertTrue(server.requests().toString().contains("/app/search-property-for-owner/12_elm"));
        // The answer to a query cleared meanwhile leaves the full list.
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        search.setQuery("1 elm", false);
        search.setQuery("", false);
        awaitRequest("search-property-for-owner/1_elm");
        // The sleep lets the late answer for "1 elm" come back, and idling the main looper
        // delivers it. The count must still be the full 1 + 12, not the search result.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(1 + 12, view.getAdapter().getItemCount());

        final NavigationView drawer = (NavigationView) list.findViewById(R.id.nav_view);
        // The badge counts the one unconfirmed property. It is filled in after loading, hence the
        // wait.
        await("the pending badge", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(((TextView) drawer.getMenu().findItem(R.id.nav_owner_pending).getActionView()).getText().toString());
            }
        });
        drawer.getMenu().performIdentifierAction(R.id.nav_owner_pending, 0);
        ListingsActivity pending = listings(list);
        assertEquals("Pending for Approval", text(pending, R.id.title));
        // The extra item plus the single pending property; the pending row hides its occupancy
        // line.
        assertEquals(2, rows(pending).getAdapter().getItemCount());
        View pendingRow = row(rows(pending), 1);
        assertEquals("5 Pine Lane", text(pendingRow, R.id.name));
        assertEquals(View.GONE, pendingRow.findViewById(R.id.occupancy_container).getVisibility());
    }

    @Test
    public void aRecycledRowShowsThePreviewOnlyForABuilding() throws Exception {
        Activity signIn = signIn(OWNER, 1);
        addProperty(OWNER, "1 Elm Road", true);
        // addProperty returns the stored row, so setting type 3 here changes what the listing
        // loads for the second property.
        addProperty(OWNER, "2 Elm Road", true).addProperty("type", 3);
        RecyclerView view = rows(listings(signIn));
        assertEquals(3, view.getAdapter().getItemCount());
        // For positions 1 and 2, the preview pager's visibility must be the same when bound
        // directly and when bound through the three-argument call with the other position, 3 - i
        // (2 for i = 1, 1 for i = 2). A row therefore shows the preview by its own property's
        // type, not by what it showed before.
        for (int i = 1; i <= 2; i++) {
            assertEquals(bound(view, i).findViewById(R.id.images_pager).getVisibility(),
                    bound(view, 3 - i, i).findViewById(R.id.images_pager).getVisibility());
        }
    }

    @Test
    public void aPropertyAddedThroughTheScreensIsListedWithItsRentPerRoomAndTheOccupancyEntered() throws Exception {
        // Adds a property through the overview screens instead of the table. fillOverview supplies
        // the form, the first page is set to an individual house, and bed choice radio22 is
        // checked before saving.
        OverviewActivity overview = overview().get();
        fillOverview(overview);
        View page = page(overview, 0).getView();
        page.findViewById(R.id.type_layout).performClick();
        ((RadioButton) page.findViewById(R.id.individual_type)).setChecked(true);
        page.findViewById(R.id.bed_layout).performClick();
        ((RadioButton) overview.findViewById(R.id.radio22)).setChecked(true);
        saveProperty(overview);
        // The first row of the listings opened after the save shows the rent per room and the
        // occupancy over three rooms that those screens produced.
        View first = row(rows(listings(overview)), 1);
        assertEquals("$ 1500 /room", text(first, R.id.rent));
        assertEquals("Occupancy: 1 /3 rooms", text(first, R.id.occupancy_text));
    }

    @Test
    public void detailsShowTheGalleryTabsAndTheFullScreenPager() throws Exception {
        ListingDetailsActivity details = details(true);
        // Details show the rent per month, the extra rent 912.6 truncated to 912, type 2 as
        // "Individual House", and 1.5 baths as 1.
        assertEquals("$ 800/mo", text(details, R.id.extra));
        assertEquals("Rentals Rent Zestimate: $912 /mo", text(details, R.id.rentExtra));
        assertEquals("Individual House", text(details, R.id.typeText));
        assertEquals("2 Beds", text(details, R.id.bedsText));
        assertEquals("1 Baths", text(details, R.id.bathText));
        assertEquals(5, ((RecyclerView) details.findViewById(R.id.horizontal_gallery)).getAdapter().getItemCount());
        ViewPager tabs = (ViewPager) details.findViewById(R.id.pager);
        // Page 1 of the tabs pager is the reviews tab. The like count of 3 is read only after
        // switching to that tab and idling the main looper.
        assertEquals("Reviews", tabs.getAdapter().getPageTitle(1));
        assertEquals("Bright rooms near campus", text(details, R.id.description));
        tabs.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals("Liked by 3 renters", text(details, R.id.likes));

        // View All opens the test pager activity on all five media entries, with position 1
        // current.
        details.findViewById(R.id.viewAll).performClick();
        Activity pager = follow(details);
        assertEquals(TestPagerActivity.class, pager.getClass());
        ViewPager media = (ViewPager) pager.findViewById(R.id.pager);
        assertEquals(5, media.getAdapter().getCount());
        assertEquals(1, media.getCurrentItem());
        String video = null;
        // Only the pager's created children are searched. The video page is the one whose web view
        // was handed data, and that data must hold the embed form of the video URL.
        for (int i = 0; i < media.getChildCount(); i++) {
            VideoEnabledWebView page = (VideoEnabledWebView) media.getChildAt(i).findViewById(R.id.mWebView);
            if (shadowOf(page).getLastLoadData() != null) {
                video = shadowOf(page).getLastLoadData().data;
            }
        }
        assertTrue(video.contains("youtube.com/embed/tour"));

        // The full-screen menu item starts the same pager activity, passing 1 as the position
        // extra.
        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_full));
        Intent full = shadowOf(details).getNextStartedActivity();
        assertEquals(TestPagerActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(1, full.getIntExtra("position", -1));
    }

    @Test
    public void detailsTakeNoActionBeforeTheyArriveAndTellAFailure() throws Exception {
        signIn(OWNER, 1);
        JsonObject row = addProperty(OWNER, "12 Oak Street", false);
        // The row's rooms array is emptied before the screen loads it.
        row.add("rooms", new JsonArray());
        final ListingDetailsActivity details;
        synchronized (server) { // the details can't arrive before the taps
            details = launch(ListingDetailsActivity.class, new Intent()
                    .putExtra("type", 3).putExtra("id", row.get("id").getAsInt()).putExtra("pending", true));
            // Share and confirm are tapped on a screen whose data has not arrived yet.
            details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_share));
            details.findViewById(R.id.confirm).performClick();
        }
        await("details", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "12 Oak Street".equals(text(details, R.id.street));
            }
        });
        assertEquals("Rentals Rent Zestimate: $912 /mo", text(details, R.id.rentExtra));
        // The property is pending and confirm was tapped, yet no confirm request reached the
        // server.
        assertFalse(server.requests().toString().contains("owner-confirm-property"));

        // No row has id 9999, so the load fails. The screen must hide its loader and show the
        // failure toast.
        final ListingDetailsActivity missing = launch(ListingDetailsActivity.class, new Intent()
                .putExtra("type", 3).putExtra("id", 9999));
        await("the failure told", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return missing.findViewById(R.id.loader).getVisibility() == View.GONE
                        && "Something went wrong!".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void unlistsAndEdits() throws Exception {
        ListingDetailsActivity details = details(true);
        SwitchCompat listing = (SwitchCompat) details.findViewById(R.id.switch_button);
        assertTrue(listing.isChecked());
        // Loading checked the switch, which sent "True"; it must land before our "False" is sent.
        awaitRequest("edit-property-listing");
        // Turning the switch off sends the listing change. The same stored row is then read under
        // the server's lock until its listing flag is false.
        listing.setChecked(false);
        final JsonObject row = server.table("properties").get(0);
        await("unlisted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (server) {
                    return !row.get("listing").getAsBoolean();
                }
            }
        });
        assertEquals("Listing Disabled", listing.getText().toString());

        // Edit opens the overview screens in edit mode, carrying a Property whose id is the row's
        // id.
        details.findViewById(R.id.fab_sheet_item_edit).performClick();
        Intent edit = shadowOf(details).getNextStartedActivity();
        assertEquals(OverviewActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("isEdit", false));
        assertEquals(row.get("id").getAsInt(),
                ((Property) edit.getSerializableExtra("property")).getId());
    }

    @Test
    public void confirmsAPendingProperty() throws Exception {
        final ListingDetailsActivity details = details(false);
        // details(false) opened the property from the pending listing, where the confirm button is
        // visible.
        assertEquals(View.VISIBLE, details.findViewById(R.id.confirm).getVisibility());
        // Confirming finishes the details screen. The row's confirmed flag is then true, and the
        // property shows in the listings that follow.
        details.findViewById(R.id.confirm).performClick();
        await("confirmed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return details.isFinishing();
            }
        });
        assertTrue(server.table("properties").get(0).get("confirmed").getAsBoolean());
        ListingsActivity list = listings(details);
        assertEquals("12 Oak Street", text(row(rows(list), 1), R.id.name));
    }

    @Test
    public void deletesAProperty() throws Exception {
        final ListingDetailsActivity details = details(true);
        // Deleting finishes the screen and empties the table. The listings then hold only the one
        // extra item.
        details.findViewById(R.id.delete_layout).performClick();
        await("deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return details.isFinishing();
            }
        });
        assertTrue(server.table("properties").isEmpty());
        assertEquals(1, rows(listings(details)).getAdapter().getItemCount());
    }

    /** Opens the share menu, picks the free room and fills the invite with the e-mail. */
    private Dialog invite(ListingDetailsActivity details, String email, int radio) {
        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_share));
        Dialog rooms = ShadowDialog.getLatestDialog();
        RecyclerView list = (RecyclerView) rooms.findViewById(R.id.room_list);
        // Only Room B is free, so the room list has exactly one row.
        assertEquals(1, list.getAdapter().getItemCount());
        View room = row(list, 0);
        // The room's row must be shorter than the list; a row stretched to the list's full height
        // fails here.
        assertTrue("the room's row is as tall as the list", room.getHeight() < list.getHeight());
        room.performClick();
        // A picked room's label turns white. The list is laid out again so the rebound row is
        // read.
        assertEquals(ContextCompat.getColor(app, R.color.white), ((TextView) row(list, 0).findViewById(R.id.room_label)).getCurrentTextColor());
        // Confirming the room opens the invite dialog. The radio then picks an existing or a new
        // renter, the e-mail is typed, and send is clicked before the dialog is returned for
        // checks.
        rooms.findViewById(R.id.button).performClick();
        Dialog invite = ShadowDialog.getLatestDialog();
        ((RadioButton) invite.findViewById(radio)).setChecked(true);
        ((EditText) invite.findViewById(R.id.email_fld)).setText(email);
        invite.findViewById(R.id.send_invite).performClick();
        return invite;
    }

    @Test
    public void sharesWithAnExistingRenter() throws Exception {
        // The renter signs in first so that server.user can find that account below. Clearing the
        // stored preferences drops that session before details() signs the owner in.
        signIn("rita@mail.test", 2);
        app.getSharedPreferences("USER_PREFS", 0).edit().clear().commit();
        ListingDetailsActivity details = details(true);
        invite(details, "rita@mail.test", R.id.radio_existing);
        await("shared", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Shared".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        List<JsonObject> notifications = server.table("notifications");
        // Sharing with an existing renter writes one type-13 notification to that renter. Its
        // json_data names the street and the property id, and its room details hold label B.
        assertEquals(1, notifications.size());
        JsonObject note = notifications.get(0);
        assertEquals(server.user("rita@mail.test").get("id"), note.get("user"));
        assertEquals(13, note.get("type").getAsInt());
        JsonObject data = JsonParser.parseString(note.get("json_data").getAsString()).getAsJsonObject();
        assertEquals("12 Oak Street", data.get("name").getAsString());
        assertEquals(server.table("properties").get(0).get("id"), data.get("id"));
        assertEquals("B", note.getAsJsonArray("roomDetails").get(0).getAsJsonObject().get("label").getAsString());
    }

    @Test
    public void sharesWithANewRenterThroughAContract() throws Exception {
        ListingDetailsActivity details = details(true);
        // For a new renter, sharing starts the contract form with the renter-share flag, the
        // e-mail and the picked labels, each followed by a comma. The details screen then
        // finishes.
        invite(details, "nina@mail.test", R.id.radio_new);
        Intent contract = shadowOf(details).getNextStartedActivity();
        assertEquals(ContractFormActivity.class.getName(), contract.getComponent().getClassName());
        assertTrue(contract.getBooleanExtra(ListingDetailsActivity.RENTER_SHARE, false));
        assertEquals("nina@mail.test", contract.getStringExtra("email"));
        assertEquals("B,", contract.getStringExtra("labels"));
        assertTrue(details.isFinishing());
    }

    @Test
    public void refusesAMalformedEmail() throws Exception {
        ListingDetailsActivity details = details(true);
        Dialog invite = invite(details, "rita@mail", R.id.radio_existing);
        // The malformed address keeps the invite open with an error on the e-mail field. Even
        // after the main looper is idled, no share request has been sent.
        assertTrue(invite.isShowing());
        assertEquals("Enter a valid email address", ((EditText) invite.findViewById(R.id.email_fld)).getError());
        ShadowLooper.idleMainLooper();
        assertFalse(server.requests().toString().contains("share-property"));
    }
}
