/*
 * Tests InformationenActivity against the info feed served by StandInServers, which are started in
 * a temporary folder before each test and closed after it. The feed helper wraps items in an RSS
 * channel that declares the content namespace, so items can carry content:encoded. One test writes
 * a config naming a banner image and serves two items. It checks the rows and the banner, then
 * taps the first row and checks the html that InformationendetailActivity loads. The other test
 * serves an empty channel and waits for the empty-list text.
 */
package de.talsavik.messeplaner_basislibrary.informationen;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import de.talsavik.ipm.app2014.TestApp;
import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.standins.StandInServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static de.talsavik.ipm.app2014.TestApp.naechste;
import static de.talsavik.ipm.app2014.TestApp.starte;
import static de.talsavik.messeplaner_basislibrary.ProgrammUndNewsActivityTest.bild;
import static de.talsavik.messeplaner_basislibrary.ProgrammUndNewsActivityTest.tippe;
import static de.talsavik.messeplaner_basislibrary.ProgrammUndNewsActivityTest.zeilen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Information of the fair: the list with its banner, a page in html/feed_detail.html, the empty text. */
@RunWith(RobolectricTestRunner.class)
public class InformationenActivityTest {

    @Rule
    public TemporaryFolder ordner = new TemporaryFolder();

    private StandInServers servers;

    @Before
    public void standIns() throws Exception {
        servers = TestApp.startStandIns(ordner.getRoot(), -1);
    }

    @After
    public void stop() {
        servers.close();
    }

    @Test
    public void informationMitBannerUndSeite() throws Exception {
        TestApp.updateDatei("config_android.xml", "<config><informationen><file>info.png</file></informationen></config>");
        // info.png is the file the config names, written as a 60 by 20 image through bild.
        bild(TestApp.updateDatei("adbanner/info.png", ""), 60, 20);
        // Only the first item has content:encoded; the second has just a title, and both must
        // still be listed.
        feed("<item><title>Öffnungszeiten</title><guid>i1</guid>"
                + "<content:encoded><![CDATA[<p>Täglich 9 bis 18 Uhr</p>]]></content:encoded></item><item><title>Anreise</title></item>");
        Activity info = starte(new Intent(TestApp.context(), InformationenActivity.class));
        ListView liste = info.findViewById(R.id.info_listview);

        // The rows are checked only after warteBis sees exactly two.
        assertTrue(TestApp.warteBis(() -> liste.getCount() == 2));
        assertEquals(List.of("Öffnungszeiten", "Anreise"), zeilen(liste));
        assertEquals(View.VISIBLE, info.findViewById(R.id.imageViewBannerInformationen).getVisibility());
        tippe(liste, 0);
        // naechste is given the expected class, and the Intent it returns is started to get the
        // detail page.
        Activity seite = starte(naechste(info, InformationendetailActivity.class));
        assertEquals("Öffnungszeiten", seite.getTitle().toString());
        String html = shadowOf((WebView) seite.findViewById(R.id.webview_info)).getLastLoadDataWithBaseURL().data;
        // The page must be a full html document, with the CDATA content inside body on its own
        // line.
        assertTrue(html, html.startsWith("<!DOCTYPE html>") && html.contains("<body>\n<p>Täglich 9 bis 18 Uhr</p>\n</body>"));
    }

    @Test
    public void ohneEintraegeDerLeertext() throws Exception {
        // An empty channel, so the list has no rows and txtleererListView must become visible.
        feed("");

        Activity info = starte(new Intent(TestApp.context(), InformationenActivity.class));

        assertTrue(TestApp.warteBis(() -> info.findViewById(R.id.txtleererListView).getVisibility() == View.VISIBLE));
    }

    private void feed(String items) throws Exception {
        // Writes to the file behind the configured English info feed URL.
        TestApp.schreibe(servers.feedFile(MesseApplication.getConfigData().getMesseInfosEnglisch()),
                "<rss xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel>" + items + "</channel></rss>");
    }
}
