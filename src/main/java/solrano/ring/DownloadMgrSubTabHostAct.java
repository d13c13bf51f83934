/*
 * Builds a three-tab strip inside an ActivityGroup, where each tab embeds a child activity through
 * the group's local activity manager. The first two tabs run PhoneRingDownloadMgrAct and the third
 * runs MyDownloadManagerAct. Each intent carries its tab index as the "flag" extra, so the two
 * PhoneRingDownloadMgrAct tabs receive 0 and 1.
 */
package solrano.ring;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * 音乐库下的子选项卡：正在下载（flag 0）、已下载（flag 1）、下载管理
 */
public class DownloadMgrSubTabHostAct extends ActivityGroup {
	private String[] tabTitle = { "正在下载", "已下载", "下载管理" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_tab);

		TabHost tabHost = (TabHost) findViewById(R.id.myTabHost);
		// Intent-based tab content needs the local activity manager passed to setup before any
		// addTab call.
		tabHost.setup(this.getLocalActivityManager());
		for (int i = 0; i < tabTitle.length; i++) {
			View tabView = LayoutInflater.from(this).inflate(
					R.layout.sub_tab_tabs, null);
			TextView tv = (TextView) tabView.findViewById(R.id.tabText);
			tv.setText(tabTitle[i]);
			// With three titles, indices 0 and 1 pick PhoneRingDownloadMgrAct and index 2 picks
			// MyDownloadManagerAct.
			Intent intent = new Intent(this, i < 2 ? PhoneRingDownloadMgrAct.class
					: MyDownloadManagerAct.class);
			intent.putExtra("flag", i);
			tabHost.addTab(tabHost.newTabSpec(tabTitle[i])
					.setIndicator(tabView).setContent(intent));
		}
	}
}
