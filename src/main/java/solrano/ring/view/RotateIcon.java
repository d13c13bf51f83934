/*
 * An ImageView showing R.drawable.logo3 that spins on demand: each instance loads R.anim.rotate
 * once, startRotate runs it and stopRotate clears it.
 */
package solrano.ring.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import solrano.ring.R;

/**
 * Both constructors load the image and the animation.
 */
public class RotateIcon extends ImageView {
	private Animation rotate = null;
	public RotateIcon(Context context) {
		super(context);
		setImageResource(R.drawable.logo3);
		rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
	}
	
	public RotateIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		setImageResource(R.drawable.logo3);
		rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
	}
	
	public void startRotate(){
		// Reuses the same Animation object, so a repeated call restarts it from the beginning.
		startAnimation(rotate);
	}
	
	public void stopRotate(){
		// Clearing the animation drops its transformation, leaving the image unrotated.
		clearAnimation();
	}
}
