package com.privarix.lodggapp.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A Property that also carries the renter's id, read from the renter_id key.
 */
public class BackgroundProperty extends Property implements Serializable {

    @SerializedName("renter_id")
    private int renterId;

    public int getRenterId() {
        return renterId;
    }

    public void setRenterId(int renterId) {
        this.renterId = renterId;
    }
}
