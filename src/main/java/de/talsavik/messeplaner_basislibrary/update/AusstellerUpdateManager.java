/*
 * Finds exhibitor logos, premium images and html templates, preferring files under the update
 * target over the app's bundled assets. getLogo builds a path string for one extension; the public
 * methods try a second extension when the first finds nothing. getAssetFromPath turns a relative
 * path into an open stream, using a file when dataManager_filepath returns one and the assets
 * otherwise.
 */
package de.talsavik.messeplaner_basislibrary.update;

import android.content.Context;
import android.util.Log;

import de.talsavik.messeplaner_basislibrary.util.LogUtils;
import de.talsavik.messeplaner_basislibrary.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class AusstellerUpdateManager extends UpdateDatamanager{

	private final Context context;

	private static final String TAG = LogUtils.makeLogTag(AusstellerUpdateManager.class);

	private static final String LOGO_PATH = "logos";

	private static final String PREMIUM_PATH = "premium/";

	private static final String ASSET_LOGO_PATH = "file:///android_asset/" + LOGO_PATH + "/";
	
	public AusstellerUpdateManager(Context appContext) {
		super(appContext);
		this.context = appContext;
	}

	public String getLogoForAussteller(final String name) {
		String logo = getLogo(name, ".jpg", ASSET_LOGO_PATH);
		if (logo.isEmpty()) {
			logo = getLogo(name, ".png", ASSET_LOGO_PATH);
		}
		return logo;
	}

	/**
	 * Returns the update-target path when that file exists, else assetPath plus the file name when
	 * the asset exists, else "" as the not-found marker.
	 */
	private String getLogo(final String name, final String extension,
			final String assetPath) {
		String logo = getUpdateTarget() + LOGO_PATH + "/" + name + extension;
		if (!new File(logo).exists()) {
			if (Utils.existsFileInAsset(context, LOGO_PATH, name + extension)) {
				logo = assetPath + name + extension;
			} else {
				return "";
			}
		}
		return logo;
	}

	/**
	 * The order here is .png then .jpg. Passing "logos/" as assetPath makes an asset hit a
	 * relative path that getAssetFromPath can open.
	 */
	public InputStream loadLogo(final String id) {
		String logo = getLogo(id, ".png", LOGO_PATH + "/");
		if (logo.isEmpty()) {
			logo = getLogo(id, ".jpg", LOGO_PATH + "/");
		}
		return getAssetFromPath(logo);
	}
	
	public InputStream getPremiumImageWithOutExtension(final String ausstellerId, final String premiumImageName) {
		InputStream inputStream = getPremiumImage(ausstellerId, premiumImageName + ".png");
		if (inputStream == null) {
			inputStream = getPremiumImage(ausstellerId, premiumImageName + ".jpg");
		}
		return inputStream;
	}

	private InputStream getPremiumImage(final String ausstellerId,
			final String premiumImageWithExtension) {
		final String pathToFile = PREMIUM_PATH + ausstellerId + "/"
				+ premiumImageWithExtension;
		return getAssetFromPath(pathToFile);
	}
	
	public InputStream getHtmlTemplate(final String filename) {
		final String pathToFile = "html/"+ filename;
		return getAssetFromPath(pathToFile);
	}

	/**
	 * An empty path returns null without any lookup. Open failures are logged and also give null.
	 * The caller must close a returned stream.
	 */
	private InputStream getAssetFromPath(final String pathToFile) {
		InputStream inputStream = null;
		if (!pathToFile.isEmpty()) {
			String fileIfExists = dataManager_filepath(pathToFile);
			try {
				if (fileIfExists != null) {
					inputStream = new FileInputStream(fileIfExists);
				} else {
					inputStream = context.getAssets().open(pathToFile);
				}
			} catch (Exception ex) {
				Log.e(TAG, ex.toString());
			}
		}
		return inputStream;
	}
}
