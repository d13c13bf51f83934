package solrano.ring;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.app.common.config.BasePath;
import com.app.download.bean.DownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import solrano.ring.host.Host;
import solrano.ring.listener.MusicPlayerListener;
import solrano.ring.util.MyDownloadManager;
import solrano.ring.util.StaticData;
import solrano.ring.view.MyDialog;
import stub.server.Catalogue;
import stub.server.ContentServer;

/** For DownloadTest and RingActionTest: a fresh phone, its launcher and the rows of the 最新 list. */
public abstract class RingRows {
	ContentServer server;
	ActivityController<MyTabHostAct> main;
	PhoneRingDownloadMainAct newest;

	@Before
	public void freshPhone() {
		server = ContentServer.start();
		// Files are served at once and with their length; a test that needs slow or length-less
		// downloads changes these after this.
		server.fileChunkDelayMillis = 0;
		server.fileLengthUnsent = false;
		// Removes the app's storage tree so no ring file or download record from an earlier test
		// is found.
		delete(new File(BasePath.DATA_EXSTORAGE_PATH));
		newProcess();
	}

	/** What a new process starts with: no download record, no saved-downloads manager, no player. */
	static void newProcess() {
		// Set to null so the next access builds each one anew, as on a cold start; a test can call
		// this midway to act out a restart.
		ReflectionHelpers.setStaticField(MyDownloadManager.class, "myDownloadManager", null);
		ReflectionHelpers.setStaticField(DownloadManager.class, "sInstance", null);
		ReflectionHelpers.setStaticField(MusicPlayerListener.class, "playerListener", null);
		StaticData.mNotificationManager = null;
	}

	/**
	 * Depth first: listFiles gives null for a plain file or a missing path, which ends the
	 * recursion; failed deletes are ignored.
	 */
	static void delete(File f) {
		File[] in = f.listFiles();
		for (int i = 0; in != null && i < in.length; i++) {
			delete(in[i]);
		}
		f.delete();
	}

	/** Starts the launcher and waits for the 最新 list's rows. */
	void launch() {
		main = Robolectric.buildActivity(MyTabHostAct.class).setup();
		rowsOf(Host.current((ActivityGroup) Host.current(main.get())));
	}

	/** Waits for this list screen's rows, which the row helpers read from then on. */
	void rowsOf(Activity screen) {
		newest = (PhoneRingDownloadMainAct) screen;
		// tick moves the clock because the list refreshes on a timer; more than two children means
		// the header and the first rows are laid out for row(i).
		Host.tick("the rings", () -> newest.data != null && newest.listView.getChildCount() > 2);
	}

	Catalogue.Ring ring(int i) {
		return server.catalogue().newest().get(i);
	}

	File file(int i) {
		return new File(BasePath.DATA_EXSTORAGE_DOWN + ring(i).title + "." + server.catalogue().format(ring(i).format).ext);
	}

	/** The i-th ring's row on screen (after the list's header). */
	View row(int i) {
		// getChildAt counts only the rows laid out on screen, so i must point to a visible row.
		return newest.listView.getChildAt(newest.listView.getHeaderViewsCount() + i);
	}

	void press(int i) {
		row(i).findViewById(R.id.listViewButton).performClick();
	}

	/** Downloads the i-th ring with its row's button. */
	void download(int i) {
		press(i);
		// The row's button background turns to btn_set once the download is complete.
		Host.tick("the download finished", () -> button(i) == R.drawable.btn_set);
	}

	int button(int i) {
		// The resource the button's background was created from, compared with R.drawable ids.
		return shadowOf(row(i).findViewById(R.id.listViewButton).getBackground()).getCreatedFromResId();
	}

	/** Taps the row's title and returns the items of the menu it opens. */
	List<String> menu(int i) {
		Dialog before = Host.dialog();
		Host.tap(row(i).findViewById(R.id.listViewTitle));
		// A new dialog must be showing, not the one that was there before the tap.
		assertTrue(Host.dialog() != before && Host.dialog().isShowing());
		return items();
	}

	/** The items of the latest menu dialog. */
	static List<String> items() {
		ListView list = ((MyDialog) Host.dialog()).getListView();
		List<String> items = new ArrayList<String>();
		for (int k = 0; k < list.getCount(); k++) {
			items.add((String) list.getItemAtPosition(k));
		}
		return items;
	}

	/** Taps the latest dialog's button. */
	static void click(String button) {
		Host.click(Host.dialog().getWindow().getDecorView(), button);
	}
}
