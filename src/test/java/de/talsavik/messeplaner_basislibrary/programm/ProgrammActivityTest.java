/*
 * Drives the programme screens from the ProgrammUndNewsActivity hub. A button tap starts
 * ProgrammActivity, which loads an RSS feed from the local servers into its list, and a tapped row
 * opens ProgrammdetailActivity with the item's HTML. The other two tests cover the no-programme
 * text for the extra programme as configured and the error text when its feed URL yields no feed.
 * Row reading, tapping and button clicks come from helpers in ProgrammUndNewsActivityTest.
 */
package de.talsavik.messeplaner_basislibrary.programm;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import de.talsavik.ipm.app2014.TestApp;
import de.talsavik.messeplaner_basislibrary.ProgrammUndNewsActivity;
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
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import static de.talsavik.ipm.app2014.TestApp.naechste;
import static de.talsavik.ipm.app2014.TestApp.starte;
import static de.talsavik.messeplaner_basislibrary.ProgrammUndNewsActivityTest.klicke;
import static de.talsavik.messeplaner_basislibrary.ProgrammUndNewsActivityTest.tippe;
import static de.talsavik.messeplaner_basislibrary.ProgrammUndNewsActivityTest.zeilen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Programme and extra programme from the hub: the list, an entry, and the texts when there is none. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammActivityTest {

    /**
     * Root under which the servers look for feed files; deleted after each test.
     */
    @Rule
    public TemporaryFolder ordner = new TemporaryFolder();

    private StandInServers servers;

    @Before
    public void standIns() throws Exception {
        // A new server per test, so a feed written by one test is not seen by the next.
        servers = TestApp.startStandIns(ordner.getRoot(), -1);
    }

    @After
    public void stop() {
        servers.close();
    }

    @Test
    public void programmUndEintrag() throws Exception {
        // Feed for the configured English programme URL: the first item carries content:encoded
        // HTML, the second only a title.
        TestApp.schreibe(servers.feedFile(MesseApplication.getConfigData().getRahmenprogrammEnglisch()),
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel>"
                        + "<item><title>Eröffnung</title><link>https://www.fachmagazin.example/p/1</link><guid>p1</guid>"
                        + "<content:encoded><![CDATA[<p>Dienstag, 10 Uhr</p>]]></content:encoded></item>"
                        + "<item><title>Floristik-Wettbewerb</title></item></channel></rss>");
        Activity programm = programm("Programm");
        ListView liste = programm.findViewById(R.id.programm_listview);

        // The list fills in the background; two rows means the title-only item was kept as well.
        TestApp.warteBis(() -> liste.getCount() == 2);
        assertEquals(List.of("Eröffnung", "Floristik-Wettbewerb"), zeilen(liste));
        tippe(liste, 0);
        Activity eintrag = starte(naechste(programm, ProgrammdetailActivity.class));
        assertEquals("Eröffnung", eintrag.getTitle().toString());
        // The detail page loads the item's content:encoded HTML with the configured web URL as
        // base, so relative links resolve against it.
        ShadowWebView.LoadDataWithBaseURL seite = shadowOf((WebView) eintrag.findViewById(R.id.webview_programm)).getLastLoadDataWithBaseURL();
        assertEquals("<p>Dienstag, 10 Uhr</p>", seite.data);
        assertEquals(MesseApplication.getConfigData().getWebUrl(), seite.baseUrl);
    }

    @Test
    public void zusatzprogrammOhneAdresseLeer() {
        // With the extra programme address left as configured, the screen shows the no-programme
        // text instead of a list.
        Activity zusatz = programm("Zusatzprogramm");

        assertEquals("Zusatzprogramm", zusatz.getTitle().toString());
        assertEquals("Zurzeit ist kein Programm vorhanden.", leertext(zusatz));
    }

    @Test
    public void zusatzprogrammOhneFeedFehlertext() {
        // Points the extra programme at a path on the local servers for which this test writes no
        // feed, so loading fails and the error text appears.
        MesseApplication.getConfigData().setZusatzProgrammEnglisch(servers.getBaseUrl() + "/artikel.dll/rss?MID=51839&RSS_STYLEID=1");

        assertEquals("Die Einträge konnten nicht abgerufen werden.", leertext(programm("Zusatzprogramm")));
    }

    /** Taps the button of the hub and opens the programme it starts. */
    private static Activity programm(String button) {
        // naechste yields the intent the hub started for ProgrammActivity, and starte launches it.
        Activity hub = starte(new Intent(TestApp.context(), ProgrammUndNewsActivity.class));
        klicke(hub, button);
        return starte(naechste(hub, ProgrammActivity.class));
    }

    private static String leertext(Activity programm) {
        // The hint appears only after the background load ends, hence the wait; the list must be
        // GONE by then, and the hint text is returned.
        TextView text = programm.findViewById(R.id.txtleererListView);
        assertTrue(TestApp.warteBis(() -> text.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, programm.findViewById(R.id.programm_listview).getVisibility());
        return text.getText().toString();
    }
}
