/*
 * Represents one exhibitor and renders its detail page from an HTML template. The public
 * constructor fills the fields from app data and copies the hall/stand pairs into two maps.
 * createTemplateString then passes a template through a fixed chain of replace steps, each
 * swapping its own $$…$$ tokens for text. That text comes from the fields, string resources,
 * sub-templates loaded through AusstellerUpdateManager, the bookmark list, notes, photo files,
 * events and appointments. Links written into the page are relative targets such as MAP?…,
 * NOTIZEN?… or FAVORITEN?… that carry either the numeric _id or the AID.
 */
package de.talsavik.messeplaner_basislibrary.Unsorted;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import de.talsavik.messeplaner_basislibrary.DB.Event;
import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.merkliste.Merkliste;
import de.talsavik.messeplaner_basislibrary.merkliste.Merkliste_Appointment;
import de.talsavik.messeplaner_basislibrary.merkliste.MerklistenManager;
import de.talsavik.messeplaner_basislibrary.update.AusstellerUpdateManager;
import de.talsavik.messeplaner_basislibrary.update.ConfigManager;
import de.talsavik.messeplaner_basislibrary.util.LogUtils;
import de.talsavik.messeplaner_basislibrary.util.Utils;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

/**
 * Suppresses the warning for the raw HashMap returned by getProduktgruppenAsHashMap, which
 * getProduktindexLinks assigns to a typed map.
 */
