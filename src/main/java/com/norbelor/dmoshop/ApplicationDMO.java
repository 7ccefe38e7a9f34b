/*
 * Builds process-wide shared objects when the application starts and keeps them in static fields,
 * so activities and services reach them through the class: preference storage, two image loaders
 * and an opened database adapter. Each start clears the recycler loader's file cache, termination
 * closes and drops the database, and a configuration change reapplies the stored language.
 */
package com.norbelor.dmoshop;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.norbelor.dmoshop.database.DBAdapter;
import com.norbelor.dmoshop.imageloader.ImageLoaderRecycler;
import com.norbelor.dmoshop.model.ClsCountryList;
import com.norbelor.dmoshop.utility.ImageLoader;
import com.norbelor.dmoshop.utility.PreferenceData;
import com.norbelor.dmoshop.utility.Utility;

import java.util.ArrayList;

public class ApplicationDMO extends Application {

	public Context mContext;
	public static PreferenceData preferenceData =null;
	public static ImageLoader imageLoader =null;
	public static ImageLoaderRecycler imageLoaderRecycler =null;
	/**
	 * Country list shared with the country picker, which replaces, clears and refills it.
	 */
	public static ArrayList<ClsCountryList>countryLists = new ArrayList<>();
	public static DBAdapter mDb;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		preferenceData = new PreferenceData(mContext);
		imageLoader = new ImageLoader(mContext);
		imageLoaderRecycler = new ImageLoaderRecycler(mContext);
		imageLoaderRecycler.clearFileCache();
		mDb = new DBAdapter(this);
		mDb.open();
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		mDb.close();
		mDb = null;
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        
		Utility.log("TAG","onConfigurationChanged");
		
		// For current Language
		Utility.setLanguage(mContext);
    }
}
