package solrano.ring.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric host plumbing: an activity embedded in an ActivityGroup gets its real parent from
 * the framework's mParent field, which Robolectric's own getParent() does not read.
 */
@Implements(Activity.class)
public class ChildActivityShadow extends ShadowActivity {
	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
	}
}
