package com.privarix.lodggapp.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One row of the owner's listings: a single property or an apartment building. The address and
 * images are read from the item itself; occupancy, rent, unit counts, preview image, type, beds
 * and baths are copied by hand from its extra_details object.
 */
public class OwnerApartment implements Serializable {
    private int id;
    private String street;
    private String city;
    private String state;
    private String zip;
    private List<UploadItem> images;
    /**
     * Studio 1, individual house 2, apartment building 3.
     */
    private int type;
    private int available;
    private String rent;
    /**
     * Number of floor plans (unit types) in a building.
     */
    private int units;
    @SerializedName("total_units")
    private int totalUnits;
    private String image;
    private String beds;
    private String baths;

    public int getId() {
        return id;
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

    public List<UploadItem> getImages() {
        return images;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAvailable() {
        return available;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public String getRent() {
        return rent;
    }

    public void setRent(String rent) {
        this.rent = rent;
    }

    public int getUnits() {
        return units;
    }

    public void setUnits(int units) {
        this.units = units;
    }

    public int getTotalUnits() {
        return totalUnits;
    }

    public void setTotalUnits(int totalUnits) {
        this.totalUnits = totalUnits;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBeds() {
        return beds;
    }

    public void setBeds(String beds) {
        this.beds = beds;
    }

    public String getBaths() {
        return baths;
    }

    public void setBaths(String baths) {
        this.baths = baths;
    }
}
