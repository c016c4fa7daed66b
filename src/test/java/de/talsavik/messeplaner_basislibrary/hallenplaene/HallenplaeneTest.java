/*
 * Tests under Robolectric how the hall-plan screens are reached and where they lead: the hall-plan
 * button on IPM_MainActivity, the drawer item nav_hallenplaene, rows of the hall list, and links
 * in the WebView of the overview and of html plans. Each test builds real activities, then reads
 * the Intent each one started through naechste, which calls TestApp.idle before asking the shadow.
 * Hall data come from a config_android.xml written with TestApp.updateDatei or, when that has no
 * hallen element, from the app's own list and MesseApplication config data. setHallenplanFormat
 * chooses which plan activity a hall opens. Link handling is checked by calling
 * shouldOverrideUrlLoading of the WebViewClient directly.
 */
package de.talsavik.messeplaner_basislibrary.hallenplaene;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;

import de.talsavik.ipm.app2014.IPM_MainActivity;
import de.talsavik.ipm.app2014.TestApp;
import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.messeplaner_basislibrary.AusstellerActivity;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.hallenplaene.geojson.GeoJsonActivity;
import de.talsavik.messeplaner_basislibrary.hallenplaene.html.HtmlHallenplanActivity;
import de.talsavik.messeplaner_basislibrary.hallenplaene.kml.KmlHallenplanActivity2;
import de.talsavik.messeplaner_basislibrary.update.HallenUpdateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Hall list, overview page and the html and kml plans. */
@RunWith(RobolectricTestRunner.class)
public class HallenplaeneTest {

    /**
     * Config that marks the hall plan inactive while still listing hall 1. It is used to check the
     * fallback to the overview and its preview toast.
     */
    private static final String INAKTIV = "<config><hallen active=\"false\"><halle key=\"1\" name=\"1\" visible=\"true\"/></hallen></config>";
    private static final String ASSETS = "file:///android_asset/hallenplaene/";

    @Before
    public void heuteSchonGeprueft() {
        TestApp.heuteSchonGeprueft();
    }

    @Test
    public void hallenlisteVonStartseiteUndDrawer() {
        Activity start = Robolectric.buildActivity(IPM_MainActivity.class).setup().get();
        start.findViewById(R.id.buttonHallenplaene).performClick();
        // With the plan active, as in the default config here, the button opens the hall list.
        // With INAKTIV it opens the overview instead.
        Intent liste = naechste(start);
        assertEquals(HallenlistuebersichtActivity.class.getName(), liste.getComponent().getClassName());

        Activity hallen = Robolectric.buildActivity(HallenlistuebersichtActivity.class, liste).setup().get();
        // Inside the list, the drawer's hall-plan item opens the list again rather than the
        // overview.
        assertEquals(HallenlistuebersichtActivity.class.getName(), ausDemDrawer(hallen).getComponent().getClassName());
        // 11 rows by default. Row 0 leads to the overview, and row 2 opens hall key 1 in
        // GeoJsonActivity, the plan activity when no format is set.
        assertEquals(11, ((ListView) hallen.findViewById(R.id.hallenliste_listview)).getCount());
        Intent plan = zeile(hallen, 2);
        assertEquals(GeoJsonActivity.class.getName(), plan.getComponent().getClassName());
        assertEquals("1", plan.getStringExtra("hallenkey"));
        assertEquals(HallenuebersichtActivity.class.getName(), zeile(hallen, 0).getComponent().getClassName());
    }

    @Test
    public void ohneAktivenHallenplanOeffnetDerButtonDieUebersicht() throws Exception {
        // With active="false", both the button and the drawer lead to HallenuebersichtActivity.
        TestApp.updateDatei("config_android.xml", INAKTIV);
        Activity start = Robolectric.buildActivity(IPM_MainActivity.class).setup().get();
        start.findViewById(R.id.buttonHallenplaene).performClick();
        Intent uebersicht = naechste(start);
        assertEquals(HallenuebersichtActivity.class.getName(), uebersicht.getComponent().getClassName());
        Activity drawer = Robolectric.buildActivity(HallenuebersichtActivity.class, uebersicht).setup().get();
        assertEquals(HallenuebersichtActivity.class.getName(), ausDemDrawer(drawer).getComponent().getClassName());
    }

