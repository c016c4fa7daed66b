/*
 * Walks the job market. GruenerStellenmarktActivity shows one level of a category tree read from
 * an XML feed; a category with children opens another instance for that level, a leaf opens
 * StellenmarktlisteActivity with its job feed URL, and a job row opens its link through a view
 * intent. Before each test the tree is written with two top categories: Gartenbau holds two leaves
 * whose URLs point at job feeds on the local servers, and Floristik holds none. Further tests
 * cover list updates on the UI thread, the empty hints, per-filter job stores in the app's files
 * folder, and the detail screen fed from extras.
 */
package de.talsavik.messeplaner_basislibrary.stellenmarkt;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.List;

import static de.talsavik.ipm.app2014.TestApp.naechste;
import static de.talsavik.ipm.app2014.TestApp.starte;
import static de.talsavik.messeplaner_basislibrary.ProgrammUndNewsActivityTest.tippe;
import static de.talsavik.messeplaner_basislibrary.ProgrammUndNewsActivityTest.zeilen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Grüner Stellenmarkt: the category tree level by level, the job lists kept per filter, a job. */
@RunWith(RobolectricTestRunner.class)
public class StellenmarktTest {

    @Rule
    public TemporaryFolder ordner = new TemporaryFolder();

    private StandInServers servers;

