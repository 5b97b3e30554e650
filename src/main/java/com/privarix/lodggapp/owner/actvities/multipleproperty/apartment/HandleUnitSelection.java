/*
 * Callbacks through which a unit row reports an edited floor, property count or name for the unit
 * at a given adapter position.
 */
package com.privarix.lodggapp.owner.actvities.multipleproperty.apartment;

interface HandleUnitSelection {
    void onFloorInputChanges(int position, int floor);

    void onPropertiesInputChanges(int position, int properties);

    void onNameInputChanges(int position, String name);
}
