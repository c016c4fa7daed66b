/*
 * Answers the app's queries about exhibitors, product groups and saved events, and reads and
 * writes per-exhibitor text notes. Most methods open the readable database from the helper held by
 * the application object and run one raw SQL query. They then copy the result into a model object,
 * a map, a list or a scalar, and close the database again. The cursor-returning methods leave the
 * database open and hand the caller a cursor already moved to its first row. Text notes live in a
 * SharedPreferences file named "notiz" keyed by AID, photo notes in per-AID folders under the
 * external pictures directory, and saved event ids come from the Merkliste singleton; each of
 * these is turned into a comma list and spliced into an SQL IN clause.
 */
package de.talsavik.messeplaner_basislibrary.DB;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.BaseColumns;
import android.util.Log;

import de.talsavik.messeplaner_basislibrary.Unsorted.Aussteller;
import de.talsavik.messeplaner_basislibrary.Unsorted.Produktgruppe;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.merkliste.Merkliste;
import de.talsavik.messeplaner_basislibrary.merkliste.Merkliste_Event;
import de.talsavik.messeplaner_basislibrary.merkliste.MerklistenManager;
import de.talsavik.messeplaner_basislibrary.update.AusstellerUpdateManager;
import de.talsavik.messeplaner_basislibrary.util.Utils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The constructor only looks up the database helper, so creating an instance runs no query; each
 * method opens the database itself.
 */
public class AppData {

    /**
     * Log tag, used when an exhibitor graphic cannot be loaded and when a saved event is not yet
     * in the database.
     */
    private static final String TAG = AppData.class.getCanonicalName();
    /**
     * Column names of the aussteller table, used both to read cursor columns by name and to build
     * WHERE clauses. The six HALLE/STAND pairs are the six booth slots one exhibitor row can
     * carry, and every booth or hall search checks all six.
     */
    public static final String C_AUSSTELLER_AID = "AID";
    public static final String C_AUSSTELLER_NAME1 = "NAME1";
    private static final String C_AUSSTELLER_NAME2 = "NAME2";
    private static final String C_AUSSTELLER_NAME3 = "NAME3";
    public static final String C_AUSSTELLER_HALLE1 = "HALLE1";
    public static final String C_AUSSTELLER_STAND1 = "STAND1";
    public static final String C_AUSSTELLER_HALLE2 = "HALLE2";
    public static final String C_AUSSTELLER_STAND2 = "STAND2";
    public static final String C_AUSSTELLER_HALLE3 = "HALLE3";
    public static final String C_AUSSTELLER_STAND3 = "STAND3";
    public static final String C_AUSSTELLER_HALLE4 = "HALLE4";
    public static final String C_AUSSTELLER_STAND4 = "STAND4";
    public static final String C_AUSSTELLER_HALLE5 = "HALLE5";
    public static final String C_AUSSTELLER_STAND5 = "STAND5";
    public static final String C_AUSSTELLER_HALLE6 = "HALLE6";
    public static final String C_AUSSTELLER_STAND6 = "STAND6";
    public static final String C_AUSSTELLER_PREMIUM = "PREMIUM";
    /**
     * Helper shared through the application object; getDbHelper hands the same instance out to
     * callers.
     */
    private final DataBaseHelper myDbHelper;
    private final Context context;

    /**
     * The application context must be a MesseApplication, otherwise the cast throws a
     * ClassCastException before any field is set.
     */
    public AppData(Context context) {
        this.myDbHelper = ((MesseApplication)context.getApplicationContext()).getDBHelper();
        this.context = context;
    }

    /**
     * Maps each product group linked to the exhibitor with the given _id to its title, with
     * RUBRIKEN._id as text for the key. The join runs AUSSTELLER._id to ARTICLEID, through
     * AUSSTELLER_RUBRIKEN_LINK to RUBRIKEN.RELID. An exhibitor with no links yields an empty map,
     * never null.
     */
    public HashMap getProduktgruppenlisteAsHashmap(final long ausstellerId) {

        HashMap produktgruppenListe = new HashMap();

        // The first variant reads E_TITLE and the second TITLE, but both alias the result to
        // TITLE, so the loop below reads one column name whichever variant getLanguageString
        // picks. The exhibitor _id is the only bound parameter.
        String sqlQuery = Utils.getLanguageString("SELECT  RUBRIKEN._id, RUBRIKEN.E_TITLE AS TITLE FROM  RUBRIKEN " + ("  INNER JOIN AUSSTELLER_RUBRIKEN_LINK ON (AUSSTELLER_RUBRIKEN_LINK.RUBRIKEN_ID = RUBRIKEN.RELID)" + "  INNER JOIN AUSSTELLER ON (AUSSTELLER.ARTICLEID = AUSSTELLER_RUBRIKEN_LINK.AUSSTELLER_ARTICLEID)  WHERE AUSSTELLER._id = ?"), "SELECT  RUBRIKEN._id, RUBRIKEN.TITLE FROM  RUBRIKEN " + ("  INNER JOIN AUSSTELLER_RUBRIKEN_LINK ON (AUSSTELLER_RUBRIKEN_LINK.RUBRIKEN_ID = RUBRIKEN.RELID)" + "  INNER JOIN AUSSTELLER ON (AUSSTELLER.ARTICLEID = AUSSTELLER_RUBRIKEN_LINK.AUSSTELLER_ARTICLEID)  WHERE AUSSTELLER._id = ?"));

        SQLiteDatabase db = myDbHelper.getReadableDatabase();

        try {

            Cursor cursor = db.rawQuery(sqlQuery, new String[]{String.valueOf(ausstellerId)});


            // The count is checked first because the do-while body reads a row before any test; on
            // an empty cursor that read would fail.
            if (0 < cursor.getCount()) {

                cursor.moveToFirst();

                do {
                    // Keys are unique in a HashMap, so if one group is reached through several
                    // link rows it still appears once, with the last title read.
                    produktgruppenListe.put(cursor.getString(cursor.getColumnIndex(BaseColumns._ID)), cursor.getString(cursor.getColumnIndex("TITLE")));
                } while (cursor.moveToNext());

            }

            cursor.close();

        } finally {
            db.close();
        }

        return produktgruppenListe;
    }

    /**
     * The position is handed to the Aussteller constructor as is; the result is null whenever the
     * logo cannot be loaded or decoded.
     */
    public Bitmap getAusstellerLogo(final int position) {
        return getAusstellerdetailGrafik(position, "logo");
    }

    /**
     * Resolves the exhibitor from the position, asks AusstellerUpdateManager for the named graphic
     * of that AID, and decodes the stream into a Bitmap. Any exception, including a null stream
     * reaching close, is logged and turns into a null result. Data that BitmapFactory cannot
     * decode also gives null.
     */
    private Bitmap getAusstellerdetailGrafik(final int position, String grafik) {
        Aussteller aussteller = new Aussteller(position, context);
        Bitmap ret = null;
        try {
            AusstellerUpdateManager aum = new AusstellerUpdateManager(context);
            InputStream imgSteam = aum.getPremiumImageWithOutExtension(aussteller.getAusstellerAid(), grafik);
            ret = BitmapFactory.decodeStream(imgSteam);
            imgSteam.close();
        } catch (final Exception e) {
            Log.e(TAG, e.toString());
        }
        return ret;
    }

    /**
     * True when at least one product group has this group's Relid as its PARENTID. It uses the
     * same child query as getProduktgruppenCursor, so true here means that listing has rows for
     * the same group.
     */
    public boolean hatProduktuntergruppe(final long produktgruppenPosition) {

        Produktgruppe produktgruppe = new Produktgruppe(produktgruppenPosition, context);

        Cursor cursor = null;
        boolean ret = false;

        String sqlQuery = getProduktgruppenSQL();

        SQLiteDatabase db = myDbHelper.getReadableDatabase();

        try {
            cursor = db.rawQuery(sqlQuery, new String[]{String.valueOf(produktgruppe.Relid)});

            // Only the row count matters; no row is read.
            ret = 0 < cursor.getCount();

            cursor.close();

        } finally {
            db.close();
        }

        return ret;
    }

