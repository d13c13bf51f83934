/*
 * A small working replacement of the maker's library class com.app.common.view.TitleBar (the
 * original cannot be had), written from what the app's callers use.
 */
package com.app.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.app.common.utils.ViewHelper;

/**
 * Title bar: the title text on the left (mButtonLeft) and a button on the right (mButtonRight),
 * which shows nothing until the screen gives it a background or text.
 */
public class TitleBar extends LinearLayout {

	public Button mButtonLeft = null;
	public Button mButtonRight = null;

	public TitleBar(Context context) {
		super(context);
		init(context);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// a plain dark bar, so the white title text shows
		setBackgroundColor(Color.parseColor("#C0392B"));
		int pad = (int) ViewHelper.getDimension(context, 6);
		setPadding(pad, 0, pad, 0);

		mButtonLeft = new Button(context);
		mButtonLeft.setBackground(null);
		mButtonLeft.setAllCaps(false);
		mButtonLeft.setSingleLine();
		mButtonLeft.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		mButtonLeft.setTextColor(Color.WHITE);
		mButtonLeft.setTextSize(16);
		addView(mButtonLeft, ViewHelper.getLLParam(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));

		mButtonRight = new Button(context);
		mButtonRight.setBackground(null);
		mButtonRight.setAllCaps(false);
		mButtonRight.setPadding(0, 0, 0, 0);
		mButtonRight.setMinWidth(0);
		mButtonRight.setMinimumWidth(0);
		mButtonRight.setMinHeight(0);
		mButtonRight.setMinimumHeight(0);
		addView(mButtonRight, ViewHelper.getLLParam(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
