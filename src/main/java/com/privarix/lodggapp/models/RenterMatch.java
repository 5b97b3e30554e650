package com.privarix.lodggapp.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of the renter's matches list. id names the match by the matched renter's user id: it
 * is sent as match_id and opens that renter's profile.
 */
public class RenterMatch implements Serializable {
    private int id;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("profile_pic")
    private String profilePic;
    private String university;
    @SerializedName("is_read")
    private boolean isRead;

    public int getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getUniversity() {
        return university;
    }

    public boolean isRead() {
        return isRead;
    }
}
