/*
 * Stand-in for the Google Maps SDK (Google Play services cannot run here, and the real map is a
 * renderer with a server behind it). It keeps the my-location button flag.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean myLocationButtonEnabled;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}
