/*
 * A small working replacement of the maker's library class com.app.common.config.BasePath (the
 * original cannot be had), written from what the app's callers use.
 */
package com.app.common.config;

import android.os.Environment;

import java.io.File;

/**
 * Folders of the app's files.
 */
public class BasePath {

	/** The app's folder on external storage, ending with a separator. */
	public static final String DATA_EXSTORAGE_PATH = Environment.getExternalStorageDirectory()
			.getPath() + File.separator + "MobileRing" + File.separator;

	/** Where downloads are saved, ending with a separator. */
	public static final String DATA_EXSTORAGE_DOWN = DATA_EXSTORAGE_PATH + "download"
			+ File.separator;

	/** The cache folder (created when missing), without a trailing separator. */
	public static String getCachePath() {
		File dir = new File(DATA_EXSTORAGE_PATH + "cache");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath();
	}

	/** The app's private files folder, ending with a separator. */
	public static String getInternalPath() {
		return Environment.getDataDirectory().getPath() + "/data/solrano.ring/files/";
	}
}
