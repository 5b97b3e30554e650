package com.privarix.lodggapp.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A movie or TV show, shown by its title (the search list falls back from name to title); the
 * thumbnail is a poster path that the adapters append to a fixed image base URL.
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
