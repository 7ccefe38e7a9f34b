/*
 * An EditText that, from each of its three constructors, replaces its typeface with the Lato Bold
 * font read from the app's assets.
 */
package com.norbelor.dmoshop.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextLatoBold extends EditText {

	public EditTextLatoBold(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public EditTextLatoBold(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditTextLatoBold(Context context) {
		super(context);
		init();
	}

	public void init() {

		// Skipped in the layout editor's preview; each instance otherwise creates its own Typeface
		// from the asset.
		if (!isInEditMode()) {
			Typeface mTf = Typeface.createFromAsset(getContext().getAssets(),
					"Fonts/LatoBold.ttf");
			setTypeface(mTf);
		}

	}

}
