/*
 * Gathers the identity details of one renter for a background check. first_name and last_name map
 * through annotations, and the other fields map by their own names. Each value is put in through a
 * setter before the object is sent. id and email can be written here but have no getter.
 */
package com.privarix.lodggapp.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The renter's details for a background check, sent as the body of get-background-check. id is
 * the property renter id.
 */
public class RenterBackground implements Serializable {
    /**
     * Stays 0 if setId is never called.
     */
    private int id;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    /**
     * Stored as free text; no date format is checked here.
     */
    private String dob;
    /**
     * Stored exactly as given, with no format check.
     */
    private String ssn;
    private String address;
    private String city;
    private String state;
    private String zip;
    private String email;

    public void setId(int id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getSsn() {
        return ssn;
    }

    public void setSsn(String ssn) {
        this.ssn = ssn;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public void setEmail(String email) {
        this.email = email;
    }
}
