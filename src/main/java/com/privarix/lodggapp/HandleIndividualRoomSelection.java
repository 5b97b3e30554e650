/*
 * Callback for text entered in a room input, found by its parent and child positions.
 */
package com.privarix.lodggapp;

public interface HandleIndividualRoomSelection {

    void onInputChanges(int parentListPosition, int childListPosition, String input);
}
