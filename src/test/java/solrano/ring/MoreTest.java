package solrano.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solrano.ring.host.Host.click;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.app.common.config.BasePath;
import com.app.common.utils.UPreference;
import com.app.download.bean.DownloadManager;
import com.app.download.bean.FileSeed;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import solrano.ring.host.Host;
import solrano.ring.util.StaticData;
import solrano.ring.view.LoadingDialog;
import stub.server.Catalogue;
import stub.server.ContentServer;

/** 更多 (MoreAct) and what it opens: 设置, 意见反馈, 检查更新. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	private ContentServer server;
	private Catalogue catalogue;
	private int versionCode, updateType;
	private String cdomain, domainPath;

	@Before
	public void setUp() {
		Host.settle(); // no earlier test's update check answers in this one
		server = ContentServer.start();
		catalogue = server.catalogue();
		// These catalogue fields and DOMAIN_PATH are shared and changed by tests, so tearDown
		// restores them.
		versionCode = catalogue.versionCode;
		updateType = catalogue.updateType;
		cdomain = catalogue.cdomain;
		domainPath = StaticData.DOMAIN_PATH;
		StaticData.menuShowDelay = true;
	}

	@After
	public void tearDown() {
		catalogue.versionCode = versionCode;
		catalogue.updateType = updateType;
		catalogue.cdomain = cdomain;
		StaticData.DOMAIN_PATH = domainPath;
	}

	@Test
	public void settingsSaveBothChoicesAndTheListSwitchesToPageButtonsOnReturn() {
		ActivityController<MyTabHostAct> mainCtl = Robolectric.buildActivity(MyTabHostAct.class).setup();
		Activity newest = Host.current((ActivityGroup) Host.current(mainCtl.get()));
		Host.waitFor("the newest rings", () -> Host.listWithRows(newest.getWindow().getDecorView()) != null);
		// Default loading shows a single load-more footer row.
		assertEquals(List.of("点击加载更多"), footer(newest));

		MoreAct more = Robolectric.buildActivity(MoreAct.class).setup().get();
		// The launcher is paused and stopped while settings are open, so returning runs restart,
		// start and resume.
		mainCtl.pause().stop();
		click(more.getWindow().getDecorView(), "设置");
		SettingAct setting = Host.launchStarted(SettingAct.class);
		ListView prefs = setting.getListView();
		assertEquals(List.of(List.of("试听方式"), List.of("加载方式")), Host.rows(prefs));

		choose(prefs, "试听方式", "边下边播");
		choose(prefs, "加载方式", "翻页加载");
		assertTrue(UPreference.getBoolean(setting, "listen_type", false));
		// Page loading stores 2 under loadingType; the default passed to this read is 1.
		assertEquals(2, UPreference.getInt(setting, "loadingType", 1));
		choose(prefs, "试听方式", "仅在线试听");
		assertFalse(UPreference.getBoolean(setting, "listen_type", true));

		mainCtl.restart().start().resume();
		// Ten rings a page, rounded up: 25 rings make 3 pages.
		int pages = (catalogue.newest().size() + 9) / 10;
		assertEquals(List.of("上一页", "第1页/共" + pages + "页", "下一页", "跳转"), footer(newest));
	}

	@Test
	public void feedbackIsCheckedSentAndKeptAsADraftWhenTheSendFails() {
		MoreAct more = Robolectric.buildActivity(MoreAct.class).setup().get();
		ProposeAct propose = feedback(more);

		send(propose, "");
		assertEquals("内容不能为空!", ShadowToast.getTextOfLatestToast());
		// 101 characters, one past 100, is refused like empty text, and the screen stays open.
		send(propose, "长".repeat(101));
		assertEquals("字数必须小于100字!", ShadowToast.getTextOfLatestToast());
		assertFalse(propose.isFinishing());

		// nanoTime makes the text unique, so no earlier advice can match it.
		String text = "希望多些经典老歌 " + System.nanoTime();
		// With the server stopped the send fails, yet the screen still closes.
		server.stop();
		try {
			send(propose, text);
			Host.waitFor("the failure", () -> "提交失败!".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(propose.isFinishing());
		} finally {
			// Restarted in finally, so later steps and tests have a server even if the wait fails.
			server = ContentServer.start();
		}
		assertFalse(server.advice().contains(text));

		ProposeAct again = feedback(more);
		EditText box = (EditText) again.findViewById(R.id.proposal_edittext);
		// The failed text comes back as a draft in a new feedback screen.
		assertEquals(text, box.getText().toString());
		click(again.getWindow().getDecorView(), "确 定 发 送");
		Host.waitFor("the thanks", () -> again.isFinishing());
		assertEquals("您的建议已提交，非常感觉您的支持！", ShadowToast.getTextOfLatestToast());
		assertTrue(server.advice().contains(text));
		// A successful send clears the draft.
		assertEquals("", ((EditText) feedback(more).findViewById(R.id.proposal_edittext))
				.getText().toString());
	}

	@Test
	public void updateCheckSaysLatestOrOffersTheNewVersionWhichDownloadsAndOpens() {
		// Removes any earlier apk, so accepting the offer has to download it.
		forgetApk();
		MoreAct more = Robolectric.buildActivity(MoreAct.class).setup().get();
		click(more.getWindow().getDecorView(), "检查更新");
		assertTrue(Host.dialog() instanceof LoadingDialog && Host.dialog().isShowing());
		Host.waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		// With the same version installed there is no offer, only the toast, and the loading
		// dialog closes.
		assertEquals("己是最新版本", ShadowToast.getTextOfLatestToast());
		assertFalse(Host.dialog().isShowing());

		// One version behind the catalogue brings up the offer.
		installedVersion(catalogue.versionCode - 1);
		Dialog offer = check(more);
		assertTrue(Host.shown(offer).containsAll(List.of("升级提示",
				"新版本信息:\n" + catalogue.remark + "\n你是否要升级?", "马上升级", "暂不升级")));
		click(offer.getWindow().getDecorView(), "暂不升级");
		assertFalse(offer.isShowing());
		assertFalse(more.isFinishing());

		click(check(more).getWindow().getDecorView(), "马上升级");
		// The apk is named 铃声 plus the version name, in the download folder.
		File apk = new File(BasePath.DATA_EXSTORAGE_DOWN, "铃声" + catalogue.versionName + ".apk");
		Host.waitFor("the apk to open", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals(catalogue.apkSize, apk.length());
		assertOpens(apk);

		// A second acceptance opens the same path again.
		click(check(more).getWindow().getDecorView(), "马上升级");
		assertOpens(apk);
		// Removed again so later tests start without the apk.
		forgetApk();
	}

	@Test
	public void refusingAForcedUpdateOfferedAtStartClosesTheAppAndACdomainMovesTheRingRequests() {
		// With updateType 3, refusing the offer closes the launcher.
		catalogue.updateType = 3;
		// The cdomain in the answer replaces DOMAIN_PATH; tearDown puts the old value back.
		catalogue.cdomain = "http://tones2.example/cring/";
		installedVersion(catalogue.versionCode - 1);
		MyTabHostAct main = Robolectric.buildActivity(MyTabHostAct.class).setup().get();
		Host.waitFor("the offer", () -> Host.dialog() != null && Host.shown(Host.dialog()).contains("升级提示")
				&& Host.dialog().isShowing());
		click(Host.dialog().getWindow().getDecorView(), "暂不升级");
		assertTrue(main.isFinishing());
		assertEquals("http://tones2.example/cring/", StaticData.DOMAIN_PATH);
	}

	// ---- helpers ----

	/** What the list's footer shows. */
	private static List<String> footer(Activity screen) {
		List<List<String>> rows = Host.rows(Host.listWithRows(screen.getWindow().getDecorView()));
		// The footer is the list's last row.
		return rows.get(rows.size() - 1);
	}

	/** Taps the preference, then the entry in its list dialog. */
	private static void choose(ListView prefs, String title, String entry) {
		Host.clickItem(prefs, title);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog must be attached before its list is tapped.
		Host.waitFor("the list dialog", () -> dialog.getWindow().getDecorView().isAttachedToWindow());
		Host.clickItem(dialog.getListView(), entry);
		Host.waitFor("the choice", () -> !dialog.isShowing());
	}

	private ProposeAct feedback(MoreAct more) {
		click(more.getWindow().getDecorView(), "意见反馈");
		return Host.launchStarted(ProposeAct.class);
	}

	private static void send(ProposeAct propose, String text) {
		((EditText) propose.findViewById(R.id.proposal_edittext)).setText(text);
		click(propose.getWindow().getDecorView(), "确 定 发 送");
	}

	private static void installedVersion(int code) {
		// Sets the installed version the app compares with catalogue.versionCode.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("solrano.ring").versionCode = code;
	}

	/** 检查更新 on 更多; returns the 升级提示 dialog. */
	private static Dialog check(MoreAct more) {
		click(more.getWindow().getDecorView(), "检查更新");
		Host.waitFor("the offer", () -> Host.shown(Host.dialog()).contains("升级提示")
				&& Host.dialog().isShowing());
		return Host.dialog();
	}

	private static void assertOpens(File apk) {
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/vnd.android.package-archive", view.getType());
		// The intent's data path must be the apk's absolute path.
		assertEquals(apk.getAbsolutePath(), view.getData().getPath());
	}

	/** Forgets a downloaded update apk, so the offer downloads it again. */
	private void forgetApk() {
		// The download record and the file both go, so nothing from an earlier download is reused.
		FileSeed seed = DownloadManager.getInstance().mRecodeInfo.isExisted(catalogue.apkUrl());
		if (seed != null) {
			DownloadManager.getInstance().deleteFile(seed, true);
		}
		new File(BasePath.DATA_EXSTORAGE_DOWN, "铃声" + catalogue.versionName + ".apk").delete();
	}
}
