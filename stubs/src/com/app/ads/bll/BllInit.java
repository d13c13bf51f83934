/*
 * A plain stand-in for the ad service's class com.app.ads.bll.BllInit: it only lets the app's
 * code run. No network; it answers false.
 */
package com.app.ads.bll;

import android.content.Context;

public class BllInit {

	public void getInitInfo(Context context, String softId) {
	}

	public boolean isToCheckScore() {
		return false;
	}

	public boolean isDisplay() {
		return false;
	}
}
