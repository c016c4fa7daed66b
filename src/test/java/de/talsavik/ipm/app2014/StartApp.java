package de.talsavik.ipm.app2014;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.standins.StandInServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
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
 * "warte:s" to let background work run for s seconds, "text:id=text" to type into a field). A screen
 * that finishes hands its result to the one below it, which is shown again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IpmApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private int bildNummer;
    /** The screens below the one shown, with the intents that started the ones above them. */
    private final Deque<Activity> darunter = new ArrayDeque<>();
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
            Activity screen = Robolectric.buildActivity(IPM_MainActivity.class).setup().get();
            // the daily update check runs in its own thread
            Thread.sleep(3000);
            TestApp.idle();
            zeige(screen);
            for (String klick : System.getProperty("klicks", "").split(";")) {
                if (!klick.trim().isEmpty()) {
                    screen = klicke(screen, klick.trim());
                }
            }
        }
    }

    private Activity klicke(Activity screen, String klick) throws Exception {
        System.out.println("\n> " + klick);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (klick.startsWith("menu:")) {
            int id = TestApp.id(klick.substring(5));
            NavigationView nav = screen.findViewById(R.id.nav_view);
            MenuItem item = nav != null ? nav.getMenu().findItem(id) : null;
            if (item != null) {
                // the user opens the drawer, picks the item, and the drawer closes again
                DrawerLayout schublade = screen.findViewById(R.id.drawer_layout);
                schublade.openDrawer(GravityCompat.START, false);
                ((NavigationView.OnNavigationItemSelectedListener) screen).onNavigationItemSelected(item);
                schublade.closeDrawer(GravityCompat.START, false);
            } else {
                shadowOf(screen).clickMenuItem(id);
            }
        } else if (klick.startsWith("zeile:")) {
            AdapterView<?> liste = finde(screen.getWindow().getDecorView(), AdapterView.class);
            int zeile = Integer.parseInt(klick.substring(6));
            if (liste != null) {
                liste.performItemClick(liste.getAdapter().getView(zeile, null, liste), zeile, liste.getItemIdAtPosition(zeile));
            } else {
                finde(screen.getWindow().getDecorView(), RecyclerView.class).findViewHolderForAdapterPosition(zeile).itemView.performClick();
            }
        } else if (klick.startsWith("text:")) {
            String[] feldUndText = klick.substring(5).split("=", 2);
            ((TextView) screen.findViewById(TestApp.id(feldUndText[0]))).setText(feldUndText[1]);
        } else if (klick.startsWith("warte:")) {
            Thread.sleep(Long.parseLong(klick.substring(6)) * 1000);
        } else if (klick.startsWith("link:")) {
            WebView web = finde(screen.getWindow().getDecorView(), WebView.class);
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, klick.substring(5));
        } else if (dialog != null && dialog.isShowing() && klickeInDialog(dialog, klick)) {
            TestApp.idle();
        } else {
            View view = findeText(screen.getWindow().getDecorView(), klick);
            if (view == null) {
                view = screen.findViewById(TestApp.id(klick));
            }
            view.performClick();
        }
        TestApp.idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            darunter.push(screen);
            gestartetMit.push(next);
            screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            TestApp.idle();
        } else if (next != null) {
            System.out.println("Intent to the system: " + next);
        } else if (screen.isFinishing() && !darunter.isEmpty()) {
            screen = zurueck(screen);
        }
        zeige(screen);
        return screen;
    }

    /** The finished screen's result goes to the screen below it, if that one asked for it. */
    private Activity zurueck(Activity fertig) {
        Activity vorige = darunter.pop();
        Intent intent = gestartetMit.pop();
        try {
            shadowOf(vorige).receiveResult(intent, shadowOf(fertig).getResultCode(), shadowOf(fertig).getResultIntent());
        } catch (RuntimeException nichtFuerEinErgebnis) {
            // started with startActivity: nothing to hand back
        }
        TestApp.idle();
        return vorige;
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
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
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
        } else if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            texte.add("[Seite] " + shadowOf((WebView) view).getLastLoadDataWithBaseURL().data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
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

    private static View findeText(View view, String text) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView
                && text.contentEquals(((TextView) view).getText())) {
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
        if (typ.isInstance(view) && view.getVisibility() == View.VISIBLE) {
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
