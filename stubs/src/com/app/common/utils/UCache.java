/*
 * A small working replacement of the maker's library class com.app.common.utils.UCache (the
 * original cannot be had), written from what the app's callers use.
 */
package com.app.common.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory cache of objects by key, shared by the whole app.
 */
public class UCache {

	private static final Map<String, Object> sCache = new HashMap<String, Object>();

	public static synchronized void add(String key, Object value) {
		sCache.put(key, value);
	}

	public static synchronized Object get(String key) {
		return sCache.get(key);
	}

	public static synchronized void remove(String key) {
		sCache.remove(key);
	}
}
