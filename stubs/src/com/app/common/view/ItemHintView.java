/*
 * A small working replacement of the maker's library class com.app.common.view.ItemHintView (the
 * original cannot be had), written from what the app's callers use.
 */
package com.app.common.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.common.utils.ViewHelper;

/**
 * List row: an icon, the text, a second text and a second icon, side by side.
 */
public class ItemHintView extends LinearLayout {

	public ImageView mIcon = null;
	public TextView mInfo = null;
	public TextView mInfoB = null;
	public ImageView mIconB = null;

	public ItemHintView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setMinimumHeight((int) ViewHelper.getDimension(context, 48));
		int pad = (int) ViewHelper.getDimension(context, 8);
		setPadding(pad, 0, pad, 0);

		int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
		mIcon = new ImageView(context);
		addView(mIcon, ViewHelper.getLLParam(wrap, wrap));
		mInfo = new TextView(context);
		mInfo.setGravity(Gravity.CENTER_VERTICAL);
		addView(mInfo, ViewHelper.getLLParam(0, wrap, 1.0F));
		mInfoB = new TextView(context);
		mInfoB.setGravity(Gravity.CENTER_VERTICAL);
		addView(mInfoB, ViewHelper.getLLParam(wrap, wrap));
		mIconB = new ImageView(context);
		addView(mIconB, ViewHelper.getLLParam(wrap, wrap));
	}

	/** The given view when it is an ItemHintView (a recycled row), else a new one. */
	public static ItemHintView transForm(Context context, View convertView) {
		if (convertView instanceof ItemHintView) {
			return (ItemHintView) convertView;
		}
		return new ItemHintView(context);
	}
}
