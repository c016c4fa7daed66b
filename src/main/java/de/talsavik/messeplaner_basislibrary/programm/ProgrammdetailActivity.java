/*
 * Shows one programme entry: the HTML passed as PROGRAMM_CONTENT is rendered in a WebView, and
 * PROGRAMM_TITEL, when present, replaces the activity title.
 */
package de.talsavik.messeplaner_basislibrary.programm;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import de.talsavik.messeplaner_basislibrary.BaseActivity;
import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;

/**
 * Detailanzeige eines Programmeintrag
 */
public class ProgrammdetailActivity extends BaseActivity {

    private static final String TAG = ProgrammdetailActivity.class.getCanonicalName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView mWebView = findViewById(R.id.webview_programm);
        Intent intent = getIntent();
        String mData = intent.getStringExtra("PROGRAMM_CONTENT");
        String title = intent.getStringExtra("PROGRAMM_TITEL");
        if (title != null)
        {
            setTitle(title);
        }

        // The configured web URL serves as the base, so relative links and images in the HTML
        // resolve against it.
        mWebView.loadDataWithBaseURL(MesseApplication.getConfigData().getWebUrl(), mData, "text/html", "UTF-8", null);
    }

    @Override
    protected int getLayoutForViewStub() {
        return R.layout.content_programmdetail;
    }
}
