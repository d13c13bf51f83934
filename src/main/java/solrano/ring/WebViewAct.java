/*
 * Shows a fixed start page in a custom WebView with JavaScript on, and sends every download the
 * page starts to the download manager, saving it under a folder on external storage. Ad tasks run
 * on create and on resume; a flag value of "1" first sets up banner and spot ads, then shows the
 * ad area again later. The Back key walks the web history first, and any open spot ad gets a
 * chance to close before the activity does. The Menu key shows a custom menu, limited by a shared
 * static flag. Scrolling near the top reveals a button that opens the download manager screen.
 */
package solrano.ring;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.download.bean.DownloadManager;
import com.app.download.bean.FileSeed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import solrano.ring.bll.GuangGaoBll;
import solrano.ring.listener.MusicPlayerListener;
import solrano.ring.task.CheckUpdateTask;
import solrano.ring.task.GuangGaoTask;
import solrano.ring.util.MyDownloadManager;
import solrano.ring.util.MyUtil;
import solrano.ring.util.StaticData;
import solrano.ring.view.MyDialog;
import solrano.ring.view.MyMenu;
import solrano.ring.vo.PhoneRingInfoVO;

import net.youmi.android.AdManager;
import net.youmi.android.banner.AdSize;
import net.youmi.android.banner.AdView;
import net.youmi.android.spot.SpotManager;

public class WebViewAct extends Activity {
	private MyWebView mWvContent;
	/**
	 * Created with the activity on the UI thread; the JavaScript bridge posts through it because
	 * bridge calls do not arrive on the UI thread, and the WebView must be touched there.
	 */
	private Handler mHandler = new Handler();
	private MyMenu myMenu = null;
	private RelativeLayout ibtn_music;

	private FrameLayout layout_guanggao;
	private ImageButton btn_close;
	private LinearLayout adLayout;

	public final static String VIEW_URL = "viewurl";
	/**
	 * Static, so it is shared by every instance and outlives the activity; each download the page
	 * starts appends its URL here, duplicates included.
	 */
	public static List<String> urls = new ArrayList<String>();
	/**
	 * Worked out once when the class loads: the external storage root, then MobileRing, then
	 * download.
	 */
	public final static String downdloadRoot = Environment.getExternalStorageDirectory().getPath() + File.separator
			+ "MobileRing" + File.separator + "download";

