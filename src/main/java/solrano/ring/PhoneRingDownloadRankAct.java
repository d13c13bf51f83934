/*
 * Shows a ranked list of ring entries loaded from ranklist1.aspx, with a floating menu that
 * switches between four periods. The selected period goes into the request as the isday parameter
 * and also into the cache key myAdapterName. Changing period therefore goes through refreshView,
 * which resets paging and per-row state before calling loading; loading starts a LoadingTask bound
 * to listView. onResume builds the menu and refills the ad strip on every resume, and onPause
 * closes the menu, so the two must stay paired. Back opens an exit confirmation, and other keys go
 * to the grandparent activity.
 */
package solrano.ring;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.common.utils.UCache;
import com.app.common.utils.ViewHelper;

import solrano.ring.listener.MusicPlayerListener;
import solrano.ring.task.LoadAdsTask;
import solrano.ring.task.LoadingTask;
import solrano.ring.util.FloatingFunc;
import solrano.ring.util.StaticData;
import solrano.ring.view.MyDialog;

/**
 * 点播排行榜
 * 
 */
public class PhoneRingDownloadRankAct extends PhoneRingDownloadMainAct {
	/** 访问地址 */
	private String url;
	/** 判断访问哪一级数据 */
	private int flag;
	/** 昨日，本周，上周，累计 */
	private int isDay;
	/** 日期选择菜单是否处于收起状态 */
	private boolean firstClick;
	/** 广告 */
	private LinearLayout linearLayout;

	/**
	 * The defaults select level 4 and period 0 (yesterday), with the menu collapsed; linearLayout
	 * stays null until createView fills it.
	 */
	public PhoneRingDownloadRankAct() {
		this.url = StaticData.DOMAIN_PATH + "ranklist1.aspx";
		this.flag = 4;
		this.isDay = 0;
		this.firstClick = true;
		this.linearLayout = null;
	}

	/** 加载数据 */
	@Override
	protected void loading(boolean isShowDialog) {
		// isDay is read when the call is made, so the request follows the period selected at that
		// moment; for example, isDay 2 gives the parameter string &isday=2.
		new LoadingTask(this, isShowDialog).setUrl(url)
				.setLoadingParam("&isday=" + isDay).addBackView(listView)
				.execute();
	}

	@Override
	public void createView() {
		super.createView();
		listView = new ListView(this);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		// Kept in a field so that onResume can clear and refill the ad strip later.
		linearLayout = new LinearLayout(this);
		ll.addView(linearLayout, ViewHelper
				.getLLParam(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		// The ad strip takes its natural height, and the list's weight of 1.0 gives it the
		// remaining vertical space.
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
				+ flag + isDay;
		// Drops any adapter cached under the starting key, which is phone_ring_download_adapter40
		// for flag 4 and period 0.
		UCache.remove(myAdapterName);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.v("myLog", "onStart ..");
		// Unlike the recommendation screen, this reloads the current period on every start instead
		// of reusing a cached adapter.
		refreshView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 日期选择弹出层
		LinearLayout linearLayout = new LinearLayout(getApplicationContext());
		linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setPadding(2, 10, 2, 10);
		linearLayout.setBackgroundResource(R.drawable.daybox);
		
		// All four entries share one toggle. When firstClick is true, tapping the visible entry
		// expands the others. On the next tap the one tapped becomes the only visible entry,
		// selects its period and reloads. It is rebuilt collapsed on the period shown.
		firstClick = true;
		final TextView tv = new TextView(getApplicationContext());
		final TextView tv2 = new TextView(getApplicationContext());
		final TextView tv3 = new TextView(getApplicationContext());
		final TextView tv4 = new TextView(getApplicationContext());
		
		tv.setText("昨日");
		// Only the entry matching isDay starts visible. The mapping is 0 yesterday, 2 this week, 1
		// last week and 3 cumulative, so the display order differs from the isDay numbering.
		tv.setVisibility(isDay == 0 ? View.VISIBLE : View.GONE);
		tv.setTextColor(Color.WHITE);
		tv.setPadding(2, 5, 2, 5);
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					if(firstClick){
						tv2.setVisibility(View.VISIBLE);
						tv3.setVisibility(View.VISIBLE);
						tv4.setVisibility(View.VISIBLE);
						firstClick=false;
					}
					else {
						Log.v("myLog", "昨日被点击了！");
						tv2.setVisibility(View.GONE);
						tv3.setVisibility(View.GONE);
						tv4.setVisibility(View.GONE);
						// isDay must be set before refreshView, because refreshView builds the
						// cache key from it and loading builds the query from it.
						isDay=0;// 改变界面，加载数据
						refreshView();
						firstClick=true;
					}
			}
		});
		linearLayout.addView(tv);

