package com.privarix.lodggapp.models;

import android.net.Uri;

import java.io.Serializable;

/**
 * An image on the device, picked in the gallery grid.
 */
public class Media implements Serializable {
    /**
     * Kept as text because Uri is not Serializable, and selected items are returned as a
     * Serializable list.
     */
    private String uri;
    private boolean isSelected;

    public Media(Uri uri) {
        this.uri = uri.toString();
    }

    public Uri getUri() {
        return Uri.parse(uri);
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
