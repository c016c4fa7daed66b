/*
 * A WebViewClient that catches links carrying a PREFIX query parameter and opens the hall-plan
 * activity instead of loading them in the WebView.
 */
package de.talsavik.messeplaner_basislibrary.Unsorted;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.talsavik.messeplaner_basislibrary.config.MesseApplication;

public class Hallenplan_InsideWebViewClient extends WebViewClient {
    private static final String TAG = Hallenplan_InsideWebViewClient.class.getCanonicalName();
    private final Context context;

    public Hallenplan_InsideWebViewClient(Context ctx) {
        context = ctx;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true tells the WebView that the URL was handled; false lets it load the URL
        // itself.
        return istHallenplanAufruf(url);
    }

    /**
     * Gets the application's hall intent, adds the key from getHallenplanKey with an empty
     * sub-area as the "hallenkey" extra, and starts the activity. A URL without a non-empty PREFIX
     * returns false, as does any exception, such as getQueryParameter on a non-hierarchical URI.
     */
    private boolean istHallenplanAufruf(String url) {
        Uri uri = Uri.parse(url);
        try {
            String hallenkey = uri.getQueryParameter("PREFIX");
            if (hallenkey != null && !hallenkey.isEmpty()) {
                hallenkey.toLowerCase();
                MesseApplication app = (MesseApplication) context.getApplicationContext();
                Intent intent = app.getHallenIntent(context);
                final String KEIN_TEILBEREICH = "";
                String key = app.getHallenplanKey(hallenkey, KEIN_TEILBEREICH);
                intent.putExtra("hallenkey", key);
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return false;
    }
}
