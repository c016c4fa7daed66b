/*
 * Standard exhibitor detail page built on AusstellerBasisActivity. Each resume reloads the WebView
 * with the plain aussteller.html template, and a click handler puts the exhibitor's AID on the
 * Merkliste and confirms with a short toast.
 */
package de.talsavik.messeplaner_basislibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import de.talsavik.messeplaner_basislibrary.Unsorted.MyInsideWebViewClient;
import de.talsavik.messeplaner_basislibrary.merkliste.MerklistenManager;

public class AusstellerdetailActivity extends AusstellerBasisActivity  {

	//TAGs für Debugging
	private static final String TAG =  "de.talsavik.messeplaner_basislibrary.AusstellerdetailActivity";


@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

}

    @Override
    public void onResume() {
        // Runs after the base onResume, so AusstellerID and AusstellerAID are already refreshed.
        // The page loaded here replaces whatever template the base onCreate picked from the FILE
        // extra.
        super.onResume();

        //Aussteller Webview initialisieren
        WebView wv = (WebView) this.findViewById(R.id.webView1);

        //Links werden im Webview angezeigt nicht in einem separaten Fenster
        wv.setWebViewClient(new MyInsideWebViewClient(this));

        //HTML laden
        loadWebView(wv);
    }

/***********************************************************************************************************/
    public void loadWebView(WebView mWebView) {
        // The base URL makes relative links and scripts in the HTML resolve against the app's
        // assets html folder.
        mWebView.loadDataWithBaseURL("file:///android_asset/html/", replaceAusstellerTemplateString(FILENAME_AUSSTELLER_HTML), "text/html", "UTF-8", null);
    }

/***********************************************************************************************************/
@Override
protected int getLayoutForViewStub() {
	return R.layout.content_ausstellerdetail;
}

/***********************************************************************************************************/
public void onClickMerklistehinzufuegen(View view){

	MerklistenManager merklistenmanager = new MerklistenManager();

	// Uses the AID resolved in onResume, not the numeric ID.
	merklistenmanager.setzeAusstelleraufMerkliste(AusstellerAID);

	Toast toast;

	toast = Toast.makeText(getApplicationContext(), getString(R.string.aussteller_wurde_hinzugefuegt), Toast.LENGTH_SHORT);

	// Centres the toast vertically with no offset.
	toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

    toast.show();


}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent all_data){
        super.onActivityResult(requestCode, resultCode, all_data);

    }

}
