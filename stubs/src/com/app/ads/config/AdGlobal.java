/*
 * A plain stand-in for the ad service's class com.app.ads.config.AdGlobal: it only lets the
 * app's code run. It keeps nothing.
 */
package com.app.ads.config;

import android.content.Context;

public class AdGlobal {

	public static String getSoftId() {
		return "";
	}

	public static void setToCheckScore(Context context, boolean check) {
	}

	public static void setDisplay(Context context, boolean display) {
	}
}
