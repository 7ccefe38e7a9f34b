/*
 * Startup screen: it checks connectivity and Google Play Services, registers for GCM push when no
 * valid registration ID is stored, then loads the country list and routes onward. The country-list
 * reply drives navigation. Success calls proceed, which opens the home or notification screen when
 * a user is stored and the login screen otherwise. Failure shows an alert whose OK button retries.
 * Registration runs in its own AsyncTask, reports the new ID to the server and saves it with the
 * app version code, so a different version forces a new registration. Both web calls go through
 * BaseAsyncTask, whose replies doBackGround and onTaskComplete tell apart by request code.
 */
package com.norbelor.dmoshop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.norbelor.dmoshop.ApplicationDMO;
import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.fragment.activity.HomeFragmentActivity;
import com.norbelor.dmoshop.fragment.activity.MoreFragmentActivity;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.network.AsyncTaskCompleteListener;
import com.norbelor.dmoshop.network.BaseAsyncTask;
import com.norbelor.dmoshop.network.ClsResponse;
import com.norbelor.dmoshop.utility.OnDialogClick;
import com.norbelor.dmoshop.utility.Utility;

import java.io.IOException;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity implements KeyInterface,
		AsyncTaskCompleteListener<ClsResponse>, OnDialogClick {

	private static final String TAG = SplashActivity.class.getSimpleName();
	private static final int SPLASH_TIMEOUT = 1000;
	
	/**
	 * Request codes passed to BaseAsyncTask and matched in doBackGround and onTaskComplete to
	 * route each reply.
	 */
	private int CALL_COUNTRY_LIST = 101;
	private int CALL_PUSH_NOTIFICATION = 102;

	/**
	 * Dialog ids passed to Utility.openAlertDialog and matched in onDialogPositiveClick.
	 */
	private static final int DIALOG_CODE_CONNECTION_RESPONSE = 1001;
	private static final int DIALOG_CODE_WS_RESPONSE = 1002;

	GoogleCloudMessaging gcm;
	AtomicInteger msgId = new AtomicInteger();
	Context context;
	String SENDER_ID = "YOUR_GCM_SENDER_ID";
	String regid;
	/**
	 * A private preferences file named after this class that holds only the app version code; the
	 * registration ID itself lives in ApplicationDMO.preferenceData.
	 */
	SharedPreferences prefs;

	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(1);
		setContentView(R.layout.activity_splash);
		Utility.setLanguage(this);

		context = getApplicationContext();
		// Must be set before getRegistrationId, which reads the stored version from it.
		prefs = getGCMPreferences(context);
		// With no network only the alert is shown; its OK finishes the activity, and nothing is
		// registered or loaded.
		if (!Utility.isNetworkAvailable(context)) {
			Utility.openAlertDialog(
					this,
					null,
					getString(R.string.check_your_internet_connection),
					DIALOG_CODE_CONNECTION_RESPONSE);
		} else {
			if (checkPlayServices()) {
				gcm = GoogleCloudMessaging.getInstance(this);
				regid = getRegistrationId(context);

				// Empty means either no ID is stored or the app version changed since it was
				// saved.
				if (regid.isEmpty()) {
					registerInBackground();
				}
			} else {
				Utility.log(TAG, "No valid Google Play Services APK found.");
			}

			Utility.log(TAG,
					"Registration id : "
							+ ApplicationDMO.preferenceData
									.getValueFromKey("registration_id"));

			// Requested whether or not Play Services is available or registration has finished;
			// navigation waits on this reply alone.
			callCountryListWS();
		}
	}

	private void proceed() {
		Intent intent;
		if (Utility
				.nullCheck(ApplicationDMO.preferenceData.getValueFromKey("userid"))) {
			boolean navigateToNotificationList = ApplicationDMO.preferenceData
					.getValueBooleanFromKey("navigateToNotificationList");

			if (navigateToNotificationList) {
				intent = new Intent(SplashActivity.this,
						MoreFragmentActivity.class);

			} else {
				intent = new Intent(SplashActivity.this,
						HomeFragmentActivity.class);

			}
		} else {
			intent = new Intent(SplashActivity.this, LoginActivity.class);

			// Without a user the flag is cleared, so a leftover value cannot steer a later start
			// to the notification list.
			ApplicationDMO.preferenceData.setValueBoolean(
					"navigateToNotificationList", false);
		}
		startActivity(intent);
		// Finishing removes the splash, so back from the next screen does not return to it.
		finish();
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-checks on every resume; the return value is discarded, and only the error dialog or
		// finish has an effect.
		checkPlayServices();
	}

	// ========================Push notification===============

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * does not, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		final int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		boolean isAvailable;

		// Both failure paths return false: a recoverable error shows the Play Services dialog, an
		// unrecoverable one finishes the activity.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Utility.log(TAG, "This device is not supported.");
				finish();
			}
			isAvailable = false;
		} else {
			isAvailable = true;
		}

		return isAvailable;
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there
	 * is one.
	 * <p>
	 * If result is empty, the app needs to register.
	 * 
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId(Context context) {

		String registrationId = ApplicationDMO.preferenceData
				.getValueFromKey("registration_id");

		if (registrationId.isEmpty()) {
			Utility.log(TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Utility.log(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		return getSharedPreferences(SplashActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			// For example, stored 4 and current 5 make getRegistrationId return "", and a new
			// registration runs.
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private void registerInBackground() {
		// The GCM register call blocks on the network, so it runs in doInBackground.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					regid = gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + regid;
					// The server is told about the ID before it is saved; an IOException from
					// register skips both the call and the save.
					callPushNotificationWS(regid);

					// Persist the regID - no need to register again.
					storeRegistrationId(context, regid);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				Utility.log(TAG, "Registration ID : " + msg + "\n");
			}
		}.execute(null, null, null);
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 * 
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		// The version code goes into the local prefs, and the ID is saved under both
		// registration_id and deviceId; NotifyUserLocationUpdateActivity reads deviceId.
		final int appVersion = getAppVersion(context);
		Utility.log(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();

		ApplicationDMO.preferenceData.setValue("registration_id", regId);
		ApplicationDMO.preferenceData.setValue("deviceId", regId);
	}

	// =======================Web service====================
	private void callCountryListWS() {
		try {
			// languageId is copied to countryLanguageId before the default applies: a stored 0 is
			// saved as 0, while the request uses LANGUAGE_ENGLISH.
			int languageId = ApplicationDMO.preferenceData
					.getValueIntFromKey("languageId");
			ApplicationDMO.preferenceData.setValueInt("countryLanguageId", languageId);
			languageId = languageId > 0 ? languageId
					: LANGUAGE_ENGLISH;
			Hashtable<String, String> mainJson = new Hashtable<String, String>();
			mainJson.put("language_id", "" + languageId);
			String data = Utility.createJson(mainJson, "list_country");
			Utility.log(TAG, "Request : " + data);
			if (data != null && data.length() > 0) {
				BaseAsyncTask baseAsyncTask = new BaseAsyncTask(
						SplashActivity.this);
				baseAsyncTask.setGet(false);
				baseAsyncTask.setParameters(Utility.getPairs(data.toString()));
				baseAsyncTask.execute(new String[] {
						"https://api.example/iphone/webservice/listcountry/",
						"" + CALL_COUNTRY_LIST });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void callPushNotificationWS(String regId) {
		try {
			int languageId = ApplicationDMO.preferenceData
					.getValueIntFromKey("languageId");
			Hashtable<String, String> mainJson = new Hashtable<String, String>();
			mainJson.put("language_id", "" + (languageId > 0 ? languageId : LANGUAGE_ENGLISH));
			mainJson.put("deviceid", "" + regId);
			mainJson.put("device", "" + 2);
			String data = Utility.createJson(mainJson, "push_notification");
			Utility.log(TAG, "Request : " + data);
			if (data != null && data.length() > 0) {
				BaseAsyncTask baseAsyncTask = new BaseAsyncTask(
						SplashActivity.this);
				baseAsyncTask.setGet(false);
				baseAsyncTask.setParameters(Utility.getPairs(data.toString()));
				baseAsyncTask.execute(new String[] {
						"https://api.example/iphone/webservice/pushnotification/",
						"" + CALL_PUSH_NOTIFICATION });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public ClsResponse doBackGround(ClsResponse clsResponse) {
		// Replies are parsed only on success; an unknown request code becomes null, which
		// onTaskComplete ignores.
		if (clsResponse.getRequestCode() == CALL_COUNTRY_LIST) {
			if (clsResponse.isSuccess()) {
				clsResponse = Utility.parsingCountryListResponse(clsResponse);
			}
		} else if (clsResponse.getRequestCode() == CALL_PUSH_NOTIFICATION) {
			if (clsResponse.isSuccess()) {
				clsResponse = parsingPushNotificationResponse(clsResponse);
			}
		} else {
			clsResponse = null;
		}
		return clsResponse;
	}

	@Override
	public void onTaskComplete(ClsResponse clsResponse) {
		// Push-notification failures are silent, and a null response does nothing, leaving the
		// splash on screen.
		if (clsResponse != null && clsResponse.isSuccess()) {
			if (clsResponse.getRequestCode() == CALL_COUNTRY_LIST) {
				Utility.log(TAG, ""+ApplicationDMO.countryLists.size());
				proceed();
			} else if (clsResponse.getRequestCode() == CALL_PUSH_NOTIFICATION) {
				Utility.log(TAG, "ontask complete success push nontification");
			}
		} else if (clsResponse != null && clsResponse.getDispMessage() != null
				&& clsResponse.getRequestCode() == CALL_COUNTRY_LIST) {
			// Only a failed country list shows this alert, since its OK retries the country list.
			Utility.openAlertDialog(this, null, clsResponse.getDispMessage(),
					DIALOG_CODE_WS_RESPONSE);
		}
	}

	public ClsResponse parsingPushNotificationResponse(ClsResponse clsResponse) {
		if (clsResponse != null && clsResponse.getResult_String() != null) {
			try {
				JSONObject jsonObject = new JSONObject(
						clsResponse.getResult_String());

				// optInt returns 0 for a missing or non-numeric "success", which counts as
				// failure.
				int success = jsonObject.optInt("success");

				if (success == 1) {
					clsResponse.setSuccess(true);

				} else {
					clsResponse.setSuccess(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				clsResponse = Utility.getJsonEx(clsResponse);
			}
		} else {
			// A reply with no result string is marked failed with a fixed message, but
			// onTaskComplete shows it only for the country list.
			clsResponse.setSuccess(false);
			clsResponse.setDispMessage("Server is busy, Please try again.");
		}
		return clsResponse;
	}

	@Override
	public void onDialogPositiveClick(int dialogId) {
		// OK on the no-connection alert closes the splash; OK on the country-list failure sends
		// the request again.
		if (dialogId == DIALOG_CODE_CONNECTION_RESPONSE) {
			finish();
		} else if (dialogId == DIALOG_CODE_WS_RESPONSE) {
			callCountryListWS();
		}
	}
}
