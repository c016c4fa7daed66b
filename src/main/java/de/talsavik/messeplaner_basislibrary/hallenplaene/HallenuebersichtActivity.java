/*
 * Shows the hall overview page in a WebView, loaded from the location HallenUpdateManager gives,
 * and turns taps on its links into opening a hall plan. InsideWebViewClient handles every link and
 * never lets the WebView follow it. Links with a non-empty PREFIX parameter open the app's hall
 * intent when the hall plan is active. Other links show a not-available toast. A preview toast
 * appears on opening while the hall plan is inactive. checkExternerAufruf separately opens
 * KmlHallenplanActivity2 for a non-empty HALLE parameter.
 */
package de.talsavik.messeplaner_basislibrary.hallenplaene;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.Nullable;

import de.talsavik.messeplaner_basislibrary.BaseActivity;
import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.hallenplaene.kml.KmlHallenplanActivity2;
import de.talsavik.messeplaner_basislibrary.update.HallenUpdateManager;

public class HallenuebersichtActivity extends BaseActivity{
	
	private static final String TAG = HallenuebersichtActivity.class.getName();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        WebView wv = findViewById(R.id.hallenplan_overview_webview);
        wv.getSettings().setLoadWithOverviewMode(true); 			//Hilfsmittel Zoom
        wv.getSettings().setUseWideViewPort(true);
        wv.getSettings().setBuiltInZoomControls(true);        	//Hilfsmittel Zoom
        wv.getSettings().setJavaScriptEnabled(true);

        wv.setWebViewClient(new InsideWebViewClient());             //Links innerhalb WebView bleibend
        HallenUpdateManager hallenUpdateManager = new HallenUpdateManager(this);
	   	wv.loadUrl(hallenUpdateManager.getHallenUebersichtFile());

        // When the hall plan is inactive, the page is still loaded and a toast marks it as a
        // preview.
        if (!hallenUpdateManager.isHallenplanActive()) {
            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.hallenplan_overview_preview), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
    }

	private class InsideWebViewClient extends WebViewClient{   		//keeps link handling inside the app

    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (!istHallenplanAufruf(url)) {
                Toast toast = Toast.makeText(getApplicationContext(),"Diese Funktion steht noch nicht zur Verfügung!",Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            }
    		// Returns true for every URL, so the WebView itself never navigates away from the
    		// overview.
    		return true;
    	}

        private boolean istHallenplanAufruf(String url) {
            Uri uri = Uri.parse(url);
            try {
                // A link whose query contains PREFIX=3 gives link "3"; a missing or empty
                // parameter returns false, which shows the toast.
                String link = uri.getQueryParameter("PREFIX");
                if (link!=null && !link.isEmpty()) {
                    HallenUpdateManager hallenUpdateManager = new HallenUpdateManager(HallenuebersichtActivity.this);
                    if (hallenUpdateManager.isHallenplanActive()) {
                        Intent intent = ((MesseApplication) HallenuebersichtActivity.this.getApplicationContext()).getHallenIntent(HallenuebersichtActivity.this);
                        String prefix = "";
                        // Only the "html" format copies the link; with PREFIX=3 the extras become
                        // hallenkey "halle_3" and hallName and standName "3", while any other
                        // format sends "halle_" and empty names.
                        if ("html".equals(MesseApplication.getConfigData().getHallenplanFormat())) prefix = link;

                        intent.putExtra("hallenkey", "halle_" + prefix);
                        intent.putExtra("hallName", prefix);
                        intent.putExtra("standName", prefix);
                        intent.putExtra("ausstellerID", "");
                        HallenuebersichtActivity.this.startActivity(intent);
                    }
                    // Returns true even when the hall plan is inactive, so such a tap does nothing
                    // and shows no toast.
                    return true;
                }else return false;
            } catch (Exception e) {
                // A parsing or start failure is logged and falls through to false, so the user
                // sees the not-available toast.
                Log.e(TAG, e.toString());
            }
            return false;
        }
    }

    public boolean checkExternerAufruf(String seite){
	   	boolean ret = false;
	   	Uri uri = Uri.parse(seite);
	   	String res = uri.getQueryParameter("HALLE");	
	   	if (res==null) return false;			//Define the return when HALLE is absent
	   	
	   	// An empty HALLE value starts nothing and returns false; a non-empty value opens that hall
	   	// and returns true.
	   	if (!res.isEmpty()){    
	   		Intent intent = new Intent(this,KmlHallenplanActivity2.class);    
	   		intent.putExtra("hallName", res);																																	
	   		this.startActivity(intent);
	   		ret = true;
	   	}
	   	return ret;
   }
   
   @Override
    protected int getLayoutForViewStub() {
        return R.layout.content_hallenplanoverview;
    }
}
