/*
 * Shows a list of ringtones loaded one page at a time and keeps the progress of running downloads
 * current on screen. A subclass implements loading, and its result arrives in downloadCallBack,
 * which builds, appends or replaces the rows. The adapter is cached in UCache under myAdapterName.
 * While the screen is resumed, a handler message repeats every 500 ms, and handleMsg walks three
 * index-aligned lists of row position, progress bar and time view, dropping each row once its
 * download ends. The "loadingType" preference picks the footer: 2 gives page buttons with a jump
 * box, and any other value gives a load-more footer that fires on a tap or on scrolling to the
 * bottom.
 */
package solrano.ring;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.common.MainActivity;
import com.app.common.utils.UCache;
import com.app.common.utils.UPreference;
import com.app.download.bean.DownloadManager;
import com.app.download.bean.FileSeed;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import solrano.ring.adapter.MyAdapter;
import solrano.ring.bll.PhoneRingDownloadBll;
import solrano.ring.listener.MyOnItemClickListener;
import solrano.ring.util.MyDownloadManager;
import solrano.ring.util.MyUtil;
import solrano.ring.vo.PhoneRingInfoVO;
import solrano.ring.vo.PhoneRingVO;

public abstract class PhoneRingDownloadMainAct extends MainActivity {

	/** 整个Activity的Context **/
	public Context mContext = null;
	/** 弹出框的Context **/
	public Context dialogShowContext = null;
	/** List<ProgressBar> ,进度条，用来存放当前正在下载的铃声的进度条的值 **/
	public List<ProgressBar> progressBarList = new Vector<ProgressBar>();
	/** List<TextView>， TextView，用来存放当前正在下载的铃声的需要多长时间下载完毕的时间 **/
	public List<TextView> timeList = new Vector<TextView>();
	/** List<Integer>， 用来存放当前正在下载的铃声 **/
	public List<Integer> positionList = new Vector<Integer>();

	// 列表显示的数据源
	public List<PhoneRingInfoVO> data = null;
	// 列表
	public ListView listView = null;

	/**
	 * 当前加载的页码
	 */
	public int pageCount = 0;
	/**
	 * 总页数
	 */
	public int totalPage = 0;
	/**
	 * 下载铃声目录，这里需要注意的是在手机上要底下有一个/music/ringtones这样的目录
	 */
	public String strRingtoneFolder = "/sdcard/music/ringtones"; // 设置为默认的铃声

	public String strAlarmFolder = "/sdcard/music/alarms"; // 设置为默认的闹玲

	public String strNotificationFolder = "/sdcard/music/notifications"; // 设置默认的通知铃声
	/**
	 * 该类对象用来存放各个类型Adapter的变量名称
	 */
	protected String myAdapterName = null;

	protected final int FRESH_CODE = 1;// 刷新进度条的Message消息的标志

	protected final int delay = 500;// 发送Message消息的时间间隔

	/**
	 * Set by startViewFresh and cleared by stopViewFresh. handleMsg reposts only while this is
	 * true, so the polling loop ends after a pause.
	 */
	protected boolean isViewFreshing = false;

	/**
	 * Scratch fields that handleMsg overwrites for each tracked row. After a pass they hold the
	 * last row handled.
	 */
	protected FileSeed fileSeed = null;

	protected ProgressBar progressBar = null;

	protected TextView time = null;

	/**
	 * May still be null before the first callback, so handleMsg falls back to the copy cached
	 * under myAdapterName.
	 */
	protected BaseAdapter myAdapter = null;
	protected LinearLayout listFooter = null;
	protected TextView listFootTextView = null;
	protected LinearLayout listFootLoading = null;
	/**
	 * 是否是首次加载标志
	 */
	protected boolean isFirstLoading = true;
	/**
	 * pageNum and editText are set only in page mode (loadingType 2) and stay null otherwise,
	 * hence the null checks before use.
	 */
	protected TextView pageNum = null;

