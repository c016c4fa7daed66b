/*
 * Drives the note screen under Robolectric. Before each test, exhibitors are written straight into
 * the database. A note is reached from the detail page's web view link or by starting the screen
 * with an exhibitor id, then saved or deleted by clicking buttons found by their text. Each
 * outcome is read from the latest toast, the screen's finishing state and the HTML a freshly
 * started detail page loads. The list of notes is checked after its screen resumes, so it picks up
 * text notes and photo files written later. Most helpers come statically from PremiumTest and
 * TestApp.
 */
package de.talsavik.messeplaner_basislibrary;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import de.talsavik.ipm.app2014.TestApp;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.notizen.NotizlistenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static de.talsavik.ipm.app2014.TestApp.naechste;
import static de.talsavik.ipm.app2014.TestApp.starte;
import static de.talsavik.messeplaner_basislibrary.PremiumTest.aussteller;
import static de.talsavik.messeplaner_basislibrary.PremiumTest.klicke;
import static de.talsavik.messeplaner_basislibrary.PremiumTest.seite;
import static de.talsavik.messeplaner_basislibrary.PremiumTest.starte;
import static de.talsavik.messeplaner_basislibrary.PremiumTest.texte;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The exhibitor's note: written, shown on the detail page, deleted; the list of exhibitors with notes. */
@RunWith(RobolectricTestRunner.class)
public class NotizTest {

    /**
     * Runs before each test. Exhibitor 1 is premium and exhibitor 3 is not, so the list test can
     * tell which detail screen each row opens.
     */
    @Before
    public void aussteller1Und3() {
        TestApp.heuteSchonGeprueft();
        aussteller(1, "P100", "Blumen Premium GmbH", 1, 1, 0);
        aussteller(3, "N300", "Normal Gartenbau", 0, 0, 0);
    }

    @Test
    public void notizVonDerDetailseiteSchreibenZeigenUndLoeschen() {
        Activity detail = starte(AusstellerdetailActivity.class, 3, null);
        WebView web = detail.findViewById(R.id.webView1);
        // Hands the notes link for exhibitor 3 to the web view client as if the page had followed
        // it; naechste then takes the NotizActivity intent this starts from the detail screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/html/NOTIZEN?AUSSTELLER_ID=3");
        Activity notiz = starte(naechste(detail, NotizActivity.class));

        assertEquals("Notiz: Normal Gartenbau", notiz.getTitle().toString());
        ((EditText) notiz.findViewById(R.id.notiz_edittext)).setText("Katalog mitnehmen");
        // klicke searches the window's views for the exact text, skipping the insides of list
        // views, and performs the click on the first match.
        klicke(notiz, "Speichern");
        assertEquals("Die Notiz wurde gespeichert", ShadowToast.getTextOfLatestToast());
        assertTrue(notiz.isFinishing());
        // detailseite starts a new detail screen, so this checks the stored note rather than a
        // page refreshed in place.
        assertTrue(detailseite().contains("<p>Katalog mitnehmen</p>"));

        // Reopening the note screen for the same id must prefill the saved text.
        notiz = starte(NotizActivity.class, 3, null);
        assertEquals("Katalog mitnehmen", ((EditText) notiz.findViewById(R.id.notiz_edittext)).getText().toString());
        klicke(notiz, "Löschen");
        assertEquals("Die Notiz wurde gelöscht", ShadowToast.getTextOfLatestToast());
        assertTrue(notiz.isFinishing());
        // After deleting, the detail page shows its prompt text where the note stood.
        assertTrue(detailseite().contains("<p>Hier können Sie eine Notiz zu diesem Aussteller erfassen.</p>"));
    }

    @Test
    public void leereNotizLoeschtUndOhneAusstellerWirdNichtsGespeichert() {
        // Stores a note through the app data first, so the screen opens with existing text to
        // replace.
        MesseApplication.getAppData().schreibeNotizZuAussteller(3, "alt");
        Activity notiz = starte(NotizActivity.class, 3, null);
        ((EditText) notiz.findViewById(R.id.notiz_edittext)).setText("  ");
        klicke(notiz, "Speichern");
        assertEquals("Die Notiz wurde gelöscht", ShadowToast.getTextOfLatestToast());
        assertFalse(MesseApplication.getAppData().hatAusstellerTextNotiz(3));

        // No exhibitor 99 exists, so saving fails, a failure toast shows and the screen stays
        // open.
        Activity fremd = starte(NotizActivity.class, 99, null);
        ((EditText) fremd.findViewById(R.id.notiz_edittext)).setText("Katalog");
        klicke(fremd, "Speichern");
        assertEquals("Die Notiz konnte nicht gespeichert werden", ShadowToast.getTextOfLatestToast());
        assertFalse(fremd.isFinishing());
    }

    @Test
    public void notizlisteMitTextUndFotonotizOeffnetPremiumOderDetail() throws Exception {
        // A third exhibitor with no note, which must not appear in the list.
        aussteller(2, "N200", "Kakteen AG", 0, 0, 0);
        // setup runs create, start and resume; with no notes yet the empty-list hint is visible.
        ActivityController<NotizlistenActivity> controller = Robolectric.buildActivity(NotizlistenActivity.class).setup();
        Activity liste = controller.get();
        assertEquals(View.VISIBLE, liste.findViewById(R.id.txtleereNotizliste).getVisibility());

        MesseApplication.getAppData().schreibeNotizZuAussteller(3, "Katalog");
        // A picture file in a subfolder named by exhibitor 1's AID counts as a photo note for that
        // exhibitor.
        TestApp.schreibe(new File(liste.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "P100/JPEG_1_.jpg"), "foto");
        // Pausing and resuming makes the list reload, so it finds the note and photo written after
        // creation.
        controller.pause().resume();
        ListView zeilen = liste.findViewById(R.id.notizliste_listview);
        assertEquals(View.GONE, liste.findViewById(R.id.txtleereNotizliste).getVisibility());
        // Two rows: exhibitor 1 for the photo and exhibitor 3 for the text; exhibitor 2 has
        // neither.
        assertEquals(2, zeilen.getCount());
        assertEquals("Blumen Premium GmbH", texte(zeilen.getAdapter().getView(0, null, zeilen)).get(0));
        assertEquals("Normal Gartenbau", texte(zeilen.getAdapter().getView(1, null, zeilen)).get(0));
        // The premium exhibitor's row opens the premium page, the plain one the normal detail
        // page, each with its id.
        zeilen.performItemClick(null, 0, zeilen.getItemIdAtPosition(0));
        assertEquals(1, naechste(liste, PremiumdetailActivity.class).getIntExtra("AUSSTELLERID", 0));
        zeilen.performItemClick(null, 1, zeilen.getItemIdAtPosition(1));
        assertEquals(3, naechste(liste, AusstellerdetailActivity.class).getIntExtra("AUSSTELLERID", 0));
    }

    /**
     * HTML most recently loaded into the web view of a newly started detail screen for exhibitor
     * 3.
     */
    private static String detailseite() {
        return seite(starte(AusstellerdetailActivity.class, 3, null).findViewById(R.id.webView1));
    }
}
