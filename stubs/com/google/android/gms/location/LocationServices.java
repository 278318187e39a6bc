/*
 * Stand-in for Google Play services' LocationServices (Google Play services cannot run here): it
 * hands out the FusedLocationProviderClient stand-in of this folder.
 */
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
