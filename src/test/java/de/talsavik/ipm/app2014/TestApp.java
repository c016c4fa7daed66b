package de.talsavik.ipm.app2014;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import de.talsavik.messeplaner_basislibrary.config.MesseAppConfig;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.standins.StandInServers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests and the start command share: the stand-ins with the app's settings pointed at
 * them, and waiting for the app's background work.
 */
public final class TestApp {

    private TestApp() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the stand-ins on daten (FTPS on ftpPort, none when negative) and points every address
     * of the app's config at them.
     */
    public static StandInServers startStandIns(File daten, int ftpPort) throws IOException {
        MesseAppConfig config = MesseApplication.getConfigData();
        StandInServers servers = StandInServers.start(daten, 0, ftpPort, config.getFtpUser(), config.getFtpPassword());
        config.setRssUrl(servers.localUrl(config.getRssUrl()));
        config.setLogUrl(servers.localUrl(config.getLogUrl()));
        config.setLoginUrl(servers.localUrl(config.getLoginUrl()));
        config.setMesseNewsDeutsch(servers.localUrl(config.getMesseNewsDeutsch()));
        config.setMesseNewsEnglisch(servers.localUrl(config.getMesseNewsEnglisch()));
        config.setDegaNewsDeutsch(servers.localUrl(config.getDegaNewsDeutsch()));
        config.setDegaNewsEnglisch(servers.localUrl(config.getDegaNewsEnglisch()));
        config.setMesseInfosDeutsch(servers.localUrl(config.getMesseInfosDeutsch()));
        config.setMesseInfosEnglisch(servers.localUrl(config.getMesseInfosEnglisch()));
        config.setRahmenprogrammDeutsch(servers.localUrl(config.getRahmenprogrammDeutsch()));
        config.setRahmenprogrammEnglisch(servers.localUrl(config.getRahmenprogrammEnglisch()));
        config.setGruenerStellenmarktURL(servers.localUrl(config.getGruenerStellenmarktURL()));
        config.setFtpAdresse("127.0.0.1");
        return servers;
    }

    /** The daily update check has run today: no FTP when the start screen opens. */
    public static void heuteSchonGeprueft() {
        context().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit()
                .putLong("TIMESTAMP", System.currentTimeMillis()).commit();
    }

    /** Runs the main looper until it stays idle, so that posted results of background work land. */
    public static void idle() {
        for (int ruhig = 0; ruhig < 3; ) {
            shadowOf(Looper.getMainLooper()).idle();
            pause(30);
            ruhig = shadowOf(Looper.getMainLooper()).isIdle() ? ruhig + 1 : 0;
        }
    }

    /** Idles until bedingung holds, 400 quiet rounds (half a minute or more) at most, for a busy machine. */
    public static boolean warteBis(BooleanSupplier bedingung) {
        for (int i = 0; i < 400 && !bedingung.getAsBoolean(); i++) {
            idle();
        }
        return bedingung.getAsBoolean();
    }

    /**
     * Writes a file of update data into the app's update folder, with the update.xml that makes the
     * app read that folder.
     */
    public static File updateDatei(String name, String inhalt) throws IOException {
        File ordner = new File(((MesseApplication) context()).getUpdatePath());
        File updateXml = new File(ordner, "update.xml");
        if (!updateXml.exists()) {
            schreibe(updateXml, "<UPDATE><COUNTER>1</COUNTER><DATE>01.01.2014</DATE></UPDATE>");
        }
        return schreibe(new File(ordner, name), inhalt);
    }

    public static File schreibe(File datei, String inhalt) throws IOException {
        datei.getParentFile().mkdirs();
        Files.write(datei.toPath(), inhalt.getBytes(StandardCharsets.UTF_8));
        return datei;
    }

    /** Builds and shows the screen that intent names, as Android starts it. */
    public static Activity starte(Intent intent) {
        try {
            Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            idle();
            return screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The intent with which screen started the next screen, which must be klasse. */
    public static Intent naechste(Activity screen, Class<?> klasse) {
        idle();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertNotNull("nichts gestartet", intent);
        assertEquals(klasse.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static int id(String name) {
        return context().getResources().getIdentifier(name, "id", context().getPackageName());
    }

    public static void kopiere(File von, File nach) throws IOException {
        if (von.isDirectory()) {
            nach.mkdirs();
            for (File datei : von.listFiles()) {
                kopiere(datei, new File(nach, datei.getName()));
            }
        } else {
            Files.copy(von.toPath(), nach.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
