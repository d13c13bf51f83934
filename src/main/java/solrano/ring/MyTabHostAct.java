/*
 * Root screen of the app. It hides the title bar, stores the display size in StaticData, and
 * builds five tabs whose contents are activities hosted by this ActivityGroup. The first tab nests
 * a second tab group, MySubTabHostAct. The MENU key opens a custom popup menu with "more" and
 * "quit" entries. StaticData.menuShowDelay together with a Handler limits the menu to one opening
 * per second. Quitting asks for confirmation, then releases the music player singleton and
 * finishes this activity.
 */
package solrano.ring;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import solrano.ring.listener.MusicPlayerListener;
import solrano.ring.util.StaticData;
import solrano.ring.view.MyDialog;
import solrano.ring.view.MyMenu;

public class MyTabHostAct extends ActivityGroup {
	private TabHost tabHost = null;
	/**
	 * The titles also serve as tab tags, and array index i selects the case in onCreate's switch.
	 */
	private String[] tabTitle = { "热门", "专题", "搜索", "分类", "音乐库" };
	private MyMenu myMenu = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature only works before content is set, so it must come ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// These shared sizes are read elsewhere, and PhoneRingDownloadAct.onPause later overwrites
		// StaticData.height with its window's decor height.
		StaticData.width = dm.widthPixels;
		StaticData.height = dm.heightPixels;

		// 创建选项卡布局
		setContentView(R.layout.main_tab);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// Needed before addTab, because every tab below uses an Intent as its content.
		tabHost.setup(this.getLocalActivityManager());
		for (int i = 0; i < tabTitle.length; i++) {
			// 加载view到一个新的view
			View tabView = LayoutInflater.from(this).inflate(
					R.layout.main_tab_tabs, null);
			TextView tv = (TextView) tabView.findViewById(R.id.tabText);
			tv.setText(tabTitle[i]);

			ImageView iv = (ImageView) tabView.findViewById(R.id.tabImage);
			Intent intent = null;
			switch (i) {
			case 0: {
				iv.setBackgroundResource(R.drawable.bg_tab_hot);
				intent = new Intent(this, MySubTabHostAct.class);
			}
				break;
			case 1: {
				iv.setBackgroundResource(R.drawable.bg_tab_topic);
				intent = new Intent(this, TopicListAct.class);
			}
				break;
			case 2: {
				iv.setBackgroundResource(R.drawable.bg_tab_search);
				intent = new Intent(this, SearchAct.class);
			}
				break;
			case 3: {
				iv.setBackgroundResource(R.drawable.bg_tab_class);
				intent = new Intent(this, TableAct.class);
			}
				break;
			case 4: {
				iv.setBackgroundResource(R.drawable.bg_tab_music);
				intent = new Intent(this, DownloadMgrSubTabHostAct.class);
			}
				break;
			default: {
				intent = new Intent(this, MySubTabHostAct.class);
			}
				break;
			}
			// 选项卡标签信息对象，用于设置选项卡的名称，图标，和内容
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTitle[i])
					.setIndicator(tabView).setContent(intent);

			// 添加一个选项卡
			tabHost.addTab(tabSpec);

		}
	}

	// 菜单项按下处理;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.v("myLog", "onKeyDown()  ... keyCode = " + keyCode);

		boolean flag = true;
		switch (keyCode) {
		// Child pages forward keys they do not handle up to this activity, so a MENU press on the
		// inner hot-list tabs is handled here.
		case KeyEvent.KEYCODE_MENU:
			// The returned value reports whether the key was consumed, and it is false while the
			// one-second menu throttle is closed.
			flag = this.onCreateMyMenu();
			break;
		default: {
			flag = super.onKeyDown(keyCode, event);
		}
		}

		return flag;
	}
	
	private boolean onCreateMyMenu(){
		boolean flag = false;
		
		// This shared flag is true when the menu may open. It is closed below and reopened by the
		// delayed message.
		if (StaticData.menuShowDelay) {
		    Log.v("myLog" , "onCreateMyMenu()  ... ");
		    
			// The popup is built once on the first MENU press and only shown again after that.
			if (myMenu != null) {
				myMenu.showAtLocation((View) findViewById(R.id.tabHostLayout),
						Gravity.BOTTOM, 0, 0);
			} else {
				myMenu = new MyMenu(this);
				myMenu.addMenu("更多", R.drawable.more,
						new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								startActivity(new Intent(MyTabHostAct.this ,MoreAct.class));
							}
						});
				myMenu.addMenu("退出", R.drawable.quit,
						new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								tryExit();
							}
						});

				myMenu.setBackgroundResource(R.drawable.menu_box);
				myMenu.update();

				myMenu.showAtLocation((View) findViewById(R.id.tabHostLayout),
						Gravity.BOTTOM, 0, 0);

				myMenu.setKeyListener();
			}

			// Closing the gate here turns away repeated MENU presses until the Handler reopens it.
			StaticData.menuShowDelay = false;

			// 实现每秒最多点击一次; handler 消息
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						StaticData.menuShowDelay = true;
					}
				}
			}.sendEmptyMessageDelayed(0, 1000);
			flag = true;
		}
		
		return flag;
	}

	/**
	 * Shows an exit confirmation on this activity's own context.
	 */
	protected void tryExit() {
		MyDialog dialog = new MyDialog(this);

		dialog.setCustomTitle("提示").setCustomMsg("确定现在要退出程序吗?")
				.setCustomIcon(R.drawable.dialog_icon).setBackResource(R.color.bg);
		dialog.setOKButtonText(null, 0, 0.0f).setOnOKClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The player singleton is torn down before finish() so playback does not
						// outlive the app's screens.
						MusicPlayerListener.getInstance().destory();
						MyTabHostAct.this.finish();
					}
				});
		dialog.setCancelButtonText(null, 0, 0.0f).setOnCancelClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		dialog.show();
	}
}
