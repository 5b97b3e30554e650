/*
 * Declares one callback, processFinish, that is handed a ReturnLocation value.
 */
package com.privarix.lodggapp.base.interfaces;

import com.privarix.lodggapp.base.models.ReturnLocation;

public interface AsyncResponse {
    void processFinish(ReturnLocation returnLocation);
}
