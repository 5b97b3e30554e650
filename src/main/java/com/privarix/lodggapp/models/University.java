package com.privarix.lodggapp.models;

import java.io.Serializable;

/**
 * A university suggestion from get-universities, built by hand from its id and name.
 */
public class University implements Serializable {
    private int id;
    private String name;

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
}
