/*
 * Builds the shared screen frame for the app's activities: a toolbar with a navigation drawer,
 * plus a ViewStub that is filled with the layout a subclass picks through getLayoutForViewStub.
 * onCreate sets activity_base, wires the drawer, inflates the stub and only then looks for an
 * optional banner, because the banner view normally sits in the subclass content. Drawer taps go
 * to onNavigationItemSelected, which mostly starts other activities. Login-related menu items are
 * recomputed on every drawer slide. The watch list sync shows baseProgressDialog, and the JSON
 * callbacks close it.
 */
package de.talsavik.messeplaner_basislibrary;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import de.talsavik.messeplaner_basislibrary.Unsorted.BannerManager;
import de.talsavik.messeplaner_basislibrary.banner.Banner;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.hallenplaene.HallenlistuebersichtActivity;
import de.talsavik.messeplaner_basislibrary.hallenplaene.HallenuebersichtActivity;
import de.talsavik.messeplaner_basislibrary.informationen.InformationenActivity;
import de.talsavik.messeplaner_basislibrary.login.LoginActivity;
import de.talsavik.messeplaner_basislibrary.login.LoginCredentialManager;
import de.talsavik.messeplaner_basislibrary.merkliste.MerklistenManager;
import de.talsavik.messeplaner_basislibrary.network.VolleyJsonRespondsListener;
import de.talsavik.messeplaner_basislibrary.stellenmarkt.GruenerStellenmarktActivity;
import de.talsavik.messeplaner_basislibrary.update.ConfigManager;
import de.talsavik.messeplaner_basislibrary.update.HallenUpdateManager;
import de.talsavik.messeplaner_basislibrary.update.UpdateActivity;
import de.talsavik.messeplaner_basislibrary.util.LogUtils;

