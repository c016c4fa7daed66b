/*
 * Supplies the base database helper with this app's schema version; the constructor passes the
 * fixed DATABASE_VERSION constant, which getDatabaseVersion also returns.
 */
package de.talsavik.ipm.app2014;

import android.content.Context;

import de.talsavik.messeplaner_basislibrary.DB.DataBaseHelper;

public class IPM_DataBaseHelper extends DataBaseHelper {


    //Datenbankversion
    public static final int DATABASE_VERSION = 115;


    private final static String TAG = IPM_DataBaseHelper.class.getCanonicalName();

    private static int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    public IPM_DataBaseHelper(Context context) {
        // The version handed to the base helper is always the constant, never a value computed at
        // runtime.
        super(context, DATABASE_VERSION);
    }

}
