/*
 * Opened from a general push notification, it sets the navigateToNotificationList preference to
 * true, starts the splash screen and finishes at once without showing a layout.
 */
package com.norbelor.dmoshop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norbelor.dmoshop.ApplicationDMO;

public class GeneralNotificationPreferanceSetActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationDMO.preferenceData.setValueBoolean("navigateToNotificationList", true);
		Intent intent = new Intent(this,SplashActivity.class);
		startActivity(intent);
		finish();
		
	}

}