	@Override
	@SuppressLint("UseValueOf")
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_webview);
		initView();
		loadView();
		loadData();
		initEvent();
		new CheckUpdateTask(this, this, false).execute();
		GuangGaoTask task = new GuangGaoTask(WebViewAct.this);
		task.setListener(new GuangGaoTask.GuangGaoOver() {

			@Override
			public void onOver(GuangGaoBll result) {
				if (result != null) {
					String youmiad = result.youmiad;
					Log.v("ceshi", youmiad + "");
					// Only the value 1 turns on the ad banner and spot ads; a missing flag does not.
					if ("1".equals(youmiad)) {
						initGuangGao();
					}
				}
			}
		});
		task.execute();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one right after onCreate. It only makes the ad
		// area visible again, for example after its close button hid it; the banner itself is
		// added in initGuangGao.
		GuangGaoTask task = new GuangGaoTask(WebViewAct.this);
		task.setListener(new GuangGaoTask.GuangGaoOver() {

			@Override
			public void onOver(GuangGaoBll result) {
				if (result != null) {
					String youmiad = result.youmiad;
					if ("1".equals(youmiad)) {
						GuangGaoShow();
					}
				}
			}
		});
		task.execute();
	}

	private void initView() {
		mWvContent = (MyWebView) findViewById(R.id.wv_content);
		ibtn_music = (RelativeLayout) findViewById(R.id.ibtn_music);
		layout_guanggao=(FrameLayout) findViewById(R.id.layout_guanggao);
		btn_close=(ImageButton) findViewById(R.id.btn_close);
		adLayout=(LinearLayout)findViewById(R.id.adLayout);
	}

	private void GuangGaoShow() {
		layout_guanggao.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets up the ad SDK, loads the spot ad and shows it with a 5000 ms timeout, then adds a
	 * full-width banner to adLayout. The close button sets the container to GONE, which onResume
	 * can undo.
	 */
	private void initGuangGao() {
		AdManager.getInstance(this).init("YOUMI_APP_ID", "YOUMI_APP_SECRET",false);
		SpotManager.getInstance(this).loadSpotAds();
		SpotManager.getInstance(this).setSpotTimeout(5000);
		SpotManager.getInstance(this).showSpotAds(this);
		layout_guanggao.setVisibility(View.VISIBLE);
		 AdView adView = new AdView(this, AdSize.FIT_SCREEN);
		adLayout.addView(adView);
		btn_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				layout_guanggao.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is used here only while the page has history; otherwise it falls through to the
		// default, which reaches onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWvContent.canGoBack()) {
			mWvContent.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Returns false without calling super while the menu is throttled, so that press does
			// nothing.
			return onCreateMyMenu();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only when the activity is finishing: the page is blanked and the layout is swapped out,
		// so the WebView is detached before onDestroy destroys it.
		if (isFinishing()) {
			mWvContent.loadUrl("about:blank");
			setContentView(new FrameLayout(this));
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	private void loadView() {
		mWvContent.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for these three prefixes cancels the navigation and leaves the
				// current page showing. Every other URL loads inside this WebView.
				if (url.startsWith("http://www.ringsite.example/s/page/mobiclient")
						|| url.startsWith("http://d.ringsite.example/l/")
						|| url.startsWith("http://ringsite.example/s/d/")) 
				{
					return true;
				}
				return false;
			}
		});
		mWvContent.getSettings().setJavaScriptEnabled(true);

		// Page scripts see this object as "wv"; clickOnAndroid makes the page run its own wave()
		// function.
		mWvContent.addJavascriptInterface(new Object() {
			public void clickOnAndroid() {
				mHandler.post(new Runnable() {

					public void run() {
						mWvContent.loadUrl("javascript:wave()");

					}
				});
			}
		}, "wv");

		mWvContent.setDownloadListener(new DownloadListener() {

			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Only the URL and the reported length are used; the user agent, disposition and
				// MIME type are ignored.
				addDowndload(url,contentLength);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// When disMiss closes a showing spot ad it returns true, and the back press is used up by
		// that.
		if (!SpotManager.getInstance(this).disMiss(true)) {
			super.onBackPressed();
		}
	}
	@Override
	protected void onStop() {
		SpotManager.getInstance(this).disMiss(false);
		super.onStop();
	}

	/**
	 * An empty or null URL only shows a toast. Otherwise the seed gets its size and a save path
	 * ending in a separator, the folder is created if missing, and the download starts. The entry
	 * is then kept in the shared map under its URL. Any exception is printed and swallowed.
	 */
	private void addDowndload(String url,long contentLength) {
		try {
			if (TextUtils.isEmpty(url)) {
				MyUtil.showToast(this, "下载地址无效，请稍后再试！");
			} else {
				// 通过文件种子文件，创建文件种子对象
				FileSeed fileSeed = new FileSeed(url);
				fileSeed.setFileSize(contentLength);

				// 判定存放下载文件的目录是否存在
				File f = new File(downdloadRoot);
				if (!f.exists()) {
					f.mkdirs();
				}

				// 设定下载文件的存放路径
				fileSeed.setSavePath(downdloadRoot + File.separator);
				urls.add(url);

				PhoneRingInfoVO pi = new PhoneRingInfoVO();
				pi.setFileSeed(fileSeed);

				// 启动下载文件
				DownloadManager.getInstance().downLoad(this, fileSeed, true);
				
				// Keyed by URL, so downloading the same URL again replaces the earlier entry in
				// the map.
				MyDownloadManager.getInstance().downloadMap.put(url,pi);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the text after the last slash, up to its first dot: a last segment "song.mp3" gives
	 * "song", and "a.b.mp3" gives "a". With no dot, indexOf returns -1, substring throws, and the
	 * catch returns "".
	 */
	private String getNameByUrl(String url) {
		String s = "";
		try {
			if (TextUtils.isEmpty(url)) {
				s = "";
			} else {
				s = url.substring(url.lastIndexOf("/") + 1);
				s = s.substring(0, s.indexOf("."));
			}
		} catch (Exception e) {
			e.printStackTrace();
			s = "";
		}

		return s;
	}

	private void loadData() {
		mWvContent.loadUrl("http://client.ringclient.example/wp8/ToUrl.aspx?f=3&rid=72");
	}

	private void initEvent() {
		mWvContent.setOnCustomScroolChangeListener(new MyWebView.ScrollInterface() {

			@Override
			public void onSChanged(int l, int t, int oldl, int oldt) {
				Log.v("ceshi", l + "----" + t + "------" + oldl + "--------"
						+ oldt + "-");
				// t is the vertical scroll offset. The button shows at 30 or less, so t = 31
				// already hides it.
				if (t <= 30) {
					ibtn_music.setVisibility(View.VISIBLE);
				} else {
					ibtn_music.setVisibility(View.GONE);
				}

			}
		});

		ibtn_music.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WebViewAct.this,
						DownloadMgrSubTabHostAct.class);
				startActivity(intent);
			}
		});
	}

	/*
	 * 自定义菜单，显示菜单时返回true
	 */
	private boolean onCreateMyMenu() {
		// The menu is built on first use and reused after that. Each time it shows, the shared
		// flag is cleared and a handler message 0 sets it again after 1000 ms, so a second press
		// within a second returns false.
		boolean result = false;
		if (StaticData.menuShowDelay) {
			Log.v("myLog", "onCreateMyMenu()  ... ");
			if (myMenu != null) {
				myMenu.showAtLocation(mWvContent,
						Gravity.BOTTOM, 0, 0);
			} else {// 这段代码一生只执行一次

				myMenu = new MyMenu(this);

				myMenu.addMenu("更多", R.drawable.more, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(WebViewAct.this, MoreAct.class));
					}
				});
				myMenu.addMenu("退出", R.drawable.quit, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						tryExit();// 尝试退出
					}
				});
				myMenu.setBackgroundResource(R.drawable.menu_box);
				myMenu.update();
				myMenu.showAtLocation(mWvContent,
						Gravity.BOTTOM, 0, 0);
				myMenu.setKeyListener();
			}

			StaticData.menuShowDelay = false;
			// Created while a key event is being handled, so it binds to the UI thread's looper
			// and the flag is reset on that thread.
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						StaticData.menuShowDelay = true;
					}
				}
			}.sendEmptyMessageDelayed(0, 1000L);
			result = true;
		}
		return result;
	}

	/**
	 * Asks for confirmation. OK releases the shared music player and finishes the activity; Cancel
	 * only closes the dialog.
	 */
	protected void tryExit() {
		MyDialog d = new MyDialog(this);
		d.setCustomTitle("提示").setCustomMsg("确定现在要退出程序吗?")
				.setCustomIcon(R.drawable.dialog_icon).setBackResource(R.color.bg);
		d.setOKButtonText(null, 0, 0.0f).setOnOKClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MusicPlayerListener.getInstance().destory();
						finish();
					}
				});
		d.setCancelButtonText(null, 0, 0.0f).setOnCancelClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 不做任何处理
					}
				});
		d.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	    // Unregisters the spot ad's screen receiver before the WebView is destroyed.
	    SpotManager.getInstance(this).unregisterSceenReceiver();
		mWvContent.destroy();
		finish();
	}
}
