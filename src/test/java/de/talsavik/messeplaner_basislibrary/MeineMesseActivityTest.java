/*
 * Tests Meine Messe and the screens it opens, using a watchlist file with events 4, 5 and 6 and
 * one appointment for the exhibitor with AID 100. Setup stores that exhibitor and events 4 (past)
 * and 5 (future) in the database, but not event 6, and then builds MeineMesseActivity. Each test
 * calls a click handler, takes the started intent with starte and builds the target activity from
 * it. Rows are read from RecyclerViews that zeile lays out by hand. The registration test switches
 * the JVM default locale and restores it afterwards.
 */
package de.talsavik.messeplaner_basislibrary;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.talsavik.ipm.app2014.TestApp;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.meineMesse.TermineActivity;
import de.talsavik.messeplaner_basislibrary.meineMesse.meineEvents.EventDetailActivity;
import de.talsavik.messeplaner_basislibrary.meineMesse.meineEvents.EventsActivity;
import de.talsavik.messeplaner_basislibrary.merkliste.Merkliste;
import de.talsavik.messeplaner_basislibrary.merkliste.MerklistenManager;
import de.talsavik.messeplaner_basislibrary.update.UpdateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Meine Messe: its register link, and the events and appointments that the synced watchlist brings. */
@RunWith(RobolectricTestRunner.class)
public class MeineMesseActivityTest {

    /**
     * Built afresh in merkliste before each test.
     */
    private MeineMesseActivity meineMesse;

    @Before
    public void merkliste() throws Exception {
        // The file goes to the path that the Merkliste singleton reports. Ids are strings, and
        // BelongsToId "100" is the AID of the exhibitor inserted below.
        TestApp.schreibe(new File(Merkliste.getInstance().getFilenameMerkliste()),
                "{\"Exhibitors\":[],\"Events\":[{\"Id\":\"4\"},{\"Id\":\"5\"},{\"Id\":\"6\"}],"
                        + "\"Appointments\":[{\"Id\":\"t1\",\"BelongsToId\":\"100\",\"Subject\":\"Gespräch\",\"Date\":\"2030-01-24T10:30:00\"}]}");
        // Created only after the watchlist file is written.
        new MerklistenManager();
        SQLiteDatabase db = MesseApplication.getAppData().getDbHelper().getWritableDatabase();
        db.execSQL("insert into AUSSTELLER (_id, AID, NAME1, SORTKEY, PREMIUM) values (?, ?, ?, ?, 0)",
                new Object[]{1, "100", "Gärtnerei Blum", "a"});
        // The insert names no columns, so its 19 values must follow the table's column order; the
        // literals fill columns the tests do not read. Event 5 lies in the future.
        db.execSQL("insert into EVENTS values (?, ?, ?, ?, ?, ?, '', '', '', '', ?, ?, 0, '', '', ?, ?, '', '')",
                new Object[]{5, "5", "2030-01-24 10:00:00", "2030-01-24 11:00:00", "Rosenschau", "Rosenschau", "3", "A12", "Gärtnerei Blum", "100"});
        // Event 4 lies in the past and supplies the greyed row.
        db.execSQL("insert into EVENTS values (?, ?, ?, ?, ?, ?, '', '', '', '', ?, ?, 0, '', '', ?, ?, '', '')",
                new Object[]{4, "4", "2020-01-24 10:00:00", "2020-01-24 11:00:00", "Staudentag", "Staudentag", "3", "A12", "Gärtnerei Blum", "100"});
        // Built last, once the file and the rows exist.
        meineMesse = Robolectric.buildActivity(MeineMesseActivity.class).setup().get();
    }

