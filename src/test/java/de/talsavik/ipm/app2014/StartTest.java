/*
 * Robolectric tests of the app's start: an older database version is replaced on upgrade, the main
 * screen shows its six buttons and opens the exhibitor list, a config update hides the floor-plan
 * button, and background sync runs once a user is signed in. Before each test, the daily update
 * check is marked as already done, so that opening the start screen does not reach for FTP. The
 * two helpers walk the view tree depth-first: findeButton returns the first button with a given
 * text, and sichtbareButtons collects the texts of all visible buttons in layout order.
 */
package de.talsavik.ipm.app2014;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import de.talsavik.messeplaner_basislibrary.AusstellerActivity;
import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.messeplaner_basislibrary.config.AppConstants;
import de.talsavik.messeplaner_basislibrary.config.MesseAppTyp;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.login.LoginCredentialManager;
import de.talsavik.standins.StandInServers;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * A fresh folder for each test, deleted afterwards; it serves as the data root for the servers
     * in hintergrundSyncNurFuerAngemeldete.
     */
    @Rule
    public TemporaryFolder ordner = new TemporaryFolder();

    @Before
    public void heuteSchonGeprueft() {
        TestApp.heuteSchonGeprueft();
    }

    @Test
    public void datenbankDerVorigenVersionWirdErsetzt() {
        // The app's helper is closed first, so that it holds no connection while the file is
        // rewritten directly below.
        MesseApplication.getAppData().getDbHelper().close();
        // Flag 0 is SQLiteDatabase.OPEN_READWRITE: the existing file is opened for writing and is
        // not created.
        SQLiteDatabase alt = SQLiteDatabase.openDatabase(TestApp.context().getDatabasePath("IPM.sqlite").getPath(), null, 0);
        // The recursive CTE yields x = 1 to 300, so 300 rows with AID "A1" to "A300" and NAME1
        // 'Altfirma' go in.
        alt.execSQL("with recursive n(x) as (select 1 union all select x + 1 from n limit 300)"
                + " insert into AUSSTELLER (AID, NAME1) select 'A' || x, 'Altfirma' from n");
        // One version below the current one, so the next helper that opens the file treats it as
        // an older database and runs its upgrade.
        alt.setVersion(IPM_DataBaseHelper.DATABASE_VERSION - 1);
        alt.close();

        try (Cursor aussteller = new IPM_DataBaseHelper(TestApp.context()).getReadableDatabase().rawQuery("select * from AUSSTELLER", null)) {
            // No row survives the upgrade: the database is replaced, not migrated, so none of the
            // 300 old exhibitors remain.
            assertEquals(0, aussteller.getCount());
        }
    }

    @Test
    public void startZeigtDieSechsButtons() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof IpmApplication);
        assertEquals(MesseAppTyp.IPM, MesseApplication.getConfigData().getMesseTyp());
        // The default of false means that a preference which was never written fails the test; app
        // start must have set it to true.
        assertTrue(TestApp.context().getSharedPreferences(AppConstants.SHARED_PREF_ALLGEMEIN, Context.MODE_PRIVATE)
                .getBoolean("initWatchlist", false));

        // setup() runs create, start and resume, so the buttons are laid out and their visibility
        // is final.
        Activity start = Robolectric.buildActivity(IPM_MainActivity.class).setup().get();

        // The order is the depth-first order of the view tree, so reordering the layout changes
        // this list.
        assertEquals(List.of("Aussteller", "Programm & News", "Hallenpläne", "Meine Messe",
                "Informationen", "Grüner Stellenmarkt"), sichtbareButtons(start.getWindow().getDecorView()));
        // findeButton returns null when no button matches, and this click then fails with a
        // NullPointerException.
        findeButton(start.getWindow().getDecorView(), "Aussteller").performClick();
        // Robolectric only records the started intent, so the target class can be read from it
        // without opening the screen.
        assertEquals(AusstellerActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hallenplanButtonFehltWennDieConfigEsSagt() throws Exception {
        // TestApp.updateDatei also writes the update.xml that makes the app read
        // config_android.xml from the update folder.
        TestApp.updateDatei("config_android.xml", "<config><button_hallenplan>false</button_hallenplan></config>");

        Activity start = Robolectric.buildActivity(IPM_MainActivity.class).setup().get();

        assertEquals(View.GONE, start.findViewById(R.id.buttonHallenplaene).getVisibility());
        // Five is the six buttons of startZeigtDieSechsButtons minus the hidden floor-plan button.
        assertEquals(5, sichtbareButtons(start.getWindow().getDecorView()).size());
    }

    @Test
    public void hintergrundSyncNurFuerAngemeldete() throws Exception {
        // at its creation nobody was logged in, so no sync runs yet and this call starts one
        try (StandInServers servers = TestApp.startStandIns(ordner.getRoot(), -1)) {
            // The user file accepts anna with password geheim, matching the credentials saved on
            // the next line.
            TestApp.schreibe(servers.getUsersFile(), "anna:geheim\n");
            new LoginCredentialManager().saveLoginData("anna", "geheim");

            ((IpmApplication) TestApp.context()).startBackgroundSync();

            // The sync runs in the background, so the test idles the main looper until anna's
            // watchlist file exists, for at most 400 quiet rounds.
            assertTrue(TestApp.warteBis(() -> servers.getWatchlistFile("anna").isFile()));
        }
    }

    private static View findeButton(View view, String text) {
        // contentEquals compares the text as a CharSequence, so a styled or spanned button text
        // still matches.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup gruppe = (ViewGroup) view;
            for (int i = 0; i < gruppe.getChildCount(); i++) {
                View gefunden = findeButton(gruppe.getChildAt(i), text);
                if (gefunden != null) {
                    return gefunden;
                }
            }
        }
        // Reached when neither this view nor any of its descendants is a matching button.
        return null;
    }

    private static List<String> sichtbareButtons(View view) {
        List<String> texte = new ArrayList<>();
        // Both INVISIBLE and GONE prune the whole subtree, so buttons inside a hidden layout are
        // not counted even if they are themselves VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return texte;
        }
        if (view instanceof Button) {
            texte.add(((Button) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup gruppe = (ViewGroup) view;
            for (int i = 0; i < gruppe.getChildCount(); i++) {
                texte.addAll(sichtbareButtons(gruppe.getChildAt(i)));
            }
        }
        return texte;
    }
}
