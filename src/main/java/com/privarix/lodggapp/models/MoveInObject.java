/*
 * Holds contract terms with no logic of its own: each setter stores its value unchecked and each
 * getter returns it. Fields with SerializedName use snake_case JSON keys, and the rest use their
 * field names. Amounts are doubles, and dates are text that the class never parses.
 */
package com.privarix.lodggapp.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The terms of a lease contract: parties, address, rooms, dates, money amounts, pets, and both
 * signatures with their dates. The contract screens fill an HTML template from it, and it is sent
 * and read back as JSON.
 */
public class MoveInObject implements Serializable {
    /**
     * Has a setter but no getter, so the id only goes out in the JSON.
     */
    @SerializedName("property_id")
    private int propertyId;
    @SerializedName("owner_name")
    private String ownerName;
    @SerializedName("renter_name")
    private String renterName;
    /**
     * Street line of the address.
     */
    private String address;
    @SerializedName("address_extra")
    private String addressExtra;
    /**
     * City, state, county and rooms carry no SerializedName, so their JSON keys are exactly these
     * field names; renaming one of these fields changes its key.
     */
    private String city;
    private String state;
    /**
     * Keyed zip_code here, not zip.
     */
    @SerializedName("zip_code")
    private String zipCode;
    private String county;
    /**
     * A count, while roomLabels holds the labels as one string; the class does not check that the
     * two agree.
     */
    private int rooms;
    @SerializedName("room_labels")
    private String roomLabels;
    /**
     * Both dates are plain text, and nothing here checks that the end comes after the start.
     */
    @SerializedName("start_date")
    private String startDate;
    @SerializedName("end_date")
    private String endDate;
    /**
     * Monthly rent.
     */
    private double rent;
    /**
     * Amounts left unset stay 0.0, the default for a double field.
     */
    @SerializedName("late_fee")
    private double lateFee;
    @SerializedName("security_deposit")
    private double securityDeposit;
    /**
     * Kept apart from rent and never derived from it, so a first month of 600 against a rent of
     * 1200 is stored as given.
     */
    @SerializedName("first_month_rent")
    private double firstMonthRent;
    /**
     * Defaults to false, so unless the setter is called the terms say no pets.
     */
    @SerializedName("pets_allowed")
    private boolean petsAllowed;
    /**
     * The owner's signature (full name typed) and its date.
     */
    @SerializedName("owner_sign")
    private String ownerSign;
    /**
     * The owner's signing date goes under signed_date, while the renter's uses renter_signed_date;
     * the two keys are not symmetric.
     */
    @SerializedName("signed_date")
    private String signedDate;
    /**
     * While null, Gson leaves the key out of its JSON by default, so an unsigned renter side is
     * simply absent.
     */
    @SerializedName("renter_sign")
    private String renterSign;
    @SerializedName("renter_signed_date")
    private String renterSignedDate;

    public void setPropertyId(int propertyId) {
        this.propertyId = propertyId;
    }

    /**
     * Gson reads and writes the fields directly, so these accessors are for Java callers only and
     * can change without changing the JSON.
     */
    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getRenterName() {
        return renterName;
    }

    public void setRenterName(String renterName) {
        this.renterName = renterName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressExtra() {
        return addressExtra;
    }

    public void setAddressExtra(String addressExtra) {
        this.addressExtra = addressExtra;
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

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public int getRooms() {
        return rooms;
    }

    public void setRooms(int rooms) {
        this.rooms = rooms;
    }

    public String getRoomLabels() {
        return roomLabels;
    }

    public void setRoomLabels(String roomLabels) {
        this.roomLabels = roomLabels;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public double getRent() {
        return rent;
    }

    public void setRent(double rent) {
        this.rent = rent;
    }

    public double getLateFee() {
        return lateFee;
    }

    public void setLateFee(double lateFee) {
        this.lateFee = lateFee;
    }

    public double getSecurityDeposit() {
        return securityDeposit;
    }

    public void setSecurityDeposit(double securityDeposit) {
        this.securityDeposit = securityDeposit;
    }

    public double getFirstMonthRent() {
        return firstMonthRent;
    }

    public void setFirstMonthRent(double firstMonthRent) {
        this.firstMonthRent = firstMonthRent;
    }

    public boolean isPetsAllowed() {
        return petsAllowed;
    }

    public void setPetsAllowed(boolean petsAllowed) {
        this.petsAllowed = petsAllowed;
    }

    public String getOwnerSign() {
        return ownerSign;
    }

    public void setOwnerSign(String ownerSign) {
        this.ownerSign = ownerSign;
    }

    public String getSignedDate() {
        return signedDate;
    }

    public void setSignedDate(String signedDate) {
        this.signedDate = signedDate;
    }

    public String getRenterSign() {
        return renterSign;
    }

    public void setRenterSign(String renterSign) {
        this.renterSign = renterSign;
    }

    public String getRenterSignedDate() {
        return renterSignedDate;
    }

    /**
     * Setting a signature does not set its date; each needs its own call.
     */
    public void setRenterSignedDate(String renterSignedDate) {
        this.renterSignedDate = renterSignedDate;
    }
}
