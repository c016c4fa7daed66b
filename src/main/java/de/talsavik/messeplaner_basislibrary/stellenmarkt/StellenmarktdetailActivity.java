/*
 * Shows one job description as HTML in a WebView, titled with the job name. Both come as intent
 * extras, and a missing extra leaves the title or the page unchanged.
 */
package de.talsavik.messeplaner_basislibrary.stellenmarkt;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebView;

import de.talsavik.messeplaner_basislibrary.BaseActivity;
import de.talsavik.messeplaner_basislibrary.R;

/**
 * Detailseite Stellenmarkte.
 */
public class StellenmarktdetailActivity extends BaseActivity {


    private static final String TAG = StellenmarktdetailActivity.class.getName();

    @Override
    protected int getLayoutForViewStub() {
        return R.layout.content_stellenmarktdetail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final WebView webview = (WebView) findViewById(R.id.stellenmarkt_detail_webview);

        Intent intent = getIntent();

        String beschreibung = intent.getStringExtra("Stellenmarkt_Detaildata");
        String name = intent.getStringExtra("Stellenmarkt_Jobname");
        if (name != null) {
            this.setTitle(name);
        }

        if (beschreibung != null) {
            // Base64 encoding keeps characters such as '#' or '%' in the HTML from being read as
            // URL escapes by loadData.
            webview.loadData(Base64.encodeToString(beschreibung.getBytes(), Base64.NO_PADDING), "text/html", "base64");
        }

    }
}
