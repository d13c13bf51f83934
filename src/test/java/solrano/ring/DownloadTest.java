/*
 * Robolectric tests that drive ring-list rows through their download button and menu, against a
 * content server whose chunk delay and length header each test adjusts. Each test launches the
 * app, acts on rows by index and polls with Host.tick until the screen reaches the expected state.
 * It then checks the row's button image, progress bar and menu, and the file on disk against the
 * catalogue's size. Further tests cover paging, a new rank period, a new search, a restart and the
 * download manager screen's two groups.
 */
package solrano.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityGroup;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TabHost;

import com.app.common.utils.UPreference;
import com.app.download.bean.FileSeed;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import solrano.ring.host.Host;
import stub.server.Catalogue;

/** Jobs 11, 17 and 18: downloading from a ring list's rows, remembered downloads, the download screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class DownloadTest extends RingRows {
	/**
	 * This is the menu of a paused row. The cancel item contains full-width spaces and must match
	 * exactly.
	 */
	private static final List<String> PAUSED = List.of("继续下载", "试听铃声", "删除任务", "分享铃声", "取　　消");
	/**
	 * This is the menu of a row that has never been downloaded.
	 */
	private static final List<String> NOT_LOADED = List.of("试听铃声", "下载铃声", "分享铃声", "取　　消");

	@Test
	public void theRowButtonDownloadsAndPausesAndTheMenuContinuesToTheFile() {
		// A one-second delay per chunk keeps the download running long enough to be paused.
		server.fileChunkDelayMillis = 1000;
		launch();
		press(0);
		assertEquals(R.drawable.btn_stop, button(0));
		// A bar strictly between 0 and 100 shows the download has moved but not finished.
		Host.tick("the bar moving", () -> bar(0) > 0 && bar(0) < 100);
		press(0);
		assertEquals(R.drawable.btn_download, button(0));
		assertEquals(PAUSED, menu(0));
		// The partial file must be shorter than the catalogue's size.
		assertTrue(file(0).length() < ring(0).filesize);

		// Removing the delay lets the resumed download finish quickly.
		server.fileChunkDelayMillis = 0;
		Host.choose("继续下载");
		Host.tick("the download finished", () -> button(0) == R.drawable.btn_set);
		assertEquals(100, bar(0));
		assertEquals(ring(0).filesize, file(0).length());
	}

	@Test
	public void aDownloadWhoseSizeTheServerDoesNotSendFinishesOnItsRow() {
		// Without a length from the server, the row must still reach 100 and the file its full
		// size.
		server.fileLengthUnsent = true;
		server.fileChunkDelayMillis = 300;
		launch();
		download(0);
		assertEquals(100, bar(0));
		assertEquals(ring(0).filesize, file(0).length());
	}

	@Test
	public void inPageModeADownloadIsFollowedOnItsOwnPageOnly() {
		// loadingType 2 is the setting this test runs under, where the list pages with 下一页 and 上一页
		// buttons.
		UPreference.putInt(RuntimeEnvironment.getApplication(), "loadingType", 2);
		server.fileChunkDelayMillis = 1000;
		launch();
		press(0);
		Host.tick("the download shown", () -> bar(0) > 0);
		Host.click(newest, "下一页");
		// After paging, index 10 of the catalogue becomes the first title shown, so a page holds
		// 10 rings.
		String next = server.catalogue().newest().get(10).title;
		Host.tick("the next page", () -> Host.titles(newest).get(0).equals(next));
		// The download is not on the new page, so no row of that page follows it.
		assertTrue(newest.positionList.isEmpty());

		server.fileChunkDelayMillis = 0;
		Host.click(newest, "上一页");
		// Back on the first page, row 0 follows the same download again and shows it finishing.
		Host.tick("the download finished", () -> button(0) == R.drawable.btn_set);
		assertEquals(ring(0).filesize, file(0).length());
	}

	@Test
	public void afterANewRankPeriodADownloadMovesItsOwnBar() {
		server.fileChunkDelayMillis = 1000;
		launch();
		ActivityGroup hot = (ActivityGroup) Host.current(main.get());
		((TabHost) hot.findViewById(R.id.myTabHost)).setCurrentTab(3);
		// From here on, newest and the row helpers refer to the rank screen, which is sub-tab 3 of
		// the hot group.
		rowsOf(Host.current(hot));
		press(0);
		Host.tick("the download shown", () -> bar(0) > 0);
		Host.click(newest, "昨日");
		Host.click(newest, "累计");
		// This is the catalogue ranking that the 累计 button switches to, and its first title shows
		// that the list has been replaced.
		String first = server.catalogue().ranked(3).get(0).title;
		Host.tick("the all-time rings", () -> Host.titles(newest).get(0).equals(first));
		// Row 3 of the replaced list must drive its own bar, not the bar of the earlier download.
		press(3);
		Host.tick("the new download shown", () -> bar(3) > 0);
	}

	@Test
	public void afterANewSearchADownloadMovesItsOwnBar() {
		server.fileChunkDelayMillis = 1000;
		// Tab 2 of the main host is the search screen.
		SearchAct search = (SearchAct) Host.tab(2);
		search.searchBar.keyWord.setText("爱");
		Host.click(search, "搜索");
		// A search opens a new result activity, and the row helpers are pointed at it.
		rowsOf(Host.launchStarted());
		press(0);
		Host.tick("the download shown", () -> bar(0) > 0);
		((EditText) newest.findViewById(R.id.seachBarEditText)).setText("雨");
		Host.click(newest, "搜索");
		String first = server.catalogue().search("雨", 0).get(0).title;
		Host.tick("the rings found next", () -> Host.titles(newest).get(0).equals(first));
		press(1);
		Host.tick("the new download shown", () -> bar(1) > 0);
	}

	@Test
	public void eachDownloadStateOpensItsMenuAndDeletingResetsTheRow() {
		server.fileChunkDelayMillis = 1000;
		launch();
		assertEquals(NOT_LOADED, menu(0));
		Host.choose("下载铃声");
		Host.tick("the download shown", () -> button(0) == R.drawable.btn_stop && bar(0) > 0);
		assertEquals(List.of("暂停下载", "试听铃声", "删除任务", "分享铃声", "取　　消"), menu(0));
		Host.choose("暂停下载");
		Host.tick("the download paused", () -> button(0) == R.drawable.btn_download);
		assertEquals(PAUSED, menu(0));
		Host.choose("删除任务");
		// -1 from bar means the bar is hidden, so the row is back to its never-downloaded look.
		Host.tick("the row reset", () -> bar(0) == -1);
		assertFalse(file(0).exists());
		assertEquals(NOT_LOADED, menu(0));

		server.fileChunkDelayMillis = 0;
		download(0);
		assertEquals(List.of("设置为来电铃声", "设置为短信铃声", "设置为闹铃铃声", "试听铃声", "删除铃声", "分享铃声",
				"查看铃声路径", "取　　消"), menu(0));
		Host.choose("删除铃声");
		// The confirmation dialog quotes the ring's title.
		assertTrue(Host.shown(Host.dialog()).contains("确定删除铃声\"" + ring(0).title + "\"?"));
		click("确定");
		Host.tick("the row reset", () -> button(0) == R.drawable.btn_download && bar(0) == -1);
		assertFalse(file(0).exists());
	}

	@Test
	public void aFailedDownloadAndAMissingAddressLeaveTheRowToDownloadAgain() {
		Catalogue.Ring ring = ring(0);
		File file = file(0);
		int format = ring.format;
		ring.format = 99; // the server has no file for it
		try {
			launch();
			press(0);
			assertEquals(R.drawable.btn_stop, button(0));
			// A download that fails goes back to the download button, with its bar visible at 0
			// rather than hidden.
			Host.tick("the failed download given up", () -> button(0) == R.drawable.btn_download && bar(0) == 0);
		} finally {
			ring.format = format;
		}
		assertFalse(file.exists());
		assertEquals(NOT_LOADED, menu(0));

		newest.data.get(1).setFileSeed(new FileSeed("")); // a ring the server gave no address
		press(1);
		// The button stays on download, and a toast reports the invalid address.
		assertEquals(R.drawable.btn_download, button(1));
		// The loop checks one toast per action. The first pass checks the toast from press(1) and
		// then chooses 下载铃声. The second pass checks that choice's toast and chooses 试听铃声, whose
		// toast is checked after the loop.
		for (String item : new String[] { "下载铃声", "试听铃声" }) {
			assertEquals("下载地址无效，请稍后再试！", ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
			menu(1);
			Host.choose(item);
		}
		assertEquals("下载地址无效，请稍后再试！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDownloadedRingIsRememberedAfterARestartWhileItsFileIsThere() {
		launch();
		download(0);
		// The activity is torn down, and the app is then started again after newProcess.
		main.pause().stop().destroy();

		newProcess();
		launch();
		// Once the file is on disk again after the restart, the row reads as downloaded.
		assertEquals(R.drawable.btn_set, button(0));
		assertEquals("设置为来电铃声", menu(0).get(0));
		main.pause().stop().destroy();

		// With the file deleted, the next start treats the ring as never downloaded.
		assertTrue(file(0).delete());
		newProcess();
		launch();
		assertEquals(R.drawable.btn_download, button(0));
		assertEquals(NOT_LOADED, menu(0));
	}

	@Test
	public void theDownloadScreenShowsRunningAndFinishedDownloadsInTwoGroups() {
		launch();
		download(0);
		server.fileChunkDelayMillis = 1000;
		press(1);
		Host.tick("the second download under way", () -> bar(1) > 0);
		// The second press pauses the second download once it has started moving.
		press(1);

		((TabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(4);
		ActivityGroup library = (ActivityGroup) Host.current(main.get());
		TabHost libraryTabs = (TabHost) library.findViewById(R.id.myTabHost);
		libraryTabs.setCurrentTab(2);
		assertEquals(List.of("正在下载", "已下载", "下载管理"), Host.texts(libraryTabs.getTabWidget()));
		MyDownloadManagerAct screen = (MyDownloadManagerAct) Host.current(library);
		// A condition that is always true just lets the pending main-thread work run once.
		Host.tick("the screen drawn", () -> true);
		List<String> texts = Host.shown(screen);
		// Sizes are shown in kb by integer division, so a file of 3072 bytes reads "3kb".
		String paused = ring(1).title + ".mp3", done = ring(0).title + ".mp3", kb = ring(0).filesize / 1024 + "kb";
		// The paused line may show any kb downloaded so far, over the full size.
		assertTrue(texts.get(2), texts.get(2).matches("已暂停  \\d+kb/" + ring(1).filesize / 1024 + "kb"));
		// Each group header shows its count, followed by the file name and then the status line.
		assertEquals(List.of("正在下载 ( 1 )", paused, texts.get(2), "已下载( 1 )", done, "下载完成  " + kb + "/" + kb),
				texts);
		List<ProgressBar> bars = Host.all(screen.getWindow().getDecorView(), ProgressBar.class);
		// There is one bar per download: the paused one part-way, the finished one at 100.
		assertEquals(2, bars.size());
		assertTrue(bars.get(0).getProgress() > 0 && bars.get(0).getProgress() < 100);
		assertEquals(100, bars.get(1).getProgress());
	}

	// ---- helpers ----

	/** The row's progress, or -1 while its bar is hidden. */
	private int bar(int i) {
		// The row's bar is looked up by the downloading id.
		ProgressBar bar = (ProgressBar) row(i).findViewById(R.id.downloading);
		return bar.getVisibility() == View.VISIBLE ? bar.getProgress() : -1;
	}
}
