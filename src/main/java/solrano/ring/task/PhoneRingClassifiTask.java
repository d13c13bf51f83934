/*
 * Fetches the ring category list and hands it to TableAct, which must be the activity passed in
 * because the constructor casts it. doInBackground calls PhoneRingClassifiBll, and onPostExecute
 * either shows a "network busy" toast when the result is null or copies names and ids into the
 * activity and calls initView. getTableRow builds a three-cell row of coloured labels.
 */
package solrano.ring.task;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import solrano.ring.TableAct;
import solrano.ring.bll.PhoneRingClassifiBll;
import solrano.ring.util.MyUtil;
import solrano.ring.util.StaticData;

public class PhoneRingClassifiTask extends Task {

	/**
	 * Built when the task is constructed, so a DOMAIN_PATH changed later affects only tasks
	 * created afterwards.
	 */
	private String url = StaticData.DOMAIN_PATH + "typelist.aspx";
	private PhoneRingClassifiBll pcBll = null;
	private TableAct tAct = null;
	private int[] typeIds = null;
	/**
	 * Two colour rows that alternate by row parity and are read cell by cell.
	 */
	private int[][] colors = { { Color.BLACK, Color.WHITE, Color.BLACK }, { Color.WHITE, Color.BLACK, Color.WHITE } };

	public PhoneRingClassifiTask(Activity act, Context context) {
		super(act, context, true);
		tAct = (TableAct) act;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (pcBll == null) {
			MyUtil.showToast(tAct, "网络正忙，请稍后重试！");
		} else {
			tAct.typeNames = getData();
			tAct.typeIds = typeIds;
			tAct.initView();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		pcBll = PhoneRingClassifiBll.getInfo(mAct, url);
		return null;
	}

	/**
	 * Fills names and the typeIds field as parallel arrays, so index i in both refers to the same
	 * category; an empty list gives empty arrays.
	 */
	private String[] getData() {
		String[] typeNames = new String[pcBll.phoneRingClassifiList.size()];
		typeIds = new int[pcBll.phoneRingClassifiList.size()];
		for (int i = 0; i < pcBll.phoneRingClassifiList.size(); i++) {
			typeNames[i] = pcBll.phoneRingClassifiList.get(i).getTypeName();
			typeIds[i] = pcBll.phoneRingClassifiList.get(i).getTypeId();
		}
		return typeNames;
	}

	public TableRow getTableRow(int row) {
		TableRow tableRow = new TableRow(tAct);
		tableRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		for (int i = 0; i < 3; i++) {
			TextView tv = new TextView(tAct);
			tv.setText("短信");
			// Row 0 uses white, black, white text on black, white, black backgrounds; row 1 swaps
			// them, giving a checkerboard.
			int textColorRow = (row + 1) % 2;
			int backColorRow = row % 2;
			tv.setTextColor(colors[textColorRow][i]);
			tv.setBackgroundColor(colors[backColorRow][i]);
			tv.setGravity(Gravity.CENTER);
			// Each cell has fixed pixel dimensions of 130 by 110 and the fixed text "短信".
			tv.setWidth(130);
			tv.setHeight(110);
			tableRow.addView(tv);
		}
		return tableRow;
	}
}
