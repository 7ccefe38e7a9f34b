/*
 * Maps image URLs to cache files on disk. Constructing a FileCache chooses the directories and
 * stores them in static fields that every static getter reads, so an instance must exist before
 * any getter is called. Each getter names a file by the URL's hashCode plus a suffix.
 */
package com.norbelor.dmoshop.imageloader;

import android.content.Context;
import android.os.Environment;

import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.utility.Utility;

import java.io.File;

public class FileCache {

	public static File cacheDir;
	public static File cacheThumbDir;
	public static File tempCacheDir;

	public static String folderName = "AppCache";

	public FileCache(Context context) {
		folderName = context.getResources().getString(R.string.app_name);
		// With external storage mounted, images and thumbnails share the external cache directory,
		// otherwise the internal one; temporary files always use the internal cache.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheDir = context.getExternalCacheDir();
			cacheThumbDir = context.getExternalCacheDir();
		} else {
			cacheDir = context.getCacheDir();
			cacheThumbDir = context.getCacheDir();
		}
		tempCacheDir = context.getCacheDir();
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		if (!cacheThumbDir.exists()) {
			boolean created = cacheThumbDir.mkdirs();
			Utility.log("TAG", "Created ? " + created);
		}
		if (!tempCacheDir.exists()) {
			tempCacheDir.mkdirs();
		}
	}

	public static File getFile(String url) {

		// Images are identified by the hash code of their URL.
		String filename = String.valueOf(url.hashCode());
		return new File(cacheDir, filename);

	}
	public static File getThumbFile(String url) {

		// Images are identified by the hash code of their URL.
		String filename = String.valueOf(url.hashCode());
		// A URL whose hashCode is 42 becomes "42_t" here, "42_r" for round thumbnails and
		// "42_temp" for temporary files.
		return new File(cacheThumbDir, filename + "_t");

	}

	public static File getRoundThumbFile(String url) {

		// Images are identified by the hash code of their URL.
		String filename = String.valueOf(url.hashCode());
		return new File(cacheThumbDir, filename + "_r");

	}
	
	public static File getTemporaryFile(String url) {

		// Images are identified by the hash code of their URL.
		String filename = String.valueOf(url.hashCode());
		return new File(tempCacheDir, filename + "_temp");

	}

	public static File getFileAbsoluteFileName(String url) {
		return new File(cacheDir, url);

	}

	/**
	 * Deletes listed files from the image and thumbnail directories but not the temporary one; a
	 * null first listing returns before the second pass.
	 */
	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files == null) {
			return;
		}

		for (File f : files)
			f.delete();

		files = cacheThumbDir.listFiles();
		if (files == null) {
			return;
		}

		for (File f : files)
			f.delete();
	}

}
