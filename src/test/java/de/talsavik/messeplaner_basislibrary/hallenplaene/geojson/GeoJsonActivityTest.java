/*
 * Tests GeoJsonActivity on the maps library as run under Robolectric. Before each test it writes a
 * small GeoJSON plan into the update folder, inserts five exhibitors into AUSSTELLER and writes a
 * PNG logo under premium/AID1. Each test starts the activity with a hallenkey and, optionally, a
 * stand and exhibitor id. It gets the GoogleMap through the map fragment's getMapAsync, then
 * inspects polygons, markers, the camera and the exhibitor panel. Polygons are found by the
 * longitude of their first point, which feature always makes the west edge. Taps are driven with
 * clickPolygon and clickMarker, and the next started Intent shows where a tap leads.
 */
package de.talsavik.messeplaner_basislibrary.hallenplaene.geojson;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import de.talsavik.ipm.app2014.TestApp;
import de.talsavik.messeplaner_basislibrary.AusstellerdetailActivity;
import de.talsavik.messeplaner_basislibrary.AusstellerlisteActivity;
import de.talsavik.messeplaner_basislibrary.PremiumdetailActivity;
import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.hallenplaene.HallplanTypes;
import de.talsavik.messeplaner_basislibrary.update.HallenUpdateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The GeoJSON hall plan on the maps stand-in: hall, stands, logos, camera, panel and taps. */
@RunWith(RobolectricTestRunner.class)
public class GeoJsonActivityTest {

    // Hall 1: ceiling from 7.000 to 7.004, stands A10 (premium), B20 (two exhibitors), C30; hall 2 with its own A10.
    private static final String PLAN = "{\"type\":\"FeatureCollection\",\"features\":["
            + feature("1", "decke", null, 7.000, 7.004) + "," + feature("1", "stand", "A10", 7.0005, 7.001) + ","
            + feature("1", "stand", "B20", 7.0015, 7.002) + "," + feature("1", "stand", "C30", 7.0025, 7.003) + ","
            + feature("2", "decke", null, 7.010, 7.014) + "," + feature("2", "stand", "A10", 7.0105, 7.011) + "]}";
    /**
     * Fill colour of an unselected stand, parsed from HallplanTypes.STAND_INAKTIV_BACKGROUND.
     */
    private static final int STAND = Color.parseColor(HallplanTypes.STAND_INAKTIV_BACKGROUND);
    /**
     * Fill colour of the selected stand.
     */
    private static final int AKTIV = Color.parseColor(HallplanTypes.STAND_AKTIV_BACKGROUND);

    @Before
    public void hallenplanUndAussteller() throws Exception {
        // Stores the current time as TIMESTAMP in the SETTINGS preferences before the plan is
        // written.
        TestApp.context().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit()
                .putLong("TIMESTAMP", System.currentTimeMillis()).commit();
        TestApp.updateDatei("hallenplaene/ipm_hallenplan.json", PLAN);
        SQLiteDatabase db = ((MesseApplication) TestApp.context()).getDBHelper().getWritableDatabase();
        // In hall 1, A10 is premium, B20 holds two exhibitors and C30 one. Hall 2 reuses A10, so
        // stands must be told apart by hall.
        aussteller(db, 1, "Blumen Berger", "1", "A10", 1);
        aussteller(db, 2, "Erden Ernst", "1", "B20", 0);
        aussteller(db, 3, "Fein Kies", "1", "B20", 0);
        aussteller(db, 4, "Gartenbau Gruen", "1", "C30", 0);
        aussteller(db, 5, "Halle Zwei", "2", "A10", 1);
        db.close();
        ByteArrayOutputStream logo = new ByteArrayOutputStream();
        // A 4x4 PNG is enough for a logo. It is written for AID1, the premium exhibitor Blumen
        // Berger, so A10 is the one stand with a marker.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, logo);
        // The file returned by updateDatei is then overwritten with the PNG bytes, which text
        // could not carry.
        File datei = TestApp.updateDatei("premium/AID1/logo.png", "");
        Files.write(datei.toPath(), logo.toByteArray());
    }

