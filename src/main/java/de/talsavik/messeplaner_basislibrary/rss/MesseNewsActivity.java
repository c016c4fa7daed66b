package de.talsavik.messeplaner_basislibrary.rss;

import android.os.Bundle;
import android.widget.ProgressBar;

import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.messeplaner_basislibrary.basisreader.RssReaderActivity;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.util.Utils;

/**
 * News of the fair from the configured feed in the device language. A row opens the standard
 * detail view of RssReaderActivity.
 */
public class MesseNewsActivity extends RssReaderActivity {

    private final static String TAG = MesseNewsActivity.class.getName();

    private String getFeedURL() {
        return Utils.getLanguageString(MesseApplication.getConfigData().getMesseNewsEnglisch(),
                MesseApplication.getConfigData().getMesseNewsDeutsch());
    }

    @Override
    protected int getLayoutForViewStub() {
        return R.layout.content_rss_news;
    }

    @Override
    protected int getRSSListViewId() {
        return R.id.rssnews_listview;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.messe_news);

        String url = getFeedURL();

        // mProgress must be set before processRssList, which hides it when loading ends.
        mProgress = (ProgressBar) findViewById(R.id.rssnews_progressbar);
        processRssList(url);
    }
}
