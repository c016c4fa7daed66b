// Stand-in for Google Play services' maps CameraUpdateFactory: works out where a camera move ends; no map is drawn.
package com.google.android.gms.maps;

import android.content.res.Resources;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    /** At zoom 0 the whole world is 256 dp wide; each zoom level doubles that. */
    private static final double WORLD_DP = 256.0;
    private static final float MIN_ZOOM = 0.0f;
    private static final float MAX_ZOOM = 21.0f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(CameraPosition.fromLatLngZoom(latLng, zoom));
    }

    /**
     * Centres on the bounds and takes the largest zoom at which they fit into a width x height px
     * view less padding px on every side (Mercator projection).
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        double longitudeSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (longitudeSpan < 0) {
            longitudeSpan += 360.0;
        }
        double worldWidthShare = longitudeSpan / 360.0;
        double worldHeightShare = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double zoomForWidth = log2((width - 2 * padding) / density / WORLD_DP / worldWidthShare);
        double zoomForHeight = log2((height - 2 * padding) / density / WORLD_DP / worldHeightShare);
        float zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zoomForWidth, zoomForHeight)));
        return new CameraUpdate(CameraPosition.fromLatLngZoom(bounds.getCenter(), zoom));
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
