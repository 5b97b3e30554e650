/*
 * Lets a form step show or hide the host's next button and set its label.
 */
package com.privarix.lodggapp.fragments;

import com.privarix.lodggapp.models.MoveInObject;

public interface HandleNextButton {

    public void showButton(MoveInObject moveInObject, boolean show, String nextText);
}
