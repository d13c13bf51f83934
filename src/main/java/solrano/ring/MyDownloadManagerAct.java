/*
 * Lists every download recorded by DownloadManager in an expandable list with two groups,
 * unfinished and finished, and refreshes that list every 500 ms while the screen is visible.
 * onResume sends one FRESH_CODE message, and handleMsg rebuilds the lists, tells the adapter and
 * schedules the next message, so a single chain of messages keeps polling. onPause removes the
 * pending message, which ends the chain. When the screen is hosted inside a tab group, Back asks
 * whether to quit the whole app and other keys go up to the top-level activity.
 */
package solrano.ring;

import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.app.common.MainActivity;
import com.app.common.utils.ViewHelper;
import com.app.download.bean.DownloadManager;
import com.app.download.bean.FileSeed;

import java.util.ArrayList;
import java.util.List;

import solrano.ring.adapter.MyExpandableListAdapter;
import solrano.ring.listener.MusicPlayerListener;
import solrano.ring.view.MyDialog;

/**
 * 下载管理：正在下载和已下载两组，每个下载一行进度
 */
public class MyDownloadManagerAct extends MainActivity {
	/** 未完成的下载 */
	public List<FileSeed> dealingList = new ArrayList<FileSeed>();
	/** 已完成的下载 */
	public List<FileSeed> finsishList = new ArrayList<FileSeed>();

	/**
	 * This is the message code of the refresh loop, and at most one such message is meant to be
	 * pending at a time.
	 */
	private final int FRESH_CODE = 1;
	private MyExpandableListAdapter adapter = null;

	@Override
	public void createView() {
		setContentView(R.layout.download_list_view);
		initList();
		// The list view is built in code and added to downloadViewLayout so that it fills the
		// layout in both directions.
		ExpandableListView listView = new ExpandableListView(this);
		adapter = new MyExpandableListAdapter(this);
		listView.setAdapter(adapter);
		// Both groups are expanded at creation, so rows show without a tap.
		listView.expandGroup(0);
		listView.expandGroup(1);
		((LinearLayout) findViewById(R.id.downloadViewLayout)).addView(listView,
				ViewHelper.getLLParam(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
	}

	/**
	 * 按DownloadManager中的下载记录重建两个列表（适配器持有这两个列表，所以原地重建）
	 */
	public void initList() {
		dealingList.clear();
		finsishList.clear();
		// Each seed goes into exactly one list: seeds for which isState(8) is true go to
		// finsishList and all others go to dealingList, in the order getSeeds returns them.
		for (FileSeed fileSeed : DownloadManager.getInstance().mRecodeInfo.getSeeds()) {
			if (fileSeed.isState(8)) {
				finsishList.add(fileSeed);
			} else {
				dealingList.add(fileSeed);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This starts the refresh chain, and the first rebuild runs on a later turn of the
		// handler.
		mHandler.sendEmptyMessage(FRESH_CODE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Without this removal the chain would keep running while the screen is hidden, and the
		// next onResume would start a second chain, doubling the refresh rate.
		mHandler.removeMessages(FRESH_CODE);
	}

	@Override
	protected void handleMsg(int codeNum, Message msg) {
		initList();
		adapter.notifyDataSetChanged();
		// Every handled message schedules exactly one more, so one refresh happens every 500 ms
		// for as long as the chain lives.
		mHandler.sendEmptyMessageDelayed(FRESH_CODE, 500);
	}

	/** 在音乐库中作为子选项卡时，返回键与其他选项卡一样询问是否退出，其他按键交给外层的 activityGroup */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the screen runs standalone, every key gets the default handling.
		if (getParent() == null) {
			return super.onKeyDown(keyCode, event);
		}
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			// The grandparent is the activity above the tab group that holds this screen, and
			// other keys are handed up to it. If it is missing, default handling applies.
			android.app.Activity top = getParent().getParent();
			return top != null ? top.onKeyDown(keyCode, event) : super.onKeyDown(keyCode, event);
		}
		// The parent activity serves as the dialog's context, the usual way for an activity
		// embedded in an ActivityGroup to show a dialog.
		MyDialog dialog = new MyDialog(getParent());
		dialog.setCustomTitle("提示").setCustomMsg("确定现在要退出程序吗?")
				.setCustomIcon(R.drawable.dialog_icon)
				.setBackResource(R.color.bg);
		dialog.setOKButtonText(null, 0, 0.0f)
				.setOnOKClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The player is released before exitSystem; the exit tests check that
						// MusicPlayerListener.getInstance returns a new object afterwards.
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
		// Returning true consumes Back, so cancelling the dialog leaves both this screen and its
		// hosts running.
		return true;
	}
}