    @Test
    public void hallenUndAktivAusDerConfigSonstAusMesseAppConfig() throws Exception {
        TestApp.updateDatei("config_android.xml", "<config><hallen active=\"true\"><halle key=\"3\" name=\"Drei\" visible=\"true\"/>"
                + "<halle key=\"4\" name=\"Vier\" visible=\"false\"/></hallen></config>");
        Activity hallen = Robolectric.buildActivity(HallenlistuebersichtActivity.class).setup().get();
        // Only hall 3 is listed, as the single row: hall 4 has visible="false", and no overview
        // row comes before it here.
        assertEquals(1, ((ListView) hallen.findViewById(R.id.hallenliste_listview)).getCount());
        assertEquals("3", zeile(hallen, 0).getStringExtra("hallenkey"));

        // without <hallen> the app's own list and setting count, also after the exhibitors' halls
        TestApp.updateDatei("config_android.xml", "<config/>");
        // Starting AusstellerActivity first is the case the comment above names. The list must
        // still count 11 rows afterwards.
        Robolectric.buildActivity(AusstellerActivity.class).setup();
        hallen = Robolectric.buildActivity(HallenlistuebersichtActivity.class).setup().get();
        assertEquals(11, ((ListView) hallen.findViewById(R.id.hallenliste_listview)).getCount());
        // Without a hallen element, the active flag comes from the config data, so setting it
        // false sends the drawer item to the overview.
        MesseApplication.getConfigData().setHallenplanActive(false);
        assertEquals(HallenuebersichtActivity.class.getName(), ausDemDrawer(hallen).getComponent().getClassName());
    }

