/*
 * Checks the navigation drawer, built on the exhibitor hub: each item id starts its activity, and
 * the visible items follow config_android.xml and the stored login. Every visibility check goes
 * through sichtbareMenuepunkte, which lists the titles of visible items in menu order.
 */
package de.talsavik.messeplaner_basislibrary;

import android.app.Activity;
import android.view.Menu;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import de.talsavik.ipm.app2014.IPM_MainActivity;
import de.talsavik.ipm.app2014.TestApp;
import de.talsavik.messeplaner_basislibrary.hallenplaene.HallenlistuebersichtActivity;
import de.talsavik.messeplaner_basislibrary.informationen.InformationenActivity;
import de.talsavik.messeplaner_basislibrary.login.LoginActivity;
import de.talsavik.messeplaner_basislibrary.login.LoginCredentialManager;
import de.talsavik.messeplaner_basislibrary.stellenmarkt.GruenerStellenmarktActivity;
import de.talsavik.messeplaner_basislibrary.update.UpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void jedesMenueElementOeffnetSeinenScreen() {
        // ids and screens are paired by index, so both arrays must keep the same length and order.
        int[] ids = {R.id.nav_start, R.id.nav_aussteller, R.id.nav_programm_und_news, R.id.nav_hallenplaene,
                R.id.nav_meine_messe, R.id.nav_information, R.id.nav_gruener_stellenmarkt,
                R.id.nav_daten_aktualisieren, R.id.nav_login};
        Class<?>[] screens = {IPM_MainActivity.class, AusstellerActivity.class, ProgrammUndNewsActivity.class,
                HallenlistuebersichtActivity.class, MeineMesseActivity.class, InformationenActivity.class,
                GruenerStellenmarktActivity.class, UpdateActivity.class, LoginActivity.class};
        Activity screen = Robolectric.buildActivity(AusstellerActivity.class).setup().get();
        Menu menu = ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu();

        for (int i = 0; i < ids.length; i++) {
            // Selects the item as a tap would. getNextStartedActivity removes the intent it
            // returns, so each pass sees only the start caused by its own item.
            menu.performIdentifierAction(ids[i], 0);
            assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void menueFolgtConfigUndAnmeldung() throws Exception {
        // Written before the activity is built, with hall plans hidden and login enabled.
        TestApp.updateDatei("config_android.xml",
                "<config><button_hallenplan>false</button_hallenplan><login>true</login></config>");
        Activity screen = Robolectric.buildActivity(AusstellerActivity.class).setup().get();
        // These items show in every login state here; Hallenpläne is absent because the config
        // turns it off.
        List<String> immer = List.of("Start", "Aussteller", "Programm & News", "Meine Messe", "Informationen",
                "Grüner Stellenmarkt", "Daten aktualisieren");

        // When logged out, only "Anmelden" is added.
        assertEquals(mit(immer, "Anmelden"), sichtbareMenuepunkte(screen));
        // The same activity is reused; the new state shows on the next drawer opening without a
        // restart.
        new LoginCredentialManager().saveLoginData("anna", "geheim");
        assertEquals(mit(immer, "Abmelden", "Merkliste synchronisieren"), sichtbareMenuepunkte(screen));
        ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        // After logout the menu falls back to "Anmelden".
        assertEquals(mit(immer, "Anmelden"), sichtbareMenuepunkte(screen));

        // without login in the config the items keep the menu's defaults (hidden)
        TestApp.updateDatei("config_android.xml", "<config><login>false</login></config>");
        // Login data is stored, yet the new screen shows no login items because the config turns
        // login off.
        new LoginCredentialManager().saveLoginData("anna", "geheim");
        // A new activity is built so that the changed config is read; Hallenpläne returns because
        // the config no longer hides it.
        screen = Robolectric.buildActivity(AusstellerActivity.class).setup().get();
        assertEquals(List.of("Start", "Aussteller", "Programm & News", "Hallenpläne", "Meine Messe", "Informationen",
                "Grüner Stellenmarkt", "Daten aktualisieren"), sichtbareMenuepunkte(screen));
    }

    /** Opens the drawer as a swipe does (the items are set while it slides) and closes it again. */
    private static List<String> sichtbareMenuepunkte(Activity screen) {
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        // Opens without animation; TestApp.idle then runs the pending work, and the drawer is
        // closed again so the next call opens it afresh.
        drawer.openDrawer(GravityCompat.START, false);
        TestApp.idle();
        drawer.closeDrawer(GravityCompat.START, false);
        Menu menu = ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu();
        List<String> titel = new ArrayList<>();
        // Collects only top-level items, in menu order, and only the visible ones.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                titel.add(menu.getItem(i).getTitle().toString());
            }
        }
        return titel;
    }

    private static List<String> mit(List<String> liste, String... mehr) {
        // Copies the base list so the shared list stays unchanged between calls.
        List<String> alle = new ArrayList<>(liste);
        alle.addAll(List.of(mehr));
        return alle;
    }
}
