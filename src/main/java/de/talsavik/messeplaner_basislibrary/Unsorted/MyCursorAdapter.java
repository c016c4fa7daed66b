package de.talsavik.messeplaner_basislibrary.Unsorted;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Product group rows of ProduktgruppenActivity: each column in from is shown in the view in to.
 * The cursor's _id is the RUBRIKEN._id that a tap passes on.
 */
public class MyCursorAdapter extends SimpleCursorAdapter {

    public MyCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }
}
