/*
 * Tests the menu key's popup on the launcher and the Back confirmation on every tab screen. setUp
 * starts the content server, sets StaticData.menuShowDelay and builds MyTabHostAct. Between menu
 * presses the tests advance the main looper by one second, because the menu opens or closes at
 * most once per second. Confirming the exit dialog finishes the activities and replaces the
 * MusicPlayerListener instance, which is checked by comparing the instances before and after.
 */
package solrano.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solrano.ring.host.Host.click;
import static solrano.ring.host.Host.exitDialog;
import static solrano.ring.host.Host.popup;
import static solrano.ring.host.Host.press;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.TabHost;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import solrano.ring.host.Host;
import solrano.ring.listener.MusicPlayerListener;
import solrano.ring.util.StaticData;
import stub.server.ContentServer;

/** The MENU key's bottom menu on the launcher, and Back on every tab screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndExitTest {
	private MyTabHostAct main;

	@Before
	public void setUp() {
		ContentServer.start();
		StaticData.menuShowDelay = true;
		main = Robolectric.buildActivity(MyTabHostAct.class).setup().get();
	}

	@Test
	public void menuKeyOnATabScreenOpensTheMenuWhoseMoreOpensMoreAct() {
		// The current child of the hot group is kept so the test can show that choosing 更多 does
		// not finish it.
		Activity newest = Host.current((ActivityGroup) Host.current(main));
		press(main, KeyEvent.KEYCODE_MENU);
		PopupWindow menu = popup();
		assertTrue(menu.isShowing());
		assertEquals(List.of("更多", "退出"), Host.texts(menu.getContentView()));

		click(menu.getContentView(), "更多");
		assertFalse(menu.isShowing());
		// The next started intent names MoreAct.
		assertEquals(MoreAct.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
				.getComponent().getClassName());
		assertFalse(newest.isFinishing());
	}

	@Test
	public void theMenuOpensAndClosesAtMostOnceASecond() {
		press(main, KeyEvent.KEYCODE_MENU);
		PopupWindow menu = popup();
		// within the second: MENU on the open menu leaves it open, MENU on the screen does nothing
		press(menu.getContentView(), KeyEvent.KEYCODE_MENU);
		assertTrue(menu.isShowing());
		menu.dismiss();
		// Within the same second, MENU on the screen does not reopen the menu.
		press(main, KeyEvent.KEYCODE_MENU);
		assertFalse(menu.isShowing());

		// After one second the menu opens again, and after one more second MENU on the open menu
		// closes it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		press(main, KeyEvent.KEYCODE_MENU);
		assertTrue(menu.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		press(menu.getContentView(), KeyEvent.KEYCODE_MENU);
		assertFalse(menu.isShowing());
	}

	@Test
	public void quitInTheMenuAsksThenStopsThePlayerAndCloses() {
		press(main, KeyEvent.KEYCODE_MENU);
		click(popup().getContentView(), "退出");
		Dialog ask = exitDialog();
		click(ask.getWindow().getDecorView(), "取消");
		assertFalse(ask.isShowing());
		// Cancelling leaves the launcher running.
		assertFalse(main.isFinishing());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		press(main, KeyEvent.KEYCODE_MENU);
		click(popup().getContentView(), "退出");
		// The player is captured before confirming, so assertNotSame proves it was replaced.
		MusicPlayerListener player = MusicPlayerListener.getInstance();
		click(exitDialog().getWindow().getDecorView(), "确定");
		assertTrue(main.isFinishing());
		assertNotSame(player, MusicPlayerListener.getInstance());
	}

	@Test
	public void menuAndBackOnEveryTabScreenBackAsksAndOkClosesTheWholeApp() {
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		ActivityGroup hot = (ActivityGroup) Host.current(main);
		TabHost hotTabs = (TabHost) hot.findViewById(R.id.myTabHost);
		// Index i maps to a screen as follows: 0 to 3 are hot sub-tabs, 4 to 7 are main tabs i−3,
		// and 8 is library sub-tab 2. For example, i = 5 selects main tab 2, SearchAct.
		Class<?>[] screens = { PhoneRingDownloadAct.class, PhoneRingDownloadAct.class,
				PhoneRingDownloadRecommendAct.class, PhoneRingDownloadRankAct.class, TopicListAct.class,
				SearchAct.class, TableAct.class, PhoneRingDownloadMgrAct.class, MyDownloadManagerAct.class };
		Activity screen = null;
		for (int i = 0; i < screens.length; i++) {
			if (i < 4) {
				hotTabs.setCurrentTab(i);
			} else if (i < 8) {
				tabs.setCurrentTab(i - 3);
			} else {
				((TabHost) Host.current(main).findViewById(R.id.myTabHost)).setCurrentTab(2);
			}
			Host.waitFor("tab " + i, () -> true);
			screen = Host.current(main);
			// For a group, the test checks its current child instead.
			if (screen instanceof ActivityGroup) {
				screen = Host.current((ActivityGroup) screen);
			}
			assertEquals(screens[i], screen.getClass());

			press(main, KeyEvent.KEYCODE_MENU);
			assertTrue(popup().isShowing());
			popup().dismiss();
			// Waiting a second keeps the next iteration's MENU press from falling inside the
			// one-second limit.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

			press(main, KeyEvent.KEYCODE_BACK);
			Dialog ask = exitDialog();
			click(ask.getWindow().getDecorView(), "取消");
			assertFalse(ask.isShowing());
			// Cancel must leave both the screen and the launcher running.
			assertFalse(screen.isFinishing() || main.isFinishing());
		}

		// After the loop, screen is MyDownloadManagerAct, and its Back confirmation must finish
		// both the screen and the launcher.
		press(main, KeyEvent.KEYCODE_BACK);
		MusicPlayerListener player = MusicPlayerListener.getInstance();
		click(exitDialog().getWindow().getDecorView(), "确定");
		assertTrue(screen.isFinishing());
		assertTrue(main.isFinishing());
		assertNotSame(player, MusicPlayerListener.getInstance());
	}
}
