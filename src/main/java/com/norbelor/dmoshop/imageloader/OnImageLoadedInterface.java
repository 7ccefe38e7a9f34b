/*
 * Callback with no arguments, signalling that an image has finished loading.
 */
package com.norbelor.dmoshop.imageloader;

public interface OnImageLoadedInterface {
	void onImageLoaded();
}
