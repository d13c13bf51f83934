/*
 * A plain stand-in for the ad SDK's class net.youmi.android.AdManager: it only lets the app's
 * code run. No network, no ads.
 */
package net.youmi.android;

import android.content.Context;

public class AdManager {
	private static final AdManager sInstance = new AdManager();

	public static AdManager getInstance(Context context) {
		return sInstance;
	}

	public void init(String appId, String appSecret, boolean test) {
	}
}