		tv2.setText("本周");
		tv2.setVisibility(isDay == 2 ? View.VISIBLE : View.GONE);
		tv2.setTextColor(Color.WHITE);
		tv2.setPadding(2, 5, 2, 5);
		tv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(firstClick){
					tv.setVisibility(View.VISIBLE);
					tv3.setVisibility(View.VISIBLE);
					tv4.setVisibility(View.VISIBLE);
					firstClick=false;
				}
				else {
					Log.v("myLog", "今周被点击了！");
					tv.setVisibility(View.GONE);
					tv3.setVisibility(View.GONE);
					tv4.setVisibility(View.GONE);
					isDay=2;// 改变界面，加载数据
					refreshView();
					firstClick=true;
				}
			}
		});
		linearLayout.addView(tv2);

		tv3.setText("上周");
		tv3.setVisibility(isDay == 1 ? View.VISIBLE : View.GONE);
		tv3.setTextColor(Color.WHITE);
		tv3.setPadding(2, 5, 2, 5);
		tv3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (firstClick) {
					tv2.setVisibility(View.VISIBLE);
					tv.setVisibility(View.VISIBLE);
					tv4.setVisibility(View.VISIBLE);
					firstClick = false;
				} else {
					Log.v("myLog", "昨周被点击了！");
					tv2.setVisibility(View.GONE);
					tv.setVisibility(View.GONE);
					tv4.setVisibility(View.GONE);
					isDay = 1;// 改变界面，加载数据
					refreshView();
					firstClick = true;
				}
			}
		});
		linearLayout.addView(tv3);

		tv4.setText("累计");
		tv4.setVisibility(isDay == 3 ? View.VISIBLE : View.GONE);
		tv4.setTextColor(Color.WHITE);
		tv4.setPadding(2, 5, 2, 5);
		tv4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (firstClick) {
					tv2.setVisibility(View.VISIBLE);
					tv3.setVisibility(View.VISIBLE);
					tv.setVisibility(View.VISIBLE);
					firstClick = false;
				} else {
					Log.v("myLog", "累计被点击了！");
					tv2.setVisibility(View.GONE);
					tv3.setVisibility(View.GONE);
					tv.setVisibility(View.GONE);
					isDay = 3;// 改变界面，加载数据
					refreshView();
					firstClick = true;
				}

			}
		});
		linearLayout.addView(tv4);

		// The menu is placed over the window again on each resume, and onPause removes it.
		FloatingFunc.show(getApplicationContext(), getWindow(), linearLayout);
		// Clears ads left from an earlier resume before LoadAdsTask adds new ones, so repeated
		// resumes do not stack ad views.
		this.linearLayout.removeAllViews();
		new LoadAdsTask(this, getParent(), this.linearLayout)
				.execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closing here balances the show in onResume, so the menu does not stay on screen over
		// another activity.
		FloatingFunc.close(getApplicationContext());
	}

	private void refreshView() {
		// Paging restarts at the first page, and the key is rebuilt from flag and isDay; for
		// example, flag 4 and isDay 3 give phone_ring_download_adapter43.
		pageCount = 0;
		myAdapterName = "phone_ring_download_adapter"
				+ flag + isDay;
		isFirstLoading = true;
		// The per-row lists are emptied so that positions, progress bars and times from the
		// previous period are not applied to the new rows.
		positionList.clear();
		progressBarList.clear();
		timeList.clear();
		showFooterAgain();
		loading(true);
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
		// Keys other than back are passed two levels up, to the parent's parent activity, and its
		// result is returned.
		return getParent().getParent().onKeyDown(keyCode, event);
	}

	/** 退出系统 */
	protected void tryExit() {
		// The dialog uses the parent activity as its context, not this embedded activity.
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

		// The cancel handler is empty, so cancelling only does whatever MyDialog does on its own.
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
