package solrano.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.common.config.BasePath;
import com.app.download.bean.DownloadManager;
import com.app.download.bean.FileSeed;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import solrano.ring.host.Host;
import solrano.ring.listener.MusicPlayerListener;
import solrano.ring.util.MyDownloadManager;
import solrano.ring.util.StaticData;
import solrano.ring.view.MyDialog;
import stub.server.Catalogue;
import stub.server.ContentServer;

/** Jobs 11, 17 and 18: downloading from a ring list's rows, remembered downloads, the download screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class DownloadTest {
	private static final List<String> PAUSED = List.of("继续下载", "试听铃声", "删除任务", "分享铃声", "取　　消");
	private static final List<String> NOT_LOADED = List.of("试听铃声", "下载铃声", "分享铃声", "取　　消");

	private ContentServer server;
	private ActivityController<MyTabHostAct> main;
	private PhoneRingDownloadMainAct newest;

	@Before
	public void freshPhone() {
		server = ContentServer.start();
		server.fileChunkDelayMillis = 0;
		delete(new File(BasePath.DATA_EXSTORAGE_PATH));
		newProcess();
	}

	@Test
	public void theRowButtonDownloadsAndPausesAndTheMenuContinuesToTheFile() {
		server.fileChunkDelayMillis = 300;
		launch();
		press(0);
		assertEquals(R.drawable.btn_stop, button(0));
		tick("the bar moving", () -> bar(0) > 0 && bar(0) < 100);
		press(0);
		assertEquals(R.drawable.btn_download, button(0));
		assertEquals(PAUSED, menu(0));
		assertTrue(file(0).length() < ring(0).filesize);

		server.fileChunkDelayMillis = 0;
		choose("继续下载");
		tick("the download finished", () -> button(0) == R.drawable.btn_set);
		assertEquals(100, bar(0));
		assertEquals(ring(0).filesize, file(0).length());
	}

	@Test
	public void eachDownloadStateOpensItsMenuAndDeletingResetsTheRow() {
		server.fileChunkDelayMillis = 300;
		launch();
		assertEquals(NOT_LOADED, menu(0));
		choose("下载铃声");
		tick("the download shown", () -> button(0) == R.drawable.btn_stop && bar(0) > 0);
		assertEquals(List.of("暂停下载", "试听铃声", "删除任务", "分享铃声", "取　　消"), menu(0));
		choose("暂停下载");
		tick("the download paused", () -> button(0) == R.drawable.btn_download);
		assertEquals(PAUSED, menu(0));
		choose("删除任务");
		tick("the row reset", () -> bar(0) == -1);
		assertFalse(file(0).exists());
		assertEquals(NOT_LOADED, menu(0));

		server.fileChunkDelayMillis = 0;
		press(0);
		tick("the download finished", () -> button(0) == R.drawable.btn_set);
		assertEquals(List.of("设置为来电铃声", "设置为短信铃声", "设置为闹铃铃声", "试听铃声", "删除铃声", "分享铃声",
				"查看铃声路径", "取　　消"), menu(0));
		choose("删除铃声");
		assertTrue(Host.texts(Host.dialog().getWindow().getDecorView()).contains("确定删除铃声\"" + ring(0).title + "\"?"));
		click("确定");
		tick("the row reset", () -> button(0) == R.drawable.btn_download && bar(0) == -1);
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
			tick("the failed download given up", () -> button(0) == R.drawable.btn_download && bar(0) == 0);
		} finally {
			ring.format = format;
		}
		assertFalse(file.exists());
		assertEquals(NOT_LOADED, menu(0));

		newest.data.get(1).setFileSeed(new FileSeed("")); // a ring the server gave no address
		press(1);
		assertEquals(R.drawable.btn_download, button(1));
		for (String item : new String[] { "下载铃声", "试听铃声" }) {
			assertEquals("下载地址无效，请稍后再试！", ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
			menu(1);
			choose(item);
		}
		assertEquals("下载地址无效，请稍后再试！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDownloadedRingIsRememberedAfterARestartWhileItsFileIsThere() {
		launch();
		press(0);
		tick("the download finished", () -> button(0) == R.drawable.btn_set);
		main.pause().stop().destroy();

		newProcess();
		launch();
		assertEquals(R.drawable.btn_set, button(0));
		assertEquals("设置为来电铃声", menu(0).get(0));
		main.pause().stop().destroy();

		assertTrue(file(0).delete());
		newProcess();
		launch();
		assertEquals(R.drawable.btn_download, button(0));
		assertEquals(NOT_LOADED, menu(0));
	}

	/** Nothing in the app opens MyDownloadManagerAct: it is launched directly. */
	@Test
	public void theDownloadScreenShowsRunningAndFinishedDownloadsInTwoGroups() {
		launch();
		press(0);
		tick("the first download finished", () -> button(0) == R.drawable.btn_set);
		server.fileChunkDelayMillis = 300;
		press(1);
		tick("the second download under way", () -> bar(1) > 0);
		press(1);

		MyDownloadManagerAct screen = Robolectric.buildActivity(MyDownloadManagerAct.class).setup().get();
		tick("the screen drawn", () -> true);
		View shown = screen.getWindow().getDecorView();
		List<String> texts = Host.texts(shown);
		String paused = ring(1).title + ".mp3", done = ring(0).title + ".mp3", kb = ring(0).filesize / 1024 + "kb";
		assertTrue(texts.get(3), texts.get(3).matches("已暂停  \\d+kb/" + ring(1).filesize / 1024 + "kb"));
		assertEquals(List.of("铃声", "正在下载 ( 1 )", paused, texts.get(3), "已下载( 1 )", done, "下载完成  " + kb + "/" + kb),
				texts);
		List<Integer> bars = new ArrayList<Integer>();
		collectBars(shown, bars);
		assertEquals(2, bars.size());
		assertTrue(bars.get(0) > 0 && bars.get(0) < 100);
		assertEquals(100, (int) bars.get(1));
	}

	// ---- helpers ----

	/** What a new process starts with: no download record, no saved-downloads manager, no player. */
	private static void newProcess() {
		ReflectionHelpers.setStaticField(MyDownloadManager.class, "myDownloadManager", null);
		ReflectionHelpers.setStaticField(DownloadManager.class, "sInstance", null);
		ReflectionHelpers.setStaticField(MusicPlayerListener.class, "playerListener", null);
		StaticData.mNotificationManager = null;
	}

	private static void delete(File f) {
		File[] in = f.listFiles();
		for (int i = 0; in != null && i < in.length; i++) {
			delete(in[i]);
		}
		f.delete();
	}

	/** Starts the launcher and waits for the 最新 list's rows. */
	private void launch() {
		main = Robolectric.buildActivity(MyTabHostAct.class).setup();
		newest = (PhoneRingDownloadMainAct) Host.current((ActivityGroup) Host.current(main.get()));
		tick("the newest rings", () -> newest.data != null && newest.listView.getChildCount() > 2);
	}

	private Catalogue.Ring ring(int i) {
		return server.catalogue().newest().get(i);
	}

	private File file(int i) {
		return new File(BasePath.DATA_EXSTORAGE_DOWN + ring(i).title + "." + server.catalogue().format(ring(i).format).ext);
	}

	/** The i-th ring's row on screen (after the list's header). */
	private View row(int i) {
		return newest.listView.getChildAt(newest.listView.getHeaderViewsCount() + i);
	}

	private void press(int i) {
		row(i).findViewById(R.id.listViewButton).performClick();
	}

	private int button(int i) {
		return shadowOf(row(i).findViewById(R.id.listViewButton).getBackground()).getCreatedFromResId();
	}

	/** The row's progress, or -1 while its bar is hidden. */
	private int bar(int i) {
		ProgressBar bar = (ProgressBar) row(i).findViewById(R.id.downloading);
		return bar.getVisibility() == View.VISIBLE ? bar.getProgress() : -1;
	}

	/** Taps the row (outside its button) and returns the items of the menu it opens. */
	private List<String> menu(int i) {
		newest.listView.performItemClick(row(i), newest.listView.getHeaderViewsCount() + i, 0);
		ListView list = ((MyDialog) Host.dialog()).getListView();
		List<String> items = new ArrayList<String>();
		for (int k = 0; k < list.getCount(); k++) {
			items.add((String) list.getItemAtPosition(k));
		}
		return items;
	}

	private static void choose(String item) {
		Host.clickItem(((MyDialog) Host.dialog()).getListView(), item);
	}

	private static void click(String button) {
		clickIn(Host.dialog().getWindow().getDecorView(), button);
	}

	private static boolean clickIn(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v.performClick();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (clickIn(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	private static void collectBars(View v, List<Integer> out) {
		if (v instanceof ProgressBar) {
			out.add(((ProgressBar) v).getProgress());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collectBars(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** Runs the main looper with the clock moving on (the lists refresh every 500 ms) until done. */
	private static void tick(String what, BooleanSupplier done) {
		Host.waitFor(what, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return done.getAsBoolean();
		});
	}
}
