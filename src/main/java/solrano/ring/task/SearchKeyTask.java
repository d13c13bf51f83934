/*
 * Loads the popular search keywords in the background while the loading dialog shows, then fills
 * the keyword view on the search screen. Each keyword click copies the clicked text into the
 * search bar before calling search, so the search runs on that text. The refresh button is made
 * visible only after a non-null result.
 */
package solrano.ring.task;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import solrano.ring.SearchAct;
import solrano.ring.bll.SearchKeyBll;
import solrano.ring.util.MyUtil;
import solrano.ring.util.StaticData;

/**
 * 搜索界面“大家都在搜”
 */
public class SearchKeyTask extends Task {
	private String url = StaticData.DOMAIN_PATH + "keyword.aspx";

	private SearchAct sa = null;
	private SearchKeyBll skBll = null;

	public SearchKeyTask(Activity act, Context context) {
		super(act, context, true);
		sa = (SearchAct) act;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (skBll == null) {
			MyUtil.showToast(sa, "网络正忙，请稍后重试！");
		} else {
			sa.searchKeys.setClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView tv = (TextView) v;
					Log.v("myLog", "tv = " + tv.getText());
					sa.searchBar.keyWord.setText(tv.getText());
					sa.search();
				}
			});
			sa.searchKeys.setKeys(getData());
			sa.refreshSerchKeysButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 请求网络，获取搜索关键字列表
	 */
	@Override
	protected String doInBackground(String... params) {
		skBll = SearchKeyBll.getInfo(mAct, url);
		return null;
	}

	/**
	 * 取出关键字列表
	 */
	private String[] getData() {
		// The array has exactly the list's length, so an empty list gives an empty array and no
		// keys.
		String[] searchKeys = new String[skBll.searchKeyVOList.size()];
		for (int i = 0; i < skBll.searchKeyVOList.size(); i++) {
			searchKeys[i] = skBll.searchKeyVOList.get(i).getKeyword();
		}
		return searchKeys;
	}

}
