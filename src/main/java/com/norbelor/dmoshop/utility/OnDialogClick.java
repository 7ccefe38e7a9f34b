/*
 * Callback for a dialog's positive button, receiving the caller's code.
 */
package com.norbelor.dmoshop.utility;

public interface OnDialogClick {

	void onDialogPositiveClick(int code);
}
