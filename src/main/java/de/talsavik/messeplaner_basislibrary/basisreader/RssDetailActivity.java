/*
 * Shows one feed article in a web view, filling an HTML template with the date, title and body
 * passed in the starting intent. onCreate resolves the optional exhibitor AID to a numeric id
 * before initWebview runs. The template helper needs that id to choose between the premium colours
 * and the black-on-white default.
 */
package de.talsavik.messeplaner_basislibrary.basisreader;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import de.talsavik.messeplaner_basislibrary.BaseActivity;
import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.messeplaner_basislibrary.Unsorted.Aussteller;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.update.AusstellerUpdateManager;

import java.io.InputStream;

public class RssDetailActivity extends BaseActivity {

  private static final String TAG = "de.talsavik.messeplaner_basislibrary.basisreader.RssDetailActivity";
  private String AusstellerAID;
  /**
   * Stays 0 when the intent carries no AUSSTELLERAID.
   */
  private long AusstellerID;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {    
    super.onCreate(savedInstanceState);
    
    Intent intent = getIntent();
    AusstellerAID = intent.getStringExtra("AUSSTELLERAID");

    if (null != AusstellerAID) {
      AusstellerID = MesseApplication.getAppData().getAusstellerIdFromAID(AusstellerAID);
    }
    
    initWebview();
  }

  protected void initWebview() {
    WebView webview = (WebView) findViewById(R.id.rssreader_detail_webview);
    
    Intent intent = getIntent();
    String pubdate = intent.getStringExtra("FEED_PUBDATE");
    if (null == pubdate) {
      pubdate = ""; // darf nicht null sein wegen replace
    }
    String title = intent.getStringExtra("FEED_TITLE");
    if (null == title) {
      title = ""; // darf nicht null sein wegen replace
    }
    
    if (!title.isEmpty()) {
      setTitle(title);
    }
    String content = intent.getStringExtra("FEED_BODY");
    if (null == content) {
      content = ""; // darf nicht null sein wegen replace
    }
    
    // The colour placeholders are filled first, then the article placeholders. The date and title
    // are HTML-escaped, while the body is inserted as markup so the feed's own formatting renders.
    String text = replaceAusstellerNewsTemplateString("premium_aussteller_news.html");
    text = text.replace("$$PUBDATE$$", TextUtils.htmlEncode(pubdate));
    text = text.replace("$$TITLE$$", TextUtils.htmlEncode(title));
    text = text.replace("$$CONTENT$$", content);

    WebSettings webSetting = webview.getSettings();
    webSetting.setJavaScriptEnabled(true);
    webSetting.setAllowFileAccessFromFileURLs(false);
    webSetting.setAllowUniversalAccessFromFileURLs(false);
    // With this base URL, relative references in the template resolve inside the app's html assets
    // folder.
    webview.loadDataWithBaseURL("file:///android_asset/html/", text, "text/html",
        "UTF-8", null);
  }

  @Override
  protected int getLayoutForViewStub() {
    return R.layout.content_rssdetail;
  }
  
  /**
   * Loads the named template through AusstellerUpdateManager, reading it in one call into a buffer
   * sized by available() and decoding it with the platform default charset. Any failure is logged
   * and the text built so far is returned. If loading itself failed, that text is empty, so every
   * later replace also yields an empty page.
   */
  private String replaceAusstellerNewsTemplateString(String sTemplate) {
    String sText = "";
    try {
      AusstellerUpdateManager messeUpdateManager = new AusstellerUpdateManager(this);
      InputStream newsTemplateStream = messeUpdateManager.getHtmlTemplate(sTemplate);           
      
      byte[] buffer = new byte[newsTemplateStream.available()];
      newsTemplateStream.read(buffer);
      newsTemplateStream.close();

      sText = new String(buffer);
      
      Aussteller aussteller = new Aussteller(AusstellerID, this);
      
      if (aussteller.istPremiumeintrag()) {       
        sText = sText.replace("$$MAIN_FONTCOLOR$$", aussteller.PREMIUM_MAIN_FONTCOLOR);
        sText = sText.replace("$$MAIN_BGCOLOR$$", aussteller.PREMIUM_MAIN_BGCOLOR);      
      }
      else {
        sText = sText.replace("$$MAIN_FONTCOLOR$$", "#000");
        sText = sText.replace("$$MAIN_BGCOLOR$$", "#fff");        
      }
      
    } catch (Exception e) {
      Log.e(TAG, e.toString());
    }
    
    return sText;
  }  
}
