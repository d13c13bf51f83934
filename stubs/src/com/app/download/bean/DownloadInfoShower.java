/*
 * A small working replacement of the maker's download library class
 * com.app.download.bean.DownloadInfoShower (the original cannot be had), written from what the
 * app's callers use.
 */
package com.app.download.bean;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * One row of the download screen: the file name, a progress bar and the state with the sizes.
 */
public class DownloadInfoShower extends LinearLayout {
	private TextView mName;
	private ProgressBar mProgress;
	private TextView mInfo;

	public DownloadInfoShower(Context context) {
		super(context);
		setOrientation(VERTICAL);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad / 2, pad, pad / 2);

		mName = new TextView(context);
		mName.setTextColor(Color.BLACK);
		mName.setTextSize(16);
		mName.setSingleLine(true);
		addView(mName, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mProgress.setMax(100);
		addView(mProgress, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mInfo = new TextView(context);
		mInfo.setTextColor(Color.DKGRAY);
		mInfo.setTextSize(12);
		addView(mInfo, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** Shows the seed's name, progress and state. */
	public void updata(FileSeed seed) {
		long size = seed.getFileSize();
		long loaded = seed.isState(8) && size > 0 ? size : seed.getLoadedSize();
		mName.setText(seed.getFileName());
		mProgress.setProgress(size > 0 ? (int) (loaded * 100 / size) : 0);
		mInfo.setText(stateText(seed) + "  " + loaded / 1024 + "kb/" + size / 1024 + "kb");
	}

	private static String stateText(FileSeed seed) {
		if (seed.isState(2)) {
			return "正在下载";
		} else if (seed.isState(8)) {
			return "下载完成";
		} else if (seed.isState(16)) {
			return "已暂停";
		} else if (seed.isState(32)) {
			return "下载失败";
		}
		return "等待下载";
	}
}
