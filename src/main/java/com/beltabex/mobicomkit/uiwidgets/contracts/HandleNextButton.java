/*
 * Lets a contract screen ask its host to show a labelled button.
 */
package com.beltabex.mobicomkit.uiwidgets.contracts;

import com.privarix.lodggapp.models.MoveInObject;

public interface HandleNextButton {

    public void showButton(MoveInObject moveInObject, boolean visibility, String text);
}
