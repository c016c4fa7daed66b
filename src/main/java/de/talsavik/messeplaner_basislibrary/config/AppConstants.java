/*
 * Holds fixed values for the library: debug and feature switches, asset and URL prefixes, command
 * and parameter strings, intent-extra keys, SharedPreferences file and key names, and the field
 * names expected in exhibitor, feed, appointment and GeoJSON data. The enum declares no constants,
 * so it can never be instantiated and serves only as a holder for its static members. Every field
 * is a compile-time constant, which Java copies into each class that reads it, so changing a value
 * requires rebuilding those classes as well.
 */
package de.talsavik.messeplaner_basislibrary.config;

/**
 * Internal config for specific fix values like SharedPreferences names etc.
 */
public enum AppConstants {
   /**
    * The lone semicolon ends an empty constant list, which Java requires before an enum can
    * declare any further members.
    */
   ;

    /**
     * These switches are constant false, so any if on them is settled at compile time and the
     * guarded code does not run; flipping one takes effect only after its readers are recompiled.
     */
    public static final boolean DEBUG_MODE = false;
    public static final boolean DEBUG_LOG = false;
    public static final boolean DEBUG_STRICT_MODE = false;
    public static final boolean DEBUG_FTP_DOWNLOAD = false;

    /**
     * Constant true, unlike the debug switches above; the same rebuild rule applies when changing
     * it.
     */
    public static final boolean showPremiumLogos = true;

    public static final boolean isFotoNotizActive = true;
    /**
     * Nested enums are implicitly static, so the modifier adds nothing; the declared order fixes
     * ordinal() and the order returned by values(), so inserting or reordering entries shifts
     * both.
     */
    public static enum BannerPages {STARTSEITE, AUSSTELLER, PROGRAMm_UND_NEWS, HALLENPLAENE, MEINE_MESSE, INFORMATIONEN, OFF_CANVAS}

    /**
     * Scheme prefixes already include the double slash, so a host name can be appended directly.
     */
    public static final String PROTOCOL_HTTP = "http://";
    public static final String PROTOCOL_HTTPS = "https://";
    public static final String HTML_PATH = "html/";
    public static final String baseUrl = "file:///android_asset/html/";
    public static final String ASSET_HTML_PATH = "file:///android_asset/html/";
    public static final String ASSET_PATH = "file:///android_asset/";

    /**
     * hallenkey holds the same string as EXTRAS_HALLENKEY, so the two are interchangeable wherever
     * they are used as keys.
     */
    public static final String hallenkey = "hallenkey";
    public static final String hallenname = "Hallenname";

    // camera
    public static final int REQUEST_IMAGE_CAPTURE = 1;

    // Eintragsart Sprache
    public static final String LOCALE_DE = "de";
    /**
     * Two-letter ISO 639-1 language codes in lower case, the form Locale reports for its language.
     */
    public static final String LOCALE_EN = "en";

    //FTP Update Banner
    public static final String BANNER_STARTPAGE = "startseite";
    /**
     * BANNER_STARTPAGE and BANNER_TARGET_STARTPAGE are distinct values, so one cannot stand in for
     * the other in a lookup.
     */
    public static final String BANNER_AUSSTELLER = "aussteller";
    public static final String BANNER_PROGRAMM_UND_NEWS = "programm_und_news";
    public static final String BANNER_MEINE_MESSE = "meine_messe";
    public static final String BANNER_INFORMATIONEN = "informationen";
    public static final String BANNER_PRODUKTGRUPPE = "produktgruppe";
    public static final String BANNER_TARGET_STARTPAGE = "startpage_banner";

    // FTP Update Pfade
    public static final String HALLENPLAENE_PATH_WITHOUT_SLASH = "hallenplaene";
    /**
     * Built by concatenation yet still a constant expression: "hallenplaene" + "/" yields
     * "hallenplaene/", ready for a file name to be appended.
     */
    public static final String HALLENPLAENE_PATH_WITH_SLASH = HALLENPLAENE_PATH_WITHOUT_SLASH + "/";

    // Extensions
    public static final String EXTENSION_PNG = ".png";
    /**
     * Extensions carry the leading dot, so they are appended to a bare base name without adding a
     * separator.
     */
    public static final String EXTENSION_JPG = ".jpg";

    // FTP Update Hallenplan Keys
    public static final String KEY_UEBERSICHT = "hallenuebersicht";

    // Premium Keys
    public static final String PREMIUM_LOGO_WITHOUT_EXTENSION = "logo";
    /**
     * These base names pair with an EXTENSION_* constant, for example "background" + ".jpg" =
     * "background.jpg".
     */
    public static final String PREMIUM_HINTERGRUNDGRAFIK_WITHOUT_EXTENSION = "background";
    public static final String PREMIUM_KOPFGRAFIK_WITHOUT_EXTENSION = "header";

