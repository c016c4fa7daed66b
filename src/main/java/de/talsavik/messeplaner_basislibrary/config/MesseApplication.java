/*
 * Application subclass that sets up process-wide state: onCreate stores the application context in
 * a static field, runs the initConfig hook, starts a recurring MerklistenManager sync for a
 * logged-in user, and seeds the favoriten preferences once. Static accessors hand out lazily
 * created config and AppData objects built on that context. The remaining public methods return
 * defaults that subclasses can override, and getHallenIntent picks a Hallenplan activity from the
 * configured format. It also receives JSON responses and passes them to MerklistenManager.
 */
package de.talsavik.messeplaner_basislibrary.config;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import de.talsavik.messeplaner_basislibrary.DB.AppData;
import de.talsavik.messeplaner_basislibrary.DB.DataBaseHelper;
import de.talsavik.messeplaner_basislibrary.MainActivity;
import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.messeplaner_basislibrary.hallenplaene.HallenuebersichtActivity;
import de.talsavik.messeplaner_basislibrary.hallenplaene.geojson.GeoJsonActivity;
import de.talsavik.messeplaner_basislibrary.hallenplaene.html.HtmlHallenplanActivity;
import de.talsavik.messeplaner_basislibrary.hallenplaene.kml.KmlHallenplanActivity2;
import de.talsavik.messeplaner_basislibrary.login.LoginCredentialManager;
import de.talsavik.messeplaner_basislibrary.merkliste.MerklistenManager;
import de.talsavik.messeplaner_basislibrary.network.VolleyJsonRespondsListener;
import de.talsavik.messeplaner_basislibrary.update.HallenUpdateManager;
import de.talsavik.messeplaner_basislibrary.update.UpdateInfo;
import de.talsavik.messeplaner_basislibrary.util.LogUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Base Application Class
 */
public class MesseApplication extends MultiDexApplication implements VolleyJsonRespondsListener {
    private final static String TAG = LogUtils.makeLogTag(MesseApplication.class);

    /**
     * Static copy of the application context, null until onCreate runs; getAppData would build
     * AppData with null if called earlier.
     */
    private static Context mContext;
    /**
     * Created on the first getConfigData call and reused afterwards.
     */
    private static MesseAppConfig MesseAppConfigData;
    private static AppData appData;
    /**
     * One worker thread, so sync runs never overlap; under scheduleAtFixedRate a run longer than
     * the period delays the next one instead of running alongside it.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Handle of the scheduled sync, which is null before the first start and cancelled after a
     * stop; startBackgroundSync schedules only in one of these two states.
     */
    private ScheduledFuture sf_sync_messe;

    /**
     * With an initial delay of 0, runs start at 0, 15, 30 minutes and so on after scheduling.
     */
    static public final int SYNC_EVERY_MINUTES = 15;

    public static MesseAppConfig getConfigData() {
        if (MesseAppConfigData == null) {
            MesseAppConfigData = new MesseAppConfig();
        }
        return MesseAppConfigData;
    }

    public static AppData getAppData() {
        if (appData == null) {
            appData = new AppData(mContext);
        }
        return appData;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must come first, because the sync task and getAppData read the static context.
        mContext = getApplicationContext();
        // The hook runs before the sync start and the favoriten seeding, so both see whatever a
        // subclass sets up there.
        initConfig();
        startBackgroundSync();
        checkAndCreateWatchlist_Shared_Prefs();
        checkAndCreateWatchlist_JSON();



    }

    // startet den Hintergrundsync, sofern ein Nutzer aktiv ist und der Hintergrundthread noch nicht aktiv ist
    public void startBackgroundSync() {
        if (new LoginCredentialManager().isLooggedInUser()) {
            // This check keeps repeated calls from scheduling a second task on the same scheduler.
            if (sf_sync_messe == null || sf_sync_messe.isCancelled()) {
                registerBackgroundThread();
            }
        }
    }

    // stoppt den Hintergrundsync, sofern kein Nutzer aktiv ist und der Hintergrundthread noch aktiv ist
    public void stopBackgroundSync() {
        // Only a logged-out state cancels; while a user is logged in this call does nothing.
        if (new LoginCredentialManager().isLooggedInUser() == false) {
            if (sf_sync_messe != null && sf_sync_messe.isCancelled() == false) {
                unregisterBackgroundThread();
            }
        }
    }

    protected void initConfig() {
    }

    public String getFileproviderAsString() {
        return "de.talsavik.messeplaner_basislibrary.fileprovider";
    }

    /**
     * 0 is never a valid Android resource id, so it signals that no logo is set.
     */
    public int getMesseLogo() {
        return 0;
    }

    public String prepareHallenfilter(String hallenfilter) {
        return hallenfilter;
    }

    /**
     * The default ignores standName and returns hallenkey unchanged.
     */
    public String getHallenplanKey(String hallenkey, String standName) {
        return hallenkey;
    }

    public Class getStartseitenActivity() {
        return MainActivity.class;
    }