@SuppressWarnings("rawtypes")
public class Aussteller {
    private static final String TAG = LogUtils.makeLogTag(Aussteller.class);
    /**
     * Tokens are matched literally with String.replace, which replaces every occurrence, so a
     * token used several times in a template is filled each time.
     */
    private static final String PLATZHALTER_LOGO = "$$LOGO$$";
    private static final String PLATZHALTER_LOGOFILE = "$$LOGOFILE$$";
    private static final String PLATZHALTER_HTTP_PROTOCOL = "$$HTTP_PROTOCOL$$";
    private static final String PLATZHALTER_EVENTS = "$$EVENTS$$";
    private static final String PLATZHALTER_APPOINTMENTS = "$$APPOINTMENTS$$";
    private static final String PLATZHALTER_FAVORIT_STATUS = "$$FAVORIT_STATUS$$";
    private static final String PLATZHALTER_FAVORIT_TITEL_AKTIV = "$$FAVORIT_TITEL_AKTIV$$";
    private static final String PLATZHALTER_FAVORIT_TITEL_INAKTIV = "$$FAVORIT_TITEL_INAKTIV$$";
    private static final String PLATZHALTER_FAVORIT_LINK = "$$FAVORIT_LINK$$";
    private static final String PLATZHALTER_NOTIZ = "$$NOTIZ$$";
    private static final String PLATZHALTER_NOTIZ_LINK = "$$NOTIZ_LINK$$";
    private static final String PLATZHALTER_NOTIZ_TITEL = "$$NOTIZ_TITEL$$";
    private static final String PLATZHALTER_NOTIZ_TITEL_KURZ = "$$NOTIZ_TITEL_KURZ$$";
    private static final String PLATZHALTER_TITEL_PRODUKTGRUPPEN = "$$TITEL_PRODUKTGRUPPEN$$";
    private static final String PLATZHALTER_FOTONOTIZ_TITEL = "$$FOTONOTIZ_TITEL$$";
    private static final String PLATZHALTER_FOTONOTIZ_LINK = "$$FOTONOTIZ_LINK$$";
    private static final String PLATZHALTER_FOTOLISTE = "$$FOTOLISTE$$";
    private static final String PLATZHALTER_FOTO_SOURCE = "$$FOTO_SOURCE$$";
    private static final String PLATZHALTER_FOTO_LINK = "$$FOTO_LINK$$";
    private static final String PLATZHALTER_RECORDS = "$$RECORDS$$";
    private static final String HALLENLINK = "$$HALLENLINK$$";
    private static final String APPOINTMENTS_PLATZHALTER_SUBJECT = "$$SUBJECT$$";
    private static final String APPOINTMENTS_PLATZHALTER_DATE = "$$DATE$$";
    private static final String MAIN_LANGUAGE = "$$LANGUAGE$$";
    /**
     * Height used when the exhibitor has a logo; getLogoheight returns "0" otherwise.
     */
    private static final String LOGO_HEIGHT = "100px";
    /**
     * Written into $$FAVORIT_STATUS$$ depending on whether the AID is on the bookmark list.
     */
    private static final String FAVORIT_STATUS_ACTIVE = "active";
    private static final String FAVORIT_STATUS_INACTIVE = "inactive";
    /**
     * Passed to Utils.getLanguageString to fill $$LANGUAGE$$.
     */
    private static final String LANGUAGE_GERMAN = "german";
    private static final String LANGUAGE_ENGLISH = "english";
    /**
     * Color tokens are filled in replaceProduktgruppenBlock for premium entries and in
     * replaceBasicPlaceholder for every entry.
     */
    public static final String MAIN_BGCOLOR = "$$MAIN_BGCOLOR$$";
    public static final String MAIN_FONTCOLOR = "$$MAIN_FONTCOLOR$$";
    /**
     * Filled only for premium entries, with PREMIUM_BODY or PREMIUM_EBODY.
     */
    private final String PLATZHALTER_BODY = "$$BODY$$";
    /**
     * Sub-template names read through getTemplateAsString; a template that cannot be loaded
     * becomes empty text.
     */
    private final String TEMPLATE_LOGO = "logo.html";
    private final String TEMPLATE_HALLENLINK_RECORD = "hallenlink_record.html";
    private final String TEMPLATE_HALLENSTRING_RECORD = "hallenstring_record.html";
    private final String TEMPLATE_PRODUKTINDEXLINK_RECORD = "produktindexlink_record.html";
    private final String TEMPLATE_FOTO = "foto.html";
    /**
     * Upper bound of the slot loop in getHallenLinks, matching the nine HALLE/STAND field pairs.
     */
    private final int ANZAHL_HALLEN_PRO_AUSSTELLER = 9;
    /**
     * Numeric row id, used in the MAP, NOTIZEN, FAVORITEN and FOTONOTIZEN links and for notes and
     * product groups. AID keys the logo, photos, bookmark status, events and appointments.
     */
    public long _id = 0;
    /**
     * Exhibitor key string, reachable only through getAusstellerAid and setAusstellerAid.
     */
    private String AID = "";
    public String NAME = "";
    public String NAME1 = "";
    public String NAME2 = "";
    public String NAME3 = "";
    public String STRASSE = "";
    public String PLZ = "";
    public String ORT = "";
    public String LAND = "";
    public String TEL = "";
    public String FAX = "";
    /**
     * Hall and stand pairs numbered 1 to 9; fuelleHallenUndStaende copies every pair whose hall is
     * non-empty into hallen and staende.
     */
    public String HALLE1 = "";
    public String STAND1 = "";
    public String HALLE2 = "";
    public String STAND2 = "";
    public String HALLE3 = "";
    public String STAND3 = "";
    public String HALLE4 = "";
    public String STAND4 = "";
    public String HALLE5 = "";
    public String STAND5 = "";
    public String HALLE6 = "";
    public String STAND6 = "";
    public final String HALLE7 = "";
    public final String STAND7 = "";
    public final String HALLE8 = "";
    public final String STAND8 = "";
    public final String HALLE9 = "";
    public final String STAND9 = "";
    /**
     * Only the value 1 marks a premium entry.
     */
    public int PREMIUM = 0;
    public int PREMIUM_SETTING_NEWS = 0;
    public int PREMIUM_SETTING_KONTAKT = 0;
    /**
     * Premium colors and body HTML, used only when istPremiumeintrag() is true.
     */
    public String PREMIUM_MAIN_BGCOLOR = "";
    public String PREMIUM_MAIN_FONTCOLOR = "";
    public String PREMIUM_BODY = "";
    public String PREMIUM_EBODY = "";
    public String EMAIL = "";
    public String WEB = "";
    public String GeoID = "";
    /**
     * Slot number to hall and slot number to stand. Both maps receive the same keys in the same
     * branch, so a key in hallen guarantees one in staende.
     */
    private final HashMap<Integer, String> hallen;
    private final HashMap<Integer, String> staende;
    /**
     * Set only by the public constructor; every step that reads resources, configuration,
     * templates or files depends on it.
     */
    private Context context;


    /**
     * Container and per-record templates; the container's $$RECORDS$$ receives the concatenated
     * records.
     */
    private static final String TEMPLATE_APPOINTMENTS = "appointments.html";
    private static final String TEMPLATE_APPOINTMENTS_RECORD = "appointments_record.html";
    private static final String TEMPLATE_EVENTS = "events.html";
    private static final String TEMPLATE_EVENTS_RECORD = "events_record.html";

