package com.privarix.lodggapp.models;

import java.io.Serializable;

/**
 * A technology interest from get-technologies, with a selected flag for the picking grid.
 */
public class Technology implements Serializable {
    private String name;
    /**
     * Transient, so Gson and Java serialization both skip it; only selected items are kept in the
     * profile anyway.
     */
    private transient boolean isSelected;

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
