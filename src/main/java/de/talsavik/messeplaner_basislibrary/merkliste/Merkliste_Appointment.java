/*
 * Holds one saved appointment as Gson maps it, with the JSON keys Id, BelongsToId, Subject, Date,
 * ModifiedDate and Status, all kept as strings. BelongsToId links the appointment to an exhibitor,
 * and getAppointmentDate turns the raw Date into the text shown in appointment lists.
 */
package de.talsavik.messeplaner_basislibrary.merkliste;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import de.talsavik.messeplaner_basislibrary.util.Utils;

public class Merkliste_Appointment {



    @Expose
    @SerializedName("Id")
    private String id;
    @Expose
    @SerializedName("BelongsToId")
    private String belongsToId;
    @Expose
    @SerializedName("Subject")
    private String subject;
    @Expose
    @SerializedName("Date")
    private String date;
    @Expose
    @SerializedName("ModifiedDate")
    private String modifiedDate;
    @Expose
    @SerializedName("Status")
    private String status;

    /**
     * No args constructor for use in serialization
     */
    public Merkliste_Appointment() {
    }

    /**
     * The parameter order differs from the field order: date comes first and modifiedDate last, so
     * callers must pass the date string before the id.
     */
    public Merkliste_Appointment(String date, String id, String belongsToId, String subject, String status, String modifiedDate) {
        super();
        this.date = date;
        this.id = id;
        this.belongsToId = belongsToId;
        this.subject = subject;
        this.status = status;
        this.modifiedDate = modifiedDate;
    }

    /**
     * @return The id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return The modifiedDate
     */
    public String getModifiedDate() {
        return modifiedDate;
    }

    /**
     * @param modifiedDate The modified_date
     */
    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public String getBelongsToId() {
        return belongsToId;
    }

    public void setBelongsToId(final String belongsToId) {
        this.belongsToId = belongsToId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(final String subject) {
        this.subject = subject;
    }

    public String getDate() {
        return date;
    }

    public void setDate(final String date) {
        this.date = date;
    }

    /**
     * Passes the raw Date string to Utils.getAppointmentDate for display; the stored value stays
     * unchanged.
     */
    public String getAppointmentDate() {
        return Utils.getAppointmentDate(date);
    }
}
