/*
 * Robolectric tests that drive the four sub-tabs of the launcher's first tab (最新, 最多下载, 推荐, 排行)
 * against the stub content server. Each test compares the titles on screen with the order the
 * server's catalogue gives. setUp starts the server and keeps its catalogue. hotTab stores the
 * sub-tab host in hot, so a test can switch away and back again later. Tests that change the
 * shared catalogue (panels, versionCode) restore it in finally. The tests cover paging by footer,
 * by drag and by page buttons, the recommend strip and its panels, the rank period menu, the
 * one-time update check, and the toast each screen shows when the network is down.
 */
package solrano.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solrano.ring.host.Host.all;
import static solrano.ring.host.Host.click;
import static solrano.ring.host.Host.clickToast;
import static solrano.ring.host.Host.launchStarted;
import static solrano.ring.host.Host.shown;
import static solrano.ring.host.Host.titles;
import static solrano.ring.host.Host.titlesOf;
import static solrano.ring.host.Host.view;
import static solrano.ring.host.Host.waitRows;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.app.common.utils.UPreference;
import com.app.common.view.TitleBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import solrano.ring.host.Host;
import solrano.ring.view.RecommendView;
import stub.server.Catalogue;
import stub.server.ContentServer;

/** Jobs 3 to 7 and 25: the ring lists of 热门, their paging, the recommend panels, no network. */
@RunWith(RobolectricTestRunner.class)
public class RingListTest {

	/**
	 * The server's data that every expected row list is built from; it is shared across tests, so
	 * any test that edits it restores it.
	 */
	private Catalogue catalogue;
	/**
	 * Set by hotTab, or directly in the network-down test; later steps use its TabHost to leave a
	 * sub-tab and come back to it.
	 */
	private MySubTabHostAct hot;

	@Before
	public void setUp() {
		Host.settle(); // no earlier test's update check answers in this one
		catalogue = ContentServer.start().catalogue();
	}

	/** Opens the launcher and the given sub-tab of 热门 (0 最新 .. 3 排行). */
	private Activity hotTab(int tab) {
		// Tab 0 of the launcher holds the sub-tab host; switching its TabHost selects 0 最新 through
		// 3 排行.
		hot = (MySubTabHostAct) Host.tab(0);
		((TabHost) hot.findViewById(R.id.myTabHost)).setCurrentTab(tab);
		// The activity of the sub-tab just selected, which is what the caller asserts on.
		return Host.current(hot);
	}

