package com.privarix.lodggapp.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A renter's profile: name, photo, studies, about text and interests. It is read from the "data"
 * object of get-profile and sent whole to update-profile.
 */
public class Profile implements Serializable {
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("profile_pic")
    private String profilePic;
    private String about;
    /**
     * Names of the major and university, shown as text.
     */
    private String major;
    private String university;
    /**
     * Ids picked while setting up the profile.
     */
    @SerializedName("major_id")
    private int majorId;
    @SerializedName("university_id")
    private int universityId;
    /**
     * The lists start empty so the profile screens can build their adapters before the reply.
     */
    private ArrayList<Technology> technologies = new ArrayList<>();
    private ArrayList<Movie> movies = new ArrayList<>();
    private ArrayList<Movie> shows = new ArrayList<>();
    private ArrayList<Music> music = new ArrayList<>();

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getLastName() {
        return lastName;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getAbout() {
        return about;
    }

    public String getMajor() {
        return major;
    }

    public String getUniversity() {
        return university;
    }

    public void setMajorId(int majorId) {
        this.majorId = majorId;
    }

    public void setUniversityId(int universityId) {
        this.universityId = universityId;
    }

    public ArrayList<Technology> getTechnologies() {
        return technologies;
    }

    public void setTechnologies(ArrayList<Technology> technologies) {
        this.technologies = technologies;
    }

    public ArrayList<Movie> getMovies() {
        return movies;
    }

    public ArrayList<Movie> getShows() {
        return shows;
    }

    public ArrayList<Music> getMusic() {
        return music;
    }
}
