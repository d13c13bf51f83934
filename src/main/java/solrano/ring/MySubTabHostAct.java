/*
 * Builds a four-tab inner tab bar for the hot-ringtone section, where each tab's content is an
 * activity run inside this group. The loop index 1 to 4 chooses the label and target activity.
 * Tabs 1 and 2 both open PhoneRingDownloadAct and differ only by a "flag" extra of 1 or 2. Tabs 3
 * and 4 open the recommend and rank activities with no extras.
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
 * 热门下的子选项卡
 * 
 * */
public class MySubTabHostAct extends ActivityGroup {
	/**
	 * Assigned once in onCreate from the sub_tab layout and used only there.
	 */
	private TabHost mySubTabHost = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_tab);

		mySubTabHost = (TabHost) findViewById(R.id.myTabHost);
		// A TabHost must be given the group's LocalActivityManager before tabs with Intent content
		// are added; without it addTab throws IllegalStateException.
		mySubTabHost.setup(this.getLocalActivityManager());
		for (int i = 1; i < 5; i++) {
			// Each tab gets its own newly inflated indicator, because one view instance cannot
			// serve as the indicator of two tabs.
			View tabView = LayoutInflater.from(this).inflate(
					R.layout.sub_tab_tabs, null);

			switch (i) {
			case 1: {
				TextView tv = (TextView) tabView.findViewById(R.id.tabText);
				tv.setText("最新");
				Intent intent = new Intent(this, PhoneRingDownloadAct.class);
				Bundle bl = new Bundle();
				// PhoneRingDownloadAct sends this value as "&flag=1" and shows its recommend
				// header only when it is 1.
				bl.putInt("flag", 1);
				intent.putExtras(bl);
				mySubTabHost.addTab(mySubTabHost.newTabSpec("最新")
						.setIndicator(tabView).setContent(intent));
			}
				break;
			case 2: {
				TextView tv = (TextView) tabView.findViewById(R.id.tabText);
				tv.setText("最热");

				Intent intent = new Intent(this, PhoneRingDownloadAct.class);
				Bundle bl = new Bundle();
				bl.putInt("flag", 2);
				intent.putExtras(bl);

				mySubTabHost.addTab(mySubTabHost.newTabSpec("最热")
						.setIndicator(tabView).setContent(intent));
			}
				break;
			case 3: {
				Intent intent = new Intent(this,
						PhoneRingDownloadRecommendAct.class);
				TextView tv = (TextView) tabView.findViewById(R.id.tabText);
				tv.setText("推荐");
				mySubTabHost.addTab(mySubTabHost.newTabSpec("推荐")
						.setIndicator(tabView).setContent(intent));
			}
				break;
			case 4: {
				Intent intent = new Intent(this,
						PhoneRingDownloadRankAct.class);
				TextView tv = (TextView) tabView.findViewById(R.id.tabText);
				tv.setText("排行");
				mySubTabHost.addTab(mySubTabHost.newTabSpec("排行")
						.setIndicator(tabView).setContent(intent));
			}
				break;
			default: {
				TextView tv = (TextView) tabView.findViewById(R.id.tabText);
				tv.setText("最新");
				Intent intent = new Intent(this, PhoneRingDownloadAct.class);
				Bundle bl = new Bundle();
				bl.putInt("flag", 1);
				intent.putExtras(bl);
				mySubTabHost.addTab(mySubTabHost.newTabSpec("最新")
						.setIndicator(tabView).setContent(intent));
			}
				break;
			}
		}
	}
}
