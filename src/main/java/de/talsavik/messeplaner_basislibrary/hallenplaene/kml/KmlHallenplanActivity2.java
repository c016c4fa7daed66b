/*
 * On creation this activity only shows a short toast saying the KML hall plan has not been
 * transferred yet. No content view is set.
 */
package de.talsavik.messeplaner_basislibrary.hallenplaene.kml;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import de.talsavik.messeplaner_basislibrary.R;

public class KmlHallenplanActivity2 extends FragmentActivity {

    private static final String TAG = KmlHallenplanActivity2.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Toast toast = Toast.makeText(getApplicationContext(), "KML Hallenplan wurde noch nicht übertragen", Toast.LENGTH_SHORT);
        // CENTER_VERTICAL with zero offsets puts the toast in the middle of the screen height.
        toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
        toast.show();
    }

    protected int getLayoutForViewStub() {
        return R.layout.content_hallenplan;

    }
}
