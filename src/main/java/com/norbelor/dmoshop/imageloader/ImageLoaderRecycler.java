/*
 * Each request is keyed by URL plus size and answered from the memory cache when it can be.
 * Otherwise a worker thread takes the file from FileCache, or downloads it there with
 * DownloadImageTask.saveUrlToFile, and decodes a downsampled bitmap. It then posts the result to
 * the main thread, which applies it only if the view's entry in viewUrls still holds that key.
 */
package com.norbelor.dmoshop.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.norbelor.dmoshop.utility.DownloadImageTask;
import com.norbelor.dmoshop.utility.ImageViewProgress;
import com.norbelor.dmoshop.utility.Utility;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads image URLs into ImageViewProgress views off the UI thread, through MemoryCache and
 * FileCache. A recycled view shows only the image of the URL it was last given.
 */
public class ImageLoaderRecycler {

	private static final String TAG = ImageLoaderRecycler.class.getSimpleName();

	private MemoryCache memoryCache = new MemoryCache();
	private FileCache fileCache;
	/**
	 * Keys are weak, so an entry drops out once its view is otherwise unreachable; the value is
	 * the URL_size key the view asked for last.
	 */
	private Map<ImageViewProgress, String> viewUrls = Collections.synchronizedMap(new WeakHashMap<ImageViewProgress, String>());
	/**
	 * At most five loads run at once; further submissions wait in the pool's queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * Bound to the main looper, so results are applied to views on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Longest screen side in pixels, the target used when a caller passes size 0.
	 */
	private int maxSize;

	public ImageLoaderRecycler(Context context) {
		fileCache = new FileCache(context);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		maxSize = Math.max(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * Shows defaultImage and the progress bar until the image arrives. size is the wanted long side
	 * in pixels (0 = the screen size). Every caller passes isRound false.
	 */
	public void displayImageFromUrl(final String url, final ImageViewProgress view, final int defaultImage, final boolean isRound, final int size) {
		// Removing the entry makes any load still running for this view fail the key check when it
		// finishes, so it cannot overwrite the default image.
		if (url == null || url.trim().length() == 0) {
			viewUrls.remove(view);
			view.getImageView().setImageResource(defaultImage);
			view.onImageLoaded();
			return;
		}
		// The size is part of the key, so one URL requested at 200 and at 0 gives two cache
		// entries, "url_200" and "url_0".
		final String key = url + "_" + size;
		// Recorded before the cache lookup so that even a memory hit supersedes a slower load
		// started earlier for this view.
		viewUrls.put(view, key);
		Bitmap bitmap = memoryCache.get(key);
		// A recycled bitmap can no longer be drawn, so it is treated as a miss and loaded again.
		if (bitmap != null && !bitmap.isRecycled()) {
			view.getImageView().setImageBitmap(bitmap);
			view.onImageLoaded();
			return;
		}
		view.getImageView().setImageResource(defaultImage);
		view.showProgress();
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = loadBitmap(url, size);
				if (loaded != null) {
					// Cached even if the view has since moved on, so the next request for this key
					// is a memory hit.
					memoryCache.put(key, loaded);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Skips the result when the view was rebound to another key or cleared
						// while loading.
						if (!key.equals(viewUrls.get(view))) {
							return;
						}
						if (loaded != null) {
							view.getImageView().setImageBitmap(loaded);
						}
						// Called on failure too, so the progress indicator ends and the default
						// image stays.
						view.onImageLoaded();
					}
				});
			}
		});
	}

	public void clearFileCache() {
		fileCache.clear();
	}

	/**
	 * The disk file depends on the URL alone, so all sizes share one download. Any Throwable,
	 * including OutOfMemoryError while decoding, is logged and turned into null.
	 */
	private Bitmap loadBitmap(String url, int size) {
		try {
			File file = FileCache.getFile(url);
			if (!file.exists() && !DownloadImageTask.saveUrlToFile(url, file)) {
				return null;
			}
			// A size of 0 or below falls back to the screen's long side.
			return decodeFile(file, size > 0 ? size : maxSize);
		} catch (Throwable t) {
			Utility.log(TAG, "Image not loaded: " + url + " " + t);
			return null;
		}
	}

	private Bitmap decodeFile(File file, int size) throws IOException {
		byte[] data = new byte[(int) file.length()];
		DataInputStream is = new DataInputStream(new FileInputStream(file));
		try {
			is.readFully(data);
		} finally {
			is.close();
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// First pass reads only the dimensions, without allocating pixels.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
		// A file that does not decode is deleted, so the next request downloads it again.
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			file.delete();
			return null;
		}
		int scale = 1;
		int longSide = Math.max(bounds.outWidth, bounds.outHeight);
		// Doubles the sample size while the halved long side still reaches the target; never
		// upscales. For a 3000 px side and a target of 1080, 1500 ≥ 1080 gives scale 2, then 750 <
		// 1080 stops, so the bitmap decodes near 1500 px.
		while (longSide / (scale * 2) >= size) {
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
