/*
 * Shows product images full screen in a ViewPager, paging through the image paths passed in the
 * PATH_LIST extra and opening at the POSITION index.
 */
package com.norbelor.dmoshop.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.adapter.ProductImagesZoomAdapter;
import com.norbelor.dmoshop.interfaces.KeyInterface;

import java.util.ArrayList;

public class ImageFullviewActivity extends Activity implements KeyInterface{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(1);
		setContentView(R.layout.activity_image_fullview);
		
		// For Product view pager
		
		ViewPager mPager = (ViewPager) findViewById(R.id.productImagesPager);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			if(bundle.containsKey("PATH_LIST")){
				// Bundle.getInt returns 0 when POSITION is absent, so the pager then opens on the
				// first image.
				int position = bundle.getInt("POSITION");
				
				ArrayList<String> arrayList = null;
				arrayList = bundle.getStringArrayList("PATH_LIST");
				// With an empty list no adapter is set and the pager stays blank.
				if(arrayList.size()>0){
					ProductImagesZoomAdapter mImageZoomAdapter = new ProductImagesZoomAdapter(this, arrayList);
					mPager.setAdapter(mImageZoomAdapter);
					mPager.setCurrentItem(position);
				}
			}
		}
	}
}
