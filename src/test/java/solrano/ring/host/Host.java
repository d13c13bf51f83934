package solrano.ring.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import solrano.ring.MyTabHostAct;
import solrano.ring.view.MyDialog;
import stub.server.Catalogue;

/**
 * Robolectric is the app's host here: helpers that run its main looper while the app's
 * background work goes on, and read and tap what the screen shows.
 */
public final class Host {
	private Host() {
	}

	/** Runs the main looper until the condition holds (background work posts back to it). */
	public static void waitFor(String what, BooleanSupplier condition) {
		// A 15 s wall-clock limit; the looper runs before each check, so results posted from
		// background threads are applied first.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				// The sleep gives background threads time to run between looper passes; the
				// condition () -> true makes one pass.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Lets the app's queued tasks finish and answer, and the tasks their answers queue: the app's tasks
	 * run one after another on AsyncTask's serial executor.
	 */
	public static void settle() {
		// Two rounds also cover the tasks queued by the first answers; longer chains are not
		// waited for.
		for (int round = 0; round < 2; round++) {
			AtomicBoolean done = new AtomicBoolean();
			// The marker runs only after every task queued before it on the serial executor.
			AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
			waitFor("the queued tasks", done::get);
			// One looper pass delivers the answers the finished tasks posted.
			waitFor("their answers", () -> true);
		}
	}

	/** Runs the main looper with the clock moving on (the lists refresh every 500 ms) until done. */
	public static void tick(String what, BooleanSupplier done) {
		waitFor(what, () -> {
			// Each try moves the clock 100 ms, so a 500 ms refresh comes within five tries.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return done.getAsBoolean();
		});
	}

	/** The activity shown in a tab group's current tab. */
	public static Activity current(ActivityGroup group) {
		return group.getLocalActivityManager().getCurrentActivity();
	}

	/** The texts of the shown TextViews (buttons included) under a view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// Hidden or gone views are skipped with all their children; empty texts are left out.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString();
			if (text.length() > 0) {
				out.add(text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** The first ListView under a view whose adapter holds rows besides headers and footers. */
	public static ListView listWithRows(View view) {
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			ListAdapter adapter = list.getAdapter();
			// The count must exceed headers and footers: one header and one footer need at least
			// three items.
			if (adapter != null && adapter.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()) {
				return list;
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ListView found = listWithRows(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the list item whose row shows the given text. */
	public static void clickItem(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView builds a fresh row for every position, on screen or not; the
			// first row showing the text wins.
			View row = adapter.getView(i, null, list);
			if (texts(row).contains(text)) {
				list.performItemClick(row, i, adapter.getItemId(i));
				return;
			}
		}
		throw new AssertionError("no item " + text + " in " + rows(list));
	}

	/** What each row of a list shows. */
	public static List<List<String>> rows(AdapterView<?> list) {
		List<List<String>> out = new ArrayList<List<String>>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// String items are taken as they are; other items by the texts of the row they build.
			out.add(item instanceof String ? List.of((String) item)
					: texts(((ListAdapter) list.getAdapter()).getView(i, null, (ViewGroup) list)));
		}
		return out;
	}

	/** What the screen shows. */
	public static List<String> shown(Activity screen) {
		return texts(screen.getWindow().getDecorView());
	}

	/** What the dialog shows. */
	public static List<String> shown(Dialog dialog) {
		return texts(dialog.getWindow().getDecorView());
	}

	/** The views of the type under a view (itself included), in layout order. */
	public static <T extends View> List<T> all(View view, Class<T> type) {
		List<T> out = new ArrayList<T>();
		if (type.isInstance(view)) {
			out.add(type.cast(view));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.addAll(all(((ViewGroup) view).getChildAt(i), type));
		}
		return out;
	}

	/** The shown TextView (or button) of the screen with that text; scrolls its lists down to find it. */
	public static TextView view(Activity screen, String text) {
		View decor = screen.getWindow().getDecorView();
		// Up to three passes: each scrolls every list to its end and moves the clock 100 ms, so
		// footers and later rows get laid out.
		for (int pass = 0; pass < 3; pass++) {
			for (TextView tv : all(decor, TextView.class)) {
				// isShown also requires every ancestor to be visible.
				if (tv.isShown() && text.equals(tv.getText().toString())) {
					return tv;
				}
			}
			for (ListView list : all(decor, ListView.class)) {
				list.setSelection(list.getCount() - 1);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		throw new AssertionError("no " + text + " in " + texts(decor));
	}

	/** Clicks the screen's view with the text (as {@link #view} finds it), then runs the main looper. */
	public static void click(Activity screen, String text) {
		view(screen, text).performClick();
		waitFor("the click", () -> true);
	}

	/** Clicks text, then waits for a toast saying message. */
	public static void clickToast(Activity screen, String text, String message) {
		// Cleared so an earlier toast with the same text cannot end the wait.
		ShadowToast.reset();
		click(screen, text);
		waitFor(message, () -> message.equals(toast()));
	}

	/** Taps the visible view under root showing the text (or its first clickable ancestor); no looper run. */
	public static void click(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no " + text + " in " + texts(root));
		}
		// Climbs to the first clickable ancestor, as a touch on plain text reaches its row or
		// button.
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** Taps the middle of the view as a finger does: down and up sent to its window, then the looper runs. */
	public static void tap(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The view's centre in window coordinates; the up event follows the down by 50 ms.
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// 300 ms of clock lets the click the touch posts run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Presses and releases a key (target: an Activity or a View), as the phone sends it to the window. */
	public static void press(Object target, int key) {
		// Down then up, dispatched through the activity or view as the window would send them.
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			KeyEvent e = new KeyEvent(action, key);
			if (target instanceof Activity) {
				((Activity) target).dispatchKeyEvent(e);
			} else {
				((View) target).dispatchKeyEvent(e);
			}
		}
		waitFor("the key", () -> true);
	}

	/** Opens the launcher on the given main tab (0 热门 .. 4 音乐库) and returns the tab's screen. */
	public static Activity tab(int i) {
		// Each call builds a new launcher.
		MyTabHostAct main = Robolectric.buildActivity(MyTabHostAct.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(i);
		return current(main);
	}

	/** Launches the activity the app started last, as the phone would. */
	public static Activity launchStarted() {
		// Only peeked, so the typed launchStarted takes the intent and checks its class.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		try {
			return launchStarted(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class));
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Launches the activity the app started last, which must be of the class. */
	public static <T extends Activity> T launchStarted(Class<T> cls) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Built with the app's intent so its extras reach the screen.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The titles of the ring rows a screen's list shows (headers and footers left out). */
	public static List<String> titles(Activity screen) {
		List<String> out = new ArrayList<String>();
		ListView list = listWithRows(screen.getWindow().getDecorView());
		for (List<String> row : list == null ? new ArrayList<List<String>>() : rows(list)) {
			// A ring row shows its title and then a size starting with 大小：; headers and footers do
			// not.
			if (row.size() >= 2 && row.get(1).startsWith("大小：")) {
				out.add(row.get(0));
			}
		}
		return out;
	}

	public static List<String> titlesOf(List<Catalogue.Ring> rings, int from, int to) {
		List<String> out = new ArrayList<String>();
		for (int i = from; i < Math.min(to, rings.size()); i++) {
			out.add(rings.get(i).title);
		}
		return out;
	}

	/** Waits until the screen's rows are the given ones. */
	public static void waitRows(Activity screen, List<String> expected) {
		waitFor("rows " + expected, () -> expected.equals(titles(screen)));
	}

	/** Clicks the item of the latest dialog's list (a MyDialog, the app's menus). */
	public static void choose(String item) {
		clickItem(((MyDialog) dialog()).getListView(), item);
	}

	public static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The latest dialog, which must be the shown exit question. */
	public static Dialog exitDialog() {
		Dialog d = dialog();
		assertTrue(d.isShowing());
		assertTrue(shown(d).containsAll(List.of("提示", "确定现在要退出程序吗?", "确定", "取消")));
		return d;
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// At least 1 x 1, since a bitmap cannot be created with a zero width or height before
		// layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// Creates target/ or any other parent that is missing.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
