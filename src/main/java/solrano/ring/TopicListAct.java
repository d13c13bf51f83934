/*
 * Shows a paged list of topic titles and opens a topic's ringtones with its title and unitId when
 * a row is tapped. Pages are fetched by TopicListTask, and results come back through
 * downloadCallBack as a TopicListBll in bll[0]. A stored preference picks the mode: 1 appends
 * pages when the user scrolls to a "load more" footer, and 2 replaces the list with one page
 * chosen by previous, next or go-to buttons. pageCount, totalPage and isFirstLoading are shared by
 * the footer buttons, the scroll listener and the callback. The adapter and dataIds are parked in
 * UCache so the list can be restored without downloading again.
 */
package solrano.ring;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.common.Activity;
import com.app.common.utils.UCache;
import com.app.common.utils.UPreference;
import com.app.common.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import solrano.ring.bll.TopicListBll;
import solrano.ring.listener.MusicPlayerListener;
import solrano.ring.task.RecommendTask;
import solrano.ring.task.TopicListTask;
import solrano.ring.util.MyUtil;
import solrano.ring.view.MyDialog;

public class TopicListAct extends Activity{
	/**
	 * Zero is the first page; the page label shows pageCount+1, scroll mode adds one per load, and
	 * page mode sets it from the buttons.
	 */
	public int pageCount = 0;//加载的页数
	/**
	 * Zero means not yet known; downloadCallBack computes it only while it is still zero.
	 */
	public int totalPage = 0;//总页数
	
