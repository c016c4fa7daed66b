/*
 * Tests photo notes on the exhibitor detail page, whose HTML sits in a WebView. The page offers a
 * photo link only when the device has a camera; the link starts a capture to a file-provider URI;
 * and a stored photo appears on the page and opens in a viewer. Link taps are simulated by handing
 * asset URLs to the page's WebViewClient, and seite from PremiumTest reads the page's HTML.
 * Pausing and resuming the activity makes the page render again after the camera state or the
 * files change.
 */
package de.talsavik.messeplaner_basislibrary;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;

import de.talsavik.ipm.app2014.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static de.talsavik.messeplaner_basislibrary.PremiumTest.seite;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photo notes: the page's photo link starts the camera, the exhibitor's photos show on the page and open from it. */
@RunWith(RobolectricTestRunner.class)
public class FotoNotizTest {

    /**
     * Kept as a controller so tests can pause and resume the detail screen.
     */
    private ActivityController<AusstellerdetailActivity> detail;
    private WebView web;

    @Before
    public void ausstellerMitKamera() {
        TestApp.heuteSchonGeprueft();
        PremiumTest.aussteller(3, "N300", "Normal Gartenbau", 0, 0, 0);
        // Set before the activity is built, so the first page already includes the photo button.
        shadowOf(TestApp.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        detail = Robolectric.buildActivity(AusstellerdetailActivity.class,
                new Intent(TestApp.context(), AusstellerdetailActivity.class).putExtra("AUSSTELLERID", 3)).setup();
        web = detail.get().findViewById(R.id.webView1);
    }

    @Test
    public void fotoLinkStartetKameraUndDasFotoOeffnetSichVonDerSeite() throws Exception {
        // Registers a camera app for ACTION_IMAGE_CAPTURE; without it, as the second test shows,
        // nothing starts.
        ResolveInfo kamera = new ResolveInfo();
        kamera.activityInfo = new ActivityInfo();
        kamera.activityInfo.packageName = "com.example.kamera";
        kamera.activityInfo.name = "com.example.kamera.Kamera";
        shadowOf(TestApp.context().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), kamera);

        // The link carries the exhibitor's _id 3.
        assertTrue(seite(web).contains("<a class=\"button\" href=\"FOTONOTIZEN?AUSSTELLER_ID=3\">Fotonotiz</a>"));
        klicke("FOTONOTIZEN?AUSSTELLER_ID=3");
        ShadowActivity.IntentForResult aufnahme = shadowOf(detail.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, aufnahme.intent.getAction());
        // The result comes back under request code 1.
        assertEquals(1, aufnahme.requestCode);
        Uri ziel = aufnahme.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The activity chooses the file name, so the test takes it from the URI; the URI places
        // the file under fotonotizen/N300, the exhibitor's AID.
        String name = ziel.getLastPathSegment();
        assertEquals("content://de.talsavik.ipm.app2014.fileprovider/fotonotizen/N300/" + name, ziel.toString());

        // the camera app writes the photo there
        File foto = TestApp.schreibe(new File(fotoOrdner(), name), "jpeg");
        detail.pause().resume();
        // The thumbnail loads from the file path, while the link names the AID and the file name.
        assertTrue(seite(web), seite(web).contains("<a href=\"PHOTO?AID=N300&FILENAME=" + name + "\"><img class=\"foto\" src=\"file://" + foto.getAbsolutePath() + "\""));
        klicke("PHOTO?AID=N300&FILENAME=" + name);
        Intent zeigen = shadowOf(detail.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, zeigen.getAction());
        assertEquals(ziel, zeigen.getData());
        assertEquals("image/*", zeigen.getType());
        // The viewer gets the same content URI with an image type and a read grant, so it can open
        // a file in the app's storage.
        assertTrue((zeigen.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void ohneKameraAppStartetNichtsUndEntstehtKeinOrdner() {
        klicke("FOTONOTIZEN?AUSSTELLER_ID=3");

        // With no app for the capture intent, nothing starts and the N300 folder is never created.
        assertNull(shadowOf(detail.get()).getNextStartedActivityForResult());
        assertFalse(fotoOrdner().exists());
    }

    @Test
    public void ohneKameraKeinFotonotizButton() {
        // The camera is turned off after the page was built; pausing and resuming makes the page
        // render again.
        shadowOf(TestApp.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        detail.pause().resume();

        // Neither the link nor a leftover "$$" is on the page.
        assertFalse(seite(web), seite(web).contains("$$") || seite(web).contains("FOTONOTIZEN"));
        // An empty button anchor remains where the photo link was.
        assertTrue(seite(web).contains("<a class=\"button\" href=\"\"></a>"));
    }

    private void klicke(String link) {
        // The prefix is that of the bundled HTML pages, so the client sees the link as it would
        // when tapped on the page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/html/" + link);
    }

    private File fotoOrdner() {
        // The app's external pictures directory, with a subfolder per exhibitor AID.
        return new File(TestApp.context().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "N300");
    }
}