    /**
     * Filled per slot inside the hall record template, not in the page body.
     */
    private static final String PLATZHALTER_HALLE = "$$HALLE$$";
    private static final String PLATZHALTER_STAND = "$$STAND$$";
    private static final String PLATZHALTER_HALLENLINKS = "$$HALLENLINKS$$";

    private static final String PLATZHALTER_PRODUKTINDEXLINKS = "$$PRODUKTGRUPPEN$$";

    /**
     * Contact tokens filled by replaceAdressenBlock.
     */
    private static final String PLATZHALTER_NAME = "$$NAME$$";
    private static final String PLATZHALTER_ADRESSE = "$$ADRESSE$$";
    private static final String PLATZHALTER_TELEFON = "$$TELEFON$$";
    private static final String PLATZHALTER_FAX = "$$FAX$$";
    private static final String PLATZHALTER_MAIL = "$$MAIL$$";
    private static final String PLATZHALTER_URL = "$$URL$$";
    private static final String PLATZHALTER_URL_MIT_PROTOKOLL = "$$URL_MIT_PROTOKOLL$$";


    /**
     * Creates the empty maps; it is private, so every instance is built through the public
     * constructor.
     */
    private Aussteller() {
        super();
        hallen = new HashMap<>();
        staende = new HashMap<>();
    }

    /**
     * _id and context are set before getAussteller(this) receives the instance, and the hall maps
     * are built only afterwards from whatever HALLE/STAND values that call left.
     */
    public Aussteller(long id, Context context) {
        this();
        this._id = id;
        this.context = context;

        MesseApplication.getAppData().getAussteller(this);
        fuelleHallenUndStaende();
    }

    /**
     * Each slot is checked on its own, so gaps are kept: with HALLE1 "" and HALLE2 "5", only key 2
     * exists. The stand is stored even when it is empty, as long as the hall is not.
     */
    private void fuelleHallenUndStaende() {
        if (!this.HALLE1.isEmpty()) {
            hallen.put(1, this.HALLE1);
            staende.put(1, this.STAND1);
        }
        if (!this.HALLE2.isEmpty()) {
            hallen.put(2, this.HALLE2);
            staende.put(2, this.STAND2);
        }
        if (!this.HALLE3.isEmpty()) {
            hallen.put(3, this.HALLE3);
            staende.put(3, this.STAND3);
        }
        if (!this.HALLE4.isEmpty()) {
            hallen.put(4, this.HALLE4);
            staende.put(4, this.STAND4);
        }
        if (!this.HALLE5.isEmpty()) {
            hallen.put(5, this.HALLE5);
            staende.put(5, this.STAND5);
        }
        if (!this.HALLE6.isEmpty()) {
            hallen.put(6, this.HALLE6);
            staende.put(6, this.STAND6);
        }
        if (!this.HALLE7.isEmpty()) {
            hallen.put(7, this.HALLE7);
            staende.put(7, this.STAND7);
        }
        if (!this.HALLE8.isEmpty()) {
            hallen.put(8, this.HALLE8);
            staende.put(8, this.STAND8);
        }
        if (!this.HALLE9.isEmpty()) {
            hallen.put(9, this.HALLE9);
            staende.put(9, this.STAND9);
        }

    }



    /**
     * Joins the non-empty parts with spaces. A space follows NAME, NAME1 and NAME2 even when no
     * later part exists, e.g. NAME "A", NAME1 "", NAME2 "B", NAME3 "" gives "A B ".
     */
    public String getName() {
        StringBuilder name = new StringBuilder();

        if (!NAME.isEmpty()) {
            name.append(NAME)
                    .append(" ");
        }

        if (!NAME1.isEmpty()) {
            name.append(NAME1)
                    .append(" ");
        }

        if (!NAME2.isEmpty()) {
            name.append(NAME2)
                    .append(" ");

        }

        if (!NAME3.isEmpty()) {
            name.append(NAME3);
        }

        return name.toString();
    }

    /**
     * A non-empty number gets the localized label and a space in front; an empty TEL stays empty,
     * so its token vanishes.
     */
    private String getTelefon() {
        String tel = TEL;
        if (!tel.isEmpty()) {
            tel = context.getString(R.string.tel_doppelpunkt) + " " + tel;
        }
        return tel;
    }

    /**
     * Same rule as getTelefon, with the fax label.
     */
    private String getFax() {
        String fax = FAX;
        if (!fax.isEmpty()) {
            fax = context.getString(R.string.fax_doppelpunkt) + " " + fax;
        }
        return fax;
    }

    private String getUrlmitProtokoll() {
        String web = WEB;
        if (!(web.startsWith("http://") | web.startsWith("https://"))) {
            web = "http://" + WEB;
        }
        return web;
    }