    @Test
    public void halleMitDeckeStaendenLogoUndKamera() {
        Activity plan = starte("1", null, null);
        GoogleMap karte = karte(plan);
        assertEquals("Halle 1", plan.getTitle());
        // the white background, the ceiling of hall 1 and its three stands
        assertEquals(5, karte.getPolygons().size());
        // B20 starts unselected. There is no polygon at 7.0105, hall 2's stand, so only hall 1 is
        // drawn.
        assertEquals(STAND, polygon(karte, 7.0015).getFillColor());
        assertNotNull(polygon(karte, 7.000));
        assertNull(polygon(karte, 7.0105));
        assertEquals(1, karte.getMarkers().size());
        Marker logo = karte.getMarkers().get(0);
        // The logo sits at the centre of A10: latitude (51.0 + 51.001) / 2 = 51.0005 and longitude
        // (7.0005 + 7.001) / 2 = 7.00075.
        ort(51.0005, 7.00075, logo.getPosition());
        assertNotNull(logo.getIcon().getBitmap());
        // With no stand given, the camera targets the centre of the ceiling: (7.000 + 7.004) / 2 =
        // 7.002 at latitude 51.0005.
        ort(51.0005, 7.002, karte.getCameraPosition().target);
        // The panel stays hidden until a stand is chosen.
        assertEquals(View.GONE, plan.findViewById(R.id.austellerContainer).getVisibility());
    }

    @Test
    public void ausstellerVonDerDetailseite() {
        // Opens as if from a detail page, with stand A10 and exhibitor id 1.
        Activity plan = starte("1", "A10", "1");
        GoogleMap karte = karte(plan);
        assertEquals(AKTIV, polygon(karte, 7.0005).getFillColor());
        assertEquals(STAND, polygon(karte, 7.0025).getFillColor());
        CameraPosition kamera = karte.getCameraPosition();
        // Here the target is A10's south-west corner (51.0, 7.0005), the polygon's first point
        // rather than its centre, at zoom 18.
        ort(51.0, 7.0005, kamera.target);
        assertEquals(18f, kamera.zoom, 0f);
        assertEquals(View.VISIBLE, plan.findViewById(R.id.austellerContainer).getVisibility());
        assertEquals("Blumen Berger", text(plan, R.id.ausstellerContainerAusstellername));
        assertEquals("Halle: 1 Stand: A10", text(plan, R.id.ausstellerContainerAusstellerhalle));

        // Tapping the panel of a premium exhibitor opens PremiumdetailActivity with AUSSTELLERID
        // 1. For a normal exhibitor it opens AusstellerdetailActivity, as in the next test.
        plan.findViewById(R.id.austellerContainer).performClick();
        Intent detail = shadowOf(plan).getNextStartedActivity();
        assertEquals(PremiumdetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("AUSSTELLERID", 0));
    }

    @Test
    public void tippAufStandOderLogo() {
        Activity plan = starte("1", null, null);
        GoogleMap karte = karte(plan);
        // A stand with one exhibitor is selected in place and fills the panel.
        karte.clickPolygon(polygon(karte, 7.0025));
        assertEquals(AKTIV, polygon(karte, 7.0025).getFillColor());
        assertEquals("Gartenbau Gruen", text(plan, R.id.ausstellerContainerAusstellername));
        plan.findViewById(R.id.austellerContainer).performClick();
        assertEquals(AusstellerdetailActivity.class.getName(), shadowOf(plan).getNextStartedActivity().getComponent().getClassName());

        // B20 has two exhibitors, so the tap opens AusstellerlisteActivity for hall 1 and stand
        // B20. It also hides the panel and unselects C30.
        karte.clickPolygon(polygon(karte, 7.0015));
        Intent liste = shadowOf(plan).getNextStartedActivity();
        assertEquals(AusstellerlisteActivity.class.getName(), liste.getComponent().getClassName());
        assertEquals("1", liste.getStringExtra("hallName"));
        assertEquals("B20", liste.getStringExtra("standName"));
        assertEquals(View.GONE, plan.findViewById(R.id.austellerContainer).getVisibility());
        assertEquals(STAND, polygon(karte, 7.0025).getFillColor());

        // Tapping the logo marker selects its stand, A10, and shows its exhibitor.
        karte.clickMarker(karte.getMarkers().get(0));
        assertEquals("Blumen Berger", text(plan, R.id.ausstellerContainerAusstellername));
        assertEquals(AKTIV, polygon(karte, 7.0005).getFillColor());
    }

    @Test
    public void ausgelieferterPlanHatJedeHalleDerListe() {
        // Removes update.xml from the update path before the hall list is read.
        new File(((MesseApplication) TestApp.context()).getUpdatePath(), "update.xml").delete();
        for (Map<String, String> halle : new HallenUpdateManager(TestApp.context()).getHallendataList(false)) {
            GoogleMap karte = karte(starte(halle.get("hallenkey"), null, null));
            // Every listed hall must give exactly two polygons and a camera latitude of 51.42735
            // within 1e-9. The hall key labels any failure.
            assertEquals(halle.get("hallenkey"), 2, karte.getPolygons().size());
            assertEquals(halle.get("hallenkey"), 51.42735, karte.getCameraPosition().target.latitude, 1e-9);
        }
    }

