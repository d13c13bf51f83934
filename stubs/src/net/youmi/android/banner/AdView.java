/*
 * A plain stand-in for the ad SDK's banner view net.youmi.android.banner.AdView: it only lets
 * the app's code run. It is an empty view; no network, no ads.
 */
package net.youmi.android.banner;

import android.content.Context;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {

	public AdView(Context context, AdSize size) {
		super(context);
	}
}
