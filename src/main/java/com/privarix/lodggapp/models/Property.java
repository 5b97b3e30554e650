/*
 * Holds one rental property as Gson maps it from JSON. Fields without @SerializedName take their
 * JSON key from the field name, and the annotated ones map snake_case or renamed keys such as
 * current_occupancy, rooms and images. Most fields have both a getter and a setter. A few have
 * only one of them: market, rent, listing, distance and the university coordinates. Because
 * Property is Serializable, a whole instance can be put in an Intent extra or a Bundle. For that
 * to work, its RentDetails, Amenity and UploadItem lists must hold Serializable elements too.
 */
package com.privarix.lodggapp.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A rental property: address and position, size, rooms with their rents, amenities and media,
 * plus the like state for renters. The owner's id, names and picture come from the nested
 * owner.user object and are set by hand; the rent range is set by hand from extra_details.
 */
public class Property implements Serializable {
    /**
     * Property id; it is 0 until Gson or setId gives it a value, since an int field defaults to 0.
     */
    private int id;
    private String street;
    private String city;
    private String state;
    private String zip;
    private String market;
    /**
     * The coordinates are primitive doubles, so a missing latitude or longitude reads as 0.0, not
     * null. A real 0.0 cannot be told apart from an absent one.
     */
    private double latitude;
    private double longitude;
    /**
     * Zillow's id for the address.
     */
    private String zpid;
    /**
     * Boxed Double, so an absent zillow_rent stays null. Unboxing it into a double without a null
     * check throws NullPointerException.
     */
    @SerializedName("zillow_rent")
    private Double zillowRent;
    /**
     * Boxed like zillowRent and with a getter only, so it is filled by Gson from the "rent" key or
     * stays null.
     */
    private Double rent;
    /**
     * Studio 1, individual house 2, apartment 3.
     */
    private int type;
    /**
     * The JSON key is "bedrooms" and the field is bedRooms. The annotation is what ties them,
     * because Gson matches names exactly, case included.
     */
    @SerializedName("bedrooms")
    private int bedRooms;
    /**
     * Boxed, so a property without a bath count reads as null.
     */
    private Double bathrooms;
    /**
     * Stays 0 when current_occupancy is missing from the reply.
     */
    @SerializedName("current_occupancy")
    private int currentOccupancy;
    private int area;
    /**
     * Date the property is available from, as yyyy-MM-dd.
     */
    private String availability;
    private String description;
    /**
     * Apartment number, set for properties in a unit.
     */
    private String apartment;
    /**
     * Whether the owner has the listing enabled.
     */
    private boolean listing;
    /**
     * Like count from the "favourites" key; it is 0 when the key is absent.
     */
    private int favourites;
    /**
     * True when the current renter has liked this property, per my_like. setMyLike lets the flag
     * change locally without a new reply.
     */
    @SerializedName("my_like")
    private boolean myLike;
    /**
     * Miles from the searched university or location.
     */
    private double distance;
    /**
     * The university coordinates have getters only, so they come from the reply and stay 0.0 when
     * those keys are absent.
     */
    @SerializedName("university_latitude")
    private double universityLatitude;
    @SerializedName("university_longitude")
    private double universityLongitude;
    /**
     * Filled from the JSON "rooms" array. It is null, not empty, when the key is absent, because
     * no default list is assigned here, unlike the lists in Profile.
     */
    @SerializedName("rooms")
    private List<RentDetails> rentDetails;
    private List<Amenity> amenities;
    @SerializedName("images")
    private List<UploadItem> mediaList;
    /**
     * Null until setRentRange is called, since the JSON carries no key of this name.
     */
    private String rentRange;
    /**
     * The owner fields carry plain names with no annotation, so Gson could only fill them from
     * top-level keys with the same names. That is why the values from the nested owner.user object
     * have to be copied in through the setters.
     */
    private int userId;
    private String userName;
    private String userFirstName;
    private String userLastName;
    private String userImage;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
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

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setMarket(String market) {
        this.market = market;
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

    public String getZpid() {
        return zpid;
    }

    public void setZpid(String zpid) {
        this.zpid = zpid;
    }

    public Double getZillowRent() {
        return zillowRent;
    }

    public void setZillowRent(Double zillowRent) {
        this.zillowRent = zillowRent;
    }

    /**
     * May return null when the reply had no rent.
     */
    public Double getRent() {
        return rent;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getBedRooms() {
        return bedRooms;
    }

    public void setBedRooms(int bedRooms) {
        this.bedRooms = bedRooms;
    }

    public Double getBathrooms() {
        return bathrooms;
    }

    public void setBathrooms(Double bathrooms) {
        this.bathrooms = bathrooms;
    }

    public int getCurrentOccupancy() {
        return currentOccupancy;
    }

    public void setCurrentOccupancy(int currentOccupancy) {
        this.currentOccupancy = currentOccupancy;
    }

    public int getArea() {
        return area;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public String getAvailability() {
        return availability;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getApartment() {
        return apartment;
    }

    public void setApartment(String apartment) {
        this.apartment = apartment;
    }

    public boolean isListing() {
        return listing;
    }

    public int getFavourites() {
        return favourites;
    }

    public void setFavourites(int favourites) {
        this.favourites = favourites;
    }

    public boolean isMyLike() {
        return myLike;
    }

    public void setMyLike(boolean myLike) {
        this.myLike = myLike;
    }

    public double getDistance() {
        return distance;
    }

    public double getUniversityLatitude() {
        return universityLatitude;
    }

    public double getUniversityLongitude() {
        return universityLongitude;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes show up in this property.
     */
    public List<RentDetails> getRentDetails() {
        return rentDetails;
    }

    public void setRentDetails(List<RentDetails> rentDetails) {
        this.rentDetails = rentDetails;
    }

    public List<Amenity> getAmenities() {
        return amenities;
    }

    public void setAmenities(List<Amenity> amenities) {
        this.amenities = amenities;
    }

    public List<UploadItem> getMediaList() {
        return mediaList;
    }

    public void setMediaList(List<UploadItem> mediaList) {
        this.mediaList = mediaList;
    }

    public String getRentRange() {
        return rentRange;
    }

    public void setRentRange(String rentRange) {
        this.rentRange = rentRange;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public String getUserLastName() {
        return userLastName;
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }
}
