/*
 * Hub screen that links to fair news, exhibitor news, a second news feed and two programme pages.
 * During creation, three of the buttons are shown or hidden by ConfigManager flags through the
 * inherited displayButton. The two programme handlers choose a German or English URL from the
 * config data by locale. Both pass that URL and a title to ProgrammActivity. The banner view and
 * banner target tell the base class where and what to show.
 */
package de.talsavik.messeplaner_basislibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.programm.ProgrammActivity;
import de.talsavik.messeplaner_basislibrary.rss.DegaNewsActivity;
import de.talsavik.messeplaner_basislibrary.rss.MesseNewsActivity;
import de.talsavik.messeplaner_basislibrary.rss.RssPremiumOverviewActivity;
import de.talsavik.messeplaner_basislibrary.update.ConfigManager;

import java.util.Locale;

public class ProgrammUndNewsActivity extends BaseActivity 
{
	private static final String TAG = ProgrammUndNewsActivity.class.getName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Each check finds its button with findViewById, so the checks run after super.onCreate,
		// which sets up the layout through getLayoutForViewStub.
		checkDegaNews();
		checkProgramm();
		checkZusatzProgramm();
	}

	//*******************************************
	public void onClickMesse_News(View v) 
	  {
	      Intent intent = new Intent(this, MesseNewsActivity.class);
	      startActivity(intent);
	  }
	//*******************************************
	public void onClickDega_News(View v) 
	  {
	      Intent intent = new Intent(this, DegaNewsActivity.class);
	      startActivity(intent);
	  }
	//*******************************************
	public void onClickAussteller_News(View v) 
	  {
	      Intent intent = new Intent(this, RssPremiumOverviewActivity.class);
	      startActivity(intent);
	  }
	//*******************************************
	public void onClickProgramm(View v) 
	  {
      Intent intent = new Intent(this, ProgrammActivity.class);
    	  // Only a "de" locale gets the German URL; every other language gets the English one.
    	  String url = "de".equals(Locale.getDefault().getLanguage()) ? 
    			  MesseApplication.getConfigData().getRahmenprogrammDeutsch() : MesseApplication.getConfigData().getRahmenprogrammEnglisch();
		    intent.putExtra("PROGRAMM_URL",url);
		    // The same ProgrammActivity serves both programme pages, so the title extra is what
		    // tells them apart on screen.
		    intent.putExtra("PROGRAMM_TITEL",getString(R.string.programm));
	      startActivity(intent);
	  }
	//*******************************************
	public void onClickZusatzProgramm(View v) 
	  {
      Intent intent = new Intent(this, ProgrammActivity.class);
    	  String url = "de".equals(Locale.getDefault().getLanguage()) ? 
    			  MesseApplication.getConfigData().getZusatzProgrammDeutsch() : MesseApplication.getConfigData().getZusatzProgrammEnglisch();
		    intent.putExtra("PROGRAMM_URL",url);
		    // Mirrors onClickProgramm with the additional programme's URLs and title.
		    intent.putExtra("PROGRAMM_TITEL",getString(R.string.zusatz_programm));
	      startActivity(intent);
	  }
	//*******************************************

    @Override
	protected int getLayoutForViewStub()
	{
		return R.layout.content_programm_und_news;
	}
	//*******************************************
    @Override
	protected Integer getBannerView()
	{
		// Tells the base class which ImageView on this layout holds the banner.
		return R.id.imageViewBannerProgrammUndNews;
	}
	//*******************************************
	private void checkProgramm()
	{
		// Prüfen ob Button freigeschaltet werden soll
		ConfigManager cm = new ConfigManager(this);
		// The button for the main programme is shown or hidden by this flag through the inherited
		// displayButton.
		boolean display = cm.displayButtonProgrammA_Z();
		Button btnProgrammAZ = (Button) findViewById(R.id.buttonProgrammA_Z);
		displayButton(display, btnProgrammAZ);
	}
	//*******************************************
	private void checkZusatzProgramm()
	{
		// Prüfen ob Button freigeschaltet werden soll
		ConfigManager cm = new ConfigManager(this);
		boolean display = cm.displayButtonZusatzProgramm();
		Button btnZusatzProgramm = (Button) findViewById(R.id.buttonZusatzProgramm);
		displayButton(display, btnZusatzProgramm);
	}
	//*******************************************
	private void checkDegaNews()
	{
		// Prüfen ob Button freigeschaltet werden soll
		ConfigManager cm = new ConfigManager(this);
		boolean display = cm.displayButtonDegaNews();
		Button btnDegaNews = (Button) findViewById(R.id.buttonDega_News);
		displayButton(display, btnDegaNews);
	}
	//*******************************************
	@Override
	protected String getBannerTarget() {
		// Selects the banner config entry for this screen.
		return "programm_und_news";
	}

}
