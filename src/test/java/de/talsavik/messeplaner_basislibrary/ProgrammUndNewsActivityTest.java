/*
 * Tests the screen that leads to news and the programme, and offers static helpers for other
 * screen tests: clicking by text, tapping a list row, collecting row texts and writing an image
 * file. The test writes a config and a banner image into the update files before starting the
 * screen, so it starts with them. It then checks which buttons show and what the news and
 * programme buttons open.
 */
package de.talsavik.messeplaner_basislibrary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.talsavik.ipm.app2014.TestApp;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.programm.ProgrammActivity;
import de.talsavik.messeplaner_basislibrary.rss.MesseNewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The hub of news and programme; its helpers serve the tests of the feeds, programme, information and job market. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammUndNewsActivityTest {

    @Test
    public void buttonsNachConfigUndBanner() throws Exception {
        // button_dega_news set to false hides that button, and the programm_und_news entry names
        // the banner file under adbanner.
        TestApp.updateDatei("config_android.xml", "<config><button_dega_news>false</button_dega_news>"
                + "<programm_und_news><file>pun.png</file></programm_und_news></config>");
        // 60 by 20 pixels, written as PNG because the name ends in .png.
        bild(TestApp.updateDatei("adbanner/pun.png", ""), 60, 20);
        Activity hub = TestApp.starte(new Intent(TestApp.context(), ProgrammUndNewsActivity.class));

        assertEquals(View.GONE, hub.findViewById(R.id.buttonDega_News).getVisibility());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.buttonZusatzProgramm).getVisibility());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.imageViewBannerProgrammUndNews).getVisibility());
        klicke(hub, "Messe-News");
        TestApp.naechste(hub, MesseNewsActivity.class);
        klicke(hub, "Programm");
        Intent programm = TestApp.naechste(hub, ProgrammActivity.class);
        // The programme intent carries the URL from getRahmenprogrammEnglisch and the title
        // Programm.
        assertEquals(MesseApplication.getConfigData().getRahmenprogrammEnglisch(), programm.getStringExtra("PROGRAMM_URL"));
        assertEquals("Programm", programm.getStringExtra("PROGRAMM_TITEL"));
    }

    /** Starts the screen of intent as Android does and lets its first work land. */

    public static void klicke(Activity screen, String text) {
        // Searches the window's views for exact text without entering lists; throws when nothing
        // matches.
        View view = finde(screen.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("kein " + text);
        }
        view.performClick();
    }

    /** Taps row zeile of the list as a user does. */
    public static void tippe(ListView liste, int zeile) {
        // The row view comes from the adapter and the id from the list, so this also works for
        // rows not laid out.
        liste.performItemClick(liste.getAdapter().getView(zeile, null, liste), zeile, liste.getItemIdAtPosition(zeile));
    }

    /** The visible texts of each row, joined by " | ". */
    public static List<String> zeilen(ListView liste) {
        // Each row is built fresh from the adapter, and no adapter yields an empty list; a row
        // showing "A" and "B" gives "A | B".
        List<String> zeilen = new ArrayList<>();
        for (int i = 0; liste.getAdapter() != null && i < liste.getAdapter().getCount(); i++) {
            List<String> texte = new ArrayList<>();
            sammle(liste.getAdapter().getView(i, null, liste), texte);
            zeilen.add(String.join(" | ", texte));
        }
        return zeilen;
    }

    /** Writes a JPEG (PNG for *.png) of breite x hoehe pixels to datei. */
    public static File bild(File datei, int breite, int hoehe) throws IOException {
        // Filled with green; mkdirs creates missing parent folders before writing.
        Bitmap bild = Bitmap.createBitmap(breite, hoehe, Bitmap.Config.ARGB_8888);
        bild.eraseColor(Color.GREEN);
        datei.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(datei)) {
            // Quality 90 affects only JPEG; PNG is lossless.
            bild.compress(datei.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return datei;
    }

    private static void sammle(View view, List<String> texte) {
        // A view that isn't visible cuts off its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so they add no blank segment between the separators.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texte.add(((TextView) view).getText().toString());
        }
        // Unlike finde, this also enters ListViews.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sammle(((ViewGroup) view).getChildAt(i), texte);
            }
        }
    }

    /**
     * Depth first; returns the first match, or null when nothing matches.
     */
    private static View finde(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup && !(view instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View gefunden = finde(((ViewGroup) view).getChildAt(i), text);
                if (gefunden != null) {
                    return gefunden;
                }
            }
        }
        return null;
    }
}
