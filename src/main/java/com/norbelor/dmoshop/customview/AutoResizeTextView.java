/*
 * Treats the size set through setTextSize as a ceiling. On the next layout after the text, bounds
 * or size change, it lowers the size one pixel at a time until fits accepts it or an 8sp floor is
 * reached. needsResize carries that pending work from onTextChanged, onSizeChanged and setTextSize
 * to onLayout.
 */
package com.norbelor.dmoshop.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size, down to a minimum, until the text fits its bounds.
 */
public class AutoResizeTextView extends TextView {

	private static final float MIN_TEXT_SIZE_SP = 8;

	private float maxTextSize;
	private float minTextSize;
	private boolean needsResize;

	public AutoResizeTextView(Context context) {
		super(context);
		init();
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The starting size becomes the ceiling; the floor is 8sp converted to pixels for this
		// display.
		maxTextSize = getTextSize();
		minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
		needsResize = true;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		// New text restarts from the ceiling so shorter text can grow back; maxTextSize is still 0
		// if this runs from the superclass constructor before init, so no reset happens then.
		if (maxTextSize > 0 && getTextSize() != maxTextSize) {
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
		}
		needsResize = true;
		requestLayout();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h != oldh) {
			needsResize = true;
		}
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		// getTextSize returns pixels, so the ceiling is kept in px whatever unit the caller
		// passed.
		maxTextSize = getTextSize();
		needsResize = true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed || needsResize) {
			int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
			int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
			resizeText(width, height);
		}
	}

	private void resizeText(int width, int height) {
		CharSequence text = getText();
		// Empty text, no room yet or no ceiling returns before needsResize is cleared, so a later
		// layout retries.
		if (text == null || text.length() == 0 || width <= 0 || height <= 0 || maxTextSize <= 0) {
			return;
		}
		needsResize = false;
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		// E.g. with a ceiling of 40px and a floor of 21px (8sp at 2.625 density), it tries 40, 39,
		// 38 and stops at the first size that fits, or at 21 even if the text still overflows.
		while (size > minTextSize && !fits(paint, text, size, width, height)) {
			size = Math.max(size - 1, minTextSize);
		}
		if (size != getTextSize()) {
			// Goes to super so that the ceiling is not lowered along with the size.
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	/**
	 * A single line must fit the width; more lines must fit maxLines and the height, unless the
	 * height wraps the text (it then grows with it, and checking it would shrink the text on every
	 * layout).
	 */
	@SuppressLint("NewApi")
	private boolean fits(TextPaint paint, CharSequence text, float size, int width, int height) {
		paint.setTextSize(size);
		if (getMaxLines() == 1) {
			return paint.measureText(text.toString()) <= width;
		}
		StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
		boolean wrapsHeight = getLayoutParams() == null || getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
		return (wrapsHeight || layout.getHeight() <= height) && (getMaxLines() < 0 || layout.getLineCount() <= getMaxLines());
	}
}
