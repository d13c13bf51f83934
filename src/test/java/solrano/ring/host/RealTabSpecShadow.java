package solrano.ring.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Robolectric host plumbing: lets the framework's own TabHost.TabSpec code run. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpecShadow {
}
