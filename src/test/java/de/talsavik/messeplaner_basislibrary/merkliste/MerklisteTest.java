/*
 * Checks the watchlist against local servers started in a fresh temporary folder for each test.
 * Sync through the MeineMesse screen merges local and server entries and writes the result back to
 * the server's file. A failed sync closes its progress dialog and shows an error toast. The list
 * screen shows and removes exhibitors, and Merkliste marks a deletion with a timestamp instead of
 * dropping the entry. Entries are built as JSON with Id and ModifiedDate and parsed into Merkliste
 * by Gson, while server users and watchlists are plain files written before each action.
 */
package de.talsavik.messeplaner_basislibrary.merkliste;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import de.talsavik.ipm.app2014.TestApp;
import com.google.android.material.navigation.NavigationView;

import de.talsavik.messeplaner_basislibrary.AusstellerdetailActivity;
import de.talsavik.messeplaner_basislibrary.MeineMesseActivity;
import de.talsavik.messeplaner_basislibrary.PremiumdetailActivity;
import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.login.LoginCredentialManager;
import de.talsavik.standins.StandInServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The watchlist: sync with the MESSE_MERKLISTE stand-in, its screen, and the rules of Merkliste. */
@RunWith(RobolectricTestRunner.class)
public class MerklisteTest {

    /**
     * Timestamp written as ModifiedDate by eintrag and as IsDeleted in the merge test; every entry
     * built here carries this same value.
     */
    private static final String ALT = "2024-01-10 10:00:00";

