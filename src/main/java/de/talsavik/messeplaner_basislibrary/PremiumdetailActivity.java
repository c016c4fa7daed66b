/*
 * Shows a premium exhibitor's detail screen. The id from the AUSSTELLERID extra, or 0 if it is
 * missing, loads the Aussteller; its name becomes the title, and its AID is logged as a premium
 * view and passed on to the news and contact screens. The background image is sized from the
 * display's pixel dimensions. The news and contact buttons are shown only when the exhibitor's
 * matching premium setting equals 1.
 */
package de.talsavik.messeplaner_basislibrary;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import de.talsavik.messeplaner_basislibrary.Unsorted.Aussteller;
import de.talsavik.messeplaner_basislibrary.Unsorted.RessourcenManager;
import de.talsavik.messeplaner_basislibrary.customComponents.TopAlignedImageView;
import de.talsavik.messeplaner_basislibrary.logger.AppLogger;
import de.talsavik.messeplaner_basislibrary.rss.RssPremiumContactActivity;
import de.talsavik.messeplaner_basislibrary.rss.RssPremiumNewsActivity;

public class PremiumdetailActivity extends BaseActivity
{

	/**
	 * Set once in onCreate from the intent, then passed on as the AUSSTELLERID extra by all three
	 * click handlers.
	 */
	private int AusstellerID;
	private static final String TAG = PremiumdetailActivity.class.getName();
    /**
     * Sent as the AUSSTELLERAID extra to the news and contact screens; it stays empty only until
     * onCreate loads the exhibitor.
     */
    private String aussteller_AID="";

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		AusstellerID=intent.getIntExtra("AUSSTELLERID", 0);
		Aussteller aussteller = new Aussteller(AusstellerID, this);
		// Read before the logger is created so the premium view is logged under this AID;
		// setPremiumButtons later reads it again from a second Aussteller for the same id.
		aussteller_AID = aussteller.getAusstellerAid();

		setTitle(aussteller.getName());

        setPremiumBackgroundImage();

        AppLogger logger = new AppLogger(aussteller_AID, AppLogger.APPLOGGER_PARAM_TYP.PREMIUM);
        logger.log();

        setPremiumButtons();
    }

    @Override
    protected int getLayoutForViewStub(){
        return R.layout.content_premiumdetail;
    }

    //wenn dieser Button angeklickt wird, muss die Premiumdetail_infoActivity geöffnet werden
	public void onClickPremiumAussteller_Info(View view)
	{
		Intent intent = new Intent(this, Premiumdetail_infoActivity.class);
        intent.putExtra("AUSSTELLERID", AusstellerID);
		startActivity(intent);

    }

    //wenn dieser Button angeklickt wird, muss die RssPremiumNewsActivity geöffnet werden
	public void onClickPremiumAussteller_News(View view)
	{
		Intent intent = new Intent(this, RssPremiumNewsActivity.class);
        intent.putExtra("AUSSTELLERAID", aussteller_AID);
        intent.putExtra("AUSSTELLERID", AusstellerID);
		startActivity(intent);
    }

    //wenn dieser Button angeklickt wird, muss die RssPremiumContactActivity geöffnet werden
	public void onClickPremiumAussteller_Kontakt(View view)
	{
		Intent intent = new Intent(this, RssPremiumContactActivity.class);
        intent.putExtra("AUSSTELLERAID", aussteller_AID);
        intent.putExtra("AUSSTELLERID", AusstellerID);

		startActivity(intent);
    }

    private void setPremiumBackgroundImage()
    {
        // Set Premium background image
        DisplayMetrics displaymetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        TopAlignedImageView imageView = (TopAlignedImageView) findViewById(R.id.premium_background);
        // With MATRIX scaling, the image's matrix decides its placement instead of a built-in fit
        // mode; RessourcenManager receives the display's pixel height and width to set the image.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        RessourcenManager ressourcenManager = new RessourcenManager(this);
        ressourcenManager.setPremiumBackgroundImage(imageView, AusstellerID, height, width);
    }

    private void setPremiumButtons()
    {
        //pruefen ob die Buttons NEWS und KONTAKT angezeigt werden sollen
        Aussteller aussteller = new Aussteller(AusstellerID, this.getBaseContext());
        aussteller_AID = aussteller.getAusstellerAid();

        // Only the value 1 makes a button visible; any other value leaves both buttons as the
        // layout defines them.
        if (1 == aussteller.PREMIUM_SETTING_NEWS) {
            Button button = (Button) findViewById(R.id.sf_premium_ausstellernews);
            button.setVisibility(View.VISIBLE);
        }
        if (1 == aussteller.PREMIUM_SETTING_KONTAKT) {
            Button button = (Button) findViewById(R.id.sf_premium_kontakt);
            button.setVisibility(View.VISIBLE);
        }
    }
}
