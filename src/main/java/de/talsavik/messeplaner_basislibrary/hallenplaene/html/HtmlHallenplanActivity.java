/*
 * Shows a hall plan in a WebView. The "hallenkey" extra picks both the screen title, looked up in
 * the configured hall data, and the plan location, taken from HallenUpdateManager. That location
 * is then loaded with JavaScript, wide viewport and zoom enabled, and page events go to a
 * Hallenplan_InsideWebViewClient bound to this activity.
 */
package de.talsavik.messeplaner_basislibrary.hallenplaene.html;

import android.os.Bundle;
import android.webkit.WebView;

import de.talsavik.messeplaner_basislibrary.BaseActivity;
import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.messeplaner_basislibrary.Unsorted.Hallenplan_InsideWebViewClient;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.update.HallenUpdateManager;

import java.util.List;
import java.util.Map;

public class HtmlHallenplanActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String hallenKey = getIntent().getStringExtra("hallenkey");
        String actiontitle = getActivityTitle(hallenKey);
        setTitle(actiontitle);

        WebView webview = findViewById(R.id.hallenplan_overview_webview);
        // Overview mode together with the wide viewport in the next line makes the page open
        // zoomed out to fit the screen width.
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new Hallenplan_InsideWebViewClient(this));
        webview.loadUrl(getHallenplanUrl(hallenKey));
    }

    private String getHallenplanUrl(String hallenKey) {
        String url = new HallenUpdateManager(this).getHallenPlanFile(hallenKey);
        return url;
    }

    private String getActivityTitle(String hallenKey) {
        // This default title stays when no hall entry contains the key.
        String actiontitle = "Geländeübersicht";
        List<Map<String, String>> hallendata = MesseApplication.getConfigData(). getHallendataList();

        // Hallenname der Halle, deren Daten den Hallenkey enthalten
        for (Map<String, String> map : hallendata) {
            // The key is matched against every value of the map, not one named field. If several
            // entries match, the last one in the list sets the title.
            if (map.containsValue(hallenKey)) {
                actiontitle = map.get("Hallenname");
            }
        }
        return actiontitle;
    }

    @Override
    protected int getLayoutForViewStub() {
        return R.layout.content_hallenplanoverview;
    }

}
