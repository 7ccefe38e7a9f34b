/*
 * Lets the user fetch the device's last known location and send it as the new coordinates of an
 * order's address. The order id comes from the "BUNDLE" extra of the launching intent. Tapping the
 * progress image runs GetLocation, whose onPostExecute builds and connects a GoogleApiClient;
 * onConnected then copies the last location into the shared static ClsGoogleMap and the two
 * coordinate text views. Tapping update checks that a latitude is shown, then posts the stored
 * user and device ids, the order id and the shown coordinates through BaseAsyncTask. doBackGround
 * parses the reply and onTaskComplete closes the screen. If location is off, a dialog opens system
 * settings, and onResume restarts the fetch when the user returns.
 */
package com.norbelor.dmoshop.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.norbelor.dmoshop.ApplicationDMO;
import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.model.ClsGoogleMap;
import com.norbelor.dmoshop.network.AsyncTaskCompleteListener;
import com.norbelor.dmoshop.network.BaseAsyncTask;
import com.norbelor.dmoshop.network.ClsResponse;
import com.norbelor.dmoshop.utility.Utility;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyUserLocationUpdateActivity extends Activity implements
		View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		LocationListener, KeyInterface,
		AsyncTaskCompleteListener<ClsResponse> {

	private static final String TAG = NotifyUserLocationUpdateActivity.class
			.getSimpleName();

	private TextView txtLongitude = null;
	private TextView txtLatitude = null;
	private TextView txtUpdate = null;
	private TextView txtCancel = null;
	/**
	 * Static, so every instance of this activity shares it through getClsGoogleMap; each fetch
	 * overwrites the previous coordinates.
	 */
	private static ClsGoogleMap clsGoogleMap = new ClsGoogleMap();
	private TextView txtOrderId = null;

	ImageView imgLocationProgress = null;
	protected Location mLastLocation;
	protected GoogleApiClient mGoogleApiClient = null;
	Animation animRotation = null;

	/**
	 * Set when the user leaves for location settings from the dialog; onResume clears it and
	 * starts a new fetch, so the user need not tap again on return.
	 */
	boolean isSettingDialoge = false;

	/**
	 * Stays empty when the bundle has no "orderid", and is then sent empty in the update request.
	 */
	String orderId = "";

	/**
	 * Passed to BaseAsyncTask as its second string argument and matched in doBackGround and
	 * onTaskComplete to recognise the reply.
	 */
	private int CALL_UPDATE_ADDRESS = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notify_user_update_location);

		initControl();
	}

	private void initControl() {
		txtOrderId = (TextView) findViewById(R.id.txtOrderId);

		txtLatitude = (TextView) findViewById(R.id.txtLatitude);
		txtLongitude = (TextView) findViewById(R.id.txtLongitude);

		txtUpdate = (TextView) findViewById(R.id.txtUpdate);
		txtUpdate.setOnClickListener(this);

		txtCancel = (TextView) findViewById(R.id.txtCancel);
		txtCancel.setOnClickListener(this);

		imgLocationProgress = (ImageView) findViewById(R.id.imgLocationProgress);
		imgLocationProgress.setOnClickListener(this);

		// The launching intent must carry extras, or this call fails; without a "BUNDLE" inside
		// them, the header and orderId stay unset.
		Bundle b = getIntent().getExtras().getBundle("BUNDLE");

		if (b != null) {
			if (b.containsKey("orderid")) {
				orderId = b.getString("orderid");
				// The header shows "placedorderid", while the request later sends "orderid", so
				// the two keys may hold different values.
				txtOrderId.setText(getString(R.string.update_address_of) + " "
						+ b.getString("placedorderid"));
				// userid and message are only logged here; the request reads the user id from
				// preferences instead.
				String userId = b.getString("userid");
				String message = b.getString("message");
				Utility.log(TAG, "userid message : " + userId + " " + message);
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.txtCancel:
			finish();
			break;

		case R.id.txtUpdate:
			if (checkValidation()) {
				callUpdateAddressRequestWS();
			}
			break;

		// Each tap starts a new fetch, and each fetch disconnects the previous client, then builds
		// and connects a new one.
		case R.id.imgLocationProgress:
			new GetLocation().execute();
			break;

		default:
			break;
		}
	}

	/**
	 * A location must have been fetched before the address can be updated.
	 */
	private boolean checkValidation() {

		boolean isValid = true;
		// Only latitude is checked because setLatitudeAndLongitude always fills both views
		// together; text of spaces alone counts as empty.
		if (txtLatitude.getText().toString().trim().length() <= 0) {
			Utility.toast(this,
					getString(R.string.please_select_latitude_longitude));
			isValid = false;
		}
		return isValid;
	}

	/**
	 * Disconnects the previous client, so only the new one calls back, then creates and connects
	 * the new client. Reading the location waits for onConnected.
	 */
	protected synchronized void buildGoogleApiClient() {
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
		// The activity serves as both callback listeners, and only LocationServices.API is added,
		// so this client is used just for fused-location reads.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API).build();
		mGoogleApiClient.connect();
	}

	@Override
	public void onResume() {
		super.onResume();
		Utility.log(TAG, "on Resume");
		if (isSettingDialoge) {
			isSettingDialoge = false;
			new GetLocation().execute();
		}
	}

	@Override
	protected void onDestroy() {
		// Disconnecting stops further connection callbacks into a destroyed activity.
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
		super.onDestroy();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// animRotation is loaded in GetLocation.onPreExecute, which runs before
		// buildGoogleApiClient, so it is set here; cancelling stops the spinner whether or not a
		// location arrives.
		animRotation.cancel();
		// Reads a cached fix and requests no updates, so onLocationChanged is never needed and the
		// result can be null.
		mLastLocation = LocationServices.FusedLocationApi
				.getLastLocation(mGoogleApiClient);

		// Checked after the read: when location is off, no coordinates are shown and the settings
		// dialog appears instead.
		boolean isLocationEnabled = isLocationEnabled(this);

		if (isLocationEnabled) {
			if (mLastLocation != null) {
				// In some rare cases the location returned can be null

				NotifyUserLocationUpdateActivity.getClsGoogleMap().setLatitude(
						mLastLocation.getLatitude());
				NotifyUserLocationUpdateActivity.getClsGoogleMap()
						.setLongitude(mLastLocation.getLongitude());

				setLatitudeAndLongitude(getClsGoogleMap());
			}
		} else {
			showGPSSettingsAlert();
		}
	}

	/**
	 * method to check location is on or off
	 */
	private static boolean isLocationEnabled(Context context) {
		// Starts at 0, which is LOCATION_MODE_OFF, so a missing setting leaves location reported
		// as disabled.
		int locationMode = 0;
		String locationProviders;
		boolean isEnabled = false;

		// LOCATION_MODE exists from API 19; older releases keep a comma-separated list of allowed
		// providers, and any non-empty list counts as enabled.
		if (Build.VERSION.SDK_INT >= 19) {
			try {
				locationMode = Settings.Secure.getInt(
						context.getContentResolver(),
						Settings.Secure.LOCATION_MODE);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}

			isEnabled = (locationMode != Settings.Secure.LOCATION_MODE_OFF);

		} else {
			locationProviders = Settings.Secure.getString(
					context.getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			isEnabled = !TextUtils.isEmpty(locationProviders);
		}

		return isEnabled;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = "
				+ result.getErrorCode());
	}

	/* Function to show settings alert dialog */
	public void showGPSSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		// Setting Dialog Title
		alertDialog.setTitle(getString(R.string.location));
		// Not cancelable, so the user must pick Settings or Cancel.
		alertDialog.setCancelable(false);
		// Setting Dialog Message
		alertDialog.setMessage(getString(R.string.gps_is_not_enabled_));

		// On Pressing Setting button
		alertDialog.setPositiveButton(getString(R.string.settings),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Set before launching settings, so onResume sees it when the user comes
						// back and fetches again.
						isSettingDialoge = true;
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivityForResult(intent, 1);
						dialog.cancel();
					}
				});

		// On pressing cancel button
		alertDialog.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		// Showing Alert Message
		alertDialog.show();
	}

	public void onDisconnected() {
		Log.i(TAG, "Disconnected");
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.i(TAG, "Connection suspended");
		// Reconnects the same client; the next onConnected reads the location again.
		mGoogleApiClient.connect();
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	private void callUpdateAddressRequestWS() {
		try {

			// deviceId is the GCM registration ID that SplashActivity saves under that key.
			String UserId = ApplicationDMO.preferenceData
					.getValueFromKey("userid");
			String DeviceId = ApplicationDMO.preferenceData
					.getValueFromKey("deviceId");

			Hashtable<String, String> mainJson = new Hashtable<String, String>();
			mainJson.put("userid", UserId);
			mainJson.put("deviceid", DeviceId);

			mainJson.put("orderid", orderId);
			// The coordinates are sent as displayed, the string form of the doubles, for example
			// "52.52".
			mainJson.put("latitude", txtLatitude.getText().toString().trim());
			mainJson.put("longitude", txtLongitude.getText().toString().trim());

			String data = Utility.createJson(mainJson, "update_address");

			Utility.log(TAG, "Request : " + data);
			// When createJson yields nothing, no request is sent and no progress is shown.
			if (data != null && data.length() > 0) {
				BaseAsyncTask baseAsyncTask = new BaseAsyncTask(this);
				baseAsyncTask.setGet(false);
				baseAsyncTask.setParameters(Utility.getPairs(data.toString()));
				baseAsyncTask.execute(new String[] {
						"https://api.example/iphone/webservice/updateaddress/",
						"" + CALL_UPDATE_ADDRESS });
				// The progress indicator is cancelled in onTaskComplete on both success and
				// failure.
				Utility.showProgress(null, this);
			}
		} catch (Exception e) {
			// Any failure while building the request is only printed; no progress is shown and the
			// screen stays open.
			e.printStackTrace();
		}
	}

	private void setLatitudeAndLongitude(ClsGoogleMap clsGoogleMap) {
		// Concatenating with "" turns each double into text for the view.
		this.txtLatitude.setText(clsGoogleMap.getLatitude() + "");
		this.txtLongitude.setText(clsGoogleMap.getLongitude() + "");
	}

	/**
	 * Does no background work: doInBackground returns "", and the task only makes sure the spinner
	 * starts on the UI thread before onPostExecute builds the client.
	 */
	private class GetLocation extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			animRotation = AnimationUtils.loadAnimation(
					NotifyUserLocationUpdateActivity.this, R.anim.rotate);
			imgLocationProgress.startAnimation(animRotation);

		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected String doInBackground(String... params) {
			return "";
		}

		@Override
		protected void onPostExecute(String result) {

			buildGoogleApiClient();
		}

	}

	/**
	 * @return the clsGoogleMap
	 */
	public static ClsGoogleMap getClsGoogleMap() {
		return clsGoogleMap;
	}

	@Override
	public ClsResponse doBackGround(ClsResponse clsResponse) {
		// Parses only successful CALL_UPDATE_ADDRESS replies; any other request code becomes null,
		// which onTaskComplete treats as a failure.
		if (clsResponse.getRequestCode() == CALL_UPDATE_ADDRESS) {
			if (clsResponse.isSuccess()) {
				clsResponse = parsingUpdateAddressResponse(clsResponse);
			}
		} else {
			clsResponse = null;
		}
		return clsResponse;
	}

	@Override
	public void onTaskComplete(ClsResponse clsResponse) {
		// On success the screen closes; on failure it closes only if a display message is set, and
		// a null response leaves it open for a retry.
		if (clsResponse != null && clsResponse.isSuccess()) {
			Utility.cancelProgress();
			if (clsResponse.getRequestCode() == CALL_UPDATE_ADDRESS) {
				finish();
			}
		} else {
			Utility.cancelProgress();
			if (clsResponse != null && clsResponse.getDispMessage() != null) {
				finish();
			}
		}
	}

	public ClsResponse parsingUpdateAddressResponse(ClsResponse clsResponse) {
		if (clsResponse != null && clsResponse.getResult_String() != null) {
			try {
				JSONObject jsonObject = new JSONObject(
						clsResponse.getResult_String());

				// optInt returns 0 when "success" is missing or not a number, so such replies
				// count as failure.
				int success = jsonObject.optInt("success");

				if (success == 1) {
					clsResponse.setSuccess(true);
					// The server message is kept only on success; a reply of 0 sets no message
					// here.
					clsResponse.setDispMessage(jsonObject.optString("message"));
				} else {
					clsResponse.setSuccess(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// On unparseable JSON the response is replaced by whatever Utility.getJsonEx
				// returns.
				clsResponse = Utility.getJsonEx(clsResponse);
			}
		} else {
			// A reply with no result string is marked failed with a fixed message, which makes
			// onTaskComplete close the screen.
			clsResponse.setSuccess(false);
			clsResponse.setDispMessage("Server is busy, Please try again.");
		}
		return clsResponse;
	}
}
