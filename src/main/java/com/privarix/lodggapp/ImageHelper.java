/*
 * Callback that receives a path when some background work ends.
 */
package com.privarix.lodggapp;

public interface ImageHelper {

    void onPostExecute(String path);
}
