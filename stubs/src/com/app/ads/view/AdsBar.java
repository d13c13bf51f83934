/*
 * A plain stand-in for the ad service's view com.app.ads.view.AdsBar: it only lets the app's
 * code run. It shows a plain strip; no network, no ads.
 */
package com.app.ads.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdsBar extends LinearLayout {

	public AdsBar(Activity act) {
		super(act);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
		int height = (int) (32 * act.getResources().getDisplayMetrics().density);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
		setMinimumHeight(height);
		TextView text = new TextView(act);
		text.setText("AD");
		text.setTextColor(Color.DKGRAY);
		addView(text);
	}

	/** Nothing to load. */
	public void loadAds(boolean b) {
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}
}
