/*
 * A small working replacement of the maker's library class com.app.common.bll.BllObject (the
 * original cannot be had), written from what the app's callers use.
 */
package com.app.common.bll;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an answer over HTTP GET and parses it into a BllXmlPull.
 */
public class BllObject {

	private static final int TIMEOUT = 10000;

	/**
	 * GETs url?params (plus &p=..&pagesize=.. when page is given) and parses the answer into obj.
	 * Returns obj, or null on any failure (then obj.mResult.mIsError is set).
	 */
	public static BllXmlPull Get(BllXmlPull obj, Context context, String url, String params,
			CPage page) {
		String query = params == null ? "" : params;
		if (page != null) {
			query += "&p=" + page.getP() + "&pagesize=" + page.getPagesize();
		}
		String address = url;
		if (query.length() > 0) {
			address += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("GET");
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + address);
			}
			InputStream in = conn.getInputStream();
			try {
				obj.parse(in);
			} finally {
				in.close();
			}
			return obj;
		} catch (Exception e) {
			Log.w("BllObject", "request failed: " + address, e);
			obj.mResult.mIsError = true;
			obj.mResult.mMsg = CResult.NET_BUSY;
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
