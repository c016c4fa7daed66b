/*
 * Configures this app's update info: data is local, with a fixed update date and counter.
 */
package de.talsavik.ipm.app2014.Update;

import de.talsavik.messeplaner_basislibrary.update.UpdateInfo;

public class IPMUpdateInfo extends UpdateInfo {

	public IPMUpdateInfo(){
		localData = true;
		updateDate = "12.12.2023";
        updateCounter= 115;
	}
}
