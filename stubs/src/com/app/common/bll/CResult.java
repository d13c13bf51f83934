/*
 * A small working replacement of the maker's library class com.app.common.bll.CResult (the
 * original cannot be had), written from what the app's callers use.
 */
package com.app.common.bll;

import android.content.Context;
import android.text.TextUtils;

import com.app.common.utils.UMessage;

/**
 * Result part of a server answer: code 1 content, 0 no (more) content, negative an error.
 */
public class CResult {

	static final String NET_BUSY = "网络正忙，请稍后重试！";

	/** True when the request itself failed (no answer, or one that could not be read). */
	public boolean mIsError = false;
	public int mResultCode = 0;
	public String mMsg = null;

	/**
	 * True when the answer can be used; otherwise shows why in a Toast and returns false.
	 */
	public static boolean isSuccess(Context context, CResult result) {
		if (result == null || result.mIsError) {
			UMessage.show(context, NET_BUSY);
			return false;
		}
		if (result.mResultCode < 0) {
			UMessage.show(context, TextUtils.isEmpty(result.mMsg) ? NET_BUSY : result.mMsg);
			return false;
		}
		return true;
	}
}
