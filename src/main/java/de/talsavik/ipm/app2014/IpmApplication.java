/*
 * Configures the shared app config for this fair and tells the base application which concrete
 * classes to use. initConfig writes into the object returned by getConfigData: app type, SQLite
 * file names, server and RSS feed addresses, FTP access, hall plan options and the ordered list of
 * halls. The other overrides give the update info, the start activity class, the database helper
 * and the file provider string, each built fresh on every call.
 */
package de.talsavik.ipm.app2014;

import de.talsavik.ipm.app2014.Update.IPMUpdateInfo;
import de.talsavik.messeplaner_basislibrary.DB.DataBaseHelper;
import de.talsavik.messeplaner_basislibrary.config.MesseAppConfig;
import de.talsavik.messeplaner_basislibrary.config.MesseAppTyp;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IpmApplication extends MesseApplication {


    @Override
    protected void initConfig() {

        // All settings below are written into this single config object; nothing is returned, so
        // the base class reads them from the same object.
        MesseAppConfig configData = getConfigData();



        // Nachfolgende Angaben bitte nicht anrühren.
        configData.setMesseTyp(MesseAppTyp.IPM);
        configData.setMesseAppDatenbankName("IPM.sqlite");
        configData.setMesseAppRssDatenbankName("rss.sqlite");

        //die nachfolgende Angabe werden NICHT für IPM benötigt
        configData.setAppErstellerAusstellerID("");
        configData.setAppHauptsponsorAusstellerID("");


        //Logo auf ausstellerseite anzeigen oder nicht...
        configData.setLogosAusstellerDetailEnabled(false);
        configData.setLogosAusstellerListeEnabled(true);

        // Server endpoints for the RSS, log and login calls share one base path; the web address
        // is set separately.
        configData.setRssUrl("https://www.verlag-server.example/ipm_Premium/IPM.dll/MESSE_RSS");
        configData.setLogUrl("https://www.verlag-server.example/ipm_Premium/IPM.dll/MESSE_LOG");
        configData.setLoginUrl("https://www.verlag-server.example/ipm_Premium/IPM.dll/MESSE_MERKLISTE");
        configData.setWebUrl("https://www.fachmagazin.example");

        // Each feed is set as a German and English pair; all pairs use the same MID and differ
        // only in RSS_STYLEID.
        configData.setMesseNewsDeutsch("https://www.fachmagazin.example/artikel.dll/rss?MID=51839&RSS_STYLEID=5230396");
        configData.setMesseNewsEnglisch("https://www.fachmagazin.example/artikel.dll/rss?MID=51839&RSS_STYLEID=5230394");


        configData.setDegaNewsDeutsch("https://www.fachmagazin.example/artikel.dll/rss?MID=51839&RSS_STYLEID=5230388");
        configData.setDegaNewsEnglisch("https://www.fachmagazin.example/artikel.dll/rss?MID=51839&RSS_STYLEID=5230395");

        configData.setMesseInfosDeutsch("https://www.fachmagazin.example/artikel.dll/rss?MID=51839&RSS_STYLEID=5608559");
        configData.setMesseInfosEnglisch("https://www.fachmagazin.example/artikel.dll/rss?MID=51839&RSS_STYLEID=5608560");


        configData.setRahmenprogrammDeutsch("https://www.fachmagazin.example/artikel.dll/rss?MID=51839&RSS_STYLEID=5655567");
        configData.setRahmenprogrammEnglisch("https://www.fachmagazin.example/artikel.dll/rss?MID=51839&RSS_STYLEID=5655870");



        // Host, user name and password for FTP access are stored in the config as given.
        configData.setFtpAdresse("service.verlag-server.example");
        configData.setFtpUser("ipm_android");
        configData.setFtpPassword("FTP_PASSWORD_PLACEHOLDER");
        //
        configData.setHallenplanActive(true);
        configData.setHallenplanFormat("geojson");
        configData.setMailSubject("IPM 2024");

        configData.setKartenUebersichtFile("gelaendeplan.htm");

        // The hall list keeps insertion order: the overview first, then Galeria, then halls 1, 1A
        // and 2 through 8, eleven entries in all.
        List<Map<String, String>> datalist = new ArrayList<>();
        Map<String, String> hallendata;

        // A new map is created for every entry, because adding the same map again would make all
        // list entries share one object and the last values. The overview name comes from a string
        // resource, so it follows the device language.
        hallendata = new HashMap<>();
        hallendata.put("Hallenname",getString(R.string.hallenplan_overview));
        hallendata.put("hallenkey", "hallenuebersicht");
        datalist.add(hallendata);

        // For the halls below, the display name under "Hallenname" and the key under "hallenkey"
        // are the same, except Galeria, whose key is "GA".
        hallendata = new HashMap<>();
        hallendata.put("Hallenname","Galeria");
        hallendata.put("hallenkey","GA");
        datalist.add(hallendata);
        hallendata = new HashMap<>();
        hallendata.put("Hallenname","1");
        hallendata.put("hallenkey","1");
        datalist.add(hallendata);
        hallendata = new HashMap<>();
        hallendata.put("Hallenname","1A");
        hallendata.put("hallenkey","1A");
        datalist.add(hallendata);
        hallendata = new HashMap<>();
        hallendata.put("Hallenname","2");
        hallendata.put("hallenkey","2");
        datalist.add(hallendata);
        hallendata = new HashMap<>();
        hallendata.put("Hallenname","3");
        hallendata.put("hallenkey","3");
        datalist.add(hallendata);
        hallendata = new HashMap<>();
        hallendata.put("Hallenname","4");
        hallendata.put("hallenkey","4");
        datalist.add(hallendata);
        hallendata = new HashMap<>();
        hallendata.put("Hallenname","5");
        hallendata.put("hallenkey","5");
        datalist.add(hallendata);
        hallendata = new HashMap<>();
        hallendata.put("Hallenname","6");
        hallendata.put("hallenkey","6");
        datalist.add(hallendata);
        hallendata = new HashMap<>();
        hallendata.put("Hallenname","7");
        hallendata.put("hallenkey","7");
        datalist.add(hallendata);
        hallendata = new HashMap<>();
        hallendata.put("Hallenname","8");
        hallendata.put("hallenkey","8");
        datalist.add(hallendata);




        // The list is handed over only after all eleven maps are added.
        configData.setHallendataList(datalist);




    }

    /**
     * A new IPMUpdateInfo is created on every call; no instance is cached.
     */
    @Override
    public IPMUpdateInfo getUpdateInfo(){
        return new IPMUpdateInfo();
    }




    /**
     * Tells the base application to open IPM_MainActivity as the start screen.
     */
    @Override
    public Class  getStartseitenActivity() {

        return IPM_MainActivity.class;

    }



    @Override
    public DataBaseHelper getDBHelper() {
        // Each call creates a new helper bound to this application context.
        return new IPM_DataBaseHelper(this);
    }

    @Override
    public String getFileproviderAsString() {
        return "de.talsavik.ipm.app2014.fileprovider";
    }




}
