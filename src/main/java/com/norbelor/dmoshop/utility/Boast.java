/*
 * Cancels the toast shown last before showing a new short one, so rapid calls replace rather than
 * queue.
 */
package com.norbelor.dmoshop.utility;

import android.content.Context;
import android.widget.Toast;

public class Boast {

	/**
	 * Static, so one toast is shared by every caller in the process.
	 */
	private static Toast currentToast = null;

	public static void showText(Context context, String text) {
		if (currentToast != null) {
			currentToast.cancel();
		}
		currentToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		currentToast.show();
	}
}