    /**
     * @return Liste, der Produktgruppen als Hashmap, zu den die entsprechende
     * Firma gehört.
     */
    private HashMap getProduktgruppenAsHashMap() {
        // getProduktindexLinks reads the keys as group ids for the CID parameter and the values as
        // link labels.
        return MesseApplication.getAppData().getProduktgruppenlisteAsHashmap(
                this._id);
    }

    /**
     * Builds HTML lines: street, then postcode and city, then country, each ending in <br/>. The
     * postcode/city line ends in <br/> if either part is set, e.g. PLZ "P" and ORT "" give "P
     * <br/>". All fields empty give "".
     */
    private String getAdressInfo() {
        StringBuilder adress = new StringBuilder();

        if (!STRASSE.isEmpty()) {
            adress.append(STRASSE)
                    .append("<br/>");
        }

        if (!PLZ.isEmpty()) {
            adress.append(PLZ)
                    .append(" ");
        }

        if (!ORT.isEmpty()) {
            adress.append(ORT);
        }

        if (!PLZ.isEmpty() || !ORT.isEmpty()) {
            adress.append("<br/>");
        }

        if (!LAND.isEmpty()) {
            adress.append(LAND)
                    .append("<br/>");
        }

        return adress.toString();
    }

    /**
     * Lädt das Logo aus dem Dateisystem und liefert es als String mit dem
     * Dateinamen zurück
     */
    public String getLogo() {
        // Creates a new AusstellerUpdateManager on each call; the logo is looked up by AID, not
        // _id.
        AusstellerUpdateManager ausstellerUpdateManager = new AusstellerUpdateManager(context);
        return ausstellerUpdateManager.getLogoForAussteller(AID);
    }

