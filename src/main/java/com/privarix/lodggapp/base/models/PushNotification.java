/*
 * Holds the data for one notification and implements Serializable, so it can be put into an intent
 * or bundle. Gson fills fields from JSON keys equal to their Java names unless @SerializedName
 * says otherwise, so notifiedDate reads "notified_date". The fields taken from json_data are
 * exposed through setters, which the parsing code calls after Gson has built the object. Java
 * serialization of an instance succeeds only if every RentDetails in roomDetails is serializable
 * as well.
 */
package com.privarix.lodggapp.base.models;

import com.google.gson.annotations.SerializedName;
import com.privarix.lodggapp.models.RentDetails;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One entry of the notifications list. id, type, status, message and date are read from the item
 * itself; everything else comes from the JSON text under json_data and is set by hand.
 */
public class PushNotification implements Serializable {
    private int id;
    private int type;
    /**
     * 1 marks an unread notification.
     */
    private int status;
    private String message;
    @SerializedName("notified_date")
    private String notifiedDate;
    /**
     * The id inside json_data: a property, maintenance request or match, depending on type.
     */
    private int objectId;
    private int detailId;
    private String reportID;
    private String firstName;
    private String lastName;
    private String dob;
    private String email;
    private int propertyRenterId;
    /**
     * The setter stores the caller's list itself, not a copy.
     */
    private ArrayList<RentDetails> roomDetails;
    private String userName;
    private String ownerName;
    private String street;
    private String notificationImage;
    private String url;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getNotifiedDate() {
        return notifiedDate;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public void setDetailId(int detailId) {
        this.detailId = detailId;
    }

    public String getReportID() {
        return reportID;
    }

    public void setReportID(String reportID) {
        this.reportID = reportID;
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

    public void setEmail(String email) {
        this.email = email;
    }

    public int getPropertyRenterId() {
        return propertyRenterId;
    }

    public void setPropertyRenterId(int propertyRenterId) {
        this.propertyRenterId = propertyRenterId;
    }

    public ArrayList<RentDetails> getRoomDetails() {
        return roomDetails;
    }

    public void setRoomDetails(ArrayList<RentDetails> roomDetails) {
        this.roomDetails = roomDetails;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getNotificationImage() {
        return notificationImage;
    }

    public void setNotificationImage(String notificationImage) {
        this.notificationImage = notificationImage;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