    @Before
    public void rubriken() throws Exception {
        servers = TestApp.startStandIns(ordner.getRoot(), -1);
        // The DOCTYPE declares id as type ID, so a DOM parser can find elements with
        // getElementById; both top categories have an empty url.
        TestApp.schreibe(servers.feedFile(MesseApplication.getConfigData().getGruenerStellenmarktURL()),
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE rubriken [<!ATTLIST element id ID #REQUIRED>]><rubriken>"
                        + "<element id=\"r1\"><name>Gartenbau</name><url/><children>"
                        + "<element id=\"r11\"><name>Baumschule</name><url>" + jobs("R11") + "</url></element>"
                        + "<element id=\"r12\"><name>Zierpflanzen</name><url>" + jobs("R12") + "</url></element></children></element>"
                        + "<element id=\"r2\"><name>Floristik</name><url/></element></rubriken>");
    }

    @After
    public void stop() {
        servers.close();
    }

    @Test
    public void vonDerRubrikZumJob() throws Exception {
        // Only R11 gets a job feed here.
        jobliste("R11", "Gärtner/in");
        Activity wurzel = starte(new Intent(TestApp.context(), GruenerStellenmarktActivity.class));
        assertEquals(List.of("Gartenbau", "Floristik"), zeilen(liste(wurzel, R.id.stellenmarkt_listview)));

        tippe(liste(wurzel, R.id.stellenmarkt_listview), 0);
        // The same activity opens again for the child level, titled with the tapped category's
        // name.
        Activity gartenbau = starte(naechste(wurzel, GruenerStellenmarktActivity.class));
        assertEquals("Gartenbau", gartenbau.getTitle().toString());
        assertEquals(List.of("Baumschule", "Zierpflanzen"), zeilen(liste(gartenbau, R.id.stellenmarkt_listview)));
        tippe(liste(gartenbau, R.id.stellenmarkt_listview), 0);
        Activity jobs = starte(naechste(gartenbau, StellenmarktlisteActivity.class));
        // Job row: title, pubDate as day.month.year, and the description with its HTML tags
        // removed.
        assertEquals(List.of("Gärtner/in | 20.01.2014 | Vollzeit, Pinneberg"), zeilen(liste(jobs, R.id.stellenmarktliste_listview)));
        tippe(liste(jobs, R.id.stellenmarktliste_listview), 0);
        Intent job = shadowOf(jobs).getNextStartedActivity();
        // A job opens its link through ACTION_VIEW rather than an in-app screen.
        assertEquals(Intent.ACTION_VIEW, job.getAction());
        assertEquals("https://jobmarket.example/job/R11", job.getDataString());
    }

    @Test
    public void rubrikenErstAufDemUiThreadInDerListe() throws Exception {
        // Background tasks go to a paused executor, so the test decides when the load runs.
        PausedExecutorService hintergrund = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(hintergrund);
        Activity wurzel = Robolectric.buildActivity(GruenerStellenmarktActivity.class).setup().get();
        ListView liste = wurzel.findViewById(R.id.stellenmarkt_listview);

        // Runs only the queued background work; the main looper has not run yet, so the adapter
        // must still match the count the ListView knows.
        hintergrund.runAll();
        // the list view throws at its next layout when its adapter changed without telling it
        assertEquals(liste.getCount(), liste.getAdapter().getCount());
        // Now the step posted to the UI thread fills the list.
        TestApp.idle();
        assertEquals(List.of("Gartenbau", "Floristik"), zeilen(liste));
    }

    @Test
    public void leerOhneUnterrubrikenOderJobs() throws Exception {
        // An empty channel for R12, so its job list must show the empty hint.
        TestApp.schreibe(new File(ordner.getRoot(), "feeds/IPM_STM_RSS_JOBS_R12.xml"), "<rss><channel></channel></rss>");

        // Stellenmarkt_Id opens level r2 (Floristik) directly; it has no children, so the
        // empty-category hint appears.
        Activity floristik = starte(new Intent(TestApp.context(), GruenerStellenmarktActivity.class).putExtra("Stellenmarkt_Id", "r2"));
        Activity zierpflanzen = joblisteStarten("R12");

        assertTrue(TestApp.warteBis(() -> floristik.findViewById(R.id.txtleererStellenmarkt).getVisibility() == View.VISIBLE));
        assertTrue(TestApp.warteBis(() -> zierpflanzen.findViewById(R.id.txtleereStellenmarktListe).getVisibility() == View.VISIBLE));
    }

    @Test
    public void joblisteJeFilterGespeichertUndErneuert() throws Exception {
        // The first run stores Alt for R11.
        jobliste("R11", "Alt");
        assertEquals(List.of("Alt"), jobtitel(joblisteStarten("R11")));
        jobliste("R11", "Neu");
        jobliste("R12", "Floristmeister");

        // The list may still show the stored Alt until the refresh with Neu arrives, hence the
        // wait.
        Activity baumschule = joblisteStarten("R11");
        assertTrue(TestApp.warteBis(() -> jobtitel(baumschule).equals(List.of("Neu"))));
        // R12 has its own store, unaffected by R11.
        assertEquals(List.of("Floristmeister"), jobtitel(joblisteStarten("R12")));
        // a refresh that fails (404) keeps the list
        assertTrue(new File(ordner.getRoot(), "feeds/IPM_STM_RSS_JOBS_R11.xml").delete());
        Activity ohneAntwort = joblisteStarten("R11");
        // Gives the failing fetch time to finish before the looper runs its result.
        Thread.sleep(500);
        TestApp.idle();
        assertEquals(List.of("Neu"), jobtitel(ohneAntwort));
        // Each filter's feed is stored under its name in lower case, here r12/data.xml in the
        // app's files folder.
        assertTrue(new File(TestApp.context().getFilesDir(), "r12/data.xml").isFile());
    }

    @Test
    public void jobdetailAusDenExtras() {
        // The screen needs only two extras: the job name for the title and the HTML body.
        Activity detail = starte(new Intent(TestApp.context(), StellenmarktdetailActivity.class)
                .putExtra("Stellenmarkt_Jobname", "Gärtner/in").putExtra("Stellenmarkt_Detaildata", "<p>Vollzeit</p>"));

        assertEquals("Gärtner/in", detail.getTitle().toString());
        String daten = shadowOf((WebView) detail.findViewById(R.id.stellenmarkt_detail_webview)).getLastLoadData().data;
        // The WebView data is Base64, decoded before comparing.
        assertEquals("<p>Vollzeit</p>", new String(Base64.decode(daten, Base64.DEFAULT)));
    }

    private String jobs(String filter) {
        // &amp; because the URL is embedded in XML; joblisteStarten turns it back into & for the
        // intent.
        return servers.getBaseUrl() + "/artikel.dll/IPM_STM_RSS?CMD=JOBS&amp;FILTER=" + filter;
    }

    private void jobliste(String filter, String titel) throws Exception {
        // Writes the job feed served for that filter, with a link ending in the filter name.
        TestApp.schreibe(new File(ordner.getRoot(), "feeds/IPM_STM_RSS_JOBS_" + filter + ".xml"), "<rss><channel><item><title>" + titel
                + "</title><link>https://jobmarket.example/job/" + filter + "</link><pubDate>Mon, 20 Jan 2014 10:00:00 +0100</pubDate>"
                + "<description><![CDATA[<b>Vollzeit</b>, Pinneberg]]></description></item></channel></rss>");
    }

    private Activity joblisteStarten(String filter) {
        return starte(new Intent(TestApp.context(), StellenmarktlisteActivity.class)
                .putExtra("Stellenmarkt_Url", jobs(filter).replace("&amp;", "&")));
    }

    private static ListView liste(Activity screen, int id) {
        ListView liste = screen.findViewById(id);
        // warteBis's result is not asserted, so after a timeout an empty list is returned and the
        // caller's own check fails instead.
        TestApp.warteBis(() -> liste.getCount() > 0);
        return liste;
    }

    private static List<String> jobtitel(Activity jobs) {
        List<String> titel = zeilen(liste(jobs, R.id.stellenmarktliste_listview));
        // Keeps only the title, the part before the first " | " separator of each row.
        titel.replaceAll(zeile -> zeile.split(" \\| ")[0]);
        return titel;
    }
}
