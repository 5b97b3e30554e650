/*
 * Callback that moves on with a chosen Property and an index.
 */
package com.privarix.lodggapp;

import com.privarix.lodggapp.models.Property;

public interface HadleNextFragment {

    void moveToNext(Property selectedProperty, int index);
}
