package solrano.ring.host;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/**
 * Robolectric host plumbing: an ActivityGroup shadow built on ChildActivityShadow, so a group that
 * is itself a tab (MySubTabHostAct) gets its real parent too, and the framework's own
 * getCurrentActivity runs.
 */
@Implements(ActivityGroup.class)
public class GroupActivityShadow extends ChildActivityShadow {
}
