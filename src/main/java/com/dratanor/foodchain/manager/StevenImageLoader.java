/*
 * Shows images by URL in ImageViews, looking first in a memory map keyed by mode and URL, then in
 * one cache file per URL, and otherwise downloading on a shared pool of three threads.
 * DisplayImage records the URL each view last asked for. The worker fills both caches and posts
 * the bitmap to the main thread, which sets it only if the view still wants that URL, so a view
 * reused for another URL does not get the old picture.
 */
package com.dratanor.foodchain.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by URL into ImageViews. Each download is kept in the file cache that
 * PhotoMultiTouchPage reads (cache_mt on external storage, else the app's cache folder, one file
 * named by the URL's hash code), and decoded bitmaps are kept in memory. Call on the UI thread.
 */
public class StevenImageLoader {
	private static final int THUMB_SIZE = 160;
	/**
	 * Static, so every loader shares the same three threads.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Weak keys let a view that nothing else holds be collected without a removal call; the value
	 * is the latest URL asked for that view.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File cacheDir;

	public StevenImageLoader(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(Environment.getExternalStorageDirectory(), "cache_mt");
		} else {
			cacheDir = context.getCacheDir();
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/**
	 * @param mode "thumb" decodes a reduced bitmap, "origin" the full one. A URL with no file name
	 *             (ending in "/" or "null") loads nothing.
	 */
	public void DisplayImage(final String url, final ImageView imageView, final String mode) {
		// Recorded before any early return, so even a bad URL supersedes a load still running for
		// this view.
		imageViews.put(imageView, url);
		// The mode is part of the key, so the thumbnail and the full bitmap of one URL are
		// separate entries.
		final String key = mode + url;
		Bitmap cached = memoryCache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		if (url == null || url.endsWith("/") || url.endsWith("null")) {
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = getBitmap(url, "thumb".equals(mode));
				if (bitmap == null) {
					return;
				}
				memoryCache.put(key, bitmap);
				handler.post(new Runnable() {
					public void run() {
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url, boolean thumb) {
		// A file that already exists is used without touching the network.
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		if (!file.exists()) {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(30000);
				connection.setReadTimeout(30000);
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					connection.disconnect();
					return null;
				}
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
				connection.disconnect();
			} catch (Exception e) {
				// Removes a partly written file, so it is not later taken as a complete download.
				file.delete();
				return null;
			}
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (thumb) {
			int scale = 1;
			// Doubles the sample size while both halved sides stay at least THUMB_SIZE: a 1000×800
			// image passes at 500×400 and 250×200, stops at 125, and so decodes at scale 4 to
			// 250×200.
			while (bounds.outWidth / (scale * 2) >= THUMB_SIZE && bounds.outHeight / (scale * 2) >= THUMB_SIZE) {
				scale *= 2;
			}
			options.inSampleSize = scale;
		}
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}
