/*
 * Draws a row of circles sized from the pager's page count, adding itself as the pager's
 * page-change listener. Each page selection stores the position and redraws. The width is measured
 * from the count and the circles are centred inside the padding.
 */
package com.norbelor.dmoshop.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One circle per page of the ViewPager given to setViewPager; the current page's circle is filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	/**
	 * ARGB colours: the fill marks the current page, the stroke outlines the others.
	 */
	private static final int COLOR_FILL = 0xFF1E88E5;
	private static final int COLOR_STROKE = 0xFF9E9E9E;

	private ViewPager viewPager;
	private int currentPage;
	private float radius;
	private float gap;
	private Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		// Sizes are in dp scaled by density; at density 2 the radius is 8 px and the gap 12 px.
		radius = 4 * density;
		gap = 6 * density;
		paintFill.setStyle(Paint.Style.FILL);
		paintFill.setColor(COLOR_FILL);
		paintStroke.setStyle(Paint.Style.STROKE);
		// The outline is 1 dp wide.
		paintStroke.setStrokeWidth(density);
		paintStroke.setColor(COLOR_STROKE);
	}

	public void setViewPager(ViewPager pager) {
		// Detaches from the previous pager so its page changes no longer move this indicator.
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = pager;
		// A null pager throws a NullPointerException here.
		viewPager.addOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		// The width depends on the page count, so layout is requested as well as a redraw.
		requestLayout();
		invalidate();
	}

	private int getPageCount() {
		if (viewPager == null) {
			return 0;
		}
		PagerAdapter adapter = viewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// With 3 pages at density 2 this is 3 × 16 + 2 × 12 = 72 px plus padding; max keeps the
		// gap term at 0 when there are no pages.
		int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(count - 1, 0) * gap);
		// The stroke width is added to the height so outlines at the top and bottom are not
		// clipped.
		int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius + paintStroke.getStrokeWidth());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		float total = count * 2 * radius + (count - 1) * gap;
		// Centres the row in the padded width; left is the x of the first circle's centre, not its
		// edge.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2 + radius;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// Each centre steps one diameter plus one gap to the right.
		for (int i = 0; i < count; i++) {
			float cx = left + i * (2 * radius + gap);
			canvas.drawCircle(cx, cy, radius, i == currentPage ? paintFill : paintStroke);
		}
	}

	/**
	 * Scroll progress is ignored, so the filled circle jumps only when a page is selected.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
