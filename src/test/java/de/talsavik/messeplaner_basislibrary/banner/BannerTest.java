/*
 * Tests banner images and banner clicks. Each test writes a config with only a banner section and
 * PNG files under adbanner into the update files. It then starts a screen with a banner, or calls
 * BannerManager.setBanner or Banner.handleClick directly, and checks the image colour, the hidden
 * view or the next started intent. Exhibitors are inserted so the database picks the id, which is
 * compared with the intent extra; logged requests are polled from the servers' log file.
 */
package de.talsavik.messeplaner_basislibrary.banner;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import de.talsavik.ipm.app2014.IPM_MainActivity;
import de.talsavik.ipm.app2014.TestApp;
import de.talsavik.messeplaner_basislibrary.AusstellerActivity;
import de.talsavik.messeplaner_basislibrary.AusstellerdetailActivity;
import de.talsavik.messeplaner_basislibrary.MeineMesseActivity;
import de.talsavik.messeplaner_basislibrary.PremiumdetailActivity;
import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.messeplaner_basislibrary.Unsorted.BannerManager;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.standins.StandInServers;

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
import java.nio.file.Files;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannerTest {

    @Rule
    public TemporaryFolder ordner = new TemporaryFolder();

    @Before
    public void heuteSchonGeprueft() {
        TestApp.heuteSchonGeprueft();
    }

    @Test
    public void startseitenBannerOeffnetDenAussteller() throws Exception {
        // The start page banner links to AID A4711, which is inserted below as premium.
        config("<startseite><file>start.png</file><link_aid>A4711</link_aid></startseite>");
        bild("start.png", Color.GREEN);
        long id = aussteller("A4711", 1);

        try (StandInServers servers = TestApp.startStandIns(ordner.getRoot(), -1)) {
            // setup runs create, start and resume, so the banner is set before it is read.
            Activity start = Robolectric.buildActivity(IPM_MainActivity.class).setup().get();
            ImageView banner = start.findViewById(R.id.imageViewBannerStartseite);
            assertEquals(Color.GREEN, farbe(banner));

            banner.performClick();
            Intent naechste = shadowOf(start).getNextStartedActivity();
            // A premium exhibitor's link opens the premium page with the database id.
            assertEquals(PremiumdetailActivity.class.getName(), naechste.getComponent().getClassName());
            assertEquals(id, naechste.getIntExtra("AUSSTELLERID", 0));
            assertTrue(TestApp.warteBis(() -> log(servers).contains("NR=A4711&HW=ANDROID&TYP=BANNER")));
        }
    }

    @Test
    public void gueltigkeitUndSpracheWaehlenDasBild() throws Exception {
        // Two aussteller entries: the first has expired, the second is valid now and has an
        // English file. programm_und_news becomes valid only later, meine_messe names a file never
        // written, and informationen has no entry.
        config("<aussteller valid_to=\"01.01.2020 10:00:00\"><file>alt.png</file></aussteller>"
                + "<aussteller valid_from=\"01.01.2020 10:00:00\" valid_to=\"31.12.2099 10:00:00\">"
                + "<file>neu.png</file><e_file>neu_en.png</e_file></aussteller>"
                + "<programm_und_news valid_from=\"01.01.2099 10:00:00\"><file>neu.png</file></programm_und_news>"
                + "<meine_messe><file>fehlt.png</file></meine_messe>");
        bild("alt.png", Color.GRAY);
        bild("neu.png", Color.RED);
        bild("neu_en.png", Color.BLUE);
        BannerManager manager = new BannerManager(TestApp.context());
        ImageView view = new ImageView(TestApp.context());
        Locale vorher = Locale.getDefault();
        try {
            // The expired gray entry is skipped. German takes file (red) and English takes e_file
            // (blue).
            Locale.setDefault(Locale.GERMAN);
            manager.setBanner(view, "aussteller");
            assertEquals(Color.RED, farbe(view));
            Locale.setDefault(Locale.ENGLISH);
            manager.setBanner(view, "aussteller");
            assertEquals(Color.BLUE, farbe(view));
        } finally {
            Locale.setDefault(vorher);
        }
        // Each case hides the view: not yet valid, image missing, no entry at all.
        for (String ohneBanner : new String[]{"programm_und_news", "meine_messe", "informationen"}) {
            manager.setBanner(view, ohneBanner);
            assertEquals(ohneBanner, ImageView.GONE, view.getVisibility());
        }
    }

    @Test
    public void klickOhneAusstellerOeffnetUrlOderActivity() throws Exception {
        // aussteller links to a URL. meine_messe names an activity class with spaces around it,
        // which still has to resolve. informationen has both an AID and a URL, and the AID wins.
        config("<aussteller><file>a.png</file><link_url>https://gruene-welt.example/messe</link_url></aussteller>"
                + "<meine_messe><link_activity> de.talsavik.messeplaner_basislibrary.MeineMesseActivity </link_activity></meine_messe>"
                + "<informationen><link_aid>A5</link_aid><link_url>https://nicht.example</link_url></informationen>");
        bild("a.png", Color.RED);
        // Not premium, so the AID link opens the normal detail page.
        long id = aussteller("A5", 0);
        try (StandInServers servers = TestApp.startStandIns(ordner.getRoot(), -1)) {
            Activity screen = Robolectric.buildActivity(AusstellerActivity.class).setup().get();

            // The screen's banner uses the aussteller entry and starts a VIEW intent for its URL.
            screen.findViewById(R.id.imageViewBannerAussteller).performClick();
            Intent browser = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("https://gruene-welt.example/messe", browser.getDataString());

            // handleClick on a Banner built for a section name starts the activity named in
            // link_activity.
            new Banner(screen, "meine_messe").handleClick();
            assertEquals(MeineMesseActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

            new Banner(screen, "informationen").handleClick();
            Intent detail = shadowOf(screen).getNextStartedActivity();
            assertEquals(AusstellerdetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(id, detail.getIntExtra("AUSSTELLERID", 0));
        }
    }

    @Test
    public void englischesBildOhneEnglischeUrlOeffnetDieDeutsche() throws Exception {
        // No images are written; handleClick needs only the config. With English set and e_file
        // present but no English URL entry, both Banner and Banner2 fall back to link_url.
        config("<aussteller><file>a.png</file><e_file>a_en.png</e_file><link_url>https://gruene-welt.example/messe</link_url></aussteller>");
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Locale vorher = Locale.getDefault();
        try {
            Locale.setDefault(Locale.ENGLISH);
            new Banner(screen, "aussteller").handleClick();
            assertEquals("https://gruene-welt.example/messe", shadowOf(screen).getNextStartedActivity().getDataString());
            new Banner2(screen, "aussteller").handleClick();
            assertEquals("https://gruene-welt.example/messe", shadowOf(screen).getNextStartedActivity().getDataString());
        } finally {
            Locale.setDefault(vorher);
        }
    }

    private static void config(String banner) throws Exception {
        // Replaces config_android.xml with a config holding only this banner section.
        TestApp.updateDatei("config_android.xml", "<config><banner>" + banner + "</banner></config>");
    }

    private static void bild(String name, int farbe) throws Exception {
        // An 8 by 2 lossless PNG, so pixel (0,0) reads back exactly as the colour given.
        Bitmap bitmap = Bitmap.createBitmap(8, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(farbe);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(TestApp.updateDatei("adbanner/" + name, "").toPath(), png.toByteArray());
    }

    private static int farbe(ImageView view) {
        assertEquals(ImageView.VISIBLE, view.getVisibility());
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

    /**
     * Every row gets the same name. insertOrThrow throws on a failed insert instead of returning
     * -1, and the new row id is returned for comparison with intent extras.
     */
    public static long aussteller(String aid, int premium) {
        ContentValues werte = new ContentValues();
        werte.put("AID", aid);
        werte.put("NAME1", "Grüne Welt GmbH");
        werte.put("PREMIUM", premium);
        SQLiteDatabase db = ((MesseApplication) TestApp.context()).getDBHelper().getWritableDatabase();
        try {
            return db.insertOrThrow("AUSSTELLER", null, werte);
        } finally {
            db.close();
        }
    }

    /**
     * Same as PremiumTest.log: empty until the file exists or on any read error, so warteBis keeps
     * polling.
     */
    public static String log(StandInServers servers) {
        try {
            File log = servers.getLogFile();
            return log.isFile() ? Files.readString(log.toPath()) : "";
        } catch (Exception e) {
            return "";
        }
    }
}
