package solrano.ring;

import android.app.Activity;
import android.webkit.WebView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import solrano.ring.host.Host;
import stub.server.ContentServer;

/**
 * Starts the app as a phone would, in Robolectric (its host here), against the content server in
 * stubs/: the launcher MyTabHostAct, or with -Dscreen=web the web screen WebViewAct. It waits for
 * the first screen, prints what it shows and saves a screenshot under target/.
 * Run: mvn -q test -Dtest=Start [-Dscreen=web]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// Started before the activity is built, so the first screen's requests have a server to
		// reach.
		ContentServer.start();
		// Only -Dscreen=web picks the web screen; no value or any other value opens the launcher.
		boolean web = "web".equals(System.getProperty("screen"));
		Class<? extends Activity> screen = web ? WebViewAct.class : MyTabHostAct.class;
		final Activity activity = Robolectric.buildActivity(screen).setup().get();
		if (web) {
			Host.waitFor("the web page", () -> Shadows.shadowOf((WebView) activity.findViewById(R.id.wv_content))
					.getLastLoadedUrl() != null);
			System.out.println("Web screen loaded " + Shadows.shadowOf((WebView) activity.findViewById(R.id.wv_content))
					.getLastLoadedUrl());
		} else {
			Host.waitFor("the first list", () -> Host.listWithRows(activity.getWindow().getDecorView()) != null);
		}
		// Runs the looper for 1.5 s of wall time so pictures fetched in the background are drawn
		// before the screenshot.
		final long settled = System.currentTimeMillis() + 1500;
		Host.waitFor("the pictures to load", () -> System.currentTimeMillis() > settled);
		System.out.println("Screen " + activity.getClass().getSimpleName() + " shows:");
		for (String text : Host.texts(activity.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
		File png = new File("target/start-" + (web ? "web" : "main") + ".png");
		Host.screenshot(activity, png);
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