    /**
     * Lädt das Logo aus dem Dateisystem und liefert es als Bitmap zurück
     */
    public Bitmap getLogoasBitmap() {
        // Builds a second instance from the same _id to read its AID, which reloads its data. Any
        // exception while opening or closing the stream is logged and leaves bitmap null, so
        // callers must handle null.
        Aussteller aussteller_temp = new Aussteller(_id, context);
        String aid = aussteller_temp.AID;
        Bitmap bitmap = null;
        try {
            InputStream is = null;
            AusstellerUpdateManager ausstellerUpdateManager = new AusstellerUpdateManager(context);
            is = ausstellerUpdateManager.loadLogo(aid);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return bitmap;
    }

    /**
     * Liest den Dateinamen des Logos (String) und gibt die Pixelhöhe im
     * String-Format zurück Wenn kein Logo vorhanden, wird "0" zurückgegeben.
     */
    private String getLogoheight() {
        // Only whether the logo file name is empty matters: "" gives "0", any other name gives
        // LOGO_HEIGHT.
        String height = "0";

        AusstellerUpdateManager ausstellerUpdateManager = new AusstellerUpdateManager(context);
        String logo = ausstellerUpdateManager.getLogoForAussteller(AID);
        if (!logo.isEmpty()) {
            height = LOGO_HEIGHT;
        }
        return height;
    }

    /**
     * Returns an empty string for a slot without a hall, so callers need no null check; getStand
     * below follows the same rule.
     */
    private String getHalle(int nr) {
        if (hallen.containsKey(nr)) {
            return hallen.get(nr);
        } else {
            return "";
        }
    }

    private String getStand(int nr) {
        if (staende.containsKey(nr)) {
            return staende.get(nr);
        } else {
            return "";
        }
    }

    /**
     * The condition reduces to hall-plan button enabled and slot present. For example, slot 1 with
     * hall "3", stand "A10" and _id 42 gives "MAP?HALLE=3&STAND=A10&ID=42"; otherwise the link is
     * "".
     */
    private String getHallenLink(int nr) {
        String link = "";
        ConfigManager configManager = new ConfigManager(context);
        if (!(!configManager.displayButtonHallenplan()
                || !hallen.containsKey(nr))) {
            link = "MAP" + "?" + "HALLE" + "=" + hallen.get(nr) + "&"
                    + "STAND" + "=" + staende.get(nr) + "&" + "ID" + "=" + _id;
        }
        return link;
    }

    /**
     * erzeugt HTML aus einem Template für die Detailansicht eines Ausstellers.
     *
     * @return String mit HTML für die Detailansicht eines Ausstellers.
     */
    public String createTemplateString(String body) {
        // Each step replaces only its own tokens. For premium entries, replaceProduktgruppenBlock
        // fills the color tokens before replaceBasicPlaceholder fills any color tokens still
        // present with its defaults.
        String htmlAnzeige = body;

        htmlAnzeige = replaceAdressenBlock(htmlAnzeige);
        htmlAnzeige = replaceHallenBlock(htmlAnzeige);
        htmlAnzeige = replaceNotizenBlock(htmlAnzeige);
        htmlAnzeige = replaceFotoNotizenBlock(htmlAnzeige);
        htmlAnzeige = replaceLogo(htmlAnzeige);
        htmlAnzeige = replaceFavoritenBlock(htmlAnzeige);
        htmlAnzeige = replaceProduktgruppenBlock(htmlAnzeige);
        htmlAnzeige = replaceEventsBlock(htmlAnzeige);
        htmlAnzeige = replaceAppointmentsBlock(htmlAnzeige);
        htmlAnzeige = replaceBasicPlaceholder(htmlAnzeige);

        return htmlAnzeige;
    }

    /**
     * Defaults are black text on white. A premium entry uses its own colors even if they are
     * empty. $$LANGUAGE$$ gets one of the two language words chosen by Utils.getLanguageString.
     */
    private String replaceBasicPlaceholder(String htmlAnzeige) {
        String placeholder = htmlAnzeige;
        String fontColor = "#000000";
        String bgcolor = "#ffffff";

        if (istPremiumeintrag()) {
            fontColor = PREMIUM_MAIN_FONTCOLOR;
            bgcolor = PREMIUM_MAIN_BGCOLOR;
        }
        placeholder = placeholder.replace(MAIN_FONTCOLOR, fontColor);
        placeholder = placeholder.replace(MAIN_BGCOLOR, bgcolor);
        placeholder = placeholder.replace(MAIN_LANGUAGE, (Utils
                .getLanguageString(LANGUAGE_ENGLISH, LANGUAGE_GERMAN)));

        return placeholder;
    }

    /**
     * If logos are disabled or getLogo returns "", $$LOGO$$ becomes empty; otherwise logo.html is
     * loaded and its $$LOGOFILE$$ receives the logo file name.
     */
    private String replaceLogo(String html) {
        String logostring = "";
        // Blende Logo nur dann ein, wenn es in den Konfigurationseinstellungen
        // der Anwendung dafür freigeschaltet ist.
        if (MesseApplication.getConfigData().isLogosAusstellerDetailEnabled()) {
            logostring = getLogo();
            if (!logostring.isEmpty()) {
                String htmlLogo;
                htmlLogo = getTemplateAsString(TEMPLATE_LOGO);
                logostring = htmlLogo.replace(PLATZHALTER_LOGOFILE, logostring);
            }
        }
        html = html.replace(PLATZHALTER_LOGO, logostring);
        return html;
    }

    /**
     * The photo-note title and link are set only when the device reports a camera and html is
     * non-empty. Otherwise those placeholders become empty, so no photo-note button shows. The
     * photo list is built regardless of camera support.
     */
    private String replaceFotoNotizenBlock(String html) {
        // Holds the most recent rendered photo record; only fotolist reaches the page.
        String foto = "";
        Boolean isPhoneCapable = context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA);

        if (isPhoneCapable && !html.isEmpty()) {
            // Buttontext setzen
            String titel = context.getString(R.string.fotonotiz);
            html = html.replace(PLATZHALTER_FOTONOTIZ_TITEL, titel);

            // Link zusammensetzen
            String link = "FOTONOTIZEN" + "?" + "AUSSTELLER_ID" + "=" + _id;
            html = html.replace(PLATZHALTER_FOTONOTIZ_LINK, link);
        } else {
            html = html.replace(PLATZHALTER_FOTONOTIZ_TITEL, "").replace(PLATZHALTER_FOTONOTIZ_LINK, "");
        }

        // Fotoordner überprüfen und Fotoliste hinzufügen
        File outerDir = context
                .getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        StringBuilder fotolist = new StringBuilder();
        // Photos are read only for a positive _id, from a subfolder named after AID inside the
        // app's external Pictures directory.
        if (0 < _id) {
            File innerDir = new File(outerDir, AID);
            String tmpl = getTemplateAsString(TEMPLATE_FOTO);
            // listFiles returns null when the folder is missing or unreadable, which leaves the
            // list empty. The platform does not fix the order of the files, so photo order can
            // vary.
            File[] files = innerDir.listFiles();
            if (files != null) {
                for (File aFile : files) {
                    // Subfolders are skipped. Each file yields one foto.html record with its
                    // absolute path as source and a PHOTO?AID=…&FILENAME=… link.
                    if (!aFile.isDirectory()) {
                        foto = tmpl.replace(PLATZHALTER_FOTO_SOURCE, aFile.getAbsolutePath());
                        // Link zusammensetzen
                        String link = "PHOTO" + "?" + "AID" + "=" + AID + "&"
                                + "FILENAME" + "=" + aFile.getName();
                        foto = foto.replace(PLATZHALTER_FOTO_LINK, link);
                        fotolist.append(foto);
                    }
                }
            }
        }
        // Replaced even when no photos were found, so the token never remains in the page.
        html = html.replace(PLATZHALTER_FOTOLISTE, fotolist.toString());
        return html;
    }

