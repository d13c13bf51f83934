/*
 * Checks for an app update in the background and, on the UI thread, shows an upgrade dialog or a
 * "latest version" toast. doInBackground sends the installed versionCode to the update URL, and
 * BllUpdate's tag parser fills in the version, notes, download URL, update type and domain.
 * onPostExecute either installs a finished download (state 8) or starts a new one, and an
 * updateType of 3 makes declining the upgrade close the activity. A non-empty cdomain reply also
 * replaces StaticData.DOMAIN_PATH.
 */
package solrano.ring.task;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.app.common.bll.BllObject;
import com.app.common.bll.BllXmlPull;
import com.app.common.utils.UMessage;
import com.app.common.view.CustomDialog;
import com.app.download.bean.DownloadManager;
import com.app.download.bean.FileSeed;

import solrano.ring.R;
import solrano.ring.util.StaticData;
import solrano.ring.view.MyDialog;

public class CheckUpdateTask extends Task{

	private BllUpdate mBll;
	private String mSoftId;
	
	final String mCheckUrl = "http://client.example/cpic/update.aspx";
	
	/**
	 * When false the check is silent: it shows no toast and ignores update types up to 1.
	 */
	private boolean isShowLoading = true;
	
	public CheckUpdateTask(Activity act,Context context, boolean isShowLoading){
		super(act, context, isShowLoading);
		this.isShowLoading = isShowLoading;
	}
	
	public CheckUpdateTask(Activity act, Context context,String softId) {
		this(act, context, true);
		mSoftId = softId;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		// E.g. an empty download URL always lands here; updateType 1 lands here only for a silent
		// check, while an interactive check with a URL goes on to the dialog.
		if (TextUtils.isEmpty(mBll.mDownload) || (mBll.updateType <= 1&&!isShowLoading)) {

			// The toast appears only for an interactive check whose reply parsed without error.
			if (!mBll.mResult.mIsError&&isShowLoading) {
				UMessage.show(mAct, "己是最新版本");
			}
			else if (!mBll.mResult.mIsError && mBll.updateType == 0&&isShowLoading) {

				UMessage.show(mAct, "己是最新版本");
			}

		} else {

			DownloadManager dm = DownloadManager.getInstance();
			FileSeed fileSeed = dm.mRecodeInfo.isExisted(mBll.mDownload);

			// Type 3 is a forced upgrade, in which declining finishes the activity.
			boolean force = mBll.updateType == 3;

			// 状态8：已下载完成，可直接安装
			if (fileSeed != null && fileSeed.isState(8))
				upgradeDialog(fileSeed, true, force);
			else {
				// Names the new download after the app name plus the new version, ending in
				// ".apk".
				fileSeed = new FileSeed(mBll.mDownload, mAct
						.getString(R.string.app_name)
						+ mBll.mNewVersion + ".apk");
				upgradeDialog(fileSeed, false, force);
			}
		}

		// Later requests built from DOMAIN_PATH use the server-supplied domain.
		if (!TextUtils.isEmpty(mBll.mCdomain))
			StaticData.DOMAIN_PATH = mBll.mCdomain;
	}

	@Override
	protected String doInBackground(String... arg0) {
		mBll = new BllUpdate();

		String param = "vcode=" + getVersionCode(mAct);

		mBll.getUpdateInfo(mAct, mCheckUrl, param);

		return super.doInBackground(arg0);
	}

	/**
	 * Falls back to 1 when the package info cannot be read.
	 */
	int getVersionCode(Context context) {
		int version = 1;
		try {
			version = context.getPackageManager().getPackageInfo(
					mAct.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 取不到版本号时按1处理
		}
		return version;
	}

	class BllUpdate extends BllXmlPull {
		private String mNewVersion;
		private String mMsg;
		private String mDownload;
		/**
		 * Defaults to 2 when the reply has no updatetype tag, so even a silent check shows the
		 * dialog if a URL was returned.
		 */
		private int updateType = 2;
		private String mCdomain;

		public void getUpdateInfo(Context context, String serverUrl, String param) {

			BllObject.Get(this, context, serverUrl, param, null);
		}

		@Override
		protected void startTag(String tag) throws Exception {
			if (tag.equals("newvs")) {
				mNewVersion = getText();
			} else if (tag.equals("remark")) {
				mMsg = getText();
			} else if (tag.equals("downurl")) {
				mDownload = getText();
			} else if (tag.equals("updatetype")) {
				updateType = getTextInt();
			} else if (tag.equals("cdomain")) {
				mCdomain = getText();
			} else
				super.startTag(tag);
		}

		@Override
		public boolean isEmpty() {
			return true;
		}

	}

	/**
	 * On OK it opens the downloaded file through DownloadManager; cancel just closes the dialog.
	 */
	void installDialog(final FileSeed fileSeed) {

		CustomDialog dialog = new CustomDialog(context);
		dialog.setCustomTitle("安装提示");
		dialog
				.setCustomMsg(mAct.getString(R.string.app_name) + "己下载完成，是否安装");
		dialog.setOnOKClickListener(new CustomDialog.CustomDialogCallback() {
			public void call(String[] textInputed) {
				DownloadManager.getInstance().openFile(mAct, fileSeed);
			}
		});
		dialog.setOnCancelClickListener(new CustomDialog.CustomDialogCallback() {
			public void call(String[] textInputed) {
			}
		});
		dialog.show();
	}

	/**
	 * isExit means the package is already downloaded, so OK opens it; otherwise OK marks the seed
	 * to open when finished and starts the download.
	 */
	private void upgradeDialog(final FileSeed softSeed, final boolean isExit,final boolean forces) {
		MyDialog dialog = new MyDialog(context);
		dialog.setCustomTitle("升级提示").setCustomMsg(
				"新版本信息:\n" + Html.fromHtml(mBll.mMsg) + "\n你是否要升级?").setCustomIcon(R.drawable.dialog_icon).setBackResource(R.color.bg);
		dialog.setOKButtonText("马上升级", 0, 0);
		dialog.setOnOKClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isExit)
					DownloadManager.getInstance().openFile(mAct, softSeed);
				else {
					softSeed.setOpen(true);
					Log.v("myLog", "load url " + softSeed.getURL());
					DownloadManager.getInstance().downLoad(mAct, softSeed,
							false);
				}
			}
		});

		dialog.setCancelButtonText("暂不升级", 0, 0);
		dialog.setOnCancelClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 强制升级时拒绝升级则退出
				if(forces)
					mAct.finish();
			}
		});
		dialog.show();
	}

}
