/*
 * A small working replacement of the maker's download library class
 * com.app.download.bean.DownloadManager (the original cannot be had), written from what the
 * app's callers use.
 */
package com.app.download.bean;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Downloads seeds over HTTP, one background thread per save file, and opens downloaded files.
 */
public class DownloadManager {
	private static DownloadManager sInstance = null;

	private static final String[] AUDIO = { ".mp3", ".wav", ".amr", ".ogg", ".mid", ".midi",
			".aac", ".m4a", ".wma", ".mmf", ".imy", ".flac" };

	/** The seeds known in this run. */
	public RecodeInfo mRecodeInfo = new RecodeInfo();

	/** The download writing each save file, by absolute path. */
	private final Map<String, Worker> mRunning = new HashMap<String, Worker>();

	public static synchronized DownloadManager getInstance() {
		if (sInstance == null) {
			sInstance = new DownloadManager();
		}
		return sInstance;
	}

	/**
	 * Starts (or continues) the download of the seed into its absolute path: the state is 2 at
	 * once. Unless restart, it goes on from the part already loaded. Returns when the answer's
	 * headers are in (the file size is then known), or after at most 5 seconds.
	 */
	public void downLoad(Context context, FileSeed seed, boolean restart) {
		if (seed == null) {
			return;
		}
		Worker w = new Worker(context, seed, restart);
		synchronized (this) {
			mRecodeInfo.add(seed);
			seed.setState(2);
			Worker cur = mRunning.get(w.path);
			if (cur == null) {
				mRunning.put(w.path, w);
				w.start();
			} else if (cur.seed == seed) {
				// still running: it carries on, or starts again when it sees the state back at 2
				return;
			} else {
				// another seed writes this file: it stops and this one follows it
				if (cur.seed.isState(2)) {
					cur.seed.setState(16);
				}
				cur.next = w;
			}
		}
		try {
			w.headers.await(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Stops the seed's download, deletes its file and resets its loaded size and state to 0;
	 * removeRecord also drops it from mRecodeInfo.
	 */
	public void deleteFile(FileSeed seed, boolean removeRecord) {
		if (seed == null) {
			return;
		}
		Worker w;
		synchronized (this) {
			seed.setState(0);
			w = mRunning.get(seed.getAbsolutePath());
		}
		if (w != null && w.seed == seed) {
			try {
				w.thread.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		synchronized (this) {
			new File(seed.getAbsolutePath()).delete();
			seed.setLoadedSize(0);
			seed.setState(0);
			if (removeRecord) {
				mRecodeInfo.remove(seed);
			}
		}
	}

	/**
	 * Opens the seed's file with the application that views its type.
	 */
	public void openFile(Context context, FileSeed seed) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(seed.getAbsolutePath())),
				getMimeType(seed.getFileName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private static String getMimeType(String name) {
		String suffix = FileSeed.getSuffix(name).toLowerCase(Locale.US);
		if (".apk".equals(suffix)) {
			return "application/vnd.android.package-archive";
		}
		for (String s : AUDIO) {
			if (s.equals(suffix)) {
				return "audio/*";
			}
		}
		return "*/*";
	}

	/**
	 * The download of one seed in its own thread.
	 */
	private class Worker implements Runnable {
		final Context context;
		final FileSeed seed;
		final boolean restart;
		final String path;
		final Thread thread = new Thread(this, "download");
		/** Counted down once the answer's headers are in, or the download failed. */
		final CountDownLatch headers = new CountDownLatch(1);
		/** Started after this one ends (another seed for the same file). */
		Worker next = null;

		Worker(Context context, FileSeed seed, boolean restart) {
			this.context = context;
			this.seed = seed;
			this.restart = restart;
			this.path = seed.getAbsolutePath();
		}

		void start() {
			thread.setDaemon(true);
			thread.start();
		}

		public void run() {
			boolean stopped = false;
			boolean done = false;
			HttpURLConnection conn = null;
			InputStream in = null;
			RandomAccessFile out = null;
			try {
				File file = new File(path);
				File dir = file.getParentFile();
				if (dir != null && !dir.exists()) {
					dir.mkdirs();
				}
				long from = 0;
				if (!restart && file.exists()) {
					from = Math.min(seed.getLoadedSize(), file.length());
				}
				if (from > 0 && from >= seed.getFileSize() && seed.getFileSize() > 0) {
					// the whole file is there already
					seed.setLoadedSize(from);
					done = true;
					return;
				}
				conn = open(from);
				int code = conn.getResponseCode();
				if (code == 416 && from > 0) {
					conn.disconnect();
					from = 0;
					conn = open(0);
					code = conn.getResponseCode();
				}
				long total = -1;
				if (code == HttpURLConnection.HTTP_PARTIAL) {
					total = rangeTotal(conn.getHeaderField("Content-Range"));
					if (total < 0 && conn.getContentLengthLong() >= 0) {
						total = from + conn.getContentLengthLong();
					}
				} else if (code == HttpURLConnection.HTTP_OK) {
					from = 0;
					total = conn.getContentLengthLong();
				} else {
					throw new IOException("HTTP " + code + " for " + seed.getURL());
				}
				if (total > 0) {
					seed.setFileSize(total);
				}
				out = new RandomAccessFile(file, "rw");
				out.setLength(from);
				out.seek(from);
				seed.setLoadedSize(from);
				headers.countDown();

				in = conn.getInputStream();
				byte[] buf = new byte[8192];
				long loaded = from;
				int n;
				while ((n = in.read(buf)) >= 0) {
					if (!seed.isState(2)) {
						stopped = true;
						break;
					}
					out.write(buf, 0, n);
					loaded += n;
					seed.setLoadedSize(loaded);
				}
				if (!stopped) {
					if (seed.getFileSize() <= 0) {
						seed.setFileSize(loaded);
					}
					done = loaded >= seed.getFileSize();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close(in);
				close(out);
				if (conn != null) {
					conn.disconnect();
				}
				finish(stopped, done);
				headers.countDown();
			}
		}

		private HttpURLConnection open(long from) throws IOException {
			HttpURLConnection c = (HttpURLConnection) new URL(seed.getURL()).openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(20000);
			if (from > 0) {
				c.setRequestProperty("Range", "bytes=" + from + "-");
			}
			return c;
		}

		/** Sets the end state and starts what comes after this download. */
		private void finish(boolean stopped, boolean done) {
			boolean open = false;
			synchronized (DownloadManager.this) {
				if (!stopped && seed.isState(2)) {
					seed.setState(done ? 8 : 32);
					open = done && seed.isOpen();
				}
				if (mRunning.get(path) == this) {
					mRunning.remove(path);
				}
				Worker follow = next != null && next.seed.isState(2) ? next : null;
				if (follow == null && stopped && seed.isState(2)) {
					// continued while it was stopping
					follow = new Worker(context, seed, false);
				}
				if (follow != null) {
					mRunning.put(follow.path, follow);
					follow.start();
				}
			}
			if (open) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						openFile(context, seed);
					}
				});
			}
		}
	}

	/** The total length from "bytes 0-99/200", or -1. */
	private static long rangeTotal(String contentRange) {
		if (contentRange == null) {
			return -1;
		}
		int slash = contentRange.lastIndexOf('/');
		try {
			return Long.parseLong(contentRange.substring(slash + 1).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
