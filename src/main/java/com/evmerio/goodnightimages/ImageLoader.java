/*
 * Loads images from URLs into ImageViews with two cache levels: a synchronized in-memory map, and
 * files in an "images" folder under the app cache, named by the URL's hashCode. DisplayImage shows
 * a memory hit at once. Otherwise it queues a task on a pool of three threads, which fetches
 * through getBitmap and posts the result to the main thread. getBitmap downloads into a ".part"
 * file and renames it only when the download succeeds. The imageViews map holds the newest URL
 * asked for each view, and both the worker and the main-thread post check it, so a recycled view
 * ends up showing only its latest image.
 */
package com.evmerio.goodnightimages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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

public class ImageLoader {
	private final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	// The url each view is meant to show now; list rows are recycled
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final File cacheDir;
	/**
	 * At most three downloads run at once; later tasks wait in the queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// The URL is recorded before the cache check, so older tasks still pending for this view
		// see that they are stale.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executor.submit(new Runnable() {
			@Override
			public void run() {
				// The view may have been given a different URL while this task waited in the
				// queue, so the download is skipped.
				if (!url.equals(imageViews.get(imageView))) {
					return;
				}
				final Bitmap loaded = getBitmap(url);
				if (loaded == null) {
					return;
				}
				// Bitmaps stay in the map until clearCache; nothing else removes them.
				memoryCache.put(url, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The view is checked again here because it may have been reassigned
						// during the download.
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	public boolean getCacheImage(String url) {
		// This reports only that the image is present in a cache, not that the file decodes.
		return memoryCache.containsKey(url) || fileFor(url).exists();
	}

	// The image from the file cache, downloaded there first when missing; null when it can't be had
	public Bitmap getBitmap(String url) {
		File file = fileFor(url);
		if (!file.exists() && !download(url, file)) {
			return null;
		}
		// BitmapFactory.decodeFile returns null for a file it cannot decode.
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	public void clearCache() {
		memoryCache.clear();
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private File fileFor(String url) {
		// The file name is the decimal hashCode, which may be negative, for example "-1234".
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	// Writes to a temporary file first, so a failed download leaves nothing in the cache
	private boolean download(String url, File file) {
		// The partial file sits beside the final one, for example "1234.part" next to "1234".
		File part = new File(cacheDir, file.getName() + ".part");
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// Any status other than 200 returns before the partial file is created, so the cache
			// is left untouched.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				connection.disconnect();
				return false;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
				in.close();
			}
			// The download counts as successful only when the rename succeeds.
			return part.renameTo(file);
		} catch (IOException e) {
			Log.e("ImageLoader", "download failed: " + url, e);
			// This removes whatever was partly written before a read or write failed.
			part.delete();
			return false;
		}
	}
}
