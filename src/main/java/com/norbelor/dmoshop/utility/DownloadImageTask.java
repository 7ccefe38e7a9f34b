/*
 * The constructor fixes the target file, and doInBackground passes it to saveUrlToFile.
 * onPostExecute then toasts success or failure on the UI thread. saveUrlToFile is static and also
 * used directly by ImageLoaderRecycler.
 */
package com.norbelor.dmoshop.utility;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.norbelor.dmoshop.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves the image at imageUrl as DmoShop/fileName on external storage, then toasts the outcome.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Boolean> {

	private static final String TAG = DownloadImageTask.class.getSimpleName();

	protected Context mContext;
	protected String imageUrl;
	protected File imageFile;

	public DownloadImageTask(Context context, String imageUrl, String fileName) {
		this.mContext = context;
		this.imageUrl = imageUrl;
		// fileName is appended as given under a DmoShop folder of external storage.
		this.imageFile = new File(Environment.getExternalStorageDirectory() + "/DmoShop/" + fileName);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// The execute arguments are ignored; the URL comes from the constructor.
		return saveUrlToFile(imageUrl, imageFile);
	}

	@Override
	protected void onPostExecute(Boolean saved) {
		Utility.toast(mContext, mContext.getString(saved ? R.string.image_saved_ : R.string.image_could_not_be_downloaded_));
	}

	/**
	 * Downloads url into file through a temporary file, so a failed download leaves no file behind.
	 */
	public static boolean saveUrlToFile(String url, File file) {
		File parent = file.getParentFile();
		// The result of mkdirs is not checked; if the folder is still missing, createTempFile
		// throws and the method returns false.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		File tempFile = null;
		HttpURLConnection connection = null;
		try {
			// The temporary file is created in the target's own folder, so the final rename stays
			// within one directory.
			tempFile = File.createTempFile("img", ".part", parent);
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Both connecting and reading give up after 30 seconds each.
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setInstanceFollowRedirects(true);
			// Any status other than 200 counts as failure; the finally block still removes the
			// temporary file.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Utility.log(TAG, "HTTP " + connection.getResponseCode() + " for " + url);
				return false;
			}
			InputStream is = connection.getInputStream();
			OutputStream os = new FileOutputStream(tempFile);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = is.read(buffer)) != -1) {
					os.write(buffer, 0, count);
				}
			} finally {
				// The output is closed before the rename so all bytes are written first.
				os.close();
				is.close();
			}
			// After a successful rename the temporary file no longer exists, so the delete below
			// does nothing; after a failed one it removes the partial file.
			return tempFile.renameTo(file);
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (tempFile != null) {
				tempFile.delete();
			}
			if (connection != null) {
				// Releases the connection on every exit path, including the early return for a bad
				// status.
				connection.disconnect();
			}
		}
	}
}
