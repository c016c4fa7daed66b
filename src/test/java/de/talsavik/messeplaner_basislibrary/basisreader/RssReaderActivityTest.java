/*
 * Runs Robolectric tests of the news activities against feed files that StandInServers serves from
 * a temporary folder. Each test writes an RSS document into the file that servers.feedFile maps to
 * a configured feed URL. It then starts MesseNewsActivity or DegaNewsActivity and reads the titles
 * from rssnews_listview. Fresh servers are started before every test and closed after it, so feed
 * files do not carry over between tests. The cases cover reuse of stored news until their DATUM is
 * more than ten minutes old, reloading from the refresh menu item, the limit of fifty items, and
 * umlauts read back from both ISO-8859-1 and declared UTF-8 feeds.
 */
package de.talsavik.messeplaner_basislibrary.basisreader;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import de.talsavik.ipm.app2014.TestApp;
import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.rss.DegaNewsActivity;
import de.talsavik.messeplaner_basislibrary.rss.MesseNewsActivity;
import de.talsavik.standins.StandInServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static de.talsavik.ipm.app2014.TestApp.starte;
import static de.talsavik.messeplaner_basislibrary.ProgrammUndNewsActivityTest.zeilen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news feeds kept in the rss database: when they are loaded again, and how a feed is read. */
@RunWith(RobolectricTestRunner.class)
public class RssReaderActivityTest {

    @Rule
    public TemporaryFolder ordner = new TemporaryFolder();

    private StandInServers servers;

    @Before
    public void standIns() throws Exception {
        // Keeps the returned servers in the field, so tests can write feeds through feedFile and
        // stop can close them.
        servers = TestApp.startStandIns(ordner.getRoot(), -1);
    }

    @After
    public void stop() {
        servers.close();
    }

    @Test
    public void gespeicherteNewsErstNachZehnMinutenNeuGeladen() throws Exception {
        String feed = MesseApplication.getConfigData().getMesseNewsEnglisch();
        feed(feed, "Alt");
        ListView erste = news(MesseNewsActivity.class);
        // The first start has nothing stored, so the feed is read and must show the single title
        // Alt before the file changes.
        assertTrue(TestApp.warteBis(() -> titel(erste).equals(List.of("Alt"))));
        feed(feed, "Neu");

        // A second start within ten minutes must still show the stored Alt. The sleep and idle
        // give a reload time to happen, so Neu would show if the file had been read again.
        ListView liste = news(MesseNewsActivity.class);
        Thread.sleep(500);
        TestApp.idle();
        assertEquals(List.of("Alt"), titel(liste));

        try (RssReaderDbHelper rss = new RssReaderDbHelper(TestApp.context())) {
            // Sets every stored DATUM to now minus 11 * 60 * 1000 = 660000 ms, just past ten
            // minutes, so the next start must load the feed and show Neu.
            rss.getWritableDatabase().execSQL("UPDATE RSS SET DATUM=?", new Object[]{System.currentTimeMillis() - 11 * 60 * 1000});
        }
        ListView veraltet = news(MesseNewsActivity.class);
        assertTrue(TestApp.warteBis(() -> titel(veraltet).equals(List.of("Neu"))));
    }

    @Test
    @Config(qualifiers = "de")
    public void menuAktualisiertDieDeutschenDegaNews() throws Exception {
        String feed = MesseApplication.getConfigData().getDegaNewsDeutsch();
        feed(feed, "Alt");
        ListView liste = news(DegaNewsActivity.class);
        assertTrue(TestApp.warteBis(() -> titel(liste).equals(List.of("Alt"))));
        feed(feed, "Neu");

        // Clicks the refresh item on the activity that owns this list without restarting it, so
        // the same ListView must switch to Neu although less than ten minutes have passed.
        shadowOf((Activity) liste.getContext()).clickMenuItem(R.id.rssreader_menu_aktualisieren);

        assertTrue(TestApp.warteBis(() -> titel(liste).equals(List.of("Neu"))));
    }

    @Test
    public void hoechstensFuenfzigMeldungenAusLatin1() throws Exception {
        StringBuilder items = new StringBuilder();
        // Builds 51 items, titled Gärtner 0 to Gärtner 50, which is one more than the limit under
        // test.
        for (int i = 0; i < 51; i++) {
            items.append("<item><title>Gärtner ").append(i).append("</title><description>d</description></item>");
        }
        File datei = servers.feedFile(MesseApplication.getConfigData().getMesseNewsEnglisch());
        datei.getParentFile().mkdirs();
        // Encodes the document as ISO-8859-1 with no XML declaration, so the ä is a single byte
        // that must still read back as ä.
        Files.write(datei.toPath(), ("<rss><channel>" + items + "</channel></rss>").getBytes(StandardCharsets.ISO_8859_1));

        ListView liste = news(MesseNewsActivity.class);

        assertTrue(TestApp.warteBis(() -> liste.getCount() > 0));
        // Exactly 50 rows, and row 49 reads Gärtner 49, so the first fifty items are kept in order
        // and Gärtner 50 is dropped.
        assertEquals(50, liste.getCount());
        assertEquals("Gärtner 49", titel(liste).get(49));
    }

    @Test
    public void utf8NachDerDeklaration() throws Exception {
        // The declaration names UTF-8, and the title Grüße must come back exactly as written.
        TestApp.schreibe(servers.feedFile(MesseApplication.getConfigData().getMesseNewsEnglisch()), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<rss><channel><item><title>Grüße</title><description>d</description></item></channel></rss>");

        ListView liste = news(MesseNewsActivity.class);

        assertTrue(TestApp.warteBis(() -> liste.getCount() > 0));
        assertEquals(List.of("Grüße"), titel(liste));
    }

    private void feed(String url, String titel) throws Exception {
        // Writes a one-item feed with the given title. titel later keeps only the part of each row
        // before " | ".
        TestApp.schreibe(servers.feedFile(url), "<rss><channel><item><title>" + titel
                + "</title><description>d</description></item></channel></rss>");
    }

    private static ListView news(Class<? extends Activity> klasse) {
        // Starts the activity through TestApp.starte and returns its rssnews_listview, which every
        // assertion reads.
        return starte(new Intent(TestApp.context(), klasse)).findViewById(R.id.rssnews_listview);
    }

    private static List<String> titel(ListView liste) {
        List<String> titel = zeilen(liste);
        // Cuts each row at the first " | ". For example, a row "Alt | x" becomes "Alt", and a row
        // without the separator stays whole.
        titel.replaceAll(zeile -> zeile.split(" \\| ")[0]);
        return titel;
    }
}
