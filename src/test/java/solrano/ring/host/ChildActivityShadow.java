package solrano.ring.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric host plumbing: an activity embedded in an ActivityGroup gets its real parent from
 * the framework's mParent field, which Robolectric's own getParent() does not read; and, as on a
 * phone, its finish() goes on to that parent (finishFromChild), which finishes the group.
 */
@Implements(Activity.class)
public class ChildActivityShadow extends ShadowActivity {
	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		// Robolectric's own getParent gives null for an embedded activity, so the framework's
		// mParent is read.
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
	}

	@Implementation
	@Override
	protected void finish() {
		super.finish();
		Activity parent = getParent();
		if (parent != null) {
			// As on a phone, a finishing child hands on to its parent, which finishes the group.
			parent.finishFromChild(realActivity);
		}
	}
}
