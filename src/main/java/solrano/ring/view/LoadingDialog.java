/*
 * Shows a modal spinner: a dialog styled by R.style.dialog whose only content is a centered
 * RotateIcon, which spins only while the dialog is shown.
 */
package solrano.ring.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import solrano.ring.R;

public class LoadingDialog extends Dialog {
	RotateIcon rotate = null;
	ProgressBar progressBar = null;

	public LoadingDialog(Context context) {
		super(context, R.style.dialog);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout linear = new LinearLayout(getContext());
		linear.setLayoutParams(params);
		linear.setGravity(Gravity.CENTER);
		rotate = new RotateIcon(getContext());
		linear.addView(rotate);
		setContentView(linear);
	}
	
	@Override
	public void dismiss() {
		// The rotation is cleared once the window is dismissed, so the icon only animates between
		// show and dismiss.
		super.dismiss();
		rotate.stopRotate();
	}
	@Override
	public void show() {
		super.show();
		// The spin starts on every show; calling startRotate again restarts it from the beginning.
		rotate.startRotate();
	}
}
