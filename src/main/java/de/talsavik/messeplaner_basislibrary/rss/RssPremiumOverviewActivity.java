/*
 * Shows a list of news items from the configured RSS service and opens a detail screen for a
 * tapped item. onCreate builds the request URL, sets the progress bar and starts loading through
 * the inherited processRssList. A row click reads the item's content and exhibitor ID from the
 * inherited items list and passes them on as intent extras.
 */
package de.talsavik.messeplaner_basislibrary.rss;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.messeplaner_basislibrary.basisreader.RssReader;
import de.talsavik.messeplaner_basislibrary.basisreader.RssReaderActivity;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RssPremiumOverviewActivity extends RssReaderActivity {

    private final static String TAG = RssPremiumOverviewActivity.class.getName();

    /**
     * Appends fixed query parameters to the configured RSS base URL and picks the language from
     * the device locale: a language of "de" adds LANGUAGE=GERMAN, and any other, such as "fr",
     * adds LANGUAGE=ENGLISH.
     */
    private String getFeedURL() {
        String url;
        url = MesseApplication.getConfigData().getRssUrl();
        url += "?CMD=MELDUNGEN_KOMPLETT&CONTENT=ON&UMLAUTDECODE=OFF";
        if ("de".equals(Locale.getDefault().getLanguage())) {
            url += "&LANGUAGE=GERMAN";
        }
        else {
            url += "&LANGUAGE=ENGLISH";
        }
        return url;
    }

    @Override
    public RssReader New_RssReader() {
        return new RssPremiumOverview();
    }

    @Override
    protected int getLayoutForViewStub() {
        return R.layout.content_rss_premium_overview;
    }

    @Override
    protected int getRSSListViewId() {
        return R.id.premium_overview_listview;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = getFeedURL();

        // mProgress is assigned after super.onCreate and before loading starts.
        mProgress = (ProgressBar) findViewById(R.id.rssnews_progressbar);
        processRssList(url);
    }

    @Override
    public void onRowItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, RssPremiumOverviewDetailActivity.class);
        // Both values are read before either extra is set. If either key is missing, neither extra
        // is added, the error is logged and the detail screen still opens.
        JSONObject item = items.get(position);
        try {
            String beschreibung = (String) item.get("content");
            String aaid = (String) item.get("ausstellerid");
            intent.putExtra("AUSSTELLERAID", aaid);
            intent.putExtra("DATA", beschreibung);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
        startActivity(intent);
    }


}
