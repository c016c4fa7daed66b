/*
 * Concrete database helper for the app's SQLite file. The constructors resolve the file name from
 * MesseApplication's configuration, derive the live path in the app's database directory and a
 * staging path under files/update, and then run the inherited createDataBase. That routine calls
 * the overridden checkDataBase to see whether a usable file exists; if it does not, or after an
 * upgrade, it calls copyDataBase. copyDataBase streams either the downloaded update or the bundled
 * asset of the same name over the live file.
 */
package de.talsavik.messeplaner_basislibrary.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.update.UpdateDatamanager;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Klasse zum Verwalten der Datenbank
 */
public class DataBaseHelper extends BasicDataBaseHelper {

    /**
     * Passed to SQLiteOpenHelper by the one-argument constructor and compared against the
     * downloaded update counter.
     */
    private static final int DATABASE_VERSION_STATIC = 1;
    private static final String TAG = DataBaseHelper.class.getName();
    private final Context context;
    private final int DB_Version;
    private String DB_PATH_AND_NAME;
    private String UPDATEPATH_AND_NAME;
    private String DB_NAME;

    public DataBaseHelper(Context context) {
        super(context, MesseApplication.getConfigData().getMesseAppDatenbankName(), null, DATABASE_VERSION_STATIC);
        this.context = context;
        this.DB_Version = DATABASE_VERSION_STATIC;
        // The paths must be set before createDataBase, because checkDataBase and copyDataBase read
        // these fields and they are still null when the super constructor returns.
        initDB_Path();
        createDataBase();
    }

    public DataBaseHelper(Context context, int db_version) {
        super(context, MesseApplication.getConfigData().getMesseAppDatenbankName(), null, db_version);
        this.context = context;
        this.DB_Version = db_version;
        initDB_Path();
        createDataBase();
    }

    private void initDB_Path() {
        DB_NAME = MesseApplication.getConfigData().getMesseAppDatenbankName();
        DB_PATH_AND_NAME = context.getDatabasePath(DB_NAME).getPath();
        // Example: with files directory /data/x/files and name messe.db, the downloaded copy is
        // expected at /data/x/files/update/messe.db.
        String UPDATEPATH = context.getFilesDir().getPath() + "/update/";
        UPDATEPATH_AND_NAME = UPDATEPATH + DB_NAME;
    }

    @Override
    protected boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        boolean return_value = false;
        try {
            checkDB = SQLiteDatabase.openDatabase(DB_PATH_AND_NAME, null, SQLiteDatabase.OPEN_READONLY);
            if (checkDB.isOpen()) {
                // Opening alone is not enough. The query throws SQLiteException when the
                // AUSSTELLER table or its AID column is missing, so an empty file created by
                // getReadableDatabase still counts as absent and is replaced.
                checkDB.query("AUSSTELLER", new String[]{"AID"}, null, null, null, null, null).close();
                return_value = true;
            }
        } catch (SQLiteException e) {
            Log.e(TAG, e.toString());
            /* Datenbank kann nicht geoeffnet werden. */
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return return_value;
    }

    /**
     * Datenbank wird aus dem Update Ordner (falls dort eine neuere liegt) oder aus /assets
     * in den standard Datenbankordner kopiert.
     *
     * @throws java.io.IOException
     */
    @Override
    public void copyDataBase() throws IOException {

        InputStream myInput;
        // With DB_Version 1 and a local update counter of 3, the downloaded file is used; a
        // counter of 1 falls back to the asset.
        if (hasNewerDownloadedUpdate()) {// neuere Datenbank im Update Ordner
            myInput = new BufferedInputStream(new FileInputStream(UPDATEPATH_AND_NAME));
        } else {
            myInput = context.getAssets().open(DB_NAME); // Datenbank aus assets abfragen
        }
        // Opening the stream truncates any existing live file, so the copy always replaces it
        // completely. Both streams are closed also when reading or writing fails.
        try (InputStream eingabe = myInput; OutputStream myOutput = new FileOutputStream(DB_PATH_AND_NAME)) {
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            while ((length = eingabe.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
        }
    }

    private boolean hasNewerDownloadedUpdate(){
        UpdateDatamanager datamanager = new UpdateDatamanager(context);
        return datamanager.updateinfoFromLocal().getUpdateCounter() > DB_Version;
    }

    @Override
    protected String getDB_PATH_AND_NAME() {
        return DB_PATH_AND_NAME;
    }

}
