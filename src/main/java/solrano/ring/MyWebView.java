/*
 * Extends WebView so that every scroll-offset change is also passed to at most one listener, after
 * the base class has handled it. Setting a new listener replaces the old one, and setting null
 * stops the forwarding.
 */
package solrano.ring;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可以监听滚动的WebView
 */
public class MyWebView extends WebView {
	private ScrollInterface scrollInterface = null;

	public MyWebView(Context context) {
		super(context);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollInterface != null) {
			// The arguments are the new horizontal and vertical offsets followed by the old ones,
			// in the same order as onScrollChanged.
			scrollInterface.onSChanged(l, t, oldl, oldt);
		}
	}

	public void setOnCustomScroolChangeListener(ScrollInterface scrollInterface) {
		this.scrollInterface = scrollInterface;
	}

	public interface ScrollInterface {
		public void onSChanged(int l, int t, int oldl, int oldt);
	}
}
