/*
 * Loads ad settings once per task instance in the background, storing the score-check and display
 * flags in AdGlobal. Then, on the UI thread, it fills the given view with ads and passes the
 * optional close listener along. Without a view only the settings are fetched.
 */
package solrano.ring.task;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.app.ads.bll.BllInit;
import com.app.ads.config.AdGlobal;
import com.app.common.task.BaseTask;

import solrano.ring.bll.AdsHandle;

public class LoadAdsTask extends BaseTask {

	private boolean isAdsInitLoaded = false;
	private ViewGroup adsVeiw = null;
	private View.OnClickListener onCloseAdsListener = null;

	public LoadAdsTask(Activity act, Context context, ViewGroup view,
			View.OnClickListener onCloseAdsListener) {
		super(act, context);
		adsVeiw = view;
		this.onCloseAdsListener = onCloseAdsListener;
	}

	public LoadAdsTask(Activity act, Context context, ViewGroup view) {
		this(act, context, view, null);
	}

	@Override
	protected String doInBackground(String... arg0) {
		// The flag is per instance, so each new task fetches the init data again.
		if (!isAdsInitLoaded) {
			BllInit bll = new BllInit();

			bll.getInitInfo(context, AdGlobal.getSoftId());
			AdGlobal.setToCheckScore(context, bll.isToCheckScore());
			AdGlobal.setDisplay(mAct, bll.isDisplay());

			isAdsInitLoaded = true;
		}
		return null;
	}

	/**
	 * Unlike the other tasks, it does not call super.onPostExecute.
	 */
	@Override
	protected void onPostExecute(String result) {
		if (adsVeiw != null)
			AdsHandle.loadIndexMyselfAds(
					mAct, adsVeiw, onCloseAdsListener);
	}
}
