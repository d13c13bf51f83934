package solrano.ring.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric host plumbing: LocalActivityManager's launch path asks this hidden class, whose
 * package-manager call Robolectric does not support. No activity here is a sandbox activity.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class SdkSandboxAuthorityShadow {
	/**
	 * Answers false for every intent without touching the context, so the package-manager query
	 * Robolectric does not support is never made.
	 */
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
