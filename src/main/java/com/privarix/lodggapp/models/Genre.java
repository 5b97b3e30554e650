package com.privarix.lodggapp.models;

import java.io.Serializable;

/**
 * A genre in a checklist, with a selected flag that only the list uses.
 */
public class Genre implements Serializable {
    private int id;
    private String name;
    /**
     * Transient, so Gson and Java serialization both skip it; it is UI state only.
     */
    private transient boolean isSelected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
