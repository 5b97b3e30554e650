/*
 * Reports where the device last was. doInBackground picks the newest fix among the GPS, network
 * and passive providers, reverse-geocodes it into a city and an address line, and wraps all three
 * in ReturnLocation. onPostExecute, on the UI thread, passes a result to the static delegate,
 * which is shared by every instance, so the last screen to set it receives the results. When no
 * fix exists and the context is an activity, that activity gets the settings result in
 * onActivityResult.
 */
package com.privarix.lodggapp.base.asynctasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.privarix.lodggapp.base.interfaces.AsyncResponse;
import com.privarix.lodggapp.base.models.ReturnLocation;

import java.util.List;
import java.util.Locale;

/**
 * Finds the device's last known location and its address and hands them to the delegate. When
 * the device knows no location, the location settings are opened (request code 67) instead.
 */
public class LocationAsync extends AsyncTask<String, Void, ReturnLocation> {

    /** Receives the result; the screen that started the task sets it. */
    public static AsyncResponse delegate;

    private static final int LOCATION_SETTINGS_REQUEST = 67;
    private final Context mContext;

    public LocationAsync(Context context) {
        mContext = context;
    }

    @Override
    protected ReturnLocation doInBackground(String... params) {
        Location location = null;
        try {
            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                    LocationManager.PASSIVE_PROVIDER}) {
                Location last = locationManager.getLastKnownLocation(provider);
                // The newest fix by timestamp wins: a fix timed at 2,000 ms replaces one timed at
                // 1,000 ms, and providers without a fix are skipped.
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        } catch (SecurityException e) {
            // A missing permission stops the loop, but any fix found before that is kept.
            Log.d("LocationAsync", "no location permission");
        }
        if (location == null) {
            // A null result sends onPostExecute down the settings branch.
            return null;
        }
        String city = "";
        // Fallbacks are used when geocoding yields nothing: the coordinates as text, such as
        // "51.5, -0.12", and an empty city.
        String address = location.getLatitude() + ", " + location.getLongitude();
        try {
            List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address found = addresses.get(0);
                if (found.getLocality() != null) {
                    city = found.getLocality();
                }
                if (found.getAddressLine(0) != null) {
                    address = found.getAddressLine(0);
                }
            }
        } catch (Exception e) {
            // A geocoder failure keeps the fallbacks instead of failing the whole result.
            Log.d("LocationAsync", "no address for the location: " + e);
        }
        return new ReturnLocation(location, address, city);
    }

    @Override
    protected void onPostExecute(ReturnLocation returnLocation) {
        if (returnLocation != null) {
            // Without a delegate the result is dropped.
            if (delegate != null) {
                delegate.processFinish(returnLocation);
            }
        } else if (mContext instanceof Activity) {
            ((Activity) mContext).startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                    LOCATION_SETTINGS_REQUEST);
        }
    }
}
