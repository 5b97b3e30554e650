package com.privarix.lodggapp.base.models;

import android.location.Location;

/**
 * Result of a location lookup: the position found, its street address and its city.
 */
public class ReturnLocation {
    private Location location;
    private String address;
    private String city;

    public ReturnLocation(Location location, String address, String city) {
        this.location = location;
        this.address = address;
        this.city = city;
    }

    public Location getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }
}
