/*
 * Stand-in for Google Play services' fused location provider: the real client only talks to the
 * Google Play services app, which no host here has. This one hands each request on to Android's
 * own LocationManager: the task completes with the GPS provider's latest fix, or with null where
 * there is none. Without the location permission LocationManager throws SecurityException.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {

    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Every priority is served by the GPS provider, the only one that high accuracy needs.
     */
    public Task<Location> getCurrentLocation(int priority, CancellationToken token) {
        if (token.isCancellationRequested()) return Tasks.forCanceled();
        return Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }
}
