/*
 * Runs the parent download with a blocking progress shown. When the download finishes, it either
 * shares the saved file to Instagram with the product name or shows an alert saying the image
 * could not be downloaded.
 */
package com.norbelor.dmoshop.utility;

import android.app.Activity;

import com.norbelor.dmoshop.R;

/**
 * Saves the product image as DmoShop/fileName on external storage, then shares it to Instagram.
 */
public class InstagramDownloadImageTask extends DownloadImageTask {

	private Activity mActivity;
	private String productName;

	public InstagramDownloadImageTask(Activity activity, String imageUrl, String fileName, String productName) {
		super(activity, imageUrl, fileName);
		this.mActivity = activity;
		this.productName = productName;
	}

	@Override
	protected void onPreExecute() {
		Utility.showProgress(null, mActivity);
	}

	@Override
	protected void onPostExecute(Boolean saved) {
		Utility.cancelProgress();
		// The progress is cancelled before this check, so it closes even when the activity ended
		// during the download.
		if (mActivity.isFinishing()) {
			return;
		}
		if (saved) {
			Utility.shareInstagram(imageFile.getAbsolutePath(), mActivity, productName);
		} else {
			Utility.showAlert(mActivity.getString(R.string.image_could_not_be_downloaded_), mActivity);
		}
	}
}