import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, VolleyJsonRespondsListener {
    private static final String TAG = LogUtils.makeLogTag(BaseActivity.class);

    /**
     * Stays null until a sync first starts, which is why dismissProgressDialog checks for null
     * before dismissing.
     */
    private ProgressDialog baseProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity_base layout holds the toolbar, drawer_layout, nav_view and layout_stub ids
        // used below, so it has to be set before initNavigation and inflateViewStub look them up.
        setContentView(R.layout.activity_base);
        initNavigation();

        inflateViewStub();
        // The ImageView id from getBannerView normally lives in the subclass content layout, and
        // findViewById returns null for it until the stub has been inflated.
        checkBanner();
    }

    /**
     * Read once, during onCreate; MeineMesseActivity returns content_meine_messe and
     * PremiumdetailActivity returns content_premiumdetail here.
     */
    protected int getLayoutForViewStub(){
        return R.layout.content_base;
    }

    /**
     * Das ViewStub (R.id.layout_stub) wird mit dem Layout aus
     * getLayoutForViewStub() befüllt, das ableitende Activities überschreiben können.
     */
    private void inflateViewStub(){
        ViewStub stub = (ViewStub) findViewById(R.id.layout_stub);
        stub.setLayoutResource(getLayoutForViewStub());
        // ViewStub.inflate replaces the stub in the view tree, so this can run only once per
        // activity instance.
        stub.inflate();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first, and leaves the activity only when the drawer is
        // already closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Daten des Navigation Drawers
     * Es wird intialisert welche Menupunkte angezeigt werden sollen
     */
    protected void checkNavigationDrawer(){
        // This runs on every drawer slide event, so it can run many times during one drag; any
        // exception, such as findItem returning null for a missing id, is logged instead of
        // crashing the drag.
        try{
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            Menu menu = navigationView.getMenu();

            // soll der Hallenplann angezeigt werden ?
            if(!(new ConfigManager(BaseActivity.this)).displayButtonHallenplan()){
                // This only hides the item and never shows it again, so when the config allows the
                // hall plan the item keeps the visibility set in the menu resource.
                MenuItem tmpItem = menu.findItem(R.id.nav_hallenplaene);
                tmpItem.setVisible(false);
            }

            // Soll der Login dargestellt werden ?
            checkNavigationDrawer_Login(menu);
        }catch (Exception ex) {
            String errorText = ex.toString();
            Log.e(TAG, errorText);
        }
    }

    /**
     * The menu is touched only when the config enables login; otherwise the login, logout and sync
     * items keep their menu resource visibility. When a user is logged in, login is hidden and
     * logout plus watch list sync are shown, and when logged out it is the reverse.
     */
    private void checkNavigationDrawer_Login(Menu menu)
    {
        if((new ConfigManager(BaseActivity.this)).displayLogin()){
            // Anmeldung soll aktiviert werden
            if(new LoginCredentialManager().isLooggedInUser()){
                MenuItem doNotShow = menu.findItem(R.id.nav_login);
                doNotShow.setVisible(false);
                MenuItem doShow = menu.findItem(R.id.nav_logout);
                doShow.setVisible(true);
                doShow = menu.findItem(R.id.nav_sync_watchlist);
                doShow.setVisible(true);
            }else{
                MenuItem doNotShow = menu.findItem(R.id.nav_login);
                doNotShow.setVisible(true);
                MenuItem doShow = menu.findItem(R.id.nav_logout);
                doShow.setVisible(false);
                doShow = menu.findItem(R.id.nav_sync_watchlist);
                doShow.setVisible(false);
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Handle navigation view item clicks here.
        int id = menuItem.getItemId();

        if (id == R.id.nav_start) {
            // The start page class comes from the application object, so the app module decides
            // which screen is home; the cast requires the app's Application to be a
            // MesseApplication.
            Class cl = ((MesseApplication) getApplicationContext()).getStartseitenActivity();
            startActivity(new Intent(this, cl));
        } else if (id == R.id.nav_aussteller) {
            startActivity(new Intent(this, AusstellerActivity.class));
        } else if (id == R.id.nav_programm_und_news) {
            startActivity(new Intent(this, ProgrammUndNewsActivity.class));

        } else if (id == R.id.nav_hallenplaene) {
            // isHallenplanActive picks between the list of hall plan images and the detail-based
            // hall overview.
            if((new HallenUpdateManager(this)).isHallenplanActive()){
                // Hallenplan als Image soll verwendet werden
                startActivity(new Intent(this, HallenlistuebersichtActivity.class));
            }else{
                // Hallenplan soll über die Detailsichten dargestellt werden
                startActivity(new Intent(this, HallenuebersichtActivity.class));
            }
        } else if (id == R.id.nav_meine_messe) {
            startActivity(new Intent(this, MeineMesseActivity.class));
        } else if (id == R.id.nav_information) {
            startActivity(new Intent(this, InformationenActivity.class));
        } else if (id == R.id.nav_gruener_stellenmarkt) {
            startActivity(new Intent(this, GruenerStellenmarktActivity.class));
        } else if (id == R.id.nav_login) {
            Intent i = new Intent(this, LoginActivity.class);
            // Request code 1 is the code MeineMesseActivity.onActivityResult checks for a
            // successful login.
            startActivityForResult(i, 1);
        } else if (id == R.id.nav_logout) {
            LoginCredentialManager lm = new LoginCredentialManager();
            // After signing off, background sync is stopped; the menu items switch back to the
            // logged-out set on the next drawer slide.
            lm.signOff();
            ((MesseApplication)getApplicationContext()).stopBackgroundSync();
        }        else if (id == R.id.nav_daten_aktualisieren) {
            Intent i = new Intent(this, UpdateActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_sync_watchlist) {
            // Synchronisiere Merkliste
            try{
                // The dialog is shown before the sync starts, and onSuccessJson or onFailureJson
                // close it when the sync finishes.
                initAndStartProgessDialog();
                new MerklistenManager().startSync(this);
            }catch (Exception ex){
                this.baseProgressDialog.dismiss();
                Log.e(TAG,ex.toString());
            }
        }


        // Every handled or unhandled selection closes the drawer and reports the item as handled
        // by returning true.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }



    /**
     * Each call creates a new dialog and overwrites the field, so dismissProgressDialog can reach
     * only the latest one.
     */
    void initAndStartProgessDialog() {
        this.baseProgressDialog = new ProgressDialog(this);
        this.baseProgressDialog.setMessage(getString(R.string.synchronisereMeineMesse));
        this.baseProgressDialog.show();
    }

    private void initNavigation() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState has to run after the toggle is attached, so the toolbar icon matches the
        // drawer's current open or closed state.
        toggle.syncState();

        // Item visibility is recomputed on each slide step rather than once, so login or config
        // changes made elsewhere show up the next time the user pulls the drawer.
        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset){
                checkNavigationDrawer();
            }

            @Override
            public void onDrawerClosed(View drawerView){
                // do nothing
            }
            @Override
            public void onDrawerOpened(View drawerView){
                // do nothing
            }
            @Override
            public void onDrawerStateChanged(int SlideState){
                // do nothing
            }

        });

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Routes taps on drawer items to onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);
    }

    private void checkBanner() {
        // Banner wird nur dargestellt, wenn Daten zum Banner registriert sind
        String bannerTarget = getBannerTarget();

        // With the default empty target, the base class shows no banner. A subclass needs both a
        // non-empty target and a positive view id, and a layout without that id gives null and is
        // skipped.
        if (!bannerTarget.isEmpty()){
            Integer bannerView = getBannerView();
            if (bannerView > 0){
                ImageView bannerImage = (ImageView) findViewById(bannerView);
                if(bannerImage!=null){
                    BannerManager manager = new BannerManager(this);
                    manager.setBanner(bannerImage, bannerTarget);
                }
            }
        }
    }

    /**
     * Überschreibe diese Funktion in der ableitenden Klasse und stelle
     * R.id.xyz zur Verfügung, wenn ein Banner gewünscht wird
     *
     * @return never null
     */
    protected Integer getBannerView(){

        return 0;
    }

    /**
     * Überschreibe diese Funktion in der ableitenden Klasse und stelle
     * banner_target zur Verfügung, wenn ein Banner gewünscht wird
     *
     * @return never null
     */
    protected String getBannerTarget(){

        return "";
    }

    public void onClickBanner(View v) {
        // Uses the same target as checkBanner, so with the default empty target a click does
        // nothing.
        String bannerTarget = getBannerTarget();

        if (!bannerTarget.isEmpty()){
            Banner banner = new Banner(this, bannerTarget);
            banner.handleClick();
        }
    }

    @Override
    public void onSuccessJson(JSONObject response) {
        // The dialog is closed before the response is parsed. setLastUpdate runs only if
        // syncMerklisteFromJson returns without throwing.
        dismissProgressDialog();
        MerklistenManager merklistenManager = new MerklistenManager();
        merklistenManager.syncMerklisteFromJson(response.toString());

        merklistenManager.setLastUpdate();
    }

    @Override
    public void onFailureJson(int responseCode, String errorMessage) {
        // Fehler
        dismissProgressDialog();
        Toast toast = Toast.makeText(getApplicationContext(),
                "Fehler: " + errorMessage, Toast.LENGTH_LONG);
        // The error toast is centred vertically and shows the message from the failed request
        // after the "Fehler: " prefix.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    void dismissProgressDialog() {
        // This is null only when no sync has been started in this activity yet.
        if (baseProgressDialog != null){
            baseProgressDialog.dismiss();
        }
    }

    void displayButton(boolean isDisplay, Button button) {
        // An exception, such as a null button, is logged and the visibility is left unchanged;
        // GONE also frees the button's layout space, unlike INVISIBLE.
        try {
            if(isDisplay){
                button.setVisibility(View.VISIBLE);
            }else{
                button.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            String errorText = ex.toString();
            Log.e(TAG, errorText);
        }
    }
}
