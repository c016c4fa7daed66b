/*
 * An enum with no constants that only holds shared hall-plan map settings: stand and hall colours
 * as hex strings with or without an alpha byte, border widths, a zoom level and the map's centre
 * point.
 */
package de.talsavik.messeplaner_basislibrary.hallenplaene;

import com.google.android.gms.maps.model.LatLng;

public enum HallplanTypes {
    /**
     * The lone semicolon ends the empty list of constants so the static fields can follow.
     */
    ;

    public static final int ZOOM_EINZELAUSSTELLER = 18;
    public static final String STAND_BORDER = "#80ffffff";
    public static final String HALLE_BORDER = "#ffffff";
    public static final String STAND_AKTIV_BACKGROUND = "#76b729";
    public static final String STAND_INAKTIV_BACKGROUND = "#80434d57" ;
    public static final LatLng MESSE_ESSEN = new LatLng(51.427324, 6.994171);   //Center
    public static final int STAND_BORDER_WIDTH = 3;
    public static final int HALLE_BORDER_WIDTH = 0;
    public static final String HALLE_HINTERGRUND = "#16434d57";             //low alpha

}
