/*
 * Stand-in for Google Play services' LocationRequest (Google Play services cannot run here): only
 * the priority that the app asks for.
 */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private LocationRequest() {
    }
}
