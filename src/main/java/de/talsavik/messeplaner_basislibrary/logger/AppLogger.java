/*
 * Reports one usage event for an exhibitor. The constructor fixes the exhibitor ID and event type,
 * and log() starts an AppLoggerTask that requests the built URL.
 */
package de.talsavik.messeplaner_basislibrary.logger;

import de.talsavik.messeplaner_basislibrary.config.MesseApplication;

public class AppLogger {

    private static final String LOGGER_PARAM_HARDWARE = "ANDROID";
    private static final String TAG = AppLogger.class.getName();
    private final String ausstellerID;
    private final APPLOGGER_PARAM_TYP typ;

    public enum APPLOGGER_PARAM_TYP {PREMIUM, NEWS, CONTACT, INFO, BANNER, DETAIL};

    public AppLogger(String ausstellerID, APPLOGGER_PARAM_TYP typ) {
        this.ausstellerID = ausstellerID;
        this.typ = typ;
    }

    /**
     * For example, ID "42" with type NEWS appends "?NR=42&HW=ANDROID&TYP=NEWS" to the configured
     * log URL. The enum contributes its name.
     */
    private String getLogUrl() {
        return MesseApplication.getConfigData().getLogUrl()
                + "?NR=" + ausstellerID + "&HW=" + LOGGER_PARAM_HARDWARE + "&TYP=" + typ;
    }

    public void log() {
        new AppLoggerTask().execute(getLogUrl());
    }
}
