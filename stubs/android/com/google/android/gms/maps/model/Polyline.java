// Stand-in for Google Play services' maps Polyline: a line the app added to the map; no map is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {

    private final List<Polyline> polylinesOnMap;
    private final boolean visible;
    private boolean clickable;

    /**
     * Called by the map, which passes the list of lines it holds; remove takes the line out of
     * that list.
     */
    public Polyline(PolylineOptions options, List<Polyline> polylinesOnMap) {
        this.polylinesOnMap = polylinesOnMap;
        this.visible = options.isVisible();
        this.clickable = options.isClickable();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void remove() {
        polylinesOnMap.remove(this);
    }
}
