/*
 * Holds one amenity as Gson parses it from snake_case keys: an image pair for the normal and
 * highlighted states, a separate renter image pair, and a selection flag kept only in memory.
 */
package com.privarix.lodggapp.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Amenity implements Serializable {
    private int id;
    private String name;
    @SerializedName("normal_image")
    private String normalImage;
    @SerializedName("highlight_image")
    private String highlightImage;
    /**
     * Transient keeps the flag out of Java serialization and, with Gson's default settings, out of
     * parsing, so a parsed or deserialized amenity starts unselected.
     */
    private transient boolean isSelected;
    @SerializedName("renter_normal_image")
    private String renterNormalImage;
    @SerializedName("renter_highlight_image")
    private String renterHighlightImage;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNormalImage() {
        return normalImage;
    }

    public void setNormalImage(String normalImage) {
        this.normalImage = normalImage;
    }

    public String getHighlightImage() {
        return highlightImage;
    }

    public void setHighlightImage(String highlightImage) {
        this.highlightImage = highlightImage;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Orders by id without implementing Comparable, so it must be called directly or wrapped in a
     * Comparator; ids 3 and 7 give -4, placing 3 first.
     */
    public int compareTo(Amenity that) {
        return this.id - that.id;
    }

    public String getRenterNormalImage() {
        return renterNormalImage;
    }

    public void setRenterNormalImage(String renterNormalImage) {
        this.renterNormalImage = renterNormalImage;
    }

    public String getRenterHighlightImage() {
        return renterHighlightImage;
    }

    public void setRenterHighlightImage(String renterHighlightImage) {
        this.renterHighlightImage = renterHighlightImage;
    }
}
