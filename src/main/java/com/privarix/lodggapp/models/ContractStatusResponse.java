package com.privarix.lodggapp.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A renter's request on one of the owner's properties, with where it stands: the renter, the
 * rooms asked for, the contract status and, once run, the background report.
 */
public class ContractStatusResponse implements Serializable {
    private int status;
    @SerializedName("renter_id")
    private int renterId;
    @SerializedName("property_renter_id")
    private int propertyRenterId;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    private String dob;
    @SerializedName("profile_pic")
    private String profilePic;
    @SerializedName("rooms")
    private ArrayList<RentDetails> roomDetails;
    @SerializedName("report_id")
    private String reportId;
    /**
     * Where the background report can be viewed.
     */
    @SerializedName("url")
    private String reportViewUrl;

    public int getStatus() {
        return status;
    }

    public int getRenterId() {
        return renterId;
    }

    public int getPropertyRenterId() {
        return propertyRenterId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getDob() {
        return dob;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public ArrayList<RentDetails> getRoomDetails() {
        return roomDetails;
    }

    public String getReportId() {
        return reportId;
    }

    public String getReportViewUrl() {
        return reportViewUrl;
    }
}