	/** Drags the list up by its height, as a finger does, and lets it settle. */
	private static void drag(ListView list) {
		// All events share one down time t, and the event times step forward from it so the list
		// sees a real gesture.
		long t = SystemClock.uptimeMillis();
		// Starts 5 px above the bottom and ends 5 px below the top; for a 400 px list, y0 = 395
		// and y1 = 5.
		float x = list.getWidth() / 2f, y0 = list.getHeight() - 5, y1 = 5;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten even steps 50 ms apart; at i = 5 with the numbers above, y = 395 + (5 −
			// 395)·5/10 = 200, halfway.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y1, 0));
		// Two seconds of main-looper time let the fling run out and any load it triggers get
		// started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/**
	 * Counts dialogs whose text contains the given string; dismissed ones still in ShadowDialog's
	 * list are skipped by the isShowing check.
	 */
	private static int dialogsSaying(String text) {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && shown(d).contains(text)) {
				n++;
			}
		}
		return n;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void newestShowsRingsAdStripRecommendPanelsAndWelcome() throws Exception {
		Activity newest = hotTab(0);
		// The first page is ten rings, in the catalogue's newest order.
		waitRows(newest, titlesOf(catalogue.newest(), 0, 10));
		Catalogue.Ring r = catalogue.newest().get(0);
		ListView list = Host.listWithRows(newest.getWindow().getDecorView());
		// Row 1 of the rows read from the list: title, size in K as filesize >> 10 (250000 bytes
		// gives 244), download count, then the catalogue's dat name.
		assertEquals(List.of(r.title, "大小：" + (r.filesize >> 10) + "K（下载" + r.total + "次）", catalogue.datName(r)),
				Host.rows(list).get(1));
		Host.waitFor("the ad strip", () -> shown(newest).contains("AD"));

		// the recommend strip: four panels, each with its picture from the server and its badge
		Host.waitFor("recommend panels", () -> !all(list, RecommendView.class).isEmpty());
		// The strip holds two rows of two panels; they are collected row by row so panels.get(i)
		// matches catalogue.panels.get(i).
		RecommendView strip = all(list, RecommendView.class).get(0);
		List<ViewGroup> panels = new ArrayList<ViewGroup>();
		for (int row = 0; row < 2; row++) {
			for (int i = 0; i < 2; i++) {
				panels.add((ViewGroup) ((ViewGroup) strip.getChildAt(row)).getChildAt(i));
			}
		}
		assertEquals(4, catalogue.panels.size());
		for (int i = 0; i < 4; i++) {
			Catalogue.Panel p = catalogue.panels.get(i);
			// neworhot 1 expects the new badge; any other value expects the hot badge.
			int badge = p.neworhot == 1 ? R.drawable.new_pic : R.drawable.hot_pic;
			assertEquals(badge, shadowOf(panels.get(i).getChildAt(0).getBackground()).getCreatedFromResId());
			// Fetches the same picture straight from the server and samples pixel (5,5), so the
			// panel is matched by colour rather than by object.
			InputStream in = new URL(catalogue.picUrl(p)).openStream();
			int colour = BitmapFactory.decodeStream(in).getPixel(5, 5);
			in.close();
			ViewGroup panel = panels.get(i);
			// The picture arrives asynchronously, so the test waits until the panel's background
			// is a bitmap with that same colour at (5,5).
			Host.waitFor("picture " + i, () -> panel.getBackground() instanceof BitmapDrawable
					&& ((BitmapDrawable) panel.getBackground()).getBitmap().getPixel(5, 5) == colour);
		}

		// the welcome notification, and a silent update check (no newer version: nothing said)
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The welcome notification is looked up by id 12345, and its RemoteViews are inflated to
		// read its title.
		Notification n = shadowOf(nm).getNotification(12345);
		View content = n.contentView.apply(RuntimeEnvironment.getApplication(), null);
		assertEquals("欢迎使用手机铃声大全试听功能", ((TextView) content.findViewById(R.id.text_title)).getText().toString());
		assertNull(Host.toast());
		assertEquals(0, dialogsSaying("升级提示"));
	}

	@Test
	public void hottestByDownloadsRecommendedListAndNoStripOutsideNewest() {
		Activity hottest = hotTab(1);
		waitRows(hottest, titlesOf(catalogue.mostDownloaded(), 0, 10));
		// Only 最新 carries the recommend strip; 最多下载 has none.
		assertTrue(all(hottest.getWindow().getDecorView(), RecommendView.class).isEmpty());
		((TabHost) hot.findViewById(R.id.myTabHost)).setCurrentTab(2);
		Activity recommended = Host.current(hot);
		// Sub-tab 2 is expected to be hosted by PhoneRingDownloadRecommendAct.
		assertTrue(recommended instanceof PhoneRingDownloadRecommendAct);
		waitRows(recommended, titlesOf(catalogue.recommended(), 0, 10));
		Host.waitFor("the ad strip", () -> shown(recommended).contains("AD"));
	}

	@Test
	public void noRecommendStripWithFewerThanFourPanels() {
		// With four panels, removing index 3 and appending it again in finally puts it back where
		// it was.
		Catalogue.Panel removed = catalogue.panels.remove(3);
		try {
			Activity newest = hotTab(0);
			waitRows(newest, titlesOf(catalogue.newest(), 0, 10));
			click(newest, "点击加载更多"); // queued after the panels' request, so they have come when it has
			waitRows(newest, titlesOf(catalogue.newest(), 0, 20));
			// Three panels are not enough for a strip, so no RecommendView appears even after a
			// second page.
			assertTrue(all(newest.getWindow().getDecorView(), RecommendView.class).isEmpty());
		} finally {
			catalogue.panels.add(removed);
		}
	}

	@Test
	public void rankPeriodMenuReloadsTheListForEachPeriod() {
		Activity rank = hotTab(3);
		// The rank list opens on period 0, 昨日, with its menu closed, so only that one period name
		// is shown.
		waitRows(rank, titlesOf(catalogue.ranked(0), 0, 10));
		assertTrue(shown(rank).contains("昨日"));
		assertFalse(shown(rank).contains("累计"));
		String[] names = { "昨日", "上周", "本周", "累计" }; // isday 0 1 2 3
		String current = "昨日";
		// Each pick differs from the one before, starting from 0, so every pick reloads the list;
		// the loop ends on 2, 本周.
		for (int isday : new int[] { 3, 1, 0, 2 }) {
			// Tapping the current period's name opens the menu, which then shows all four names.
			click(rank, current);
			assertTrue(shown(rank).containsAll(List.of(names)));
			click(rank, names[isday]);
			current = names[isday];
			waitRows(rank, titlesOf(catalogue.ranked(isday), 0, 10));
			// After a pick the menu is closed and only the chosen name shows.
			for (String other : names) {
				assertEquals(other.equals(current), shown(rank).contains(other));
			}
		}

		// opened, then left and come back to: the menu is closed on the period shown
		click(rank, current);
		TabHost tabs = (TabHost) hot.findViewById(R.id.myTabHost);
		tabs.setCurrentTab(0);
		tabs.setCurrentTab(3);
		// On return the list still holds period 2's rings and was not reloaded from another
		// period.
		assertEquals(titlesOf(catalogue.ranked(2), 0, 10), titles(rank));
		for (String other : names) {
			assertEquals(other.equals(current), shown(rank).contains(other));
		}
		click(rank, current);
		assertTrue(shown(rank).containsAll(List.of(names)));
	}

	@Test
	public void aNewRankPeriodAfterTheLastPageCanPageAgain() {
		Activity rank = hotTab(3);
		waitRows(rank, titlesOf(catalogue.ranked(0), 0, 10));
		// Two footer taps bring the rows to 20 and then 30, the end of this period's ranking.
		for (int to : new int[] { 20, 30 }) {
			click(rank, "点击加载更多");
			waitRows(rank, titlesOf(catalogue.ranked(0), 0, to));
		}
		clickToast(rank, "点击加载更多", "当前已经是最后一页！");
		// Opens the menu from 昨日 and picks 累计 (period 3), which starts a fresh list.
		click(rank, "昨日");
		click(rank, "累计");
		waitRows(rank, titlesOf(catalogue.ranked(3), 0, 10));
		// Paging works again, so the last-page state of the old period does not carry over to the
		// new one.
		click(rank, "点击加载更多");
		waitRows(rank, titlesOf(catalogue.ranked(3), 0, 20));
	}

	@Test
	public void updateCheckOnlyOnTheFirstLoadOfNewest() {
		int old = catalogue.versionCode;
		// One above the app's reported version, so the server now offers an update.
		catalogue.versionCode = old + 1;
		try {
			Activity newest = hotTab(0);
			waitRows(newest, titlesOf(catalogue.newest(), 0, 10));
			// Exactly one 升级提示 dialog after the first load.
			Host.waitFor("the update dialog", () -> dialogsSaying("升级提示") == 1);
			click(newest, "点击加载更多");
			waitRows(newest, titlesOf(catalogue.newest(), 0, 20));
			Host.waitFor("settle", () -> true);
			// Still one after the second page, so loading more did not check for an update again.
			assertEquals(1, dialogsSaying("升级提示"));
		} finally {
			catalogue.versionCode = old;
		}
	}

	@Test
	public void footerAndScrollAppendPagesUntilTheLastOne() {
		Activity newest = hotTab(0);
		waitRows(newest, titlesOf(catalogue.newest(), 0, 10));
		click(newest, "点击加载更多");
		waitRows(newest, titlesOf(catalogue.newest(), 0, 20));
		ListView list = Host.listWithRows(newest.getWindow().getDecorView());
		// Drags at most ten times, stopping as soon as more than 20 titles are on screen.
		for (int i = 0; i < 10 && titles(newest).size() == 20; i++) { // drags until the last row shows
			drag(list);
			Host.waitFor("the load", () -> true);
		}
		waitRows(newest, titlesOf(catalogue.newest(), 0, 30));
		// The catalogue holds 30 rings, three pages of ten, so the third page is the last.
		assertEquals(30, catalogue.rings.size());
		clickToast(newest, "点击加载更多", "当前已经是最后一页！");
		// After the last-page toast the footer is removed, so its text is gone from the screen.
		assertEquals(0, list.getFooterViewsCount());
		assertFalse(shown(newest).contains("点击加载更多"));
		assertEquals(titlesOf(catalogue.newest(), 0, 30), titles(newest));
	}

	@Test
	public void pageModeFromSettingsOnResumeWithPageButtonsAndJumpBox() {
		Activity hottest = hotTab(1);
		waitRows(hottest, titlesOf(catalogue.mostDownloaded(), 0, 10));
		// Stores page mode (loadingType 2); it takes effect only when the screen resumes, hence
		// the switch away and back below.
		UPreference.putInt(hottest, "loadingType", 2);
		TabHost tabs = (TabHost) hot.findViewById(R.id.myTabHost);
		tabs.setCurrentTab(0);
		tabs.setCurrentTab(1);
		// The page controls; 第1页/共3页 follows from 30 rings at ten a page.
		for (String text : List.of("上一页", "第1页/共3页", "下一页", "跳转")) {
			view(hottest, text);
		}

		List<Catalogue.Ring> all = catalogue.mostDownloaded();
		click(hottest, "下一页");
		waitRows(hottest, titlesOf(all, 10, 20));
		view(hottest, "第2页/共3页");
		click(hottest, "上一页");
		waitRows(hottest, titlesOf(all, 0, 10));
		view(hottest, "第1页/共3页");
		clickToast(hottest, "上一页", "当前已是第一页");

		EditText box = (EditText) hottest.findViewById(R.id.editText);
		// Each input is paired with its toast: empty, not a number, 4 past the three pages, and 0
		// below page 1.
		String[][] entries = { { "", "请输入跳转页数" }, { "2x", "请正确输入跳转页数" }, { "4", "请输入小于总页数的数值" },
				{ "0", "请输入大于0的页数值" } };
		for (String[] e : entries) {
			box.setText(e[0]);
			clickToast(hottest, "跳转", e[1]);
		}
		// A valid jump to page 3 shows rings 20–29 and empties the box.
		box.setText("3");
		click(hottest, "跳转");
		waitRows(hottest, titlesOf(all, 20, 30));
		view(hottest, "第3页/共3页");
		assertEquals("", box.getText().toString());
		// 下一页 on the last page only toasts and leaves the rows as they were.
		clickToast(hottest, "下一页", "当前已是最后一页");
		assertEquals(titlesOf(all, 20, 30), titles(hottest));
	}

	@Test
	public void recommendPanelsOpenATopicOrACategory() throws Exception {
		Activity newest = hotTab(0);
		waitRows(newest, titlesOf(catalogue.newest(), 0, 10));
		Host.waitFor("recommend panels", () -> !all(newest.getWindow().getDecorView(), RecommendView.class).isEmpty());
		ViewGroup strip = all(newest.getWindow().getDecorView(), RecommendView.class).get(0);
		// Panel i sits in row i/2 and column i%2, so 0 is row 0 column 0 and 2 is row 1 column 0.
		for (int i : new int[] { 0, 2 }) {
			Catalogue.Panel p = catalogue.panels.get(i);
			((ViewGroup) strip.getChildAt(i / 2)).getChildAt(i % 2).performClick();
			Activity screen = launchStarted();
			// Panel type 0 opens the topic screen titled with the panel's title; any other type
			// opens the category screen titled with the title plus 铃声.
			if (p.type == 0) {
				assertTrue(screen instanceof PhoneRingDownloadByTopicAct);
				view(screen, p.title);
				waitRows(screen, titlesOf(catalogue.byTopic(p.unitid), 0, 10));
			} else {
				assertTrue(screen instanceof PhoneRingDownloadByTypeAct);
				view(screen, p.title + "铃声");
				waitRows(screen, titlesOf(catalogue.byCategory(p.unitid), 0, 10));
			}
		}
	}

	@Test
	public void everyListSaysTheNetworkIsBusyWhenItIsDown() {
		MyTabHostAct main;
		// Stops the server so every request fails from the first screen on.
		ContentServer.start().stop();
		try {
			// A fresh launcher is built here, as hotTab's tab lookup is not used in this test.
			main = Robolectric.buildActivity(MyTabHostAct.class).setup().get();
			hot = (MySubTabHostAct) Host.current(main);
			TabHost tabs = (TabHost) hot.findViewById(R.id.myTabHost);
			TabHost mainTabs = (TabHost) main.findViewById(android.R.id.tabhost);
			// Screens 0–3 are the sub-tabs of 热门; screens 4–6 map to main tabs 1–3 through i − 3.
			// Screen 0 is already shown, so it needs no switch.
			for (int i = 0; i < 7; i++) {
				if (i > 0) {
					// Clears the last toast so the wait can only pass on the toast from the screen
					// just opened.
					ShadowToast.reset();
					if (i < 4) {
						tabs.setCurrentTab(i);
					} else {
						mainTabs.setCurrentTab(i - 3);
					}
				}
				Host.waitFor("the toast on screen " + i, () -> "网络正忙，请稍后重试！".equals(Host.toast()));
				// A failed load must not close the launcher.
				assertFalse(main.isFinishing());
			}
		} finally {
			// Restarts the server even if an assertion fails, so later tests have it.
			ContentServer.start();
		}
		// and it keeps running: 专题's refresh button loads the topics once the network is back
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		Activity topics = Host.current(main);
		((TitleBar) topics.findViewById(R.id.titlebar)).mButtonRight.performClick();
		Host.waitFor("the topics", () -> shown(topics).contains(catalogue.topics.get(0).title));
	}
}
