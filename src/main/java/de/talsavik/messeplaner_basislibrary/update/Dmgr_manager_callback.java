package de.talsavik.messeplaner_basislibrary.update;

/**
 * Progress of the update download and unzip, reported by UpdateDatamanager.
 */
public interface Dmgr_manager_callback {

    void Dmgr_manager_callback_callback(long prozent, String message);
}
