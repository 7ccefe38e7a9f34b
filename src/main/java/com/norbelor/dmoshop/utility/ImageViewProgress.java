/*
 * Stacks an ImageView that fills the frame under a small indeterminate spinner centred on top of
 * it. Callers put the image into getImageView and call showProgress when a load starts; the
 * loader's onImageLoaded callback hides the spinner again. Both constructors build the same two
 * children through init.
 */
package com.norbelor.dmoshop.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.imageloader.OnImageLoadedInterface;

/**
 * Holds an ImageView (id imageviewprogress) and a progress bar shown while its image loads.
 */
public class ImageViewProgress extends FrameLayout implements OnImageLoadedInterface {

	private ImageView imageView;
	private ProgressBar progressBar;

	public ImageViewProgress(Context context) {
		super(context);
		init(context);
	}

	public ImageViewProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		imageView = new ImageView(context);
		// The fixed id lets other code find the inner image with
		// findViewById(R.id.imageviewprogress) from any ancestor view.
		imageView.setId(R.id.imageviewprogress);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setIndeterminate(true);
		// The spinner stays hidden until showProgress; GONE also keeps it out of layout.
		progressBar.setVisibility(View.GONE);
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onImageLoaded() {
		progressBar.setVisibility(View.GONE);
	}
}
