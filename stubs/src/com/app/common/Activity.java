/*
 * A small working replacement of the maker's library class com.app.common.Activity (the original
 * cannot be had), written from what the app's callers use.
 */
package com.app.common;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Base activity of the app's screens: keeps itself in mSelf and can close the whole app.
 */
public class Activity extends android.app.Activity {

	/** Every com.app.common.Activity between its onCreate and its onDestroy. */
	private static final List<Activity> sLive = new ArrayList<Activity>();

	protected Activity mSelf = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSelf = this;
		synchronized (sLive) {
			sLive.add(this);
		}
	}

	@Override
	protected void onDestroy() {
		synchronized (sLive) {
			sLive.remove(this);
		}
		super.onDestroy();
	}

	/**
	 * Closes the app: finishes every live com.app.common.Activity and the top of this activity's
	 * parent chain (which takes its embedded children with it).
	 */
	public void exitSystem() {
		List<Activity> live;
		synchronized (sLive) {
			live = new ArrayList<Activity>(sLive);
		}
		for (Activity a : live) {
			if (!a.isFinishing()) {
				a.finish();
			}
		}
		android.app.Activity top = this;
		while (top.getParent() != null) {
			top = top.getParent();
		}
		if (!top.isFinishing()) {
			top.finish();
		}
	}
}
