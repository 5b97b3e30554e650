/*
 * Robolectric tests that run the owner's add-property screens and the renter's views against the
 * local test server the base class provides, then inspect what that server stored. addWithMedia
 * registers DeviceMedia under the "media" authority, adds two files, picks them through pickMedia,
 * waits for the uploads and opens the new listing's details; tests then follow started activities
 * from there. The field video is set by addWithMedia and read afterwards, so a test must call
 * addWithMedia before using it. comeBack stops the overview midway to leave a cached property,
 * then relaunches from the splash screen.
 */
package com.privarix.lodggapp;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.privarix.lodggapp.base.activites.SplashScreenActivity;
import com.privarix.lodggapp.fragments.GalleryFragment;
import com.privarix.lodggapp.fragments.OverviewFragment;
import com.privarix.lodggapp.models.UploadItem;
import com.privarix.lodggapp.owner.actvities.ListingDetailsActivity;
import com.privarix.lodggapp.owner.actvities.ListingsActivity;
import com.privarix.lodggapp.owner.actvities.MapActivity;
import com.privarix.lodggapp.owner.actvities.OverviewActivity;
import com.privarix.lodggapp.renter.RenterApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddPropertyTest extends RenterApp {

    @Test
    public void ownerAddsAPropertyThroughTheAddressAndThreePages() throws Exception {
        OverviewActivity overview = overview().get();
        fillOverview(overview);
        saveProperty(overview);
        assertEquals(ListingsActivity.class.getName(),
                shadowOf(overview).getNextStartedActivity().getComponent().getClassName());
        // Exactly one row is stored; the checks below compare its fields with the values the flow
        // entered or looked up.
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
        // The owner field must equal the id of the owner's account on the server.
        assertEquals(server.user("olga@mail.test").get("id"), row.get("owner"));
        // Saving clears the "property" entry of the CACHEPROP preferences, the entry comeBack
        // relies on to offer resuming.
        assertFalse(app.getSharedPreferences("CACHEPROP", 0).contains("property"));
    }

    @Test
    public void aRoomRentPastIntRangeIsNotTaken() throws Exception {
        OverviewActivity overview = overview().get();
        View page = page(overview, 0).getView();
        page.findViewById(R.id.rent_layout).performClick();
        ((RadioButton) page.findViewById(R.id.per_room_radio)).setChecked(true);
        EditText rent = (EditText) awaitItems(overview, R.id.individual_rooms_list, 3).getChildAt(0).findViewById(R.id.per_room_rent);
        rent.setText("900");
        // 3000000000 is above Integer.MAX_VALUE (2147483647), so an int rent can't hold it; the
        // test expects the earlier 900 to remain.
        rent.setText("3000000000");
        assertEquals(900, ((OverviewFragment) page(overview, 0)).getProperty().getRentDetails().get(0).getRent());
    }

    /** The device's media store as the platform hands picked files: rows of id, file and type. */
    public static class DeviceMedia extends ContentProvider {
        /**
         * Each row is {id, file path, MIME type}; ids start at 100 and follow insertion order.
         */
        private final List<String[]> rows = new ArrayList<>();

        /** Keeps the bytes as a file of the device; answers its content://media URI. */
        Uri add(String kind, String type, String bytes) throws Exception {
            // rows.size() is read before the add, so the file name and the id share the index: the
            // first call writes DCIM0 with id 100.
            File file = new File(getContext().getCacheDir(), "DCIM" + rows.size());
            FileOutputStream out = new FileOutputStream(file);
            out.write(bytes.getBytes("UTF-8"));
            out.close();
            rows.add(new String[]{String.valueOf(100 + rows.size()), file.getPath(), type});
            Uri uri = Uri.parse("content://media/external/" + kind + "/media/" + rows.get(rows.size() - 1)[0]);
            // Registering the stream makes the content resolver hand this file's bytes to whoever
            // opens the URI.
            shadowOf(getContext().getContentResolver()).registerInputStream(uri, new FileInputStream(file));
            return uri;
        }

        /** The row of the URI's id, or, for a whole table, the one whose file is the selection's. */
        private String[] row(Uri uri, String[] selection) {
            for (String[] row : rows) {
                // The id match serves item URIs; the path match serves whole-table queries whose
                // first selection argument is a file path.
                if (row[0].equals(uri.getLastPathSegment()) || (selection != null && row[1].equals(selection[0]))) {
                    return row;
                }
            }
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String[] row = row(uri, args);
            if (row != null) {
                // The cursor has one column: the id when the caller projects _ID, otherwise the
                // file path. With no match the cursor stays empty.
                cursor.addRow(new Object[]{projection[0].equals(MediaStore.MediaColumns._ID) ? row[0] : row[1]});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Answers the MIME type stored by add, looked up by the URI's id.
            return row(uri, null)[2];
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Taps the media menu's button and hands back what the gallery or camera answers. */
    private void pickMedia(OverviewActivity overview, int button, Intent answer) {
        // The click starts the gallery or camera activity; the test then returns RESULT_OK with
        // the answer to that exact started intent.
        overview.menuItemClicked(button);
        shadowOf(overview).receiveResult(shadowOf(overview).getNextStartedActivity(), Activity.RESULT_OK, answer);
    }

    /**
     * Content URI of the recorded video, set by addWithMedia; the full-screen test compares the
     * playing URI with it.
     */
    private Uri video;

    /**
     * Adds "12 Elm" as a house with a photo from the gallery, one from the camera and a recorded
     * video; each shows as not ready until the server has it. Answers its details, opened from the
     * listings the owner lands on.
     */
    private ListingDetailsActivity addWithMedia() throws Exception {
        // Registered before the overview opens, so that picked URIs resolve through DeviceMedia.
        DeviceMedia media = Robolectric.setupContentProvider(DeviceMedia.class, "media");
        Uri photo = media.add("images", "image/jpeg", "photo bytes");
        video = media.add("video", "video/mp4", "video bytes");
        OverviewActivity overview = overview().get();
        fillOverview(overview);
        page(overview, 0).getView().findViewById(R.id.type_layout).performClick();
        ((RadioButton) page(overview, 0).getView().findViewById(R.id.individual_type)).setChecked(true);
        toGallery(overview);
        // Button 1 answers with a content URI, 3 with a 4×4 bitmap under "data", and 2 with the
        // video URI.
        pickMedia(overview, 1, new Intent().setData(photo));
        pickMedia(overview, 3, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        pickMedia(overview, 2, new Intent().setData(video));
        final List<UploadItem> items = ((GalleryFragment) page(overview, 2)).getProperty().getMediaList();
        final View go = page(overview, 2).getView().findViewById(R.id.go);
        // Index 4 is the last item added, the video. Its upload is still pending right after
        // picking, so go stays hidden.
        assertFalse(items.get(4).isReady());
        assertEquals(View.GONE, go.getVisibility());
        // Polls until go shows, which happens once every item is ready.
        await("uploads", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return go.getVisibility() == View.VISIBLE;
            }
        });
        go.performClick();
        Activity listings = awaitNext(overview);
        awaitItems(listings, R.id.listings, 2).getChildAt(1).performClick();
        final ListingDetailsActivity details = (ListingDetailsActivity) follow(listings);
        await("details", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Details load asynchronously, so the street text is polled until it shows.
                return "12 Elm Street".equals(((TextView) details.findViewById(R.id.street)).getText().toString());
            }
        });
        return details;
    }

    private String get(String url) throws Exception {
        // The \A delimiter matches only at the start of input, so next() returns the whole body;
        // an empty body gives "".
        Scanner in = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A");
        return in.hasNext() ? in.next() : "";
    }

    @Test
    public void photosAndAVideoReachTheServerAndARenterLoadsThemFromThere() throws Exception {
        ((SwitchCompat) addWithMedia().findViewById(R.id.switch_button)).setChecked(true);
        // The same row object is polled, under the server's lock, until its listing flag turns
        // true.
        final JsonObject row = server.table("properties").get(0);
        await("listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (server) {
                    return row.get("listing").getAsBoolean();
                }
            }
        });
        JsonArray images = row.getAsJsonArray("images");
        // The two images from the overview come first, then the three picked ones at indexes 2 to
        // 4; each of these three must point under the server's /static/media/ path.
        assertEquals(5, images.size());
        String base = "http://127.0.0.1:" + server.port() + "/static/media/";
        for (int i = 2; i < 5; i++) {
            assertTrue(images.get(i).getAsJsonObject().get("url").getAsString().startsWith(base));
        }
        String photo = images.get(2).getAsJsonObject().get("url").getAsString();

        Activity results = searchSchool(follow(signIn("rita@mail.test", 2)), "North");
        awaitResults(results, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        final Activity details = follow(results);
        // path is the URL from "/static/" on, the form the server's request log uses after "GET ".
        final String path = photo.substring(photo.indexOf("/static/"));
        await("the photo loaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll lays the screen out again before checking the request log.
                layout(details);
                return server.requests().contains("GET " + path);
            }
        });
        // The served bytes match what DeviceMedia.add stored, so the upload carried the files'
        // content.
        assertEquals("photo bytes", get(photo));
        assertEquals("video bytes", get(images.get(4).getAsJsonObject().get("url").getAsString()));
    }

    @Test
    public void theOwnersFullScreenPagerPlaysTheVideo() throws Exception {
        ListingDetailsActivity details = addWithMedia();
        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_full));
        Activity full = follow(details);
        ViewPager pager = (ViewPager) full.findViewById(R.id.pager);
        // Page 4 is the video item.
        pager.setCurrentItem(4);
        layout(full);
        String playing = null;
        // The pager keeps neighbouring pages as children, so the page whose VideoView is visible
        // is the one playing.
        for (int i = 0; i < pager.getChildCount(); i++) {
            VideoView page = (VideoView) pager.getChildAt(i).findViewById(R.id.videoview);
            if (page.getVisibility() == View.VISIBLE) {
                playing = shadowOf(page).getVideoURIString();
            }
        }
        // The owner's pager plays the device's content URI, not a server copy.
        assertEquals(video.toString(), playing);
    }

    @Test
    public void detailsArrivingWhileStoppedAndARecreationLeaveOneSetOfPages() throws Exception {
        MapActivity map = map();
        chooseAddress(map, "12 Elm");
        final ActivityController<OverviewActivity> overview;
        synchronized (server) { // the details can't arrive before the screen is stopped
            overview = Robolectric.buildActivity(OverviewActivity.class,
                    shadowOf(map).getNextStartedActivity()).setup().pause().stop();
        }
        Callable<Boolean> shown = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "12 Elm Street".equals(((TextView) overview.get().findViewById(R.id.name)).getText().toString());
            }
        };
        await("details while stopped", shown);
        // The details arrived while the screen was stopped; it is now resumed and recreated, and
        // must still show them while holding three fragments, not a second set.
        overview.start().resume().recreate();
        await("details after recreation", shown);
        assertEquals(3, overview.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void anAddressZillowDoesNotKnowIsSaid() throws Exception {
        MapActivity map = map();
        pickAddress(map, "7 Mill");
        // Failing to match the address shows only a toast; the check below confirms no further
        // screen started.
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
        // go stays hidden and the amenities circle won't switch pages until the first page is
        // complete; clearing one required field undoes both.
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
        // Stopping the overview writes the unfinished property into CACHEPROP, as the assertion
        // confirms.
        controller.pause().stop();
        assertTrue(app.getSharedPreferences("CACHEPROP", 0).contains("property"));

        Activity splash = launch(SplashScreenActivity.class);
        // Advancing the main looper four seconds runs the splash screen's delayed steps, so its
        // dialog is up before the button is clicked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling lets the click's work start the next activity before follow reads it.
        shadowOf(getMainLooper()).idle();
        return follow(splash);
    }

    @Test
    public void resumingAnUnfinishedPropertyOpensItsEditor() throws Exception {
        // The positive answer reopens the overview with the cached address and the studio type
        // chosen before leaving.
        Activity editor = comeBack(DialogInterface.BUTTON_POSITIVE);
        assertEquals(OverviewActivity.class, editor.getClass());
        assertEquals("12 Elm Street", ((TextView) editor.findViewById(R.id.name)).getText().toString());
        assertEquals("Studio", ((TextView) editor.findViewById(R.id.typeText)).getText().toString());
    }

    @Test
    public void droppingAnUnfinishedPropertyGoesOnAsUsual() throws Exception {
        // The negative answer goes to the listings and drops the cached property.
        assertEquals(ListingsActivity.class, comeBack(DialogInterface.BUTTON_NEGATIVE).getClass());
        assertFalse(app.getSharedPreferences("CACHEPROP", 0).contains("property"));
    }
}
