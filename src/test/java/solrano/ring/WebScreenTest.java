/*
 * Robolectric tests of the web screen WebViewAct, run against the stub content server. Each test
 * opens the screen through start(), which builds the activity and lets its start-up requests
 * answer, then drives it with keys, clicks, scrolls and WebView shadow calls via the Host helpers.
 * setUp saves the catalogue's ad flag and tearDown puts it back, because one test rewrites it.
 */
package solrano.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import solrano.ring.host.Host;
import solrano.ring.util.MyDownloadManager;
import solrano.ring.util.StaticData;
import stub.server.Catalogue;
import stub.server.ContentServer;

/** The web screen WebViewAct, the second launcher. */
@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {
	private static final String PAGE = "http://client.ringclient.example/wp8/ToUrl.aspx?f=3&rid=72";
	private Catalogue catalogue;
	private Integer adFlag;

	@Before
	public void setUp() {
		catalogue = ContentServer.start().catalogue();
		adFlag = catalogue.adFlag;
		StaticData.menuShowDelay = true;
	}

	@After
	public void tearDown() {
		catalogue.adFlag = adFlag;
	}

	@Test
	public void loadsItsPageAndBackWalksThePageHistoryThenLeaves() {
		WebViewAct web = start();
		MyWebView view = (MyWebView) web.findViewById(R.id.wv_content);
		ShadowWebView page = shadowOf(view);
		assertEquals(PAGE, page.getLastLoadedUrl());
		assertNull("the silent update check finds nothing new", ShadowToast.getTextOfLatestToast());
		assertNull(Host.dialog());

		// a link to another page opens in the web screen itself; Robolectric's WebView keeps
		// the history of what it was told was visited
		String next = "http://client.ringclient.example/wp8/ToUrl.aspx?f=3&rid=73";
		// A false answer means the WebView loads the link itself instead of handing it elsewhere,
		// so the page stays in this screen.
		assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(view, next));
		// loadUrl does not fill the shadow's history, so both entries are pushed by hand. The
		// first back then returns to PAGE and the second, with no history left, finishes the
		// screen.
		page.pushEntryToHistory(PAGE);
		view.loadUrl(next);
		page.pushEntryToHistory(next);

		Host.press(web, KeyEvent.KEYCODE_BACK);
		assertEquals(PAGE, view.getUrl());
		assertFalse(web.isFinishing());
		Host.press(web, KeyEvent.KEYCODE_BACK);
		assertTrue(web.isFinishing());
	}

	@Test
	public void theAdLayerFollowsTheServersFlagAndItsCloseButtonHidesIt() {
		catalogue.adFlag = 1;
		WebViewAct web = start();
		View ad = web.findViewById(R.id.layout_guanggao);
		assertEquals(View.VISIBLE, ad.getVisibility());
		web.findViewById(R.id.btn_close).performClick();
		assertEquals(View.GONE, ad.getVisibility());

		// Flag 0 and a missing flag (null) must both leave the ad layer gone. A fresh screen is
		// started for each, since the flag is read at start-up.
		for (Integer flag : new Integer[] { 0, null }) { // null: the server sends no flag
			catalogue.adFlag = flag;
			assertEquals(View.GONE, start().findViewById(R.id.layout_guanggao).getVisibility());
		}
	}

	@Test
	public void aDownloadLinkOfThePageDownloadsTheRing() throws Exception {
		WebViewAct web = start();
		Catalogue.Ring ring = catalogue.newest().get(0);
		String link = firstLink();
		assertEquals(catalogue.downUrl(ring), link);
		File file = new File(WebViewAct.downdloadRoot, link.substring(link.lastIndexOf('/') + 1));
		file.delete();

		shadowOf((MyWebView) web.findViewById(R.id.wv_content)).getDownloadListener()
				.onDownloadStart(link, "Mozilla/5.0", "", "audio/mpeg", ring.filesize);
		assertTrue(MyDownloadManager.getInstance().downloadMap.containsKey(link));
		// Done only when the file has the ring's full size and the manager's seed for this link
		// reports state 8.
		Host.waitFor("the ring file", () -> file.length() == ring.filesize
				&& MyDownloadManager.getInstance().downloadMap.get(link).getFileSeed().isState(8));
	}

	@Test
	public void scrollingHidesTheMusicButtonWhichOpensTheMusicLibrary() {
		WebViewAct web = start();
		View music = web.findViewById(R.id.ibtn_music);
		MyWebView page = (MyWebView) web.findViewById(R.id.wv_content);
		// Scrolling to 31 hides the music button and 30 shows it again, so the switch happens
		// between those two offsets.
		page.scrollTo(0, 31);
		assertEquals(View.GONE, music.getVisibility());
		page.scrollTo(0, 30);
		assertEquals(View.VISIBLE, music.getVisibility());

		music.performClick();
		DownloadMgrSubTabHostAct library = Host.launchStarted(DownloadMgrSubTabHostAct.class);
		assertTrue(Host.current(library) instanceof PhoneRingDownloadMgrAct);
	}

	@Test
	public void menuKeyOpensMoreAndQuitAsksBeforeClosing() {
		WebViewAct web = start();
		Host.press(web, KeyEvent.KEYCODE_MENU);
		PopupWindow menu = Host.popup();
		assertTrue(menu.isShowing());
		Host.click(menu.getContentView(), "更多");
		assertEquals(MoreAct.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
				.getComponent().getClassName());

		Host.press(web, KeyEvent.KEYCODE_MENU);
		assertFalse(menu.isShowing());
		// After the menu is closed, a second of main-looper clock passes before the menu key is
		// pressed again. The next click then goes to the same popup's content view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Host.press(web, KeyEvent.KEYCODE_MENU);
		Host.click(menu.getContentView(), "退出");
		Host.click(Host.exitDialog().getWindow().getDecorView(), "确定");
		assertTrue(web.isFinishing());
	}

	/** Starts the web screen and lets its start-up requests (update check, ad flag) answer. */
	private static WebViewAct start() {
		// setup() takes the activity through create, start and resume. settle() then runs two
		// rounds of the serial executor, so the update check and the ad-flag request answer on the
		// main looper before any assertion.
		WebViewAct web = Robolectric.buildActivity(WebViewAct.class).setup().get();
		Host.settle();
		return web;
	}

	/** The first link of the web screen's page, as the server serves it. */
	private static String firstLink() throws Exception {
		try (InputStream in = new URL(PAGE).openStream()) {
			// Captures the first double-quoted href value of the served page. assertTrue fails the
			// test when the page holds no link.
			Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			assertTrue(m.find());
			return m.group(1);
		}
	}
}
