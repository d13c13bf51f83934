/*
 * Ringtone list page used for both the newest and hottest tabs, with the "flag" extra choosing
 * which one. createView stacks an ad strip above a ListView that carries a recommend header.
 * onCreate clears the cached adapter under a key that includes flag, so the first onStart loads
 * from the server and later onStart calls reuse the cache. onResume reloads ads every time, and
 * for flag 1 it also reloads recommendations, which arrive through downloadCallBack1. After the
 * first load with flag 1, downloadCallBack starts an update check and shows a notification.
 */
package solrano.ring;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.app.common.utils.UCache;
import com.app.common.utils.ViewHelper;

import solrano.ring.adapter.MyAdapter;
import solrano.ring.bll.RecommendBll;
import solrano.ring.listener.MusicPlayerListener;
import solrano.ring.listener.MyOnItemClickListener;
import solrano.ring.task.CheckUpdateTask;
import solrano.ring.task.LoadAdsTask;
import solrano.ring.task.LoadingTask;
import solrano.ring.task.RecommendTask;
import solrano.ring.util.MyUtil;
import solrano.ring.util.StaticData;
import solrano.ring.view.MyDialog;
import solrano.ring.view.RecommendView;

/**
 * 最新 最热下载页
 * 
 * */
public class PhoneRingDownloadAct extends PhoneRingDownloadMainAct {
	/**
	 * loading() appends the flag, so flag 1 requests list1.aspx with "&flag=1".
	 */
	private String url = StaticData.DOMAIN_PATH + "list1.aspx";
	/**
	 * The default is 2 until createView reads the "flag" extra. An intent with no extras at all
	 * makes getExtras() return null.
	 */
	private int flag = 2;
	private LinearLayout linearLayout = null;
	private LinearLayout recommendLl = null;

	/**
	 * newFlag is passed straight to LoadingTask, and listView is handed over as the view that
	 * receives the loaded rows.
	 */
	protected void loading(boolean newFlag) {
		new LoadingTask(this, newFlag).setUrl(url)
				.setLoadingParam("&flag=" + flag).addBackView(listView)
				.execute();
	}

	@Override
	public void createView() {
		super.createView();
		Intent intent = getIntent();
		// An intent with no extras leads to a NullPointerException here, because getExtras()
		// returns null.
		flag = intent.getExtras().getInt("flag");
		listView = new ListView(this);

		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);

		linearLayout = new LinearLayout(this);
		recommendLl = new LinearLayout(this);
		// The header is added while the list is still unbound, because older ListView versions
		// reject addHeaderView after setAdapter.
		listView.addHeaderView(recommendLl);
		ll.addView(linearLayout,
				ViewHelper
						.getLLParam(ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
		// Weight 1.0 lets the list take all height left below the ad strip.
		ll.addView(listView, ViewHelper
				.getLLParam(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		// addContentView adds this tree alongside whatever super.createView installed, instead of
		// replacing it.
		addContentView(ll, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Dialogs here use the parent activity's context, and tryExit and LoadAdsTask also build
		// on getParent().
		dialogShowContext = this.getParent();
		// The key includes flag, for example "phone_ring_download_adapter1", so the newest and
		// hottest tabs keep separate cached adapters.
		myAdapterName = "phone_ring_download_adapter" + flag;
		// Dropping any stale adapter makes the first onStart fetch fresh data.
		UCache.remove(myAdapterName);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.v("myLog", "onStart ..");

		// On a cache hit the adapter and click listener are rebound without any network request.
		myAdapter = (MyAdapter) UCache.get(myAdapterName);
		if (myAdapter == null) {
			loading(true);
		} else {
			listView.setAdapter(myAdapter);
			listView.setOnItemClickListener(new MyOnItemClickListener(this));
		}
	}

	// 显示广告
	@Override
	protected void onResume() {
		super.onResume();
		// Old ads are removed first so repeated resumes do not stack up banners.
		linearLayout.removeAllViews();
		// 显示广告条..
		LoadAdsTask loadAdsTask = new LoadAdsTask(this,
				this.getParent(), linearLayout);
		loadAdsTask.execute();

		// 显示推荐项..
		if (flag == 1) {
			// The header is emptied for the same reason before RecommendTask adds a new
			// RecommendView.
			recommendLl.removeAllViews();
			RecommendTask recommendTask = new RecommendTask(this, dialogShowContext);
			recommendTask.execute();
		}
	}

	// 版本的更新
	@Override
	public void downloadCallBack(Object[] arr) {
		super.downloadCallBack(arr);
		
		// isFirstLoading limits the update check and notification to the first completed load
		// rather than later ones.
		if (this.isFirstLoading) {
			if (flag == 1) {
				new CheckUpdateTask(this, this.getParent(), false).execute();
				MyUtil.showNotification(mContext, null, false);
			}
		}
	}
	
	/**
	 * arr[0] must be a RecommendBll. The header is filled only when there are at least 4 items, so
	 * a list of 3 leaves it empty.
	 */
	public void downloadCallBack1(Object[] arr){
		RecommendBll reBll = (RecommendBll) arr[0];
		
		if (reBll != null && reBll.recommendVOList != null) {
			if (reBll.recommendVOList.size() >= 4) {
				recommendLl.addView(new RecommendView(this)
					.setRecommendVoList(reBll.recommendVOList));
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Replaces the full display height stored by MyTabHostAct with this window's decor height.
		StaticData.height = getWindow().getDecorView().getHeight();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.v("myLog", "keyCode = " + keyCode);
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// BACK is consumed here, and flag stays true.
			this.tryExit();
			break;
		default:
			// 由外部的 activityGroup 处理..
			flag = this.getParent().getParent().onKeyDown(keyCode, event);
		}

		return flag;
	}

	// 尝试退出
	protected void tryExit() {
		// Built on the parent context; OK releases the player and calls exitSystem().
		MyDialog dialog = new MyDialog(this.getParent());

		dialog.setCustomTitle("提示").setCustomMsg("确定现在要退出程序吗?")
				.setCustomIcon(R.drawable.dialog_icon).setBackResource(R.color.bg);
		dialog.setOKButtonText(null, 0, 0.0f).setOnOKClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MusicPlayerListener.getInstance().destory();
						PhoneRingDownloadAct.this.exitSystem();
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
