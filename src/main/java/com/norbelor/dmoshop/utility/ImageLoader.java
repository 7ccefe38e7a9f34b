package com.norbelor.dmoshop.utility;

import android.content.Context;

/**
 * Application-wide image loader handle; image loading itself goes through imageloader.ImageLoaderRecycler.
 */
public class ImageLoader {

	public ImageLoader(Context context) {
	}
}
