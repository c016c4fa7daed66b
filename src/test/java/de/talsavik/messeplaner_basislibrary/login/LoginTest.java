/*
 * Tests sign-in and sign-out from MeineMesseActivity against the users file of StandInServers,
 * which setup fills with the single user anna. A successful login finishes LoginActivity with
 * RESULT_OK and stores the user in LoginCredentialManager. The result is then handed back to
 * MeineMesseActivity by hand. A wrong password leaves the user signed out and shows a toast, and
 * LoginManager called directly reports 401 for an unknown user. Volley request queues are counted
 * through their CacheDispatcher threads, to check that all requests of a session share one queue.
 */
package de.talsavik.messeplaner_basislibrary.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.android.volley.CacheDispatcher;

import de.talsavik.ipm.app2014.TestApp;
import de.talsavik.messeplaner_basislibrary.MeineMesseActivity;
import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.standins.StandInServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in from Meine Messe against the MESSE_MERKLISTE stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public TemporaryFolder daten = new TemporaryFolder();
    private StandInServers servers;

    @Before
    public void starte() throws Exception {
        servers = TestApp.startStandIns(daten.getRoot(), -1);
        // One user, anna with password geheim, matching the logins below. bert is therefore
        // unknown.
        TestApp.schreibe(servers.getUsersFile(), "anna:geheim\n");
    }

    @After
    public void stoppe() {
        servers.close();
    }

    @Test
    public void bekannterBenutzerMeldetSichAnUndAb() {
        // Snapshot of the existing cache threads, so that only queues created during this test are
        // counted later.
        Set<Thread> warteschlangenVorher = warteschlangen();
        MeineMesseActivity meineMesse = Robolectric.buildActivity(MeineMesseActivity.class).setup().get();
        meineMesse.findViewById(R.id.button_jetzt_anmelden).performClick();
        Intent intent = shadowOf(meineMesse).getNextStartedActivity();
        LoginActivity login = anmelden(intent, "anna", "geheim");

        // LoginActivity finishing itself marks the successful login.
        assertTrue(TestApp.warteBis(login::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("anna", new LoginCredentialManager().getUsername());
        // the background sync has started and sent the watchlist
        assertTrue(TestApp.warteBis(() -> TestApp.context().getSharedPreferences("allgemein", 0).contains("merkliste_last_update")));
        // The result is passed back by hand with receiveResult; the welcome toast and the button
        // swap follow from it.
        shadowOf(meineMesse).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(meineMesse.getString(R.string.willkommen), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, meineMesse.findViewById(R.id.button_jetzt_anmelden).getVisibility());
        assertEquals(View.VISIBLE, meineMesse.findViewById(R.id.button_synchronisieren).getVisibility());
        for (int sync = 0; sync < 2; sync++) {
            // The key is removed before each click, so its return shows that this sync ran. Two
            // rounds check that syncing can repeat.
            TestApp.context().getSharedPreferences("allgemein", 0).edit().remove("merkliste_last_update").commit();
            meineMesse.findViewById(R.id.button_synchronisieren).performClick();
            assertTrue(TestApp.warteBis(() -> TestApp.context().getSharedPreferences("allgemein", 0).contains("merkliste_last_update")));
        }
        // login, background sync and both syncs went through one request queue
        Set<Thread> neu = warteschlangen();
        neu.removeAll(warteschlangenVorher);
        // Exactly one new CacheDispatcher thread, so one new queue served every request.
        assertEquals(1, neu.size());

        meineMesse.findViewById(R.id.button_abmelden).performClick();
        // Signing out clears the login and shows the sign-in button again.
        assertFalse(new LoginCredentialManager().isLooggedInUser());
        assertEquals(View.VISIBLE, meineMesse.findViewById(R.id.button_jetzt_anmelden).getVisibility());
    }

    @Test
    public void falschesPasswortWirdAbgewiesen() {
        LoginActivity login = anmelden(new Intent(TestApp.context(), LoginActivity.class), "anna", "falsch");

        assertTrue(TestApp.warteBis(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("Das hat nicht geklappt", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(new LoginCredentialManager().isLooggedInUser());
        // A failed login creates no watchlist file for anna.
        assertFalse(new File(daten.getRoot(), "merkliste/anna.json").exists());

        int[] fehler = new int[1];
        // Calls LoginManager directly so the error code reaches the callback. fehler is an array
        // so the anonymous class can write to it.
        new LoginManager(new LoginInterface() {
            public void onSuccessLogin() {
            }

            public void onFailureLogin(int errorcode, String errormessage) {
                fehler[0] = errorcode;
            }
        }).isValidUser("bert", "geheim");
        // The unknown user is refused with code 401.
        assertTrue(TestApp.warteBis(() -> fehler[0] == 401));
    }

    /** Each Volley request queue has one cache thread. */
    private static Set<Thread> warteschlangen() {
        // Keeps only the live threads that are Volley CacheDispatcher instances.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof CacheDispatcher).collect(Collectors.toSet());
    }

    private static LoginActivity anmelden(Intent intent, String name, String passwort) {
        // Fills both fields and clicks login without waiting; each caller waits for its own
        // outcome.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText(passwort);
        login.findViewById(R.id.login).performClick();
        return login;
    }
}
