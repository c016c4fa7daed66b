/*
 * Fills the start screen's background image and the header and footer logos by overriding the base
 * activity's setBackgroundImages hook. Each image is looked up by view id and loaded through Glide
 * from a drawable resource. Each of the three images is loaded in its own try block, so a failure
 * on one is logged and does not stop the others.
 */
package de.talsavik.ipm.app2014;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import de.talsavik.messeplaner_basislibrary.MainActivity;
import de.talsavik.messeplaner_basislibrary.util.LogUtils;

public class IPM_MainActivity extends MainActivity {



    private static final String TAG = LogUtils.makeLogTag(IPM_MainActivity.class);


    @Override
        /**
         * setzt die hintergrundbilder ein..
         */
    protected void setBackgroundImages() {


        // Any exception here, such as a missing view id giving a null ImageView, is only logged,
        // and the logo blocks below still run.
        try {
            ImageView background = (ImageView) findViewById(R.id.backgroundimage);

            // The drawable is decoded once just to read its intrinsic height in pixels; that value
            // is written into the view's current LayoutParams object so the view's height matches
            // the image before Glide loads it.
            Drawable myDrawable = getResources().getDrawable(R.drawable.ipm_startseite);
            int height = myDrawable.getIntrinsicHeight();
            ViewGroup.LayoutParams rlp = background.getLayoutParams();
            rlp.height= height;

            Glide.with(IPM_MainActivity.this).
                    load(R.drawable.ipm_startseite).
                    into(background);


        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }



        try {
            ImageView messelogo_kopf = (ImageView) findViewById(R.id.messelogo_kopf);

            Glide.with(IPM_MainActivity.this).
                    load(R.drawable.ipm_logo_kopf).
                    into(messelogo_kopf);


        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        try {
            ImageView messelogo_fuss = (ImageView) findViewById(R.id.messelogo_fuss);

            Glide.with(IPM_MainActivity.this).
                    load(R.drawable.ipm_logo_fuss).
                    into(messelogo_fuss);


        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
    }

}
