/*
 * Manages the files of a data update in the directory given by MesseApplication.getUpdatePath().
 * It unpacks update zips into that directory and reports progress to a registered
 * Dmgr_manager_callback. It reads UpdateInfo from update XML files via XPath. It resolves app
 * files such as config_android.xml or banners from the update, or from the app assets when the
 * update does not have them. An update counts as installed only while update.xml exists in the
 * update directory, so removing the directory makes every lookup fall back to assets.
 * EventNotifier must be called before unzip for progress to be reported.
 */
package de.talsavik.messeplaner_basislibrary.update;

import android.content.Context;
import android.util.Log;

import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.util.LogUtils;
import de.talsavik.messeplaner_basislibrary.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

public class UpdateDatamanager {

    private static final String FILE_CONFIG_XML = "config_android.xml";
    private static final String ADBANNER_PATH = "adbanner/";
    /**
     * Relative to the app's files dir, where the downloaded info file local_update.xml is read.
     */
    private static final String LOCAL_UPDATE_PATH = "/update/";
    /**
     * The presence of this file in updateTarget marks an update as installed.
     */
    static final String LOCAL_UPDATE_XML = "update.xml";
    private static final String LOCAL_UPDATE_XML_FROM_FTP = "local_update.xml";

    // wird aktuell nicht benötigt
    static final String CONFIG_XML_KEY = "key";
    static final String CONFIG_XML_NAME = "name";
    static final String CONFIG_XML_STRINGRESSOURCE = "stringressource";
    static final String CONFIG_XML_VISIBLE = "visible";

    private final Context context;
    // Pfad ins Update Verzeichnis
    private final String updateTarget;

    private static final String TAG = LogUtils.makeLogTag(UpdateDatamanager.class);

    // Anzahl und aktuelle Position in der Übertragung
    long ftp_filesize;
    /**
     * ftp_filesize is the expected total; progress_size only grows, by the compressed size of each
     * written entry, and is not reset between unzip calls on the same object.
     */
    private long progress_size;

    private Dmgr_manager_callback callback;

    /**
     * @param context Context der App
     */
    public UpdateDatamanager(Context context) {
        this.context = context;

        // updateTarget is joined to file names without a separator, so it has to end with one.
        updateTarget = ((MesseApplication) context.getApplicationContext()).getUpdatePath();
    }

    /**
     * unzip eines Update ZIP-Files
     *
     * @param zis
     * @param directory
     * @return
     */
    boolean unzip(ZipInputStream zis, String directory) {
        // Returns true once every entry has been read; any exception is logged and yields false,
        // and files already written stay in place.
        try {
            File f = new File(directory);
            if (!f.exists()) {
                // mkdir creates only the last level, so the parent of directory must already
                // exist.
                new File(directory).mkdir();
            }

            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                // Entries whose canonical path leaves directory, e.g. "../x", are skipped silently
                // and do not fail the unzip.
                if (!isInsideDirectory(directory, ze.getName())) {
                    continue;
                }
                if (ze.isDirectory()) {

                    String zipdirectory = directory + ze.getName();

                    File zipfile = new File(zipdirectory);
                    if (!zipfile.exists()) {
                        new File(directory + ze.getName()).mkdir();
                    }
                    continue;
                } else {
                    if(callback!=null) {
                        long prozent = 0;
                        // The guard reports 0 when the total is 0. With ftp_filesize 2000 and
                        // progress_size 500: 2000/100 = 20 and 500/20 = 25 percent. The report is
                        // sent before each file, so it counts only the files written earlier.
                        if (0 < ftp_filesize) {
                            prozent = progress_size / (ftp_filesize / 100);
                        }
                        callback.Dmgr_manager_callback_callback(prozent, "Lade " + progress_size + " von " + ftp_filesize + " bytes");
                    }
                    // Archives need not hold an entry for each folder, so the parents are made here.
                    new File(directory + ze.getName()).getParentFile().mkdirs();
                    FileOutputStream fout = new FileOutputStream(directory + ze.getName());
                    Utils.copystream(zis, fout);
                    fout.close();
                    // Added after the file is written, so the next report includes this entry.
                    progress_size += ze.getCompressedSize();
                }
            }

            return true;
        } catch (Exception e) {
            Log.e(TAG,e.toString());
        }

