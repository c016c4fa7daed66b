package de.talsavik.messeplaner_basislibrary.update;

/**
 * Diese Klasse kapselt die Informationen zum Update
 */
public class UpdateInfo {
    /**
     * Stays true until updateinfoFromStream has read an update XML.
     */
    protected boolean localData = true;

    protected String updateDate = "13.09.2016";

    /**
     * Compared with ">" against the downloaded counter to decide whether an update is newer.
     */
    protected int updateCounter = 18;

    /**
     * Anzahl der installierten Updates
     *
     * @return
     */
    public int getUpdateCounter() {
        return this.updateCounter;
    }

    /**
     * Datum des installierten Update
     *
     * @return
     */
    public String getUpdateDate() {
        return this.updateDate;
    }

    /**
     * werden aktuell nur Lokale Daten verwendet
     * @return
     */
    public boolean isLocalData() {
        return this.localData;
    }

    public void setLocalData(boolean localData)
    {
        this.localData = localData;
    }

    public void setUpdateCounter(int updateCounter)
    {
        this.updateCounter = updateCounter;
    }

    public void setUpdateDate(String updateDate)
    {
        this.updateDate = updateDate;
    }
}
