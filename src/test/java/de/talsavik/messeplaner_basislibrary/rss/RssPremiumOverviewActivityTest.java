/*
 * Checks the overview of all exhibitors' news. The complete English feed fills one list whose rows
 * start with the exhibitor name, a tapped row opens RssPremiumOverviewDetailActivity with
 * Base64-loaded HTML, and its button opens PremiumdetailActivity for the matching premium
 * exhibitor. Two exhibitors are inserted before the servers start, one premium and one not. The
 * second test starts the detail screen directly from extras and checks that the button stays
 * hidden for the non-premium AID and for an unknown AID.
 */
package de.talsavik.messeplaner_basislibrary.rss;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import de.talsavik.ipm.app2014.TestApp;
import de.talsavik.messeplaner_basislibrary.PremiumdetailActivity;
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

import java.io.File;
import java.util.List;

import static de.talsavik.ipm.app2014.TestApp.naechste;
import static de.talsavik.ipm.app2014.TestApp.starte;
import static de.talsavik.messeplaner_basislibrary.ProgrammUndNewsActivityTest.klicke;
import static de.talsavik.messeplaner_basislibrary.ProgrammUndNewsActivityTest.tippe;
import static de.talsavik.messeplaner_basislibrary.ProgrammUndNewsActivityTest.zeilen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Exhibitor news: all exhibitors' news from the premium feed, an item, and the way to the premium page. */
@RunWith(RobolectricTestRunner.class)
public class RssPremiumOverviewActivityTest {

    @Rule
    public TemporaryFolder ordner = new TemporaryFolder();

    private StandInServers servers;

    @Before
    public void ausstellerUndStandIns() throws Exception {
        // Row _id 1 is premium with AID A100, row _id 2 is not, with A200; the news item's
        // ausstellerid refers to these AIDs.
        SQLiteDatabase db = ((MesseApplication) TestApp.context()).getDBHelper().getWritableDatabase();
        db.execSQL("INSERT INTO AUSSTELLER (_id, AID, SORTKEY, NAME1, PREMIUM) VALUES (?,?,?,?,?),(?,?,?,?,?)",
                new Object[]{1, "A100", "GARTENBAU", "Gartenbau Muster GmbH", 1, 2, "A200", "BAUMSCHULE", "Baumschule Beispiel", 0});
        db.close();
        servers = TestApp.startStandIns(ordner.getRoot(), -1);
    }

    @After
    public void stop() {
        servers.close();
    }

    @Test
    public void meldungMitButtonZurPremiumseite() throws Exception {
        // The complete English messages feed, with ausstellername and ausstellerid elements tying
        // the item to A100.
        TestApp.schreibe(new File(ordner.getRoot(), "feeds/MESSE_RSS_MELDUNGEN_KOMPLETT_ENGLISH.xml"),
                "<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel><item>"
                        + "<title>Neuer Katalog</title><ausstellername>Gartenbau Muster GmbH</ausstellername><ausstellerid>A100</ausstellerid>"
                        + "<description>Katalog 2014</description><pubDate>Wed, 22 Jan 2014 08:00:00 +0100</pubDate>"
                        + "<content:encoded><![CDATA[<p>Am Stand.</p>]]></content:encoded></item></channel></rss>");
        Activity uebersicht = starte(new Intent(TestApp.context(), RssPremiumOverviewActivity.class));
        ListView liste = uebersicht.findViewById(R.id.premium_overview_listview);

        assertTrue(TestApp.warteBis(() -> liste.getCount() == 1));
        // The row joins exhibitor name, title, description and the pubDate as day.month.year.
        assertEquals(List.of("Gartenbau Muster GmbH | Neuer Katalog | Katalog 2014 | 22.01.2014"), zeilen(liste));
        tippe(liste, 0);
        Activity meldung = starte(naechste(uebersicht, RssPremiumOverviewDetailActivity.class));
        assertEquals("Gartenbau Muster GmbH", meldung.getTitle().toString().trim());
        // The WebView data is Base64, so it is decoded before comparing; the HTML is the exhibitor
        // name as h5, the title as h3, then the content:encoded body.
        String daten = shadowOf((WebView) meldung.findViewById(R.id.rssreader_premium_overview_detail_webview)).getLastLoadData().data;
        assertEquals("<h5>Gartenbau Muster GmbH</h5><h3>Neuer Katalog</h3><p>Am Stand.</p>", new String(Base64.decode(daten, Base64.DEFAULT)));
        klicke(meldung, "Weitere Ausstellerinfos");
        // AID A100 resolves to database _id 1, which PremiumdetailActivity receives as
        // AUSSTELLERID.
        assertEquals(1, naechste(meldung, PremiumdetailActivity.class).getIntExtra("AUSSTELLERID", 0));
    }

    @Test
    public void keinButtonOhnePremiumeintrag() {
        // A200 exists but is not premium, A999 has no row; in both cases the button must be
        // INVISIBLE, not GONE.
        for (String aid : new String[]{"A200", "A999"}) {
            Activity meldung = starte(new Intent(TestApp.context(), RssPremiumOverviewDetailActivity.class)
                    .putExtra("AUSSTELLERAID", aid).putExtra("DATA", "<h3>Standparty</h3>"));
            // The AID is the failure message, naming the case that failed.
            assertEquals(aid, View.INVISIBLE, meldung.findViewById(R.id.rssreader_premium_overview_detail_button).getVisibility());
        }
    }
}
