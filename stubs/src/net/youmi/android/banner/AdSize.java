/*
 * A plain stand-in for the ad SDK's class net.youmi.android.banner.AdSize: it only lets the
 * app's code run.
 */
package net.youmi.android.banner;

public class AdSize {
	public static final AdSize FIT_SCREEN = new AdSize();

	private AdSize() {
	}
}
