package de.talsavik.messeplaner_basislibrary.basisreader;

import android.content.Context;

import de.talsavik.messeplaner_basislibrary.DB.BasicDataBaseHelper;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Erläuterungen: Datenbank Schnittstelle
 */

public class RssReaderDbHelper extends BasicDataBaseHelper {

	private static final String TAG = RssReaderDbHelper.class
			.getName();

	private final String DB_PATH_AND_NAME;
	private final Context context;

	private final String DB_NAME;

	public RssReaderDbHelper(Context context) {
		// The database name comes from the app config, at schema version 1.
		super(context, MesseApplication.getConfigData()
				.getMesseAppRssDatenbankName(), null, 1);
		this.context = context;

		DB_NAME = MesseApplication.getConfigData()
				.getMesseAppRssDatenbankName();
		// Full path in the app's databases folder, handed to the base class.
		DB_PATH_AND_NAME = context.getDatabasePath(DB_NAME).getPath();
	}

	@Override
	protected String getDB_PATH_AND_NAME() {
		return this.DB_PATH_AND_NAME;
	}

	@Override
	public void copyDataBase() throws IOException {
		// Open your local db as the input stream
		InputStream myInput = context.getAssets().open(DB_NAME);

		// Path to the just created empty db
		String outFileName = DB_PATH_AND_NAME;

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// Copying stops at end of stream, where read returns -1.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}
}
