/*
 * Stand-in for the Google Maps SDK (Google Play services cannot run here, and the real map is a
 * renderer with a server behind it).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