        return false;
    }

    private static boolean isInsideDirectory(String directory, String name) throws IOException {
        // Canonical paths resolve ".." and symlinks before the compare. With directory "/d/upd/",
        // the name "a/b.txt" gives "/d/upd/a/b.txt", which passes, and "../x" gives "/d/x", which
        // fails. directory must end with a separator, because without one "x" would give "/d/updx"
        // and fail.
        String base = new File(directory).getCanonicalPath();
        String target = new File(directory + name).getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    /**
     * Debug helper that logs every file under the update path, walking folders recursively.
     */
    private void testUpdateDirectory()
    {
        MesseApplication messeApplication = (MesseApplication) context.getApplicationContext();

        Log.d(TAG,"Verzeichnis: " + updateTarget);

        File data_dir;
        data_dir = new File(messeApplication.getUpdatePath());

        testListAllFiles(data_dir);
    }

    private void testListAllFiles(File folder)
    {
        Log.d(TAG,"Verzeichnis: " + folder.getName());

        if(!folder.exists())
            return;
        for (File fileEntry : folder.listFiles()) {
            if (fileEntry.isDirectory()) {
                testListAllFiles(fileEntry);
            } else {
                Log.d(TAG,"Dateiname: " + fileEntry.getName());
            }
        }
    }

    /**
     * Ermittelt die Infos zum Update aus dem XML File.
     * @param inputStream
     * @return
     */
    UpdateInfo updateinfoFromStream(InputStream inputStream) {
        // Fills the UpdateInfo obtained from the application in place. On any failure the fields
        // set so far keep their values and the object is still returned.
        MesseApplication messeApplication = (MesseApplication) context.getApplicationContext();

        UpdateInfo updateInfo;
        updateInfo = messeApplication.getUpdateInfo();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            // keine DTDs und externen Entities zulassen, sofern der Parser das unterstützt
            try {
                // If the parser does not support this feature, a warning is logged and parsing
                // goes on.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                Log.w(TAG, e.toString());
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(inputStream);

            XPathFactory xPathfactory = XPathFactory.newInstance();
            XPath xpath = xPathfactory.newXPath();
            // The paths are relative to the document, so the root element must be UPDATE with
            // COUNTER and DATE children; a missing COUNTER evaluates to an empty string and
            // parseInt throws.
            String result = (xpath.evaluate("UPDATE/COUNTER", doc));
            updateInfo.setUpdateCounter(Integer.parseInt(result));
            result = (xpath.evaluate("UPDATE/DATE", doc));
            updateInfo.setUpdateDate(result);
            // Reached only when counter and date were both read, so false here marks parsed update
            // info.
            updateInfo.setLocalData(false);
        } catch (Exception e) {
            Log.e(TAG,e.toString());
        }
        return updateInfo;
    }

    /**
     * Ermittelt die Update Info Lokal
     *
     * @return
     */
    public UpdateInfo updateinfoFromLocal() {
        MesseApplication messeApplication = (MesseApplication) context.getApplicationContext();

        UpdateInfo updateInfo;
        updateInfo = messeApplication.getUpdateInfo();
        // Without update.xml in updateTarget, the application's info is returned unchanged.
        if (new File(updateTarget + LOCAL_UPDATE_XML).exists()) {
            try (FileInputStream stream = new FileInputStream(updateTarget + LOCAL_UPDATE_XML)) {
                updateInfo = updateinfoFromStream(stream);
            } catch (IOException e) {
                Log.e(TAG,e.toString());
            }
        }
        return updateInfo;
    }

    /**
     * Entfernt ein Update
     */
    public void dataManager_removeUpdate() {
        File updateFolder = new File(updateTarget);
        // Deletes the whole directory including update.xml, after which dataManager_filepath
        // returns null for every name.
        Utils.deleteDirectory(updateFolder);
    }

    /**
     * Prüft ob im Update ein File vorhanden ist und liefert den kompletten pfad zurück, oder null wenn nicht vorhanden
     *
     * @param filename
     * @return
     */
    String dataManager_filepath(String filename) {
        // Files are served from the update only while update.xml exists there. Example: with
        // update.xml present, "adbanner/a.png" yields updateTarget + "adbanner/a.png" if that file
        // exists, otherwise the bare name if it exists relative to the working directory,
        // otherwise null.
        String tmp = updateTarget + LOCAL_UPDATE_XML;

        if (new File(tmp).exists()) {
            tmp = updateTarget + filename;

            if (new File(tmp).exists()) {
                return tmp;
            }
            else {
                tmp = filename;
                if (new File(tmp).exists()) {
                    return filename;
                }
            }
        }
        return null;
    }

    /**
     * Liefert ein InputStream für die Banner
     *
     * @param filename
     * @return
     */
    public InputStream getBannerFile(String filename) {
        filename = ADBANNER_PATH + filename;
        InputStream inputStream = null;
        // A null path opens the asset with the same relative name; if opening either one fails,
        // the error is logged and null is returned.
        String path = dataManager_filepath(filename);
        try {
            if (path != null)
                inputStream = new FileInputStream(path);
            else
                inputStream = context.getAssets().open(filename);
        } catch (Exception e) {
            Log.e(TAG,e.toString());
        }
        return inputStream;
    }

    /**
     * Liefert ein InputStream für das XML mit der Config der App, aus dem Update oder aus den Assets
     * @return
     */
    public InputStream getXmlConfig() {
        InputStream inputStream = null;
        // Same lookup as for banners: the update copy if present, otherwise the asset, otherwise
        // null after logging.
        String path = dataManager_filepath(FILE_CONFIG_XML);
        try {
            if (path != null)
                inputStream = new FileInputStream(path);
            else
                inputStream = context.getAssets().open(FILE_CONFIG_XML);
        } catch (Exception e) {
            Log.e(TAG,e.toString());
        }
        return inputStream;
    }

    /**
     * Infos zum Update
     * @return
     */
    UpdateInfo getFtpXmlgetUpdateInfo() {
        MesseApplication messeApplication = (MesseApplication) context.getApplicationContext();

        UpdateInfo updateInfo = messeApplication.getUpdateInfo();

        // Ordner zum speichern des Update
        String FILEBASEPATH = context.getFilesDir().getAbsolutePath();
        // Built from the files dir, independently of updateTarget.
        File file = new File(FILEBASEPATH + LOCAL_UPDATE_PATH);
        FILEBASEPATH = file.getAbsolutePath();

        // LOCAL_UPDATE_XML_FROM_FTP sind die Informationen zu dem geladenen Update, welches aber möglicherweise noch nicht installiert ist
        String Path = new File(FILEBASEPATH + "/" + LOCAL_UPDATE_XML_FROM_FTP).getAbsolutePath();

        if (new File(Path).exists()) {
            try (FileInputStream stream = new FileInputStream(Path)) {
                updateInfo = updateinfoFromStream(stream);
            } catch (IOException e) {
                Log.e(TAG,e.toString());
            }
        }
        return updateInfo;
    }

    /**
     * Setzt den Callback für die Fortschrittsmeldungen
     *
     * @param callback
     */
    void EventNotifier(Dmgr_manager_callback callback) {
        // Stores the listener that unzip reports to; while it is null, unzip reports nothing.
        this.callback = callback;
    }

    /**
     * Liefert den Pfad zum Update
     * @return
     */
    String getUpdateTarget() {
        return updateTarget;
    }
}
