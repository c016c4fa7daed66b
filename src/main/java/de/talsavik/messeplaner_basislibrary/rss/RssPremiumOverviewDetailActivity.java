/*
 * Shows one premium news item: the HTML passed as DATA goes into a WebView, the title comes from
 * the exhibitor looked up by the passed AID, and each view is logged. The numeric exhibitor ID
 * resolved in initWebview is kept in a field so the button handler can later open that exhibitor's
 * premium detail page.
 */
package de.talsavik.messeplaner_basislibrary.rss;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import de.talsavik.messeplaner_basislibrary.PremiumdetailActivity;
import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.messeplaner_basislibrary.Unsorted.Aussteller;
import de.talsavik.messeplaner_basislibrary.basisreader.RssDetailActivity;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.logger.AppLogger;

public class RssPremiumOverviewDetailActivity extends RssDetailActivity {

    private final static String TAG = RssPremiumOverviewDetailActivity.class.getName();
    private long ausstellerId;

    @Override
    protected int getLayoutForViewStub() {
        return R.layout.content_rss_premium_overview_detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initWebview() {
        final WebView webview = (WebView) findViewById(R.id.rssreader_premium_overview_detail_webview);
        final String aid = this.getIntent().getStringExtra("AUSSTELLERAID");
        ausstellerId = MesseApplication.getAppData().getAusstellerIdFromAID(aid);
        // An ID of 0 is treated as no matching exhibitor. The button is hidden for it and for
        // non-premium exhibitors, and INVISIBLE keeps the button's space in the layout.
        if ((0L == ausstellerId) || (!MesseApplication.getAppData().istPremiumeintrag(ausstellerId))) {
            Button btn = (Button) findViewById(R.id.rssreader_premium_overview_detail_button);
            btn.setVisibility(View.INVISIBLE);
        }
        String title = new Aussteller(ausstellerId, this).getName();
        if (!title.isEmpty()) {
            this.setTitle(title);
        }

        //Tracking Anfang
        new AppLogger(aid, AppLogger.APPLOGGER_PARAM_TYP.DETAIL).log();
        // Tracking Ende

        final String data = getIntent().getStringExtra("DATA");
        if (data != null) {
            // The HTML is passed base64 encoded, so characters such as '#' or '%' in it are not
            // read as URL escapes.
            webview.loadData(Base64.encodeToString(data.getBytes(), Base64.NO_PADDING), "text/html", "base64");
        }

    }

    public void onClickWeitereAusstellerinfos(View v) {
        // Does nothing unless the ID is positive and the exhibitor is premium, and the ID is
        // passed narrowed to int.
        if (0L < ausstellerId) {
            Intent intent = null;
            if (MesseApplication.getAppData().istPremiumeintrag(ausstellerId)) {
                intent = new Intent(this, PremiumdetailActivity.class);
            }
            if (null != intent) {
                intent.putExtra("AUSSTELLERID", (int) ausstellerId);
                startActivity(intent);
            }
        }
    }

}
