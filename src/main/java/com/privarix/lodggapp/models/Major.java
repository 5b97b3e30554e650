package com.privarix.lodggapp.models;

import java.io.Serializable;

/**
 * A field of study as listed by get-majors.
 */
public class Major implements Serializable {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    /**
     * The majors spinner wraps these objects in a plain ArrayAdapter, which shows toString().
     */
    @Override
    public String toString() {
        return name;
    }
}