    // Hallenpläne
    public static final String HALLENPLAN_PARAM_HALLE = "HALLE";
    public static final String HALLENPLAN_PARAM_STAND = "STAND";
    public static final String HALLENPLAN_PARAM_ID = "ID";
    public static final String HALLENPLAN_CMD_HALLENLINK = "MAP";
    /**
     * Format values are lower case and MesseApplication.getHallenIntent compares them with
     * case-sensitive equals, so a configured format must match exactly or it falls through to the
     * overview screen.
     */
    public static final String HALLENPLAN_FORMAT_GEOJSON = "geojson";
    public static final String HALLENPLAN_FORMAT_KML = "kml";
    public static final String HALLENPLAN_FORMAT_HTML = "html";

    // Notitzen
    public static final String FOTONOTIZ_CMD_PHOTO = "PHOTO";
    /**
     * FOTONOTIZ_PARAM_AID and AUSSTELLER_PARAM_AID are both "AID", and FOTONOTIZ_PARAM_FILENAME
     * equals EXTRAS_FILENAME, so code comparing by value cannot tell these pairs apart.
     */
    public static final String FOTONOTIZ_CMD_FOTONOTIZEN = "FOTONOTIZEN";
    public static final String FOTONOTIZ_PARAM_FILENAME = "FILENAME";
    public static final String FOTONOTIZ_PARAM_AID = "AID";

    public static final String AUSSTELLER_CMD_AUSSTELLER = "AUSSTELLER";
    public static final String AUSSTELLER_CMD_FAVORITEN = "FAVORITEN";
    public static final String AUSSTELLER_CMD_NOTIZEN = "NOTIZEN";
    public static final String AUSSTELLER_CMD_EVENT = "EVENT";
    public static final String AUSSTELLER_PARAM_AUSSTELLER_ID = "AUSSTELLER_ID";
    public static final String AUSSTELLER_PARAM_AID = "AID";
    public static final String AUSSTELLER_PARAM_EVENTID = "EVENTID";

    // Produktgruppen
    public static final String PRODUKTGRUPPEN_CMD_PRODUCTINDEX = "PRODUCTINDEX";
    public static final String PRODUKTGRUPPEN_PARAM_CID = "CID";

    // Extras
    public static final String EXTRAS_FILENAME = "FILENAME";
    public static final String EXTRAS_DATA = "DATA";

    /**
     * Intent extras are looked up by exact string, and these keys mix cases such as "EVENTID",
     * "hallName" and "ProduktgruppenID", so sender and receiver must use the same constant.
     */
    public static final String EXTRAS_EVENTID = "EVENTID";
    public static final String EXTRAS_AUSSTELLERAID = "AUSSTELLERAID";
    public static final String EXTRAS_HALLENFILTER = "HALLENFILTER";
    public static final String EXTRAS_HALLENKEY = "hallenkey";
    public static final String EXTRAS_HALLNAME = "hallName";
    public static final String EXTRAS_STANDNAME = "standName";
    public static final String EXTRAS_PRODUKTGRUPPENID = "ProduktgruppenID";
    /**
     * EXTRAS_AUSSTELLERID ("AUSSTELLERID") and EXTRAS_AUSSTELLER_ID ("ausstellerID") differ in
     * case and underscore and are therefore two separate keys.
     */
    public static final String EXTRAS_AUSSTELLERID = "AUSSTELLERID";
    public static final String EXTRAS_AUSSTELLER_ID = "ausstellerID";
    public static final String EXTRAS_PROGRAMM_URL = "PROGRAMM_URL";
    public static final String EXTRAS_PROGRAMM_TITEL = "PROGRAMM_TITEL";
    public static final String EXTRAS_PROGRAMM_CONTENT = "PROGRAMM_CONTENT";
    public static final String EXTRAS_STELLENMARKT_ID = "Stellenmarkt_Id";
    public static final String EXTRAS_STELLENMARKT_JOBNAME = "Stellenmarkt_Jobname";
    public static final String EXTRAS_STELLENMARKT_URL = "Stellenmarkt_Url";
    public static final String EXTRAS_STELLENMARKT_RUBRIKENNAME = "Stellenmarkt_Rubrikenname";
    public static final String EXTRAS_STELLENMARKT_DETAILDATA = "Stellenmarkt_Detaildata";
    public static final String EXTRAS_FEED_TITLE = "FEED_TITLE";
    public static final String EXTRAS_FEED_BODY = "FEED_BODY";
    public static final String EXTRAS_FEED_PUBDATE = "FEED_PUBDATE";
    public static final String EXTRAS_INFO_TITEL = "INFO_TITEL";
    public static final String EXTRAS_INFO_CONTENT = "INFO_CONTENT";

