/*
 * Binds the ring list held in PhoneRingDownloadMainAct.data to rows with a title, info, a button,
 * a time view and a progress bar. A row whose seed is in state 2 or 8, or whose item has secondary
 * progress, or that has just started a download or a preview, is added to the activity's parallel
 * lists positionList, progressBarList and timeList; the activity then updates those views itself.
 * A click on the row or its button goes to clickMethod, which branches on the seed's state. In
 * state 8 it opens a dialog of ring actions, in state 2 it moves the seed to state 16, and in any
 * other state it starts the download. An item with no seed gets one built from its download URL
 * and title.
 */
package solrano.ring.adapter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.download.bean.DownloadManager;
import com.app.download.bean.FileSeed;

import solrano.ring.PhoneRingDownloadMainAct;
import solrano.ring.R;
import solrano.ring.listener.MusicPlayerListener;
import solrano.ring.util.MyDownloadManager;
import solrano.ring.util.MyUtil;
import solrano.ring.util.RingTongDB;
import solrano.ring.view.MyDialog;

public class MyAdapter extends BaseAdapter {
	@Override
	public int getCount() {
		// The row count always follows the activity's list.
		return act.data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private LayoutInflater inflater = null;
	private PhoneRingDownloadMainAct act = null;
	/**
	 * Scratch field shared by getView and clickMethod, both of which run on the UI thread; getView
	 * sets it back to null after use.
	 */
	private FileSeed fileSeed = null;

	public MyAdapter(PhoneRingDownloadMainAct act) {
		this.act = act;
		this.inflater = LayoutInflater.from(act.mContext);
	}

	/**
	 * The views are recycled through Holder.
	 */
	public View getView(final int position, View v, ViewGroup parent) {
		Holder h = null;
		// A new row is inflated with no parent, and its time view starts hidden. Recycled rows
		// reuse the Holder stored in the view's tag.
		if (v == null) {
			h = new Holder();
			v = inflater.inflate(R.layout.list_view, null);
			h.listViewTitle = (TextView) v.findViewById(R.id.listViewTitle);
			h.listViewTitle.setEllipsize(TextUtils.TruncateAt.END);
			h.listViewTitle.setSingleLine();
			h.listViewInfo = (TextView) v.findViewById(R.id.listViewInfo);
			h.buttonInfo = (TextView) v.findViewById(R.id.buttonInfo);
			h.listViewLl = (LinearLayout) v.findViewById(R.id.listViewLl);
			h.button = (Button) v.findViewById(R.id.listViewButton);
			h.progressBar = (ProgressBar) v.findViewById(R.id.downloading);
			h.listViewTime = (TextView) v.findViewById(R.id.listViewTime);
			h.listViewTime.setVisibility(View.GONE);
			v.setTag(h);
		} else {
			h = (Holder) v.getTag();
		}

		fileSeed = act.data.get(position).getFileSeed();
		// A recycled Holder first drops what it registered for its earlier position.
		int tracked = act.trackedAt(h.progressBar, position);
		// An item with no seed gets one from its download URL, named with the title plus
		// FileSeed.getSuffix of that URL. The seed is stored back on the item so later calls and
		// clicks find it.
		if (fileSeed == null) {
			fileSeed = new FileSeed(act.data.get(position).getDownloadUrl());
			fileSeed.setFileName(act.data.get(position).getListViewTitle()
					+ FileSeed.getSuffix(fileSeed.getURL()));
			act.data.get(position).setFileSeed(fileSeed);
		} else {
			// State 2 and state 8, or any secondary progress, register this row's progress bar and
			// time view with the activity so they can be updated, once.
			if (tracked < 0 && (fileSeed.isState(2)
					|| (fileSeed.isState(8))
					|| act.data.get(position).getSecondProgress() != 0)) {
				act.positionList.add(new Integer(position));
				act.progressBarList.add(h.progressBar);
				act.timeList.add(h.listViewTime);
			}
		}
		fileSeed = null;

		// Every field is set again on each call, so a recycled view shows the current item and not
		// the one it showed before.
		h.listViewTitle.setText(act.data.get(position).getListViewTitle());
		h.listViewInfo.setText(act.data.get(position).getListViewInfo());
		h.buttonInfo.setText(act.data.get(position).getButtonInfo());
		h.button.setBackgroundResource(act.data.get(position)
				.getButtonResource());
		h.progressBar.setVisibility(act.data.get(position)
				.getProgressBarVisible());
		h.progressBar.setProgress(act.data.get(position).getProgress());
		h.progressBar.setSecondaryProgress(act.data.get(position)
				.getSecondProgress());

		// Keeps the button from taking focus, which lets the row still take touches and clicks.
		h.button.setFocusable(false);

		final int p = position;
		// 点击条目事件(设置铃声、对该歌曲进行下载或暂停)
		h.listViewLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row layout's parent is the inflated root that carries the Holder tag; for
				// the button it is two levels up, so it calls getParent twice.
				View tv = (View) v.getParent();
				Holder h = (Holder) tv.getTag();
				clickMethod(h, p);
			}
		});

		// 点击条目中的按钮后事件(设置铃声、对该歌曲进行下载或暂停)
		h.button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				View tv = (View) v.getParent().getParent();
				Holder h = (Holder) tv.getTag();
				clickMethod(h, p);
			}

		});
		return v;
	}

	/**
	 * Looks up the seed on each click, so the branch follows the item's current download state and
	 * not the state it had when the row was bound.
	 */
	private void clickMethod(final Holder h, final int p) {
		fileSeed = act.data.get(p).getFileSeed();
		if (fileSeed != null) {
			if (fileSeed.isState(8)) {
				// 获得文件路径
				final String path = fileSeed.getAbsolutePath().replace("//",
						"/");
				Log.v("myLog", "path = " + path);
				final MyDialog dialog = new MyDialog(act.dialogShowContext);
				dialog.setCustomTitle("设置铃声").setCustomIcon(R.drawable.bi_mu)
						.setBackResource(R.color.bg);
				ListView list = dialog.getListView();

				list.setDivider(new ColorDrawable(Color.parseColor("#b3b6ba")));
				list.setDividerHeight(1);

				// Seven entries; only the label at index 3 changes with the play state, and its
				// position must match case 3 below.
				final String[] title = new String[] { "设置为来电铃声",
						"设置为短信铃声", "设置为闹钟铃声", "试听铃声", "删除铃声", "分享铃声", "取　　消" };

				// 铃声列表根据接口中的playState字段的值，对播放歌曲那个按钮上显示的名字进行更改
				Log.v("myLog",
						"playState = " + act.data.get(p).getPlayState());
				// The cases match the actions in case 3: state 1 starts playback, 0 pauses it and
				// 2 resumes it. Any other value keeps the default label.
				switch (act.data.get(p).getPlayState()) {
				case 1:
					title[3] = "试听铃声";
					break;
				case 0:
					title[3] = "暂停播放";
					break;
				case 2:
					title[3] = "继续播放";
					break;
				}

				ArrayAdapter adp = new ArrayAdapter(act.dialogShowContext,
						R.layout.array_list_view_item,
						R.id.arrayListViewTextId, title);

				list.setAdapter(adp);

				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapter, View view,
							int position, long id) {
						dialog.dismiss();
						// The position indexes into title. Index 6 is the cancel entry and only
						// closes the dialog.
						switch (position) {
						case 0:
							RingTongDB.setRingtong(act, act.dialogShowContext,
									path);
							break;
						case 1:
							RingTongDB.setNotification(act,
									act.dialogShowContext, path);
							break;
						case 2:
							RingTongDB.setAlarm(act, act.dialogShowContext,
									path);
							break;
						case 3:
							// Before a new playback starts, the secondary progress and time are
							// cleared and the bar is shown. The row is then added to the
							// activity's lists so the player's progress can reach it.
							switch (act.data.get(p).getPlayState()) {
							case 1:
								h.progressBar.setVisibility(View.VISIBLE);
								h.progressBar.setSecondaryProgress(0);
								act.data.get(p).setSecondProgress(0);
								act.data.get(p).setTime(null);
								act.data.get(p).setProgressBarVisible(View.VISIBLE);
								act.positionList.add(new Integer(p));
								act.progressBarList.add(h.progressBar);
								act.timeList.add(h.listViewTime);
								MusicPlayerListener.getInstance().play(
										act.dialogShowContext,
										act.data.get(p).getFileSeed()
												.getAbsolutePath(),
										act.data.get(p));
								break;
							case 0:
								MusicPlayerListener.getInstance().pause();
								break;
							case 2:
								MusicPlayerListener.getInstance().resume();
								break;
							}
							break;
						case 4:
							MyDialog deleteDialog = new MyDialog(
									act.dialogShowContext);
							deleteDialog.setCustomTitle("提示")
									.setCustomMsg(
											"确定删除铃声\""
													+ act.data.get(p)
															.getListViewTitle()
													+ "\"?")
									.setCustomIcon(R.drawable.dialog_icon)
									.setBackResource(R.color.bg);
							deleteDialog.setOKButtonText(null, 0, 0.0f)
									.setOnOKClickListener(
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													DownloadManager
															.getInstance()
															.deleteFile(
																	act.data
																			.get(p)
																			.getFileSeed(),
																	true);

													// This key is the infoId as a string, as the ring
													// lists store it. WebViewAct stores its entries
													// under the URL instead.
													MyDownloadManager
															.getInstance().downloadMap
															.remove(act.data
																	.get(p)
																	.getInfoId()
																	+ "");

													// Turns the item back into a downloadable one. The
													// new seed takes its suffix from the old seed's file
													// name, so the old seed must still be in place when
													// the new name is built. After that, progress goes
													// to 0, the bar is hidden and act.initView refreshes
													// the list.
													act.data.get(p)
															.setButtonResource(
																	R.drawable.btn_download);
													FileSeed fs = new FileSeed(
															act.data.get(p)
																	.getDownloadUrl());
													fs.setFileName(act.data
															.get(p)
															.getListViewTitle()
															+ FileSeed
																	.getSuffix(act.data
																			.get(p)
																			.getFileSeed()
																			.getFileName()));
													act.data.get(p).setFileSeed(
															fs);
													act.data.get(p).setProgress(
															0);
													act.data.get(p)
															.setProgressBarVisible(
																	View.INVISIBLE);
													act.initView();
													// Playback stops only when the item the player holds
													// has the same infoId as the deleted one.
													if (
															MusicPlayerListener
																	.getInstance()
																	.getPriVo() != null
													) {
														if(MusicPlayerListener
																.getInstance()
																.getPriVo()
																.getInfoId() == act.data.get(p).getInfoId()){
															MusicPlayerListener.getInstance().stop();
														}
													}
												}
											});
							deleteDialog.setCancelButtonText(null, 0, 0.0f)
									.setOnCancelClickListener(
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													// 不做任何处理
												}
											});
							deleteDialog.show();
							break;
						case 5:
							// Shares the item's download URL, not the local file.
							MyUtil.share(act.dialogShowContext, act.data.get(p)
									.getDownloadUrl());
							break;
						}
					}
				});
				dialog.show();

			} else if (fileSeed.isState(2)) {
				// 暂停
				fileSeed.setState(16);
				
				if (act.data.get(p).getPlayState() == 0) {
					MusicPlayerListener.getInstance().pause();
				}
				// The change is made both on the view and in the item's data, so the row still
				// looks right after it is rebound.
				h.button.setBackgroundResource(R.drawable.btn_download);
				act.data.get(p).setButtonResource(R.drawable.btn_download);
			} else {
				// Every state other than 8 and 2 leads here. A null or empty URL gets the same
				// toast as the web page downloads; otherwise the download starts, the row is added
				// to the activity's lists and the item goes into the shared map under its infoId.
				if (fileSeed.getURL() != null && !"".equals(fileSeed.getURL())) {
					// 开始新下载或继续下载之前
					if (act.data.get(p).getPlayState() == 2) {
						MusicPlayerListener.getInstance().resume();
					}
					h.button.setBackgroundResource(R.drawable.btn_stop);
					act.data.get(p).setButtonResource(R.drawable.btn_stop);
					h.progressBar.setVisibility(View.VISIBLE);
					act.data.get(p).setProgressBarVisible(View.VISIBLE);
					DownloadManager.getInstance().downLoad(
							act.dialogShowContext, fileSeed,
							false);

					act.positionList.add(new Integer(p));
					act.progressBarList.add(h.progressBar);
					act.timeList.add(h.listViewTime);
					MyDownloadManager.getInstance().downloadMap.put(
							act.data.get(p).getInfoId() + "", act.data
									.get(p));
				} else {
					MyUtil.showToast(act.dialogShowContext, "下载地址无效，请稍后再试！");
				}
			}
		}
	}

	/**
	 * The views of one row, kept as the row view's tag so recycling skips findViewById and the
	 * click listeners can find them again.
	 */
	public final class Holder {
		public TextView listViewTitle;
		public TextView listViewInfo;
		public TextView buttonInfo;
		public LinearLayout listViewLl;
		public Button button;
		public TextView listViewTime;
		public ProgressBar progressBar;
	}
}
