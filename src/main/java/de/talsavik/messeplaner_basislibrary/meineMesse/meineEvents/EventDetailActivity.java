/*
 * Shows one event's details in a WebView. The event is looked up by the EVENTID extra, an HTML
 * template is read through AusstellerUpdateManager, and the event fills it in via getEventDetail.
 * The result is loaded with the app's HTML asset folder as its base.
 */
package de.talsavik.messeplaner_basislibrary.meineMesse.meineEvents;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import de.talsavik.messeplaner_basislibrary.BaseActivity;
import de.talsavik.messeplaner_basislibrary.DB.Event;
import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.messeplaner_basislibrary.Unsorted.MyInsideWebViewClient;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.update.AusstellerUpdateManager;

import java.io.InputStream;

public class EventDetailActivity extends BaseActivity {

	private static final String TAG = EventDetailActivity.class.getCanonicalName();
	private static final String FILENAME_EVENT_DETAILS_HTML = "event_details.html";
	private Event event;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String event_id = intent.getStringExtra("EVENTID");
		// event must not be null when initWebview runs, because replaceEventTemplateString calls
		// its method directly.
		event = MesseApplication.getAppData().getEventById(event_id);
		initWebview();
	}

	private String replaceEventTemplateString(String original_html) {
		return event.getEventDetail(original_html);
	}

	protected void initWebview() {
		WebView webview = (WebView) findViewById(R.id.event_detail_webview);
		webview.setWebViewClient(new MyInsideWebViewClient(this));
		String html_content = replaceEventTemplateString(getTemplateAsString(FILENAME_EVENT_DETAILS_HTML));
		// With the asset base URL, relative links and images in the template resolve from
		// assets/html.
		webview.loadDataWithBaseURL(
				"file:///android_asset/html/",
				html_content, "text/html", "UTF-8", null);
	}

	@Override
	protected int getLayoutForViewStub() {
		return R.layout.content_eventdetail;
	}


	private String getTemplateAsString(String filename) {
		String myTemplate = "";
		try {

			AusstellerUpdateManager aum = new AusstellerUpdateManager(this);
			InputStream is = aum.getHtmlTemplate(filename);
			if (is != null) {
				// The buffer is sized by available() and filled with a single read. new String
				// decodes it with the platform default charset.
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				myTemplate = new String(buffer);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return myTemplate;
	}

}
