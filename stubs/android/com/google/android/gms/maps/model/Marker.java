// Stand-in for Google Play services' maps Marker: a marker the app added to the map; no map is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> markersOnMap;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final boolean visible;
    private Object tag;

    /**
     * Called by the map, which passes the list of markers it holds; remove takes the marker out of
     * that list.
     */
    public Marker(MarkerOptions options, List<Marker> markersOnMap) {
        this.markersOnMap = markersOnMap;
        this.position = options.position;
        this.icon = options.getIcon();
        this.visible = options.visible;
    }

    public LatLng getPosition() {
        return position;
    }

    /** The image a drawn map would show; null for the default marker. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void remove() {
        markersOnMap.remove(this);
    }
}
