package com.privarix.lodggapp.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One room of a property: its label, monthly rent, floor and room number, and whether it is
 * occupied. Contract lists show the room by name.
 */
public class RentDetails implements Serializable {
    private int id;
    private String name;
    private String label;
    private int rent;
    private int floor;
    private int room;
    @SerializedName("is_occupied")
    private boolean isOccupied;
    /**
     * Transient, so Gson and Java serialization both skip it; room picking is UI state only.
     */
    private transient boolean isSelected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getRent() {
        return rent;
    }

    public void setRent(int rent) {
        this.rent = rent;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public void setRoom(int room) {
        this.room = room;
    }

    public boolean isOccupied() {
        return isOccupied;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
