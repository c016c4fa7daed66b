/*
 * Keeps the watch list of exhibitors, events and appointments as one process-wide instance whose
 * fields map to the JSON keys Exhibitors, Events and Appointments. Creating the instance makes
 * sure the file merkliste/merkliste.json exists under the app's files directory, writing an empty
 * list there if it was missing. Exhibitors are not dropped locally: removal stamps IsDeleted with
 * a timestamp and re-adding clears it, so lookups must check both presence and that mark.
 * syncMerkliste merges a list read from the server, taking its events and appointments outright
 * and reconciling exhibitors by id.
 */
package de.talsavik.messeplaner_basislibrary.merkliste;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.util.LogUtils;
import de.talsavik.messeplaner_basislibrary.util.Path;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class Merkliste {


    private final static String PATH_MERKLISTE = "/merkliste/";
    private final static String FILENAME_MERKLISTE = "merkliste.json";
    private static final String TAG =
            LogUtils.makeLogTag(Merkliste.class);
    @Expose
    @SerializedName("Exhibitors")
    private List<Merkliste_Exhibitor> exhibitorList;
    @Expose
    @SerializedName("Events")
    private List<Merkliste_Event> eventList;
    @Expose
    @SerializedName("Appointments")
    private List<Merkliste_Appointment> appointmentList;
    /**
     * Set lazily by getInstance or replaced wholesale through setInstance, for example after
     * reading the file or a server response.
     */
    private static Merkliste instance;
    String name;


    private Merkliste() {


        // existWatchlistFile creates the directory and an empty file when none exists and then
        // returns false, so that empty file is overwritten right away with the JSON of this
        // instance, whose lists are still null.
        if (!existWatchlistFile()) {
            // erzeuge leere Merkliste
            try {


                Gson gson = new Gson();
                try (FileWriter writer = new FileWriter(getFilenameMerkliste())) {
                    gson.toJson(this, writer);
                }
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
        }


    }

    public synchronized static Merkliste getInstance() {
        // getInstance is synchronized so two threads cannot both see null and each build an
        // instance that writes the file.
        if (instance == null) {
            instance = new Merkliste();
        }
        return instance;
    }

    /**
     * Überprüft, ob es einen Merkzettel gibt.
     * <p>
     * Falls es einen Merkzettel gibt wird true zurückgegeben.
     *
     * @return boolean Wert
     */
    private boolean existWatchlistFile() {
        // Any exception, including a failure to create the directory or the file, is logged and
        // leaves the result false.
        boolean ret = false;
        try {

            File merkListenFile = new File(getFilenameMerkliste());
            ret = merkListenFile.exists();
            if (!ret) {
                // Pfad anlegen
                File pathFile = new File(getPATH_MERKLISTE());
                pathFile.mkdirs();

                // Eine leere Datei anlegen
                BufferedWriter writer = new BufferedWriter(new FileWriter(merkListenFile));

                writer.close();
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());

        }
        return ret;
    }

    private String getPATH_MERKLISTE() {
        return Path.combine(MesseApplication.getContext().getFilesDir().getAbsolutePath(), PATH_MERKLISTE);

    }

    public String getFilenameMerkliste() {
        return Path.combine(getPATH_MERKLISTE(), FILENAME_MERKLISTE);
    }

    /**
     * Each list getter creates an empty list when Gson left the field null, so callers can add to
     * the result directly; the returned list is the live field.
     */
    public List<Merkliste_Exhibitor> getExhibitors() {
        if (exhibitorList == null) {
            exhibitorList = new ArrayList<>();

        }
        return exhibitorList;
    }

    public List<Merkliste_Event> getEvents() {
        if (eventList == null) {
            eventList = new ArrayList<>();

        }
        return eventList;
    }

    public List<Merkliste_Appointment> getAppointments() {
        if (appointmentList == null) {
            appointmentList = new ArrayList<>();

        }
        return appointmentList;
    }

    String getAusstellerIDs() {
        // Builds a comma-separated list of quoted IDs of exhibitors not marked deleted; entries A,
        // B (deleted) and C give 'A','C'. The result is empty when the list is empty or every
        // entry is deleted.
        String ret = "";
        if (!(getExhibitors().isEmpty())) {
            StringBuilder stringBuilder = new StringBuilder();
            String separator = "";

            for (Merkliste_Exhibitor exhibitor : getExhibitors()) {

                if (!isDeleted(exhibitor.getId())) {
                    stringBuilder.append(separator);
                    stringBuilder.append("'");
                    stringBuilder.append(exhibitor.getId());
                    stringBuilder.append("'");
                    separator = ",";
                }
            }

            ret = stringBuilder.toString();
        }
        return ret;
    }

    /**
     * Matches by ID regardless of the deletion mark, so a deleted entry still counts as present
     * here.
     */
    boolean istAusstellerAufMerkliste(String ausstellerID) {
        boolean ret = false;
        for (Merkliste_Exhibitor exhibitor : getExhibitors()) {
            if (ausstellerID.equals(exhibitor.getId())) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    boolean isDeleted(String aussteller_id) {
        boolean ret = false;
        for (Merkliste_Exhibitor exhibitor : getExhibitors()) {
            if (aussteller_id.equals(exhibitor.getId())) {
                // An entry counts as deleted when its IsDeleted string is non-empty;
                // loescheMerklistenEintrag stores a timestamp there and re-adding stores an empty
                // string.
                if ((exhibitor.getIsDeleted() != null) && !exhibitor.getIsDeleted().isEmpty()) {
                    ret = true;
                    break;
                }
            }

        }
        return ret;
    }

    /**
     * Returns true only when something changed: a new entry is appended with the current time as
     * modified date and IsCompleted false, or a deleted entry is revived by clearing IsDeleted and
     * updating its modified date. An entry that is already active gives false.
     */
    boolean setzeAusstelleraufMerkliste(String ausstellerID) {
        Date date =  new Date(System.currentTimeMillis());
        boolean ret = false;

        if (!istAusstellerAufMerkliste(ausstellerID)) {
            Merkliste_Exhibitor ex = new Merkliste_Exhibitor(getDateFormat().format(date), ausstellerID, false);
            getExhibitors().add(ex);
            ret = true;
        } else {
            if (isDeleted(ausstellerID)) {
                for (Merkliste_Exhibitor exhibitor : getExhibitors()) {
                    if (ausstellerID.equals(exhibitor.getId())) {
                        exhibitor.setModifiedDate(getDateFormat().format(date));
                        exhibitor.setIsDeleted("");
                        ret = true;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Marks every entry with this ID as deleted by storing the current time in IsDeleted, leaving
     * the modified date as it was. Returns true whenever the ID is present, even if it was already
     * marked deleted.
     */
    public boolean loescheMerklistenEintrag(String ausstellerID) {
        final Date date =  new Date(System.currentTimeMillis());
        boolean ret = false;

        if (istAusstellerAufMerkliste(ausstellerID)) {
            for (Merkliste_Exhibitor exhibitor : getExhibitors()) {
                if (ausstellerID.equals(exhibitor.getId())) {
                    exhibitor.setIsDeleted(getDateFormat().format(date));
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * A new formatter per call, so no SimpleDateFormat instance is shared; the pattern matches the
     * one Merkliste_Exhibitor uses to parse modified dates back.
     */
    private SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    /**
     * Syncronisiert die aktuelle Merkliste mit der Merkliste aus dem Server. Der Server hat Vorrang.
     */
    public void syncMerkliste(final Merkliste netMerkliste) {
        // Events and appointments are replaced by copies of the server's lists, so local changes
        // to them are discarded.
        this.eventList = new ArrayList<>(netMerkliste.getEvents());
        this.appointmentList = new ArrayList<>(netMerkliste.getAppointments());

        // Entferne alle entfernten Ausstellereinträge
        Iterator<Merkliste_Exhibitor> iterator = getExhibitors().iterator();

        while (iterator.hasNext()) {
            Merkliste_Exhibitor localExhibitor = iterator.next();

            // Exhibitors are equal when their IDs are. Local entries the server lacks are removed
            // unless they carry a deletion mark, which keeps local deletions until the server has
            // them.
            if (!netMerkliste.getExhibitors().contains(localExhibitor)) {
                if (localExhibitor.getIsDeleted().isEmpty()) {
                    iterator.remove();
                }
            }

            // For entries on both sides, differing modified dates are only logged; neither side's
            // fields are changed here.
            if (netMerkliste.getExhibitors().contains(localExhibitor)) {
                int idx = netMerkliste.getExhibitors().indexOf(localExhibitor);


                // Änderungsdatum prüfen
                Merkliste_Exhibitor serverExhibitor = netMerkliste.getExhibitors().get(idx);
                final Date dateServer = serverExhibitor.getModifiedDateAsDate();
                final Date dateLocal = localExhibitor.getModifiedDateAsDate();
                if (!serverExhibitor.getModifiedDate().equals(localExhibitor.getModifiedDate())) {
                    Log.d(TAG, "unterschiedliche Modified-Date");
                }
            }
        }


        // Appends the server entries missing locally. Example: local A, B (deleted), C and server
        // A, D end as A, B, D.
        for (Merkliste_Exhibitor serverExhibitor : netMerkliste.getExhibitors()) {

            if (!getExhibitors().contains(serverExhibitor)) {
                getExhibitors().add(serverExhibitor);
            }

        }


    }


    public static void setInstance(Merkliste instance) {
        Merkliste.instance = instance;
    }

}
