package com.privarix.lodggapp.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A movie or TV show. Movies carry a title and shows a name; the thumbnail is a poster path that
 * the adapters append to a fixed image base URL.
 */
public class Movie implements Serializable {
    private String title;
    private String name;
    @SerializedName("thumb_nail")
    private String thumbNail;

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getThumbNail() {
        return thumbNail;
    }
}
