/*
 * Keeps every input of one property search: a url, name, university or location point, search
 * text, the min and max bounds, property type, sort choice and the chosen amenities. All fields
 * are set only by the constructor, and only getters follow. Because the whole search sits in one
 * object, a saved instance can be read back and the form and query rebuilt from it.
 */
package com.privarix.lodggapp.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The renter's last property search, kept as JSON in RENTER_PREFS under "query" so the search
 * form and the results screen can rebuild it.
 */
public class PropertyQueryObject implements Serializable {
    private String url;
    private String name;
    private int universityId;
    private String searchString;
    /**
     * Image URLs of the chosen amenities.
     */
    private ArrayList<String> amenitiesList;
    /**
     * min and max are stored as given; nothing here checks that min is at most max.
     */
    private int min;
    private int max;
    private int propertyType;
    /**
     * Nothing here stops both search flags from being true or both from being false, so code that
     * reads them decides which one wins.
     */
    private boolean isUniversitySearch;
    private boolean isLocationSearch;
    /**
     * Primitive doubles, so a search without a point holds 0.0, not null.
     */
    private double latitude;
    private double longitude;
    private int sortByPosition;
    /**
     * Ids of the chosen amenities.
     */
    private ArrayList<Integer> amenity;

    /**
     * Both lists are stored by reference. Later changes to the caller's lists change this object
     * too, and null lists stay null.
     */
    public PropertyQueryObject(String url, String name, int universityId, String searchString, ArrayList<String> amenitiesList, int min, int max, int propertyType, boolean isUniversitySearch, boolean isLocationSearch, double latitude, double longitude, int sortByPosition, ArrayList<Integer> amenity) {
        this.url = url;
        this.name = name;
        this.universityId = universityId;
        this.searchString = searchString;
        this.amenitiesList = amenitiesList;
        this.min = min;
        this.max = max;
        this.propertyType = propertyType;
        this.isUniversitySearch = isUniversitySearch;
        this.isLocationSearch = isLocationSearch;
        this.latitude = latitude;
        this.longitude = longitude;
        this.sortByPosition = sortByPosition;
        this.amenity = amenity;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public int getUniversityId() {
        return universityId;
    }

    public String getSearchString() {
        return searchString;
    }

    /**
     * Returns the stored list itself, so edits made through it change the saved query.
     */
    public ArrayList<String> getAmenitiesList() {
        return amenitiesList;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getPropertyType() {
        return propertyType;
    }

    public boolean isUniversitySearch() {
        return isUniversitySearch;
    }

    public boolean isLocationSearch() {
        return isLocationSearch;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getSortByPosition() {
        return sortByPosition;
    }

    public ArrayList<Integer> getAmenity() {
        return amenity;
    }
}
