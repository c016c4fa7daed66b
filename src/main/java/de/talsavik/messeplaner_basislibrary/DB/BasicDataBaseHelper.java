package de.talsavik.messeplaner_basislibrary.DB;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;

/**
 * Klasse zum Verwalten der Datenbank.
 * <p>
 * Die Startklasse muss von dieser Klasse erben und die Methode "getDB_PATH_AND_NAME" implementieren
 */
public class BasicDataBaseHelper extends SQLiteOpenHelper {

	private static final String TAG = BasicDataBaseHelper.class.getName();
	private final Context context;
	private SQLiteDatabase myDataBase;
	/** Set by onUpgrade: createDataBase copies the file once the helper has closed it. */
	private boolean kopieNachUpgrade;

	/**
	 * The name is the file SQLiteOpenHelper manages. Subclasses supply the path of the same file
	 * through getDB_PATH_AND_NAME.
	 */
	protected BasicDataBaseHelper(Context context, String dB_Name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, dB_Name, null, version);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// die Datenbank wird per copyDataBase bereitgestellt
	}

	/**
	 * A version change replaces the whole file with a fresh copy instead of migrating it. The file
	 * is open here, inside SQLiteOpenHelper's transaction, so createDataBase copies it after close.
	 * SQLiteOpenHelper still records the new version.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		kopieNachUpgrade = true;
	}

	/**
	 * Closes the read-only handle from openDataBase as well as the one SQLiteOpenHelper holds.
	 */
	@Override
	public synchronized void close() {
		if (myDataBase != null) myDataBase.close();
		super.close();
	}

	public void openDataBase() throws SQLException {
		this.myDataBase = SQLiteDatabase.openDatabase(this.getDB_PATH_AND_NAME(), null, SQLiteDatabase.OPEN_READONLY);
	}

	protected void copyDataBase() throws IOException {
		// wird von Unterklassen ueberschrieben
	}

	/**
	 * The copy runs only when checkDataBase fails or the file has an older version (onUpgrade).
	 * getReadableDatabase lets SQLiteOpenHelper create the file first, and close releases it
	 * before copyDataBase overwrites it. Copy errors are only logged.
	 */
	public void createDataBase() {
		boolean vorhanden = checkDataBase();
		this.getReadableDatabase();
		this.close();
		if (!vorhanden || kopieNachUpgrade) {
			kopieNachUpgrade = false;
			try {
				this.copyDataBase();
			} catch (Exception e) {
				Log.e(TAG, "Error copying database: " + e);
			}
		}
	}

	/**
	 * True only if the file opens read-only. The handle is closed again at once.
	 */
	boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try {
			checkDB = SQLiteDatabase.openDatabase(this.getDB_PATH_AND_NAME(), null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			Log.e(TAG, e.toString());
			/* Datenbank kann nicht geoeffnet werden. */
		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null;
	}

	protected String getDB_PATH_AND_NAME() {
		return ("");
	}
}
