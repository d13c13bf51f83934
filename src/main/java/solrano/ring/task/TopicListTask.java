/*
 * Requests one page of the topic list in the background, using the page number held by
 * TopicListAct. On the UI thread a null result gives a busy toast. Otherwise the result goes to
 * the activity's downloadCallBack only when CResult reports success, and a failed result triggers
 * no callback here.
 */
package solrano.ring.task;

import android.app.Activity;
import android.content.Context;

import com.app.common.bll.CResult;

import solrano.ring.TopicListAct;
import solrano.ring.bll.TopicListBll;
import solrano.ring.util.MyUtil;
import solrano.ring.util.StaticData;

public class TopicListTask extends Task {
	private TopicListBll tlBll = null;
	private String url = StaticData.DOMAIN_PATH + "topiclist.aspx";
	private TopicListAct tlAct = null;

	public TopicListTask(Activity mAct, Context context, boolean isShowDialog) {
		super(mAct, context, isShowDialog);
		tlAct = (TopicListAct) mAct;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (tlBll == null) {
			MyUtil.showToast(tlAct, "网络正忙，请稍后重试！");
		} else {
			if (CResult.isSuccess(tlAct, tlBll.mResult)) {
				tlAct.downloadCallBack(new Object[] { tlBll });
			}
		}
	}

	/**
	 * 请求网络，获取专题列表
	 */
	@Override
	protected String doInBackground(String... params) {
		tlBll = TopicListBll.getInstance().getInfo(mAct, url,
				tlAct.pageCount);
		return null;
	}
}
