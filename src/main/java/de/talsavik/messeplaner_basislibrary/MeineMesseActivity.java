/*
 * Shows the "my fair" screen inside the base drawer frame and switches its login, register,
 * sign-off and sync buttons between a logged-in set and a logged-out set. checkLoginState
 * recomputes these buttons in onCreate and onResume, on each drawer slide, after a successful
 * login result and after signing off. Login starts LoginActivity with request code 1, registration
 * opens a language-dependent web page, and sync reuses the base class progress dialog and JSON
 * callbacks.
 */
package de.talsavik.messeplaner_basislibrary;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.login.LoginActivity;
import de.talsavik.messeplaner_basislibrary.login.LoginCredentialManager;
import de.talsavik.messeplaner_basislibrary.meineMesse.TermineActivity;
import de.talsavik.messeplaner_basislibrary.meineMesse.meineEvents.EventsActivity;
import de.talsavik.messeplaner_basislibrary.merkliste.MerklistenActivity;
import de.talsavik.messeplaner_basislibrary.merkliste.MerklistenManager;
import de.talsavik.messeplaner_basislibrary.notizen.NotizlistenActivity;
import de.talsavik.messeplaner_basislibrary.update.ConfigManager;

import java.util.Locale;

public class MeineMesseActivity extends BaseActivity {

    private static final String TAG = MeineMesseActivity.class.getName();
    /**
     * onClickRegistrieren opens this German page in a browser, and uses the English one below for
     * any other device language.
     */
    private static final String REGISTER_LINK_GERMAN = "https://www.fair-portal.example/weltleitmesse/ausstellerliste/meine-messe/";
    private static final String REGISTER_LINK_ENGLISH = "https://www.fair-portal.example/world-trade-fair/exhibitor-list/my-trade-fair/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already inflated content_meine_messe into the stub, so the buttons
        // looked up in checkLoginState exist at this point.
        checkLoginState();
    }

    private void checkLoginState()
    {
        // Anmeldung soll aktiviert werden ?
        if((new ConfigManager(MeineMesseActivity.this)).displayLogin()){
            // es wird unterschieden ob der Benutzer angemeldet ist oder noch nicht !
            LoginCredentialManager lcm = new LoginCredentialManager();
            // The buttons are looked up only when login is enabled; if the config disables login,
            // all four keep the visibility set in the layout.
            Button anmeldenBtn = (Button) findViewById(R.id.button_jetzt_anmelden);
            Button registrierenBtn = (Button) findViewById(R.id.button_registrieren);
            Button logoffBtn = (Button) findViewById(R.id.button_abmelden);
            Button refreshBtn = (Button) findViewById(R.id.button_synchronisieren);

            // A logged-in user sees only sign-off and sync, and a logged-out user sees only login
            // and register.
            if(lcm.isLooggedInUser()){
                anmeldenBtn.setVisibility(View.GONE);
                registrierenBtn.setVisibility(View.GONE);
                logoffBtn.setVisibility(View.VISIBLE);
                refreshBtn.setVisibility(View.VISIBLE);
            }else{
                anmeldenBtn.setVisibility(View.VISIBLE);
                registrierenBtn.setVisibility(View.VISIBLE);
                logoffBtn.setVisibility(View.GONE);
                refreshBtn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        checkLoginState();
    }

    public void onClickMerklisteAussteller(View v) {
        startActivity(new Intent(this, MerklistenActivity.class));
    }

    public void onClickNotizen(View v) {
        startActivity(new Intent(this, NotizlistenActivity.class));
    }

    @Override
    protected int getLayoutForViewStub() {
        return R.layout.content_meine_messe;
    }

    @Override
    protected void checkNavigationDrawer()
    {
        // Drawer slides also refresh the screen's buttons, so a login or logout done from the
        // drawer shows up here too.
        super.checkNavigationDrawer();
        checkLoginState();
    }

    @Override
    protected Integer getBannerView() {

        return R.id.imageViewBannerMeineMesse;
    }

    @Override
    protected String getBannerTarget(){

        return  "meine_messe";
    }

    public void onClickMeineEvents(View view) {
        startActivity(new Intent(this, EventsActivity.class));
    }

    public void onClickMeineTermine(View v) {
        startActivity(new Intent(this, TermineActivity.class));
    }

    public void onClickAnmelden(View v) {
        Intent i = new Intent(this, LoginActivity.class);
        startActivityForResult(i, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the request code used by onClickAnmelden and by the drawer's login item; a
        // cancelled login leaves the buttons unchanged and shows no greeting.
        if (1 == requestCode && (RESULT_OK == resultCode)) {
            checkLoginState();
            String text = getString(R.string.willkommen);
            Toast toast = Toast.makeText(getApplicationContext(),
                    text, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    public void onClickRegistrieren(View v) {
        String link = REGISTER_LINK_GERMAN;
        // Only the language part is compared, so for example de_AT or de_CH give the German link,
        // while en_US or fr_FR give the English one.
        if (!Locale.getDefault().getLanguage().equals(new Locale("de").getLanguage())) {
            link = REGISTER_LINK_ENGLISH;
        }
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        startActivity(i);
    }

    public void onClickAbmelden(View v) {
        LoginCredentialManager lm = new LoginCredentialManager();
        lm.signOff();
        ((MesseApplication)getApplicationContext()).stopBackgroundSync();
        // The buttons are refreshed right away instead of waiting for the next onResume.
        checkLoginState();
    }

    public void onClickSynchronisieren(View v) {
        // sync starten
        try{
            initAndStartProgessDialog();
            new MerklistenManager().startSync(this);
        }catch (Exception ex){
            // When starting the sync throws, no JSON callback will arrive, so the dialog is closed
            // here.
            dismissProgressDialog();
            Log.e(TAG,ex.toString());
        }
    }
}
