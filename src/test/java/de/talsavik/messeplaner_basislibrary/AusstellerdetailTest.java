/*
 * Tests the exhibitor detail screen, whose WebView shows a page built from the exhibitor data, the
 * user's watchlist, notes and appointments, and whose WebViewClient turns command links into
 * started screens or intents. Before each test, AusstellerlisteTest.messedaten sets up the
 * exhibitor data and returns servers on a temporary folder, and these servers are closed after the
 * test. The helper detail builds the screen for one exhibitor id, seite reads back the HTML that
 * was last handed to the WebView, and link passes a command to the client as if it had been
 * clicked on the page.
 */
package de.talsavik.messeplaner_basislibrary;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.webkit.WebView;

import de.talsavik.ipm.app2014.TestApp;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.hallenplaene.geojson.GeoJsonActivity;
import de.talsavik.messeplaner_basislibrary.meineMesse.meineEvents.EventDetailActivity;
import de.talsavik.messeplaner_basislibrary.merkliste.MerklistenManager;
import de.talsavik.standins.StandInServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static de.talsavik.ipm.app2014.TestApp.naechste;
import static de.talsavik.messeplaner_basislibrary.AusstellerlisteTest.klicke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Exhibitor detail: the page from html/aussteller.html, the watchlist button and the command links of the page. */
@RunWith(RobolectricTestRunner.class)
public class AusstellerdetailTest {

    @Rule
    public TemporaryFolder ordner = new TemporaryFolder();
    /**
     * Returned by AusstellerlisteTest.messedaten in daten() and closed in stop(), so each test
     * starts and stops its own set.
     */
    private StandInServers servers;

