package de.talsavik.messeplaner_basislibrary.Unsorted;

import android.content.Context;

import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.util.Utils;

/**
 * One product group (a RUBRIKEN row). The constructor passes this object to getProduktgruppe,
 * which fills the fields; an unknown _id leaves the defaults.
 */
public class Produktgruppe {
    public long _id = 0;
    public int Relid = 0;
    public String BannerFileDeutsch = "";
    public String BannerFileEnglisch = "";
    public String BannerUrlDeutsch = "";
    public String BannerUrlEnglisch = "";
    public String BannerAusstellerId = "";
    private String titleDeutsch = "";
    private String titleEnglisch = "";

    /**
     * _id must be set before getProduktgruppe(this) is called, because the row is read by it.
     */
    public Produktgruppe(long id, Context context) {
        this._id = id;

        MesseApplication.getAppData().getProduktgruppe(this);
    }

    /**
     * Title in the device language: German for "de", otherwise English.
     */
    public String getTitle() {
        return Utils.getLanguageString(titleEnglisch, titleDeutsch);
    }

    /**
     * The database may hold NULL; it is kept as "" so getTitle never returns null.
     */
    public void setTitleDeutsch(String title) {
        this.titleDeutsch = (null == title) ? "" : title;
    }

    public void setTitleEnglisch(String title) {
        this.titleEnglisch = (null == title) ? "" : title;
    }
}