    @Test
    public void unlesbarerGeladenerPlanNimmtDenAusgelieferten() throws Exception {
        // A truncated FeatureCollection that cannot be parsed. The activity must still draw a
        // plan.
        TestApp.updateDatei("hallenplaene/ipm_hallenplan.json", "{\"type\":\"FeatureCollection\",\"features\":[");
        GoogleMap karte = karte(starte("1", null, null));
        // the white background and the ceiling of hall 1
        assertEquals(2, karte.getPolygons().size());
    }

    @Test
    public void unbekannteHalleZeigtDieMesseMitte() {
        // The key halle_ with empty stand and id: only one polygon is drawn, and the camera
        // targets HallplanTypes.MESSE_ESSEN.
        GoogleMap karte = karte(starte("halle_", "", ""));
        assertEquals(1, karte.getPolygons().size());
        assertEquals(HallplanTypes.MESSE_ESSEN, karte.getCameraPosition().target);
    }

    private static Activity starte(String halle, String stand, String id) {
        Intent intent = new Intent(TestApp.context(), GeoJsonActivity.class).putExtra("hallenkey", halle);
        // Stand and id are added only together. A null stand opens the hall with nothing selected.
        if (stand != null) {
            intent.putExtra("standName", stand).putExtra("ausstellerID", id);
        }
        Activity plan = Robolectric.buildActivity(GeoJsonActivity.class, intent).setup().get();
        // Returns only after TestApp.idle, so work queued during setup has run before the map is
        // read.
        TestApp.idle();
        return plan;
    }

    private static GoogleMap karte(Activity plan) {
        // A one-element array lets the lambda store the map, since a lambda cannot assign a local
        // variable. It stays null if the callback has not run by the time idle returns.
        GoogleMap[] karte = new GoogleMap[1];
        ((SupportMapFragment) ((GeoJsonActivity) plan).getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> karte[0] = m);
        TestApp.idle();
        return karte[0];
    }

    /** The polygon whose west edge lies at this longitude. */
    private static Polygon polygon(GoogleMap karte, double west) {
        for (Polygon polygon : karte.getPolygons()) {
            // Exact == works because feature writes the west value as the first coordinate, and
            // Java's double-to-text conversion reads back to the same double. Returns null when
            // nothing matches.
            if (polygon.getPoints().get(0).longitude == west) {
                return polygon;
            }
        }
        return null;
    }

    private static void ort(double breite, double laenge, LatLng ort) {
        // Both coordinates must match within 1e-9.
        assertEquals(breite, ort.latitude, 1e-9);
        assertEquals(laenge, ort.longitude, 1e-9);
    }

    private static String text(Activity plan, int id) {
        return ((TextView) plan.findViewById(id)).getText().toString();
    }

    private static String feature(String halle, String typ, String stdnr, double west, double ost) {
        // Builds one feature: hall and type always, stdnr only when not null, and a closed ring of
        // five points from west to ost between latitudes 51.0 and 51.001, starting at the
        // south-west corner. For example, 7.0005 and 7.001 give the centre (51.0005, 7.00075).
        return "{\"type\":\"Feature\",\"properties\":{\"hall\":\"" + halle + "\",\"type\":\"" + typ + "\""
                + (stdnr == null ? "" : ",\"stdnr\":\"" + stdnr + "\"") + "},\"geometry\":{\"type\":\"Polygon\",\"coordinates\":[[["
                + west + ",51.0],[" + ost + ",51.0],[" + ost + ",51.001],[" + west + ",51.001],[" + west + ",51.0]]]}}";
    }

    private static void aussteller(SQLiteDatabase db, int id, String name, String halle, String stand, int premium) {
        ContentValues werte = new ContentValues();
        // AID is "AID" plus the id, e.g. AID1, which matches the logo folder premium/AID1.
        werte.put("_id", id);
        werte.put("AID", "AID" + id);
        werte.put("SORTKEY", name);
        werte.put("NAME1", name);
        werte.put("NAME2", "");
        werte.put("NAME3", "");
        werte.put("HALLE1", halle);
        werte.put("STAND1", stand);
        werte.put("PREMIUM", premium);
        // insertOrThrow makes a failed insert throw and fail the setup, instead of returning -1.
        db.insertOrThrow("AUSSTELLER", null, werte);
    }
}
