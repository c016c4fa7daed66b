/*
 * Plain mutable holder for one fair or conference app's settings. Each property starts at a
 * neutral default: an empty string, false, null, the LIBRARY type or database version 1. Any
 * setting that is never assigned keeps that value.
 */
package de.talsavik.messeplaner_basislibrary.config

/**
 * Konfigurationsdaten für einzelne Messe/Tagungs Apps
 *
 */
class MesseAppConfig {
    var messeTyp: MesseAppTyp = MesseAppTyp.LIBRARY

    var messeAppDatenbankName: String = ""
    var messeAppRssDatenbankName: String = ""
    /**
     * Starts at 1 unless a concrete app assigns a different version.
     */
    var messeAppDatabaseVersion: Int = 1

    var appErstellerAusstellerID: String = ""
    var appHauptsponsorAusstellerID: String = ""

    var rssUrl: String = ""
    var logUrl: String = ""
    var loginUrl: String = ""
    var webUrl: String = ""

    var messeNewsDeutsch: String = ""
    var messeNewsEnglisch: String = ""
    var degaNewsDeutsch: String = ""
    var degaNewsEnglisch: String = ""

    var messeInfosDeutsch = ""
    var messeInfosEnglisch = ""

    var rahmenprogrammDeutsch = ""
    var rahmenprogrammEnglisch = ""

    var zusatzProgrammDeutsch = ""
    var zusatzProgrammEnglisch = ""

    var ftpAdresse = ""
    var ftpUser = ""
    var ftpPassword = ""

    // general config
    var gruenerStellenmarktURL = "https://jobmarket.example/artikel.dll/IPM_STM_RSS?CMD=STRUCTUR&MID=57708"

    /**
     * False by default, so the hall plan stays off unless it is switched on explicitly.
     */
    var isHallenplanActive: Boolean = false

    /**
     * Unlike the other settings this one defaults to null rather than empty, so every reader must
     * handle the null case.
     */
    var hallendataList: List<Map<String, String>>? = null
    var hallenplanFormat: String = ""
    var mailSubject: String = ""
    var kartenUebersichtFile: String = ""

    var isLogosAusstellerListeEnabled: Boolean = false
    var isLogosAusstellerDetailEnabled: Boolean = false
}
