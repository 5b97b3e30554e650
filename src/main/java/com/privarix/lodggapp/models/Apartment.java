/*
 * Plain holder for one building: every field is set by its own setter, and only the unit list can
 * be read back, so callers fill it, add units, then serialize it.
 */
package com.privarix.lodggapp.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An apartment building being added: its address, position and unit types, each with the
 * properties entered for it. Sent whole to add-multiple-apt-properties.
 */
public class Apartment implements Serializable {
    private String name;
    private String street;
    private String city;
    private String state;
    private String zip;
    private double latitude;
    private double longitude;
    /**
     * Null until setUnits is called, so getUnits returns null before that.
     */
    private ArrayList<Unit> units;

    public void setName(String name) {
        this.name = name;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public ArrayList<Unit> getUnits() {
        return units;
    }

    /**
     * Stores the given list itself, so later changes to that list show up here.
     */
    public void setUnits(ArrayList<Unit> units) {
        this.units = units;
    }
}
