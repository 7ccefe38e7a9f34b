/*
 * Builds one page per image URL for a ViewPager: each page is a fresh, fit-centred
 * ImageViewProgress that the application-wide ImageLoaderRecycler fills from the URL, with
 * ic_default as the drawable argument. The page view is itself the key object handed to the pager,
 * so isViewFromObject compares identities and destroyItem removes that same view.
 */
package com.norbelor.dmoshop.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norbelor.dmoshop.ApplicationDMO;
import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.imageloader.ImageLoaderRecycler;
import com.norbelor.dmoshop.utility.ImageViewProgress;

import java.util.ArrayList;

/**
 * Pager of product image URLs, each shown full size on its own page.
 */
public class ProductImagesZoomAdapter extends PagerAdapter {

	private Context mContext;
	private ArrayList<String> arrayList = new ArrayList<String>();

	public ProductImagesZoomAdapter(Context context, ArrayList<String> arrayList) {
		this.mContext = context;
		this.arrayList = arrayList;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageViewProgress imageView = new ImageViewProgress(mContext);
		imageView.getImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);

		// The shared loader is created on first use if nothing has set it yet, and later pages
		// reuse it.
		if (ApplicationDMO.imageLoaderRecycler == null)
			ApplicationDMO.imageLoaderRecycler = new ImageLoaderRecycler(mContext);
		ApplicationDMO.imageLoaderRecycler.displayImageFromUrl(arrayList.get(position), imageView, R.drawable.ic_default, false, 0);

		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
