/*
 * Loads one page of ring data for PhoneRingDownloadMainAct. setUrl and setLoadingParam must be
 * called before execute, and the page number is read from act.pageCount in the background. A null
 * result shows a "network busy" toast. A successful CResult is handed to act.downloadCallBack
 * wrapped in a one-element array.
 */
package solrano.ring.task;

import android.util.Log;

import com.app.common.bll.CResult;

import solrano.ring.PhoneRingDownloadMainAct;
import solrano.ring.bll.PhoneRingDownloadBll;
import solrano.ring.util.MyUtil;

public class LoadingTask extends Task {

	private PhoneRingDownloadBll prdb = null;
	private String url = null;
	private String param = null;
	private PhoneRingDownloadMainAct act = null;

	public LoadingTask(PhoneRingDownloadMainAct act, boolean isShowDialog) {
		super(act, act.dialogShowContext, isShowDialog);
		this.act = act;
	}

	@Override
	protected String doInBackground(String... arg0) {
		prdb = PhoneRingDownloadBll.getInstance().getInfo(mAct, url, param, act.pageCount);
		Log.v("myLog", "loading .. pageCount = " + act.pageCount );
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.v("myLog", prdb==null?"prdb is null":"prdb not null");
		if (prdb == null) {
			MyUtil.showToast(act.dialogShowContext, "网络正忙，请稍后重试！");
		} else {
			// CResult.isSuccess decides whether the page is delivered; on failure the activity is
			// not called back.
			if (CResult.isSuccess(act.dialogShowContext, prdb.mResult)) {
				act.downloadCallBack(new Object[] { prdb });
			}
			// Runs whether or not the result succeeded, and reads prdb.mPage.
			Log.v("myLog", "post .. pageCount = " + prdb.mPage.getP() );
		}
	}

	public LoadingTask setUrl(String url ){
		this.url = url;
		return this;
	}
	
	public LoadingTask setLoadingParam(String param ){
		this.param = param;
		return this;
	}
	
}
