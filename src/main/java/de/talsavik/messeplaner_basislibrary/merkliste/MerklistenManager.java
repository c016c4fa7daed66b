/*
 * Fronts the Merkliste instance for the rest of the app: it loads the list from its JSON file on
 * construction, forwards queries and changes to the instance, and writes the file after each
 * change. Changes that alter the list also store the current time in the shared preferences file
 * allgemein, and setLastUpdate records a separate timestamp there. Server data comes in through
 * syncMerklisteFromJson, and startSync turns the current list into a JSONObject and builds a
 * PostVolleyJsonRequest with it and the stored username and password.
 */
package de.talsavik.messeplaner_basislibrary.merkliste;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;

import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.login.LoginCredentialManager;
import de.talsavik.messeplaner_basislibrary.network.PostVolleyJsonRequest;
import de.talsavik.messeplaner_basislibrary.network.VolleyJsonRespondsListener;
import de.talsavik.messeplaner_basislibrary.util.LogUtils;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MerklistenManager {
    private static final String TAG = LogUtils.makeLogTag(MerklistenManager.class);

    public MerklistenManager() {


        // getInstance runs first here and creates the file if needed, so the reader normally finds
        // at least an empty JSON object; the parsed object then replaces the instance.
        try (JsonReader reader = new JsonReader(new FileReader(Merkliste.getInstance().getFilenameMerkliste()))) {
            final Gson gson = new Gson();
            final Merkliste merkliste = gson.fromJson(reader, Merkliste.class);
            Merkliste.setInstance(merkliste);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }


    }


    public void syncMerklisteFromJson(final String json) {
        Gson gson = new Gson();
        // The order matters: the current instance is merged with the server list first, then the
        // object parsed from the server becomes the instance and is the one written to the file.
        Merkliste merklisteFromNet = gson.fromJson(json, Merkliste.class);
        Merkliste.getInstance().syncMerkliste(merklisteFromNet);
        Merkliste.setInstance(merklisteFromNet);
        saveMerklisteToFile();
    }

    private void saveMerklisteToFile() {
        try {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            try (FileWriter writer = new FileWriter(Merkliste.getInstance().getFilenameMerkliste())) {
                gson.toJson(Merkliste.getInstance(), writer);
            }
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
    }

    public String getAusstellerIDs() {
        return Merkliste.getInstance().getAusstellerIDs();
    }

    /**
     * The file is written whether or not anything changed, but the modified timestamp is set only
     * when the call returned true.
     */
    public boolean setzeAusstelleraufMerkliste(String ausstellerID) {
        boolean ret = false;

        ret = Merkliste.getInstance().setzeAusstelleraufMerkliste(ausstellerID);
        saveMerklisteToFile();
        if (ret) {
            setzeModifiedDate();
        }
        return ret;

    }

    /**
     * True only when the ID is present and not marked deleted.
     */
    public boolean istAusstellerAufMerkliste(String aussteller_id) {
        boolean ret;

        ret = Merkliste.getInstance().istAusstellerAufMerkliste(aussteller_id);
        ret &= !Merkliste.getInstance().isDeleted(aussteller_id);
        return ret;
    }

    /**
     * Like setzeAusstelleraufMerkliste, this always saves and stamps the modified time only when
     * the entry was found.
     */
    public boolean loescheMerklistenEintrag(String aid) {

        boolean ret;
        ret = Merkliste.getInstance().loescheMerklistenEintrag(aid);
        saveMerklisteToFile();
        if (ret) {
            setzeModifiedDate();
        }
        return ret;
    }

    /**
     * Setzt das "Merkliste geändert" Datum
     */
    private void setzeModifiedDate() {
        // Stores the milliseconds for comparison and a locale-formatted string for display.
        SharedPreferences settings = MesseApplication.getContext().getSharedPreferences("allgemein", Context.MODE_PRIVATE);
        final long currentTimeMillis = System.currentTimeMillis();
        String currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());

        SharedPreferences.Editor editor = settings.edit();
        // The millisecond value and the formatted string go to two separate keys.
        editor.putLong("merkliste_modified_date", currentTimeMillis);
        editor.putString("merkliste_modified_date_as_string", currentDateTimeString);
        editor.apply();
    }

    public void setLastUpdate() {
        SharedPreferences settings = MesseApplication.getContext().getSharedPreferences("allgemein", Context.MODE_PRIVATE);
        final long currentTimeMillis = System.currentTimeMillis();
        String currentDateTimeString = DateFormat.getDateTimeInstance().format(new Date());
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("merkliste_last_update", currentTimeMillis);
        editor.putString("merkliste_last_update_as_string", currentDateTimeString);
        editor.apply();
    }

    /**
     * Startet einen manuellen Sync-Vorgang. Nach dem Start startet das Aktualisieren der Merkliste
     */
    public void startSync(Context context) {
        Gson gson = new Gson();
        String json = gson.toJson(Merkliste.getInstance());
        try {

            LoginCredentialManager loginCredentialManager = new LoginCredentialManager();
            JSONObject jsonObject = new JSONObject(json);
            // The context is cast to VolleyJsonRespondsListener, so a caller whose context does
            // not implement that interface gets a ClassCastException.
            PostVolleyJsonRequest task = new PostVolleyJsonRequest((VolleyJsonRespondsListener) context, jsonObject, loginCredentialManager.getUsername(), loginCredentialManager.getPassword());
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * These return the instance's live lists; changes made through them reach the file only when a
     * later change here calls saveMerklisteToFile.
     */
    public List<Merkliste_Event> getEvents() {
        return Merkliste.getInstance().getEvents();
    }

    public List<Merkliste_Appointment> getAppointments() {
        return Merkliste.getInstance().getAppointments();
    }

    public Merkliste getMerkliste() {
        return Merkliste.getInstance();
    }

    private void sendRequest() {
    }
}
