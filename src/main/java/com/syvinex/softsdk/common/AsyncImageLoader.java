/*
 * Loads web images without blocking the caller, using a static URL-to-bitmap cache and a static
 * fixed-size thread pool shared by every loader. loadDrawable returns a cached bitmap at once; on
 * a miss it returns null and queues a download, which stores the result in the cache and then
 * calls the callback on the main thread. Each instance has its own main-thread handler, while the
 * cache and pool belong to the class.
 */
package com.syvinex.softsdk.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片：内存里有就直接返回，没有就在线程里下载，下载好后在主线程回调.
 */
public class AsyncImageLoader {
	/**
	 * Soft references let the VM drop bitmaps under memory pressure; a cleared entry is treated as
	 * a miss. All access is synchronized on this map.
	 */
	private static HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private static ExecutorService pool = Executors.newFixedThreadPool(AppConfig.POOL_MAX_LOADIMAGE_NUM);
	private Handler handler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader(Context context) {
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, ImageView imageView, String imageUrl);
	}

	public Bitmap loadDrawable(final String imageUrl, final ImageView imageView, final ImageCallback imageCallback) {
		synchronized (imageCache) {
			SoftReference<Bitmap> reference = imageCache.get(imageUrl);
			if (reference != null && reference.get() != null) {
				return reference.get();
			}
		}
		// Each miss queues its own task, so two calls for the same URL before the first finishes
		// download it twice.
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadImageFromUrl(imageUrl);
				// A failed download is not cached and the callback is not called, so the caller
				// only ever sees the null return.
				if (bitmap == null) {
					return;
				}
				synchronized (imageCache) {
					imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
				}
				// Posted to the main looper so the callback can touch the ImageView.
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageCallback.imageLoaded(bitmap, imageView, imageUrl);
					}
				});
			}
		});
		// Null here means the image may still arrive later through the callback.
		return null;
	}

	private static Bitmap loadImageFromUrl(String imageUrl) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			// Connect and read each wait at most 8 seconds; a timeout, bad URL or any other
			// exception becomes null.
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(8000);
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}
