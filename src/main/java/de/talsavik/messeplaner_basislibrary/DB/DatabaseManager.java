/*
 * Offers two maintenance actions on the app-wide helper held in MesseApplication's app data. One
 * overwrites the live database file with a fresh copy; the other deletes the file and lets
 * createDataBase rebuild it. Both close the helper first, so no open handle points at the file
 * being replaced.
 */
package de.talsavik.messeplaner_basislibrary.DB;

import android.content.Context;
import android.util.Log;

import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.util.LogUtils;

public class DatabaseManager {

    private static final String TAG = LogUtils.makeLogTag(DatabaseManager.class);

    private final Context context;

    public DatabaseManager(Context context) {
        this.context = context;
    }

    public void upgradeDataBase() {
        // The cast requires the application context to be a MesseApplication, otherwise it throws
        // ClassCastException.
        copyDatabaseFromAssetsToApp((MesseApplication) context.getApplicationContext());
    }

    public void restoreDataBase() {
        resetDatabase((MesseApplication) context.getApplicationContext());
    }

    private void copyDatabaseFromAssetsToApp(MesseApplication messeapp) {
        MesseApplication.getAppData().getDbHelper().close();
        try {
            // Copies unconditionally, bypassing createDataBase's existence check; copy errors are
            // only logged.
            MesseApplication.getAppData().getDbHelper().copyDataBase();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private void resetDatabase(MesseApplication messeapp) {
        //close if database is open
        MesseApplication.getAppData().getDbHelper().close();
        //delete database
        String databaseName = MesseApplication.getConfigData().getMesseAppDatenbankName();
        String databasePath = context.getDatabasePath(databaseName).getPath();
        // Deleting first makes checkDataBase fail, so the following createDataBase copies a fresh
        // file from the update folder or the assets.
        context.deleteDatabase(databasePath);
        //copy database from assets or update directory
        MesseApplication.getAppData().getDbHelper().createDataBase();
    }

}
