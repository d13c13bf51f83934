/*
 * Keeps at most one overlay view attached to a window's decor view, pinned to the top-right
 * corner. show first removes the previous overlay through close and then attaches the new one.
 * Because the only state is one static field, showing an overlay in one window removes the overlay
 * from any other window.
 */
package solrano.ring.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * 浮动层：把一个View浮在窗口内容之上（右上角），同一时间只有一个
 */
public class FloatingFunc {
	private static View floatView = null;

	public static void show(Context context, Window window, View view) {
		close(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		// A 10 dp margin is converted to pixels, so at density 2.0 each of the four sides gets 20
		// px.
		int margin = (int) (10 * context.getResources().getDisplayMetrics().density);
		params.setMargins(margin, margin, margin, margin);
		((ViewGroup) window.getDecorView()).addView(view, params);
		floatView = view;
	}

	public static void close(Context context) {
		// The parent check covers a view that was already detached elsewhere, and the field is
		// cleared in either case.
		if (floatView != null && floatView.getParent() != null) {
			((ViewGroup) floatView.getParent()).removeView(floatView);
		}
		floatView = null;
	}
}
