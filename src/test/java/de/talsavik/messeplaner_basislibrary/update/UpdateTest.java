/*
 * Runs the app's daily update check and its update screen in Robolectric against test servers that
 * serve an update folder on port 21. Each test writes update.xml with a counter into that folder
 * before starting an activity, then waits for the check's background work to reach the shared
 * SETTINGS preferences or the screen. The last test builds an update zip, installs it through the
 * screen's buttons, checks the files, config and database, then removes it again.
 */
package de.talsavik.messeplaner_basislibrary.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.talsavik.ipm.app2014.IPM_MainActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily update check and the update screen against the FTPS stand-in on port 21 (the only test class on it). */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Packed into the update zip: after installing, displayButtonHallenplan must read false, and
     * after removal true again.
     */
    private static final String CONFIG = "<config><button_hallenplan>false</button_hallenplan></config>";

    /**
     * Its root is handed to the servers at start and also holds the database copy built for the
     * zip.
     */
    @Rule
    public TemporaryFolder daten = new TemporaryFolder();
    private StandInServers servers;

    /**
     * A failed start is retried every 2 s; the attempt numbered 90 rethrows, so the test waits at
     * most 90 × 2 s = 180 s for the port.
     */
    @Before
    public void starte() throws Exception {
        // port 21 may still be held by another run: wait for it
        for (int versuch = 0; servers == null; versuch++) {
            try {
                servers = TestApp.startStandIns(daten.getRoot(), 21);
            } catch (RuntimeException belegt) {
                if (versuch == 90) {
                    throw belegt;
                }
                Thread.sleep(2000);
            }
        }
    }

    /**
     * Closing frees port 21 for the next test or run that waits on it.
     */
    @After
    public void stoppe() {
        servers.close();
    }

    @Test
    public void taeglichePruefungFragtBeiHoeheremCounterNachDemUpdate() throws Exception {
        // The server offers counter 116, above the installed 115 asserted below, so the check must
        // ask.
        aufFtp(116);

        IPM_MainActivity start = Robolectric.buildActivity(IPM_MainActivity.class).setup().get();

        // The check finishes off the test thread, so the dialog is polled for instead of being
        // expected at once.
        assertTrue(TestApp.warteBis(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog frage = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(start.getString(R.string.datenupdate_laden), shadowOf(frage).getTitle().toString());
        assertEquals(116, settings().getInt("ftpUpdateCounter", 0));
        assertEquals(115, settings().getInt("localUpdateCounter", 0));
        // Accepting the question must start UpdateActivity; idle runs the main looper so the
        // click's work completes first.
        frage.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(UpdateActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gedrehtBevorDieFrageKommtKeineFrageAufDemZerstoertenScreen() throws Exception {
        aufFtp(116);
        // not yet visible: the main looper keeps the question that the check posts
        ActivityController<IPM_MainActivity> start = Robolectric.buildActivity(IPM_MainActivity.class).create().start().resume();
        // Polls up to 100 × 100 ms for TIMESTAMP, which marks that the check has run, then 300 ms
        // more so its question is posted before the screen is rebuilt.
        for (int i = 0; i < 100 && settings().getLong("TIMESTAMP", 0) == 0; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);

        // The recreate destroys the first activity while its question may still be queued.
        start.recreate();
        TestApp.idle();

        // Each shown dialog's context is unwrapped to its activity, which must still be alive.
        for (Dialog frage : ShadowDialog.getShownDialogs()) {
            assertFalse(((Activity) ((ContextWrapper) frage.getContext()).getBaseContext()).isDestroyed());
        }
    }

    @Test
    public void gleicherCounterWieDasInstallierteUpdateFragtNicht() throws Exception {
        aufFtp(116);
        // A local update.xml with the same counter 116 means the update is already installed, so
        // the check must stay silent.
        TestApp.updateDatei("update.xml", "<UPDATE><COUNTER>116</COUNTER><DATE>01.02.2024</DATE></UPDATE>");

        Robolectric.buildActivity(IPM_MainActivity.class).setup();

        // After TIMESTAMP is set, the sleep and idle give a posted dialog time to appear before
        // asserting there is none.
        assertTrue(TestApp.warteBis(() -> settings().getLong("TIMESTAMP", 0) > 0));
        Thread.sleep(300);
        TestApp.idle();
        assertEquals(116, settings().getInt("localUpdateCounter", 0));
        assertEquals(116, settings().getInt("ftpUpdateCounter", 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void updateSuchenLadenInstallierenUndEntfernen() throws Exception {
        aufFtp(116);
        // The zip carries a database, a config and a nested image; all three must land in the
        // update path.
        File zipDatei = new File(servers.getFtpFolder(), "updatedata_android.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipDatei))) {
            zip.putNextEntry(new ZipEntry("IPM.sqlite"));
            zip.write(datenbankMitAussteller("Updatefirma"));
            zip.putNextEntry(new ZipEntry("config_android.xml"));
            zip.write(CONFIG.getBytes(StandardCharsets.UTF_8));
            // a file in a folder without an entry of its own
            zip.putNextEntry(new ZipEntry("adbanner/startseite.png"));
            zip.write(1);
        }
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        TextView installieren = update.findViewById(R.id.txtViewInstallUpdate);
        TextView entfernen = update.findViewById(R.id.txtViewRemoveUpdate);
        // Before any search the screen reports no update.
        assertEquals(update.getString(R.string.update_nicht_vorhanden), installieren.getText().toString());

        update.findViewById(R.id.btnSearchUpdate).performClick();
        // The search reads counter and date from the server's update.xml, giving the text for 116
        // and 01.02.2024.
        assertTrue(TestApp.warteBis(() -> installieren.getText().toString().equals(update.getString(R.string.update_verfuegbar, 116, "01.02.2024"))));
        update.findViewById(R.id.btnInstallUpdate).performClick();
        assertTrue(TestApp.warteBis(() -> entfernen.getText().toString().equals(update.getString(R.string.update_wurde_installiert))));

        // the progress of the unpacking reached the screen: the database is done when the config starts
        ProgressBar fortschritt = update.findViewById(R.id.update_progressbar2);
        // The last progress text counts bytes against the zip's length, e.g. "Lade 512 von 2048
        // bytes"; the count must be at least 1.
        assertTrue(installieren.getText().toString(), installieren.getText().toString().matches("Lade [1-9]\\d* von " + zipDatei.length() + " bytes"));
        assertTrue(fortschritt.getProgress() > 0);
        // Once installed, the same button closes the screen.
        update.findViewById(R.id.btnInstallUpdate).performClick();
        assertTrue(update.isFinishing());
        String ordner = ((MesseApplication) TestApp.context()).getUpdatePath();
        assertEquals(CONFIG, new String(Files.readAllBytes(new File(ordner, "config_android.xml").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(ordner, "adbanner/startseite.png").exists());
        // Installing also stores update.xml locally, so the local counter becomes 116.
        assertEquals(116, new UpdateDatamanager(update).updateinfoFromLocal().getUpdateCounter());
        assertFalse(new ConfigManager(update).displayButtonHallenplan());
        assertEquals(1, ausstellerNamens("Updatefirma"));

        // A fresh screen must offer removal because an update is installed.
        UpdateActivity danach = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        assertEquals(View.VISIBLE, danach.findViewById(R.id.btnRemoveUpdate).getVisibility());
        danach.findViewById(R.id.btnRemoveUpdate).performClick();
        assertEquals(danach.getString(R.string.update_wurde_entfernt), ((TextView) danach.findViewById(R.id.txtViewRemoveUpdate)).getText().toString());
        // Removal deletes the whole update folder and brings back the shipped config and database.
        assertFalse(new File(ordner).exists());
        assertTrue(new ConfigManager(danach).displayButtonHallenplan());
        assertEquals(0, ausstellerNamens("Updatefirma"));
    }

    /** The shipped database with one more exhibitor, as an update brings it. */
    private byte[] datenbankMitAussteller(String name) throws Exception {
        // Starts from the database in the app assets so the update differs by one exhibitor only.
        File datei = daten.newFile("IPM.sqlite");
        Files.copy(new File("src/main/assets/IPM.sqlite").toPath(), datei.toPath(), StandardCopyOption.REPLACE_EXISTING);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(datei.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("insert into AUSSTELLER (AID, NAME1, SORTKEY, PREMIUM) values (?, ?, ?, 0)", new Object[]{"U1", name, "u"});
        db.close();
        return Files.readAllBytes(datei.toPath());
    }

    /** How many exhibitors of that name the A-Z list shows. */
    private static int ausstellerNamens(String name) {
        // The cursor is closed by try-with-resources after counting.
        try (Cursor cursor = MesseApplication.getAppData().getAusstellerCursor(name, false)) {
            return cursor.getCount();
        }
    }

    /**
     * Overwrites update.xml in the server folder; each test calls it before starting an activity.
     */
    private void aufFtp(int counter) throws Exception {
        TestApp.schreibe(new File(servers.getFtpFolder(), "update.xml"),
                "<UPDATE><COUNTER>" + counter + "</COUNTER><DATE>01.02.2024</DATE></UPDATE>");
    }

    /**
     * Mode 0 opens the same private SETTINGS file the app's check writes to.
     */
    private static SharedPreferences settings() {
        return TestApp.context().getSharedPreferences("SETTINGS", 0);
    }
}
