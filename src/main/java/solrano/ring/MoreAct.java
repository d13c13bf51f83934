/*
 * Shows the "more" screen: a title bar whose right button closes the activity, and three rows that
 * open the settings screen, start an update check or open the feedback screen. Each click handler
 * works on its own, and no state is shared between them.
 */
package solrano.ring;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.app.common.Activity;
import com.app.common.view.TitleBar;

import solrano.ring.task.CheckUpdateTask;

/**
 * 更多：设置、检查更新、意见反馈
 */
public class MoreAct extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_more);

		TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar);
		// The left button is used only to show the screen's title text.
		titleBar.mButtonLeft.setText("更多");
		// The right button is given the return background and finishes the activity, which brings
		// back whatever screen started it.
		titleBar.mButtonRight.setBackgroundResource(R.drawable.bg_button_return);
		titleBar.mButtonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MoreAct.this, SettingAct.class));
			}
		});
		findViewById(R.id.checkupdate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new task object is built on every click, with this activity passed as both of
				// its first two arguments.
				new CheckUpdateTask(MoreAct.this, MoreAct.this, true).execute();
			}
		});
		findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MoreAct.this, ProposeAct.class));
			}
		});
	}
}