    /**
     * Works in two steps on one open database. First the _id is resolved to RELID, then every
     * group whose PARENTID equals that RELID is listed. The database is not closed, because the
     * returned cursor still reads from it; closing the cursor is the caller's job.
     */
    public Cursor getProduktgruppenCursor(final long produktgruppenPosition) {

        Cursor cursor = null;

        String parentId;

        String query4Id = "SELECT  RUBRIKEN.RELID FROM  RUBRIKEN WHERE RUBRIKEN._id = ?";

        SQLiteDatabase db = myDbHelper.getReadableDatabase();

        cursor = db.rawQuery(query4Id, new String[]{String.valueOf(produktgruppenPosition)});
        // Anything but exactly one row, for example an unknown _id such as -1, falls back to
        // parent "0". The listing then returns the rows whose PARENTID is 0 instead of failing.
        if (1 == cursor.getCount()) {
            cursor.moveToFirst();
            parentId = cursor.getString(cursor.getColumnIndex("RELID"));
        } else {
            parentId = "0";
        }
        cursor.close();


        String sqlQuery = getProduktgruppenSQL();

        cursor = db.rawQuery(sqlQuery, new String[]{parentId});

        // The result of moveToFirst is ignored, so a group without children returns an empty
        // cursor; callers have to check getCount before reading.
        cursor.moveToFirst();

        return cursor;
    }

    /**
     * Picks the English or the German child query. Both alias the title to TITLE and take the
     * parent RELID as their only parameter.
     */
    private static String getProduktgruppenSQL() {
        return Utils.getLanguageString(MesseAppDbHelper.RUBRIKEN_QUERY_ENGLISCH, MesseAppDbHelper.RUBRIKEN_QUERY);
    }

    /**
     * Fills the passed object in place from the RUBRIKEN row whose _id equals produktgruppe._id
     * and returns that same object. If there is no row, or more than one, the object comes back
     * unchanged. PATH, LEVEL, PARENTID, SORTKEY and the CTPATH columns are selected but never
     * copied.
     */
    public Produktgruppe getProduktgruppe(final Produktgruppe produktgruppe) {

        Cursor cursor = null;

        String sqlQuery = "SELECT  RUBRIKEN.RELID, " +

                "PATH,LEVEL,PARENTID, " +
                "SORTKEY,CTPATH, " +
                "TITLE, E_CTPATH, E_TITLE, BANNER_FILE, BANNER_URL, BANNER_AUSTELLERID, " +
                "E_BANNER_FILE, E_BANNER_URL " +
                " FROM  RUBRIKEN WHERE RUBRIKEN._id = ?";

        SQLiteDatabase db = myDbHelper.getReadableDatabase();

        try {
            cursor = db.rawQuery(sqlQuery, new String[]{String.valueOf(produktgruppe._id)});

            if (1 == cursor.getCount()) {
                cursor.moveToFirst();
                // RELID is read as an int here, while the other queries bind it as text.
                produktgruppe.Relid = cursor.getInt(cursor.getColumnIndex("RELID"));
                produktgruppe.setTitleDeutsch(cursor.getString(cursor.getColumnIndex("TITLE")));
                produktgruppe.setTitleEnglisch(cursor.getString(cursor.getColumnIndex("E_TITLE")));
                produktgruppe.BannerFileDeutsch = cursor.getString(cursor.getColumnIndex("BANNER_FILE"));
                // A NULL banner column becomes "", so callers can test the banner fields with
                // isEmpty without a null check. The two titles are passed through without this
                // step and can stay null.
                if (null == produktgruppe.BannerFileDeutsch) {
                    produktgruppe.BannerFileDeutsch = "";
                }
                produktgruppe.BannerUrlDeutsch = cursor.getString(cursor.getColumnIndex("BANNER_URL"));
                if (null == produktgruppe.BannerUrlDeutsch) {
                    produktgruppe.BannerUrlDeutsch = "";
                }
                produktgruppe.BannerFileEnglisch = cursor.getString(cursor.getColumnIndex("E_BANNER_FILE"));
                if (null == produktgruppe.BannerFileEnglisch) {
                    produktgruppe.BannerFileEnglisch = "";
                }
                produktgruppe.BannerUrlEnglisch = cursor.getString(cursor.getColumnIndex("E_BANNER_URL"));
                if (null == produktgruppe.BannerUrlEnglisch) {
                    produktgruppe.BannerUrlEnglisch = "";
                }
                produktgruppe.BannerAusstellerId = cursor.getString(cursor.getColumnIndex("BANNER_AUSTELLERID"));
                if (null == produktgruppe.BannerAusstellerId) {
                    produktgruppe.BannerAusstellerId = "";
                }
            }

            cursor.close();

        } finally {
            db.close();
        }
        return produktgruppe;
    }

    /**
     * Returns the BANNER_AUSTELLERID of the group with this _id. The result is "" when the row is
     * missing, when the _id matches more than one row, or when the column is NULL.
     */
    public String getAusstellerIDfromProduktgruppenBanner(final int produktgruppenPosition) {

        Cursor cursor = null;

        String sqlQuery = "SELECT  RUBRIKEN.RELID, BANNER_AUSTELLERID " + " FROM  RUBRIKEN WHERE RUBRIKEN._id = ?";

        String ret = "";

        SQLiteDatabase db = myDbHelper.getReadableDatabase();
        try {
            cursor = db.rawQuery(sqlQuery, new String[]{String.valueOf(produktgruppenPosition)});

            if (1 == cursor.getCount()) {
                cursor.moveToFirst();
                // Assigning only when the column is non-null keeps the "" default instead of
                // returning null.
                if (null != cursor.getString(cursor.getColumnIndex("BANNER_AUSTELLERID"))) {
                    ret = cursor.getString(cursor.getColumnIndex("BANNER_AUSTELLERID"));
                }
            }

            cursor.close();
        }

        finally {
            db.close();
        }

        return ret;
    }

    /**
     * Lists exhibitors, optionally only premium ones, optionally narrowed by a name filter, sorted
     * by sortkey. The filter must not be null, since isEmpty is called on it. The database stays
     * open for the returned cursor.
     */
    public Cursor getAusstellerCursor(final String filter, final boolean premiumFilter) {
        String sqlQuery = "";
        if (premiumFilter) {
            sqlQuery = MesseAppDbHelper.AUSSTELLER_PREMIUM_QUERY;
        } else {
            sqlQuery = MesseAppDbHelper.AUSSTELLER_QUERY;
        }

        // The premium base query already ends in a WHERE condition, so the filter is joined with "
        // and "; the plain query has none, so it needs " where ". Example: filter "bau" without
        // premium gives "...FROM aussteller where (NAME1  like '%bau%' or ...) order by sortkey".
        if (!filter.isEmpty()) {
            if (premiumFilter) {
                sqlQuery += " and ";
            } else {
                sqlQuery += " where ";
            }

            sqlQuery = sqlQuery + getQueryFilter(filter);
        }

        // sortkey is not in the select list; SQLite still sorts by a column of the queried table.
        sqlQuery = sqlQuery + " order by sortkey";

        SQLiteDatabase db = myDbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sqlQuery, null);

        cursor.moveToFirst();

