package com.privarix.lodggapp.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One address match from the Zillow search: where it is, its size and Zillow's monthly rent
 * estimate. A new listing starts from it. Parcelable because it travels as a Parcelable extra and
 * in the address dialog's arguments; the setters are for the code that reads the search result.
 */
public class Estimate implements Parcelable {
    private String zpid;
    /**
     * The street line of the address.
     */
    private String description;
    private String city;
    private String state;
    private String zipcode;
    private double latitude;
    private double longitude;
    private int bedrooms;
    private double bathrooms;
    /**
     * Kept as text, as the search returns it. OverviewActivity parses it with both
     * Double.parseDouble and Integer.parseInt, so it must be a whole number such as "1500".
     */
    @SerializedName("zillow_rent")
    private String zillowRent;
    private String market;

    public Estimate() {
    }

    public String getZpid() {
        return zpid;
    }

    public void setZpid(String zpid) {
        this.zpid = zpid;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getBedrooms() {
        return bedrooms;
    }

    public void setBedrooms(int bedrooms) {
        this.bedrooms = bedrooms;
    }

    public double getBathrooms() {
        return bathrooms;
    }

    public void setBathrooms(double bathrooms) {
        this.bathrooms = bathrooms;
    }

    public String getZillowRent() {
        return zillowRent;
    }

    public void setZillowRent(String zillowRent) {
        this.zillowRent = zillowRent;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor's read order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(zpid);
        dest.writeString(description);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(zipcode);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(bedrooms);
        dest.writeDouble(bathrooms);
        dest.writeString(zillowRent);
        dest.writeString(market);
    }

    protected Estimate(Parcel in) {
        zpid = in.readString();
        description = in.readString();
        city = in.readString();
        state = in.readString();
        zipcode = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        bedrooms = in.readInt();
        bathrooms = in.readDouble();
        zillowRent = in.readString();
        market = in.readString();
    }

    public static final Parcelable.Creator<Estimate> CREATOR = new Parcelable.Creator<Estimate>() {
        @Override
        public Estimate createFromParcel(Parcel in) {
            return new Estimate(in);
        }

        @Override
        public Estimate[] newArray(int size) {
            return new Estimate[size];
        }
    };
}
