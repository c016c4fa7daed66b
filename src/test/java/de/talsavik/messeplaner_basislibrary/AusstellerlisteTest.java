/*
 * Drives the exhibitor screens under Robolectric against one fixed data set: the hub, the A–Z list
 * with its search, premium toggle, stand and product-group modes, the list by hall, and the
 * AppData queries behind them. Before each test, messedaten writes the rows into the app's SQLite
 * database and starts the servers whose log file applog reads. After each test those servers are
 * closed. The lists fill asynchronously, so every check of rows goes through zeigt, which polls
 * until the adapter shows the expected leading texts. The static helpers find views by walking the
 * view tree from the window's decor view, so they work on any screen without knowing its layout.
 */
package de.talsavik.messeplaner_basislibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import de.talsavik.ipm.app2014.TestApp;
import de.talsavik.messeplaner_basislibrary.DB.AppData;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.hallenplaene.Ausstellerliste_nach_HallenActivity;
import de.talsavik.standins.StandInServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Exhibitors hub, the A–Z list (search, premium, one stand, one product group) and the exhibitors of a hall. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AusstellerlisteTest {

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so files written there
     * by one test never reach the next.
     */
    @Rule
    public TemporaryFolder ordner = new TemporaryFolder();
    /**
     * Set in daten and closed in stop; the banner test reads its log file through applog.
     */
    private StandInServers servers;

    @Before
    public void daten() throws Exception {
        servers = messedaten(ordner.getRoot());
    }

    @After
    public void stop() {
        // Stops the servers that messedaten started, which would otherwise keep running after the
        // test.
        servers.close();
    }

    @Test
    public void hubOeffnetAzListeProduktgruppenUndHalle() {
        // setup() runs create, start and resume, so the hub's views and click handlers exist
        // before the clicks.
        Activity hub = Robolectric.buildActivity(AusstellerActivity.class).setup().get();

        klicke(hub, "Aussteller A–Z");
        // klicke matches the label exactly, dash included; naechste is then given the class that
        // the click must start.
        TestApp.naechste(hub, AusstellerlisteActivity.class);
        klicke(hub, "Produktgruppen");
        // getIntExtra falls back to 0, so this passes whether the hub sends 0 or no
        // ProduktgruppenID at all.
        assertEquals(0, TestApp.naechste(hub, ProduktgruppenActivity.class).getIntExtra("ProduktgruppenID", 0));
        ListView hallen = hub.findViewById(R.id.aussteller_hallen_listview);
        // Only the first five rows are compared, with Galeria before the numbered halls, so
        // further rows do not break the check.
        assertEquals(List.of("Galeria", "1", "1A", "2", "3"), zeilen(hallen).subList(0, 5));
        // By the order checked above, position 4 is hall "3", and that name travels unchanged as
        // HALLENFILTER.
        tippe(hallen, 4);
        assertEquals("3", TestApp.naechste(hub, Ausstellerliste_nach_HallenActivity.class).getStringExtra("HALLENFILTER"));
    }

    @Test
    public void azListeSuchtSchaltetPremiumUndOeffnetDieDetails() throws Exception {
        // Writes a logo file named after Alpha's AID A100; Beta has none, so Beta's logo view must
        // be hidden.
        bild("logos/A100.png");
        Activity liste = Robolectric.buildActivity(AusstellerlisteActivity.class).setup().get();
        ListView zeilen = liste.findViewById(R.id.ausstellerliste_listview);
        // With neither search nor premium set, all three exhibitors are listed.
        zeigt(zeilen, "Alpha Gartenbau", "Beta Pflanzen", "Gamma Technik");
        View alpha = zeilen.getAdapter().getView(0, null, zeilen);
        View beta = zeilen.getAdapter().getView(1, null, zeilen);
        // The hall line comes from HALLE1, which is "1" for Alpha.
        assertEquals("Halle: 1", ((TextView) alpha.findViewById(R.id.txtHalle)).getText().toString());
        // Alpha (logo, not premium) and Beta (no logo, PREMIUM 1) are checked in one list, so a
        // failure shows all four visibilities at once.
        assertEquals(List.of(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE), List.of(alpha.findViewById(R.id.imgAussteller_logo).getVisibility(),
                alpha.findViewById(R.id.imgPremium_icon).getVisibility(), beta.findViewById(R.id.imgAussteller_logo).getVisibility(),
                beta.findViewById(R.id.imgPremium_icon).getVisibility()));

        // Kept so the check below can prove that a new search swaps in a new cursor and closes
        // this one.
        Cursor vorher = ((CursorAdapter) zeilen.getAdapter()).getCursor();
        SearchView suche = (SearchView) menue(liste, R.id.search).getActionView();
        // Lower-case "baumschule" finds Beta only through NAME3 "Baumschule Beta", so the search
        // ignores case and covers NAME3.
        suche.setQuery("baumschule", false);
        zeigt(zeilen, "Beta Pflanzen");
        assertTrue(vorher.isClosed());
        // "gmbh" hits Alpha's NAME2 "GmbH", so NAME2 is searched as well.
        suche.setQuery("gmbh", false);
        zeigt(zeilen, "Alpha Gartenbau");
        // Clearing the query first leaves the premium filter as the only one in force.
        suche.setQuery("", false);
        MenuItem premium = menue(liste, R.id.action_premim);
        // The item's title names what a tap will show next: "Alle" while only premium exhibitors
        // are listed, and "Premium" once all are back.
        liste.onOptionsItemSelected(premium);
        assertEquals("Alle", premium.getTitle().toString());
        zeigt(zeilen, "Beta Pflanzen");
        liste.onOptionsItemSelected(premium);
        assertEquals("Premium", premium.getTitle().toString());
        zeigt(zeilen, "Alpha Gartenbau", "Beta Pflanzen", "Gamma Technik");

        // Row 1 is Beta, a premium exhibitor, so tapping it opens the premium detail with its _id
        // 2; row 0, Alpha, opens the plain detail with _id 1.
        tippe(zeilen, 1);
        assertEquals(2, TestApp.naechste(liste, PremiumdetailActivity.class).getIntExtra("AUSSTELLERID", 0));
        tippe(zeilen, 0);
        assertEquals(1, TestApp.naechste(liste, AusstellerdetailActivity.class).getIntExtra("AUSSTELLERID", 0));
    }

    @Test
    public void einStandUndEineProduktgruppeMitIhremBanner() throws Exception {
        // In stand mode, Alpha has 3/3B07 in its second slot and Beta has it in its first, so both
        // are listed.
        Activity stand = TestApp.starte(new Intent(TestApp.context(), AusstellerlisteActivity.class)
                .putExtra("hallName", "3").putExtra("standName", "3B07"));
        assertEquals("Aussteller am Stand 3B07", stand.getTitle().toString());
        zeigt(stand.findViewById(R.id.ausstellerliste_listview), "Alpha Gartenbau", "Beta Pflanzen");
        // The product-group banner stays hidden outside product-group mode.
        assertEquals(View.GONE, stand.findViewById(R.id.sf_ProduktgruppeBanner).getVisibility());

        // The banner file is written under group 2's BANNER_FILE name before the screen starts.
        bild("adbanner/zierpflanzen.png");
        Activity gruppe = TestApp.starte(new Intent(TestApp.context(), AusstellerlisteActivity.class).putExtra("ProduktgruppenID", 2));
        // The extra is the group's _id; the title comes from its E_TITLE, not from the German
        // TITLE.
        assertEquals("Ornamental plants", gruppe.getTitle().toString());
        // Group 2 has RELID 11, and the link table ties articles 1001 and 2002 (Alpha's and Beta's
        // ARTICLEID) to it.
        zeigt(gruppe.findViewById(R.id.ausstellerliste_listview), "Alpha Gartenbau", "Beta Pflanzen");
        View banner = gruppe.findViewById(R.id.sf_ProduktgruppeBanner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // BANNER_AUSTELLERID B200 is Beta's AID, so the banner opens Beta's premium detail by its
        // _id 2.
        banner.performClick();
        assertEquals(2, TestApp.naechste(gruppe, PremiumdetailActivity.class).getIntExtra("AUSSTELLERID", 0));
        // The banner tap is also logged as a request naming B200. warteBis polls because the
        // request arrives asynchronously, and applog returns an empty string until the log file
        // exists.
        assertTrue(TestApp.warteBis(() -> applog(servers).contains("NR=B200&HW=ANDROID&TYP=BANNER")));
    }

    @Test
    public void ausstellerEinerHalleMitSucheUndPremium() {
        // Hall 3 is Beta's first slot and Alpha's second.
        Activity halle = TestApp.starte(new Intent(TestApp.context(), Ausstellerliste_nach_HallenActivity.class).putExtra("HALLENFILTER", "3"));
        ListView zeilen = halle.findViewById(R.id.ausstellerliste_nach_hallen_listview);

        assertEquals("Aussteller in Halle 3", halle.getTitle().toString());
        zeigt(zeilen, "Alpha Gartenbau", "Beta Pflanzen");
        // Kept to check that the search replaces and closes the cursor in this activity too.
        Cursor vorher = ((CursorAdapter) zeilen.getAdapter()).getCursor();
        ((SearchView) menue(halle, R.id.search).getActionView()).setQuery("alpha", false);
        zeigt(zeilen, "Alpha Gartenbau");
        assertTrue(vorher.isClosed());
        ((SearchView) menue(halle, R.id.search).getActionView()).setQuery("", false);
        // With the search cleared, the premium filter leaves only Beta, the one exhibitor with
        // PREMIUM 1.
        halle.onOptionsItemSelected(menue(halle, R.id.action_premim));
        zeigt(zeilen, "Beta Pflanzen");
        // Row 0 is now Beta, so the premium detail opens with _id 2.
        tippe(zeilen, 0);
        assertEquals(2, TestApp.naechste(halle, PremiumdetailActivity.class).getIntExtra("AUSSTELLERID", 0));
    }

    @Test
    public void ausstellerEinesStandsUndEinerProduktgruppe() {
        // Hall 1 with stand 1A12 matches only Alpha's first slot.
        Activity stand = TestApp.starte(new Intent(TestApp.context(), Ausstellerliste_nach_HallenActivity.class)
                .putExtra("hallName", "1").putExtra("standName", "1A12"));
        assertEquals("Aussteller am Stand 1A12", stand.getTitle().toString());
        zeigt(stand.findViewById(R.id.ausstellerliste_nach_hallen_listview), "Alpha Gartenbau");
        // Group 3 has RELID 12, which is linked only to article 2002, Beta.
        Activity gruppe = TestApp.starte(new Intent(TestApp.context(), Ausstellerliste_nach_HallenActivity.class).putExtra("ProduktgruppenID", 3));
        assertEquals("Woody plants", gruppe.getTitle().toString());
        zeigt(gruppe.findViewById(R.id.ausstellerliste_nach_hallen_listview), "Beta Pflanzen");
    }

    @Test
    public void filterRegeln() {
        // The queries are called directly on the application's AppData, with no screen in between.
        AppData daten = MesseApplication.getAppData();

        // premium and search together, NAME1 to NAME3, a quote in the search text
        assertEquals(List.of("Beta Pflanzen"), namen(daten.getAusstellerCursor("beta", true)));
        // Alpha matches "alpha" but has PREMIUM 0, so premium-only returns nothing.
        assertEquals(List.of(), namen(daten.getAusstellerCursor("alpha", true)));
        // The quote raises no SQL error; no exhibitor matches, so the list is empty.
        assertEquals(List.of(), namen(daten.getAusstellerCursor("o'neill", false)));
        // hall and stand count only in the same slot: Alpha has hall 1 in slot 1 and stand 3B07 in slot 2
        assertEquals(List.of(), namen(daten.getAusstellerProStandCursor("1", "3B07", "", false)));
        // Beta has hall 3 and stand 3B07 in its first slot and passes both the "beta" search and
        // premium.
        assertEquals(List.of("Beta Pflanzen"), namen(daten.getAusstellerProStandCursor("3", "3B07", "beta", true)));
        // the hall in any slot, in any case
        assertEquals(List.of("Alpha Gartenbau", "Beta Pflanzen"), namen(daten.getAusstellerNachHallen("", false, "3")));
        // "ga" finds Gamma's hall "GA", so the hall filter ignores case.
        assertEquals(List.of("Gamma Technik"), namen(daten.getAusstellerNachHallen("", false, "ga")));
        // a group lists the exhibitors of its subgroups too
        assertEquals(List.of("Alpha Gartenbau", "Beta Pflanzen"), namen(daten.getAusstellerInPrdouktgruppenCursor(1, "", false)));
        // Group _id 1 is RELID 10, whose tree rows add 11 and 12, so it lists Alpha and Beta, with
        // Beta only once although it is linked to both subgroups. Group _id 3 is RELID 12 alone.
        assertEquals(List.of("Beta Pflanzen"), namen(daten.getAusstellerInPrdouktgruppenCursor(3, "", false)));
    }

    /**
     * Reads NAME1 from the first row to the last and then closes the cursor, so the query calls
     * above need no close of their own; an empty cursor gives an empty list.
     */
    private static List<String> namen(Cursor cursor) {
        List<String> namen = new ArrayList<>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            namen.add(cursor.getString(cursor.getColumnIndexOrThrow("NAME1")));
        }
        cursor.close();
        return namen;
    }

    // shared with ProduktgruppenTest and AusstellerdetailTest

    /**
     * Three exhibitors, four product groups and an event, as an update brings them; no update check
     * over FTP; the stand-ins take the app log.
     */
    static StandInServers messedaten(File ordner) throws IOException {
        // commit() writes the preference synchronously, so it is stored before any screen of the
        // test reads the settings.
        TestApp.context().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit()
                .putLong("TIMESTAMP", System.currentTimeMillis()).commit();
        // Writes through the application's own helper, so the screens read these rows; the handle
        // is closed once the inserts are done.
        SQLiteDatabase db = ((MesseApplication) TestApp.context()).getDBHelper().getWritableDatabase();
        // One insert covers all three rows, with 22 placeholders each and values in column order.
        // Alpha has two hall/stand slots (1/1A12 and 3/3B07). Beta has only the first slot
        // (3/3B07) and PREMIUM 1. Gamma has hall GA and stand G01.
        db.execSQL("INSERT INTO AUSSTELLER (_id, AID, ARTICLEID, SORTKEY, NAME1, NAME2, NAME3, STRASSE, PLZ, ORT, LAND, TEL, FAX,"
                + " EMAIL, WEB, HALLE1, STAND1, HALLE2, STAND2, PREMIUM, PREMIUM_MAIN_BGCOLOR, PREMIUM_MAIN_FONTCOLOR) VALUES"
                + " (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?), (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?),"
                + " (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{
                1, "A100", 1001, "ALPHA", "Alpha Gartenbau", "GmbH", null, "Blumenweg 1", "45131", "Essen", "Deutschland",
                "+49 201 1234", "+49 201 1235", "info@alpha.example", "www.alpha.example", "1", "1A12", "3", "3B07", 0, null, null,
                2, "B200", 2002, "BETA", "Beta Pflanzen", null, "Baumschule Beta", null, null, null, null,
                null, null, null, null, "3", "3B07", null, null, 1, "#1565c0", "#ffffff",
                3, "C300", 3003, "GAMMA", "Gamma Technik", null, null, null, null, null, null,
                null, null, null, null, "GA", "G01", null, null, 0, null, null});
        // PARENTID points at a RELID: Zierpflanzen (11) and Gehölze (12) sit under Pflanzen (10),
        // and Technik (20) stands alone. Only group 2 names a banner exhibitor.
        db.execSQL("INSERT INTO RUBRIKEN (_id, RELID, PARENTID, TITLE, E_TITLE, BANNER_FILE, BANNER_URL, BANNER_AUSTELLERID)"
                + " VALUES (?,?,?,?,?,?,?,?), (?,?,?,?,?,?,?,?), (?,?,?,?,?,?,?,?), (?,?,?,?,?,?,?,?)", new Object[]{
                1, 10, 0, "Pflanzen", "Plants", "pflanzen.png", "https://pflanzen.example", null,
                2, 11, 10, "Zierpflanzen", "Ornamental plants", "zierpflanzen.png", null, "B200",
                3, 12, 10, "Gehölze", "Woody plants", null, null, null,
                4, 20, 0, "Technik", "Technology", null, null, null});
        // Each pair is an ARTICLEID and a RELID: Alpha is in 11, Beta in 11 and 12, and Gamma in
        // 20.
        db.execSQL("INSERT INTO AUSSTELLER_RUBRIKEN_LINK VALUES (?,?), (?,?), (?,?), (?,?)",
                new Object[]{1001, 11, 2002, 11, 2002, 12, 3003, 20});
        // each group with itself and its subgroups
        db.execSQL("INSERT INTO RUBRIKEN_TREELIST VALUES (?,?), (?,?), (?,?), (?,?), (?,?), (?,?)",
                new Object[]{10, 10, 10, 11, 10, 12, 11, 11, 12, 12, 20, 20});
        // One event for Alpha at hall 1, stand 1A12.
        db.execSQL("INSERT INTO EVENTS (id, ev_id, event_start, event_end, title_de, title_en, text_de, text_en, event_hall,"
                + " event_booth, customer_name, customer_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{
                7, "E7", "2030-01-24 10:00:00", "2030-01-24 11:00:00", "Neuheitenschau", "New products",
                "Alpha zeigt Neuheiten", "Alpha shows new products", "1", "1A12", "Alpha Gartenbau", "A100"});
        db.close();
        // The caller must close the returned servers, as stop does.
        return TestApp.startStandIns(ordner, -1);
    }

    /** A picture in the update folder. */
    static void bild(String name) throws IOException {
        // A 64×16 bitmap encoded as PNG, so the app finds a decodable image under the given name.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Overwrites the file that TestApp.updateDatei yields for this name with the PNG bytes.
        Files.write(TestApp.updateDatei(name, "").toPath(), png.toByteArray());
    }

    static String applog(StandInServers servers) {
        try {
            // Returning an empty string while the log file is missing lets polling callers keep
            // waiting; a read error fails the test as an AssertionError.
            return servers.getLogFile().isFile() ? Files.readString(servers.getLogFile().toPath()) : "";
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static void klicke(Activity screen, String text) {
        // Searches the whole window depth-first for a TextView whose text equals the label;
        // buttons are TextViews and match as well.
        View view = finde(screen.getWindow().getDecorView(), TextView.class, text);
        assertNotNull("kein " + text, view);
        view.performClick();
    }

    static void tippe(ListView liste, int zeile) {
        // Builds the row with getView and passes the adapter's item id, so the list's item click
        // listener gets the same position and id a real tap would give. With a CursorAdapter that
        // id is the row's _id.
        liste.performItemClick(liste.getAdapter().getView(zeile, null, liste), zeile, liste.getItemIdAtPosition(zeile));
    }

    /** The first text of each row. */
    static List<String> zeilen(ListView liste) {
        List<String> texte = new ArrayList<>();
        for (int i = 0; i < liste.getCount(); i++) {
            // Makes a fresh view for each position, with no view to reuse, so rows count even when
            // they are not laid out on screen; the first TextView found depth-first is the row's
            // leading text.
            texte.add(((TextView) finde(liste.getAdapter().getView(i, null, liste), TextView.class, null)).getText().toString());
        }
        return texte;
    }

    /** Waits for the list's loader. */
    static void zeigt(ListView liste, String... namen) {
        // The result of the wait is not checked; the assertion after it reports expected and
        // actual rows if the wait ran out.
        TestApp.warteBis(() -> zeilen(liste).equals(List.of(namen)));
        assertEquals(List.of(namen), zeilen(liste));
    }

    static MenuItem menue(Activity screen, int id) {
        // The first Toolbar in the window carries the options menu; findItem returns null if the
        // id is not in it.
        return finde(screen.getWindow().getDecorView(), Toolbar.class, null).getMenu().findItem(id);
    }

    private static <T extends View> T finde(View view, Class<T> typ, String text) {
        // Walks the tree pre-order, depth-first. A null text accepts any view of the type; a given
        // text is compared character by character, which needs typ to be TextView or a subclass.
        if (typ.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return typ.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are searched in order, and the first match ends the walk.
                T gefunden = finde(((ViewGroup) view).getChildAt(i), typ, text);
                if (gefunden != null) {
                    return gefunden;
                }
            }
        }
        return null;
    }
}
