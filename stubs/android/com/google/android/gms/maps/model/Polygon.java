// Stand-in for Google Play services' maps Polygon: a polygon the app added to the map; no map is drawn.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the points and colours it was added with. It starts not clickable, so a tap reaches the
 * map's polygon click listener only after setClickable(true).
 */
public final class Polygon {

    private final List<Polygon> polygonsOnMap;
    private final List<LatLng> points;
    private final int fillColor;
    private final int strokeColor;
    private final float strokeWidth;
    private final boolean visible;
    private boolean clickable;

    /**
     * Called by the map, which passes the list of polygons it holds; remove takes the polygon out
     * of that list.
     */
    public Polygon(PolygonOptions options, List<Polygon> polygonsOnMap) {
        this.polygonsOnMap = polygonsOnMap;
        this.points = Collections.unmodifiableList(new ArrayList<LatLng>(options.points));
        this.fillColor = options.getFillColor();
        this.strokeColor = options.getStrokeColor();
        this.strokeWidth = options.getStrokeWidth();
        this.visible = options.isVisible();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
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
        polygonsOnMap.remove(this);
    }
}
