package de.talsavik.messeplaner_basislibrary.update;

import android.content.Context;
import android.util.Log;

import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.util.LogUtils;
import de.talsavik.messeplaner_basislibrary.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Handles all actions for the update relevant for the hallenplan.
 */
public class HallenUpdateManager extends UpdateDatamanager{

	private static final String TAG = LogUtils.makeLogTag(HallenUpdateManager.class);

	private final Context context;

	private static final String ASSET_HALLENPLAENE_PATH = "file:///android_asset/hallenplaene/";

	private static final String CONFIG_XML_ACTIVE = "active";

	private static final String CONFIG_XML_AUSSTELLER_NACH_HALLE = "aussteller_nach_halle";

	private static final String CONFIG_XML_HALLE = "halle";

	private static final String CONFIG_XML_HALLEN = "hallen";

	/**
	 * Instantiates a new hallen manager.
	 * 
	 * @param appContext
	 *            ApplicationContext needed for file_access
	 */
	public HallenUpdateManager(Context appContext) {
		super(appContext);
		this.context = appContext;
	}

	/**
	 * Get the file of the Hallen- or Gelaendeuebersicht from the updatepath if
	 * exists or get the File form the asset Folder.
	 * 
	 * @return Path to File for the update- or asset-path
	 */
	public String getHallenUebersichtFile() {
		String uebersicht = MesseApplication.getConfigData().getKartenUebersichtFile();
		String uebersichtAsset = ASSET_HALLENPLAENE_PATH + uebersicht;
		File file = new File(getUpdateTarget() + "hallenplaene/" + uebersicht);
		if (file.exists()) {
			uebersicht = "file://" + getUpdateTarget() + "hallenplaene/"
					+ uebersicht;
		} else {
			uebersicht = uebersichtAsset;
		}
		return uebersicht;
	}

	/**
	 * Gets the .htm plan file for a specific hall (e.g. K1_EG) from the
	 * updatepath if exists or from the asset Folder.
	 * @return the hallen plan file name
	 */
	public String getHallenPlanFile(final String hallenkey) {
		String planAsset = ASSET_HALLENPLAENE_PATH + hallenkey + ".htm";
		File file = new File(getUpdateTarget() + "hallenplaene/" + hallenkey + ".htm");
		String plan = planAsset;
		if (file.exists()) {
			plan = "file://" + getUpdateTarget() + "hallenplaene/" + hallenkey
					+ ".htm";
		} else {
			plan = planAsset;
		}
		return plan;
	}

