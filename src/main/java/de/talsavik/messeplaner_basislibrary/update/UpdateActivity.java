/*
 * Shows the state of the app's data update and lets the user search for, install or remove one.
 * onCreate loads the installed update's info through UpdateDatamanager, shows it, and compares it
 * with the info of an already downloaded update. The search button runs DownloadDataTask, which
 * fetches the server info into ftpUpdateInfo off the UI thread. Install passes that info to
 * FtpManager on a plain thread, shows progress through Dmgr_manager_callback_callback and upgrades
 * the database on success; remove deletes the update folder and restores the database. The ready
 * flag turns the install button into a close button once an action has begun or finished.
 */
package de.talsavik.messeplaner_basislibrary.update;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.talsavik.messeplaner_basislibrary.BaseActivity;
import de.talsavik.messeplaner_basislibrary.DB.DatabaseManager;
import de.talsavik.messeplaner_basislibrary.R;

/**
 * Implements Dmgr_manager_callback so it can be handed to ftpManager.EventNotifier and show
 * install progress.
 */
public class UpdateActivity extends BaseActivity implements Dmgr_manager_callback {

    private static final String TAG = "de.talsavik.messeplaner_basislibrary.update.UpdateActivity";

    // Element die im Layout angezeigt werden
    private Button btnSearchUpdate;
    private Button btnInstallUpdate;
    private Button btnRemoveUpdate;
    private TextView txtViewInstallUpdate;
    private TextView txtViewRemoveUpdate;
    private ProgressBar progressBarUpdate;

    private FtpManager ftpManager;
    private UpdateDatamanager updateManager;

    /**
     * Written by the install thread and read in the Runnable it posts to the UI thread; an empty
     * string means the install succeeded.
     */
    private String errormessage = "";

    /**
     * ftpUpdateInfo is assigned only in DownloadDataTask, so installing relies on a search having
     * run first; localUpdateInfo is loaded once in onCreate.
     */
    private UpdateInfo ftpUpdateInfo;
    private UpdateInfo localUpdateInfo;

    /**
     * Once true, the next tap on the install button finishes the activity instead of installing.
     */
    private boolean ready;

    /**
     * alle verwendeten Elemente ausblenden
     */
    private void hideall()
    {
        // The search button is left visible; callers then show only the views for the next state.
        progressBarUpdate.setVisibility(View.GONE);
        txtViewInstallUpdate.setVisibility(View.GONE);
        btnInstallUpdate.setVisibility(View.GONE);
        txtViewRemoveUpdate.setVisibility(View.GONE);
        btnRemoveUpdate.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // alle Elemente im Layout
        getAllLayoutElements();

        ftpManager = new FtpManager(this);
        updateManager = new UpdateDatamanager(this);

        // infos zum installierten Update
        localUpdateInfo = updateManager.updateinfoFromLocal();

        txtViewInstallUpdate.setVisibility(View.GONE);

        // localUpdateInfo must be loaded before these three calls, because each of them reads it.
        displayInstalledUpdateInfo();

        // When the installed info is not local data, this replaces the text just set with a
        // removal prompt and shows the remove button.
        isFtpUpdateInstalled();

        // Compares with the downloaded update info on disk, not with the server; the server is
        // only asked when the search button is used.
        checkForUpdate();
    }

    /**
     * Wird aufgerufen wenn SearchUpdate Button geklickt wird
     *
     * @param view
     */
    public void onSearchUpdateButton(View view) {
        // A new task on each click, because an AsyncTask instance can be executed only once.
        new DownloadDataTask().execute();
    }

