/*
 * Mapped by Gson from one contract request, with getters only, so every value comes from the
 * reply. The property is named by id, and the request itself by property_renter_id, which is the
 * value RenterBackground takes as its id.
 */
package com.privarix.lodggapp.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A property the renter has a contract request on, with the rooms requested.
 */
public class RenterContractProperty implements Serializable {
    /**
     * The property id.
     */
    private int id;
    @SerializedName("property_renter_id")
    private int propertyRenterId;
    private String street;
    private String city;
    private String state;
    private String zip;
    /**
     * Null, not empty, when the reply has no rooms key.
     */
    @SerializedName("rooms")
    private ArrayList<RentDetails> roomDetails;

    public int getId() {
        return id;
    }

    public int getPropertyRenterId() {
        return propertyRenterId;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public ArrayList<RentDetails> getRoomDetails() {
        return roomDetails;
    }
}
