/*
 * Stand-in for the Google Maps SDK (Google Play services cannot run here, and the real map is a
 * renderer with a server behind it). A camera move: to a point, keeping or
 * setting the zoom, or to the highest zoom at which bounds fit in the map less the padding.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private static final float MAX_ZOOM = 21;
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /**
     * At zoom z the world is 256 * 2^z dp wide (Web Mercator), so the bounds fit where their
     * share of the world times that width is no more than the map's size less the padding.
     */
    CameraPosition applyTo(CameraPosition current, float worldPixels, int width, int height) {
        if (bounds == null) return new CameraPosition(target, Float.isNaN(zoom) ? current.zoom : zoom);
        LatLng sw = bounds.southwest, ne = bounds.northeast;
        double shareX = (ne.longitude - sw.longitude) / 360;
        double shareY = (mercatorY(sw.latitude) - mercatorY(ne.latitude));
        double scale = Math.min((width - 2 * padding) / (worldPixels * shareX),
                (height - 2 * padding) / (worldPixels * shareY));
        float fit = (float) Math.min(MAX_ZOOM, Math.log(scale) / Math.log(2));
        return new CameraPosition(new LatLng((sw.latitude + ne.latitude) / 2,
                (sw.longitude + ne.longitude) / 2), fit);
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
