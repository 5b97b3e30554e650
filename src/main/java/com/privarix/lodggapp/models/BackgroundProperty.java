package com.privarix.lodggapp.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A Property that also carries the renter's id, read from the renter_id key, and the id of the
 * renter's request for it; its rooms are the ones requested.
 */
public class BackgroundProperty extends Property implements Serializable {

    @SerializedName("renter_id")
    private int renterId;
    @SerializedName("property_renter_id")
    private int propertyRenterId;

    public int getPropertyRenterId() {
        return propertyRenterId;
    }

    public int getRenterId() {
        return renterId;
    }

    public void setRenterId(int renterId) {
        this.renterId = renterId;
    }
}
