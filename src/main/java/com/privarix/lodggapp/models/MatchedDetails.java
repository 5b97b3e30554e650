/*
 * Describes one match between two renters as Gson reads it. The from_ keys fill one renter's id
 * and picture, and the to_ keys fill the matched renter's id, picture and name. The remaining
 * fields map by their own names and hold only what the JSON supplies.
 */
package com.privarix.lodggapp.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MatchedDetails implements Serializable {

    /**
     * The from and to sides are paired by id and by picture, but only the to side has a name key.
     */
    @SerializedName("from_id") private int renterId;
    @SerializedName("to_id") private int matchedRenterId;
    @SerializedName("from_profile_pic") private String renterProfilePic;
    @SerializedName("to_profile_pic") private String renterMatchedProfilePic;
    @SerializedName("to_name") private String matchedRenterName;

    private String major;
    private String university;
    /**
     * Technologies and amenities are held as single strings here, not lists, so any splitting is
     * up to the caller.
     */
    private String technologies;
    private String amenities;
    /**
     * Stays 0 when the JSON has no score key, because Gson leaves an absent int at its default.
     */
    private int score;

    public int getRenterId() {
        return renterId;
    }

    public void setRenterId(int renterId) {
        this.renterId = renterId;
    }

    public int getMatchedRenterId() {
        return matchedRenterId;
    }

    public void setMatchedRenterId(int matchedRenterId) {
        this.matchedRenterId = matchedRenterId;
    }

    public String getRenterProfilePic() {
        return renterProfilePic;
    }

    public void setRenterProfilePic(String renterProfilePic) {
        this.renterProfilePic = renterProfilePic;
    }

    public String getRenterMatchedProfilePic() {
        return renterMatchedProfilePic;
    }

    public void setRenterMatchedProfilePic(String renterMatchedProfilePic) {
        this.renterMatchedProfilePic = renterMatchedProfilePic;
    }

    public String getMatchedRenterName() {
        return matchedRenterName;
    }

    public void setMatchedRenterName(String matchedRenterName) {
        this.matchedRenterName = matchedRenterName;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getUniversity() {
        return university;
    }

    public void setUniversity(String university) {
        this.university = university;
    }

    public String getTechnologies() {
        return technologies;
    }

    public void setTechnologies(String technologies) {
        this.technologies = technologies;
    }

    public String getAmenities() {
        return amenities;
    }

    public void setAmenities(String amenities) {
        this.amenities = amenities;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
