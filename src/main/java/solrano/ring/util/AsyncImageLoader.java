/*
 * Loads bitmaps by URL through one process-wide instance. A call first checks the in-memory cache
 * on the caller's thread; on a miss it downloads on a two-thread pool and hands the result to the
 * callback on the main thread. The map of soft references is shared by callers and pool threads,
 * and every access locks on the map itself. An entry whose bitmap has been reclaimed counts as a
 * miss and is fetched again.
 */
package solrano.ring.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片，加载过的图片缓存在内存中
 */
public class AsyncImageLoader {
	private static AsyncImageLoader imageLoader = null;

	private Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * At most two downloads run at once, and further requests wait in the pool's queue.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(2);

	/**
	 * The method is synchronized so that simultaneous first calls still create a single instance.
	 */
	public static synchronized AsyncImageLoader getInstance() {
		if (imageLoader == null) {
			imageLoader = new AsyncImageLoader();
		}
		return imageLoader;
	}

	/**
	 * 缓存中有图片时直接返回；否则返回null，在后台下载，下载完成后在主线程交给callback
	 */
	public Bitmap loadDrawable(final String imageUrl, final ImageCallback callback) {
		synchronized (imageCache) {
			SoftReference<Bitmap> ref = imageCache.get(imageUrl);
			// A soft reference whose bitmap has been cleared counts as a cache miss.
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		// Nothing tracks requests in flight, so two calls for the same uncached URL start two
		// downloads and both callbacks fire.
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = loadImageFromUrl(imageUrl);
				// A failed load is not cached, so the next call for that URL tries again, but the
				// callback still runs and receives null.
				if (bitmap != null) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
					}
				}
				// The handler on the main looper lets the callback touch views directly.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						callback.imageLoaded(bitmap);
					}
				});
			}
		});
		return null;
	}

	private static Bitmap loadImageFromUrl(String url) {
		try {
			// Any exception, such as a malformed URL or a failed read, makes this return null. The
			// finally block closes the stream even when decoding throws, and data that cannot be
			// decoded also yields null from decodeStream.
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 从资源中解码图片
	 */
	public Bitmap decodeBitmap(Context context, int resId) {
		// This call bypasses the URL cache entirely.
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap);
	}
}