	private TitleBar titleBar = null;
	private ListView list = null;
	private LinearLayout listFooter = null;	
	private TextView listFootTextView = null;
	private LinearLayout listFootLoading = null;
	
	
	private ArrayAdapter<String> arrayAdapter = null;
	private TopicListBll tlBll = null;
	/**
	 * data and dataIds are parallel, so a row index picks both a title and its unitId.
	 */
	private List<String> data = new ArrayList<String> ();
	private List<Integer> dataIds = new ArrayList<Integer> ();
	/**
	 * Tells downloadCallBack whether to build a new adapter and click handler or to treat the
	 * result as another page.
	 */
	private boolean isFirstLoading = true;
	private int selection = 0;
	private boolean selected = false;
	protected TextView pageNum = null;
	protected EditText editText = null;
	/**
	 * Reread from the preference in onCreate and onResume; the footer widgets depend on it.
	 */
	protected int loadingType = 1;//加载方式，1为滚动加载，2为点击跳转加载
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zt_list_view);

		titleBar = (TitleBar) findViewById(R.id.titlebar);
		titleBar.mButtonLeft.setText("专题推荐");
		titleBar.mButtonLeft.setShadowLayer(1, 1, 1, Color.parseColor("#a32a11"));
		titleBar.mButtonLeft.setTextColor(Color.WHITE);
		titleBar.mButtonLeft.setTextSize(16);

		titleBar.mButtonRight.setBackgroundResource(R.drawable.refresh);
		titleBar.mButtonRight.setWidth(46);
		titleBar.mButtonRight.setHeight(46);
		titleBar.mButtonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh restarts from the first page with a fresh adapter and also reloads the
				// recommendations.
				isFirstLoading = true;
				data.clear();
				dataIds.clear();
				pageCount = 0;
				// The footer may have been removed when the list ran out of pages.
				if (list.getFooterViewsCount() == 0) {
					list.addFooterView(listFooter);
				}
				// listFootTextView is only built for the scroll footer, so it is touched only
				// outside page mode.
				if (loadingType != 2) {
					listFootTextView.setVisibility(View.VISIBLE);
					listFootLoading.setVisibility(View.GONE);
				}
				new TopicListTask(TopicListAct.this, TopicListAct.this, true)
				.addBackView(list).execute();
				//重新加载推荐信息
				new RecommendTask(TopicListAct.this, TopicListAct.this).execute();
			}
		});
		
		list = (ListView) findViewById(R.id.ztListView);
		list.setDivider(new ColorDrawable(Color.parseColor("#b3b6ba")));
		list.setDividerHeight(1);
		list.requestFocus();
		list.setFocusable(true);
		list.requestFocusFromTouch();
		list.setVerticalFadingEdgeEnabled(false);
        list.setFastScrollEnabled(true);
		
        loadingType = UPreference.getInt(this, "loadingType", 1);
        
		//底部加载更多
		initFooterView();
		
		// Dropping the cached adapter makes a newly created activity download in onStart instead
		// of reusing an old list.
		UCache.remove("array_adapter");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// A cached adapter, if present, is reused instead of downloading the first page again.
		arrayAdapter = (ArrayAdapter<String>)UCache.get("array_adapter");
		if(arrayAdapter == null)
			new TopicListTask(TopicListAct.this, TopicListAct.this, true)
			.addBackView(list).execute();
		else
			list.setAdapter(arrayAdapter);
	}
	
	protected void onResume() {
		Log.v("myLog", "TopicListAct onResume()..");
		if (dataIds == null)
			dataIds = (List<Integer>)UCache.get("dataIds");
		
		if(dataIds == null){
			isFirstLoading = true;
			UCache.remove("array_adapter");
		}
		
		// selected is set by a row click, so returning from a topic restores the tapped row's
		// position.
		if(selected){
			list.setSelection(selection);
			selected = false;
		}
		
		int lt = UPreference.getInt(this, "loadingType", 1);
		// When the stored mode differs from the one the footer was built for, the old footer is
		// removed before a new one is built, because initFooterView adds a new footer on every
		// call.
		if(loadingType != lt){
			listFootLoading.setVisibility(View.GONE);
			list.removeFooterView(listFooter);
			loadingType = lt;
			initFooterView();
			if(totalPage != 0 && loadingType == 2){
				if(pageNum != null)
					pageNum.setText("第"+(pageCount+1)+"页/共"+totalPage+"页");
				if(editText != null)
					editText.setText("");
			}
		}
		super.onRestart();
	}
	@Override
	protected void onPause() {
		Log.v("myLog", "TopicListAct onPause()..");
		// dataIds is saved to UCache; onResume reads it back only when the field is null.
		UCache.remove("dataIds");
		UCache.add("dataIds", dataIds);
		super.onStop();
	}

	/**
	 * 下载回调方法，完成页面数据展示
	 */
	public void downloadCallBack(Object[] bll) {
		tlBll = (TopicListBll) bll[0];

		if(isFirstLoading)// 初次加载
		{
			// The first page replaces both lists, gets a new adapter and click handler, and caches
			// the adapter for onStart.
			data = getData();
			dataIds = getDataIds();
			arrayAdapter = new ArrayAdapter<String>(
					TopicListAct.this, R.layout.zt_list_view_item,
					R.id.ztListViewTextId, data);
			list.setAdapter(arrayAdapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view,
						int row, long arg3) {
					selection = row;
					selected = true;
					Intent intent = new Intent(TopicListAct.this,
							PhoneRingDownloadByTopicAct.class);
					Bundle bl = new Bundle();
					bl.putString("topic", data.get(row));
					bl.putInt("unitId", dataIds.get(row));
					intent.putExtras(bl);
					TopicListAct.this.startActivity(intent);
				}
			});
			UCache.add("array_adapter", arrayAdapter);
		}
		else {
			// A result code of 0 is treated as being past the last page; in scroll mode the footer
			// is removed, so no further scroll loads fire.
			if (tlBll.mResult.mResultCode == 0) {
				MyUtil.showToast(this, "当前已经是最后一页！");
				if(loadingType != 2){
					list.removeFooterView(listFooter);
					listFootTextView.setVisibility(View.GONE);
					listFootLoading.setVisibility(View.GONE);
				}
			}
			else {
				// Page mode shows only the requested page; scroll mode appends to the list the
				// adapter was built on, so notifyDataSetChanged shows the new rows.
				if(loadingType == 2){
					data = getData();
					dataIds = getDataIds();
					arrayAdapter = new ArrayAdapter<String>(
							TopicListAct.this, R.layout.zt_list_view_item,
							R.id.ztListViewTextId, data);
					list.setAdapter(arrayAdapter);
				}else{
					if(data != null)
						data.addAll(getData());
					if(dataIds != null)
						dataIds.addAll(getDataIds());
					listFootTextView.setVisibility(View.VISIBLE);
					listFootLoading.setVisibility(View.GONE);
					arrayAdapter.notifyDataSetChanged();
				}
			}
		}
		// Rounds up: a total of 45 with a page size of 20 gives 2, and the remainder of 5 makes it
		// 3.
		if(tlBll.mPage != null && totalPage == 0){
			//计算总页数
			totalPage = tlBll.mPage.getTotal()/tlBll.mPage.getPagesize();
			if(tlBll.mPage.getTotal()%tlBll.mPage.getPagesize() != 0)
				totalPage++;
		}
		// In page mode the label shows the current page, the jump box is cleared and the list
		// scrolls back to the top.
		if(totalPage != 0 && loadingType == 2){
			if(pageNum != null)
				pageNum.setText("第"+(pageCount+1)+"页/共"+totalPage+"页");
			if(editText != null)
				editText.setText("");
			list.setSelection(0);
		}
	}

	/**
	 * 获取专题标题列表
	 * 
	 * @return 列表数据
	 */
	private List<String> getData() {
		List<String> list = new ArrayList<String>();
		// getData and getDataIds walk the same ztVoList in the same order, which keeps the two
		// lists aligned by index.
		for (int i = 0; i < tlBll.ztVoList.size(); i++) {
			list.add(tlBll.ztVoList.get(i).getTitle());
		}
		return list;
	}

	/**
	 * 获取unitId
	 */
	private List<Integer> getDataIds() {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < tlBll.ztVoList.size(); i++) {
			list.add(new Integer(tlBll.ztVoList.get(i).getUnitId()));
		}
		return list;
	}
	
	/**
	 * 加载方法，执行下载任务
	 */
	private void loading(boolean isShowDialog) {
		new TopicListTask(TopicListAct.this, TopicListAct.this, isShowDialog)
				.addBackView(list).execute();
	}

	/**
	 * 创建底部布局及滑动加载事件
	 */
	private void initFooterView() {
		// Each call inflates and adds a new footer and replaces listFooter. Page mode leaves
		// listFootTextView as it was, so it can be null when only page mode has run.
		if(loadingType == 2){
			//创建跳转式加载布局
			listFooter = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.panel_foot_button, null);
			listFootLoading = (LinearLayout)listFooter.findViewById(R.id.listFootLoading);
			pageNum = (TextView)listFooter.findViewById(R.id.pageNum);
			editText = (EditText)listFooter.findViewById(R.id.editText);
			Button go = (Button)listFooter.findViewById(R.id.editBtn);
			go.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only pages 1 to totalPage are accepted: with totalPage 3, "3" sets pageCount
					// to 2, "4" and "0" are refused, and non-numeric text fails to parse.
					String text = editText.getText().toString();
					if(text == null || text.length() == 0){
						MyUtil.showToast(TopicListAct.this, "请输入跳转页数");
					}else{
						int t = 0;
						try{
							t = Integer.parseInt(text);
						}catch(Exception e){
							MyUtil.showToast(TopicListAct.this, "请正确输入跳转页数");
							return;
						}
						if(t > totalPage){
							MyUtil.showToast(TopicListAct.this, "请输入小于总页数的数值");
						}
						else if(t<=0)
							MyUtil.showToast(TopicListAct.this, "请输入大于0的页数值");
						else{
							pageCount = t-1;
							isFirstLoading = false;
							loading(true);
						}
					}
				}
			});
			Button next = (Button)listFooter.findViewById(R.id.nextBtn);
			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The step is undone when it would leave the range: at pageCount 2 of 3 pages,
					// 3 >= 3, so it returns to 2.
					pageCount++;
					if(pageCount >= totalPage){
						MyUtil.showToast(TopicListAct.this, "当前已是最后一页");
						pageCount--;
					}else{
						isFirstLoading = false;
						loading(true);
					}
				}
			});
			Button pre = (Button)listFooter.findViewById(R.id.preBtn);
			pre.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Below page one the decrement is undone, so pageCount never goes under 0.
					pageCount--;
					if(pageCount < 0){
						MyUtil.showToast(TopicListAct.this, "当前已是第一页");
						pageCount++;
					}else{
						isFirstLoading = false;
						loading(true);
					}
				}
			});
		}else{
			//创建滚动式加载布局
			listFooter = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.list_foot_button, null);
			listFootTextView = (TextView) listFooter.findViewById(R.id.listFootTextView);
			listFootLoading = (LinearLayout) listFooter.findViewById(R.id.listFootLoading);
			if (myFootLoadingListener != null)
				listFootTextView.setOnClickListener(myFootLoadingListener);
			listFootLoading.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyUtil.showToast(TopicListAct.this, "正在加载，请耐心等待..");
				}
			});
		}
		//设置ListView滑动监听
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			// onScroll records the latest positions, and onScrollStateChanged checks them once the
			// scroll state changes.
			private int firstVisibleItem = 0;
            private int visibleItemCount = 0;
            private int totalItemCount = 0;
            //此方法在滑动过程中一直调用
            @Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				this.firstVisibleItem = firstVisibleItem;
				this.visibleItemCount = visibleItemCount;
				this.totalItemCount = totalItemCount;
			}
            //此方法在滑动结束后调用
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The bottom is reached when the last visible index meets the total, footer
				// included: first 3 plus 8 visible equals 11 items.
				if (totalItemCount != 0 && firstVisibleItem + visibleItemCount == totalItemCount)
					if (myFootLoadingListener != null && loadingType != 2){
						//若ListView滑到底部、设置了滑动监听事件、加载方式为滚动加载、TextView可视
						if(listFootTextView.getVisibility() == View.VISIBLE)
							//利用View传递
							myFootLoadingListener.onClick(view);
					}
			}
		});

		list.addFooterView(listFooter);
	}

	/** 列表底部按钮切换监听 */
	private View.OnClickListener myFootLoadingListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isFirstLoading = false;
			listFootTextView.setVisibility(View.GONE);
			listFootLoading.setVisibility(View.VISIBLE);
			pageCount++;//pageCount=0默认为第一次加载
			//调用下载任务
			loading(false);
		}
	};
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	Log.v("myLog","keyCode = "+keyCode);
		boolean handled = false;   
		// Only the back key is handled here; any other key goes to the parent activity, and its
		// result is returned.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			tryExit();
			handled = true;
		}else{
			handled = getParent().onKeyDown(keyCode, event);
		}
		return handled;
	}
	protected void tryExit() {
		//弹出是否取消提示
		MyDialog dialog = new MyDialog(getParent());
		dialog.setCustomTitle("提示")
		.setCustomMsg("确定现在要退出程序吗?")
		.setCustomIcon(R.drawable.dialog_icon)
		.setBackResource(R.color.bg);
		dialog.setOKButtonText(null,0,0).setOnOKClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MusicPlayerListener.getInstance().destory();
				exitSystem();
			}
		});
		dialog.setCancelButtonText(null,0,0).setOnCancelClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		dialog.show();
	}
}
