/*
 * Declares an empty interface, so implementing it requires no methods.
 */
package com.privarix.lodggapp.base.interfaces;

public interface DialogHelper {
}
