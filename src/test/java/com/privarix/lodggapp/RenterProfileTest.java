/*
 * Exercises the renter's profile and matching screens against the stub server: viewing a stored
 * profile, the gallery's permission and loading path, the multi-step profile editor and its add
 * cells, the technology step's guard, mutual likes becoming matches with details and
 * notifications, unread styling of recycled rows, the liked-renters bookmark flow and the invite
 * screen. The helpers build on one another: renter signs in and stores a profile row, fromDrawer
 * opens a drawer item from the notifications screen, and awaitStarted, awaitText, awaitLoaded and
 * likedRenters wait on view text, started intents, dialogs or the request log, because answers
 * arrive off the main thread.
 */
package com.privarix.lodggapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.beltabex.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privarix.lodggapp.models.Profile;
import com.privarix.lodggapp.renter.activities.ChooseMajorActivity;
import com.privarix.lodggapp.renter.activities.InviteOwnerActivity;
import com.privarix.lodggapp.renter.activities.ProfileActivity;
import com.privarix.lodggapp.renter.activities.ProfileTechnologyActivity;
import com.privarix.lodggapp.renter.activities.RenterMatchesActivity;
import com.privarix.lodggapp.renter.activities.RenterNotificationsActivity;
import com.privarix.lodggapp.renter.RenterApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RenterProfileTest extends RenterApp {

    /**
     * Polls the view's text until it equals the given string exactly, so a partly loaded screen
     * with text still changing does not count.
     */
    private void awaitText(final Activity screen, final int id, final String text) throws Exception {
        await(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) screen.findViewById(id)).getText().toString());
            }
        });
    }

    /**
     * peekNextStartedActivity leaves the intent queued, so follow can still take it once the class
     * matches; starts of other classes keep the wait going.
     */
    private Activity awaitStarted(final Activity from, final Class<?> screen) throws Exception {
        await(screen.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(from).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(screen.getName());
            }
        });
        return follow(from);
    }

    /** Signs in the renter and opens a renter drawer item. */
    private Activity fromDrawer(String email, int item) throws Exception {
        // User type 2 signs in as a renter.
        signIn(email, 2);
        // The notifications screen is used only as a host for the drawer; follow returns the
        // screen that the menu action started.
        Activity notifications = launch(RenterNotificationsActivity.class);
        ((NavigationView) notifications.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return follow(notifications);
    }

    /** A renter (signed in through the app) with a kept profile; answers the sign-in screen. */
    private Activity renter(String email, String profile) throws Exception {
        // The profile row is added after sign-in because it needs the user id that sign-in created
        // on the server.
        Activity signIn = signIn(email, 2);
        // JsonParser.parseString reads leniently, which is why the profile strings can use
        // unquoted keys and single quotes.
        JsonObject row = JsonParser.parseString(profile).getAsJsonObject();
        row.add("user", server.user(email).get("id"));
        server.table("profiles").add(row);
        return signIn;
    }

    /**
     * Other renters are made from this one with replace, by swapping the first name and sometimes
     * the major.
     */
    private static final String BEA = "{first_name: 'Bea', last_name: 'Stone', profile_pic: '', about: 'Quiet.',"
            + " major: 'Biology', university: 'Lakeside College', technologies: [{name: 'Java'}, {name: 'Gaming'}],"
            + " movies: [{title: 'Orbit Nine'}], shows: [{title: 'Flatmates'}], music: [{title: 'Static Garden'}]}";

    @Test
    public void myProfileOpensFromTheDrawerSettings() throws Exception {
        // Only the first name changes; the rest of the stored profile matches what the assertions
        // below read.
        renter("rita@mail.test", BEA.replace("Bea", "Rita"));
        Activity home = fromDrawer("rita@mail.test", R.id.nav_settings_fragment);
        home.findViewById(R.id.profile).performClick();
        Activity profile = follow(home);
        awaitText(profile, R.id.name, "Rita Stone");
        assertEquals("Biology", ((TextView) profile.findViewById(R.id.major)).getText().toString());
        assertEquals("Lakeside College", ((TextView) profile.findViewById(R.id.university)).getText().toString());
        assertEquals("Quiet.", ((TextView) profile.findViewById(R.id.about)).getText().toString());
        // Each list's count includes whatever fixed cells the profile adds, as the movies line
        // notes.
        awaitItems(profile, R.id.technology_list, 2);
        awaitItems(profile, R.id.movies_list, 2); // the add cell and the movie
        awaitItems(profile, R.id.music_list, 1);
    }

    /** The device's photos, with columns in an order of their own. */
    public static class Photos extends ContentProvider {
        static Cursor rows;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return rows; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void theGalleryAsksForStorageAndReadsThePhotosWhileItShows() throws Exception {
        String storage = android.Manifest.permission.READ_EXTERNAL_STORAGE;
        // Setting the rationale flag to true puts the screen on the path where it explains the
        // request and then asks.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        Activity gallery = launch(GalleryActivity.class, new Intent().putExtra("fromProfile", true));
        assertEquals(storage, shadowOf(gallery).getLastRequestedPermission().requestedPermissions[0]);
        // A denial in the result callback makes the screen finish.
        gallery.onRequestPermissionsResult(55, new String[]{storage}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(gallery.isFinishing());

        shadowOf(app).grantPermissions(storage);
        // The cursor's getCount blocks on this latch for up to five seconds, so the test decides
        // when the rows become readable.
        final CountDownLatch shown = new CountDownLatch(1);
        // The column order differs from a default projection, so the screen has to find columns by
        // name.
        MatrixCursor photos = new MatrixCursor(new String[]{"_id", "_display_name", "date_taken", "_data"}) {
            @Override
            public int getCount() {
                try {
                    shown.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return super.getCount();
            }
        };
        photos.addRow(new Object[]{7, "elm.jpg", 0, "/sdcard/DCIM/elm.jpg"});
        Photos.rows = photos;
        // Registering under MediaStore.AUTHORITY sends the gallery's media query to Photos.
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        gallery = launch(GalleryActivity.class, new Intent().putExtra("fromProfile", true));
        // The grid is still empty while reading is blocked, so the screen is showing before the
        // query result has been counted.
        assertEquals(0, ((RecyclerView) gallery.findViewById(R.id.grid_images)).getAdapter().getItemCount());
        shown.countDown();
        // Releasing the latch lets the row load; tapping it returns the file path as the selection
        // extra.
        awaitItems(gallery, R.id.grid_images, 1).getChildAt(0).performClick();
        assertEquals("/sdcard/DCIM/elm.jpg", shadowOf(gallery).getResultIntent().getStringExtra("selection"));
    }

    @Test
    public void editingWalksTheStepsAndTheProfileShowsTheChanges() throws Exception {
        signIn("rita@mail.test", 2);
        Activity profile = launch(ProfileActivity.class);
        // Before the edit, the name comes from sign-in data, with no stored profile yet.
        awaitText(profile, R.id.name, "rita ");
        profile.findViewById(R.id.edit_profile_fab).performClick();
        Activity edit = follow(profile);
        ((EditText) edit.findViewById(R.id.first_name)).setText("Rita");
        ((EditText) edit.findViewById(R.id.last_name)).setText("Reyes");
        ((EditText) edit.findViewById(R.id.about)).setText("Night owl.");
        edit.findViewById(R.id.image).performClick();
        // The image tap starts the gallery for a result, marked as coming from the profile.
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertTrue(gallery.getBooleanExtra("fromProfile", false));
        // The returned content URI ends up as profile_pic on the server, as checked near the end.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putExtra("selection", "content://media/external/images/media/7"));
        edit.findViewById(R.id.next).performClick();

        final Activity major = follow(edit);
        final AutoCompleteTextView school = (AutoCompleteTextView) major.findViewById(R.id.autoCompleteTextView);
        ((android.widget.Filterable) school.getAdapter()).getFilter().filter("lake");
        await("suggestions", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return school.getAdapter().getCount() == 1;
            }
        });
        // Typing on: the next lookup is answered off the main thread while the row is still shown and tapped.
        ((android.widget.Filterable) school.getAdapter()).getFilter().filter("zz");
        // The pause lets the zz lookup be under way while the earlier suggestion row is still
        // tapped.
        Thread.sleep(500);
        // Null views and position 0 act as a tap on the only shown suggestion.
        school.getOnItemClickListener().onItemClick(null, null, 0, 0);
        final Spinner spinner = (Spinner) major.findViewById(R.id.spinner);
        await("majors", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The spinner has no adapter until the majors arrive, so both the adapter and its
                // count of 5 are awaited.
                return spinner.getAdapter() != null && spinner.getAdapter().getCount() == 5;
            }
        });
        // Index 1 is the major that the finished profile later shows.
        spinner.setSelection(1);
        // Idling the main looper delivers the selection callback before next reads the choice.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        major.findViewById(R.id.next).performClick();

        Activity technology = follow(major);
        // There are eight technologies; picking the first one gives the single technology row
        // shown later.
        awaitItems(technology, R.id.technology_view, 8).getChildAt(0).performClick();
        technology.findViewById(R.id.next).performClick();

        Activity movies = follow(technology);
        awaitItems(movies, R.id.movies_list, 4);
        awaitItems(movies, R.id.genre_list, 3).getChildAt(2).performClick(); // science fiction
        // After the genre filter, one movie is left, and tapping it fills the picked line.
        awaitItems(movies, R.id.movies_list, 1).getChildAt(0).performClick();
        assertEquals("Orbit Nine", ((TextView) movies.findViewById(R.id.picked)).getText().toString());
        movies.findViewById(R.id.next).performClick();

        Activity tv = follow(movies);
        // The second of three shows is picked here; the music list below is separate on the same
        // screen.
        awaitItems(tv, R.id.shows_list, 3).getChildAt(1).performClick();
        RecyclerView music = awaitItems(tv, R.id.music_list, 3);
        // Tapped while the list is reset and not laid out again, the row picks nothing.
        music.getAdapter().notifyDataSetChanged();
        music.getChildAt(0).performClick();
        // Once the list has been laid out again, the same tap picks the row, and the picked line
        // joins the show and the music.
        awaitItems(tv, R.id.music_list, 3).getChildAt(0).performClick();
        assertEquals("Night Desk, Blue Harbour Band", ((TextView) tv.findViewById(R.id.picked)).getText().toString());
        tv.findViewById(R.id.next).performClick();

        Activity shown = awaitStarted(tv, ProfileActivity.class);
        // Finishing the last step closes it while the profile opens.
        assertTrue(tv.isFinishing());
        awaitText(shown, R.id.name, "Rita Reyes");
        assertEquals("Economics", ((TextView) shown.findViewById(R.id.major)).getText().toString());
        assertEquals("Lakeside College", ((TextView) shown.findViewById(R.id.university)).getText().toString());
        assertEquals("Night owl.", ((TextView) shown.findViewById(R.id.about)).getText().toString());
        awaitItems(shown, R.id.technology_list, 1);
        // Movies and shows each count an add cell plus one pick.
        awaitItems(shown, R.id.movies_list, 2);
        awaitItems(shown, R.id.shows_list, 2);
        awaitItems(shown, R.id.music_list, 1);
        assertEquals("content://media/external/images/media/7",
                server.table("profiles").get(0).get("profile_pic").getAsString());

        // The profile's own add cells: each screen loads the profile, adds the pick and saves it.
        awaitItems(shown, R.id.movies_list, 2).getChildAt(0).performClick();
        Activity more = awaitLoaded(follow(shown));
        awaitItems(more, R.id.movies_list, 4).getChildAt(0).performClick();
        // The picked line already holds the saved movie, so the new pick is added to the stored
        // list rather than replacing it.
        assertEquals("Orbit Nine, The Long Weekend", ((TextView) more.findViewById(R.id.picked)).getText().toString());
        more.findViewById(R.id.next).performClick();
        shown = awaitStarted(more, ProfileActivity.class);
        // Three rows means the add cell plus two movies after the save.
        awaitItems(shown, R.id.movies_list, 3);
        awaitItems(shown, R.id.shows_list, 2).getChildAt(0).performClick();
        more = awaitLoaded(follow(shown));
        awaitItems(more, R.id.shows_list, 3).getChildAt(2).performClick();
        // The new show joins the two stored ones in the picked line.
        assertEquals("Night Desk, Wild Coasts, Blue Harbour Band", ((TextView) more.findViewById(R.id.picked)).getText().toString());
        more.findViewById(R.id.next).performClick();
        shown = awaitStarted(more, ProfileActivity.class);
        awaitItems(shown, R.id.shows_list, 3);
        // The movie count is unchanged after the shows save, so saving one list kept the other.
        awaitItems(shown, R.id.movies_list, 3);
    }

    /** Waits until the screen's progress dialogue, up while its profile loads, is gone. */
    private Activity awaitLoaded(Activity screen) throws Exception {
        // The progress dialogue must be the latest dialog when this is called, which is right
        // after follow.
        final Dialog progress = ShadowDialog.getLatestDialog();
        await("the profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !progress.isShowing();
            }
        });
        return screen;
    }

    @Test
    public void theTechnologyStepRefusesToGoOnWithNothingPicked() throws Exception {
        signIn("rita@mail.test", 2);
        // A new, empty Profile starts the step with nothing picked.
        Activity technology = launch(ProfileTechnologyActivity.class, new Intent().putExtra("profile", new Profile()));
        View next = technology.findViewById(R.id.next);
        awaitItems(technology, R.id.technology_view, 8);
        // Next stays hidden until a technology is picked, and one tap shows it.
        assertEquals(View.GONE, next.getVisibility());
        ((RecyclerView) technology.findViewById(R.id.technology_view)).getChildAt(3).performClick();
        assertEquals(View.VISIBLE, next.getVisibility());
    }

    /** Bea and Rita, each with a profile, like one property from the search results. */
    private void beaAndRitaLikeOneProperty() throws Exception {
        property(owner("olga@mail.test"), "1 Elm St", "Northfield", "60093", 40.11, -88.21, 2, new int[]{600});
        // One renter's like gives one favourite; the second renter's like makes the count two and,
        // as the matches test shows, a match.
        like(searchSchool(follow(renter("bea@mail.test", BEA)), "North"), 1);
        // The device keeps the last search, so Rita's sign-in lands on its results.
        like(follow(renter("rita@mail.test", BEA.replace("Bea", "Rita").replace("Biology", "Economics"))), 2);
    }

    /** Likes the first result and waits until the server counts the given number of favourites. */
    private void like(Activity results, final int favourites) throws Exception {
        // The view holder for position 0 is used so the tap reaches the first result even though
        // it has not been laid out as a child.
        awaitResults(results, 1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.like_container).performClick();
        await("favourite", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.table("favourites").size() == favourites;
            }
        });
    }

    /** Taps the match and waits for its details dialog. */
    private Dialog matchDetails(RecyclerView matches) throws Exception {
        // Keeping the previous dialog makes the wait require a new one, not a dialog left from an
        // earlier tap.
        final Dialog before = ShadowDialog.getLatestDialog();
        matches.getChildAt(0).performClick();
        await("match details", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The match's profile, opened from its details. */
    private Activity matchProfile(Activity screen, RecyclerView matches) throws Exception {
        // The profile opened from the details must show the other renter.
        matchDetails(matches).findViewById(R.id.view_profile).performClick();
        Activity profile = follow(screen);
        awaitText(profile, R.id.name, "Bea Stone");
        return profile;
    }

    /** The Liked Renters list of a matches screen once the server has answered its given load. */
    private RecyclerView likedRenters(final Activity matches, final int load) throws Exception {
        await("Liked Renters", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counts only the bookmarked loads, so a given number of loads shows which load
                // the list reflects; the list also must not be refreshing.
                int loads = 0;
                for (String request : server.requests()) {
                    loads += request.contains("get-matches-for-renter/?bookmarked=1") ? 1 : 0;
                }
                return loads == load && !((SwipeRefreshLayout) matches.findViewById(R.id.liked_renters_container)
                        .findViewById(R.id.swipeRefresh)).isRefreshing();
            }
        });
        // The list is laid out before it is returned, so its children reflect the finished load.
        layout(matches);
        return (RecyclerView) matches.findViewById(R.id.liked_renters_container).findViewById(R.id.matches_list);
    }

    @Test
    public void twoRentersWhoLikeOnePropertyBothSeeTheMatchAndItsDetails() throws Exception {
        beaAndRitaLikeOneProperty();
        // Each renter must see the other as a match, so the loop runs in both directions.
        for (String[] seen : new String[][]{{"rita@mail.test", "Bea"}, {"bea@mail.test", "Rita"}}) {
            Activity matches = fromDrawer(seen[0], R.id.nav_renter_matches_fragment);
            assertEquals(RenterMatchesActivity.class, matches.getClass());
            RecyclerView list = awaitItems(matches, R.id.matches_list, 1);
            assertEquals(seen[1] + " Stone", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
            Dialog details = matchDetails(list);
            assertEquals("Lakeside College", ((TextView) details.findViewById(R.id.university)).getText().toString());
            assertEquals("Technology Interests :  Java, Gaming", ((TextView) details.findViewById(R.id.technology)).getText().toString());
            // The score and the technology line come from the shared profile data each renter
            // stored.
            assertEquals("3", ((TextView) details.findViewById(R.id.score)).getText().toString());
            assertEquals("View " + seen[1] + "'s profile", ((TextView) details.findViewById(R.id.view_profile)).getText().toString());
        }
        List<JsonObject> notifications = server.table("notifications");
        // Two notifications of type 6, one for each renter, as the differing user fields show.
        assertEquals(2, notifications.size());
        assertEquals(6, notifications.get(0).get("type").getAsInt());
        assertEquals(6, notifications.get(1).get("type").getAsInt());
        assertNotEquals(notifications.get(0).get("user"), notifications.get(1).get("user"));
    }

    @Test
    public void aRecycledMatchRowIsBoldOnlyWhileUnread() throws Exception {
        renter("bea@mail.test", BEA);
        renter("rita@mail.test", BEA.replace("Bea", "Rita"));
        // Adds one unread and one read match for the same pair, so the list has two rows that
        // differ only in read state.
        for (boolean read : new boolean[]{false, true}) {
            server.table("matches").add(StubServer.obj("id", server.nextId(), "user", server.user("rita@mail.test").get("id"),
                    "other", server.user("bea@mail.test").get("id"), "read", read, "bookmarked", false));
        }
        RecyclerView list = awaitItems(fromDrawer("rita@mail.test", R.id.nav_renter_matches_fragment), R.id.matches_list, 2);
        // Both orders are checked, so each row's name colour must match the call that uses the
        // other position together with this index.
        for (int i = 0; i < 2; i++) {
            assertEquals(((TextView) bound(list, i).findViewById(R.id.name)).getCurrentTextColor(),
                    ((TextView) bound(list, 1 - i, i).findViewById(R.id.name)).getCurrentTextColor());
        }
    }

    @Test
    public void aBookmarkedMatchIsUnderLikedRentersChattedWithAndRemoved() throws Exception {
        beaAndRitaLikeOneProperty();
        Activity matches = fromDrawer("rita@mail.test", R.id.nav_renter_matches_fragment);
        // Liked Renters starts empty on its first load.
        assertEquals(0, likedRenters(matches, 1).getAdapter().getItemCount());
        Activity profile = matchProfile(matches, awaitItems(matches, R.id.matches_list, 1));
        // Opened from plain matches, the profile hides like.
        assertEquals(View.GONE, profile.findViewById(R.id.like).getVisibility());
        profile.findViewById(R.id.chat).performClick(); // the bookmark, in the matches flow

        matches = awaitStarted(profile, RenterMatchesActivity.class);
        profile = matchProfile(matches, likedRenters(matches, 2));
        // Opened from liked renters, the profile is marked by its intent and shows like.
        assertTrue(profile.getIntent().getBooleanExtra("fromLikedMatches", false));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.like).getVisibility());
        profile.findViewById(R.id.chat).performClick();
        Activity chat = awaitStarted(profile, ConversationActivity.class);
        // The chat opens for the other renter's server id, passed as a string.
        assertEquals(server.user("bea@mail.test").get("id").getAsString(), chat.getIntent().getStringExtra("userId"));

        profile.findViewById(R.id.like).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        matches = awaitStarted(profile, RenterMatchesActivity.class);
        // The third load shows the list empty again.
        assertEquals(0, likedRenters(matches, 3).getAdapter().getItemCount());
        matches.onBackPressed();
        // One back press finishes the matches screen.
        assertTrue("one back leaves the matches", matches.isFinishing());
        closeEach(RenterMatchesActivity.class);
    }

    @Test
    public void inviteOwnerShowsItsLayout() throws Exception {
        Activity invite = launch(InviteOwnerActivity.class);
        // The layout's root is the first child of the content frame, and its first child holds the
        // invite text.
        View root = ((android.view.ViewGroup) invite.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Invite your owner to list the property here.",
                ((TextView) ((android.view.ViewGroup) root).getChildAt(0)).getText().toString());
    }
}
