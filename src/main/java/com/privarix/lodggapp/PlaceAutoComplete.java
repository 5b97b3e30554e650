/*
 * Serializable holder for one place autocomplete result; Gson fills description and reference by
 * field name and placeId from the place_id key.
 */
package com.privarix.lodggapp;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PlaceAutoComplete implements Serializable {
    private String description;
    public String getPlaceDesc() { return description;}
    public void setPlaceDesc(String placeDesc) { this.description = placeDesc;}
    private String reference;
    public String getReference() { return reference;}
    public void setReference(String reference) { this.reference = reference;}
    /**
     * The JSON key place_id differs from the field name, so it is mapped here.
     */
    @SerializedName("place_id")
    private String placeId;
    public String getPlaceId() { return placeId;}
    public void setPlaceId(String placeId) { this.placeId = placeId;}
}
