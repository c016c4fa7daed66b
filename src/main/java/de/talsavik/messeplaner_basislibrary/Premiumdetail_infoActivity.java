/*
 * Shows an exhibitor's premium info page. On every resume it loads the exhibitor for the inherited
 * AusstellerID, fills the header image sized to the screen and logs an INFO view for the
 * exhibitor's aid. It then renders an HTML template into the WebView. A button handler opens the
 * note editor for the same exhibitor.
 */
package de.talsavik.messeplaner_basislibrary;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import de.talsavik.messeplaner_basislibrary.Unsorted.Aussteller;
import de.talsavik.messeplaner_basislibrary.Unsorted.MyInsideWebViewClient;
import de.talsavik.messeplaner_basislibrary.Unsorted.RessourcenManager;
import de.talsavik.messeplaner_basislibrary.customComponents.TopAlignedImageView;
import de.talsavik.messeplaner_basislibrary.logger.AppLogger;

public class Premiumdetail_infoActivity extends AusstellerBasisActivity
{
	private static final String	TAG	= Premiumdetail_infoActivity.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Built on each resume from the inherited AusstellerID; it is used here only to get the
		// aid for the log entry.
		Aussteller aussteller = new Aussteller(AusstellerID, getBaseContext());
		setPremiumHeadImage();
		// An INFO entry is logged on every resume, so coming back to this screen counts as another
		// view.
		AppLogger appLogger = new AppLogger(aussteller.getAusstellerAid(), AppLogger.APPLOGGER_PARAM_TYP.INFO);
		appLogger.log();
		WebView wv = (WebView) findViewById(R.id.webView1);
		// The client is set before loading, so links in the page are handled by
		// MyInsideWebViewClient from the first load on.
		wv.setWebViewClient(new MyInsideWebViewClient(this));
		loadWebView(wv);
	}

	private void setPremiumHeadImage()
	{
		DisplayMetrics displaymetrics = new DisplayMetrics();
		// The full display size in pixels is passed on, so RessourcenManager can scale the header
		// to the screen rather than to the view.
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;
		TopAlignedImageView headImage = (TopAlignedImageView) findViewById(R.id.premium_head);
		headImage.setScaleType(ImageView.ScaleType.MATRIX);

		RessourcenManager rm = new RessourcenManager(this);
		rm.setPremiumHeadImage(headImage, AusstellerID, height, width);
	}

	public void onClickNotizhinzufuegen(View v)
	{
		Intent intent = new Intent(this,NotizActivity.class);
		// NotizActivity reads the exhibitor from the "AUSSTELLERID" extra.
		intent.putExtra("AUSSTELLERID", AusstellerID);
		startActivity(intent);
	}

	@Override
	protected int getLayoutForViewStub() {
		return R.layout.content_premiumdetail_info;
	}
	public void loadWebView(WebView wv) {
        //get HTML-Text and replace variables
        String html = replaceAusstellerTemplateString(FILENAME_PREMIUM_AUSSTELLER_HTML);
        // With this base URL, relative references in the template (images, CSS) resolve inside
        // assets/html.
        wv.loadDataWithBaseURL("file:///android_asset/html/", html, "text/html", "UTF-8", null);
    }

}