    /**
     * Both button labels are inserted regardless of state; only $$FAVORIT_STATUS$$ reflects
     * whether the exhibitor is bookmarked.
     */
    private String replaceFavoritenBlock(String html) {
        String hf = html;

        String unpressedText = context.getString(R.string.favorit_speichern);
        hf = hf.replace(PLATZHALTER_FAVORIT_TITEL_INAKTIV, unpressedText);

        String pressedText = context
                .getString(R.string.favorit_entfernen);
        hf = hf.replace(PLATZHALTER_FAVORIT_TITEL_AKTIV, pressedText);

        boolean isAusstellerFavorit;

        // A fresh MerklistenManager is created per render. Bookmark membership is checked by AID,
        // while the link below carries _id.
        MerklistenManager merklistenManager = new MerklistenManager();
        isAusstellerFavorit = merklistenManager.istAusstellerAufMerkliste(AID);

        if (isAusstellerFavorit) {
            hf = hf.replace(PLATZHALTER_FAVORIT_STATUS, FAVORIT_STATUS_ACTIVE);
        } else {
            hf = hf.replace(PLATZHALTER_FAVORIT_STATUS, FAVORIT_STATUS_INACTIVE);
        }

        String link = "FAVORITEN" + "?" + "AUSSTELLER_ID" + "=" + _id;
        hf = hf.replace(PLATZHALTER_FAVORIT_LINK, link);
        return hf;
    }



    /**
     * The hall token receives the concatenated slot records from getHallenLinks.
     */
    private String replaceHallenBlock(String html) {
        String hallenblock;
        hallenblock = html.replace(PLATZHALTER_HALLENLINKS, getHallenLinks());
        return hallenblock;
    }


    /**
     * Fills the contact tokens; empty fields give empty text, and $$HTTP_PROTOCOL$$ always becomes
     * the literal "http".
     */
    private String replaceAdressenBlock(String html) {
        String adressblock;
        adressblock = html.replace(PLATZHALTER_NAME, getName());
        adressblock = adressblock.replace(PLATZHALTER_ADRESSE, getAdressInfo());
        adressblock = adressblock.replace(PLATZHALTER_TELEFON, getTelefon());
        adressblock = adressblock.replace(PLATZHALTER_FAX, getFax());
        adressblock = adressblock.replace(PLATZHALTER_MAIL, getMail());
        adressblock = adressblock.replace(PLATZHALTER_URL, getUrl());
        adressblock = adressblock.replace(PLATZHALTER_URL_MIT_PROTOKOLL,
                getUrlmitProtokoll());
        adressblock = adressblock.replace(
                PLATZHALTER_HTTP_PROTOCOL, "http");

        return adressblock;
    }

    /**
     * Uses hallenlink_record.html when the hall-plan button is enabled and
     * hallenstring_record.html otherwise. It renders one record per slot from 1 to 9.
     */
    private String getHallenLinks() {
        String hallenstringRecord = getTemplateAsString(TEMPLATE_HALLENSTRING_RECORD);
        ConfigManager configManager = new ConfigManager(context);
        if (configManager.displayButtonHallenplan()) {
            hallenstringRecord = getTemplateAsString(TEMPLATE_HALLENLINK_RECORD);
        }
        // Mache einen Eintrag in $$HALLENLINKS$$ für jeden gespeicherten Eintrag für Hallen und Stand
        StringBuilder hallenstring = new StringBuilder();
        for (int i = 1; i <= ANZAHL_HALLEN_PRO_AUSSTELLER; i++) {
            String hallenlink;
            String halle;
            String stand;
            halle = getHalle(i);
            if (!halle.isEmpty()) {
                // The hall text is formatted by the application's prepareHallenStringDoppelpunkt;
                // the application context must be a MesseApplication for the cast to work.
                MesseApplication app = (MesseApplication) context.getApplicationContext();
                halle = app.prepareHallenStringDoppelpunkt(halle);
            }

            stand = getStand(i);
            if (!stand.isEmpty()) {
                // The stand label is prepended with no space between, unlike the phone and fax
                // labels.
                stand = context.getString(R.string.stand_doppelpunkt) + stand;
            }

            hallenlink = getHallenLink(i);
            // A slot with no stored hall has no stand and no link either, so all three texts are
            // empty and the slot is skipped.
            if (hallenlink.isEmpty() && halle.isEmpty() && stand.isEmpty()) {
                continue;
            }

            String tempstring = hallenstringRecord.replace(HALLENLINK, hallenlink);
            tempstring = tempstring.replace(PLATZHALTER_HALLE, halle);
            tempstring = tempstring.replace(PLATZHALTER_STAND, stand);
            hallenstring.append(tempstring);
        }
        return hallenstring.toString();
    }

