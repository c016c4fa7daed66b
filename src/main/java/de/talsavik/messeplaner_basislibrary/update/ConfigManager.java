package de.talsavik.messeplaner_basislibrary.update;

import android.content.Context;
import android.util.Log;

import de.talsavik.messeplaner_basislibrary.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * ConfigManager handles all readings from the xml config. <br/>
 */

public class ConfigManager {

	private static final String TAG = LogUtils.makeLogTag(ConfigManager.class);
	private final Context context;
	private Document doc;

	/**
	 * Instantiates a new config manager.
	 * 
	 * @param context
	 *            the ApplicationContext
	 */
	public ConfigManager(final Context context) {
		// The config is read only once, here, so later changes to the file are not seen by this
		// instance.
		this.context = context;
		// read config document
		final UpdateDatamanager updateDataManager = new UpdateDatamanager(
				context);
		// May be null, in which case doc stays null.
		InputStream inputStream = updateDataManager.getXmlConfig();
		try {

			if (inputStream != null) {
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				doc = dBuilder.parse(inputStream, null);
			}
		} catch (IOException | SAXException | ParserConfigurationException e) {
			Log.e(TAG, e.toString());
		} finally {
			// Closed in finally so the stream is released whether or not parsing succeeded.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (final IOException e) {
					Log.e(TAG,"Failed to close streams: " + e);
				}
			}
		}
	}

	/**
	 * Display button programm a z.
	 * 
	 * @return the configured value, true if not set
	 */
	public boolean displayButtonProgrammA_Z() {
		return readNodeValue("button_programm_a_z");
	}

	/**
	 * Display button zusatzprogramm.
	 * 
	 * @return the configured value, true if not set
	 */
	public boolean displayButtonZusatzProgramm() {
		return readNodeValue("button_zusatzprogramm");
	}

	/**
	 * Display button dega news.
	 * 
	 * @return the configured value, true if not set
	 */
	public boolean displayButtonDegaNews() {
		return readNodeValue("button_dega_news");
	}

	/**
	 * Display hallenplan button.
	 * 
	 * @return the configured value, true if not set
	 */
	public boolean displayButtonHallenplan() {
		return readNodeValue("button_hallenplan");
	}
	
	public boolean displayLogin() {
		return readNodeValue("login");
	}
	
	// the last matching element wins, true if the tag is missing
	private boolean readNodeValue(final String tagName){
		// doc is null when the constructor could not read the config: then every value is true.
		// Each matching element needs a text child. Boolean.valueOf gives true only for "true",
		// ignoring case, so any other text reads as false.
		boolean ret = true;
		if (doc == null) {
			return ret;
		}
		NodeList list = doc.getElementsByTagName(tagName);
		for (int i = 0; i < list.getLength(); i++) {
			ret = Boolean.valueOf(list.item(i).getFirstChild().getNodeValue());
		}
		return ret;
	}

}
