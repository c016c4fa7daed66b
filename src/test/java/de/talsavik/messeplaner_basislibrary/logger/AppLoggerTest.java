/*
 * Checks that opening PremiumdetailActivity for a premium exhibitor sends a log request. It
 * creates exhibitor A4711 through BannerTest.aussteller, starts the page with the returned row id,
 * and waits until BannerTest.log reads the expected query from the servers.
 */
package de.talsavik.messeplaner_basislibrary.logger;

import android.content.Intent;

import de.talsavik.ipm.app2014.TestApp;
import de.talsavik.messeplaner_basislibrary.PremiumdetailActivity;
import de.talsavik.standins.StandInServers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static de.talsavik.messeplaner_basislibrary.banner.BannerTest.aussteller;
import static de.talsavik.messeplaner_basislibrary.banner.BannerTest.log;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppLoggerTest {

    @Rule
    public TemporaryFolder ordner = new TemporaryFolder();

    @Test
    public void premiumseiteMeldetSichBeimLog() throws Exception {
        long id = aussteller("A4711", 1);

        // The try block closes the servers even when the wait fails.
        try (StandInServers servers = TestApp.startStandIns(ordner.getRoot(), -1)) {
            Robolectric.buildActivity(PremiumdetailActivity.class, new Intent(TestApp.context(), PremiumdetailActivity.class)
                    .putExtra("AUSSTELLERID", (int) id)).setup();

            // The log must hold this exact query, where A4711 is the number given to aussteller.
            assertTrue(TestApp.warteBis(() -> log(servers).contains("NR=A4711&HW=ANDROID&TYP=PREMIUM")));
        }
    }
}
