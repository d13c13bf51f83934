/*
 * Paged ringtone list for one category. createView reads "typeId" and "typeName" from the extras,
 * shows the name plus "铃声" in the title bar, and makes the right title button close the page.
 * loading() requests typeringlist1.aspx with that type id. onCreate clears the cached adapter, so
 * the first onStart fetches from the server and later starts reuse the cached adapter.
 */
package solrano.ring;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.app.common.utils.UCache;
import com.app.common.view.TitleBar;

import solrano.ring.adapter.MyAdapter;
import solrano.ring.listener.MyOnItemClickListener;
import solrano.ring.task.LoadingTask;
import solrano.ring.util.StaticData;

/**
 * 分类 分页下载页
 * 
 * */
public class PhoneRingDownloadByTypeAct extends PhoneRingDownloadMainAct {
	/**
	 * Holds 0 until createView reads the extra; Bundle.getInt also gives 0 when the key is absent.
	 */
	private int typeId = 0;
	/**
	 * loading() appends the id, so typeId 3 requests "&typeid=3".
	 */
	private String url = StaticData.DOMAIN_PATH + "typeringlist1.aspx";

	protected void loading(boolean newFlag) {
		new LoadingTask(this, newFlag).setUrl(url)
				.setLoadingParam("&typeid=" + typeId).addBackView(listView)
				.execute();
	}

	@Override
	public void createView() {
		super.createView();
		setContentView(R.layout.zt_list_view);
		mTitle = (TitleBar) findViewById(R.id.titlebar);

		Intent intent = getIntent();
		Bundle bl = intent.getExtras();
		typeId = bl.getInt("typeId");
		String typeName = bl.getString("typeName");

		// A category named X is shown as "X铃声".
		mTitle.mButtonLeft.setText(typeName + "铃声");
		mTitle.mButtonRight
				.setBackgroundResource(R.drawable.bg_button_return);
		mTitle.mButtonRight
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.v("myLog", "mButtonRight click!");
						PhoneRingDownloadByTypeAct.this.finish();
					}
				});
		listView = (ListView) findViewById(R.id.ztListView);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("myLog", "onCreate .. ");
		mContext = this;
		dialogShowContext = mContext;
		myAdapterName = "phone_ring_download_by_type_adapter";
		// Clearing the key at creation means a newly opened category does not show a previous
		// category's cached list.
		UCache.remove(myAdapterName);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// 1. 缓存中加载 Adapter
		myAdapter = (MyAdapter) UCache.get(myAdapterName);

		// 2. 判断是否要处理加载操作
		if (myAdapter == null) {
			// Cache miss, so the first page is fetched; on a hit the cached adapter and item-click
			// listener are rebound with no request.
			loading(true);
			Log.v("myLog", "myAdapter = " + myAdapter);
		} else {
			listView.setAdapter(myAdapter);
			listView.setOnItemClickListener(new MyOnItemClickListener(this));
		}
	}

}
