package de.talsavik.messeplaner_basislibrary.Unsorted;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import de.talsavik.messeplaner_basislibrary.config.AppConstants;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.customComponents.TopAlignedImageView;
import de.talsavik.messeplaner_basislibrary.update.AusstellerUpdateManager;
import de.talsavik.messeplaner_basislibrary.util.LogUtils;

import java.io.InputStream;

/**
 * Puts the images of a premium exhibitor (premium/<AID>/background and header, .png or .jpg)
 * into the top-aligned views of the premium screens, scaled to the screen width.
 */
public class RessourcenManager {
    private static final String TAG = LogUtils.makeLogTag(RessourcenManager.class);

    private final Context context;

    public RessourcenManager(Context ctx) {
        context = ctx;
    }

    /**
     * ausstellerId is the database _id. height and width are the screen size in pixels.
     */
    public void setPremiumBackgroundImage(TopAlignedImageView imageView, long ausstellerId, int height, int width) {
        setPremiumImage(imageView, ausstellerId, AppConstants.PREMIUM_HINTERGRUNDGRAFIK_WITHOUT_EXTENSION, height, width);
    }

    public void setPremiumHeadImage(TopAlignedImageView imageView, long ausstellerId, int height, int width) {
        setPremiumImage(imageView, ausstellerId, AppConstants.PREMIUM_KOPFGRAFIK_WITHOUT_EXTENSION, height, width);
    }

    /**
     * The view is hidden first and shown only when the image could be read, as BannerManager does.
     */
    private void setPremiumImage(TopAlignedImageView imageView, long ausstellerId, String grafik, int height, int width) {
        imageView.setVisibility(View.GONE);

        String aid = MesseApplication.getAppData().getAusstellerAIDfromAusstellerID(ausstellerId);
        if (aid.isEmpty()) {
            return;
        }

        Bitmap bitmap = ladeBild(aid, grafik, height, width);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the image twice: first only its size, to decode it no larger than needed (a power of
     * two that still covers the screen), then the pixels. The result is scaled to the screen
     * width with its aspect ratio kept. Returns null when there is no image.
     */
    private Bitmap ladeBild(String aid, String grafik, int height, int width) {
        AusstellerUpdateManager ausstellerUpdateManager = new AusstellerUpdateManager(context);
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream is = ausstellerUpdateManager.getPremiumImageWithOutExtension(aid, grafik);
            if (is == null) {
                return null;
            }
            BitmapFactory.decodeStream(is, null, options);
            is.close();

            int sampleSize = 1;
            while (width > 0 && height > 0
                    && options.outWidth / (sampleSize * 2) >= width
                    && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }

            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            is = ausstellerUpdateManager.getPremiumImageWithOutExtension(aid, grafik);
            bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();

            if (bitmap != null && width > 0 && bitmap.getWidth() > 0 && bitmap.getWidth() != width) {
                int scaledHeight = Math.max(1, Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth())));
                bitmap = Bitmap.createScaledBitmap(bitmap, width, scaledHeight, true);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return bitmap;
    }
}