    /**
     * The note text comes from getNotizZumAussteller for _id, with the notiz_beschreibung resource
     * passed as the fallback. The link is NOTIZEN?AUSSTELLER_ID=_id.
     */
    private String replaceNotizenBlock(String html) {
        String notizblock;
        String titel = context.getResources().getString(R.string.notiz);
        notizblock = html.replace(PLATZHALTER_NOTIZ_TITEL, titel);
        // $$NOTIZ$$
        String initialerNotiztext = context
                .getString(R.string.notiz_beschreibung);
        String notiz_text = MesseApplication.getAppData()
                .getNotizZumAussteller(this._id, initialerNotiztext);
        notizblock = notizblock.replace(PLATZHALTER_NOTIZ, notiz_text);
        String link = "NOTIZEN" + "?" + "AUSSTELLER_ID" + "=" + this._id;
        notizblock = notizblock.replace(PLATZHALTER_NOTIZ_LINK, link);
        String notizenKurztext = context.getString(R.string.notizen);
        notizblock = notizblock.replace(PLATZHALTER_NOTIZ_TITEL_KURZ,
                notizenKurztext);
        return notizblock;
    }

    private String replaceProduktgruppenBlock(String html) {
        String produktgruppenBlock;
        String titel = context.getResources()
                .getString(R.string.weitere_aussteller_der_branche);
        produktgruppenBlock = html.replace(
                PLATZHALTER_TITEL_PRODUKTGRUPPEN, titel);

        // $$PRODUKTGRUPPEN$$
        String produktliste = getProduktindexLinks();
        produktgruppenBlock = produktgruppenBlock.replace(
                PLATZHALTER_PRODUKTINDEXLINKS, produktliste);

        // Premium entries get their colors and body here; for other entries $$BODY$$ is left as it
        // is, and no later step in createTemplateString replaces it.
        if (istPremiumeintrag()) {
            produktgruppenBlock = produktgruppenBlock.replace(
                    MAIN_FONTCOLOR,
                    PREMIUM_MAIN_FONTCOLOR);
            produktgruppenBlock = produktgruppenBlock.replace(
                    MAIN_BGCOLOR, PREMIUM_MAIN_BGCOLOR);
            String body = PREMIUM_BODY;

            // The English body is used only when the default locale's language is "en" and
            // PREMIUM_EBODY is not empty; for example, a German device keeps PREMIUM_BODY.
            String locale = Locale.getDefault().getLanguage();
            if ("en".equals(locale) && !PREMIUM_EBODY.isEmpty()) {
                body = PREMIUM_EBODY;
            }
            produktgruppenBlock = produktgruppenBlock.replace(
                    PLATZHALTER_BODY, body);
        }
        return produktgruppenBlock;
    }

    /**
     * Produces one record per product group, wrapping an anchor with the key as CID and the value
     * as label. For example, key "7" and label "X" give <a href="PRODUCTINDEX?CID=7">X</a>.
     * HashMap iteration order is unspecified, so the link order is not fixed.
     */
    private String getProduktindexLinks() {
        HashMap<String, String> pglist = getProduktgruppenAsHashMap();

        String liste = getTemplateAsString(TEMPLATE_PRODUKTINDEXLINK_RECORD);
        StringBuilder pglisten_html = new StringBuilder();

        for (String key : pglist.keySet()) {
            StringBuilder pg = new StringBuilder();
            pg.append("<a href=\"PRODUCTINDEX?")
                    .append("CID")
                    .append("=")
                    .append(key)
                    .append("\">")
                    .append(pglist.get(key))
                    .append("</a>");

            String htmlProdukt = liste.replace("$$PRODUKTGRUPPE$$", pg.toString());

            pglisten_html.append(htmlProdukt);
        }

        return pglisten_html.toString();
    }

