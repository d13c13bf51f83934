/*
 * A small working replacement of the maker's library class com.app.common.utils.UMessage (the
 * original cannot be had), written from what the app's callers use.
 */
package com.app.common.utils;

import android.content.Context;
import android.widget.Toast;

public class UMessage {

	/** Shows the message in a short Toast. */
	public static void show(Context context, String msg) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
