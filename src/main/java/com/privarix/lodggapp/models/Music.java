package com.privarix.lodggapp.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A music item; unlike a movie, its thumbnail is a complete image URL.
 */
public class Music implements Serializable {
    private String title;
    @SerializedName("thumb_nail")
    private String thumbNail;

    public String getTitle() {
        return title;
    }

    public String getThumbNail() {
        return thumbNail;
    }
}
