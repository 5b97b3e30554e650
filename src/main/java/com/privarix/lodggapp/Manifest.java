/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.privarix.lodggapp;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.privarix.lodggapp.permission.C2D_MESSAGE";
    }
}
