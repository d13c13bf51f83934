/*
 * A small working replacement of the maker's library class com.app.common.task.BaseTask (the
 * original cannot be had), written from what the app's callers use.
 */
package com.app.common.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

/**
 * Background task: doInBackground runs on a worker thread, onPostExecute then on the main thread.
 */
public class BaseTask {

	protected Activity mAct = null;
	protected Context context = null;
	/** The view this task works for. */
	private View mBackView = null;

	public BaseTask(Context context) {
		this.context = context;
		if (context instanceof Activity) {
			this.mAct = (Activity) context;
		}
	}

	public BaseTask(Activity act, Context context) {
		this.mAct = act;
		this.context = context;
	}

	public BaseTask addBackView(View v) {
		mBackView = v;
		return this;
	}

	/** Starts the task; call it on the main thread. */
	public void execute() {
		new Worker().execute();
	}

	protected String doInBackground(String... params) {
		return null;
	}

	protected void onPostExecute(String result) {
	}

	private class Worker extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return BaseTask.this.doInBackground(params);
		}

		@Override
		protected void onPostExecute(String result) {
			BaseTask.this.onPostExecute(result);
		}
	}
}
