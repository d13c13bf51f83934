/*
 * Lists downloads from MyDownloadManager instead of server pages: unfinished ones when the
 * intent's flag is 0, finished ones when it is 1. Paging, the footer and the load-more listener
 * are all disabled. initView rebuilds the rows and a fresh adapter on every resume. With flag 0,
 * the progress poll also calls initView when a download completes, so that row leaves the
 * unfinished list. The back key asks before quitting the whole program.
 */
package solrano.ring;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.common.utils.UCache;
import com.app.download.bean.DownloadManager;

import solrano.ring.adapter.MyLoadedAdapter;
import solrano.ring.listener.MusicPlayerListener;
import solrano.ring.util.MyDownloadManager;
import solrano.ring.view.MyDialog;

public class PhoneRingDownloadMgrAct extends PhoneRingDownloadMainAct {

	/**
	 * flag标志，0表示为下载中，1表示为已完成
	 */
	private int flag = 0;

	/**
	 * Nothing pages on this screen, so there is nothing to load.
	 */
	@Override
	protected void loading(boolean isClickFoot) {
	}

	@Override
	protected View.OnClickListener getFootLoadingListener() {
		// With null, the base skips tap and scroll loading. This runs during the base class's
		// field setup.
		return null;
	}

	/**
	 * Same poll as the base, except that the repost is inside the try, so an exception ends
	 * polling until the next resume.
	 */
	@Override
	protected void handleMsg(int codeNum, Message msg) {
		try {
			for (int i = 0; i < positionList.size(); i++) {
				boolean remove = false;
				int p = positionList.get(i).intValue();

				fileSeed = data.get(p).getFileSeed();
				progressBar = progressBarList.get(i);
				time = timeList.get(i);

				int progress = fileSeed.getFileSize() == 0 ? 0 : (int) (fileSeed.getLoadedSize() * 100 / fileSeed
						.getFileSize());
				progressBar.setProgress(progress);
				data.get(p).setProgress(progress);

				// != 0 是开始二级缓冲
				progressBar
						.setSecondaryProgress(data.get(p).getSecondProgress());
				if (data.get(p).getSecondProgress() != 0) {
					remove = true;
				}
				// 设置显示的时间
				if (data.get(p).getTime() == null) {
					if (time.getVisibility() != TextView.INVISIBLE) {
						time.setVisibility(TextView.INVISIBLE);
					}
				} else {
					if (time.getVisibility() != TextView.VISIBLE) {
						time.setVisibility(TextView.VISIBLE);
					}
					time.setText(data.get(p).getTime());
				}
				if (fileSeed.isState(8)) {
					data.get(p).setButtonResource(R.drawable.btn_set);
					// 下载完成了。
					if (flag == 0) {
						// initView empties the tracking lists mid-loop, so the loop stops at its
						// next size check.
						initView();
					} else {
						remove = true;
					}
				} else {
					if (!fileSeed.isState(16)
							&& fileSeed.isState(32)) {
						data.get(p).setButtonResource(R.drawable.btn_download);
						remove = true;
						DownloadManager.getInstance()
								.deleteFile(fileSeed, true);
					}
				}
				if (remove) {
					this.positionList.remove(i);
					this.progressBarList.remove(i);
					this.timeList.remove(i);
					i--;
				}
				if (myAdapter == null) {
					myAdapter = (BaseAdapter) UCache.get(myAdapterName);
				}
				myAdapter.notifyDataSetChanged();
			}
			if (msg.what == FRESH_CODE && isViewFreshing) {
				mHandler.sendEmptyMessageDelayed(FRESH_CODE, delay);
			}
		} catch (Exception e) {
			e.printStackTrace();
			positionList.clear();
			progressBarList.clear();
			timeList.clear();
		}
	}

	@Override
	public void createView() {
		Intent intent = getIntent();
		// Throws if the intent has no extras.
		flag = intent.getExtras().getInt("flag");

		listView = new ListView(this);
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setFastScrollEnabled(true);
		// The base onCreate sets the divider on listView, so the list must exist by then.
		addContentView(listView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.mContext = this;
		// The parent activity is used to host toasts and dialogs.
		this.dialogShowContext = this.getParent();
		// The cache key carries the flag, as on the other list screens.
		myAdapterName = "phone_ring_download_manager_adapter" + flag;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.v("myLog", "onStart ..");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v("myLog", "onResume ..");
		// Reloads the rows on each resume so the lists reflect downloads that changed elsewhere.
		initView();
	}

	@Override
	public void initView() {
		// Cleared first because the stored positions refer to the rows being replaced.
		positionList.clear();
		progressBarList.clear();
		timeList.clear();

		if (flag == 0) {
			data = MyDownloadManager.getNotFinishList();
		} else if (flag == 1) {
			data = MyDownloadManager.getFinishList();
		}

		// A new adapter each time, held only in myAdapter, so handleMsg never needs the cache
		// here.
		myAdapter = new MyLoadedAdapter(this);
		listView.setAdapter(myAdapter);
	}

	@Override
	protected void initFooterView() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and opens an exit confirmation instead of closing this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			tryExit();
			return true;
		}
		// 其他按键交给外层的 activityGroup（从网页界面单独打开时没有外层）
		android.app.Activity top = getParent().getParent();
		return top != null ? top.onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
	}

	protected void tryExit() {
		MyDialog dialog = new MyDialog(this.getParent());
		dialog.setCustomTitle("提示").setCustomMsg("确定现在要退出程序吗?")
				.setCustomIcon(R.drawable.dialog_icon)
				.setBackResource(R.color.bg);
		dialog.setOKButtonText(null, 0, 0.0f)
				.setOnOKClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stops the shared music player before the program exits.
						MusicPlayerListener.getInstance().destory();
						exitSystem();
					}
				});
		dialog.setCancelButtonText(null, 0, 0.0f).setOnCancelClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		dialog.show();
	}
}
