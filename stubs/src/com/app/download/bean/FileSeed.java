/*
 * A small working replacement of the maker's download library class
 * com.app.download.bean.FileSeed (the original cannot be had), written from what the app's
 * callers use.
 */
package com.app.download.bean;

import com.app.common.config.BasePath;

import java.io.Serializable;

/**
 * One file to download: where it comes from, where it goes and how far it got.
 * State codes: 0 new, 2 downloading, 8 finished, 16 paused, 32 failed.
 * It is saved inside the app's value objects by Java serialization.
 */
public class FileSeed implements Serializable {
	private static final long serialVersionUID = 1L;

	private String url;
	private String fileName;
	private String savePath = BasePath.DATA_EXSTORAGE_DOWN;
	/** 0 until known. */
	private volatile long fileSize = 0;
	private volatile long loadedSize = 0;
	private volatile int state = 0;
	private boolean open = false;

	public FileSeed(String url) {
		this(url, null);
	}

	public FileSeed(String url, String fileName) {
		this.url = url;
		this.fileName = fileName != null ? fileName : lastSegment(url);
	}

	public String getURL() {
		return url;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * The suffix of a URL or file name with its dot: ".mp3" from ".../12.mp3"; "" when none.
	 */
	public static String getSuffix(String urlOrName) {
		String name = lastSegment(urlOrName);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot);
	}

	/** The last path segment, without query or fragment; "" for null. */
	private static String lastSegment(String url) {
		if (url == null) {
			return "";
		}
		String s = url;
		int cut = s.indexOf('?');
		if (cut >= 0) {
			s = s.substring(0, cut);
		}
		cut = s.indexOf('#');
		if (cut >= 0) {
			s = s.substring(0, cut);
		}
		return s.substring(s.lastIndexOf('/') + 1);
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getLoadedSize() {
		return loadedSize;
	}

	public void setLoadedSize(long loadedSize) {
		this.loadedSize = loadedSize;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getAbsolutePath() {
		return savePath + fileName;
	}

	public boolean isState(int state) {
		return this.state == state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isOpen() {
		return open;
	}

	/** When true the file is opened once its download is complete. */
	public void setOpen(boolean open) {
		this.open = open;
	}

	/**
	 * A seed read back while the same download still runs in this process is that running seed;
	 * a seed saved while downloading whose download no longer runs reads back as paused.
	 */
	private Object readResolve() {
		FileSeed live = DownloadManager.getInstance().mRecodeInfo.find(this);
		if (live != null) {
			return live;
		}
		if (state == 2) {
			state = 16;
		}
		return this;
	}
}
