package com.privarix.lodggapp.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A stored payment card: only its brand and last four digits are kept.
 */
public class Card implements Serializable {
    private int id;
    /**
     * Compared as is against "Visa", "American Express", "Discover" and "MasterCard".
     */
    private String brand;
    @SerializedName("last_four")
    private String lastFour;

    public int getId() {
        return id;
    }

    public String getBrand() {
        return brand;
    }

    public String getLastFour() {
        return lastFour;
    }
}