        return cursor;
    }

    /**
     * Lists the exhibitors whose AID is in the remembered list, sorted by sortkey. The string from
     * getAusstellerIDs is spliced into the IN clause as it comes, so it must already be a comma
     * list of SQL literals. An empty string gives "in ()", which SQLite accepts and which matches
     * no row.
     */
    public Cursor getMerklistenCursor() {
        MerklistenManager merklistenManager = new MerklistenManager();
        String sqlQuery = "";

        sqlQuery = MesseAppDbHelper.AUSSTELLER_QUERY;
        sqlQuery += " where AUSSTELLER." + C_AUSSTELLER_AID + " in (" + merklistenManager.getAusstellerIDs() + ")";

        sqlQuery = sqlQuery + " order by sortkey";

        SQLiteDatabase db = myDbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sqlQuery, null);

        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Same list as getMerklistenCursor, but ordered by HALLE1 only; an exhibitor's other five hall
     * slots play no part in the order.
     */
    public Cursor getMerklistenCursorOrderByHalle() {
        MerklistenManager merklistenManager = new MerklistenManager();
        String sqlQuery = "";

        sqlQuery = MesseAppDbHelper.AUSSTELLER_QUERY;
        sqlQuery += " where AUSSTELLER." + C_AUSSTELLER_AID + " in (" + merklistenManager.getAusstellerIDs() + ")";

        sqlQuery = sqlQuery + " order by halle1";

        SQLiteDatabase db = myDbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sqlQuery, null);

        cursor.moveToFirst();
        return cursor;
    }


    /**
     * Lists exhibitors with a photo note or a text note. aid0 holds the AIDs of photo folders and
     * aid1 the keys of the "notiz" preferences, both as quoted lists. They are merged so that no
     * empty entry or stray comma appears: "'A1'" and "" give "'A1'", and "'A1'" and "'B2'" give
     * "'A1','B2'". An AID with both kinds of note appears twice, which IN does not mind. With no
     * notes at all the clause becomes "in ()" and the cursor is empty.
     */
    public Cursor getNotizenCursor() {
        String aid0 = getFotoNotizenAIDListe();
        String aid1 = getAusstellerAIDfuerSQLQuery("notiz");
        String aids = "";
        if (aid0.isEmpty()) {
            aids = aid1;
        } else {
            if (aid1.isEmpty()) {
                aids = aid0;
            } else {
                aids = aid0 + "," + aid1;
            }
        }
        String sqlQuery = MesseAppDbHelper.AUSSTELLER_QUERY;
        sqlQuery += " where AUSSTELLER." + C_AUSSTELLER_AID + " in (" + aids + ")";

        sqlQuery = sqlQuery + " order by sortkey";

        SQLiteDatabase db = myDbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sqlQuery, null);

        cursor.moveToFirst();

        return cursor;
    }

    /**
     * Builds a quoted, comma-separated list of the names of the subfolders of the app's external
     * pictures directory that contain at least one entry. The folder name is taken to be the AID.
     * Any entry counts here, nested folders too, whereas getAnzahlFotonotizenProAussteller counts
     * only files.
     */
    private String getFotoNotizenAIDListe() {
        File photoDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Es wird davon ausgegangen, dass in dem Verzeichnis "$photoDir" Unterverzeichnisse mit den AIDs als Namen liegen.
        StringBuilder sb = new StringBuilder();
        // listFiles returns null when the path is not a readable directory, for instance before
        // any photo has been saved; the null check then yields "".
        File[] subDirs = photoDir.listFiles();
        if (subDirs != null) {
            for (File subDir : subDirs) { // Durchsuche das "Bilder"-Verzeichnis
                if (subDir.isDirectory()) {            // Sicher ist sicher...
                    int anzahlFotosProAussteller = subDir.listFiles().length;  // Wie viele Fotos sind in diesem Verzeichnis?
                    if (anzahlFotosProAussteller > 0) { // Enthält der Ordner überhaupt Fotos?
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        // Each name is wrapped in single quotes so it can go straight into the SQL
                        // IN list built by getNotizenCursor.
                        sb.append("'");
                        sb.append(subDir.getName()); // Da der Verzeichnisname die AID des Ausstellers ist, wird der
                        sb.append("'"); // Verzeichnisname zur AID-Liste hinzugefügt
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Counts the regular files directly inside the pictures directory's subfolder named after the
     * AID. A missing folder gives 0, and files in deeper subfolders are not counted.
     */
    public int getAnzahlFotonotizenProAussteller(String aid) {
        File photoDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File aidDir = new File(photoDir, aid);
        int zaehler = 0;
        if (aidDir.exists() && aidDir.isDirectory()) {
            File[] subDirDateien = aidDir.listFiles();
            for (File suchDateien : subDirDateien)
                if (suchDateien.isFile()) {
                    zaehler++;
                }
        }
        return zaehler;
    }


    /**
     * Lists exhibitors linked to the chosen group through RUBRIKEN_TREELIST. RUBRIKEN._id selects
     * RELID, which is matched against MAINID, and each SUBID of that row set is matched against
     * the exhibitor links. distinct collapses an exhibitor linked to several of these sub ids into
     * one row.
     */
    public Cursor getAusstellerInPrdouktgruppenCursor(final int produktgruppenID, final String filter, final boolean premiumFilter) {
        String sqlQuery = "";

        if (premiumFilter) {
            sqlQuery = "SELECT distinct aussteller._id, NAME1, HALLE1, STAND1, HALLE2, STAND2, HALLE3, STAND3, HALLE4, STAND4, HALLE5, STAND5, HALLE6, STAND6, PREMIUM , ARTICLEID" +
                    "  FROM aussteller " + "INNER JOIN " + "AUSSTELLER_RUBRIKEN_LINK ON (AUSSTELLER.ARTICLEID = AUSSTELLER_RUBRIKEN_LINK.AUSSTELLER_ARTICLEID)  " +
                    "INNER JOIN " + "RUBRIKEN_TREELIST ON (AUSSTELLER_RUBRIKEN_LINK.RUBRIKEN_ID = RUBRIKEN_TREELIST.SUBID)  " +
                    "INNER JOIN " + "RUBRIKEN ON RUBRIKEN_TREELIST.MAINID = RUBRIKEN.RELID WHERE RUBRIKEN._id = ? and " + "AUSSTELLER.PREMIUM = 1 ";
        } else {
            sqlQuery = "SELECT distinct aussteller._id, NAME1, HALLE1, STAND1, HALLE2, STAND2, HALLE3, STAND3, HALLE4, STAND4, HALLE5, STAND5, HALLE6, STAND6, PREMIUM , ARTICLEID" +
                    "  FROM aussteller " + "INNER JOIN " + "AUSSTELLER_RUBRIKEN_LINK ON (AUSSTELLER.ARTICLEID = AUSSTELLER_RUBRIKEN_LINK.AUSSTELLER_ARTICLEID)  " +
                    "INNER JOIN " + "RUBRIKEN_TREELIST ON (AUSSTELLER_RUBRIKEN_LINK.RUBRIKEN_ID = RUBRIKEN_TREELIST.SUBID)  " +
                    "INNER JOIN " + "RUBRIKEN ON RUBRIKEN_TREELIST.MAINID = RUBRIKEN.RELID WHERE RUBRIKEN._id = ?";
        }

        // Both query variants already carry a WHERE with the bound _id, so the name filter is
        // always joined with " and ".
        if (!filter.isEmpty()) {
            sqlQuery = sqlQuery + " and " + getQueryFilter(filter);
        }

        sqlQuery = sqlQuery + " order by aussteller.sortkey";

        SQLiteDatabase db = myDbHelper.getReadableDatabase();
        // Only the group _id is bound; the name filter is already inlined as escaped text, so this
        // is the one and only placeholder.
        Cursor cursor = db.rawQuery(sqlQuery, new String[]{String.valueOf(produktgruppenID)});

        cursor.moveToFirst();

        return cursor;
    }

    /**
     * Loads the aussteller row with the object's _id via SELECT * and copies each non-NULL column
     * into the passed object, returning that same object. A NULL column leaves the field's
     * existing value untouched, and no row, or more than one, leaves the whole object unchanged.
     */
    public Aussteller getAussteller(final Aussteller aussteller) {
        Cursor cursor = null;

        String sqlQuery = "SELECT  * FROM  " + MesseAppDbHelper.TABLE_AUSSTELLER + " WHERE " + MesseAppDbHelper.TABLE_AUSSTELLER + "." + BaseColumns._ID + " = ?";

        SQLiteDatabase db = myDbHelper.getReadableDatabase();

        try {
            cursor = db.rawQuery(sqlQuery, new String[]{String.valueOf(aussteller._id)});

            if (1 == cursor.getCount()) {
                cursor.moveToFirst();
                int colIndex;
                colIndex = cursor.getColumnIndex(C_AUSSTELLER_AID);
                if (!cursor.isNull(colIndex)) {
                    aussteller.setAusstellerAid(cursor.getString(colIndex));
                }
                colIndex = cursor.getColumnIndex(MesseAppDbHelper.C_AUSSTELLER_NAME);
                if (!cursor.isNull(colIndex)) {
                    aussteller.NAME = cursor.getString(colIndex);
                }
                colIndex = cursor.getColumnIndex(C_AUSSTELLER_NAME1);
                if (!cursor.isNull(colIndex)) {
                    aussteller.NAME1 = cursor.getString(colIndex);
                }
                colIndex = cursor.getColumnIndex(C_AUSSTELLER_NAME2);
                if (!cursor.isNull(colIndex)) {
                    aussteller.NAME2 = cursor.getString(colIndex);
                }
                colIndex = cursor.getColumnIndex(C_AUSSTELLER_NAME3);
                if (!cursor.isNull(colIndex)) {
                    aussteller.NAME3 = cursor.getString(colIndex);
                }

                colIndex = cursor.getColumnIndex(MesseAppDbHelper.C_AUSSTELLER_STRASSE);
                if (!cursor.isNull(colIndex)) {
                    aussteller.STRASSE = cursor.getString(colIndex);
                }
                colIndex = cursor.getColumnIndex(MesseAppDbHelper.C_AUSSTELLER_PLZ);
                if (!cursor.isNull(colIndex)) {
                    aussteller.PLZ = cursor.getString(colIndex);
                }
                colIndex = cursor.getColumnIndex(MesseAppDbHelper.C_AUSSTELLER_ORT);
                if (!cursor.isNull(colIndex)) {
                    aussteller.ORT = cursor.getString(colIndex);
                }
                colIndex = cursor.getColumnIndex(MesseAppDbHelper.C_AUSSTELLER_LAND);
                if (!cursor.isNull(colIndex)) {
                    aussteller.LAND = cursor.getString(colIndex);
                }

                colIndex = cursor.getColumnIndex(MesseAppDbHelper.C_AUSSTELLER_TEL);
                if (!cursor.isNull(colIndex)) {
                    aussteller.TEL = cursor.getString(colIndex);
                }
                colIndex = cursor.getColumnIndex(MesseAppDbHelper.C_AUSSTELLER_FAX);
                if (!cursor.isNull(colIndex)) {
                    aussteller.FAX = cursor.getString(colIndex);
                }

                // The six hall/stand pairs are copied slot by slot, so a slot stays as it was in
                // the object when its column is NULL.
                colIndex = cursor.getColumnIndex(C_AUSSTELLER_HALLE1);
                if (!cursor.isNull(colIndex)) {
                    aussteller.HALLE1 = cursor.getString(colIndex);
                }
                colIndex = cursor.getColumnIndex(C_AUSSTELLER_STAND1);
                if (!cursor.isNull(colIndex)) {
                    aussteller.STAND1 = cursor.getString(colIndex);
                }
                colIndex = cursor.getColumnIndex(C_AUSSTELLER_HALLE2);
                if (!cursor.isNull(colIndex)) {
                    aussteller.HALLE2 = cursor.getString(colIndex);
                }
                colIndex = cursor.getColumnIndex(C_AUSSTELLER_STAND2);
                if (!cursor.isNull(colIndex)) {
                    aussteller.STAND2 = cursor.getString(colIndex);
                }
                colIndex = cursor.getColumnIndex(C_AUSSTELLER_HALLE3);
                if (!cursor.isNull(colIndex)) {
                    aussteller.HALLE3 = cursor.getString(colIndex);
                }
                colIndex = cursor.getColumnIndex(C_AUSSTELLER_STAND3);
                if (!cursor.isNull(colIndex)) {
                    aussteller.STAND3 = cursor.getString(colIndex);
                }
                colIndex = cursor.getColumnIndex(C_AUSSTELLER_HALLE4);
                if (!cursor.isNull(colIndex)) {
                    aussteller.HALLE4 = cursor.getString(colIndex);
                }
                colIndex = cursor.getColumnIndex(C_AUSSTELLER_STAND4);
                if (!cursor.isNull(colIndex)) {
                    aussteller.STAND4 = cursor.getString(colIndex);
                }
                colIndex = cursor.getColumnIndex(C_AUSSTELLER_HALLE5);
                if (!cursor.isNull(colIndex)) {
                    aussteller.HALLE5 = cursor.getString(colIndex);
                }
                colIndex = cursor.getColumnIndex(C_AUSSTELLER_STAND5);
                if (!cursor.isNull(colIndex)) {
                    aussteller.STAND5 = cursor.getString(colIndex);
                }
                colIndex = cursor.getColumnIndex(C_AUSSTELLER_HALLE6);
                if (!cursor.isNull(colIndex)) {
                    aussteller.HALLE6 = cursor.getString(colIndex);
                }
                colIndex = cursor.getColumnIndex(C_AUSSTELLER_STAND6);
                if (!cursor.isNull(colIndex)) {
                    aussteller.STAND6 = cursor.getString(colIndex);
                }
                // PREMIUM and the two premium settings are read as ints; the colours and body
                // texts are read as strings.
                colIndex = cursor.getColumnIndex(C_AUSSTELLER_PREMIUM);
                if (!cursor.isNull(colIndex)) {
                    aussteller.PREMIUM = cursor.getInt(colIndex);
                }

                colIndex = cursor.getColumnIndex(MesseAppDbHelper.C_AUSSTELLER_PREMIUM_SETTING_NEWS);
                if (!cursor.isNull(colIndex)) {
                    aussteller.PREMIUM_SETTING_NEWS = cursor.getInt(colIndex);
                }
                colIndex = cursor.getColumnIndex(MesseAppDbHelper.C_AUSSTELLER_PREMIUM_SETTING_KONTAKT);
                if (!cursor.isNull(colIndex)) {
                    aussteller.PREMIUM_SETTING_KONTAKT = cursor.getInt(colIndex);
                }
                colIndex = cursor.getColumnIndex(MesseAppDbHelper.C_AUSSTELLER_PREMIUM_MAIN_BGCOLOR);
                if (!cursor.isNull(colIndex)) {
                    aussteller.PREMIUM_MAIN_BGCOLOR = cursor.getString(colIndex);
                }
                colIndex = cursor.getColumnIndex(MesseAppDbHelper.C_AUSSTELLER_PREMIUM_MAIN_FONTCOLOR);
                if (!cursor.isNull(colIndex)) {
                    aussteller.PREMIUM_MAIN_FONTCOLOR = cursor.getString(colIndex);
                }
                colIndex = cursor.getColumnIndex(MesseAppDbHelper.C_AUSSTELLER_PREMIUM_BODY);
                if (!cursor.isNull(colIndex)) {
                    aussteller.PREMIUM_BODY = cursor.getString(colIndex);
                }
                colIndex = cursor.getColumnIndex(MesseAppDbHelper.C_AUSSTELLER_PREMIUM_EBODY);
                if (!cursor.isNull(colIndex)) {
                    aussteller.PREMIUM_EBODY = cursor.getString(colIndex);
                }


                colIndex = cursor.getColumnIndex(MesseAppDbHelper.C_AUSSTELLER_EMAIL);
                if (!cursor.isNull(colIndex)) {
                    aussteller.EMAIL = cursor.getString(colIndex);
                }
                colIndex = cursor.getColumnIndex(MesseAppDbHelper.C_AUSSTELLER_WEB);
                if (!cursor.isNull(colIndex)) {
                    aussteller.WEB = cursor.getString(colIndex);
                }
                colIndex = cursor.getColumnIndex(MesseAppDbHelper.C_AUSSTELLER_GEOID);
                if (!cursor.isNull(colIndex)) {
                    aussteller.setGeoID(cursor.getString(colIndex));
                }
            }
            cursor.close();

        } finally {
            db.close();
        }
        return aussteller;
    }

    /**
     * Builds the exhibitor from the position and leaves the premium decision to
     * Aussteller.istPremiumeintrag.
     */
    public boolean istPremiumeintrag(final long position) {
        Aussteller a = new Aussteller(position, context);
        return a.istPremiumeintrag();
    }

    /**
     * Maps an AID to the row _id. It returns 0 when no row matches and also when several rows
     * share the AID, so callers must treat 0 as "not found".
     */
    public long getAusstellerIdFromAID(final String AID) {
        Cursor cursor = null;
        long id = 0;

        String sqlQuery = "SELECT " + MesseAppDbHelper.TABLE_AUSSTELLER + "." + BaseColumns._ID + " FROM  " + MesseAppDbHelper.TABLE_AUSSTELLER + " WHERE " + MesseAppDbHelper.TABLE_AUSSTELLER + "." + C_AUSSTELLER_AID + " = ?";

        SQLiteDatabase db = myDbHelper.getReadableDatabase();

        try {
            cursor = db.rawQuery(sqlQuery, new String[]{AID});

            if (1 == cursor.getCount()) {
                cursor.moveToFirst();
                id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
            }

            cursor.close();

        } finally {
            db.close();
        }
        return id;
    }

    /**
     * Reverse of getAusstellerIdFromAID. It returns "" when the _id matches no row or more than
     * one; the note methods rely on this to find their preference key.
     */
    public String getAusstellerAIDfromAusstellerID(final long id) {
        Cursor cursor = null;
        String AID = "";

        String sqlQuery = "SELECT " + MesseAppDbHelper.TABLE_AUSSTELLER + "." + C_AUSSTELLER_AID + " FROM  " + MesseAppDbHelper.TABLE_AUSSTELLER + " WHERE " + MesseAppDbHelper.TABLE_AUSSTELLER + "." + BaseColumns._ID + " = ?";

        SQLiteDatabase db = myDbHelper.getReadableDatabase();

        try {
            cursor = db.rawQuery(sqlQuery, new String[]{String.valueOf(id)});

            if (1 == cursor.getCount()) {
                cursor.moveToFirst();
                AID = cursor.getString(cursor.getColumnIndex(C_AUSSTELLER_AID));
            }

            cursor.close();

        } finally {
            db.close();
        }
        return AID;
    }


    /**
     * Lists exhibitors whose hall and stand both match within the same slot. With halle "3" and
     * stand "A10", a row with HALLE2 "3" and STAND2 "A10" matches, but HALLE1 "3" with STAND2
     * "A10" does not. Matching is exact and case-sensitive, unlike the hall-only search.
     */
    public Cursor getAusstellerProStandCursor(String halle, String stand, final String filter, final boolean premiumFilter) {
        String sqlQuery = "";
        // Quotes in the inputs are doubled before they are inlined into the string literals below,
        // so "O'B" is sent as 'O''B'.
        halle = escapeSqlLiteral(halle);
        stand = escapeSqlLiteral(stand);

        sqlQuery = "SELECT distinct aussteller._id, NAME1, HALLE1, STAND1, HALLE2, STAND2, HALLE3, STAND3, HALLE4, STAND4, HALLE5, STAND5, HALLE6, STAND6, PREMIUM , ARTICLEID  FROM aussteller WHERE ";
        // The filter and premium parts each end in " and ", so the six-slot booth condition always
        // comes last and closes the WHERE clause, whichever parts are present.
        if (!filter.isEmpty()) {
            sqlQuery = sqlQuery + getQueryFilter(filter) + " and ";
        }

        if (premiumFilter) {
            sqlQuery = sqlQuery + " AUSSTELLER.PREMIUM = 1 and ";
        }
        sqlQuery = sqlQuery + "((( " + C_AUSSTELLER_HALLE1 + " = '" + halle + "')" + " AND (" + C_AUSSTELLER_STAND1 + "= '" + stand + "')) OR " + "(( " + C_AUSSTELLER_HALLE2 + " = '" + halle + "')" + " AND (" + C_AUSSTELLER_STAND2 + "= '" + stand + "')) OR " + "(( " + C_AUSSTELLER_HALLE3 + " = '" + halle + "')" + " AND (" + C_AUSSTELLER_STAND3 + "= '" + stand + "')) OR " + "(( " + C_AUSSTELLER_HALLE4 + " = '" + halle + "')" + " AND (" + C_AUSSTELLER_STAND4 + "= '" + stand + "')) OR " + "(( " + C_AUSSTELLER_HALLE5 + " = '" + halle + "')" + " AND (" + C_AUSSTELLER_STAND5 + "= '" + stand + "')) OR " + "(( " + C_AUSSTELLER_HALLE6 + " = '" + halle + "')" + " AND (" + C_AUSSTELLER_STAND6 + "= '" + stand + "')) )";

        sqlQuery = sqlQuery + " order by aussteller.sortkey";

        SQLiteDatabase db = myDbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sqlQuery, null);
        cursor.moveToFirst();

        return cursor;
    }

    /**
     * Counts the exhibitors at a hall/stand with the same six-slot condition as
     * getAusstellerProStandCursor, but without the name or premium filter.
     */
    public int getAusstellerProStand(String halle, String stand) {

        Cursor cursor = null;
        halle = escapeSqlLiteral(halle);
        stand = escapeSqlLiteral(stand);

        String sqlQuery = "SELECT " + MesseAppDbHelper.TABLE_AUSSTELLER + "." + BaseColumns._ID + " FROM  " + MesseAppDbHelper.TABLE_AUSSTELLER + " WHERE ((( " + C_AUSSTELLER_HALLE1 + " = '" + halle + "')" + " AND (" + C_AUSSTELLER_STAND1 + "= '" + stand + "')) OR " + "(( " + C_AUSSTELLER_HALLE2 + " = '" + halle + "')" + " AND (" + C_AUSSTELLER_STAND2+ "= '" + stand + "')) OR " + "(( " + C_AUSSTELLER_HALLE3 + " = '" + halle + "')" + " AND (" + C_AUSSTELLER_STAND3 + "= '" + stand + "')) OR " + "(( " + C_AUSSTELLER_HALLE4 + " = '" + halle + "')" + " AND (" + C_AUSSTELLER_STAND4 + "= '" + stand + "')) OR " + "(( " + C_AUSSTELLER_HALLE5 + " = '" + halle + "')" + " AND (" + C_AUSSTELLER_STAND5 + "= '" + stand + "')) OR " + "(( " + C_AUSSTELLER_HALLE6 + " = '" + halle + "')" + " AND (" + C_AUSSTELLER_STAND6 + "= '" + stand + "')) )";

        int ret = 0;	                 // Für die Rückgabe

        SQLiteDatabase db = myDbHelper.getReadableDatabase();
        try {
            cursor = db.rawQuery(sqlQuery, null);

            ret = cursor.getCount();

            cursor.close();
        } finally {
            db.close();
        }
        return ret;
    }


    /**
     * Returns the _id of the first matching row, or 0 when none match. With several exhibitors on
     * one booth the query has no ORDER BY, so which one comes first is left to SQLite.
     */
    public int getAusstellerIDfromAusstellerHalleStand(String halle, String stand) {

        Cursor cursor;
        halle = escapeSqlLiteral(halle);
        stand = escapeSqlLiteral(stand);

        String sqlQuery = "SELECT " + MesseAppDbHelper.TABLE_AUSSTELLER + "." + BaseColumns._ID + " FROM  " + MesseAppDbHelper.TABLE_AUSSTELLER + " WHERE ((( " + C_AUSSTELLER_HALLE1 + " = '" + halle + "')" + " AND (" + C_AUSSTELLER_STAND1 + "= '" + stand + "')) OR " + "(( " + C_AUSSTELLER_HALLE2 + " = '" + halle + "')" + " AND (" + C_AUSSTELLER_STAND2 + "= '" + stand + "')) OR " + "(( " + C_AUSSTELLER_HALLE3 + " = '" + halle + "')" + " AND (" + C_AUSSTELLER_STAND3 + "= '" + stand + "')) OR " + "(( " + C_AUSSTELLER_HALLE4 + " = '" + halle + "')" + " AND (" + C_AUSSTELLER_STAND4 + "= '" + stand + "')) OR " + "(( " + C_AUSSTELLER_HALLE5 + " = '" + halle + "')" + " AND (" + C_AUSSTELLER_STAND5 + "= '" + stand + "')) OR " + "(( " + C_AUSSTELLER_HALLE6 + " = '" + halle + "')" + " AND (" + C_AUSSTELLER_STAND6 + "= '" + stand + "')) )";

        int id = 0;
        SQLiteDatabase db = myDbHelper.getReadableDatabase();

        try {
            cursor = db.rawQuery(sqlQuery, null);

            if (1 <= cursor.getCount()) {
                cursor.moveToFirst();
                id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
            }
            cursor.close();
        } finally {
            db.close();
        }
        return id;
    }

    /**
     * Notes live in the "notiz" preferences file keyed by AID, not by _id. The passed text is
     * returned when no note is stored.
     */
    public String getNotizZumAussteller(final long id, String text) {
        // The _id is first turned into the AID, since the preferences are keyed by AID.
        String aid = getAusstellerAIDfromAusstellerID(id);
        SharedPreferences ap = context.getSharedPreferences("notiz", Context.MODE_PRIVATE);
        text = ap.getString(aid, text);
        return text;
    }

    /**
     * Uses contains rather than the value, so a stored empty note still counts as a note.
     */
    public boolean hatAusstellerTextNotiz(long id) {
        String aid = getAusstellerAIDfromAusstellerID(id);
        SharedPreferences ap = context.getSharedPreferences("notiz", Context.MODE_PRIVATE);
        return ap.contains(aid);
    }

    /**
     * Returns every key of the named preferences file as a quoted, comma-separated list for an SQL
     * IN clause. The stored values are ignored, and an empty file gives "". The order follows the
     * map's iteration order, which does not matter inside IN.
     */
    private String getAusstellerAIDfuerSQLQuery(String einstellungs_datei) {
        SharedPreferences ap = context.getSharedPreferences(einstellungs_datei, Context.MODE_PRIVATE);
        Map<String, ?> datenSet = ap.getAll();
        StringBuilder sb = new StringBuilder();
        for (String aid : datenSet.keySet()) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("'");
            sb.append(aid);
            sb.append("'");
        }
        return sb.toString();
    }

    /**
     * Resolves the _id to the AID and deletes by AID through the String overload.
     */
    public boolean loescheNotizEintrag(int ausstellerID) {
        String aid = getAusstellerAIDfromAusstellerID(ausstellerID);
        return loescheNotizEintrag(aid);
    }

    /**
     * commit writes synchronously and returns whether the write succeeded, so the result reflects
     * the stored state once the method returns.
     */
    public boolean loescheNotizEintrag(String aid) {
        SharedPreferences ap = context.getSharedPreferences("notiz", Context.MODE_PRIVATE);
        SharedPreferences.Editor bearbeitungs_modus = ap.edit();
        bearbeitungs_modus.remove(aid);
        return bearbeitungs_modus.commit();
    }


    /**
     * Stores the note under the exhibitor's AID and returns false without writing when the _id
     * resolves to no AID.
     */
    public boolean schreibeNotizZuAussteller(int id, String text) {
        String aid = getAusstellerAIDfromAusstellerID(id);
        boolean ret = false;
        if (!aid.isEmpty()) {
            SharedPreferences notizen_eintrag = context.getSharedPreferences("notiz", Context.MODE_PRIVATE);
            SharedPreferences.Editor bearbeitungsansicht = notizen_eintrag.edit();
            bearbeitungsansicht.putString(aid, text);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so true means the note is visible to later reads, not that it is already
            // on disk.
            bearbeitungsansicht.apply();
            ret = true;
        }
        return ret;
    }


    /**
     * Maps a GEOID to the row _id with the same rule as the AID lookup: 0 when no row or more than
     * one row matches.
     */
    public long getAusstellerIDFromGeoID(final String GeoID) {
        Cursor cursor = null;
        long id = 0;

        String sqlQuery = "SELECT " + MesseAppDbHelper.TABLE_AUSSTELLER + "." + BaseColumns._ID + " FROM  " + MesseAppDbHelper.TABLE_AUSSTELLER + " WHERE " + MesseAppDbHelper.TABLE_AUSSTELLER + "." + MesseAppDbHelper.C_AUSSTELLER_GEOID + " = ?";

        SQLiteDatabase db = myDbHelper.getReadableDatabase();

        try {
            cursor = db.rawQuery(sqlQuery, new String[]{GeoID});

            if (1 == cursor.getCount()) {
                cursor.moveToFirst();
                id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
            }

            cursor.close();

        } finally {
            db.close();
        }
        return id;

    }

    /**
     * Builds a substring match over NAME1, NAME2 and NAME3. SQLite LIKE ignores ASCII case, so
     * "bau" also finds "Bau". The parentheses keep the three ORs together when the callers join
     * the result with AND. Only quotes are escaped, so % and _ typed by the user still act as LIKE
     * wildcards.
     */
    private static String getQueryFilter(final String filter) {
        String queryFilter = "";
        if (!filter.isEmpty()) {
            String escapedFilter = escapeSqlLiteral(filter);
            queryFilter = "(" + C_AUSSTELLER_NAME1 + "  like '%" + escapedFilter + "%'";
            queryFilter = queryFilter + " or ";
            queryFilter = queryFilter + C_AUSSTELLER_NAME2 + "  like '%" + escapedFilter + "%'";
            queryFilter = queryFilter + " or ";
            queryFilter = queryFilter + C_AUSSTELLER_NAME3 + "  like '%" + escapedFilter + "%')";
        }

        return queryFilter;
    }

    // Verdoppelt Hochkommas, damit der Wert in einem SQL-String-Literal sicher eingesetzt werden kann
    private static String escapeSqlLiteral(final String value) {
        // Example: O'Neil becomes O''Neil. A null input comes back as null, and string
        // concatenation would then insert the text "null".
        return value == null ? null : value.replace("'", "''");
    }


    /**
     * Lists exhibitors with the given hall in any of the six hall slots. The hall text is first
     * passed through the application's prepareHallenfilter and then escaped. textfilter must not
     * be null, since isEmpty is called on it.
     */
    public Cursor getAusstellerNachHallen(final String textfilter, final boolean premiumFilter, String halle) {
        String sqlQuery = "";
        halle = escapeSqlLiteral(((MesseApplication) context.getApplicationContext()).prepareHallenfilter(halle));
        sqlQuery = "SELECT distinct aussteller._id, NAME1, HALLE1, STAND1, HALLE2, STAND2, HALLE3, STAND3, HALLE4, STAND4, HALLE5, STAND5, HALLE6, STAND6, PREMIUM , ARTICLEID  FROM aussteller WHERE ";
        if (!textfilter.isEmpty()) {
            sqlQuery = sqlQuery + getQueryFilter(textfilter) + " and ";
        }

        if (premiumFilter) {
            sqlQuery = sqlQuery + " AUSSTELLER.PREMIUM = 1 and ";
        }
        // COLLATE NOCASE makes each comparison ignore ASCII case, so "halle a" matches a stored
        // "Halle A"; stand values play no part here.
        sqlQuery = sqlQuery + "(( " + C_AUSSTELLER_HALLE1 + " = '" + halle + "' COLLATE NOCASE) " +
                " OR ( " + C_AUSSTELLER_HALLE2 + " = '" + halle + "' COLLATE NOCASE) " +
                " OR ( " + C_AUSSTELLER_HALLE3 + " = '" + halle + "' COLLATE NOCASE) " +
                " OR ( " + C_AUSSTELLER_HALLE4 + " = '" + halle + "' COLLATE NOCASE) " +
                " OR ( " + C_AUSSTELLER_HALLE5 + " = '" + halle + "' COLLATE NOCASE) " +
                " OR ( " + C_AUSSTELLER_HALLE6 + " = '" + halle + "' COLLATE NOCASE) " + ")";

        sqlQuery = sqlQuery + " order by aussteller.sortkey";

        SQLiteDatabase db = myDbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sqlQuery, null);

        cursor.moveToFirst();

        return cursor;
    }

    /**
     * Returns the saved events in two blocks: first those not yet over (event_end on or after
     * today) by start time, then past ones by end time, newest first. Saved ids not found in
     * EVENTS are answered with empty placeholder events appended after both blocks.
     */
    public ArrayList<Event> getUserEvents() {

        ArrayList<String> userEventIdList = new ArrayList<>();
        for (Merkliste_Event userEvent : Merkliste.getInstance().getEvents()) {
            userEventIdList.add(userEvent.getId());
        }
        // The ids are joined without quotes, so each one must already be a valid SQL literal, such
        // as a number.
        String eventIdsSQLString = getWhereClauseForEventQuery();

        // Each half is wrapped in "select * from (...)" so it can keep its own ORDER BY, which
        // SQLite allows on a compound select only at its end. date('now') yields the current UTC
        // date as YYYY-MM-DD text, and event_end is compared with it as text.
        String query =
                "select * from ( " +
                        "SELECT " +
                        "EVENTS.id, " +
                        "EVENTS.ev_id, " +
                        "EVENTS.event_start, " +
                        "EVENTS.event_end, " +
                        "EVENTS.title_de, " +
                        "EVENTS.title_en, " +
                        "EVENTS.text_de, " +
                        "EVENTS.text_en, " +
                        " " +
                        "EVENTS.event_image_big, " +
                        "EVENTS.event_image_small, " +
                        "EVENTS.event_hall, " +
                        "EVENTS.event_booth, " +
                        "EVENTS.is_pressevent, " +
                        "EVENTS.pressevent_hall, " +
                        "EVENTS.pressevent_booth, " +
                        "EVENTS.customer_name, " +
                        "EVENTS.customer_id, " +
                        "EVENTS.category_de, " +
                        "EVENTS.category_en " +
                        "FROM " +
                        " EVENTS " +
                        " where " +
                        "EVENTS.id in %s " +
                        "and event_end >= date('now') " +
                        " order by event_start " +
                        " ) UNION ALL " +
                        " select * from (" +
                        "SELECT " +
                        "EVENTS.id, " +
                        "EVENTS.ev_id, " +
                        "EVENTS.event_start, " +
                        "EVENTS.event_end, " +
                        "EVENTS.title_de, " +
                        "EVENTS.title_en, " +
                        "EVENTS.text_de, " +
                        "EVENTS.text_en, " +
                        "EVENTS.event_image_big, " +
                        "EVENTS.event_image_small, " +
                        "EVENTS.event_hall, " +
                        "EVENTS.event_booth, " +
                        "EVENTS.is_pressevent, " +
                        "EVENTS.pressevent_hall, " +
                        "EVENTS.pressevent_booth, " +
                        "EVENTS.customer_name, " +
                        "EVENTS.customer_id, " +
                        "EVENTS.category_de, " +
                        "EVENTS.category_en " +
                        "FROM " +
                        " EVENTS " +
                        " where " +
                        "EVENTS.id in %s " +
                        "and event_end < date('now') " +
                        " order by event_end desc" +
                        ")";

        // Both %s placeholders get the same parenthesized id list. With no saved events the list
        // is "()", and both halves return no rows.
        String parameterizedQuery = String.format(query, "(" + eventIdsSQLString + ")", "(" + eventIdsSQLString + ")");

        SQLiteDatabase db = myDbHelper.getReadableDatabase();
        ArrayList<Event> _eventList = new ArrayList<>();

        Cursor cursor = db.rawQuery(parameterizedQuery, null);

        // moveToFirst returns false on an empty result, so the do-while only runs when at least
        // one row exists.
        if (cursor.moveToFirst()) {
            do {

                // Columns are read by position, not by name, so the SELECT list above must keep
                // the order fixed by the TABLE_EVENT_INDEX_OF constants.
                String id = cursor.getString(TABLE_EVENT_INDEX_OF_ID);
                String event_id = cursor.getString(TABLE_EVENT_INDEX_OF_EV_ID);
                String event_start = cursor.getString(TABLE_EVENT_INDEX_OF_event_start);
                String event_end = cursor.getString(TABLE_EVENT_INDEX_OF_event_end);
                String title_de = cursor.getString(TABLE_EVENT_INDEX_OF_title_de);
                String title_en = cursor.getString(TABLE_EVENT_INDEX_OF_title_en);
                String text_de = cursor.getString(TABLE_EVENT_INDEX_OF_text_de);
                String text_en = cursor.getString(TABLE_EVENT_INDEX_OF_text_en);
                String event_image_big = cursor.getString(TABLE_EVENT_INDEX_OF_event_image_big);
                String event_image_small = cursor.getString(TABLE_EVENT_INDEX_OF_event_image_small);
                String event_hall = cursor.getString(TABLE_EVENT_INDEX_OF_event_hall);
                String event_booth = cursor.getString(TABLE_EVENT_INDEX_OF_event_booth);
                String is_pressevent = cursor.getString(TABLE_EVENT_INDEX_OF_is_pressevent);
                String pressevent_hall = cursor.getString(TABLE_EVENT_INDEX_OF_pressevent_hall);
                String pressevent_booth = cursor.getString(TABLE_EVENT_INDEX_OF_pressevent_booth);
                String customer_name = cursor.getString(TABLE_EVENT_INDEX_OF_customer_name);
                String customer_id = cursor.getString(TABLE_EVENT_INDEX_OF_customer_id);
                String category_de = cursor.getString(TABLE_EVENT_INDEX_OF_CATEGORY_DE);
                String category_en = cursor.getString(TABLE_EVENT_INDEX_OF_CATEGORY_EN);
                Event event = new Event(
                        id,
                        event_id,
                        event_start,
                        event_end,
                        title_de,
                        title_en,
                        text_de,
                        text_en,
                        event_image_big,
                        event_image_small,
                        event_hall,
                        event_booth,
                        is_pressevent,
                        pressevent_hall,
                        pressevent_booth,
                        customer_name,
                        customer_id,
                        category_de,
                        category_en
                );
                _eventList.add(event);
            } while (cursor.moveToNext());
        }

        // Für gemerkte Events, die noch nicht in der Datenbank sind, wird ein leerer Platzhalter angehängt
        if (getEventIdList().size() != _eventList.size()) {
            for (String eventId : getEventIdList()) {
                // The probe event carries only the id, so a saved id counts as found only if Event
                // equality is decided by the id alone.
                if (!_eventList.contains(new Event(eventId, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""))) {
                    Log.d(TAG, "Event in der Datenbank noch nicht vorhanden: " + eventId);
                    _eventList.add(new Event("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""));
                }
            }
        }

        // The cursor and database are closed only after the placeholder step, since getEventIdList
        // reads the Merkliste and not the database.
        cursor.close();
        db.close();

        return _eventList;
    }

    /**
     * Same two-block ordering as getUserEvents, limited to saved events whose customer_id equals
     * the given exhibitor AID. No placeholders are added here, so saved events missing from the
     * database are simply absent.
     */
    public ArrayList<Event> getUserEventsByAusstellerAid(String aussteller_id) {
        String eventIdsSQLString = getWhereClauseForEventQuery();

        // String.format fills only the two %s slots; the ? marks are not format specifiers and
        // reach rawQuery untouched.
        String query = String.format(
                "select * from ( " +
                        "SELECT " +
                        "EVENTS.id, " +
                        "EVENTS.ev_id, " +
                        "EVENTS.event_start, " +
                        "EVENTS.event_end, " +
                        "EVENTS.title_de, " +
                        "EVENTS.title_en, " +
                        "EVENTS.text_de, " +
                        "EVENTS.text_en, " +
                        " " +
                        "EVENTS.event_image_big, " +
                        "EVENTS.event_image_small, " +
                        "EVENTS.event_hall, " +
                        "EVENTS.event_booth, " +
                        "EVENTS.is_pressevent, " +
                        "EVENTS.pressevent_hall, " +
                        "EVENTS.pressevent_booth, " +
                        "EVENTS.customer_name, " +
                        "EVENTS.customer_id, " +
                        "EVENTS.category_de, " +
                        "EVENTS.category_en " +
                        "FROM " +
                        " EVENTS " +
                        " where " +
                        "EVENTS.id in %s " +
                        "and customer_id = ? " +
                        " and event_end >= date('now') " +
                        " order by event_start " +
                        " ) UNION ALL " +
                        " select * from (" +
                        "SELECT " +
                        "EVENTS.id, " +
                        "EVENTS.ev_id, " +
                        "EVENTS.event_start, " +
                        "EVENTS.event_end, " +
                        "EVENTS.title_de, " +
                        "EVENTS.title_en, " +
                        "EVENTS.text_de, " +
                        "EVENTS.text_en, " +
                        "EVENTS.event_image_big, " +
                        "EVENTS.event_image_small, " +
                        "EVENTS.event_hall, " +
                        "EVENTS.event_booth, " +
                        "EVENTS.is_pressevent, " +
                        "EVENTS.pressevent_hall, " +
                        "EVENTS.pressevent_booth, " +
                        "EVENTS.customer_name, " +
                        "EVENTS.customer_id, " +
                        "EVENTS.category_de, " +
                        "EVENTS.category_en " +
                        "FROM " +
                        " EVENTS " +
                        " where " +
                        "EVENTS.id in %s " +
                        "and customer_id = ? " +
                        " and event_end < date('now') " +
                        " order by event_end desc" +
                        ")",

                "(" + eventIdsSQLString + ")",
                "(" + eventIdsSQLString + ")"
        );

        SQLiteDatabase db = myDbHelper.getReadableDatabase();
        ArrayList<Event> _eventList = new ArrayList<>();

        // There are two placeholders, one per half of the UNION ALL, so the same AID is bound
        // twice.
        Cursor cursor = db.rawQuery(query, new String[]{aussteller_id, aussteller_id});

        if (cursor.moveToFirst()) {
            do {

                String id = cursor.getString(TABLE_EVENT_INDEX_OF_ID);
                String event_id = cursor.getString(TABLE_EVENT_INDEX_OF_EV_ID);
                String event_start = cursor.getString(TABLE_EVENT_INDEX_OF_event_start);
                String event_end = cursor.getString(TABLE_EVENT_INDEX_OF_event_end);
                String title_de = cursor.getString(TABLE_EVENT_INDEX_OF_title_de);
                String title_en = cursor.getString(TABLE_EVENT_INDEX_OF_title_en);
                String text_de = cursor.getString(TABLE_EVENT_INDEX_OF_text_de);
                String text_en = cursor.getString(TABLE_EVENT_INDEX_OF_text_en);
                String event_image_big = cursor.getString(TABLE_EVENT_INDEX_OF_event_image_big);
                String event_image_small = cursor.getString(TABLE_EVENT_INDEX_OF_event_image_small);
                String event_hall = cursor.getString(TABLE_EVENT_INDEX_OF_event_hall);
                String event_booth = cursor.getString(TABLE_EVENT_INDEX_OF_event_booth);
                String is_pressevent = cursor.getString(TABLE_EVENT_INDEX_OF_is_pressevent);
                String pressevent_hall = cursor.getString(TABLE_EVENT_INDEX_OF_pressevent_hall);
                String pressevent_booth = cursor.getString(TABLE_EVENT_INDEX_OF_pressevent_booth);
                String customer_name = cursor.getString(TABLE_EVENT_INDEX_OF_customer_name);
                String customer_id = cursor.getString(TABLE_EVENT_INDEX_OF_customer_id);
                String category_de = cursor.getString(TABLE_EVENT_INDEX_OF_CATEGORY_DE);
                String category_en = cursor.getString(TABLE_EVENT_INDEX_OF_CATEGORY_EN);
                Event event = new Event(
                        id,
                        event_id,
                        event_start,
                        event_end,
                        title_de,
                        title_en,
                        text_de,
                        text_en,
                        event_image_big,
                        event_image_small,
                        event_hall,
                        event_booth,
                        is_pressevent,
                        pressevent_hall,
                        pressevent_booth,
                        customer_name,
                        customer_id,
                        category_de,
                        category_en
                );
                _eventList.add(event);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return _eventList;
    }

    /**
     * Returns the event whose id equals eventId, read from the first matching row, or null when
     * EVENTS has no such row.
     */
    public Event getEventById(String eventId) {

        String parameterizedQuery =
                "SELECT " +
                        "EVENTS.id, " +
                        "EVENTS.ev_id, " +
                        "EVENTS.event_start, " +
                        "EVENTS.event_end, " +
                        "EVENTS.title_de, " +
                        "EVENTS.title_en, " +
                        "EVENTS.text_de, " +
                        "EVENTS.text_en, " +
                        "EVENTS.event_image_big, " +
                        "EVENTS.event_image_small, " +
                        "EVENTS.event_hall, " +
                        "EVENTS.event_booth, " +
                        "EVENTS.is_pressevent, " +
                        "EVENTS.pressevent_hall, " +
                        "EVENTS.pressevent_booth, " +
                        "EVENTS.customer_name, " +
                        "EVENTS.customer_id, " +
                        "EVENTS.category_de, " +
                        "EVENTS.category_en " +
                        "FROM " +
                        " EVENTS " +
                        " where " +
                        "EVENTS.id = ?";

        SQLiteDatabase db = myDbHelper.getReadableDatabase();
        ArrayList<Event> _eventList = new ArrayList<>();
        Event event = null;
        Cursor cursor = db.rawQuery(parameterizedQuery, new String[]{eventId});

        if (cursor.moveToFirst()) {
            String id = cursor.getString(TABLE_EVENT_INDEX_OF_ID);
            String event_id = cursor.getString(TABLE_EVENT_INDEX_OF_EV_ID);
            String event_start = cursor.getString(TABLE_EVENT_INDEX_OF_event_start);
            String event_end = cursor.getString(TABLE_EVENT_INDEX_OF_event_end);
            String title_de = cursor.getString(TABLE_EVENT_INDEX_OF_title_de);
            String title_en = cursor.getString(TABLE_EVENT_INDEX_OF_title_en);
            String text_de = cursor.getString(TABLE_EVENT_INDEX_OF_text_de);
            String text_en = cursor.getString(TABLE_EVENT_INDEX_OF_text_en);
            String event_image_big = cursor.getString(TABLE_EVENT_INDEX_OF_event_image_big);
            String event_image_small = cursor.getString(TABLE_EVENT_INDEX_OF_event_image_small);
            String event_hall = cursor.getString(TABLE_EVENT_INDEX_OF_event_hall);
            String event_booth = cursor.getString(TABLE_EVENT_INDEX_OF_event_booth);
            String is_pressevent = cursor.getString(TABLE_EVENT_INDEX_OF_is_pressevent);
            String pressevent_hall = cursor.getString(TABLE_EVENT_INDEX_OF_pressevent_hall);
            String pressevent_booth = cursor.getString(TABLE_EVENT_INDEX_OF_pressevent_booth);
            String customer_name = cursor.getString(TABLE_EVENT_INDEX_OF_customer_name);
            String customer_id = cursor.getString(TABLE_EVENT_INDEX_OF_customer_id);
            String category_de = cursor.getString(TABLE_EVENT_INDEX_OF_CATEGORY_DE);
            String category_en = cursor.getString(TABLE_EVENT_INDEX_OF_CATEGORY_EN);
            event = new Event(
                    id,
                    event_id,
                    event_start,
                    event_end,
                    title_de,
                    title_en,
                    text_de,
                    text_en,
                    event_image_big,
                    event_image_small,
                    event_hall,
                    event_booth,
                    is_pressevent,
                    pressevent_hall,
                    pressevent_booth,
                    customer_name,
                    customer_id,
                    category_de,
                    category_en
            );
        }

        cursor.close();
        db.close();

        return event;
    }

    /**
     * Joins the saved event ids into an unquoted comma list, for example ids 12 and 40 give
     * "12,40". No saved events give "".
     */
    private String getWhereClauseForEventQuery() {
        StringBuilder sb = new StringBuilder();
        for (String eventId : getEventIdList()) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(eventId);
        }
        return sb.toString();
    }

    /**
     * Builds a fresh list on every call from the Merkliste singleton, in the order that getEvents
     * returns.
     */
    private ArrayList<String> getEventIdList() {
        ArrayList<String> eventIdList = new ArrayList<>();
        for (Merkliste_Event event : Merkliste.getInstance().getEvents()) {
            eventIdList.add(event.getId());
        }
        return eventIdList;
    }

    /**
     * Hands out the same helper instance this object uses for its own queries.
     */
    public DataBaseHelper getDbHelper() {
        return myDbHelper;
    }

    /**
     * Column positions in the SELECT lists of getUserEvents, getUserEventsByAusstellerAid and
     * getEventById; all three list the 19 EVENTS columns in this order.
     */
    private static final int TABLE_EVENT_INDEX_OF_ID = 0;
    private static final int TABLE_EVENT_INDEX_OF_EV_ID = 1;
    private static final int TABLE_EVENT_INDEX_OF_event_start = 2;
    private static final int TABLE_EVENT_INDEX_OF_event_end = 3;
    private static final int TABLE_EVENT_INDEX_OF_title_de = 4;
    private static final int TABLE_EVENT_INDEX_OF_title_en = 5;
    private static final int TABLE_EVENT_INDEX_OF_text_de = 6;
    private static final int TABLE_EVENT_INDEX_OF_text_en = 7;
    private static final int TABLE_EVENT_INDEX_OF_event_image_big = 8;
    private static final int TABLE_EVENT_INDEX_OF_event_image_small = 9;
    private static final int TABLE_EVENT_INDEX_OF_event_hall = 10;
    private static final int TABLE_EVENT_INDEX_OF_event_booth = 11;
    private static final int TABLE_EVENT_INDEX_OF_is_pressevent = 12;
    private static final int TABLE_EVENT_INDEX_OF_pressevent_hall = 13;
    private static final int TABLE_EVENT_INDEX_OF_pressevent_booth = 14;
    private static final int TABLE_EVENT_INDEX_OF_customer_name = 15;
    private static final int TABLE_EVENT_INDEX_OF_customer_id = 16;
    private static final int TABLE_EVENT_INDEX_OF_CATEGORY_DE = 17;
    private static final int TABLE_EVENT_INDEX_OF_CATEGORY_EN = 18;

    /**
     * An enum with no constants, used only as a holder for table names, column names and base
     * queries; no instance can ever exist.
     */
    enum MesseAppDbHelper {
        ;
        static final String TABLE_AUSSTELLER = "aussteller";
        static final String C_AUSSTELLER_GEOID = "GEOID";
        private static final String C_AUSSTELLER_NAME = "NAME";
        private static final String C_AUSSTELLER_STRASSE = "STRASSE";
        private static final String C_AUSSTELLER_PLZ = "PLZ";
        private static final String C_AUSSTELLER_ORT = "ORT";
        private static final String C_AUSSTELLER_LAND = "LAND";
        private static final String C_AUSSTELLER_TEL = "TEL";
        private static final String C_AUSSTELLER_FAX = "FAX";
        private static final String C_AUSSTELLER_EMAIL = "EMAIL";
        private static final String C_AUSSTELLER_WEB = "WEB";
        private static final String C_AUSSTELLER_PREMIUM_SETTING_NEWS = "PREMIUM_SETTING_NEWS";
        private static final String C_AUSSTELLER_PREMIUM_SETTING_KONTAKT = "PREMIUM_SETTING_KONTAKT";
        private static final String C_AUSSTELLER_PREMIUM_MAIN_BGCOLOR = "PREMIUM_MAIN_BGCOLOR";
        private static final String C_AUSSTELLER_PREMIUM_MAIN_FONTCOLOR = "PREMIUM_MAIN_FONTCOLOR";
        private static final String C_AUSSTELLER_PREMIUM_BODY = "PREMIUM_BODY";
        private static final String C_AUSSTELLER_PREMIUM_EBODY = "PREMIUM_EBODY";

        /**
         * Child-group queries that take the parent RELID as their one parameter; the English
         * variant aliases E_TITLE to TITLE, so readers need only one column name.
         */
        private static final String RUBRIKEN_QUERY = "SELECT  RUBRIKEN._id, RUBRIKEN.TITLE FROM  RUBRIKEN WHERE RUBRIKEN.PARENTID = ?";
        private static final String RUBRIKEN_QUERY_ENGLISCH = "SELECT  RUBRIKEN._id, RUBRIKEN.E_TITLE AS TITLE FROM  RUBRIKEN WHERE RUBRIKEN.PARENTID = ?";
        /**
         * The premium query ends in a WHERE condition plus a trailing space, so callers extend it
         * with " and ". The plain query has no WHERE, so callers add " where ". Both select AID,
         * which the IN clauses of the note and remembered-list cursors match on.
         */
        private static final String AUSSTELLER_PREMIUM_QUERY = "SELECT  aussteller._id, NAME1, HALLE1, STAND1, HALLE2, STAND2, HALLE3, STAND3, HALLE4, STAND4, HALLE5, STAND5, HALLE6, STAND6, PREMIUM , ARTICLEID , AID  FROM aussteller WHERE AUSSTELLER.PREMIUM = 1 ";
        private static final String AUSSTELLER_QUERY = "SELECT  aussteller._id, NAME1, HALLE1, STAND1, HALLE2, STAND2, HALLE3, STAND3, HALLE4, STAND4, HALLE5, STAND5, HALLE6, STAND6, PREMIUM , ARTICLEID , AID  FROM aussteller";

    }
}
