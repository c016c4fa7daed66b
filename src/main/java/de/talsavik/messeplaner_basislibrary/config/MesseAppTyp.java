/*
 * Enumerates three app types; their declared order fixes each ordinal.
 */
package de.talsavik.messeplaner_basislibrary.config;

public enum MesseAppTyp {
    LIBRARY, IPM, DEMOPARK
}
