/*
 * Fetches banner data in the background from a fixed URL through GuangGaoBll, then passes the
 * result, which may be null, to the listener on the UI thread. setListener returns the task so it
 * can be chained before execute; with no listener the result is dropped.
 */
package solrano.ring.task;

import android.content.Context;
import android.util.Log;

import solrano.ring.bll.GuangGaoBll;

public class GuangGaoTask extends Task {
	/** 广告条 **/
	private static final String url = "http://client.example/cpic/initdata.aspx";

	private GuangGaoBll tlBll;

	private GuangGaoOver listener;

	private Context mContext;
	
	public GuangGaoTask(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onPostExecute(String _result) {
		super.onPostExecute(_result);
		if (listener != null) {
			Log.v("HXYTASK", "onPostExecute" + tlBll);
			listener.onOver(tlBll);
		}
	}

	@Override
	protected String doInBackground(String... params) {
		tlBll = GuangGaoBll.getInstance().getInfo(mContext, url);
		return null;
	}

	public GuangGaoTask setListener(GuangGaoOver listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * 结束时接口返回
	 * */
	public interface GuangGaoOver {
		public void onOver(GuangGaoBll downLoadBLL);
	}
}