    // Preferences
    public static final String SHARED_PREF_ALLGEMEIN ="allgemein";
    /**
     * SHARED_PREF_ALLGEMEIN above names a preferences file, in which MesseApplication also stores
     * its initWatchlist flag; the MERKLISTE keys come in pairs, a plain one and an _as_string one.
     */
    public static final String SHARED_PREF_ALLGEMEIN_MERKLISTE_LAST_UPDATE = "merkliste_last_update";
    public static final String SHARED_PREF_ALLGEMEIN_MERKLISTE_LAST_UPDATE_AS_STRING = "merkliste_last_update_as_string";
    public static final String SHARED_PREF_ALLGEMEIN_MERKLISTE_LAST_SYNC = "merkliste_last_sync";
    public static final String SHARED_PREF_ALLGEMEIN_MERKLISTE_LAST_SYNC_AS_STRING = "merkliste_last_sync_as_string";
    public static final String SHARED_PREF_ALLGEMEIN_MERKLISTE_MODIFIED_DATE = "merkliste_modified_date";
    public static final String SHARED_PREF_ALLGEMEIN_MERKLISTE_MODIFIED_DATE_AS_STRING = "merkliste_modified_date_as_string";
    /**
     * MesseApplication uses this as the file name of the preferences it seeds on first start with
     * configured IDs as both key and value.
     */
    public static final String SHARED_PREF_FAVORITEN = "favoriten";
    public static final String SHARED_PREF_LOGIN = "login";
    public static final String SHARED_PREF_NOTIZ = "notiz";
    /**
     * SHARED_PREF_SETTINGS is a file name, and the following three strings are keys within that
     * file.
     */
    public static final String SHARED_PREF_SETTINGS = "SETTINGS";
    public static final String SHARED_PREF_SETTINGS_TIMESTAMP = "TIMESTAMP";
    public static final String SHARED_PREF_SETTINGS_LOCAL_UPDATECOUNTER = "localUpdateCounter";
    public static final String SHARED_PREF_SETTINGS_FTP_UODATECOUNTER = "ftpUpdateCounter";

    // Sonstiges
    public static final String HTML_BREAK = "<br/>";
    /**
     * A MIME type plus charset and encoding names as Java and Android string APIs accept them;
     * Charset.forName ignores case, so "iso-8859-1" resolves the same way as "ISO-8859-1".
     */
    public static final String MIMETYPE_HTML = "text/html";
    public static final String UTF8 = "UTF-8";
    public static final String BASE64 = "base64";
    public static final String ISO_8859_1 = "iso-8859-1";

    // IDs
    public static final int request_code_sign_in = 1;

    // Json Felder Ausstellerliste
    public static final String JSON_EXHIBITORS = "Exhibitors";
    /**
     * org.json matches keys case-sensitively, so "IMG" and "imglink" must appear in the data
     * exactly as written here.
     */
    public static final String JSON_FIELD_AUSSTELLERID = "ausstellerid";
    public static final String JSON_FIELD_IMG = "IMG";
    public static final String JSON_FIELD_IMGLINK = "imglink";
    public static final String JSON_FIELD_IMGVIEW = "imgview";
    public static final String JSON_FIELD_IMG_DATA = "IMG_DATA";
    public static final String JSON_FIELD_CONTENT = "content";
    public static final String JSON_FIELD_DESCRIPTIION = "description";
    public static final String JSON_FIELD_PERSON = "person";
    public static final String JSON_FIELD_PHONE = "phone";
    public static final String JSON_FIELD_ROLE = "role";
    public static final String JSON_FIELD_EMAIL = "email";
    public static final String JSON_FIELD_LINK = "link";

    // Json Felder InfoRSS
    public static final String JSON_ITEM = "item";
    /**
     * Feed field names are matched case-sensitively as well; "pubDate" keeps its capital D.
     */
    public static final String JSON_FIELD_TOPLINE = "topline";
    public static final String JSON_FIELD_TITLE = "title";
    public static final String JSON_FIELD_PUBDATE = "pubDate";
    public static final String JSON_FIELD_DATE = "date";
    public static final String JSON_FIELD_BODY = "body";
    public static final String JSON_FIELD_ENCODED = "encoded";

    // Json Appointments merklisten-Abgleich
    public static final String JSON_APPOINTMENTS = "Appointments";
    public static final String JSON_MODIFIED_DATE = "ModifiedDate";
    public static final String JSON_IS_COMPLETED = "IsCompleted";
    public static final String JSON_APPOINTMENTS_SUBJECT = "Subject";
    public static final String JSON_APPOINTMENTS_BELONGSTOID = "BelongsToId";
    public static final String JSON_APPOINTMENTS_STATUS = "Status";
    /**
     * JSON_ID is "Id" with a capital I, unlike GEOJSON_FIELD_ID "id", so the two cannot be
     * swapped.
     */
    public static final String JSON_ID = "Id";
    public static final String JSON_APPOINTMENTS_DATE = "Date";

    //GeoJson Konstanten
    public static final String GEOJSON_FIELD_TYPE = "type";
    /**
     * GEOJSON_GEOMETRY_POLYGON is the standard GeoJSON geometry type name with a capital P; the
     * other constants are property names and one property value.
     */
    public static final String GEOJSON_VALUE_TYPE_DECKE = "decke";
    public static final String GEOJSON_FIELD_HALL = "hall";
    public static final String GEOJSON_FIELD_ID = "id";
    public static final String GEOJSON_FIELD_STAND = "stdnr";
    public static final String GEOJSON_GEOMETRY_POLYGON = "Polygon";
}
