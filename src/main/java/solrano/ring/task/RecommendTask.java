/*
 * Loads the recommended ring list in the background without a loading dialog. Back on the UI
 * thread it shows a busy toast when nothing came back; otherwise it passes the result, wrapped in
 * a one-element array, to downloadCallBack1, but only when the owning activity is a
 * PhoneRingDownloadAct.
 */
package solrano.ring.task;

import android.app.Activity;
import android.content.Context;

import solrano.ring.PhoneRingDownloadAct;
import solrano.ring.bll.RecommendBll;
import solrano.ring.util.MyUtil;
import solrano.ring.util.StaticData;

/**
 * 推荐铃声任务
 */
public class RecommendTask extends Task {
	private String url = StaticData.DOMAIN_PATH + "UnitList.aspx";

	private Activity act = null;
	private RecommendBll reBll = null;

	public RecommendTask(Activity activity, Context context) {
		super(activity, context, false);
		this.act = activity;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (reBll == null) {
			MyUtil.showToast(act, "网络正忙，请稍后重试！");
		} else {
			if (act instanceof PhoneRingDownloadAct) {
				// 把推荐数据交给界面更新
				((PhoneRingDownloadAct) act).downloadCallBack1(new Object[]{reBll});
			}
		}
	}

	/**
	 * 请求网络，获取推荐列表
	 */
	@Override
	protected String doInBackground(String... params) {
		reBll = RecommendBll.getInfo(mAct, url);
		return null;
	}
}