    @Test
    public void uebersichtZeigtSeiteUndOeffnetHallen() throws Exception {
        HallenuebersichtActivity uebersicht = Robolectric.buildActivity(HallenuebersichtActivity.class).setup().get();
        WebView web = uebersicht.findViewById(R.id.hallenplan_overview_webview);
        // With no updated page, the overview loads the shipped gelaendeplan.htm from assets and
        // shows no toast.
        assertEquals(ASSETS + "gelaendeplan.htm", shadowOf(web).getLastLoadedUrl());
        assertNull(ShadowToast.getTextOfLatestToast());

        // the shipped page has a link for each hall of the list
        String seite = new String(uebersicht.getAssets().open("hallenplaene/gelaendeplan.htm").readAllBytes(), StandardCharsets.UTF_8);
        // For each hall, handling its PREFIX link must be intercepted (true) and must start
        // GeoJsonActivity, without any toast.
        for (Map<String, String> halle : new HallenUpdateManager(uebersicht).getHallendataList(false)) {
            String href = "gelaendeplan.htm?PREFIX=" + halle.get("hallenkey");
            assertTrue(href, seite.contains("href=\"" + href + "\""));
            assertTrue(link(web, ASSETS + href));
            assertEquals(GeoJsonActivity.class.getName(), naechste(uebersicht).getComponent().getClassName());
        }
        assertNull(ShadowToast.getTextOfLatestToast());

        // A link outside the plan pages is also intercepted, but it starts nothing. It only shows
        // the not-yet-available toast.
        assertTrue(link(web, "https://www.example.org/"));
        assertNull(naechste(uebersicht));
        assertEquals("Diese Funktion steht noch nicht zur Verfügung!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uebersichtAusDemUpdateOrdnerUndNurVorschauWennInaktiv() throws Exception {
        String seite = TestApp.updateDatei("hallenplaene/gelaendeplan.htm", "<a href=\"?PREFIX=1\">1</a>").getPath();
        TestApp.updateDatei("config_android.xml", INAKTIV);
        HallenuebersichtActivity uebersicht = Robolectric.buildActivity(HallenuebersichtActivity.class).setup().get();
        WebView web = uebersicht.findViewById(R.id.hallenplan_overview_webview);
        assertEquals("file://" + seite, shadowOf(web).getLastLoadedUrl());
        // Inactive plan: the overview is shown as a preview with one toast. Its PREFIX links start
        // nothing, and the toast count stays 1, so a link adds no second toast.
        assertEquals(uebersicht.getString(R.string.hallenplan_overview_preview), ShadowToast.getTextOfLatestToast());

        assertTrue(link(web, "file://" + seite + "?PREFIX=1"));
        assertNull(naechste(uebersicht));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void htmlPlanDerHalleMitPrefixLinks() throws Exception {
        // With format html, both overview links and list rows open HtmlHallenplanActivity.
        MesseApplication.getConfigData().setHallenplanFormat("html");
        HallenuebersichtActivity uebersicht = Robolectric.buildActivity(HallenuebersichtActivity.class).setup().get();
        link((WebView) uebersicht.findViewById(R.id.hallenplan_overview_webview), ASSETS + "gelaendeplan.htm?PREFIX=1");
        Intent vonUebersicht = naechste(uebersicht);
        assertEquals(HtmlHallenplanActivity.class.getName(), vonUebersicht.getComponent().getClassName());
        // From the overview, the key is halle_ plus the PREFIX value, so PREFIX=1 gives halle_1. A
        // PREFIX link inside a plan passes the value alone, as 3 below.
        assertEquals("halle_1", vonUebersicht.getStringExtra("hallenkey"));

        Activity hallen = Robolectric.buildActivity(HallenlistuebersichtActivity.class).setup().get();
        Intent halle = zeile(hallen, 4);
        assertEquals(HtmlHallenplanActivity.class.getName(), halle.getComponent().getClassName());
        Activity plan = Robolectric.buildActivity(HtmlHallenplanActivity.class, halle).setup().get();
        WebView web = plan.findViewById(R.id.hallenplan_overview_webview);
        // Row 4 is the hall titled 2, and its page is the shipped asset 2.htm.
        assertEquals("2", plan.getTitle());
        assertEquals(ASSETS + "2.htm", shadowOf(web).getLastLoadedUrl());

        // On a plan page, a PREFIX link is intercepted and opens that hall's plan. An outside URL
        // returns false, so the WebView would load it itself, and nothing is started, unlike on
        // the overview.
        assertTrue(link(web, ASSETS + "2.htm?PREFIX=3"));
        Intent naechsteHalle = naechste(plan);
        assertEquals(HtmlHallenplanActivity.class.getName(), naechsteHalle.getComponent().getClassName());
        assertEquals("3", naechsteHalle.getStringExtra("hallenkey"));
        assertFalse(link(web, "https://www.example.org/"));
        assertNull(naechste(plan));

        // Once hallenplaene/3.htm exists in the update folder, the plan for hall 3 loads that file
        // instead of the asset.
        String datei = TestApp.updateDatei("hallenplaene/3.htm", "<p>Halle 3</p>").getPath();
        plan = Robolectric.buildActivity(HtmlHallenplanActivity.class, naechsteHalle).setup().get();
        assertEquals("file://" + datei, shadowOf((WebView) plan.findViewById(R.id.hallenplan_overview_webview)).getLastLoadedUrl());
    }

    @Test
    public void kmlPlanZeigtSeinenHinweis() {
        MesseApplication.getConfigData().setHallenplanFormat("kml");
        Intent halle = zeile(Robolectric.buildActivity(HallenlistuebersichtActivity.class).setup().get(), 2);
        assertEquals(KmlHallenplanActivity2.class.getName(), halle.getComponent().getClassName());
        Robolectric.buildActivity(KmlHallenplanActivity2.class, halle).setup();
        // With format kml, row 2 opens KmlHallenplanActivity2, which reports by toast that the KML
        // plan has not been transferred.
        assertEquals("KML Hallenplan wurde noch nicht übertragen", ShadowToast.getTextOfLatestToast());
    }

    private static Intent naechste(Activity activity) {
        // TestApp.idle runs first, so starts done by queued work are seen. A null result means no
        // activity was started.
        TestApp.idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent ausDemDrawer(Activity activity) {
        // Calls the activity's own onNavigationItemSelected with the nav_hallenplaene item, as a
        // drawer tap would. The cast requires the activity to implement that listener.
        NavigationView nav = activity.findViewById(R.id.nav_view);
        ((NavigationView.OnNavigationItemSelectedListener) activity).onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_hallenplaene));
        return naechste(activity);
    }

    private static Intent zeile(Activity activity, int nr) {
        ListView liste = activity.findViewById(R.id.hallenliste_listview);
        // Clicks row nr using a fresh row view from the adapter, passing nr as both position and
        // id.
        liste.performItemClick(liste.getAdapter().getView(nr, null, liste), nr, nr);
        return naechste(activity);
    }

    private static boolean link(WebView web, String url) {
        // Asks the WebViewClient set on the view whether it takes over the URL. True means the app
        // handled it; false leaves loading to the WebView.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }
}
