/*
 * A small working replacement of the maker's library class com.app.common.utils.UConvert (the
 * original cannot be had), written from what the app's callers use.
 */
package com.app.common.utils;

public class UConvert {

	/** The text as a long, 0 when it is not a number. */
	public static long ToLong(String text) {
		if (text == null) {
			return 0;
		}
		try {
			return Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