    /**
     * Wird aufgerufen zum installieren eines Updates
     *
     * @param view
     */
    public void onInstallUpdateButton(View view) {

        // ready is set as soon as installation starts, so any later tap, including one during
        // installation, closes the activity.
        if (ready) {
            this.finish();
            return;
        }

        ready = true;

        hideall();

        progressBarUpdate.setVisibility(View.VISIBLE);

        txtViewInstallUpdate.setText(getString(R.string.update_wird_geladen));
        txtViewInstallUpdate.setVisibility(View.VISIBLE);

        Thread myThread = new Thread(new Runnable() { //Create a new anonymous thread
            @Override
            public void run() {
                // Registers this activity as the progress listener before handleZipUpdate runs.
                ftpManager.EventNotifier(UpdateActivity.this);
                if (ftpManager.handleZipUpdate(ftpUpdateInfo)) {
                    errormessage = "";
                } else {
                    errormessage = getString(R.string.updatefehler);
                    // A failed install deletes the whole update folder, so later file lookups fall
                    // back to the app assets instead of a partial update.
                    updateManager.dataManager_removeUpdate();
                }

                // Views may only be touched on the UI thread, so the result is shown from a posted
                // Runnable.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideall();

                        txtViewRemoveUpdate.setVisibility(View.VISIBLE);

                        if (!errormessage.isEmpty()) {
                            txtViewRemoveUpdate.setText(errormessage);
                        }
                        else {
                            txtViewRemoveUpdate.setText(getString(R.string.update_wurde_installiert));

                            DatabaseManager dbm = new DatabaseManager(UpdateActivity.this);

                            // The database is upgraded only after a successful install, and on the
                            // UI thread.
                            dbm.upgradeDataBase();
                        }
                        // The install button is reused as a close button; ready is already true,
                        // so tapping it finishes the activity.
                        btnInstallUpdate.setVisibility(View.VISIBLE);
                        btnInstallUpdate.setText(R.string.schliessen);
                    }
                });
            }
        });
        myThread.start();  //start Thread
    }

    /**
     * Wird aufgerufen zum entfernen eines installierten Updates
     *
     * @param view
     */
    public void onRemoveUpdateButton(View view) {

        // Set first so that the install button shown below acts as a close button.
        ready = true;

        // Deleting the folder and restoring the database both run synchronously on the UI thread.
        updateManager.dataManager_removeUpdate();

        DatabaseManager dbm = new DatabaseManager(UpdateActivity.this);

        dbm.restoreDataBase();

        hideall();

        txtViewRemoveUpdate.setVisibility(View.VISIBLE);

        txtViewRemoveUpdate.setText(getString(R.string.update_wurde_entfernt));
        btnInstallUpdate.setVisibility(View.VISIBLE);
        btnInstallUpdate.setText(R.string.schliessen);
    }

    /**
     * Update Anzeigen
     * @param prozent
     * @param message
     */
    @Override
    public void Dmgr_manager_callback_callback(final long prozent, final String message) {
        // Called from the install thread, so the views are updated through runOnUiThread, which is
        // why the parameters are final.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // prozent is already a percentage computed in unzip, e.g. 50 for half of the
                // total.
                progressBarUpdate.setProgress((int) prozent);
                txtViewInstallUpdate.setText(message);
            }
        });
    }

    /**
     * Update Informationen von Local anzeigen
     */
    private void displayInstalledUpdateInfo() {

        // The format string gets the counter as its first argument and the date as its second.
        String tmpS = String.format(getBaseContext().getResources().getString(R.string.update_installiert),
                localUpdateInfo.getUpdateCounter(), localUpdateInfo.getUpdateDate());

        txtViewRemoveUpdate = (TextView) findViewById(R.id.txtViewRemoveUpdate);

        txtViewRemoveUpdate.setText(tmpS);
    }

    /**
     * UpdateInformationen von FTP anzeigen
     *
     * @param inf
     */
    private void displayFtpUpdateInfo(UpdateInfo inf) {
        // Any failure, such as a null inf, is only logged and leaves the views as they were.
        try {
            String tmp = String.format(getBaseContext().getResources().getString(R.string.update_verfuegbar),
                    inf.getUpdateCounter(), inf.getUpdateDate());

            btnInstallUpdate = (Button) findViewById(R.id.btnInstallUpdate);
            btnInstallUpdate.setVisibility(View.VISIBLE);

            txtViewInstallUpdate = (TextView) findViewById(R.id.txtViewInstallUpdate);

            txtViewInstallUpdate.setText(tmp);
            txtViewInstallUpdate.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.e(TAG, "displayFtpUpdateInfo: " + e);
        }
    }

    /**
     * es ist kein Update auf dem FTP vorhanden
     */
    private void hideFtpUpdateInfo() {
        // Shows the install text view with a no-update message; the visibility of the install
        // button is not changed.
        String tmp = getBaseContext().getResources().getString(R.string.update_nicht_vorhanden);

        txtViewInstallUpdate = (TextView) findViewById(R.id.txtViewInstallUpdate);

        txtViewInstallUpdate.setText(tmp);
        txtViewInstallUpdate.setVisibility(View.VISIBLE);
    }

    /**
     * Prüfen ob lokal ein alternatives Update installiert ist
     */
    private void isFtpUpdateInstalled() {
        // wenn keine lokalen Daten
        if (!localUpdateInfo.isLocalData()) {
            // localData is set false by UpdateDatamanager.updateinfoFromStream after a successful
            // parse, so here it means an installed update's update.xml was read.
            btnRemoveUpdate = (Button) findViewById(R.id.btnRemoveUpdate);
            btnRemoveUpdate.setVisibility(View.VISIBLE);
            txtViewRemoveUpdate = (TextView) findViewById(R.id.txtViewRemoveUpdate);
            txtViewRemoveUpdate.setVisibility(View.VISIBLE);
            txtViewRemoveUpdate.setText("Sie haben folgendes Update " + localUpdateInfo.getUpdateCounter() + " vom " + localUpdateInfo.getUpdateDate() + " installiert. Wollen Sie dieses Update entfernen?");
        }
    }

    /**
     * Info wenn Update verfügbar
     */
    private void ftpUpdateAvail() {
        // Reads ftpUpdateInfo, so it only works after DownloadDataTask has run.
        btnInstallUpdate = (Button) findViewById(R.id.btnInstallUpdate);
        btnInstallUpdate.setVisibility(View.VISIBLE);
        txtViewInstallUpdate = (TextView) findViewById(R.id.txtViewInstallUpdate);
        txtViewInstallUpdate.setVisibility(View.VISIBLE);
        txtViewInstallUpdate.setText("Es liegt ein neues Update " + ftpUpdateInfo.getUpdateCounter() + " vom " + ftpUpdateInfo.getUpdateDate() + " vor. Wollen Sie dieses Update installieren?");
    }

    /**
     * Info wenn Update installiert
     */
    private void ftpUpdateInstalled() {
        btnRemoveUpdate = (Button) findViewById(R.id.btnRemoveUpdate);
        btnRemoveUpdate.setVisibility(View.VISIBLE);
        txtViewRemoveUpdate = (TextView) findViewById(R.id.txtViewRemoveUpdate);
        txtViewRemoveUpdate.setVisibility(View.VISIBLE);
        txtViewRemoveUpdate.setText("Sie haben folgendes Update " + localUpdateInfo.getUpdateCounter() + " vom " + localUpdateInfo.getUpdateDate() + " installiert. Wollen Sie dieses Update entfernen?");
    }

    private void noUpdateAvailable() {
        // Sets ready so that the install button, relabelled below, closes the activity.
        ready = true;

        txtViewInstallUpdate = (TextView) findViewById(R.id.txtViewInstallUpdate);
        txtViewInstallUpdate.setVisibility(View.VISIBLE);
        txtViewInstallUpdate.setText(getString(R.string.kein_update_vorhanden));
        btnInstallUpdate = (Button) findViewById(R.id.btnInstallUpdate);
        btnInstallUpdate.setVisibility(View.VISIBLE);
        btnInstallUpdate.setText(R.string.schliessen);
    }

    /**
     * alle Elemente vom Layout holen
     */
    private void getAllLayoutElements() {
        // hideall works on the fields assigned here, so this must run before hideall is first
        // called.
        progressBarUpdate = (ProgressBar) findViewById(R.id.update_progressbar2);
        txtViewInstallUpdate = (TextView) findViewById(R.id.txtViewInstallUpdate);
        btnInstallUpdate = (Button) findViewById(R.id.btnInstallUpdate);
        txtViewRemoveUpdate = (TextView) findViewById(R.id.txtViewRemoveUpdate);
        btnRemoveUpdate = (Button) findViewById(R.id.btnRemoveUpdate);
        btnSearchUpdate = (Button) findViewById(R.id.btnSearchUpdate);
    }

    @Override
    protected int getLayoutForViewStub() {
        // Names the layout in which every view id looked up by this activity must exist.
        return R.layout.content_update;
    }

    /**
     * Prüft, ob ein vom FTP geladenes Update vorhanden ist, welches neuer ist als das lokale
     */
    private void checkForUpdate() {
        // Without a downloaded info file this is the application's default info. Example: a
        // downloaded counter of 19 against a local 18 shows the update as available; equal
        // counters show the no-update message.
        UpdateInfo ftpInfo = updateManager.getFtpXmlgetUpdateInfo();
        if (ftpInfo.getUpdateCounter() > localUpdateInfo.getUpdateCounter()) {
            displayFtpUpdateInfo(ftpInfo);
        } else {
            hideFtpUpdateInfo();
        }
    }

    /**
     * Lädt die UpdateInformationen von FTP und zeigt diese an
     */
    private class DownloadDataTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Created along with the task, so each search has its own dialog.
         */
        private final ProgressDialog dialog = new ProgressDialog(UpdateActivity.this);

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on the worker thread and stores the result in the activity field that
            // installation later reads.
            ftpUpdateInfo = ftpManager.updateinfoFromFtp();
            // wurde ein Update gefunden?
            return (ftpUpdateInfo.getUpdateCounter() > localUpdateInfo.getUpdateCounter());
        }

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage(getString(R.string.nach_einem_update_wird_gesucht));
            this.dialog.show();
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The check skips dismissing a dialog that has already been closed.
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }

            // success is true only when the server counter is higher than the local one, e.g. 19
            // against 18.
            if (success) {
                displayFtpUpdateInfo(ftpUpdateInfo);
            } else {
                hideFtpUpdateInfo();
            }
        }
    }
}
