/*
 * Holds one exhibitor entry of the watch list with the JSON keys Id, IsCompleted, ModifiedDate and
 * IsDeleted. Two entries are equal when their IDs are equal, which is what the list calls contains
 * and indexOf rely on when Merkliste merges with the server. The deletion mark is a string, and a
 * non-empty value means deleted.
 */
package de.talsavik.messeplaner_basislibrary.merkliste;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import de.talsavik.messeplaner_basislibrary.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Merkliste_Exhibitor {

    private static final String TAG =
            LogUtils.makeLogTag(Merkliste_Exhibitor.class);
    @Expose
    @SerializedName("Id")
    private String id;
    @Expose
    @SerializedName("IsCompleted")
    private Boolean isCompleted;
    @Expose
    @SerializedName("ModifiedDate")
    private String modifiedDate;
    /**
     * Holds the deletion timestamp; null or empty means the entry is active.
     */
    @Expose
    @SerializedName("IsDeleted")
    private String IsDeleted;


    /**
     * No args constructor for use in serialization
     */
    public Merkliste_Exhibitor() {
    }


    public Merkliste_Exhibitor(String modifiedDate, String id, Boolean is_completed) {
        super();
        this.setModifiedDate(modifiedDate);
        this.id = id;
        this.setIsCompleted(is_completed);
    }

    /**
     * Parses the modified date with the same pattern Merkliste uses to write it; if parsing fails,
     * the error is logged and null is returned.
     */
    public Date getModifiedDateAsDate() {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = formatter.parse(modifiedDate);
        } catch (ParseException e) {
            Log.e(TAG, e.toString());
        }
        return date;
    }


    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        if (obj != null) {
            Merkliste_Exhibitor that = (Merkliste_Exhibitor) obj;
            ret = this.id.equals(that.id);
        }
        return ret;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Boolean getIsCompleted() {
        return isCompleted;
    }

    public void setIsCompleted(Boolean is_completed) {
        this.isCompleted = is_completed;
    }

    /**
     * Returns an empty string instead of null so callers can test isEmpty without a null check.
     */
    String getIsDeleted() {
        String ret = "";
        if (IsDeleted != null) {
            ret = IsDeleted;
        }
        return ret;
    }

    void setIsDeleted(String isDeleted) {
        this.IsDeleted = isDeleted;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }


}