    @Test
    public void termineZeigenBetreffDatumUndAussteller() {
        meineMesse.onClickMeineTermine(null);
        Activity termine = starte(TermineActivity.class);

        View zeile = zeile(termine, R.id.appointments_listview, 0);
        assertEquals("Gespräch", text(zeile, R.id.termin_subject));
        // The appointment's ISO time is shown as day.month.year hours:minutes.
        assertEquals("24.01.2030 10:30", text(zeile, R.id.termin_datum));
        // The name comes from the AUSSTELLER row with AID 100; the text is trimmed, so surrounding
        // spaces do not count.
        assertEquals("Gärtnerei Blum", text(zeile, R.id.termin_aussteller).trim());
        // Tapping an appointment opens the exhibitor's detail.
        zeile.performClick();
        assertEquals(AusstellerdetailActivity.class.getName(), shadowOf(termine).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eventsZeigenDieGemerktenUndEinenPlatzhalterFuerFehlende() {
        meineMesse.onClickMeineEvents(null);
        Activity events = starte(EventsActivity.class);

        // the coming event first, the past one after it in grey
        View zeile = zeile(events, R.id.events_listview, 0);
        assertEquals("Rosenschau", text(zeile, R.id.event_title));
        assertEquals("Gärtnerei Blum", text(zeile, R.id.event_aussteller));
        // The grey is read from the colour resource, so the check follows whatever value it has.
        int grau = events.getColor(R.color.text_inactive);
        assertNotEquals(grau, ((TextView) zeile.findViewById(R.id.event_title)).getCurrentTextColor());
        View vorbei = zeile(events, R.id.events_listview, 1);
        assertEquals("Staudentag", text(vorbei, R.id.event_title));
        // The past event is shown in that grey.
        assertEquals(grau, ((TextView) vorbei.findViewById(R.id.event_title)).getCurrentTextColor());
        // the past row's holder, reused for the coming event, loses the grey
        RecyclerView recycler = events.findViewById(R.id.events_listview);
        // Binding position 0 into the past row's holder checks that binding sets the normal colour
        // again instead of keeping the earlier grey.
        RecyclerView.ViewHolder halter = recycler.findViewHolderForAdapterPosition(1);
        ((RecyclerView.Adapter) recycler.getAdapter()).bindViewHolder(halter, 0);
        assertNotEquals(grau, ((TextView) halter.itemView.findViewById(R.id.event_title)).getCurrentTextColor());
        zeile.performClick();
        Intent detail = shadowOf(events).getNextStartedActivity();
        // The event id is passed as the string ev_id "5".
        assertEquals("5", detail.getStringExtra("EVENTID"));
        // Built from the very intent the row started.
        Activity detailSeite = Robolectric.buildActivity(EventDetailActivity.class, detail).setup().get();
        assertTrue(shadowOf((WebView) detailSeite.findViewById(R.id.event_detail_webview)).getLastLoadDataWithBaseURL().data.contains("Rosenschau"));

        // event 6 is not in the database yet: its row leads to the update
        zeile(events, R.id.events_listview, 2).performClick();
        // Event 6 is in the watchlist but not in EVENTS.
        assertEquals(UpdateActivity.class.getName(), shadowOf(events).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eventDetailOhneTextZeigtDasBild() {
        // Only the title and the big image are set, so the event has no text.
        MesseApplication.getAppData().getDbHelper().getWritableDatabase().execSQL("insert into EVENTS (id, ev_id, event_start,"
                + " event_end, title_de, event_image_big) values (8, '8', '2030-01-24 10:00:00', '2030-01-24 11:00:00', 'Rosenschau', 'rosen.png')");
        Activity detail = Robolectric.buildActivity(EventDetailActivity.class,
                new Intent(meineMesse, EventDetailActivity.class).putExtra("EVENTID", "8")).setup().get();
        String html = shadowOf((WebView) detail.findViewById(R.id.event_detail_webview)).getLastLoadDataWithBaseURL().data;
        // The image tag is followed by an empty paragraph where the text would go.
        assertTrue(html, html.contains("<img src=\"rosen.png\"/>\n<p></p>"));
    }

    @Test
    public void registrierenOeffnetDieSeiteInDerSpracheDesGeraets() {
        // In the initial logged-out state, the register-now button is shown and the logout button
        // is hidden.
        assertEquals(View.VISIBLE, meineMesse.findViewById(R.id.button_jetzt_anmelden).getVisibility());
        assertEquals(View.GONE, meineMesse.findViewById(R.id.button_abmelden).getVisibility());
        // Locale.setDefault changes the whole JVM, so the old default is kept and put back in
        // finally, even if an assertion fails.
        Locale vorher = Locale.getDefault();
        try {
            for (Locale sprache : new Locale[]{Locale.GERMANY, Locale.FRANCE}) {
                Locale.setDefault(sprache);
                // The link is chosen at click time from the current default locale.
                meineMesse.findViewById(R.id.button_registrieren).performClick();
                Intent seite = shadowOf(meineMesse).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, seite.getAction());
                // German gets the /meine-messe/ path; French gets the /my-trade-fair/ path, not
                // the German one.
                assertTrue(seite.getDataString(), seite.getDataString().contains(sprache == Locale.GERMANY ? "/meine-messe/" : "/my-trade-fair/"));
            }
        } finally {
            Locale.setDefault(vorher);
        }
    }

    private Activity starte(Class<? extends Activity> erwartet) {
        // Checks the started class, then builds that activity from the same intent so that its
        // extras reach it.
        Intent intent = shadowOf(meineMesse).getNextStartedActivity();
        assertEquals(erwartet.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(erwartet, intent).setup().get();
    }

    private static View zeile(Activity activity, int liste, int position) {
        RecyclerView recycler = activity.findViewById(liste);
        // A RecyclerView creates holders only when it is laid out, so it is measured and laid out
        // at 1000×2000 by hand; findViewHolderForAdapterPosition returns null for a row outside
        // that area.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View zeile, int id) {
        return ((TextView) zeile.findViewById(id)).getText().toString();
    }
}