    @Before
    public void daten() throws Exception {
        servers = AusstellerlisteTest.messedaten(ordner.getRoot());
        // The shadow package manager reports a camera feature, so code that checks for a camera
        // finds one.
        shadowOf(TestApp.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    @After
    public void stop() {
        servers.close();
    }

    @Test
    public void seiteMitAllenAngabenUndMerklistenButton() {
        // the user's events and appointments as the sign-in brings them
        new MerklistenManager().syncMerklisteFromJson("{\"Events\":[{\"Id\":\"7\"}],\"Appointments\":["
                + "{\"Id\":\"t1\",\"BelongsToId\":\"A100\",\"Subject\":\"Gespräch mit Alpha\",\"Date\":\"2030-01-24T14:30:00\"},"
                + "{\"Id\":\"t2\",\"BelongsToId\":\"B200\",\"Subject\":\"Termin bei Beta\"}]}");
        // Exhibitor 1 receives a note, which must appear as "<p>Katalog mitnehmen</p>" in the
        // page.
        MesseApplication.getAppData().schreibeNotizZuAussteller(1, "Katalog mitnehmen");
        ActivityController<AusstellerdetailActivity> detail = detail(1);

        // The expected title keeps a trailing space, exactly as the h1 in the page does.
        assertEquals("Alpha Gartenbau GmbH ", detail.get().getTitle().toString());
        String html = seite(detail.get());
        // Each fragment must appear verbatim, and a failure prints the whole page. Event 7 comes
        // from the synced events, and only appointment t1 is shown, because its BelongsToId is
        // A100.
        for (String teil : List.of("<h1>Alpha Gartenbau GmbH </h1>", "<p>Blumenweg 1<br/>45131 Essen<br/>Deutschland<br/></p>",
                "<p>Tel.: +49 201 1234<br/>Fax: +49 201 1235</p>", "<a href=\"mailto:info@alpha.example\">",
                "<a href=\"http://www.alpha.example\">www.alpha.example</a>",
                "<a href=\"MAP?HALLE=1&STAND=1A12&ID=1\">Halle: 1 Stand: 1A12</a>",
                "<a href=\"MAP?HALLE=3&STAND=3B07&ID=1\">Halle: 3 Stand: 3B07</a>",
                "favorit inactive\" href=\"FAVORITEN?AUSSTELLER_ID=1\"", "<p>Katalog mitnehmen</p>",
                "<a class=\"button\" href=\"NOTIZEN?AUSSTELLER_ID=1\">Notizen</a>",
                "<a class=\"button\" href=\"FOTONOTIZEN?AUSSTELLER_ID=1\">Fotonotiz</a>",
                "<a href=\"PRODUCTINDEX?CID=2\">Ornamental plants</a>",
                "24.01.2030 10:00 - 11:00<br/><a href=\"EVENT?EVENTID=7\">New products</a>",
                "<p>24.01.2030 14:30 Gespräch mit Alpha</p>", "background-color: #ffffff; color: #000000;")) {
            assertTrue(teil + " fehlt in\n" + html, html.contains(teil));
        }
        // "Beta" must be absent because appointment t2 belongs to B200, not to this exhibitor.
        assertFalse(html, html.contains("$$") || html.contains("Beta") || html.contains("Woody"));

        // klicke, shared with AusstellerlisteTest, clicks the button with this text.
        klicke(detail.get(), "Merkliste hinzufügen");
        assertEquals("Der Aussteller wurde der Merkliste hinzugefügt.", ShadowToast.getTextOfLatestToast());
        // A100 is the AID of the exhibitor with id 1, which is the key the watchlist uses.
        assertTrue(new MerklistenManager().istAusstellerAufMerkliste("A100"));
        // The page is read again only after pause and resume; the test then expects the favourite
        // link to be "active".
        detail.pause().resume();
        assertTrue(seite(detail.get()).contains("favorit active\" href=\"FAVORITEN?AUSSTELLER_ID=1\""));
    }

    @Test
    public void jederBefehlDerSeite() {
        ResolveInfo kamera = new ResolveInfo();
        kamera.activityInfo = new ActivityInfo();
        kamera.activityInfo.packageName = "com.example.kamera";
        kamera.activityInfo.name = "com.example.kamera.Kamera";
        // Registers an activity for ACTION_IMAGE_CAPTURE, so the photo-note command finds an app
        // that can take a picture.
        shadowOf(TestApp.context().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), kamera);
        AusstellerdetailActivity detail = detail(1).get();
        WebView web = detail.findViewById(R.id.webView1);

        // link returns true when the client handles the URL itself; the first FAVORITEN click adds
        // A100 to the watchlist and redraws the page.
        assertTrue(link(web, "FAVORITEN?AUSSTELLER_ID=1"));
        assertTrue(new MerklistenManager().istAusstellerAufMerkliste("A100"));
        assertTrue(seite(detail).contains("favorit active\""));
        // A second click on the same command removes A100 again, so the command works as a toggle.
        link(web, "FAVORITEN?AUSSTELLER_ID=1");
        assertFalse(new MerklistenManager().istAusstellerAufMerkliste("A100"));
        assertTrue(seite(detail).contains("favorit inactive\""));

        link(web, "NOTIZEN?AUSSTELLER_ID=1");
        // naechste idles first and asserts the class of the next started screen before its extras
        // are read.
        assertEquals(1, naechste(detail, NotizActivity.class).getIntExtra("AUSSTELLERID", 0));
        link(web, "MAP?HALLE=3&STAND=3B07&ID=1");
        Intent plan = naechste(detail, GeoJsonActivity.class);
        // The hall, stand and id of the MAP link are passed as string extras, not as numbers.
        assertEquals(List.of("3", "3B07", "1"), List.of(plan.getStringExtra("hallenkey"), plan.getStringExtra("standName"),
                plan.getStringExtra("ausstellerID")));
        // The two product groups lead to different screens: CID 1 opens ProduktgruppenActivity and
        // CID 2 opens AusstellerlisteActivity, each with the group id as ProduktgruppenID.
        link(web, "PRODUCTINDEX?CID=1");
        assertEquals(1, naechste(detail, ProduktgruppenActivity.class).getIntExtra("ProduktgruppenID", 0));
        link(web, "PRODUCTINDEX?CID=2");
        assertEquals(2, naechste(detail, AusstellerlisteActivity.class).getIntExtra("ProduktgruppenID", 0));
        link(web, "EVENT?EVENTID=7");
        assertEquals("7", naechste(detail, EventDetailActivity.class).getStringExtra("EVENTID"));
        // An AID is resolved to the numeric id: B200 becomes 2 and opens the premium detail, while
        // C300 becomes 3 and opens the ordinary detail.
        link(web, "AUSSTELLER?AID=B200");
        assertEquals(2, naechste(detail, PremiumdetailActivity.class).getIntExtra("AUSSTELLERID", 0));
        link(web, "AUSSTELLER?AID=C300");
        assertEquals(3, naechste(detail, AusstellerdetailActivity.class).getIntExtra("AUSSTELLERID", 0));
        link(web, "FOTONOTIZEN?AUSSTELLER_ID=1");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(detail).getNextStartedActivity().getAction());
        link(web, "PHOTO?AID=A100&FILENAME=stand.jpg");
        Intent foto = shadowOf(detail).getNextStartedActivity();
        assertEquals("content://de.talsavik.ipm.app2014.fileprovider/fotonotizen/A100/stand.jpg image/*",
                foto.getDataString() + " " + foto.getType());

        // tel, mailto and http links are also intercepted, and each one is handed on unchanged as
        // the data of the started intent.
        for (String url : List.of("tel:+49 201 1234", "mailto:info@alpha.example", "http://www.alpha.example")) {
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
            assertEquals(url, shadowOf(detail).getNextStartedActivity().getDataString());
        }
        // no command: the WebView loads it; a command without its parameter starts nothing
        assertFalse(link(web, "logo.html"));
        // A NOTIZEN link without AUSSTELLER_ID is still claimed by the client, but no screen is
        // started.
        assertTrue(link(web, "NOTIZEN"));
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void vorlageOhneHallenplanUndOhneAdresse() throws Exception {
        // With the floor-plan button switched off, the halls appear as plain text and no MAP link
        // is produced.
        TestApp.updateDatei("config_android.xml", "<config><button_hallenplan>false</button_hallenplan></config>");

        String html = seite(detail(2).get());
        assertTrue(html, html.contains("<p>Halle: 3 Stand: 3B07</p>") && !html.contains("MAP?"));
        // Exhibitor 2 has no address, so the address paragraphs stay empty, apart from the single
        // line break between them.
        assertTrue(html, html.contains("<h1>Beta Pflanzen Baumschule Beta</h1>\n<p></p>\n<p><br/></p>"));
        // a premium exhibitor in its own colours
        assertTrue(html, html.contains("background-color: #1565c0; color: #ffffff;"));
    }

    @Test
    public void unlesbareConfigZeigtDieHallenlinks() throws Exception {
        // The XML lacks its closing tag, so the config cannot be read, and the hall links stay as
        // they are by default.
        TestApp.updateDatei("config_android.xml", "<config><button_hallenplan>false</button_hallenplan>");

        String html = seite(detail(1).get());
        assertTrue(html, html.contains("<a href=\"MAP?HALLE=1&STAND=1A12&ID=1\">Halle: 1 Stand: 1A12</a>"));
    }

    private static ActivityController<AusstellerdetailActivity> detail(int id) {
        // setup() runs through resume, so the page has already been loaded into the WebView when
        // the controller is returned.
        return Robolectric.buildActivity(AusstellerdetailActivity.class,
                new Intent(TestApp.context(), AusstellerdetailActivity.class).putExtra("AUSSTELLERID", id)).setup();
    }

    private static String seite(Activity detail) {
        // This is the data of the last loadDataWithBaseURL call, so it reflects the most recent
        // redraw of the page.
        return shadowOf((WebView) detail.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
    }

    private static boolean link(WebView web, String befehl) {
        // Commands are prefixed with the asset folder html/, the same base as a relative link on
        // the page, for example "logo.html".
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/html/" + befehl);
    }
}
