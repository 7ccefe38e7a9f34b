/*
 * An AutoResizeTextView that, from either constructor, replaces its typeface with the Lato Light
 * font read from the app's assets.
 */
package com.norbelor.dmoshop.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class AutoTextViewLatoLight extends AutoResizeTextView {

	public AutoTextViewLatoLight(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AutoTextViewLatoLight(Context context) {
		super(context);
		init();
	}

	public void init() {

		// In the layout editor's preview the asset is not read, and the default typeface stays.
		if (!isInEditMode()) {
			Typeface mTf = Typeface.createFromAsset(getContext().getAssets(),
					"Fonts/LatoLight.ttf");
			setTypeface(mTf);
		}

	}

}
