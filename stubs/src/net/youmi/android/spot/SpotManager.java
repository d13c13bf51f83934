/*
 * A plain stand-in for the ad SDK's class net.youmi.android.spot.SpotManager: it only lets the
 * app's code run. It never shows a spot ad.
 */
package net.youmi.android.spot;

import android.content.Context;

public class SpotManager {
	private static final SpotManager sInstance = new SpotManager();

	public static SpotManager getInstance(Context context) {
		return sInstance;
	}

	public void loadSpotAds() {
	}

	public void setSpotTimeout(long timeout) {
	}

	public void showSpotAds(Context context) {
	}

	/** False: no spot ad was open. */
	public boolean disMiss(boolean b) {
		return false;
	}

	public void unregisterSceenReceiver() {
	}
}
