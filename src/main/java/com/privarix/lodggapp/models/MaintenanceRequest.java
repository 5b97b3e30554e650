package com.privarix.lodggapp.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A maintenance request. Subject, severity, step and dates are read from the item itself. The
 * per-step texts and images arrive as JSON text under description_data and are attached as a
 * MaintenanceDescription. The property's address and the other party's user id, name and picture
 * sit in nested objects and are set by hand.
 */
public class MaintenanceRequest implements Serializable {
    private int id;
    private String subject;
    private String description;
    /**
     * Severity: 0 low, 1 moderate, 2 critical.
     */
    private int state;
    /**
     * Current step: 0 reported, 1 scheduled, 2 in progress, 3 fixed, 4 closed.
     */
    private int status;
    @SerializedName("reported_date")
    private String reportedDate;
    @SerializedName("expected_date")
    private String expectedDate;
    @SerializedName("closed_date")
    private String closedDate;
    /**
     * Not under the description_data key, which holds the same data as a string. Starts empty so
     * the step getters below never see null.
     */
    private MaintenanceDescription maintenanceDescription = new MaintenanceDescription();
    private int userId;
    private String userName;
    private String userImage;
    private String street;
    private String city;
    private String propertyState;
    private String zip;

    public int getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getDescription() {
        return description;
    }

    public int getState() {
        return state;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getReportedDate() {
        return reportedDate;
    }

    public String getExpectedDate() {
        return expectedDate;
    }

    public void setExpectedDate(String expectedDate) {
        this.expectedDate = expectedDate;
    }

    public String getClosedDate() {
        return closedDate;
    }

    public void setClosedDate(String closedDate) {
        this.closedDate = closedDate;
    }

    public MaintenanceDescription getMaintenanceDescription() {
        return maintenanceDescription;
    }

    public void setMaintenanceDescription(MaintenanceDescription maintenanceDescription) {
        this.maintenanceDescription = maintenanceDescription;
    }

    /*
     * The step texts and images are read through the attached description.
     */

    public String getReportedDescription() {
        return maintenanceDescription.getReportedDescription();
    }

    public ArrayList<String> getReportedImages() {
        return maintenanceDescription.getReportedImages();
    }

    public String getScheduledDescription() {
        return maintenanceDescription.getScheduledDescription();
    }

    public String getInProgressDescription() {
        return maintenanceDescription.getInProgressDescription();
    }

    public ArrayList<String> getInProgressImages() {
        return maintenanceDescription.getInProgressImages();
    }

    public String getFixedDescription() {
        return maintenanceDescription.getFixedDescription();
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

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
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

    public String getPropertyState() {
        return propertyState;
    }

    public void setPropertyState(String propertyState) {
        this.propertyState = propertyState;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }
}
