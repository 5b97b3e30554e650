/*
 * Helpers the renter tests share. owner creates a user through the server's sign-in endpoint and
 * returns the id the server gave it. property builds a listed, confirmed property row and writes
 * it into the server's properties table, so a search can find it. pick, searchSchool, awaitResults
 * and layout drive the search form and the results list: text goes in, a suggestion is chosen, the
 * search starts and the test waits for a list of known size. settle and lastRequest let a test
 * wait for replies already under way and then inspect the request URLs the server recorded.
 */
package com.privarix.lodggapp.renter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privarix.lodggapp.R;
import com.privarix.lodggapp.RunningApp;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Owners' properties in the server stand-in and the steps a renter takes on the search screens. */
public abstract class RenterApp extends RunningApp {

    /** Creates an owner through the server's sign-in and answers its user id. */
    protected int owner(String email) throws Exception {
        // Writing a body makes HttpURLConnection send the request as a POST; user_type 1 in the
        // body is the owner type used throughout these tests.
        HttpURLConnection conn = (HttpURLConnection) new URL(app.getString(R.string.server_url) + "/app/sign-in/").openConnection();
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(("{\"email\":\"" + email + "\",\"password\":\"x\",\"user_type\":1}").getBytes("UTF-8"));
        out.close();
        // Opening the input stream waits for the response, so the user exists on the server before
        // it is looked up; an error status makes this throw, which fails the test.
        new InputStreamReader(conn.getInputStream()).close();
        return server.user(email).get("id").getAsInt();
    }

    /** A listed, confirmed property with one room per rent and the given amenity ids. */
    protected JsonObject property(int owner, String street, String city, String zip, double lat, double lng,
                                  int type, int[] rents, int... amenities) {
        JsonObject row = new JsonObject();
        // Ids come from the server's own counter, so they do not clash with rows it creates.
        row.addProperty("id", server.nextId());
        row.addProperty("owner", owner);
        row.addProperty("street", street);
        row.addProperty("city", city);
        row.addProperty("state", "IL");
        row.addProperty("zip", zip);
        row.addProperty("latitude", lat);
        row.addProperty("longitude", lng);
        row.addProperty("type", type);
        // One bedroom more than the rooms for rent: rents {600, 700} gives 3 bedrooms.
        row.addProperty("bedrooms", rents.length + 1);
        row.addProperty("bathrooms", 1.5);
        row.addProperty("current_occupancy", 1);
        row.addProperty("area", 900);
        row.addProperty("availability", "2026-09-01");
        row.addProperty("description", "Near campus");
        row.addProperty("listing", true);
        row.addProperty("confirmed", true);
        JsonArray rooms = new JsonArray();
        for (int rent : rents) {
            JsonObject room = new JsonObject();
            room.addProperty("id", server.nextId());
            room.addProperty("name", "Room");
            room.addProperty("rent", rent);
            rooms.add(room);
        }
        row.add("rooms", rooms);
        JsonArray chosen = new JsonArray();
        // Copies the matching rows from the server's amenities list, so they keep that list's
        // order. Ids it does not know are dropped, and an id given twice is added twice.
        for (JsonElement amenity : server.list("amenities")) {
            for (int id : amenities) {
                if (amenity.getAsJsonObject().get("id").getAsInt() == id) {
                    chosen.add(amenity);
                }
            }
        }
        row.add("amenities", chosen);
        row.add("images", JsonParser.parseString("[{\"url\":\"https://rentals.example/static/p.jpg\",\"isVideo\":false}]"));
        // Writes go under the server's lock, as every write into its tables in these tests does.
        synchronized (server) {
            server.table("properties").add(row);
        }
        // The same object that went into the table is returned, so a later change to it also
        // changes the stored row.
        return row;
    }

    /** Types into an autocomplete field and picks its first suggestion, as a tap on it does. */
    protected void pick(final AutoCompleteTextView field, String typed) throws Exception {
        field.requestFocus();
        field.setText(typed);
        await("suggestions for " + typed, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Suggestions arrive asynchronously; the wait ends as soon as the adapter holds at
                // least one.
                return field.getAdapter().getCount() > 0;
            }
        });
        // The false argument keeps this setText from filtering again, so the adapter keeps the
        // suggestion that was picked.
        field.setText(field.getAdapter().getItem(0).toString(), false);
        // Calls the listener directly with position 0 and no view or parent, so the listener can
        // only rely on the position.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    /** From the search form: picks the school typed and searches; answers the results screen. */
    protected Activity searchSchool(Activity search, String typed) throws Exception {
        pick((AutoCompleteTextView) search.findViewById(R.id.autoCompleteTextView), typed);
        search.findViewById(R.id.search_button).performClick();
        return follow(search);
    }

    /** Lays the screen out so that lists bind their rows. */
    protected void layout(Activity screen) {
        View root = screen.getWindow().getDecorView();
        // RecyclerView creates view holders only during layout, so without this
        // findViewHolderForAdapterPosition returns null for rows the tests then click.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The results list once it shows the given number of rows. */
    protected RecyclerView awaitResults(final Activity results, final int count) throws Exception {
        await(count + " results", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) results.findViewById(R.id.properties_list);
                // The list or its adapter may not exist yet while the screen loads, and the count
                // must match exactly, so a page still loading keeps the wait going.
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
        // Lays the screen out once the rows are there, so callers can reach their view holders.
        layout(results);
        return (RecyclerView) results.findViewById(R.id.properties_list);
    }

    /** Idles the main looper for a while, so that answers already sent arrive. */
    protected void settle() throws Exception {
        // 25 rounds of idling with a 20 ms pause give roughly half a second, during which replies
        // from background threads can post to the main looper and be run.
        for (int i = 0; i < 25; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected String lastRequest(String part) {
        String found = null;
        // Goes through every recorded request and keeps the last match; returns null if none
        // contains the part.
        for (String request : server.requests()) {
            if (request.contains(part)) {
                found = request;
            }
        }
        return found;
    }
}
