/*
 * Search results page. createView loads the search layout, fills the search bar with the "keyword"
 * extra, and wires the search button, the return button and a format-filter dialog. Every onStart
 * calls reFreshListView, which resets paging, takes the keyword from the bar and loads the first
 * page with typeid and the encoded word. doAfterCallBack then adds the result total on the first
 * load. The filter dialog uses the cached "phone_type_list_adapter", or starts PhoneRingTypeTask
 * to fill typeList when that cache is empty. Picking a row sets typeId from typeIds and searches
 * again.
 */
package solrano.ring;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.app.common.utils.UCache;

import solrano.ring.bll.PhoneRingDownloadBll;
import solrano.ring.task.LoadingTask;
import solrano.ring.task.PhoneRingTypeTask;
import solrano.ring.util.MyUtil;
import solrano.ring.util.StaticData;
import solrano.ring.view.MyDialog;
import solrano.ring.view.SearchBar;

/**
 * 搜索下载页
 * 
 * */
public class PhoneRingDownloadBySearchAct extends PhoneRingDownloadMainAct {
	/**
	 * loading() appends "&typeid=" and "&word=" to this endpoint.
	 */
	private String url = StaticData.DOMAIN_PATH + "search1.aspx";

	public String keyword = null;
	/**
	 * Stays 0 until the user picks a format in the dialog.
	 */
	public int typeId = 0;
	/**
	 * Must line up with the rows of the type adapter, so row r maps to typeIds[r].
	 */
	public int[] typeIds = null;

	private SearchBar mSearchBar = null;
	public TextView searchResult = null;
	private Button selectTypeBut = null;
	public ListView typeList = null;
	public MyDialog aDialog = null;

	protected void loading(boolean newFlag) {
		// The keyword is user text, so it is URL-encoded before being placed in the query string,
		// where spaces or non-ASCII characters would otherwise break it.
		String encodeWord = MyUtil.encodeUrl(keyword);
		new LoadingTask(this, newFlag).setUrl(url)
				.setLoadingParam("&typeid=" + typeId + "&word=" + encodeWord)
				.addBackView(listView).execute();
	}

	@Override
	public void createView() {
		super.createView();
		setContentView(R.layout.search_list_view);

		mSearchBar = (SearchBar) findViewById(R.id.searchbar);

		Intent intent = getIntent();
		// Read once at creation; later searches take the keyword from the search bar instead.
		keyword = intent.getExtras().getString("keyword");
		mSearchBar.keyWord.setText(keyword);

		mSearchBar.searchBut
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						reFreshListView();
					}
				});

		mSearchBar.mButtonRight
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.v("myLog", "mButtonRight click!");
						PhoneRingDownloadBySearchAct.this.finish();
					}
				});

		searchResult = (TextView) findViewById(R.id.searchResult);
		selectTypeBut = (Button) findViewById(R.id.searchByTypeBut);
		selectTypeBut
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A new dialog is built on every click, on dialogShowContext, which is
						// this activity.
						aDialog = new MyDialog(dialogShowContext);
						aDialog.setCustomTitle("选择格式搜索")
								.setCustomIcon(R.drawable.bi_set)
								.setBackResource(R.color.bg);

						typeList = aDialog.getListView();
						@SuppressWarnings("unchecked")
						ArrayAdapter<String> arrayAdapter = (ArrayAdapter<String>) UCache
								.get("phone_type_list_adapter");
						// On a cache miss the task is given typeList to fill, and this branch does
						// not show the dialog.
						if (arrayAdapter == null) {
							new PhoneRingTypeTask(
									PhoneRingDownloadBySearchAct.this, mContext)
									.addBackView(typeList).execute();
						} else {
							typeList.setAdapter(arrayAdapter);
							// 响应用户选择不同的格式;
							typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int row, long arg3) {
									Log.v("myLog",
											"typeId = " + typeIds[row]);
									aDialog.dismiss();

									// The new filter applies through reFreshListView, which
									// restarts at page one. For example, row 2 sets typeId to
									// typeIds[2].
									typeId = typeIds[row];
									reFreshListView();
								}
							});

							aDialog.show();
						}
					}
				});

		listView = (ListView) findViewById(R.id.searchListView);
		// 一上来不拉出键盘来;
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("myLog", "onCreate .. ");
		mContext = this;
		dialogShowContext = mContext;
		myAdapterName = "phone_ring_download_by_search_adapter";
		// Both the result adapter and the format list are cleared so each new page starts with
		// fresh data.
		UCache.remove(myAdapterName);
		UCache.remove("phone_type_list_adapter");
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Unlike the topic and type pages, this page never reuses a cached adapter, so every start
		// reruns the search.
		reFreshListView();
	}

	// 在数据加载完毕后，显示搜索结果总数
	// 样子 ==> 搜索"关键字"结果 共 * 首
	public void doAfterCallBack(PhoneRingDownloadBll prdb) {
		super.doAfterCallBack(prdb);

		// Only the first page sets the total. For keyword "abc" with 25 hits it shows 搜索"abc"结果
		// 共25首.
		if (prdb != null && prdb.mPage != null && this.isFirstLoading) {
			searchResult
					.setText("搜索\"" + keyword + "\"结果 共" + prdb.mPage.getTotal()
							+ "首");
		}
	}

	// 刷新列表
	public void reFreshListView() {
		// Paging state is reset so the next load starts again at page one, with its own page count.
		pageCount = 0;
		totalPage = 0;
		isFirstLoading = true;
		// These lists are cleared together with the paging counters so nothing from the previous
		// result set carries over.
		positionList.clear();
		progressBarList.clear();
		timeList.clear();

		showFooterAgain();

		String kw = mSearchBar.keyWord.getText().toString();
		// When the box is empty a toast is shown, but the previous keyword stays and the load
		// still runs with it.
		if (kw != null && kw.length() > 0) {
			keyword = kw;
		} else {
			MyUtil.showToast(mContext, "请输入搜索关键字");
		}
		// The header shows no count until doAfterCallBack adds the total.
		searchResult.setText("搜索\"" + keyword + "\"结果");
		searchResult.setTextSize(14.0f);
		searchResult.setTextColor(Color.BLACK);
		searchResult.setPadding(5, 5, 5, 5);
		loading(true);

		Log.v("myLog", "myAdapter = " + myAdapter);
	}
}
