/*
 * A small working replacement of the maker's library class com.app.common.config.BaseGlobal (the
 * original cannot be had), written from what the app's callers use.
 */
package com.app.common.config;

public class BaseGlobal {

	/** The app's id at its maker's servers (the same id the app sends as softid). */
	private static final String SOFT_ID = "1242";

	public static String getSoftId() {
		return SOFT_ID;
	}
}
