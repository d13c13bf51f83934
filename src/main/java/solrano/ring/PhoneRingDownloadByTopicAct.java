/*
 * Paged ringtone list for one topic. createView reads "unitId" and "topic" from the intent extras,
 * puts the topic in the title bar, and makes the right title button close the page. loading()
 * requests tlist1.aspx with that unit id. onCreate clears the cached adapter, so the first onStart
 * loads from the server and later starts reuse the cached adapter.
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
 * 专题 分页下载页
 * 
 * */
public class PhoneRingDownloadByTopicAct extends PhoneRingDownloadMainAct {
	/**
	 * loading() appends the id, so unitId 7 requests "&unitid=7".
	 */
	private String url = StaticData.DOMAIN_PATH + "tlist1.aspx";
	/**
	 * Holds 0 until createView reads the extra.
	 */
	public int unitId = 0;

	protected void loading(boolean newFlag) {
		new LoadingTask(this, newFlag).setUrl(url)
				.setLoadingParam("&unitid=" + unitId).addBackView(listView)
				.execute();
	}

	@Override
	public void createView() {
		super.createView();
		setContentView(R.layout.zt_list_view);
		mTitle = (TitleBar) findViewById(R.id.titlebar);

		Intent intent = getIntent();
		Bundle bl = intent.getExtras();
		// Bundle.getInt returns 0 when the "unitId" key is absent.
		unitId = bl.getInt("unitId");
		String topic = bl.getString("topic");

		mTitle.mButtonLeft.setText(topic);
		mTitle.mButtonRight
				.setBackgroundResource(R.drawable.bg_button_return);
		mTitle.mButtonRight
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.v("myLog", "mButtonRight click!");
						PhoneRingDownloadByTopicAct.this.finish();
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
		myAdapterName = "phone_ring_download_by_topic_adapter";
		// Clearing the key at creation means a newly opened topic does not show a previous topic's
		// cached list.
		UCache.remove(myAdapterName);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// 1. 缓存中加载 Adapter
		myAdapter = (MyAdapter) UCache.get(myAdapterName);

		// 2. 判断是否要 处理加载操作
		if (myAdapter == null) {
			// Cache miss, so the first page is fetched; on a hit the cached adapter is rebound
			// with no request.
			loading(true);
			Log.v("myLog", "myAdapter = " + myAdapter);
		} else {
			listView.setAdapter(myAdapter);
			listView.setOnItemClickListener(new MyOnItemClickListener(this));
		}
	}
}
