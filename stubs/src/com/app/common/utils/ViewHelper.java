/*
 * A small working replacement of the maker's library class com.app.common.utils.ViewHelper (the
 * original cannot be had), written from what the app's callers use.
 */
package com.app.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.widget.LinearLayout;

/**
 * Small helpers for building views in code.
 */
public class ViewHelper {

	public static LinearLayout.LayoutParams getLLParam(int width, int height) {
		return new LinearLayout.LayoutParams(width, height);
	}

	public static LinearLayout.LayoutParams getLLParam(int width, int height, float weight) {
		return new LinearLayout.LayoutParams(width, height, weight);
	}

	/** dp to pixels on this screen. */
	public static float getDimension(Context context, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	/** Id of the app's drawable with this name, 0 when there is none. */
	public static int getResourceId(Context context, String name) {
		if (name == null) {
			return 0;
		}
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/** A drawable showing pressed when pressed (or focused/selected), else normal. */
	public static Drawable getDrawable(Drawable pressed, Drawable normal) {
		StateListDrawable d = new StateListDrawable();
		d.addState(new int[] { android.R.attr.state_pressed }, pressed);
		d.addState(new int[] { android.R.attr.state_selected }, pressed);
		d.addState(new int[] { android.R.attr.state_focused }, pressed);
		d.addState(new int[] {}, normal);
		return d;
	}
}
