/*
 * A small working replacement of the maker's download library class
 * com.app.download.ExpandableListAdapter (the original cannot be had), written from what the
 * app's callers use.
 */
package com.app.download;

import android.content.Context;
import android.widget.BaseExpandableListAdapter;

/**
 * Base of the download screen's group list adapter; subclasses give the groups and rows.
 */
public abstract class ExpandableListAdapter extends BaseExpandableListAdapter {
	protected Context mContext;

	public ExpandableListAdapter(Context context) {
		this.mContext = context;
	}
}
