package de.talsavik.ipm.app2014;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.material.navigation.NavigationView;
import com.google.maps.android.geojson.GeoJsonFeature;
import com.google.maps.android.geojson.GeoJsonLayer;

import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.standins.StandInServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: the app on Robolectric, as a user starts it. It starts the stand-in
 * servers, points the app at them, launches IPM_MainActivity, prints what each screen shows and
 * writes a PNG of it to target/screens. Properties:
 * -Ddaten=folder (the stand-ins' data folder, default target/standins),
 * -Dupdate=folder (copied into the app's update folder before the start),
 * -Dklicks="a;b;..." (done in turn on the screen shown: a view's text or id name, "menu:id" for a
 * drawer or menu item, "zeile:n" for row n of the list, "link:url" for a link of the page,
 * "warte:s" to let background work run for s seconds, "text:id=text" to type into a field,
 * "suche:text" to type into the action bar's search field, "stand:stdnr" to tap a stand of the hall
 * plan, "zurück" for the back key). As on Android, a screen that starts another is paused and
 * stopped; one that finishes hands its result to the one below it, which restarts and resumes.
 * Only what the user can see is clicked: a hidden view or menu item ends the run with an error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IpmApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private int bildNummer;
    /** The screen shown. */
    private ActivityController<? extends Activity> screen;
    /** The screens below the one shown, with the intents that started the ones above them. */
    private final Deque<ActivityController<? extends Activity>> darunter = new ArrayDeque<>();
    private final Deque<Intent> gestartetMit = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        File daten = new File(System.getProperty("daten", "target/standins")).getAbsoluteFile();
        try (StandInServers servers = TestApp.startStandIns(daten, 21)) {
            IpmApplication app = (IpmApplication) TestApp.context();
            String update = System.getProperty("update");
            if (update != null) {
                TestApp.kopiere(new File(update), new File(app.getUpdatePath()));
            }
            System.out.println("Stand-ins: " + servers.getBaseUrl() + ", FTPS 127.0.0.1:" + servers.getFtpPort());
            screen = Robolectric.buildActivity(IPM_MainActivity.class).setup();
            // the daily update check runs in its own thread
            Thread.sleep(3000);
            TestApp.idle();
            zeige(screen.get());
            for (String klick : System.getProperty("klicks", "").split(";")) {
                if (!klick.trim().isEmpty()) {
                    klicke(klick.trim());
                }
            }
        }
    }

    private void klicke(String klick) throws Exception {
        System.out.println("\n> " + klick);
        Activity aktiv = screen.get();
        View decor = aktiv.getWindow().getDecorView();
        Dialog dialog = offenerDialog(aktiv);
        boolean dialogOffen = dialog != null;
        if (klick.equals("zurück")) {
            // the back key goes to the open dialog, else to the screen
            for (int aktion : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                KeyEvent taste = new KeyEvent(aktion, KeyEvent.KEYCODE_BACK);
                if (dialogOffen) {
                    dialog.dispatchKeyEvent(taste);
                } else {
                    aktiv.dispatchKeyEvent(taste);
                }
            }
        } else if (klick.startsWith("menu:")) {
            int id = TestApp.id(klick.substring(5));
            NavigationView nav = aktiv.findViewById(R.id.nav_view);
            MenuItem item = nav != null ? nav.getMenu().findItem(id) : null;
            if (dialogOffen && kontextmenue(dialog) != null) {
                // an entry of the open context menu: the dialog's list holds its visible entries
                ListView eintraege = kontextmenue(dialog);
                int position = 0;
                while (position < eintraege.getCount() && ((MenuItem) eintraege.getItemAtPosition(position)).getItemId() != id) {
                    position++;
                }
                if (position == eintraege.getCount()) {
                    nichtZuSehen(klick);
                }
                eintraege.performItemClick(eintraege.getAdapter().getView(position, null, eintraege), position, position);
            } else if (item != null) {
                // the user opens the drawer, which shows the items that fit, picks one, and it closes again
                DrawerLayout schublade = aktiv.findViewById(R.id.drawer_layout);
                schublade.openDrawer(GravityCompat.START, false);
                if (!item.isVisible()) {
                    nichtZuSehen(klick);
                }
                ((NavigationView.OnNavigationItemSelectedListener) aktiv).onNavigationItemSelected(item);
                schublade.closeDrawer(GravityCompat.START, false);
            } else {
                Menu optionen = shadowOf(aktiv).getOptionsMenu();
                if (optionen != null && optionen.findItem(id) != null && !optionen.findItem(id).isVisible()) {
                    nichtZuSehen(klick);
                }
                shadowOf(aktiv).clickMenuItem(id);
            }
        } else if (klick.startsWith("zeile:")) {
            AdapterView<?> liste = finde(decor, AdapterView.class);
            int zeile = Integer.parseInt(klick.substring(6));
            if (liste != null) {
                // the row the list shows, scrolled to first when it lies outside
                if (zeile < liste.getFirstVisiblePosition() || zeile > liste.getLastVisiblePosition()) {
                    liste.setSelection(zeile);
                    TestApp.idle();
                }
                View reihe = liste.getChildAt(zeile - liste.getFirstVisiblePosition());
                if (reihe == null) {
                    nichtZuSehen(klick);
                }
                liste.performItemClick(reihe, zeile, liste.getItemIdAtPosition(zeile));
            } else {
                finde(decor, RecyclerView.class).findViewHolderForAdapterPosition(zeile).itemView.performClick();
            }
        } else if (klick.startsWith("text:")) {
            String[] feldUndText = klick.substring(5).split("=", 2);
            sichtbar(aktiv.findViewById(TestApp.id(feldUndText[0])), klick, TextView.class).setText(feldUndText[1]);
        } else if (klick.startsWith("suche:")) {
            // the user taps the search icon of the action bar and types
            SearchView suche = finde(decor, SearchView.class);
            if (suche == null) {
                nichtZuSehen(klick);
            }
            suche.setIconified(false);
            finde(suche, AutoCompleteTextView.class).setText(klick.substring(6));
        } else if (klick.startsWith("stand:")) {
            tippeStand(aktiv, klick);
        } else if (klick.startsWith("warte:")) {
            Thread.sleep(Long.parseLong(klick.substring(6)) * 1000);
        } else if (klick.startsWith("link:")) {
            WebView web = finde(decor, WebView.class);
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, klick.substring(5));
        } else if (dialogOffen && klickeInDialog(dialog, klick)) {
            TestApp.idle();
        } else {
            View view = findeText(decor, klick);
            if (view == null) {
                view = sichtbar(aktiv.findViewById(TestApp.id(klick)), klick, View.class);
            }
            view.performClick();
        }
        TestApp.idle();
        Intent next = shadowOf(aktiv).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            // the new screen comes up over this one, which is paused, then stopped
            screen.pause();
            ActivityController<? extends Activity> neu = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            if (aktiv.isFinishing()) {
                screen.stop().destroy();
            } else {
                screen.stop();
                darunter.push(screen);
                gestartetMit.push(next);
            }
            screen = neu;
            TestApp.idle();
        } else if (next != null) {
            System.out.println("Intent to the system: " + next);
        } else if (aktiv.isFinishing() && !darunter.isEmpty()) {
            zurueck();
        }
        zeige(screen.get());
    }

    /**
     * The finished screen is paused; its result goes to the screen below it, if that one asked for
     * it, which restarts and resumes; then the finished one is stopped and destroyed.
     */
    private void zurueck() {
        ActivityController<? extends Activity> fertig = screen.pause();
        screen = darunter.pop();
        Intent intent = gestartetMit.pop();
        screen.restart();
        try {
            shadowOf(screen.get()).receiveResult(intent, shadowOf(fertig.get()).getResultCode(), shadowOf(fertig.get()).getResultIntent());
        } catch (RuntimeException nichtFuerEinErgebnis) {
            // started with startActivity: nothing to hand back
        }
        screen.resume();
        fertig.stop().destroy();
        TestApp.idle();
    }

    /**
     * A finger's tap on the stand stdnr of the hall plan: the map passes the tap on its polygon to
     * the stand layer's feature click listener, which the layer set on the map.
     */
    private static void tippeStand(Activity plan, String klick) {
        GoogleMap[] karte = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) plan).getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMapAsync(m -> karte[0] = m);
        TestApp.idle();
        Object tippen = ReflectionHelpers.getField(karte[0], "onPolygonClickListener");
        GeoJsonLayer staende = tippen != null ? ReflectionHelpers.getField(tippen, "this$0") : null;
        for (Polygon polygon : karte[0].getPolygons()) {
            GeoJsonFeature stand = staende != null ? staende.getFeature(polygon) : null;
            if (stand != null && klick.substring(6).equals(stand.getProperty("stdnr"))) {
                karte[0].clickPolygon(polygon);
                return;
            }
        }
        nichtZuSehen(klick);
    }

    private static void nichtZuSehen(String klick) {
        System.out.println("  nicht zu sehen: " + klick);
        throw new IllegalStateException("nicht zu sehen: " + klick);
    }

    private static <T> T sichtbar(View view, String klick, Class<T> typ) {
        if (view == null || !view.isShown()) {
            nichtZuSehen(klick);
        }
        return typ.cast(view);
    }

    /** The open dialog of this screen, or null: a dialog of a screen below it is not seen. */
    private static Dialog offenerDialog(Activity aktiv) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        Context von = dialog.getContext();
        while (von instanceof ContextWrapper && !(von instanceof Activity)) {
            von = ((ContextWrapper) von).getBaseContext();
        }
        return von == aktiv || !(von instanceof Activity) ? dialog : null;
    }

    /** The list of the open context menu, whose rows are its visible entries, or null. */
    private static ListView kontextmenue(Dialog dialog) {
        if (dialog instanceof AlertDialog) {
            ListView eintraege = ((AlertDialog) dialog).getListView();
            if (eintraege != null && eintraege.getCount() > 0 && eintraege.getItemAtPosition(0) instanceof MenuItem) {
                return eintraege;
            }
        }
        return null;
    }

    private boolean klickeInDialog(Dialog dialog, String klick) {
        View view = findeText(dialog.getWindow().getDecorView(), klick);
        if (view == null) {
            return false;
        }
        view.performClick();
        return true;
    }

    private void zeige(Activity screen) throws Exception {
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
        View root = screen.getWindow().getDecorView();
        List<String> texte = new ArrayList<>();
        sammleTexte(root, texte);
        for (String text : texte) {
            System.out.println("  " + text);
        }
        Dialog dialog = offenerDialog(screen);
        if (dialog != null && kontextmenue(dialog) != null) {
            ListView eintraege = kontextmenue(dialog);
            List<String> menue = new ArrayList<>();
            for (int i = 0; i < eintraege.getCount(); i++) {
                MenuItem item = (MenuItem) eintraege.getItemAtPosition(i);
                menue.add(item.getTitle() + " (menu:" + screen.getResources().getResourceEntryName(item.getItemId()) + ")");
            }
            System.out.println("  [Menü] " + String.join(" | ", menue));
        } else if (dialog != null) {
            List<String> dialogTexte = new ArrayList<>();
            sammleTexte(dialog.getWindow().getDecorView(), dialogTexte);
            System.out.println("  [Dialog] " + String.join(" | ", dialogTexte));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  [Toast] " + ShadowToast.getTextOfLatestToast());
        }
        File bild = new File("target/screens", String.format("%02d-%s.png", ++bildNummer, screen.getClass().getSimpleName()));
        bild.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(bild)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  [Bild] " + bild.getAbsolutePath());
    }

    private static void sammleTexte(View view, List<String> texte) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texte.add(((TextView) view).getText().toString());
        } else if (view instanceof WebView) {
            seite((WebView) view, texte);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup gruppe = (ViewGroup) view;
            for (int i = 0; i < gruppe.getChildCount(); i++) {
                sammleTexte(gruppe.getChildAt(i), texte);
            }
        }
        if (view instanceof AdapterView) {
            AdapterView<?> liste = (AdapterView<?>) view;
            for (int i = 0; i < liste.getCount(); i++) {
                List<String> zeile = new ArrayList<>();
                sammleTexte(liste.getAdapter().getView(i, null, liste), zeile);
                texte.add("[Zeile " + i + "] " + String.join(" | ", zeile));
            }
        }
    }

    /** The page as it was loaded: its html with the data (base64 decoded), or its URL and the text of a file or asset. */
    private static void seite(WebView web, List<String> texte) {
        ShadowWebView schatten = shadowOf(web);
        if (schatten.getLastLoadDataWithBaseURL() != null) {
            texte.add("[Seite] " + ohneTags(schatten.getLastLoadDataWithBaseURL().data));
        }
        if (schatten.getLastLoadData() != null) {
            String daten = schatten.getLastLoadData().data;
            if ("base64".equals(schatten.getLastLoadData().encoding)) {
                daten = new String(Base64.decode(daten, Base64.DEFAULT), StandardCharsets.UTF_8);
            }
            texte.add("[Seite] " + ohneTags(daten));
        }
        String url = schatten.getLastLoadedUrl();
        if (url != null) {
            texte.add("[Seite] " + url);
            try {
                if (url.startsWith("file:///android_asset/")) {
                    try (InputStream asset = web.getContext().getAssets().open(url.substring(22))) {
                        texte.add("  " + ohneTags(new String(asset.readAllBytes(), StandardCharsets.UTF_8)));
                    }
                } else if (url.startsWith("file:")) {
                    texte.add("  " + ohneTags(Files.readString(new File(url.substring(5)).toPath())));
                }
            } catch (IOException e) {
                texte.add("  " + e);
            }
        }
    }

    private static String ohneTags(String html) {
        return html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
    }

    private static View findeText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View gefunden = findeText(((ViewGroup) view).getChildAt(i), text);
                if (gefunden != null) {
                    return gefunden;
                }
            }
        }
        return null;
    }

    private static <T> T finde(View view, Class<T> typ) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (typ.isInstance(view)) {
            return typ.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T gefunden = finde(((ViewGroup) view).getChildAt(i), typ);
                if (gefunden != null) {
                    return gefunden;
                }
            }
        }
        return null;
    }
}
