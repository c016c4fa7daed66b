package de.talsavik.messeplaner_basislibrary.Unsorted;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import de.talsavik.messeplaner_basislibrary.DB.AppData;
import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.update.AusstellerUpdateManager;
import de.talsavik.messeplaner_basislibrary.util.LogUtils;

import java.io.InputStream;

/**
 * Exhibitor rows of the A–Z list and the hall lists. The columns in from go to the views in to;
 * HALLE1 is shown with the hall label and PREMIUM only switches its icon view, which is visible
 * for 1 alone. When the config enables list logos, the row's logo view shows the exhibitor's logo.
 */
public class MyAusstellerlisteCursorAdapter extends SimpleCursorAdapter implements SimpleCursorAdapter.ViewBinder {
    private static final String TAG = LogUtils.makeLogTag(MyAusstellerlisteCursorAdapter.class);

    public MyAusstellerlisteCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        setViewBinder(this);
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        String spalte = cursor.getColumnName(columnIndex);
        if (AppData.C_AUSSTELLER_HALLE1.equals(spalte)) {
            String halle = cursor.getString(columnIndex);
            // An exhibitor without a hall gets no label.
            if (halle == null || halle.isEmpty()) {
                ((TextView) view).setText("");
            } else {
                MesseApplication app = (MesseApplication) view.getContext().getApplicationContext();
                ((TextView) view).setText(app.prepareHallenStringDoppelpunkt(halle));
            }
            return true;
        }
        if (AppData.C_AUSSTELLER_PREMIUM.equals(spalte)) {
            if (!cursor.isNull(columnIndex) && 1 == cursor.getInt(columnIndex)) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
            return true;
        }
        // Every other column is bound the SimpleCursorAdapter way.
        return false;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        ImageView logoView = (ImageView) view.findViewById(R.id.imgAussteller_logo);
        if (logoView != null) {
            Bitmap logo = null;
            if (MesseApplication.getConfigData().isLogosAusstellerListeEnabled()) {
                logo = getLogo(context, cursor);
            }
            if (logo != null) {
                logoView.setImageBitmap(logo);
                logoView.setVisibility(View.VISIBLE);
            } else {
                logoView.setImageDrawable(null);
                logoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Logos are stored by AID. The product-group cursors have no AID column, so the AID is then
     * looked up by the row's _id. Returns null when the exhibitor has no logo.
     */
    private Bitmap getLogo(Context context, Cursor cursor) {
        String aid;
        int aidIndex = cursor.getColumnIndex(AppData.C_AUSSTELLER_AID);
        if (aidIndex >= 0 && !cursor.isNull(aidIndex)) {
            aid = cursor.getString(aidIndex);
        } else {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            aid = MesseApplication.getAppData().getAusstellerAIDfromAusstellerID(id);
        }
        if (aid.isEmpty()) {
            return null;
        }

        Bitmap bitmap = null;
        try {
            AusstellerUpdateManager ausstellerUpdateManager = new AusstellerUpdateManager(context);
            InputStream is = ausstellerUpdateManager.loadLogo(aid);
            if (is != null) {
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return bitmap;
    }
}
