/*
 * Shows one exhibitor's details as HTML in a WebView, built by filling an HTML template with that
 * exhibitor's data. onCreate reads the exhibitor ID from the intent, resolves its AID and renders
 * the page. onResume reads both again and sets the activity title to the exhibitor's name. The
 * template comes from AusstellerUpdateManager by file name, chosen from the FILE extra.
 * replaceAusstellerTemplateString does the reading and filling, and subclasses call it too; they
 * also use the protected AusstellerID and AusstellerAID after these callbacks have set them.
 */
package de.talsavik.messeplaner_basislibrary;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import de.talsavik.messeplaner_basislibrary.Unsorted.Aussteller;
import de.talsavik.messeplaner_basislibrary.Unsorted.MyInsideWebViewClient;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.update.AusstellerUpdateManager;
import de.talsavik.messeplaner_basislibrary.util.LogUtils;

import java.io.InputStream;

public class AusstellerBasisActivity extends BaseActivity  {

	private final static String EXTRA_FILE = "FILE";                    //Extra wird im Intent als Identifier mitgegeben
	private final static String EXTRA_FILE_NEWS = "NEWS";               //Wert wird verwendet um das richtige Html File zu identifizieren
	private final static String EXTRA_FILE_PREMIUM = "PREMIUM";         //Wert wird verwendet um das richtige Html File zu identifizieren
	static final String FILENAME_AUSSTELLER_HTML = "aussteller.html";
	static final String FILENAME_PREMIUM_AUSSTELLER_HTML = "premium_aussteller.html";
    public static final String FILENAME_PREMIUM_AUSSTELLER_NEWS_HTML = "premium_aussteller_news.html";

    /**
     * Read from the int extra AUSSTELLERID; 0 when the extra is absent.
     */
    protected long AusstellerID;
	protected String AusstellerAID;

	//TAGs für Debugging
    private static final String TAG = LogUtils.makeLogTag(AusstellerBasisActivity.class);


@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

    // Read with getIntExtra, so callers must put the ID as an int; a long stored under the same
    // key does not match and yields 0.
    AusstellerID = getIntent().getIntExtra("AUSSTELLERID", 0);

    //AID bestimmen
    AusstellerAID = MesseApplication.getAppData().getAusstellerAIDfromAusstellerID(AusstellerID);

	//Aussteller anzeigen
	initWebview();
	
}

	@Override
	public void onResume() {
		super.onResume();

        // Read again on every resume, so subclasses whose onResume runs after this one see the
        // values for the current intent.
        AusstellerID = getIntent().getIntExtra("AUSSTELLERID", 0);

        //AID bestimmen
		AusstellerAID = MesseApplication.getAppData().getAusstellerAIDfromAusstellerID(AusstellerID);

        setAusstellerNameAlsActivityTitel();

	}


	@Override
	protected int getLayoutForViewStub() {
		return R.layout.content_ausstellerdetail;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent all_data){
        super.onActivityResult(requestCode, resultCode, all_data);

    }

   /**************************************************************/
    private void setAusstellerNameAlsActivityTitel(){
        String ausstellerName = getAusstellerName();
        // An empty name leaves the activity's existing title in place.
        if (!ausstellerName.isEmpty())
            setTitle(ausstellerName);
    }


    /**************************************************************/
    private String getAusstellerName() {
        Aussteller aussteller = new Aussteller(AusstellerID, this);
        return aussteller.getName();
    }


/********************************************************************************************************/

	protected void initWebview() {
		//WebView initialisieren
		WebView wv = (WebView) this.findViewById(R.id.webView1);
		//Links werden im WebView angezeigt nicht in einem separaten Fenster
	 	wv.setWebViewClient(new MyInsideWebViewClient(this));
		//Welches HTML-File anzeigen ?
		String fileIntentInfo = getIntent().getStringExtra(EXTRA_FILE);
		// equals is called on the constants, so a missing FILE extra (null) falls through to
		// aussteller.html; for example, "PREMIUM" selects premium_aussteller.html and "NEWS"
		// selects the premium news page.
		final String filename;
		//Filename bestimmen
		if (EXTRA_FILE_PREMIUM.equals(fileIntentInfo))
			filename = FILENAME_PREMIUM_AUSSTELLER_HTML;
        else if (EXTRA_FILE_NEWS.equals(fileIntentInfo))
            filename = FILENAME_PREMIUM_AUSSTELLER_NEWS_HTML;
        else
            filename = FILENAME_AUSSTELLER_HTML;

		//Esetzen des Templatestrings
		String html = replaceAusstellerTemplateString(filename);
		//Da in dem HTML JavaSkript verwendet wird müssen wir dieses aktiveren.
		final WebSettings settings = wv.getSettings();
		settings.setJavaScriptEnabled(true);
		//Skript in WebView laden
        wv.loadDataWithBaseURL("file:///android_asset/html/", html, "text/html", "UTF-8", null);
	}


    /*********************************************************/
    String replaceAusstellerTemplateString(String filename) {
		// Stays empty if the template cannot be read; if only the filling step fails, the unfilled
		// template is returned instead.
		String html = "";
		try {
            InputStream is = new AusstellerUpdateManager(this).getHtmlTemplate(filename);
			//Skript aus File lesen
			int size = is.available();
			// The buffer is sized from available() and filled by a single read; the bytes are then
			// decoded with the platform default charset.
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			html = new String(buffer);
			
			//Dynamische Inhalte in HTML File einsetzen
			Aussteller aussteller = new Aussteller(AusstellerID, this);
			html = aussteller.createTemplateString(html);

		} catch (Exception e) {
			// Exceptions are only logged, so the caller always gets a string, possibly empty, and
			// the page shows it.
			Log.e(TAG, e.toString());
		}
		return html;
	}

}
