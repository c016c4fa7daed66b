/*
 * Holds one saved event as it is read from and written to JSON under the keys Id, IsCompleted and
 * ModifiedDate. IsCompleted is a boxed Boolean, so it is null when the key is missing.
 */
package de.talsavik.messeplaner_basislibrary.merkliste;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Merkliste_Event {


    @Expose
    @SerializedName("Id")
    private String id;
    @Expose
    @SerializedName("IsCompleted")
    private Boolean isCompleted;
    /**
     * Kept as the raw string from the JSON; this class does not parse it.
     */
    @Expose
    @SerializedName("ModifiedDate")
    private String modifiedDate;

    /**
     * No args constructor for use in serialization
     * 
     */
    public Merkliste_Event() {
    }

    /**
     * Arguments go in the order modifiedDate, id, isCompleted, which differs from the field order.
     */
    public Merkliste_Event(String modifiedDate, String id, Boolean isCompleted) {
        super();
        this.modifiedDate = modifiedDate;
        this.id = id;
        this.isCompleted = isCompleted;
    }

    /**
     * 
     * @return
     *     The id
     */
    public String getId() {
        return id;
    }

    /**
     * 
     * @param id
     *     The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 
     * @return
     *     The is_completed
     */
    public Boolean getIsCompleted() {
        return isCompleted;
    }

    /**
     * 
     * @param isCompleted
     *     The is_completed
     */
    public void setIsCompleted(Boolean isCompleted) {
        this.isCompleted = isCompleted;
    }

    /**
     * 
     * @return
     *     The modifiedDate
     */
    public String getModifiedDate() {
        return modifiedDate;
    }

    /**
     * 
     * @param modifiedDate
     *     The modified_date
     */
    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

}
