/*
 * Shows one feed entry. Its title and HTML content come from the extras set by
 * InformationenActivity. The content is put into the feed_detail.html template in place of
 * $$CONTENT$$. The result loads into a WebView, with the configured web URL as base for relative
 * links, and pinch zoom is allowed without on-screen buttons.
 */
package de.talsavik.messeplaner_basislibrary.informationen;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import de.talsavik.messeplaner_basislibrary.BaseActivity;
import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.update.AusstellerUpdateManager;

import java.io.InputStream;

public class InformationendetailActivity extends BaseActivity {

    private static final String TAG = InformationendetailActivity.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView myWebView = findViewById(R.id.webview_info);

        Intent intent = getIntent();
        String content = intent.getStringExtra("INFO_CONTENT");
        // A missing extra becomes "", so the placeholder is replaced by nothing.
        if (content == null) content = "";

        String titel = intent.getStringExtra("INFO_TITEL");
        if (titel != null) {
            setTitle(titel);
        }

        // If the template cannot be read it is "", and the replace then also yields "", so an
        // empty page is shown.
        content = getTemplateAsString("feed_detail.html").replace("$$CONTENT$$", content);

        String url = MesseApplication.getConfigData().getWebUrl();

        myWebView.loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
        myWebView.getSettings().setSupportZoom(true);
        myWebView.getSettings().setBuiltInZoomControls(true);
        // Hides the zoom buttons while keeping the pinch zoom that the previous line enables.
        myWebView.getSettings().setDisplayZoomControls(false);
    }

    @Override
    protected int getLayoutForViewStub() {
        return R.layout.content_informationendetail;
    }

    private String getTemplateAsString(String htmlTemplateFile) {
        String text = "";
        try {
            AusstellerUpdateManager aum = new AusstellerUpdateManager(this);
            InputStream input = aum.getHtmlTemplate(htmlTemplateFile);
            if (input != null) {
                // The buffer size comes from available(), and the bytes read are decoded below
                // with the platform default charset.
                int size = input.available();
                byte[] buffer = new byte[size];
                //noinspection ResultOfMethodCallIgnored
                input.read(buffer);
                input.close();
                text = new String(buffer);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        return text;
    }

}
