/*
 * Tests the premium exhibitor screens under Robolectric with native graphics, so images written as
 * files decode to real pixels whose colour can be compared. Before each test, two exhibitor rows
 * go into the database, and servers are started on a temporary folder; feed writes its files into
 * that folder and the servers' log is polled. Each test writes images or feeds, starts a screen
 * with the exhibitor's id and AID as extras, then checks visibility, colours, loaded HTML, the
 * next started intent and the logged query. The static helpers at the end are shared with the note
 * and photo note tests.
 */
package de.talsavik.messeplaner_basislibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.talsavik.ipm.app2014.TestApp;
import de.talsavik.messeplaner_basislibrary.basisreader.RssDetailActivity;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.rss.RssPremiumContactActivity;
import de.talsavik.messeplaner_basislibrary.rss.RssPremiumNewsActivity;
import de.talsavik.standins.StandInServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Premium page, premium info, the exhibitor's news and contacts from the premium feed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PremiumTest {

    /**
     * Three contacts with shrinking details: the first has phone and email, the second only an
     * email and the third neither, so each row's menu offers fewer entries.
     */
    private static final String KONTAKTE = "<rss version=\"2.0\"><channel><title>Kakteen</title>"
            + "<item><title>Anna Stachel</title><person>Anna Stachel</person><role>Vertrieb</role>"
            + "<phone>+49 201 555-10</phone><email>anna@kakteen.example</email></item>"
            + "<item><title>Bernd Dorn</title><person>Bernd Dorn</person><email>presse@kakteen.example</email></item>"
            + "<item><title>Carla Kaktus</title><person>Carla Kaktus</person><role>Empfang</role></item></channel></rss>";

    @Rule
    public TemporaryFolder ordner = new TemporaryFolder();

    /**
     * Started in the setup and closed after every test, so each test gets its own servers and log.
     */
    private StandInServers servers;

    @Before
    public void ausstellerUndStandIns() throws Exception {
        TestApp.heuteSchonGeprueft();
        aussteller(1, "P100", "Blumen Premium GmbH", 1, 1, 0);
        // Exhibitor 2 is premium, with news value 2 and contact value 1; the test below shows that
        // only the value 1 brings a button.
        aussteller(2, "P200", "Kakteen Kontakt AG", 1, 2, 1);
        servers = TestApp.startStandIns(ordner.getRoot(), -1);
    }

    @After
    public void stop() {
        servers.close();
    }

    @Test
    public void premiumseiteMitHintergrundUndNewsWirdGeloggt() throws Exception {
        // A green background image written into the update files under the exhibitor's AID; the
        // page must display it.
        bild("premium/P100/background.png", Color.GREEN);
        Activity seite = starte(PremiumdetailActivity.class, 1, null);

        // The title is the exhibitor's name followed by one space.
        assertEquals("Blumen Premium GmbH ", seite.getTitle().toString());
        assertEquals(Color.GREEN, farbe(seite.findViewById(R.id.premium_background)));
        // News value 1 shows the news button; contact value 0 hides the contact button.
        assertEquals(View.VISIBLE, seite.findViewById(R.id.sf_premium_ausstellernews).getVisibility());
        assertEquals(View.GONE, seite.findViewById(R.id.sf_premium_kontakt).getVisibility());
        // The request may arrive later, so warteBis polls the log for the line with exhibitor
        // number, platform and page type.
        assertTrue(TestApp.warteBis(() -> log(servers).contains("NR=P100&HW=ANDROID&TYP=PREMIUM")));
        klicke(seite, "Ausstellerinfo");
        assertEquals(1, TestApp.naechste(seite, Premiumdetail_infoActivity.class).getIntExtra("AUSSTELLERID", 0));
        klicke(seite, "News");
        assertEquals("P100", TestApp.naechste(seite, RssPremiumNewsActivity.class).getStringExtra("AUSSTELLERAID"));
    }

    @Test
    public void nurDerWertEinsZeigtEinenButtonOhneBildKeinHintergrund() {
        // No background file exists for P200, so the view is hidden, and news value 2 hides the
        // news button.
        Activity seite = starte(PremiumdetailActivity.class, 2, null);

        assertEquals(View.GONE, seite.findViewById(R.id.premium_background).getVisibility());
        assertEquals(View.GONE, seite.findViewById(R.id.sf_premium_ausstellernews).getVisibility());
        klicke(seite, "Kontakt");
        Intent kontakt = TestApp.naechste(seite, RssPremiumContactActivity.class);
        assertEquals("P200", kontakt.getStringExtra("AUSSTELLERAID"));
        assertEquals(2, kontakt.getIntExtra("AUSSTELLERID", 0));
    }

    @Test
    public void premiumInfoMitKopfbildFarbenUndEnglischemText() throws Exception {
        // The header as PNG here; the German test writes it as JPEG, so both extensions are looked
        // up.
        bild("premium/P100/header.png", Color.RED);
        Activity info = starte(Premiumdetail_infoActivity.class, 1, null);

        assertEquals(Color.RED, farbe(info.findViewById(R.id.premium_head)));
        String html = seite(info.findViewById(R.id.webView1));
        // The HTML takes the row's background and font colours and, in the default locale, the
        // English body PREMIUM_EBODY.
        assertTrue(html, html.contains("background-color: #004400; color: #ffffee;") && html.contains("<p>We show roses</p>"));
        // Neither the German body nor any "$$" may appear in the page.
        assertFalse(html, html.contains("Rosen") || html.contains("$$"));
        assertTrue(TestApp.warteBis(() -> log(servers).contains("NR=P100&HW=ANDROID&TYP=INFO")));
        // The note button leads to the note screen, titled with this exhibitor's name.
        klicke(info, "Notiz hinzufügen");
        Activity notiz = TestApp.starte(TestApp.naechste(info, NotizActivity.class));
        assertEquals("Notiz: Blumen Premium GmbH", notiz.getTitle().toString());
    }

    @Test
    @Config(qualifiers = "de")
    public void aufDeutschDerDeutscheTextUndDasKopfbildAlsJpg() throws Exception {
        bild("premium/P100/header.jpg", Color.RED);
        Activity info = starte(Premiumdetail_infoActivity.class, 1, null);

        assertEquals(View.VISIBLE, info.findViewById(R.id.premium_head).getVisibility());
        String html = seite(info.findViewById(R.id.webView1));
        assertTrue(html, html.contains("<p>Wir zeigen Rosen</p>") && !html.contains("roses"));
    }

    @Test
    public void premiumNewsListeUndMeldung() throws Exception {
        // The file name holds the AID and ENGLISH. The first item has a date and content:encoded,
        // the second neither.
        feed("MESSE_RSS_MELDUNGEN_P100_ENGLISH.xml", "<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel>"
                + "<item><title>New rose</title><description>At stand 1A10</description><pubDate>Tue, 21 Jan 2014 09:00:00 +0100</pubDate>"
                + "<content:encoded><![CDATA[<p>It blooms in May.</p>]]></content:encoded></item>"
                + "<item><title>Daily show</title><description>At 11:00</description></item></channel></rss>");
        Activity news = starte(RssPremiumNewsActivity.class, 1, "P100");
        ListView liste = news.findViewById(R.id.premium_news_listview);

        // The list gets its adapter only after the feed is read, so the test polls for an adapter
        // with two rows.
        assertTrue(TestApp.warteBis(() -> liste.getAdapter() != null && liste.getCount() == 2));
        // The pubDate appears as the third text in day.month.year form with two-digit day and
        // month.
        assertEquals(List.of("New rose", "At stand 1A10", "21.01.2014"), texte(liste.getAdapter().getView(0, null, liste)));
        assertTrue(TestApp.warteBis(() -> log(servers).contains("NR=P100&HW=ANDROID&TYP=NEWS")));
        // Tapping the first row opens the detail screen, titled with the item and showing the date
        // and encoded content as HTML.
        liste.performItemClick(liste.getAdapter().getView(0, null, liste), 0, 0);
        Activity meldung = TestApp.starte(TestApp.naechste(news, RssDetailActivity.class));
        assertEquals("New rose", meldung.getTitle().toString());
        String html = seite(meldung.findViewById(R.id.rssreader_detail_webview));
        assertTrue(html, html.contains("21.01.2014") && html.contains("<p>It blooms in May.</p>"));
    }

    @Test
    public void kontaktMenueNurMitDenWegenDesKontakts() throws Exception {
        // With telephony on, a contact with a phone number also gets call and SMS entries.
        shadowOf(TestApp.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ListView liste = kontakte();

        // getChildAt works because kontakte waited until all three rows were laid out as children.
        assertEquals(List.of("Anna Stachel", "Vertrieb", "+49 201 555-10", "anna@kakteen.example"), texte(liste.getChildAt(0)));
        // All four entries, for a contact with both phone and email.
        assertEquals(List.of("Anrufen", "SMS senden", "E-Mail schreiben", "Zu Kontakten hinzufügen"), menue(liste, 0));
        waehle("Anrufen");
        Intent anruf = shadowOf((Activity) liste.getContext()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, anruf.getAction());
        // The dial URI keeps a space after "tel:" and the number as written in the feed.
        assertEquals("tel: +49 201 555-10", anruf.getDataString());
        // Row 1 has only an email, so the call and SMS entries are left out.
        assertEquals(List.of("E-Mail schreiben", "Zu Kontakten hinzufügen"), menue(liste, 1));
        waehle("E-Mail schreiben");
        Intent mail = shadowOf((Activity) liste.getContext()).getNextStartedActivity();
        // Email goes through a chooser; its inner intent carries the address in EXTRA_EMAIL.
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent senden = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"presse@kakteen.example"}, senden.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // A contact with neither phone nor email gets no menu at all, so menue returns an empty
        // list.
        assertEquals(List.of(), menue(liste, 2));
        assertTrue(TestApp.warteBis(() -> log(servers).contains("NR=P200&HW=ANDROID&TYP=CONTACT")));
    }

    @Test
    public void ohneTelefonieKeinAnrufUndKeineTelefonnummer() throws Exception {
        // Telephony stays off here, so even the first contact offers no call or SMS, and the
        // insert intent has no phone extra.
        ListView liste = kontakte();

        assertEquals(List.of("E-Mail schreiben", "Zu Kontakten hinzufügen"), menue(liste, 0));
        waehle("Zu Kontakten hinzufügen");
        Intent neu = shadowOf((Activity) liste.getContext()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, neu.getAction());
        assertEquals("Anna Stachel", neu.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("anna@kakteen.example", neu.getStringExtra("email"));
        assertFalse(neu.hasExtra("phone"));
    }

    /**
     * Writes the contact feed, opens the contact screen for exhibitor 2 and waits until all three
     * rows exist as children.
     */
    private ListView kontakte() throws IOException {
        feed("MESSE_RSS_PERSONEN_P200.xml", KONTAKTE);
        Activity kontakte = starte(RssPremiumContactActivity.class, 2, "P200");
        ListView liste = kontakte.findViewById(R.id.premium_contact_listview);
        assertTrue(TestApp.warteBis(() -> liste.getChildCount() == 3));
        return liste;
    }

    /** Taps row zeile as a user does; the titles of the context menu it opens. */
    private static List<String> menue(ListView liste, int zeile) {
        liste.performItemClick(liste.getChildAt(zeile), zeile, zeile);
        // Lets the dialog opened by the tap show before it is read.
        TestApp.idle();
        List<String> titel = new ArrayList<>();
        Dialog menue = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing counts; otherwise an earlier, dismissed menu would
        // be read again.
        if (menue != null && menue.isShowing()) {
            ListView eintraege = ((AlertDialog) menue).getListView();
            for (int i = 0; i < eintraege.getCount(); i++) {
                titel.add(((MenuItem) eintraege.getItemAtPosition(i)).getTitle().toString());
            }
        }
        return titel;
    }

    private static void waehle(String titel) {
        // Clicks the entry with the given title in the latest dialog; idle then runs the work the
        // click posted, so the started intent can be read.
        ListView eintraege = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < eintraege.getCount(); i++) {
            if (titel.equals(((MenuItem) eintraege.getItemAtPosition(i)).getTitle().toString())) {
                eintraege.performItemClick(eintraege.getAdapter().getView(i, null, eintraege), i, i);
            }
        }
        TestApp.idle();
    }

    private void feed(String name, String inhalt) throws IOException {
        // Writes the feed under feeds in the temporary folder the servers were started on.
        TestApp.schreibe(new File(ordner.getRoot(), "feeds/" + name), inhalt);
    }

    // shared with NotizTest and FotoNotizTest

    /** An exhibitor row as an update brings it. */
    static void aussteller(long id, String aid, String name, int premium, int news, int kontakt) {
        // Each call opens the writable database and closes it after the insert.
        SQLiteDatabase db = ((MesseApplication) TestApp.context()).getDBHelper().getWritableDatabase();
        // Raw SQL so that _id is fixed by the caller. SORTKEY is the upper-cased name, and colours
        // and both bodies are the same for every exhibitor.
        db.execSQL("INSERT INTO AUSSTELLER (_id, AID, SORTKEY, NAME1, PREMIUM, PREMIUM_SETTING_NEWS, PREMIUM_SETTING_KONTAKT,"
                        + " PREMIUM_MAIN_BGCOLOR, PREMIUM_MAIN_FONTCOLOR, PREMIUM_BODY, PREMIUM_EBODY) VALUES (?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{id, aid, name.toUpperCase(), name, premium, news, kontakt, "#004400", "#ffffee",
                        "<p>Wir zeigen Rosen</p>", "<p>We show roses</p>"});
        db.close();
    }

    static void bild(String name, int farbe) throws IOException {
        // A 64 by 32 bitmap of one colour, so any pixel reads back as that colour.
        Bitmap bild = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        bild.eraseColor(farbe);
        ByteArrayOutputStream daten = new ByteArrayOutputStream();
        // PNG for names ending .png, otherwise JPEG at quality 100; JPEG is lossy, and the JPEG
        // test checks only visibility.
        bild.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, daten);
        // updateDatei is called with empty content and returns the file, which is then overwritten
        // with the image bytes.
        Files.write(TestApp.updateDatei(name, "").toPath(), daten.toByteArray());
    }

    static int farbe(ImageView bild) {
        assertEquals(View.VISIBLE, bild.getVisibility());
        // Expects a BitmapDrawable and reads pixel (1,1) from its bitmap.
        return ((BitmapDrawable) bild.getDrawable()).getBitmap().getPixel(1, 1);
    }

    static <T extends Activity> T starte(Class<T> klasse, long id, String aid) {
        // The id is narrowed to int to match the getIntExtra reads in these tests; a null aid is
        // put as a null extra.
        return klasse.cast(TestApp.starte(new Intent(TestApp.context(), klasse).putExtra("AUSSTELLERID", (int) id)
                .putExtra("AUSSTELLERAID", aid)));
    }

    /**
     * Clicks the first TextView, buttons included, whose text equals text in depth-first order;
     * throws an AssertionError when none matches.
     */
    static void klicke(Activity screen, String text) {
        List<View> views = new ArrayList<>();
        sammle(screen.getWindow().getDecorView(), views);
        for (View view : views) {
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("kein " + text);
    }

    /**
     * Texts of visible TextViews in tree order, empty ones included. Only each view's own
     * visibility is checked, so a visible TextView inside a hidden parent still counts.
     */
    static List<String> texte(View zeile) {
        List<View> views = new ArrayList<>();
        sammle(zeile, views);
        List<String> texte = new ArrayList<>();
        for (View view : views) {
            if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
                texte.add(((TextView) view).getText().toString());
            }
        }
        return texte;
    }

    private static void sammle(View view, List<View> views) {
        views.add(view);
        // A ListView is added but not entered, so rows inside lists are neither clicked nor
        // collected.
        if (view instanceof ViewGroup && !(view instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sammle(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    static String seite(WebView web) {
        // Data of the last loadDataWithBaseURL call; the web view must have loaded at least once.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    static String log(StandInServers servers) {
        try {
            File log = servers.getLogFile();
            // Empty until the log file exists, and empty on a read error, so warteBis simply polls
            // again.
            return log.isFile() ? Files.readString(log.toPath()) : "";
        } catch (IOException e) {
            return "";
        }
    }
}
