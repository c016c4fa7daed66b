/*
 * Runs the Messe news screen against a feed served locally. The list row joins title, description
 * text and formatted date; the item's image is fetched, scaled and stored as a blob in the RSS
 * database; a tapped row opens RssDetailActivity; and the close menu item finishes the screen.
 * Native graphics mode is set so bitmaps are really decoded and scaled, which the stored sizes
 * depend on. Each test opens its own servers in try-with-resources, so they close even when an
 * assertion fails.
 */
package de.talsavik.messeplaner_basislibrary.rss;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import de.talsavik.ipm.app2014.TestApp;
import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.messeplaner_basislibrary.basisreader.RssDetailActivity;
import de.talsavik.messeplaner_basislibrary.basisreader.RssReaderDbHelper;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.standins.StandInServers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import static de.talsavik.ipm.app2014.TestApp.naechste;
import static de.talsavik.ipm.app2014.TestApp.starte;
import static de.talsavik.messeplaner_basislibrary.ProgrammUndNewsActivityTest.bild;
import static de.talsavik.messeplaner_basislibrary.ProgrammUndNewsActivityTest.tippe;
import static de.talsavik.messeplaner_basislibrary.ProgrammUndNewsActivityTest.zeilen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messe news: the feed in the list, its images stored, an item opened, the screen closed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsTest {

    /**
     * Holds the feed file and the image files that the servers serve.
     */
    @Rule
    public TemporaryFolder ordner = new TemporaryFolder();

    @Test
    public void newsMitGespeichertemBildUndMeldung() throws Exception {
        try (StandInServers servers = TestApp.startStandIns(ordner.getRoot(), -1)) {
            String feed = MesseApplication.getConfigData().getMesseNewsEnglisch();
            // An 800x400 JPEG written under feeds/ is what the img tag's /bilder/ URL fetches in
            // this setup.
            bild(new File(ordner.getRoot(), "feeds/tomaten.jpg"), 800, 400);
            TestApp.schreibe(servers.feedFile(feed), "<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\">"
                    + "<channel><item><title>Neue Tomaten</title><description><![CDATA[<img src=\"" + servers.getBaseUrl()
                    + "/bilder/tomaten.jpg\"/>Drei Sorten]]></description><pubDate>Mon, 20 Jan 2014 10:00:00 +0100</pubDate>"
                    + "<content:encoded><![CDATA[<p>In Halle 2.</p>]]></content:encoded></item></channel></rss>");
            Activity news = starte(new Intent(TestApp.context(), MesseNewsActivity.class));
            ListView liste = news.findViewById(R.id.rssnews_listview);

            // The progress bar going away marks the end of the background load.
            assertTrue(TestApp.warteBis(() -> news.findViewById(R.id.rssnews_progressbar).getVisibility() == View.GONE));
            // The row drops the img tag from the description and shows the pubDate as
            // day.month.year.
            assertEquals(List.of("Neue Tomaten | Drei Sorten | 20.01.2014"), zeilen(liste));
            ImageView bildView = liste.getAdapter().getView(0, null, liste).findViewById(R.id.rssreader_defaultrowlayout_image);
            assertNotNull(bildView.getDrawable());
            Bitmap gespeichert = gespeichertesBild(feed);
            // 800x400 becomes 500x250: width is the limit here and the 2:1 ratio is kept.
            assertEquals(500, gespeichert.getWidth());
            assertEquals(250, gespeichert.getHeight());
            tippe(liste, 0);
            Activity meldung = starte(naechste(news, RssDetailActivity.class));
            assertEquals("Neue Tomaten", meldung.getTitle().toString());
            String html = shadowOf((WebView) meldung.findViewById(R.id.rssreader_detail_webview)).getLastLoadDataWithBaseURL().data;
            // The detail HTML holds the formatted date and the content:encoded body, each as a
            // paragraph.
            assertTrue(html, html.contains("<p>20.01.2014</p>") && html.contains("<p>In Halle 2.</p>"));
            shadowOf(news).clickMenuItem(R.id.rssreader_menu_schliessen);
            assertTrue(news.isFinishing());
        }
    }

    @Test
    public void hohesBildAufDreihundertPunkteHoehe() throws Exception {
        try (StandInServers servers = TestApp.startStandIns(ordner.getRoot(), -1)) {
            String feed = MesseApplication.getConfigData().getMesseNewsEnglisch();
            // A tall 200x600 image: height is the limit here, so 600 becomes 300 and the width
            // follows the 1:3 ratio to 100; both cases match fitting into 500 wide by 300 high.
            bild(new File(ordner.getRoot(), "feeds/rose.jpg"), 200, 600);
            // Minimal feed with no namespace, content or date: only a title and a description
            // holding the image.
            TestApp.schreibe(servers.feedFile(feed), "<rss><channel><item><title>Rose</title><description><![CDATA[<img src=\""
                    + servers.getBaseUrl() + "/bilder/rose.jpg\"/>Hoch]]></description></item></channel></rss>");
            Activity news = starte(new Intent(TestApp.context(), MesseNewsActivity.class));

            assertTrue(TestApp.warteBis(() -> news.findViewById(R.id.rssnews_progressbar).getVisibility() == View.GONE));
            Bitmap gespeichert = gespeichertesBild(feed);
            assertEquals(100, gespeichert.getWidth());
            assertEquals(300, gespeichert.getHeight());
        }
    }

    private static Bitmap gespeichertesBild(String feed) {
        // Reads the stored image of this feed's first item (POSITION 0); helper and cursor are
        // closed on return.
        try (RssReaderDbHelper rss = new RssReaderDbHelper(TestApp.context()); Cursor c = rss.getReadableDatabase()
                .rawQuery("SELECT IMG_DATA FROM RSS WHERE URL=? AND POSITION=0", new String[]{feed})) {
            assertTrue(c.moveToFirst());
            // Decodes the blob back into a bitmap so its stored size can be read.
            return BitmapFactory.decodeByteArray(c.getBlob(0), 0, c.getBlob(0).length);
        }
    }
}
