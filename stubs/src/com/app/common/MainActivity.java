/*
 * A small working replacement of the maker's library class com.app.common.MainActivity (the
 * original cannot be had), written from what the app's callers use.
 */
package com.app.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.app.common.view.TitleBar;

/**
 * Activity that builds its views in createView() and receives messages in handleMsg().
 */
public class MainActivity extends Activity {

	protected TitleBar mTitle = null;

	/** Delivers every message on the main thread to handleMsg. */
	protected Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			handleMsg(msg.what, msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createView();
	}

	/** Builds the screen's views; called right after super.onCreate. */
	public void createView() {
	}

	/** Handles a message sent through mHandler. */
	protected void handleMsg(int what, Message msg) {
	}
}