	protected EditText editText = null;

	/**
	 * 加载更多模式。默认使用手指标志模式
	 */
	protected int loadingType = 1;

	/**
	 * Built during field initialisation by calling an overridable method. A subclass override
	 * therefore runs before that subclass's own fields are set. A null result turns off both tap
	 * and scroll loading.
	 */
	protected View.OnClickListener myFootLoadingListener = getFootLoadingListener();

	@Override
	protected void handleMsg(int codeNum, Message msg) {
		// Any exception, such as a stored position past the end of data, clears all three tracking
		// lists. Tracking then stops for every row, but the repost below sits outside the try, so
		// polling goes on.
		try {
			Log.v("myLog", "positionList.size() = " + positionList.size());
			// One index walks positionList, progressBarList and timeList together, so the three
			// must always grow and shrink in step.
			for (int i = 0; i < positionList.size(); i++) {
				boolean remove = false;
				int p = positionList.get(i).intValue();

				fileSeed = data.get(p).getFileSeed();
				progressBar = progressBarList.get(i);
				time = timeList.get(i);

				// Percent done, computed in long before the cast. 512 of 2048 bytes gives 25. While
				// the file size is still unknown (zero) it shows 0.
				int progress = fileSeed.getFileSize() == 0 ? 0 : (int) (fileSeed.getLoadedSize() * 100 / fileSeed
						.getFileSize());
				progressBar.setProgress(progress);
				data.get(p).setProgress(progress);

				// != 0 是开始二级缓冲
				progressBar.setSecondaryProgress(data.get(p).getSecondProgress());
				// A nonzero secondary progress ends tracking for this row after the bar has shown
				// it.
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
				// Seed state 8 switches the row button to the set image and ends tracking. State
				// 32 without 16 resets the button to download, deletes the seed's file and ends
				// tracking.
				if (fileSeed.isState(8)) {
					data.get(p).setButtonResource(R.drawable.btn_set);
					// 下载完成了。
					remove = true;
				} else {
					if (!fileSeed.isState(16) && fileSeed.isState(32)) {
						data.get(p).setButtonResource(R.drawable.btn_download);
						remove = true;
						DownloadManager.getInstance().deleteFile(fileSeed, true);
					}
				}
				if (remove) {
					// Removing entry i shifts the next row into slot i, and i-- makes the loop
					// read that slot again. Without it the following row would be skipped for this
					// tick.
					this.positionList.remove(i);
					this.progressBarList.remove(i);
					this.timeList.remove(i);
					i--;
				}
				if (myAdapter == null) {
					myAdapter = (BaseAdapter) UCache.get(myAdapterName);
				}
				// Notified once per tracked row inside the loop. With nothing tracked, no notify
				// happens.
				myAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
			positionList.clear();
			progressBarList.clear();
			timeList.clear();
		}
		// Only a refresh message reposts, and only while refreshing is on. The 500 ms delayed
		// repost is what keeps the polling loop going.
		if (msg.what == FRESH_CODE && isViewFreshing) {
			mHandler.sendEmptyMessageDelayed(FRESH_CODE, delay);
		}
	}

	/**
	 * Index of the tracked row shown in this progress bar, or -1. A bar that now shows another
	 * position first drops what it tracked for the earlier one.
	 */
	public int trackedAt(ProgressBar bar, int position) {
		// Integer is compared with int here, so it unboxes and compares values. Example: a bar at
		// index 1 tracking position 7, asked about position 3, loses its entry and -1 is returned.
		int i = progressBarList.indexOf(bar);
		if (i >= 0 && positionList.get(i) != position) {
			positionList.remove(i);
			progressBarList.remove(i);
			timeList.remove(i);
			i = -1;
		}
		return i;
	}

	protected View.OnClickListener getFootLoadingListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Page mode ignores this listener. Otherwise it advances pageCount and swaps the
				// footer text for the spinner. downloadCallBack restores the footer when the
				// result arrives.
				if (loadingType != 2) {
					isFirstLoading = false;
					pageCount++;
					listFootTextView.setVisibility(View.GONE);
					listFootLoading.setVisibility(View.VISIBLE);
					loading(false);
				}
			}
		};
	}

	public void downloadCallBack(Object[] args) {
		// args[0] must be the PhoneRingDownloadBll of the finished request.
		PhoneRingDownloadBll prdb = (PhoneRingDownloadBll) args[0];
		if (isFirstLoading) {
			data = getData(prdb);
			myAdapter = new MyAdapter(this);
			listView.setAdapter(myAdapter);
			listView.setOnItemClickListener(new MyOnItemClickListener(this));
			// 设置滚动时，右边的滚动条
			listView.setVerticalFadingEdgeEnabled(false);
			listView.setFastScrollEnabled(true);
			// 将列表适配器存入Cahce中
			UCache.add(myAdapterName, myAdapter);
		} else {
			// A result code of 0 on a later load is treated as running past the last page. In list
			// mode the footer is then removed, and showFooterAgain can put it back.
			if (prdb.mResult.mResultCode == 0) {
				MyUtil.showToast(dialogShowContext, "当前已经是最后一页！");
				if (loadingType != 2) {
					listView.removeFooterView(listFooter);
					listFootTextView.setVisibility(View.GONE);
					listFootLoading.setVisibility(View.GONE);
				}
			} else {
				if (loadingType == 2) {
					// Page mode replaces the rows, while list mode appends them below the ones
					// already shown.
					data = getData(prdb);
					// The tracked rows were positions on the old page.
					positionList.clear();
					progressBarList.clear();
					timeList.clear();
				} else {
					data.addAll(getData(prdb));
					listFootTextView.setVisibility(View.VISIBLE);
					listFootLoading.setVisibility(View.GONE);
				}
			}
			// Reuses the adapter cached by the first load and builds and caches a new one only if
			// the cache has none.
			myAdapter = (MyAdapter) UCache.get(myAdapterName);
			if (myAdapter == null) {
				myAdapter = new MyAdapter(this);
				listView.setAdapter(myAdapter);
				listView.setOnItemClickListener(new MyOnItemClickListener(this));
				// 将列表适配器存入Cahce中
				UCache.add(myAdapterName, myAdapter);
			} else {
				myAdapter.notifyDataSetChanged();
			}
		}
		// Runs on every path, including the last-page case.
		doAfterCallBack(prdb);
	}

	/**
	 * callBack完成后，执行的逻辑
	 * 
	 * @param prdb
	 */
	public void doAfterCallBack(PhoneRingDownloadBll prdb) {
		// Computed only while totalPage is still 0, using ceiling division. For example, total 45
		// and pagesize 20 gives 2, and the remainder of 5 bumps it to 3.
		if (prdb.mPage != null && totalPage == 0) {
			this.totalPage = prdb.mPage.getTotal() / prdb.mPage.getPagesize();
			if (prdb.mPage.getTotal() % prdb.mPage.getPagesize() != 0) {
				totalPage++;
			}
		}
		// In page mode this shows the 1-based page of the total, clears the jump box and scrolls
		// back to the first row.
		if (this.totalPage != 0 && loadingType == 2) {
			if (pageNum != null) {
				pageNum.setText("第" + (this.pageCount + 1) + "页/共" + this.totalPage
						+ "页");
			}
			if (editText != null) {
				editText.setText("");
			}
			// 设置列表滚到到最前面
			listView.setSelection(0);
		}
	}

	/**
	 * 加载更多列表数据
	 * 
	 * @param isClickEvent
	 *            是否是点击事件
	 */
	protected abstract void loading(boolean isClickEvent);

	@Override
	public void createView() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initFooterView because the footer layout depends on the mode. listView must
		// already exist at this point.
		loadingType = UPreference.getInt(this, "loadingType", 1);
		// 初始化底部分隔条控件
		initFooterView();
		listView.setDivider(new ColorDrawable(Color.parseColor("#b3b6ba")));
		listView.setDividerHeight(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This local shadows the field. If the preference changed while the screen was away, the
		// old footer is removed and rebuilt in the new mode.
		int loadingType = UPreference.getInt(this, "loadingType", 1);
		if (this.loadingType != loadingType) {
			if (listFootLoading != null) {
				listFootLoading.setVisibility(View.GONE);
			}
			listView.removeFooterView(listFooter);
			this.loadingType = loadingType;
			initFooterView();
			if (this.totalPage != 0 && loadingType == 2) {
				if (pageNum != null) {
					pageNum.setText("第" + (this.pageCount + 1) + "页/共" + this.totalPage
							+ "页");
				}
				if (editText != null) {
					editText.setText("");
				}
			}
		}
		// Restarts polling. The notify then redraws rows whose state may have changed while
		// paused.
		startViewFresh();
		if (myAdapter != null) {
			myAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping also empties the tracking lists, so tracking starts empty again on resume.
		stopViewFresh();
	}

	protected void startViewFresh() {
		isViewFreshing = true;
		mHandler.sendEmptyMessageDelayed(FRESH_CODE, delay);
	}

	protected void stopViewFresh() {
		positionList.clear();
		progressBarList.clear();
		timeList.clear();
		isViewFreshing = false;
		mHandler.removeMessages(FRESH_CODE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Persists the download manager's state when the activity is destroyed.
		MyDownloadManager.getInstance().saveToFile();
	}

	protected void initFooterView() {
		if (loadingType == 2) {
			listFooter = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.panel_foot_button, null);
			listFootLoading = (LinearLayout) listFooter
					.findViewById(R.id.listFootLoading);
			pageNum = (TextView) listFooter.findViewById(R.id.pageNum);
			editText = (EditText) listFooter.findViewById(R.id.editText);
			Button go = (Button) listFooter.findViewById(R.id.editBtn);
			go.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String text = editText.getText().toString();
					if (text == null || text.length() == 0) {
						MyUtil.showToast(mContext, "请输入跳转页数");
					} else {
						int t = 0;
						try {
							t = Integer.parseInt(text);
						} catch (Exception e) {
							MyUtil.showToast(mContext, "请正确输入跳转页数");
							return;
						}
						// While totalPage is still 0, every positive entry is rejected here. A
						// valid entry such as "3" sets the 0-based pageCount to 2.
						if (t > totalPage) {
							MyUtil.showToast(mContext, "请输入小于总页数的数值");
						} else if (t <= 0) {
							MyUtil.showToast(mContext, "请输入大于0的页数值");
						} else {
							pageCount = t - 1;
							isFirstLoading = false;
							loading(true);
						}
					}
				}
			});
			Button next = (Button) listFooter.findViewById(R.id.nextBtn);
			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Increment first, then undo if the page is out of range. With totalPage 3 the
					// last valid 0-based page is 2.
					pageCount++;
					if (pageCount >= totalPage) {
						MyUtil.showToast(mContext, "当前已是最后一页");
						pageCount--;
					} else {
						isFirstLoading = false;
						loading(true);
					}
				}
			});
			Button pre = (Button) listFooter.findViewById(R.id.preBtn);
			pre.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same undo pattern at the lower bound, keeping pageCount at 0 or above.
					pageCount--;
					if (pageCount < 0) {
						MyUtil.showToast(mContext, "当前已是第一页");
						pageCount++;
					} else {
						isFirstLoading = false;
						loading(true);
					}
				}
			});
		} else {
			// 如果不是页码点击模式，则初始化为手机按钮模式。并加载相关的事件
			listFooter = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.list_foot_button, null);

			listFootTextView = (TextView) listFooter
					.findViewById(R.id.listFootTextView);
			listFootLoading = (LinearLayout) listFooter
					.findViewById(R.id.listFootLoading);
			/*
			 * 分隔条按钮的事件 如果为手机模式，则需要点击事件
			 */
			if (myFootLoadingListener != null) {
				listFootTextView.setOnClickListener(myFootLoadingListener);
			}
			/*
			 * 加载提示框的事件，提示正在加载.(使用浮动提示框来进行提示)
			 */
			listFootLoading.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyUtil.showToast(dialogShowContext, "正在加载，请耐心等待..");
				}
			});
		}
		/**
		 * 这里设置的滚动监听，主要是用来监听当使用按着模式时，当上拉时，进行加载更多的功能
		 */
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Remembers the latest onScroll values for onScrollStateChanged to use.
			private int firstVisibleItem = 0, visibleItemCount = 0, totalItemCount = 0;

			/**
			 * 当正在滚动事件时响应事件。
			 */
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				this.firstVisibleItem = firstVisibleItem;
				this.visibleItemCount = visibleItemCount;
				this.totalItemCount = totalItemCount;
			}

			/**
			 * 当滚动状态发生改变时响应事件
			 */
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// An empty list never triggers a load.
				if (totalItemCount == 0) {
					return;
				}
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					// Loads only when the last row is in view and the footer text is visible. The
					// text is hidden while a load runs and gone after the last page, which blocks
					// repeat loads.
					if (myFootLoadingListener != null
							&& loadingType != 2
							&& listFootTextView.getVisibility() == View.VISIBLE) {
						myFootLoadingListener.onClick(view);
					}
				}
			}
		});
		// Each call adds a newly inflated footer, so callers remove the old one first.
		listView.addFooterView(listFooter);
	}

	/**
	 * The footer may have been removed when an earlier load ran out of pages, so a reload from page
	 * one adds it back if missing.
	 */
	protected void showFooterAgain() {
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(listFooter);
		}
		// List mode gets its load-more text back with the spinner hidden.
		if (loadingType != 2) {
			listFootTextView.setVisibility(View.VISIBLE);
			listFootLoading.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化界面
	 */
	public void initView() {

	}

	/**
	 * 根据PhoneRingDownloadBll对象获取列表所需要的数据源
	 * 
	 * @param prdb
	 */
	protected List<PhoneRingInfoVO> getData(PhoneRingDownloadBll prdb) {
		List<PhoneRingInfoVO> list = new ArrayList<PhoneRingInfoVO>();
		List<PhoneRingVO> phoneRingVOlist = prdb.phoneRingVOlist;
		for (int i = 0; i < phoneRingVOlist.size(); i++) {
			PhoneRingVO prVo = phoneRingVOlist.get(i);
			// Reuses the row object that MyDownloadManager holds in downloadMap under the id
			// string, so a row keeps its download state across reloads.
			PhoneRingInfoVO priVo = MyDownloadManager.getInstance().downloadMap
					.get(prVo.getInfoId() + "");
			if (priVo == null) {
				priVo = new PhoneRingInfoVO();
			}
			priVo.setInfoId(prVo.getInfoId());
			String title = prVo.getTitle();
			priVo.setListViewTitle(title);

			// 大小
			long fileSize = prVo.getFileSize();
			String filesize = null;
			// The shifts truncate: 1,572,864 bytes gives "1M", 1536 gives "1K", and 900 gives
			// "900B".
			if (fileSize >= 1024 * 1024) {
				filesize = ((fileSize >> 20)) + "M";
			} else if (fileSize >= 1024) {
				filesize = ((fileSize >> 10)) + "K";
			} else {
				filesize = fileSize + "B";
			}
			priVo.setListViewInfo("大小：" + filesize + "（下载" + prVo.getTotalDowm()
					+ "次）");

			priVo.setButtonInfo(prVo.getDatName());
			// 下载地址
			priVo.setDownloadUrl(prVo.getDownUrl());
			list.add(priVo);
		}
		return list;
	}
}
