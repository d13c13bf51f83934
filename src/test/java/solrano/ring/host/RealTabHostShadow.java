package solrano.ring.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric host plumbing: replaces Robolectric's fake tab host with no behaviour of its own,
 * so the framework's TabHost starts intent tabs as real child activities.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {
}
