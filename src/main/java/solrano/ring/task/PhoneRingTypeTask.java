/*
 * Fetches the ring category list in the background and, back on the UI thread, turns it into a
 * pick-list dialog on the search-download screen. doInBackground stores the parsed result in
 * ptBll, and onPostExecute builds the labels and the matching typeIds array through getData, so
 * getData must run before any row click reads typeIds. Picking a row writes that row's id into the
 * activity and refreshes its list. The adapter is also cached under a fixed key, and the id array
 * is handed to the activity for later use.
 */
package solrano.ring.task;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.app.common.utils.UCache;

import solrano.ring.PhoneRingDownloadBySearchAct;
import solrano.ring.R;
import solrano.ring.bll.PhoneRingTypeBll;
import solrano.ring.util.MyUtil;
import solrano.ring.util.StaticData;

/**
 * 整个任务的线程：获取当前的分类的列表
 */
public class PhoneRingTypeTask extends Task {
	private String url = StaticData.DOMAIN_PATH + "datlist.aspx";

	private PhoneRingTypeBll ptBll = null;
	private PhoneRingDownloadBySearchAct prAct = null;

	/**
	 * Parallel to the adapter labels: index r holds the category id for row r, and row 0 holds id
	 * 0 for the "all" entry.
	 */
	private int[] typeIds = null;

	public PhoneRingTypeTask(Activity mAct, Context context) {
		super(mAct, context, true);
		prAct = (PhoneRingDownloadBySearchAct) mAct;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (ptBll == null) {
			MyUtil.showToast(prAct, "网络正忙，请稍后重试！");
		} else {
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
					context, R.layout.zt_list_view_item, R.id.ztListViewTextId,
					getData());
			prAct.typeList.setAdapter(arrayAdapter);
			prAct.typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view,
						int row, long arg3) {
					// 第0行是“全部”，名称取自适配器而不是分类列表
					Log.v("myLog", "typeId = " + typeIds[row]
							+ " ,typeName = "
							+ adapter.getItemAtPosition(row));
					prAct.aDialog.dismiss();
					prAct.typeId = typeIds[row];
					prAct.reFreshListView();
				}
			});
			prAct.aDialog.show();

			UCache.add("phone_type_list_adapter", arrayAdapter);
			prAct.typeIds = typeIds;
		}
	}

	/**
	 * 请求网络，获取当前的分类列表
	 */
	@Override
	protected String doInBackground(String... params) {
		ptBll = PhoneRingTypeBll.getInfo(mAct, url);
		return null;
	}

	/**
	 * 填充适配器的数据，第0项为“全部”
	 */
	private String[] getData() {
		// Both arrays are one longer than the category list so index 0 can hold "all"; with 3
		// categories they get length 4, and category i lands at index i + 1.
		String[] types = new String[ptBll.phoneRingTypeList.size() + 1];
		typeIds = new int[ptBll.phoneRingTypeList.size() + 1];
		types[0] = "全部";
		typeIds[0] = 0;
		for (int i = 0; i < ptBll.phoneRingTypeList.size(); i++) {
			types[i + 1] = ptBll.phoneRingTypeList.get(i).getDatName();
			typeIds[i + 1] = ptBll.phoneRingTypeList.get(i).getDatId();
		}
		return types;
	}

}
