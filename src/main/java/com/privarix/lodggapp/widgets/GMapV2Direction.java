/*
 * Fetches a route between two points from the Google Directions web service and reports its path
 * and distance through a callback. getDocument builds the request URL, reads the whole reply on a
 * thread-pool AsyncTask and parses it into JSON. onPostExecute then takes the first route's first
 * leg on the main thread. decodePoly turns that route's encoded overview polyline into LatLng
 * points for onDirections.
 */
package com.privarix.lodggapp.widgets;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.privarix.lodggapp.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the Google Directions service for a route and hands back its points and distance.
 */
public class GMapV2Direction {

    public interface DirectionCallback {
        void onDirections(List<LatLng> pointsList);

        void onDistance(String distance);
    }

    /**
     * Fetches the route in the background; the callback runs on the main thread, and only when a
     * route was found.
     *
     * @param key  API key, left out of the request when empty
     * @param mode travel mode, e.g. "driving"
     */
    public void getDocument(final LatLng start, final LatLng end, final String key, final String mode,
                            final DirectionCallback callback) {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                // Coordinates go in as plain double text; the key parameter is appended only for a
                // non-null, non-empty key.
                String url = "https://maps.googleapis.com/maps/api/directions/json?origin="
                        + start.latitude + "," + start.longitude
                        + "&destination=" + end.latitude + "," + end.longitude
                        + "&sensor=false&units=metric&mode=" + mode
                        + (key == null || key.isEmpty() ? "" : "&key=" + key);
                HttpURLConnection conn = null;
                try {
                    // Any failure here is logged and yields null, including an error status that
                    // makes getInputStream throw or a reply that isn't JSON; finally disconnects
                    // in every case.
                    conn = (HttpURLConnection) new URL(VolleySingleton.rewriteUrl(url)).openConnection();
                    InputStreamReader in = new InputStreamReader(conn.getInputStream(), "UTF-8");
                    StringBuilder sb = new StringBuilder();
                    char[] buff = new char[1024];
                    int read;
                    while ((read = in.read(buff)) != -1) {
                        sb.append(buff, 0, read);
                    }
                    in.close();
                    return new JSONObject(sb.toString());
                } catch (Exception e) {
                    Log.d("GMapV2Direction", "directions failed: " + e);
                    return null;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }

            @Override
            protected void onPostExecute(JSONObject document) {
                // A null document means the fetch failed, so neither callback runs.
                if (document == null) {
                    return;
                }
                try {
                    JSONArray routes = document.getJSONArray("routes");
                    if (routes.length() == 0) {
                        return;
                    }
                    JSONObject route = routes.getJSONObject(0);
                    JSONObject leg = route.getJSONArray("legs").getJSONObject(0);
                    List<LatLng> points = decodePoly(route.getJSONObject("overview_polyline").getString("points"));
                    // An empty point list skips onDirections only.
                    if (!points.isEmpty()) {
                        callback.onDirections(points);
                    }
                    // If "distance" or "text" is missing, the catch logs it after onDirections has
                    // already run, so one callback can come without the other.
                    callback.onDistance(leg.getJSONObject("distance").getString("text"));
                } catch (Exception e) {
                    Log.d("GMapV2Direction", "bad directions answer: " + e);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Decodes an encoded polyline (five-bit chunks, 1e-5 degree steps) into points. */
    private static List<LatLng> decodePoly(String encoded) {
        List<LatLng> poly = new ArrayList<>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;
        // Each pass reads a latitude delta then a longitude delta; the running sums make each
        // point relative to the one before.
        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // Each character carries 5 bits, offset by 63; a chunk with bit 0x20 set means
                // more chunks follow, lowest bits first.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20 && index < len);
            // The sign is in bit 0: an even value 4 gives +2 and an odd value 3 gives ~1 = -2,
            // i.e. ±0.00002 degrees after the 1E5 division.
            lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20 && index < len);
            lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }
}