    /**
     * Returns "" when no stream is available or any exception occurs, which is logged. It reads as
     * many bytes as available() reports in one read and decodes them with the platform default
     * charset.
     */
    private String getTemplateAsString(String templateName) {
        String tempStr = "";
        try {
            AusstellerUpdateManager ausstellerUpdateManager = new AusstellerUpdateManager(context);
            InputStream is = ausstellerUpdateManager.getHtmlTemplate(templateName);

            if (is != null) {
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                is.close();
                tempStr = new String(buffer);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return tempStr;
    }

    /**
     * Inserts the rendered appointment list, or "" when this exhibitor has none.
     */
    private String replaceAppointmentsBlock(String html) {
        String appointmentsBlock;
        // $$APPOINTMENTS$$
        String appointmentsListe = getAppointments();

        appointmentsBlock = html.replace(PLATZHALTER_APPOINTMENTS, appointmentsListe);

        return appointmentsBlock;
    }

    /**
     * Inserts the rendered event list, or "" when there are none.
     */
    private String replaceEventsBlock(String html) {
        String eventsBlock;
        // $$EVENTS$$
        String eventsListe = getEvents();

        eventsBlock = html.replace(PLATZHALTER_EVENTS, eventsListe);

        return eventsBlock;
    }

    /**
     * Renders each event returned by getUserEventsByAusstellerAid for this AID with the record
     * template. The container is used only when the records produce some text; otherwise the
     * result is "" and the section disappears.
     */
    private String getEvents() {
        // Aus der Datenbank soll die Information kommen, welche Events zu diesem Aussteller angemeldet sind

        String templateContainer = getTemplateAsString(TEMPLATE_EVENTS);
        String templateRecord = getTemplateAsString(TEMPLATE_EVENTS_RECORD);

        StringBuilder Eintraege = new StringBuilder();

        String aid = getAusstellerAid();

        for (Event event : MesseApplication.getAppData().getUserEventsByAusstellerAid(aid)) {
            String htmlEvent = event.getEventDetail(templateRecord);
            Eintraege.append(htmlEvent);
        }

        String evliste = "";
        if (!Eintraege.toString().isEmpty()) {
            evliste = templateContainer.replace(PLATZHALTER_RECORDS, Eintraege.toString());
        }
        return evliste;
    }

    /**
     * Takes appointments from the shared Merkliste instance, keeps those whose getBelongsToId
     * equals this AID, and fills $$DATE$$ and $$SUBJECT$$ for each one. The container is used only
     * if a record was produced.
     */
    private String getAppointments() {
        String templateContainer = getTemplateAsString(TEMPLATE_APPOINTMENTS);
        String templateRecord = getTemplateAsString(TEMPLATE_APPOINTMENTS_RECORD);

        StringBuilder Eintraege = new StringBuilder();

        Merkliste merkliste = Merkliste.getInstance();

        for (Merkliste_Appointment appointment : merkliste.getAppointments()) {
            String aid = getAusstellerAid();
            // A null owner id simply does not match, because equals(null) returns false.
            if (aid.equals(appointment.getBelongsToId())) {
                String htmlEvent = templateRecord.replace(APPOINTMENTS_PLATZHALTER_DATE, appointment.getAppointmentDate());
                htmlEvent = htmlEvent.replace(APPOINTMENTS_PLATZHALTER_SUBJECT, appointment.getSubject());
                Eintraege.append(htmlEvent);
            }
        }

        String evliste = "";
        if (!Eintraege.toString().isEmpty()) {
            evliste = templateContainer.replace(PLATZHALTER_RECORDS, Eintraege.toString());
        }
        return evliste;

    }

    private String getMail() {
        return EMAIL;
    }

    private String getUrl() {
        return WEB;
    }

    public String getAusstellerAid() {
        return AID;
    }

    public String getGeoID() {
        return GeoID;
    }

    /**
     * Only PREMIUM == 1 counts; any other value, including 2, means a normal entry.
     */
    public boolean istPremiumeintrag() {
        return 1 == PREMIUM;
    }


    /**
     * A new AID changes which logo, photos, bookmark status, events and appointments later renders
     * use.
     */
    public void setAusstellerAid(String ausstellerAid) {
        this.AID = ausstellerAid;
    }


    /**
     * Only stored here; no rendering step in this class reads GeoID.
     */
    public void setGeoID(String geodID) {
        this.GeoID = geodID;
    }
}
