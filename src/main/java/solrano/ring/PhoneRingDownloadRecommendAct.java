/*
 * Shows the recommended ring list loaded from reclist1.aspx at level 3, with an ad strip above the
 * list. onCreate drops the adapter cached under phone_ring_download_adapter3. onStart reuses an
 * adapter cached under that key when present; otherwise it calls loading, which runs a LoadingTask
 * bound to listView. Each resume clears and reloads the ads. Back opens an exit confirmation, and
 * other keys go to the grandparent activity.
 */
package solrano.ring;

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
import solrano.ring.listener.MusicPlayerListener;
import solrano.ring.listener.MyOnItemClickListener;
import solrano.ring.task.LoadAdsTask;
import solrano.ring.task.LoadingTask;
import solrano.ring.util.StaticData;
import solrano.ring.view.MyDialog;

/**
 * 铃声推荐
 * 
 */
public class PhoneRingDownloadRecommendAct extends PhoneRingDownloadMainAct {
	/** 访问地址 */
	private String url;
	/** 判断访问哪一级数据 */
	private int flag;
	/** 广告 */
	private LinearLayout linearLayout;

	public PhoneRingDownloadRecommendAct() {
		this.url = StaticData.DOMAIN_PATH + "reclist1.aspx";
		this.flag = 3;
		this.linearLayout = null;
	}

	/** 加载数据 */
	@Override
	protected void loading(boolean isShowDialog) {
		// No extra parameters are sent, unlike the rank screen, which appends a period.
		new LoadingTask(this, isShowDialog).setUrl(url).addBackView(listView)
				.execute();
	}

	@Override
	public void createView() {
		super.createView();
		listView = new ListView(this);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		linearLayout = new LinearLayout(this);
		ll.addView(linearLayout, ViewHelper
				.getLLParam(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		// The list's weight of 1.0 lets it fill the space left below the ad strip.
		ll.addView(listView, ViewHelper.getLLParam(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
		addContentView(ll,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		dialogShowContext = getParent();
		myAdapterName = "phone_ring_download_adapter"
				+ flag;
		// Because the entry is removed here, the first onStart after creation loads from the
		// server; a later onStart reuses an adapter only if one has been stored under this key
		// since.
		UCache.remove(myAdapterName);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.v("myLog", "onStart ..");
		// 需要判断是否已经存在所需要的缓存数据。如果没有再去服务器拿
		myAdapter = (MyAdapter) UCache.get(myAdapterName);
		if (myAdapter == null) {
			loading(true);
		} else {
			listView.setAdapter(myAdapter);
			// On the reuse path no load runs, so the item click listener is attached here.
			listView.setOnItemClickListener(new MyOnItemClickListener(this));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing first stops repeated resumes from stacking ad views in the strip.
		this.linearLayout.removeAllViews();
		new LoadAdsTask(this, getParent(), this.linearLayout)
				.execute();
	}

	/** 重载返回按钮实现方法 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.v("myLog", "keyCode = " + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 退出程序
			tryExit();
			return true;
		}
		// Non-back keys go to the parent's parent activity, and its result is returned.
		return getParent().getParent().onKeyDown(keyCode, event);
	}

	/** 退出系统 */
	protected void tryExit() {
		// The exit dialog is built on the parent activity, matching the dialog context set in
		// onCreate.
		MyDialog dialog = new MyDialog(getParent());
		dialog.setCustomTitle("提示").setCustomMsg("确定现在要退出程序吗?")
				.setCustomIcon(R.drawable.dialog_icon)
				.setBackResource(R.color.bg);
		dialog.setOKButtonText(null, 0, 0.0F).setOnOKClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 销毁播放器资源并退出系统
						MusicPlayerListener.getInstance().destory();
						exitSystem();
					}
				});

		dialog.setCancelButtonText(null, 0, 0.0F).setOnCancelClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
		// 最后调用
		dialog.show();
	}

}