    /**
     * If getFilesDir().getPath() is "/x/files", the result is "/x/files/update/", with a trailing
     * slash so file names can be appended directly.
     */
    public String getUpdatePath() {
        return getFilesDir().getPath() + "/" + "update/";
    }

    // Update
    public UpdateInfo getUpdateInfo() {
        return new UpdateInfo();
    }

    public Intent getHallenIntent(Context context) {
        HallenUpdateManager hum = new HallenUpdateManager(context);
        if (hum.isHallenplanActive()) {
            // Putting the constant first makes equals handle a null format, which, like any
            // unknown value, ends in HallenuebersichtIntent.
            String hallenplanformat = getConfigData().getHallenplanFormat();
            if (AppConstants.HALLENPLAN_FORMAT_KML.equals(hallenplanformat)) {
                return new Intent(context, KmlHallenplanActivity2.class);
            } else if (AppConstants.HALLENPLAN_FORMAT_GEOJSON.equals(hallenplanformat)) {
                return new Intent(context, GeoJsonActivity.class);
            } else if (AppConstants.HALLENPLAN_FORMAT_HTML.equals(hallenplanformat)) {
                return new Intent(context, HtmlHallenplanActivity.class);
            } else {
                return HallenuebersichtIntent(context);
            }
        } else {
            // This branch builds the intent directly, so an override of HallenuebersichtIntent
            // affects only the unknown-format case above.
            return new Intent(context, HallenuebersichtActivity.class);
        }
    }

    public Intent HallenuebersichtIntent(Context context) {
        return new Intent(context, HallenuebersichtActivity.class);
    }

    public String prepareHallenStringDoppelpunkt(String hallenname) {
        // No separator is added, so any colon or space must be part of the string resource itself.
        return getString(R.string.halle_doppelpunkt) + hallenname;
    }

    public String prepareHallenStringDoppelLeerzeichen(String hallenname) {
        return getString(R.string.halle_leerzeichen) + hallenname;
    }

    public DataBaseHelper getDBHelper() {
        // This always throws, so a subclass must override it to supply a helper.
        throw new NullPointerException("DataBaseHelper getDBHelper - muss überschrieben werden");
    }

    private void registerBackgroundThread() {
        // Initial delay 0 starts the first sync at once on the scheduler thread.
        sf_sync_messe = scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // The catch matters, because an exception escaping run would suppress all later
                // executions of a fixed-rate task.
                try {
                    new MerklistenManager().startSync(getContext());
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }
            }
        }, 0, MesseApplication.SYNC_EVERY_MINUTES, TimeUnit.MINUTES);
    }

    private void unregisterBackgroundThread() {
        if (sf_sync_messe != null) {
            // Passing false lets a sync already in progress finish instead of interrupting it; the
            // future then reports cancelled, so startBackgroundSync can schedule again.
            sf_sync_messe.cancel(false);
        }
    }

    @Override
    public void onSuccessJson(JSONObject response) {
        MerklistenManager mh = new MerklistenManager();
        // setLastUpdate runs only after syncMerklisteFromJson returns, so a throw during the sync
        // leaves the last-update mark untouched.
        mh.syncMerklisteFromJson(response.toString());
        mh.setLastUpdate();
    }


    /**
     * The failure is dropped; the response code and message are not used.
     */
    @Override
    public void onFailureJson(int responseCode, String errorMessage) {

    }

    private void checkAndCreateWatchlist_Shared_Prefs(){
        SharedPreferences prefs = getSharedPreferences(AppConstants.SHARED_PREF_ALLGEMEIN, MODE_PRIVATE);
        // The flag stores the commit result, so a failed write leaves it false and the seeding is
        // tried again on the next start.
        if(!prefs.getBoolean("initWatchlist", false)) {
            boolean resultInitWatchlist = initWatchlist_Shared_Prefs();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("initWatchlist", resultInitWatchlist);
            editor.apply();
        }
    }

    private boolean initWatchlist_Shared_Prefs() {
        SharedPreferences.Editor watchListEditor = getSharedPreferences(AppConstants.SHARED_PREF_FAVORITEN, MODE_PRIVATE).edit();
        String AppHauptsponsorAusstellerId = getConfigData().getAppHauptsponsorAusstellerID();
        if (!(AppHauptsponsorAusstellerId == null || AppHauptsponsorAusstellerId.isEmpty())) {
            // The ID serves as both key and value; null or empty IDs are skipped, and two equal
            // IDs yield a single entry.
            watchListEditor.putString(AppHauptsponsorAusstellerId, AppHauptsponsorAusstellerId);
        }
        String AppErstellerAusstellerId = getConfigData().getAppErstellerAusstellerID();
        if (!(AppErstellerAusstellerId == null || AppErstellerAusstellerId.isEmpty())) {
            watchListEditor.putString(AppErstellerAusstellerId, AppErstellerAusstellerId);
        }
        // commit writes synchronously and returns whether it succeeded, which the caller stores as
        // the flag.
        return watchListEditor.commit();
    }

    /**
     * Empty, so its call in onCreate has no effect here.
     */
    private void checkAndCreateWatchlist_JSON(){
    }

    public static Context getContext() {
        return mContext;
    }
}
