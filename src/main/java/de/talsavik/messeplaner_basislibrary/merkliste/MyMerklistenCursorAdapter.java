package de.talsavik.messeplaner_basislibrary.merkliste;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import de.talsavik.messeplaner_basislibrary.DB.AppData;
import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;

/**
 * Watchlist rows: the columns in from go to the views in to, HALLE1 with the hall label. The
 * remove control of a row takes that exhibitor off the watchlist, reloads the list and tells the
 * listener how many rows are left.
 */
public class MyMerklistenCursorAdapter extends SimpleCursorAdapter implements SimpleCursorAdapter.ViewBinder {

    public interface ItemListener {
        /**
         * @param count Anzahl der verbleibenden Einträge
         */
        void onRemove(int count);
    }

    private ItemListener itemListener;

    public MyMerklistenCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        setViewBinder(this);
    }

    public void setItemListener(ItemListener listener) {
        this.itemListener = listener;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        if (AppData.C_AUSSTELLER_HALLE1.equals(cursor.getColumnName(columnIndex))) {
            String halle = cursor.getString(columnIndex);
            if (halle == null || halle.isEmpty()) {
                ((TextView) view).setText("");
            } else {
                MesseApplication app = (MesseApplication) view.getContext().getApplicationContext();
                ((TextView) view).setText(app.prepareHallenStringDoppelpunkt(halle));
            }
            return true;
        }
        return false;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        View entfernen = view.findViewById(R.id.btnMerklisteEntfernen);
        if (entfernen != null) {
            // Rows are recycled, so the AID is taken now and not when the control is tapped.
            final String aid = cursor.getString(cursor.getColumnIndexOrThrow(AppData.C_AUSSTELLER_AID));
            entfernen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    entferneEintrag(aid);
                }
            });
        }
    }

    /**
     * The watchlist cursor selects only entries not marked deleted, so the new cursor no longer
     * holds this exhibitor.
     */
    private void entferneEintrag(String aid) {
        MerklistenManager merklistenManager = new MerklistenManager();
        merklistenManager.loescheMerklistenEintrag(aid);

        changeCursor(MesseApplication.getAppData().getMerklistenCursor());

        if (itemListener != null) {
            itemListener.onRemove(getCount());
        }
    }
}
