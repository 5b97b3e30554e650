/*
 * Keeps the owner's unfinished drafts between sessions, each kind in its own private preferences
 * file, stored as Gson JSON strings. Maps keyed by id as strings are saved read-modify-write: the
 * whole map is loaded, one entry is set, and the whole map is written back. An absent key reads as
 * "", which Gson turns into null. The list and map getters replace that null with an empty
 * collection, while the single-object getters return null. Writes use apply, so the in-memory
 * values change at once and the disk write follows in the background.
 */
package com.privarix.lodggapp;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privarix.lodggapp.models.Apartment;
import com.privarix.lodggapp.models.Estimate;
import com.privarix.lodggapp.models.MoveInObject;
import com.privarix.lodggapp.models.Property;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Drafts the owner leaves unfinished, kept as JSON in SharedPreferences: move-in (contract)
 * forms, the multiple-property and apartment-unit flows, and the rent split chosen per property.
 */
public class AppPreferences {

    /** Move-in drafts opened from a notification, by request id as a string. */
    private static final String MOVE_IN_CACHED = "MOVEINCACHED";
    /** The one move-in draft of a property, with the ids it belongs to. */
    private static final String PROPERTY_MOVE_IN_CACHED = "PROPERTYMOVEINCACHED";
    /**
     * This file holds the "requests" property list and the "number" int.
     */
    private static final String MULTIPLE_PROPERTY = "ADDMUTIPLEPROPERTY";
    /**
     * This file holds "apartment", "requests", "estimate", "number" and "index".
     */
    private static final String UNIT_PROPERTY = "ADDUNITPROPERTY";
    /** Even (true) or per-room (false) rent, by property id as a string. */
    private static final String RENT_TYPE_CACHED = "RENTTYPECACHED";

    /**
     * Each name opens its own private file, so different draft kinds can reuse key names such as
     * "requests".
     */
    private static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static HashMap<String, String> getCachedMoveInRequests(Context context) {
        // An empty string here makes Gson return null, which the next return turns into an empty
        // map.
        String json = prefs(context, MOVE_IN_CACHED).getString("requests", "");
        HashMap<String, String> map = new Gson().fromJson(json, new TypeToken<HashMap<String, String>>() {
        }.getType());
        // An empty map rather than null lets the savers put into the result straight away.
        return map == null ? new HashMap<String, String>() : map;
    }

    public static void saveMoveInRequest(Context context, int requestId, MoveInObject moveInObject) {
        HashMap<String, String> map = getCachedMoveInRequests(context);
        // A second save with the same request id replaces the earlier draft for that id.
        map.put(String.valueOf(requestId), new Gson().toJson(moveInObject));
        prefs(context, MOVE_IN_CACHED).edit().putString("requests", new Gson().toJson(map)).apply();
    }

    /** Also records the property the draft was written for, under "contractPropertyId". */
    public static void saveMoveInRequest(Context context, int requestId, MoveInObject moveInObject, int propertyId) {
        HashMap<String, String> map = getCachedMoveInRequests(context);
        map.put(String.valueOf(requestId), new Gson().toJson(moveInObject));
        // This entry lives in the same map as the request-id drafts, so getCachedMoveInRequests
        // returns it among them; only one property id is kept, and each call overwrites it.
        map.put("contractPropertyId", String.valueOf(propertyId));
        prefs(context, MOVE_IN_CACHED).edit().putString("requests", new Gson().toJson(map)).apply();
    }

    public static void savePropertyMoveInRequest(Context context, MoveInObject moveInObject, int propertyId,
                                                 String reportId, int renterId, int propertyRenterId) {
        // All five keys are rewritten together, so only the latest property draft survives.
        prefs(context, PROPERTY_MOVE_IN_CACHED).edit()
                .putString("moveInObject", new Gson().toJson(moveInObject))
                .putInt("propertyId", propertyId)
                .putString("reportId", reportId)
                .putInt("renterId", renterId)
                .putInt("propertyRenterId", propertyRenterId)
                .apply();
    }

    /** The draft saved by savePropertyMoveInRequest, or null if there is none. */
    public static MoveInObject getMoveInRequest(Context context) {
        String json = prefs(context, PROPERTY_MOVE_IN_CACHED).getString("moveInObject", "");
        // Gson gives null for the empty default, which is the "none" case of the comment above.
        return new Gson().fromJson(json, MoveInObject.class);
    }

    public static void saveMultiplePropertyRequest(Context context, ArrayList<Property> requests, int propertyNumber) {
        prefs(context, MULTIPLE_PROPERTY).edit()
                .putString("requests", new Gson().toJson(requests))
                .putInt("number", propertyNumber)
                .apply();
    }

    public static ArrayList<Property> getMultiplePropertyRequest(Context context) {
        // Reads the "requests" key; an empty list is returned when nothing was saved.
        return getProperties(prefs(context, MULTIPLE_PROPERTY));
    }

    public static void saveUnitPropertyRequest(Context context, Apartment apartment, ArrayList<Property> requests,
                                               Estimate estimate, int propertyNumber, int index) {
        Gson gson = new Gson();
        // One Gson instance serialises all three objects of the unit flow.
        prefs(context, UNIT_PROPERTY).edit()
                .putString("apartment", gson.toJson(apartment))
                .putString("requests", gson.toJson(requests))
                .putString("estimate", gson.toJson(estimate))
                .putInt("number", propertyNumber)
                .putInt("index", index)
                .apply();
    }

    public static ArrayList<Property> getUnitPropertyRequest(Context context) {
        return getProperties(prefs(context, UNIT_PROPERTY));
    }

    public static Apartment getApartmentRequest(Context context) {
        // Null when no unit draft has been saved.
        return new Gson().fromJson(prefs(context, UNIT_PROPERTY).getString("apartment", ""), Apartment.class);
    }

    public static Estimate getEstimateRequest(Context context) {
        // Null when no unit draft has been saved.
        return new Gson().fromJson(prefs(context, UNIT_PROPERTY).getString("estimate", ""), Estimate.class);
    }

    public static void saveRentTypeSelection(Context context, int propertyId, boolean evenRent) {
        HashMap<String, Boolean> map = getCachedRentTypeRequests(context);
        // Example: saving property 42 as true and then as false leaves {"42": false}, since the
        // later choice replaces the earlier.
        map.put(String.valueOf(propertyId), evenRent);
        prefs(context, RENT_TYPE_CACHED).edit().putString("rentTypes", new Gson().toJson(map)).apply();
    }

    public static HashMap<String, Boolean> getCachedRentTypeRequests(Context context) {
        String json = prefs(context, RENT_TYPE_CACHED).getString("rentTypes", "");
        // The TypeToken makes Gson build Boolean values instead of guessing the value type.
        HashMap<String, Boolean> map = new Gson().fromJson(json, new TypeToken<HashMap<String, Boolean>>() {
        }.getType());
        return map == null ? new HashMap<String, Boolean>() : map;
    }

    private static ArrayList<Property> getProperties(SharedPreferences preferences) {
        // The TypeToken keeps the element type so entries come back as Property objects rather
        // than generic maps.
        ArrayList<Property> list = new Gson().fromJson(preferences.getString("requests", ""),
                new TypeToken<ArrayList<Property>>() {
                }.getType());
        return list == null ? new ArrayList<Property>() : list;
    }
}
