/*
 * Tests the actions on ring rows and in the music library: setting a downloaded ring as the
 * phone's sounds, previewing through the media player and its notification, listening while
 * downloading, the ask-first setting, sharing and the file path dialog. Before each test,
 * mediaStore registers MediaStoreStandIn under "media", so ringtone settings and media rows have a
 * provider to go to. media registers which sources ShadowMediaPlayer accepts, with a length and a
 * preparation delay. The notification helpers read the player notification 12345 by applying its
 * RemoteViews and collecting the texts.
 */
package solrano.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.app.common.utils.UPreference;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import solrano.ring.host.Host;
import solrano.ring.listener.MusicPlayerListener;

/** Jobs 12 to 16: setting a ring, preview, sharing, the file's path and the music library. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class RingActionTest extends RingRows {
	@Before
	public void mediaStore() {
		// Registration happens before each test, so every test starts with an empty audio table.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
	}

	@Test
	public void aDownloadedRingBecomesTheRingtoneTheMessageToneAndTheAlarm() {
		launch();
		download(0);
		press(0);
		assertEquals(List.of("设置为来电铃声", "设置为短信铃声", "设置为闹钟铃声", "试听铃声", "删除铃声", "分享铃声", "取　　消"),
				items());
		Host.choose("设置为来电铃声");
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		menu(0);
		Host.choose("设置为短信铃声");
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		menu(0);
		Host.choose("设置为闹铃铃声");

		// All three defaults end up as the same media URI, because one media row serves as
		// ringtone, message tone and alarm.
		String ringtone = RingtoneManager.getActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_RINGTONE).toString();
		assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_NOTIFICATION).toString());
		assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_ALARM).toString());
		// The alarm's media row points at the downloaded file.
		assertEquals(file(0).getPath(), mediaFile(RingtoneManager.TYPE_ALARM));
	}

	@Test
	public void previewPlaysFromTheAddressAndPausesAndResumesFromTheMenuAndTheNotification() throws Exception {
		// The source is 60 s long and prepares after 1 s, so the buffering text shows before the
		// timer does.
		media(server.catalogue().downUrl(ring(0)), 60000, 1000);
		launch();
		menu(0);
		Host.choose("试听铃声");
		Host.tick("buffering", () -> "正在缓冲...".equals(time(0))
				&& notification().equals(List.of(ring(0).title, "正在缓冲...")));
		// "0:0[1-9]/1:00" means between 1 and 9 seconds into a one-minute source.
		Host.tick("playing", () -> time(0).matches("0:0[1-9]/1:00") && notification().get(1).matches("0:0[1-9]/1:00"));
		assertEquals("发现更多更好的铃声", notification().get(0));

		assertEquals("暂停播放", menu(0).get(0));
		Host.choose("暂停播放");
		assertEquals("继续播放", menu(0).get(0));
		Host.choose("继续播放");
		assertEquals("暂停播放", menu(0).get(0));

		// Tapping the notification toggles pause, just as the menu does.
		tapNotification();
		assertEquals("继续播放", menu(0).get(0));
		// A paused notification drops the ongoing flag.
		Host.tick("the paused notification", () -> (played().flags & Notification.FLAG_ONGOING_EVENT) == 0);
		tapNotification();
		assertEquals("暂停播放", menu(0).get(0));
	}

	@Test
	public void quittingBeforeThePreviewStartsReleasesThePlayer() {
		media(server.catalogue().downUrl(ring(0)), 60000, 1000);
		launch();
		menu(0);
		Host.choose("试听铃声"); // starts a second later
		// The player is read through reflection before quitting, because the exit replaces the
		// MusicPlayerListener instance.
		MediaPlayer player = ReflectionHelpers.getField(MusicPlayerListener.getInstance(), "mediaPlayer");
		newest.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click("确定");
		// Three seconds passes the one-second preparation, and by then the player must have been
		// released.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void listenTypeDownloadsWhilePlayingAndTheDownloadedFilePlaysFromDisk() {
		UPreference.putBoolean(app(), "listen_type", true);
		// The address plays for 2 s and the file for 3 s, so "/0:02" shows streaming and
		// "0:00/0:03" shows playing from disk.
		media(server.catalogue().downUrl(ring(0)), 2000, 0);
		media(file(0).getPath(), 3000, 0);
		launch();
		assertEquals("边下边播", menu(0).get(0));
		Host.choose("边下边播");
		Host.tick("the address playing", () -> notification().get(1).endsWith("/0:02"));
		// The download finishes during playback, the row turns to its set button and the
		// notification title changes.
		Host.tick("the ring downloaded and played", () -> button(0) == R.drawable.btn_set
				&& "欢迎使用手机铃声大全试听功能".equals(notification().get(0)));
		assertEquals(ring(0).filesize, file(0).length());

		// In the downloaded row's menu, item 3 is the plain preview.
		assertEquals("试听铃声", menu(0).get(3));
		Host.choose("试听铃声");
		Host.tick("the file playing", () -> "0:00/0:03".equals(time(0)));
	}

	@Test
	public void listenWindowAsksFirstAndItsBoxStopsAsking() {
		UPreference.putBoolean(app(), "listen_window", true);
		UPreference.putBoolean(app(), "listen_type", true);
		media(server.catalogue().downUrl(ring(0)), 60000, 0);
		launch();
		menu(0);
		Host.choose("边下边播");
		List<String> asked = Host.shown(Host.dialog());
		assertEquals("温馨提示", asked.get(0));
		assertTrue(asked.get(1).endsWith("确定要边下边播?"));
		// Cancelling the ask-first dialog starts nothing, so no file appears.
		click("取消");
		assertFalse(file(0).exists());
		assertEquals(R.drawable.btn_download, button(0));

		UPreference.putBoolean(app(), "listen_type", false);
		menu(0);
		Host.choose("试听铃声");
		assertTrue(Host.shown(Host.dialog()).get(1).endsWith("确定要试听铃声?"));
		// Ticking the box and then 确定 stores listen_window as false. Reading it with a default of
		// true proves the false value was written.
		Host.all(Host.dialog().getWindow().getDecorView(), CheckBox.class).get(0).performClick();
		click("确定");
		Host.tick("buffering", () -> "正在缓冲...".equals(time(0)));
		assertFalse(UPreference.getBoolean(app(), "listen_window", true));
	}

	@Test
	public void shareSendsTheDownloadAddressFromEveryMenu() {
		launch();
		// The same text, with the download address, is shared from the never-downloaded menu, the
		// press menu of a downloaded row and the full menu.
		String text = "我刚刚下载了铃声，你也赶紧来下载吧！下载地址：" + server.catalogue().downUrl(ring(0));
		menu(0);
		Host.choose("分享铃声");
		assertEquals(text, shared());
		download(0);
		press(0);
		Host.choose("分享铃声");
		assertEquals(text, shared());
		menu(0);
		Host.choose("分享铃声");
		assertEquals(text, shared());
	}

	@Test
	public void theMenuShowsTheDownloadedFilesPath() {
		launch();
		download(0);
		menu(0);
		Host.choose("查看铃声路径");
		assertEquals(List.of("铃声路径", "路径：/sdcard/MobileRing/download/" + file(0).getName(), "确定"),
				Host.shown(Host.dialog()));
	}

	@Test
	public void theMusicLibraryListsTheDownloadedRingsAndSetsPlaysAndDeletesThem() throws Exception {
		// the folder the library reads (fixed when WebViewAct is first loaded, as BasePath is)
		File dir = new File(WebViewAct.downdloadRoot);
		delete(dir);
		// The apk next to the mp3 is left out of the list and survives the delete.
		File ring = new File(dir, "晚风.mp3"), apk = new File(dir, "solrano.ring-4.apk");
		dir.mkdirs();
		// 3072 bytes is shown as "3kb".
		Files.write(ring.toPath(), new byte[3072]);
		Files.write(apk.toPath(), new byte[2048]);
		media(ring.getPath(), 60000, 0);
		ActivityGroup library = (ActivityGroup) Host.tab(4);
		PhoneRingDownloadMgrAct screen = null;
		// Sub-tabs 1 and 0 list the same single file, and because the loop ends on tab 0, screen
		// is the flag 0 list.
		for (int tab = 1; tab >= 0; tab--) {
			((TabHost) library.findViewById(R.id.myTabHost)).setCurrentTab(tab);
			screen = (PhoneRingDownloadMgrAct) Host.current(library);
			assertEquals(List.of(List.of("晚风", "3kb", "mp3")), Host.rows(screen.listView));
		}
		ListView list = screen.listView;
		Host.tick("the library drawn", () -> list.getChildCount() == 1);
		View row = list.getChildAt(0).findViewById(R.id.listViewLl);

		row.performClick();
		assertEquals(List.of("设置为来电铃声", "设置为短信铃声", "设置为闹铃铃声", "试听铃声", "删除铃声", "取　　消"), items());
		Host.choose("设置为闹铃铃声");
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals(ring.getPath(), mediaFile(RingtoneManager.TYPE_ALARM));

		row.performClick();
		Host.choose("试听铃声");
		Host.tick("playing", () -> played() != null && notification().get(1).matches("0:0[1-9]/1:00"));
		// The first step pauses and the second resumes, and item 3 of the next menu shows the
		// opposite action each time.
		for (String[] step : new String[][] { { "暂停播放", "继续播放" }, { "继续播放", "暂停播放" } }) {
			row.performClick();
			Host.choose(step[0]);
			row.performClick();
			assertEquals(step[1], items().get(3));
		}

		Host.choose("删除铃声");
		assertEquals("确定删除铃声", Host.shown(Host.dialog()).get(1));
		click("确定");
		// After the delete, the list is empty and the file is gone.
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(ring.exists());
		assertTrue(apk.exists());
	}

	@Test
	public void aTapOnAMusicLibraryRowsTitleActsOnNoOtherList() throws Exception {
		File dir = new File(WebViewAct.downdloadRoot);
		delete(dir);
		dir.mkdirs();
		Files.write(new File(dir, "晚风.mp3").toPath(), new byte[3072]);
		ActivityGroup library = (ActivityGroup) Host.tab(4);
		for (int tab = 1; tab >= 0; tab--) {
			((TabHost) library.findViewById(R.id.myTabHost)).setCurrentTab(tab);
			ListView list = ((PhoneRingDownloadMgrAct) Host.current(library)).listView;
			Host.tick("the library drawn", () -> list.getChildCount() == 1);
			Dialog before = Host.dialog();
			Host.tap(list.getChildAt(0).findViewById(R.id.listViewTitle));
			// A tap on the title opens no new dialog, since the dialog returned before and after
			// is the same.
			assertSame(before, Host.dialog());
		}
	}

	// ---- helpers ----

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The row's time text, or null while it is hidden. */
	private String time(int i) {
		TextView time = (TextView) row(i).findViewById(R.id.listViewTime);
		// The row's time view is looked up by the listViewTime id.
		return time.getVisibility() == View.VISIBLE ? time.getText().toString() : null;
	}

	/** The player accepts this source only, playing ms long after a preparation of delay ms. */
	private static void media(String source, int ms, int delay) {
		// The info is keyed by data source, so a source that was not registered is not accepted.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(ms, delay));
	}

	private static Notification played() {
		// The app posts its player notification under id 12345.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(12345);
	}

	/** The texts of the play notification: its title and its time. */
	private static List<String> notification() {
		// The RemoteViews are inflated into a fresh frame so their texts can be read in order.
		return Host.texts(played().contentView.apply(app(), new FrameLayout(app())));
	}

	private static void tapNotification() throws Exception {
		// Idling the main looper after sending lets the posted work of the tap take effect before
		// the menu is checked.
		played().contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The file of the media row the phone's default sound of this type points at. */
	private static String mediaFile(int type) {
		Cursor c = app().getContentResolver().query(RingtoneManager.getActualDefaultRingtoneUri(app(), type),
				new String[] { "_data" }, null, null, null);
		// The cursor must hold a row, or the default sound points nowhere.
		assertTrue(c.moveToFirst());
		return c.getString(0);
	}

	/** The text the chooser started last offers to share. */
	private static String shared() {
		Intent chooser = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent, and its text extra is the shared message.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}
}
