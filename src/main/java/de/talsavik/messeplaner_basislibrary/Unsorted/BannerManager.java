/*
 * Shows a configured banner image in an ImageView. A Banner built from the key reads its XML
 * configuration to get a file name, UpdateDatamanager opens that file, and BitmapFactory decodes
 * it into the view. The view is hidden first and becomes visible only after a successful load.
 */
package de.talsavik.messeplaner_basislibrary.Unsorted;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import de.talsavik.messeplaner_basislibrary.banner.Banner;
import de.talsavik.messeplaner_basislibrary.update.UpdateDatamanager;

import java.io.InputStream;

public class BannerManager {
    private static final String TAG = BannerManager.class.getCanonicalName();

    private final Context context;


    public BannerManager(Context ctx) {
        context = ctx;
    }

    public void setBanner(ImageView bannerImageView, String bannerKey) {
        Banner banner = new Banner(context, bannerKey);

        banner.readXmlConfig();
        String filename = banner.getFilename();
        // Hiding comes before the name check, so an empty file name leaves the view gone.
        bannerImageView.setVisibility(View.GONE); // Erst unsichtbar machen und nur im
        // Erfolgsfall anzeigen

        if (!filename.isEmpty()) {
            UpdateDatamanager udata = new UpdateDatamanager(context);
            InputStream is = null;
            // An exception from opening, decoding or closing is logged and keeps the view hidden;
            // on success, adjustViewBounds keeps the image's aspect ratio.
            try {
                is = udata.getBannerFile(filename);
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                bannerImageView.setImageBitmap(bitmap);
                bannerImageView.setVisibility(View.VISIBLE);
                bannerImageView.setAdjustViewBounds(true);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                bannerImageView.setVisibility(View.GONE);
            }
        }
    }
}
