package com.privarix.lodggapp.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A unit type (floor plan) of an apartment building: its name, floor, how many properties it has,
 * and, while the building is being added, the properties themselves.
 */
public class Unit implements Serializable {
    private int id;
    private String name;
    private int floor;
    @SerializedName("number_of_properties")
    private int numberofProperties;
    private ArrayList<Property> properties;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public int getNumberofProperties() {
        return numberofProperties;
    }

    public void setNumberofProperties(int numberofProperties) {
        this.numberofProperties = numberofProperties;
    }

    public void setProperties(ArrayList<Property> properties) {
        this.properties = properties;
    }
}
