package com.norbelor.dmoshop.imageloader;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.norbelor.dmoshop.utility.Utility;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Two tiers: an LruCache bounded by bitmap bytes, and a synchronized access-ordered map trimmed to
 * limit by checkSize().
 */
public class MemoryCache {

	private static final String TAG = "MemoryCache.java";
	// Last argument true for LRU ordering
	private Map<String, Bitmap> cache = Collections
			.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
	private LruCache<String, Bitmap> lruCache = null;
	private long size = 0;// current allocated size
	private long limit = 1000000;// max memory in bytes

	@SuppressLint("NewApi")
	public MemoryCache() {
		// use 1/8 of the maximum heap size
		setLimit(Runtime.getRuntime().maxMemory() / 8);

		// One eighth of the heap in bytes; a 64 MB heap gives an 8 MB cap here and in limit.
		lruCache = new LruCache<String, Bitmap>(
				(int) Runtime.getRuntime().maxMemory() / 8) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return getBitmapSize(value);
			}

			// Bitmaps leaving the LruCache by eviction, replacement or clear() are not recycled,
			// because a view may still draw them; they are freed once nothing holds them.
			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
				super.entryRemoved(evicted, key, oldValue, newValue);
				Utility.log(TAG, "Entry removed from LRU_CACHE !!!");
			}
		};
	}

	public Map<String, Bitmap> getCache() {
		return cache;
	}

	public void setLimit(long new_limit) {
		limit = new_limit;
		Utility.log(TAG, "MemoryCache will use up to " + limit / 1024. / 1024.
				+ "MB");
	}

	@SuppressLint("NewApi")
	public synchronized Bitmap get(String id) {
		Bitmap bitmap = null;
		if (lruCache != null) {
			bitmap = lruCache.get(id);
			if (bitmap != null) {
				return bitmap;
			}
		}

		try {
			if (!cache.containsKey(id))
				return null;
			// NullPointerException sometimes happens here
			bitmap = cache.get(id);
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}
		return bitmap;
	}

	@SuppressLint("NewApi")
	public synchronized void put(String id, Bitmap bitmap) {

		if (id != null && bitmap != null) {

			// A bitmap for an id already in the LruCache replaces the old one there; the map is
			// used only when there is no LruCache.
			if (lruCache != null) {
				lruCache.put(id, bitmap);
			} else {
				try {
					// Subtract the replaced bitmap first so size counts each id only once.
					if (cache.containsKey(id))
						size -= getSizeInBytes(cache.get(id));
					cache.put(id, bitmap);
					size += getSizeInBytes(bitmap);
					checkSize();
				} catch (Throwable th) {
					th.printStackTrace();
				}
			}
		}
	}

	/**
	 * Pixel bytes: 100x100 at 4 bytes per pixel with no row padding gives 400 row bytes times 100
	 * rows, or 40,000.
	 */
	public static int getBitmapSize(Bitmap bitmap) {
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	private synchronized void checkSize() {
		if (size > limit) {

			// least recently accessed item will be the first one iterated
			Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Bitmap> entry = iter.next();
				size -= getSizeInBytes(entry.getValue());
				iter.remove();
				// Stops as soon as size is back within limit, so only as many eldest entries are
				// dropped as needed.
				if (size <= limit)
					break;
			}
		}
	}

	@SuppressLint("NewApi")
	public synchronized void clear() {
		try {
			if (lruCache != null) {
				lruCache.evictAll();
			}
			cache.clear();
			size = 0;
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}
	}

	long getSizeInBytes(Bitmap bitmap) {
		if (bitmap == null)
			return 0;
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