    /**
     * Root folder for the servers' users and watchlist files; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder daten = new TemporaryFolder();
    private StandInServers servers;

    @Before
    public void starte() throws Exception {
        // A new set of servers for each test, so server files written by one test are never seen
        // by another; stoppe closes them.
        servers = TestApp.startStandIns(daten.getRoot(), -1);
    }

    @After
    public void stoppe() {
        servers.close();
    }

    @Test
    public void synchronisierenFuehrtDieMerklisteMitDerDesServersZusammen() throws Exception {
        // The server knows one user, written as name:password, which matches the login saved
        // below.
        TestApp.schreibe(servers.getUsersFile(), "anna:geheim\n");
        // Server list: exhibitors 100 and 200, event 7, and one appointment tied to exhibitor 100.
        TestApp.schreibe(servers.getWatchlistFile("anna"), "{\"Exhibitors\":[" + eintrag("100") + "," + eintrag("200") + "],"
                + "\"Events\":[" + eintrag("7") + "],\"Appointments\":[{\"Id\":\"t1\",\"BelongsToId\":\"100\",\"Subject\":\"Gespräch\"}]}");
        // The local file starts with 200 only; the manager then deletes 200 locally and adds 300,
        // so the expected merge is 100 from the server, 300 from local, and 200 dropped because
        // its local deletion outweighs the server copy.
        TestApp.schreibe(new File(Merkliste.getInstance().getFilenameMerkliste()), "{\"Exhibitors\":[" + eintrag("200") + "]}");
        new LoginCredentialManager().saveLoginData("anna", "geheim");
        MerklistenManager lokal = new MerklistenManager();
        lokal.loescheMerklistenEintrag("200");
        lokal.setzeAusstelleraufMerkliste("300");

        // setup() runs create, start and resume, so the sync button exists before the click.
        MeineMesseActivity meineMesse = Robolectric.buildActivity(MeineMesseActivity.class).setup().get();
        meineMesse.findViewById(R.id.button_synchronisieren).performClick();

        // The sync runs in the background; merkliste_last_update in the allgemein preferences is
        // absent after a failed sync (see the next test), so waiting for it marks a finished
        // merge.
        assertTrue(TestApp.warteBis(() -> TestApp.context().getSharedPreferences("allgemein", 0).contains("merkliste_last_update")));
        MerklistenManager danach = new MerklistenManager();
        // IDs come back quoted and comma-joined, in this order.
        assertEquals("'100','300'", danach.getAusstellerIDs());
        assertFalse(danach.istAusstellerAufMerkliste("200"));
        assertEquals("7", danach.getEvents().get(0).getId());
        assertEquals("Gespräch", danach.getAppointments().get(0).getSubject());
        // The merged list must also have been uploaded: the server's file now parses to the same
        // exhibitor IDs.
        Merkliste server = new Gson().fromJson(Files.readString(servers.getWatchlistFile("anna").toPath()), Merkliste.class);
        assertEquals("'100','300'", server.getAusstellerIDs());
    }

    @Test
    public void fehlerBeimSynchronisierenSchliesstDenDialogUndWirdGezeigt() throws Exception {
        TestApp.schreibe(servers.getUsersFile(), "anna:geheim\n");
        // The password 'alt' does not match the server's 'geheim', so the sync fails.
        new LoginCredentialManager().saveLoginData("anna", "alt");
        MeineMesseActivity meineMesse = Robolectric.buildActivity(MeineMesseActivity.class).setup().get();

        ((NavigationView) meineMesse.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_sync_watchlist, 0);
        // The navigation entry shows the progress dialog at once, before the background call
        // returns.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(TestApp.warteBis(() -> ShadowToast.getTextOfLatestToast() != null));
        // The toast text is passed as the assertion message, so a failure shows what was actually
        // displayed.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Fehler: "));
        // The error path must dismiss the dialog too, and must record no sync time.
        assertFalse(dialog.isShowing());
        assertFalse(TestApp.context().getSharedPreferences("allgemein", 0).contains("merkliste_last_update"));
    }

    @Test
    public void merklisteZeigtDieAusstellerUndEntferntSie() {
        // AUSSTELLER rows: _id 1 with AID 100 in hall 3, _id 2 with AID 300 and no hall; the list
        // maps watchlist AIDs back to these rows.
        neuerAussteller(1, "100", "Gärtnerei Blum", "3");
        neuerAussteller(2, "300", "Saatgut Korn", "");
        // Only _id 2 becomes premium, which decides the detail screen its row opens.
        MesseApplication.getAppData().getDbHelper().getWritableDatabase().execSQL("update AUSSTELLER set PREMIUM = 1 where _id = 2");
        new MerklistenManager().setzeAusstelleraufMerkliste("100");
        new MerklistenManager().setzeAusstelleraufMerkliste("300");
        MeineMesseActivity meineMesse = Robolectric.buildActivity(MeineMesseActivity.class).setup().get();
        // A null view is passed as the click source; the intent this starts is then handed to a
        // new MerklistenActivity controller.
        meineMesse.onClickMerklisteAussteller(null);

        ActivityController<MerklistenActivity> screen = Robolectric.buildActivity(MerklistenActivity.class,
                shadowOf(meineMesse).getNextStartedActivity()).setup();
        MerklistenActivity merkliste = screen.get();
        ListView liste = merkliste.findViewById(R.id.merkliste_listview);
        View zeile = liste.getAdapter().getView(0, null, liste);
        assertEquals("Gärtnerei Blum", ((TextView) zeile.findViewById(R.id.txtAusstellername)).getText().toString());
        assertEquals("Halle: 3", ((TextView) zeile.findViewById(R.id.txtHalle)).getText().toString());
        assertEquals(2, liste.getCount());
        // a row opens the exhibitor's page, the premium page for a premium exhibitor
        Class<?>[] seiten = {AusstellerdetailActivity.class, PremiumdetailActivity.class};
        for (int i = 0; i < 2; i++) {
            liste.performItemClick(liste.getAdapter().getView(i, null, liste), i, liste.getItemIdAtPosition(i));
            // Row 0 (_id 1) must open AusstellerdetailActivity and row 1 (_id 2, premium)
            // PremiumdetailActivity, each receiving the database _id as AUSSTELLERID, not the AID.
            assertEquals(i + 1, TestApp.naechste(merkliste, seiten[i]).getIntExtra("AUSSTELLERID", 0));
        }

        // zeile is row 0's view built earlier; its remove button drops exhibitor 100 from both the
        // adapter and the stored list.
        zeile.findViewById(R.id.btnMerklisteEntfernen).performClick();
        assertEquals(1, liste.getAdapter().getCount());
        assertFalse(new MerklistenManager().istAusstellerAufMerkliste("100"));
        liste.getAdapter().getView(0, null, liste).findViewById(R.id.btnMerklisteEntfernen).performClick();
        // Removing the last row shows the empty hint and leaves the ID string empty.
        assertEquals(View.VISIBLE, merkliste.findViewById(R.id.txtleereMerkliste).getVisibility());
        assertEquals("", new MerklistenManager().getAusstellerIDs());
        // put back on the list from another screen: on return the hint is gone
        new MerklistenManager().setzeAusstelleraufMerkliste("300");
        // Pause and resume reload the list, so an entry added elsewhere hides the hint again.
        screen.pause().resume();
        assertEquals(View.GONE, merkliste.findViewById(R.id.txtleereMerkliste).getVisibility());
    }

    @Test
    public void loeschenMerktDenZeitpunktUndErneutesSetzenHoltDenEintragZurueck() {
        Merkliste liste = Merkliste.getInstance();
        // Adding and deleting return true only when something changed: a second add of 100 and a
        // delete of the unknown 999 both return false.
        assertTrue(liste.setzeAusstelleraufMerkliste("100"));
        assertFalse(liste.setzeAusstelleraufMerkliste("100"));
        assertFalse(liste.loescheMerklistenEintrag("999"));

        // A deleted entry stays in the list with an IsDeleted time: istAusstellerAufMerkliste
        // still finds 100, but getAusstellerIDs leaves it out.
        assertTrue(liste.loescheMerklistenEintrag("100"));
        assertTrue(liste.isDeleted("100"));
        assertTrue(liste.istAusstellerAufMerkliste("100"));
        assertEquals("", liste.getAusstellerIDs());

        // Adding again clears the deletion mark rather than creating a second entry, so the ID
        // string holds 100 once.
        assertTrue(liste.setzeAusstelleraufMerkliste("100"));
        assertFalse(liste.isDeleted("100"));
        assertEquals("'100'", liste.getAusstellerIDs());
    }

    @Test
    public void abgleichNimmtDieEintraegeDesServersUndBehaeltLokalGeloeschte() {
        // Local: exhibitor 1 live, 2 deleted, 3 live, and event 8; server: exhibitors 3 and 4, and
        // event 9.
        Merkliste lokal = new Gson().fromJson("{\"Exhibitors\":[" + eintrag("1") + ",{\"Id\":\"2\",\"IsDeleted\":\"" + ALT + "\"},"
                + eintrag("3") + "],\"Events\":[" + eintrag("8") + "]}", Merkliste.class);
        Merkliste server = new Gson().fromJson("{\"Exhibitors\":[" + eintrag("3") + "," + eintrag("4") + "],\"Events\":[" + eintrag("9") + "]}", Merkliste.class);

        // After the merge the server's 3 and 4 remain, 1 is gone because the server lacks it, 2
        // keeps its deletion mark, and the events become the server's single event 9.
        lokal.syncMerkliste(server);

        assertEquals("'3','4'", lokal.getAusstellerIDs());
        assertTrue(lokal.isDeleted("2"));
        assertEquals(1, lokal.getEvents().size());
        assertEquals("9", lokal.getEvents().get(0).getId());
    }

    /**
     * Builds one JSON entry with the given Id and ALT as ModifiedDate.
     */
    private static String eintrag(String id) {
        return "{\"Id\":\"" + id + "\",\"ModifiedDate\":\"" + ALT + "\"}";
    }

    /**
     * SORTKEY is set to the name and PREMIUM to 0; values are bound as arguments, so names with
     * umlauts or quotes need no escaping.
     */
    private static void neuerAussteller(int id, String aid, String name, String halle) {
        MesseApplication.getAppData().getDbHelper().getWritableDatabase().execSQL(
                "insert into AUSSTELLER (_id, AID, NAME1, HALLE1, SORTKEY, PREMIUM) values (?, ?, ?, ?, ?, 0)",
                new Object[]{id, aid, name, halle, name});
    }
}
