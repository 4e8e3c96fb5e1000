/*
 * Stand-in for Google Play services' GooglePlayServicesNotAvailableException: Play services are
 * missing on this device.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

    public GooglePlayServicesNotAvailableException() {
        super("Google Play services are not available");
    }
}
