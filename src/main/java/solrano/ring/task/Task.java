/*
 * Adds an optional loading dialog to BaseTask. When the flag is set at construction, execute shows
 * the dialog after starting the work, and onPostExecute dismisses it after the base handling has
 * run.
 */
package solrano.ring.task;

import android.app.Activity;
import android.content.Context;

import com.app.common.task.BaseTask;

import solrano.ring.view.LoadingDialog;

public class Task extends BaseTask {

	/**
	 * Only the three-argument constructor can set this; the other two leave it false, so
	 * showDialog and hidenDialog do nothing for those tasks.
	 */
	private boolean isShowDialog = false;// 默认不显示界面
	protected LoadingDialog mDialog = null;

	public Task(Activity activity, Context context) {
		super(activity, context);
	}

	public Task(Activity activity, Context context, boolean isShowDialog) {
		super(activity, context);
		this.isShowDialog = isShowDialog;
	}

	public Task(Context context) {
		super(context);
	}
	
	@Override
	public void execute() {
		super.execute();
		if (isShowDialog){
			showDialog();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (isShowDialog){
			hidenDialog();
		}
	}

	/**
	 * 显示等待界面
	 */
	public void showDialog() {
		if (isShowDialog) {
			if (mDialog == null) {
				mDialog = new LoadingDialog(context);
			}
			mDialog.show();
		}
	}

	/**
	 * 隐藏等待界面
	 */
	public void hidenDialog() {
		if (isShowDialog) {
			mDialog.dismiss();
		}
	}
}
