/*
 * A small working replacement of the maker's library class com.app.common.utils.UObjectIO (the
 * original cannot be had), written from what the app's callers use.
 */
package com.app.common.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Saves and reads one object per file with Java serialization.
 */
public class UObjectIO {

	/** Writes the object to path (creating the parent folders); false when that fails. */
	public static boolean saveObject(Object obj, String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(obj);
			return true;
		} catch (Exception e) {
			Log.w("UObjectIO", "cannot save " + path, e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** Reads the object saved at path; null when the file is missing or unreadable. */
	public static Object readObject(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return in.readObject();
		} catch (Exception e) {
			Log.w("UObjectIO", "cannot read " + path, e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
