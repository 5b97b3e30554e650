/*
 * Callback for a room group being checked or unchecked, with its position and rent details.
 */
package com.privarix.lodggapp;

import com.privarix.lodggapp.models.RentDetails;

import java.util.ArrayList;

public interface HandleRoomSelection {

    void onSelectionChanges(boolean checked, int parentListPosition, ArrayList<RentDetails> data);
}