	/**
	 * Checks for Hallenplan check in xml anyway
	 * 
	 * @return true, if Hallenplan is activated
	 */
	public boolean isHallenplanActive() {
		// The config data value is the default. It is replaced by the active attribute of the
		// first hallen element. A missing stream, element or attribute throws and keeps the
		// default. Any value other than "true", ignoring case, reads as false.
		boolean active = MesseApplication.getConfigData().isHallenplanActive();
		InputStream inputStream = null;
		try {
			inputStream = getXmlConfig();
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(inputStream, null);
			NodeList list = doc.getElementsByTagName(CONFIG_XML_HALLEN);
			active = Boolean.parseBoolean(list.item(0).getAttributes()
					.getNamedItem(CONFIG_XML_ACTIVE).getNodeValue());
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			try {
				if (inputStream != null) inputStream.close();
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
		return active;
	}

	/**
	 * Returns a stream to the geojson file in the updatepath, or null if it
	 * does not exist.
	 * 
	 * @param location
	 *            the location
	 * @return the geo json
	 */
	public InputStream getGeoJson(final String location) {
		InputStream stream = null;
		// Only the update path is searched, with no asset fallback, so null means no updated file.
		String fileIfExists = dataManager_filepath("hallenplaene/" + location);
		try {
			if (fileIfExists != null) {
				stream = new FileInputStream(fileIfExists);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return stream;
	}

	/**
	 * Gets the hallendata (key and name) from the xml config. If none is
	 * found it will read the Hallendata from the config data.
	 * 
	 * @param shownuebersicht
	 *            if false the hallenuebersicht entry is removed
	 * @return List with HashMaps
	 */
	public List<Map<String, String>> getHallendataList(
			boolean shownuebersicht) {
		// Only direct children named halle of the first hallen element are read, in document
		// order. An entry is added only when visible is "true", ignoring case. A halle lacking
		// visible or key throws and ends the whole scan, keeping the entries collected before it.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		InputStream inputStream = null;
		try {
			inputStream = getXmlConfig();
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(inputStream, null);
			NodeList list_hallen = doc.getElementsByTagName(
					CONFIG_XML_HALLEN);
			int count = list_hallen.item(0).getChildNodes().getLength();
			Node node;
			NodeList list_hallen_list = list_hallen.item(0).getChildNodes();

			for (int temp = 0; temp < count; temp++) {
				node = list_hallen_list.item(temp);
				if (node.getNodeName().equals(
						CONFIG_XML_HALLE)) {
					boolean visible = Boolean.parseBoolean(node
							.getAttributes().getNamedItem("visible")
							.getNodeValue());
					if (visible) {
						String name;
						String hallenkey = node.getAttributes()
								.getNamedItem("key").getNodeValue();
						// The display name comes from the string resource named by
						// stringressource. If that attribute is missing or the lookup throws, the
						// name attribute is used instead.
						try {
							String stringressource = node.getAttributes()
									.getNamedItem("stringressource")
									.getNodeValue();
							name = Utils.StringRessourceByName(context,
									stringressource);
						} catch (Exception e) {
							name = node.getAttributes()
									.getNamedItem("name").getNodeValue();
						}

						Map<String, String> map = new HashMap<String, String>();
						map.put("Hallenname", name);
						map.put("hallenkey", hallenkey);
						list.add(map);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			try {
				if (inputStream != null) inputStream.close();
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
		// Also reached when the xml could not be read at all. A copy, so that removing the
		// overview below leaves the app's own list whole.
		if (list.isEmpty()) {
			list = new ArrayList<Map<String, String>>(MesseApplication.getConfigData().getHallendataList());
		}
		// Removes at most one entry, whether the match is its key or its name. Leaving with break
		// loop right after remove avoids going on with the for-each over the changed list, which
		// would throw ConcurrentModificationException.
		loop: if (!shownuebersicht) {
			for (Map<String, String> map_match : list) {
				for (String value : map_match.values()) {
					if ("hallenuebersicht".equals(value)) {
						list.remove(map_match);
						break loop;
					}
				}
			}

		}
		return list;
	}

	
	/**
	 * Gets the hallendata (key and name) to the item 
	 * <aussteller_nach_halle> </br>
	 * If none is found it will read the Hallendata from the config data.
	 * 
	 * @param shownuebersicht
	 *            if false the hallenuebersicht or gelaendeplan entry is
	 *            removed
	 * @return List with HashMaps
	 */
	public List<Map<String, String>> getAussteller_HallendataList(
			boolean shownuebersicht) {
		// Same rules as getHallendataList, but read from the first aussteller_nach_halle element.
		// It falls back to the same hall list from the config data.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		InputStream inputStream = null;
		try {
			inputStream = getXmlConfig();
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(inputStream, null);
			NodeList list_hallen = doc.getElementsByTagName(
					CONFIG_XML_AUSSTELLER_NACH_HALLE);
			int count = list_hallen.item(0).getChildNodes().getLength();
			Node node;
			NodeList list_hallen_list = list_hallen.item(0).getChildNodes();

			for (int temp = 0; temp < count; temp++) {
				node = list_hallen_list.item(temp);
				if (node.getNodeName().equals(
						CONFIG_XML_HALLE)) {
					boolean visible = Boolean.parseBoolean(node
							.getAttributes().getNamedItem("visible")
							.getNodeValue());
					if (visible) {
						String name;
						String hallenkey = node.getAttributes()
								.getNamedItem("key").getNodeValue();
						try {
							String stringressource = node.getAttributes()
									.getNamedItem("stringressource")
									.getNodeValue();
							name = Utils.StringRessourceByName(context,
									stringressource);
						} catch (Exception e) {
							name = node.getAttributes()
									.getNamedItem("name").getNodeValue();
						}

						Map<String, String> map = new HashMap<String, String>();
						map.put("Hallenname", name);
						map.put("hallenkey", hallenkey);
						list.add(map);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			try {
				if (inputStream != null) inputStream.close();
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
		if (list.isEmpty()) {
			list = new ArrayList<Map<String, String>>(MesseApplication.getConfigData().getHallendataList());
		}
		loop: if (!shownuebersicht) {
			for (Map<String, String> map_match : list) {
				for (String value : map_match.values()) {
					// Only the first entry matching either value is removed, even if both are
					// present.
					if ("hallenuebersicht".equals(value) || "gelaendeplan".equals(value)) {
						list.remove(map_match);
						break loop;
					}
				}
			}

		}
		return list;
	}

}
