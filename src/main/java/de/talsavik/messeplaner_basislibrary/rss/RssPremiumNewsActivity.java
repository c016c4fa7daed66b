/*
 * Shows an exhibitor's news list. onCreate builds a news feed URL from the AUSSTELLERAID extra,
 * titles the screen with the exhibitor name for AUSSTELLERID, logs a news visit and sets the
 * header image. It then passes the URL to the base class's processRssList. Neither the reader
 * factory nor the adapter is overridden, so items are read and shown with whatever the base class
 * supplies.
 */
package de.talsavik.messeplaner_basislibrary.rss;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.ProgressBar;

import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.messeplaner_basislibrary.Unsorted.Aussteller;
import de.talsavik.messeplaner_basislibrary.Unsorted.RessourcenManager;
import de.talsavik.messeplaner_basislibrary.basisreader.RssReaderActivity;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.customComponents.TopAlignedImageView;
import de.talsavik.messeplaner_basislibrary.logger.AppLogger;

import java.util.Locale;

/**
 * Anzeigeklasse News, News der Premiumliste
 */
public class RssPremiumNewsActivity extends RssReaderActivity {
    private static final String TAG = RssPremiumNewsActivity.class.getCanonicalName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String aid = this.getIntent().getStringExtra("AUSSTELLERAID");
        // Used for the title and the header image; defaults to 0 when the extra is missing.
        int aussteller = getIntent().getIntExtra("AUSSTELLERID",0);

        setAusstellerNameAlsActivityTitel(aussteller);

         String urlMeldungen = getMeldungsFeedURL(aid);

        AppLogger log = new AppLogger(aid, AppLogger.APPLOGGER_PARAM_TYP.NEWS);
        log.log();

        setPremiumHeadImage();

        mProgress = findViewById(R.id.rss_premium_progressbar);
        processRssList(urlMeldungen);
    }

    /**
     * Same header setup as the contact screen: the full screen size goes to the resource manager,
     * and MATRIX scaling leaves placement to the image matrix.
     */
    private void setPremiumHeadImage()
    {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        TopAlignedImageView header = findViewById(R.id.premium_head);
        header.setScaleType(ImageView.ScaleType.MATRIX);

        int aussteller = getIntent().getIntExtra("AUSSTELLERID",0);

        RessourcenManager ressourcenManager = new RessourcenManager(this);
        ressourcenManager.setPremiumHeadImage(header, aussteller, height, width);
    }

    private String getMeldungsFeedURL(String ausstellerid) {
        // Example: on a German device with aid 42 the URL ends
        // ?KNR=42&CMD=MELDUNGEN&CONTENT=ON&LANGUAGE=GERMAN. Only the language code is compared, so
        // every German locale, whatever its country, gets GERMAN and every other language gets
        // ENGLISH.
        String link = MesseApplication.getConfigData().getRssUrl() + "?KNR=" + ausstellerid + "&CMD=MELDUNGEN&CONTENT=ON";
         if ("de".equals(Locale.getDefault().getLanguage()))
        {
            link = link + "&LANGUAGE=GERMAN";
        }else
        {
            link = link + "&LANGUAGE=ENGLISH";
        }
        return link;
    }

    @Override
    protected int getRSSListViewId()
    {
        return R.id.premium_news_listview;
    }

    @Override
    protected int getLayoutForViewStub()
    {
        return R.layout.content_rss_premium_news;
    }


    private void setAusstellerNameAlsActivityTitel(int id)
    {
        String ausstellerName = getAusstellerName(id);
        // An empty name keeps the current title.
        if (!ausstellerName.isEmpty())
        {
            setTitle(ausstellerName);
        }
    }

    private String getAusstellerName(int ausstellerid)
    {
        Aussteller aussteller = new Aussteller(ausstellerid, this);
        return aussteller.getName();
    }

}
