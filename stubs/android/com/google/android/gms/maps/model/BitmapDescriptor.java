// Stand-in for Google Play services' maps BitmapDescriptor: the image of a marker; no map is drawn.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The image a drawn map would show. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
