/*
 * Receives each room toggle from RoomSelectionAdapter: the new state, the row position and the
 * full room list.
 */
package com.beltabex.mobicomkit.uiwidgets.contracts;

import com.privarix.lodggapp.models.RentDetails;

import java.util.ArrayList;

public interface HandleRoomSelection {

    public void onSelectionChanges(boolean selected, int position, ArrayList<RentDetails> roomDetails);
}
