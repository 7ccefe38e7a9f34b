/*
 * Gathers static helpers that the app's screens call directly: building the request JSON body,
 * launching share and SMS intents, showing alerts and a progress spinner, parsing server responses
 * into ClsResponse, and syncing login state with ApplicationDMO.preferenceData. Two static fields
 * are shared state across all callers: the single progressDialog that showProgress and
 * cancelProgress manage, and the dialogClick listener that openAlertDialog sets and its OK button
 * reads. Response parsers share one failure convention: success false plus a display message, with
 * getJsonEx used when the JSON cannot be read. Login and logout helpers write and clear the same
 * preference keys.
 */
package com.norbelor.dmoshop.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;

import com.norbelor.dmoshop.ApplicationDMO;
import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.activity.LoginActivity;
import com.norbelor.dmoshop.activity.TransperentActivity;
import com.norbelor.dmoshop.fragment.activity.MoreFragmentActivity;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.model.ClsCountryList;
import com.norbelor.dmoshop.model.ClsProvince;
import com.norbelor.dmoshop.model.ClsStates;
import com.norbelor.dmoshop.network.ClsResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utility implements KeyInterface {

	private static final String TAG = Utility.class.getSimpleName();

	/**
	 * Listener for the OK button of openAlertDialog. Being static, it holds whichever listener the
	 * most recent call with a non-zero code set, and the click handler reads it at click time.
	 */
	static OnDialogClick dialogClick = null;

	/**
	 * The one spinner shared by every screen; showProgress replaces it and cancelProgress
	 * dismisses it.
	 */
	public static ProgressDialog progressDialog;

	public static void log(String tag, String msg) {
	}

	public static String createJson(Hashtable<String, String> hashJsondata, String methodName) {
		try {
			JSONObject jsonObject = new JSONObject();

			Enumeration<String> keys = hashJsondata.keys();

			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				jsonObject.put(key, hashJsondata.get(key));
			}

			JSONObject jsonMain = new JSONObject();
			jsonMain.put("name", methodName);
			jsonMain.put("body", jsonObject);
			return jsonMain.toString();

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sends the image file to one target package as an ACTION_SEND stream. If that package has no
	 * matching activity, startActivity throws ActivityNotFoundException and the user is asked to
	 * install the app. Any other failure, such as a null productName, is only printed.
	 */
	public static void shareInstagram(String photoPath, Activity mContext, String productName) {
		try {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/*");

			File media = new File(photoPath);
			Uri uri = Uri.fromFile(media);

			// For example, a product "Red T-Shirt" gives the tag "#RedT_Shirt".
			share.putExtra(Intent.EXTRA_STREAM, uri);
			// Spaces are removed and hyphens become underscores so the product name forms a
			// single hashtag.
			share.putExtra(Intent.EXTRA_TEXT, "#" + productName.replace(" ", "").replace("-", "_") +
					" #" + mContext.getResources().getString(R.string.app_name));
			share.setPackage("com.instagram.android");
			mContext.startActivity(share);
		} catch (ActivityNotFoundException e) {
			showAlert(mContext.getString(R.string.please_install_instagram_app), mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Text share that also attaches the photo when photoPath passes nullCheck.
	 */
	public static void shareFacebook(String url, String photoPath, Activity context) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
		shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.purchase_it_through_our_androd) + "http://www.webshop.example");

		if (nullCheck(photoPath))
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(photoPath)));

		boolean facebookAppFound = false;
		// Only activities that accept the intent as a default action are listed; the first whose
		// package starts with the target prefix is pinned with setClassName, so no chooser
		// appears.
		List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo info : matches) {
			if (info.activityInfo.packageName.startsWith("com.facebook.katana")) {
				shareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				facebookAppFound = true;
				break;
			}
		}

		// When no activity matched, the alert replaces the launch, so startActivity is never
		// reached with an unpinned intent.
		if (!facebookAppFound) {
			showAlert(context.getString(R.string.please_install_facebook_app), context);
		} else {
			context.startActivity(shareIntent);
		}
	}

	/**
	 * Lists every handler of a plain-text send, then builds an image/jpeg intent for each handler
	 * whose package or activity name contains the target string. The first built intent becomes
	 * the chooser's main target and the rest go in EXTRA_INITIAL_INTENTS. If none matched,
	 * remove(0) throws and the catch shows the install prompt.
	 */
	public static void shareTwitter(final String text, String photoPath,
									final Activity context) {

		try {
			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.setType("text/plain");
			List<ResolveInfo> resInfo = context.getPackageManager()
					.queryIntentActivities(share, 0);
			if (!resInfo.isEmpty()) {
				for (ResolveInfo info : resInfo) {
					Intent targetedShare = new Intent(
							android.content.Intent.ACTION_SEND);
					targetedShare.setType("image/jpeg");
					if (info.activityInfo.packageName.toLowerCase().contains(
							"com.twitter.android")
							|| info.activityInfo.name.toLowerCase().contains(
							"com.twitter.android")) {
						targetedShare.putExtra(Intent.EXTRA_TEXT, context
								.getString(R.string.purchase_it_through_our_androd) +
								"http://www.webshop.example");
						if (nullCheck(photoPath))
							targetedShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(photoPath)));

						targetedShare.setPackage(info.activityInfo.packageName);
						targetedShareIntents.add(targetedShare);
					}
				}
				Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0),
						"Select app to share");
				chooserIntent.putExtra(
						android.content.Intent.EXTRA_INITIAL_INTENTS,
						targetedShareIntents
								.toArray(new Parcelable[]{}));
				context.startActivity(chooserIntent);

			}
		} catch (ActivityNotFoundException e) {
			showAlert(context.getString(R.string.please_install_twitter_app), context);
		} catch (Exception e) {
			showAlert(context.getString(R.string.please_install_twitter_app), context);
		}
	}

	/**
	 * Same chooser flow as shareTwitter, but matching only on package name and putting the
	 * caller's text and the app name as subject. When nothing matches, remove(0) throws and the
	 * install prompt is shown.
	 */
	public static void shareGmail(String text, String photoPath, final Activity context) {

		try {
			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			Intent share = new Intent(android.content.Intent.ACTION_SEND);
			share.setType("text/plain");
			List<ResolveInfo> resInfo = context.getPackageManager()
					.queryIntentActivities(share, 0);
			if (!resInfo.isEmpty()) {
				for (ResolveInfo info : resInfo) {
					Intent targetedShare = new Intent(
							android.content.Intent.ACTION_SEND);
					targetedShare.setType("image/jpeg");
					if (info.activityInfo.packageName.toLowerCase().contains(
							"com.google.android.gm")) {
						targetedShare
								.putExtra(Intent.EXTRA_TEXT, text);
						targetedShare.putExtra(Intent.EXTRA_SUBJECT,
								context.getString(R.string.app_name));
						if (nullCheck(photoPath))
							targetedShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(photoPath)));

						targetedShare.setPackage(info.activityInfo.packageName);
						targetedShareIntents.add(targetedShare);
					}
				}
				Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0),
						"Select app to share");
				chooserIntent.putExtra(
						android.content.Intent.EXTRA_INITIAL_INTENTS,
						targetedShareIntents
								.toArray(new Parcelable[]{}));
				context.startActivity(chooserIntent);

			}
		} catch (ActivityNotFoundException e) {
			showAlert(context.getString(R.string.please_install_gmail_app), context);
		} catch (Exception e) {
			showAlert(context.getString(R.string.please_install_gmail_app), context);
		}
	}

	/**
	 * Prefers the stored "registration_id"; falls back to the platform ANDROID_ID when that value
	 * is null, blank or the literal text "null" (see nullCheck).
	 */
	public static String getDeviceId(Activity activity) {

		String devId = ApplicationDMO.preferenceData.getValueFromKey("registration_id");
		if (!nullCheck(devId)) {
			devId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return devId;
	}

	/**
	 * Sends the whole request as a single form field named "json", matching the string from
	 * createJson.
	 */
	public static ArrayList<NameValuePair> getPairs(String value) {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("json", value));
		return nameValuePairs;
	}


	/**
	 * Marks the response failed with a generic busy message and returns the same object, so
	 * callers can assign the result back.
	 */
	public static ClsResponse getJsonEx(ClsResponse clsResponse) {
		clsResponse.setSuccess(false);
		clsResponse.setDispMessage("Server is busy, Please try again.");
		return clsResponse;
	}

	public static void toast(Context c, String msg) {
		Boast.showText(c, msg);
	}

	/**
	 * Check for internet connection
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Reports true only when an active network exists and is connected; a network that is
		// still connecting counts as unavailable.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {

			return true;
		}
		return false;
	}

	/**
	 * Alert Dialog
	 */
	public static void showAlert(String msg, final Activity act) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle(act.getString(R.string.app_name));
		builder.setMessage(msg);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}


	/**
	 * Creates progress dialog
	 */

	public static void showProgress(String message, Activity activity) {
		// Dismissing any shown spinner first keeps a visible dialog from losing its only reference
		// when the field is replaced.
		cancelProgress();
		progressDialog = new ProgressDialog(activity);
		// A null message falls back to the "please wait" string.
		progressDialog.setMessage(message == null ? activity.getString(R.string.please_wait_) : message);
		// The user cannot close it with back, so some caller must end it with cancelProgress.
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.getWindow().setGravity(Gravity.CENTER);
		progressDialog.show();
	}

	public static boolean checkProgressOpen() {
		return (progressDialog != null && progressDialog.isShowing());
	}

	/**
	 * Cancels progress dialog
	 */

	public static void cancelProgress() {
		// Only a dialog that is showing is dismissed and cleared; a created but not showing dialog
		// stays referenced, and checkProgressOpen returns false for it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Writes the object with Java serialization. A null object gives an empty array; an
	 * IOException is printed and the bytes written so far are returned.
	 */
	public static byte[] serialize(Object object) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		if (object != null) {
			try {
				ObjectOutputStream oos = new ObjectOutputStream(outputStream);
				oos.writeObject(object);
				oos.flush();
				oos.close();
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		byte[] bb = outputStream.toByteArray();
		log("Utility.class", "Serialize data size @" + bb.length);
		return bb;
	}

	/**
	 * Inverse of serialize: null or empty input gives null, and any read or class failure is
	 * printed and also gives null.
	 */
	public static Object deSerialize(byte[] bb) {
		Object object = null;
		if (bb != null && bb.length > 0) {
			try {
				ByteArrayInputStream bai = new ByteArrayInputStream(bb);
				ObjectInputStream ooi = new ObjectInputStream(bai);
				object = ooi.readObject();
				ooi.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return object;
	}

	/**
	 * True only for non-null values whose trimmed text is neither empty nor "null" in any case;
	 * e.g. "  ", "NULL" and null give false, while "0" gives true.
	 */
	public static boolean nullCheck(Object obj) {
		return (obj != null && !(obj.toString().trim().equals(""))
				&& !(obj.toString().trim().equalsIgnoreCase("null")));
	}

	public static boolean isEmailValid(String email) {
		boolean isValid = false;

		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";

		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		// A null email makes matcher throw NullPointerException.
		Matcher matcher = pattern.matcher(email);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Shows a non-cancelable alert when msg is non-null. A non-zero code asks for a callback: the
	 * fragment, or else the context, is cast to OnDialogClick, so it must implement that interface
	 * or the cast throws. Code 0 shows the dialog without touching the listener.
	 */
	public static void openAlertDialog(final Context context,
									   final Fragment fragment, String msg, final int code) {
		if (msg != null) {
			if (code != 0) {
				if (fragment != null) {
					dialogClick = (OnDialogClick) fragment;
				} else {
					dialogClick = (OnDialogClick) context;
				}
			}
			new AlertDialog.Builder(context).setTitle(R.string.app_name)
					.setMessage(msg).setCancelable(false)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The code was captured when the dialog opened, but the listener is
							// the static one, which a later call may have replaced.
							if (code != 0 && dialogClick != null)
								dialogClick.onDialogPositiveClick(code);
						}
					}).show();
		}
	}

	/**
	 * Uses the view's window token, so the view must be attached to a window for the keyboard to
	 * close.
	 */
	public static void hideKeyboard(Activity actvity, View view) {
		InputMethodManager inputManager = (InputMethodManager) actvity.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showKeyboard(Activity actvity, View view) {
		InputMethodManager inputManager = (InputMethodManager) actvity.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Picks Arabic when the stored "languageId" equals LANGUAGE_ARABIC and English for every other
	 * value, then sets both the JVM default locale and the resources' configuration so later
	 * string lookups use it.
	 */
	public static void setLanguage(Context context) {
		Locale locale;

		if (ApplicationDMO.preferenceData.getValueIntFromKey("languageId") == LANGUAGE_ARABIC) {
			locale = new Locale("ar");
		} else {
			locale = new Locale("en");
		}

		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		context.getResources().updateConfiguration(config,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * NEW_TASK with CLEAR_TASK drops the whole back stack, and finish closes the caller, so the
	 * new screen is the only one left.
	 */
	public static void startTransperentActivity(Activity activity) {
		Intent intent = new Intent(activity, TransperentActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * Same stack reset as startTransperentActivity, but landing on the login screen.
	 */
	public static void startLoginActivity(Activity activity) {
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		activity.startActivity(intent);
		activity.finish();
	}

	public static String encodString(String msg) {
		return msg;
	}

	public static String decodeString(String msg) {
		return msg;
	}

	/**
	 * Formats with the device's default locale; myFormat follows SimpleDateFormat patterns such as
	 * "dd/MM/yyyy".
	 */
	public static String GetDateMyFormat(Date nDate, String myFormat) {
		DateFormat dateFormat = new SimpleDateFormat(myFormat);
		return dateFormat.format(nDate);
	}

	/**
	 * Pads to at least two digits: 7 gives "07", 12 gives "12", 123 stays "123".
	 */
	public static String checkDigit(int number) {
		DecimalFormat mFormat = new DecimalFormat("00");
		return mFormat.format(Double.valueOf(number));
	}

	/**
	 * Copies the login JSON into preferences. optString yields "" for absent keys, so a missing
	 * field blanks its stored value rather than keeping the old one.
	 */
	public static void setUserLoginResponse(final JSONObject jsonObject) {
		String email = jsonObject.optString("email");
		String firstname = jsonObject.optString("firstname");
		String lastname = jsonObject.optString("lastname");
		String userid = jsonObject.optString("id");

		String quoteId = jsonObject.optString("quoteId");
		String subtotal = jsonObject.optString("Subtotal");

		String country_name = jsonObject.optString("country_name");
		String country_id = jsonObject.optString("country_id");
		String mobilenumber = jsonObject.optString("mobilenumber");

		String userType = jsonObject.optString("customerGroupId");

		ApplicationDMO.preferenceData.setValue("firstname", firstname);
		ApplicationDMO.preferenceData.setValue("lastname", lastname);
		ApplicationDMO.preferenceData.setValue("email", email);
		ApplicationDMO.preferenceData.setValue("userid", userid);

		ApplicationDMO.preferenceData.setValue("country_name", country_name);
		ApplicationDMO.preferenceData.setValue("country_id", country_id);

		ApplicationDMO.preferenceData.setValue("mobilenumber", mobilenumber);

		ApplicationDMO.preferenceData.setValue("userType", userType);
		// The cart quantity is stored only when the key is present, so an older count survives a
		// reply without it.
		if (jsonObject.has("totalQuntityInCart")) {
			String count = jsonObject.optString("totalQuntityInCart");
			ApplicationDMO.preferenceData.setValue("totalQuntityInCart", count);
		}

		if (jsonObject.has("totalItemsInCart")) {
			String uniqueBuble = jsonObject.optString("totalItemsInCart");
		}
		// For a positive numeric user id, the stored "deviceId" is blanked; setUserLogoutResponse
		// restores it from "registration_id". A non-numeric id makes parseInt throw
		// NumberFormatException.
		if (nullCheck(userid) && (Integer.parseInt(userid.trim()) > 0)) {
			ApplicationDMO.preferenceData.setValue("deviceId", "");
		}
	}

	/**
	 * Clears each key that setUserLoginResponse writes, plus the cart count, and puts the
	 * registration id back as "deviceId".
	 */
	public static void setUserLogoutResponse() {
		ApplicationDMO.preferenceData.setValue("firstname", "");
		ApplicationDMO.preferenceData.setValue("lastname", "");
		ApplicationDMO.preferenceData.setValue("email", "");
		ApplicationDMO.preferenceData.setValue("userid", "");

		ApplicationDMO.preferenceData.setValue("country_name", "");
		ApplicationDMO.preferenceData.setValue("country_id", "");

		ApplicationDMO.preferenceData.setValue("mobilenumber", "");

		ApplicationDMO.preferenceData.setValue("userType", "");

		ApplicationDMO.preferenceData.setValue("totalQuntityInCart", "");
		ApplicationDMO.preferenceData.setValue("deviceId", ApplicationDMO.preferenceData.getValueFromKey("registration_id"));

	}

	/**
	 * Adds 20 dp of padding on the text side and aligns the text to match: left padding and left
	 * gravity for English, right padding and right gravity otherwise. At density 2.0 the extra is
	 * (int)(20 * 2 + 0.5) = 40 px. On API level 17 the button is returned untouched.
	 */
	public static RadioButton setRadioButtonPadding(RadioButton radioButton, Activity context, int languageId) {
		// Get the screen's density scale
		final float scale = context.getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		if (Build.VERSION.SDK_INT != 17) {
			if (languageId == LANGUAGE_ENGLISH) {
				radioButton.setPadding(radioButton.getPaddingLeft() + (int) (20 * scale + 0.5f),
						radioButton.getPaddingTop(),
						radioButton.getPaddingRight(),
						radioButton.getPaddingBottom());
				radioButton.setGravity(Gravity.LEFT);
			} else {
				radioButton.setPadding(radioButton.getPaddingLeft(),
						radioButton.getPaddingTop(),
						radioButton.getPaddingRight() + (int) (20 * scale + 0.5f),
						radioButton.getPaddingBottom());
				radioButton.setGravity(Gravity.RIGHT);
			}
		}
		return radioButton;
	}


	/**
	 * Returns the Base64 SHA digest of the app's signing certificate; with several signatures only
	 * the last one's hash is kept. A lookup or digest failure returns the empty string.
	 * Base64.DEFAULT adds a trailing newline.
	 */
	public static String showHashKey(final Context context) {
		String hashkey = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				hashkey = Base64.encodeToString(md.digest(), Base64.DEFAULT);
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}
		return hashkey;
	}

	public static void sendMultipleMsg(Context mContext, List<String> names, List<String> mobileNo) {
		StringBuilder sBuilder = new StringBuilder();
		// Joins numbers with ";" and no trailing separator, e.g. ["111", "222"] becomes
		// "smsto:111;222".
		for (int i = 0; i < mobileNo.size(); i++) {
			sBuilder.append(mobileNo.get(i));
			if (mobileNo.size() - 1 != i) {
				sBuilder.append(";");
			}
		}
		log("TAG", "smsto:" + sBuilder.toString());
		Intent msIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("smsto:" + sBuilder.toString()));
		String playStoreUrl = "https://play.google.com/store/apps/details?id=" + mContext.getPackageName();
		msIntent.putExtra("subject", mContext.getString(R.string.app_name));
		msIntent.putExtra("sms_body", "http://www.webshop.example");
		mContext.startActivity(msIntent);
		// After handing off to the SMS app, a MoreFragmentActivity caller also steps back one
		// screen.
		if (mContext instanceof MoreFragmentActivity) {
			((MoreFragmentActivity) mContext).onBackPressed();
		}
	}

	/**
	 * Read-and-clear flag: returns the stored value once and resets it to false, so a second call
	 * returns false until something sets it again.
	 */
	public static boolean isCartBubbleRefress() {
		boolean bubbleRefresh = ApplicationDMO.preferenceData.getValueBooleanFromKey("tabChangeBubbleRefress");
		ApplicationDMO.preferenceData.setValueBoolean("tabChangeBubbleRefress", false);
		return bubbleRefresh;
	}

	/**
	 * Package lookup throws NameNotFoundException for an absent package; that is the only signal
	 * used.
	 */
	public static boolean installedApp(Context context, String appPackageName) {
		boolean isInstalled;
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(appPackageName, PackageManager.GET_ACTIVITIES);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			isInstalled = false;
		}
		return isInstalled;
	}

	/**
	 * Parses the country tree (countries, their states, each state's cities) into
	 * ApplicationDMO.countryLists. Returns null for null input and marks failure when the body is
	 * missing or "success" is not 1.
	 */
	public static ClsResponse parsingCountryListResponse(ClsResponse clsResponse) {
		if (clsResponse != null && clsResponse.getResult_String() != null) {
			try {
				JSONObject jsonObject = new JSONObject(clsResponse.getResult_String());
				int success = jsonObject.optInt("success");
				if (success == 1) {
					JSONArray jsnAryCountryList = jsonObject.getJSONArray("data");
					// The global list is replaced before parsing, so a JSONException partway
					// through leaves it holding only the countries read so far.
					ApplicationDMO.countryLists = new ArrayList<>();
					for (int i = 0; i < jsnAryCountryList.length(); i++) {
						JSONObject jsnObjCntry = jsnAryCountryList.getJSONObject(i);
						ClsCountryList clsCountryList = new ClsCountryList();
						clsCountryList.setCountryCode(jsnObjCntry.optString("CountryCode"));
						clsCountryList.setCountryLabel(jsnObjCntry.optString("CountryLabel"));

						// getJSONArray throws when "States" or "cities" is absent, which fails the
						// whole parse through getJsonEx; the null checks only guard the length
						// test.
						JSONArray jsnAryStates = jsnObjCntry.getJSONArray("States");
						ArrayList<ClsStates> arrayListStates = new ArrayList<>();
						if (jsnAryStates != null && jsnAryStates.length() > 0) {
							for (int j = 0; j < jsnAryStates.length(); j++) {
								JSONObject jsnObjStates = jsnAryStates.getJSONObject(j);
								ClsStates clsStates = new ClsStates();
								clsStates.setRegionId(jsnObjStates.optString("region_id"));
								clsStates.setStateCode(jsnObjStates.optString("StateCode"));
								clsStates.setStateName(jsnObjStates.optString("StateName"));

								JSONArray jsnAryCities = jsnObjStates.getJSONArray("cities");
								ArrayList<ClsProvince> arrayListCities = new ArrayList<>();
								if (jsnAryCities != null && jsnAryCities.length() > 0) {
									for (int k = 0; k < jsnAryCities.length(); k++) {
										JSONObject jsnObjCities = jsnAryCities.getJSONObject(k);
										ClsProvince clsCity = new ClsProvince();
										clsCity.setCityId(jsnObjCities.optString("city_id"));
										clsCity.setCityName(jsnObjCities.optString("city_name"));
										arrayListCities.add(clsCity);
									}
								}
								clsStates.setCities(arrayListCities);
								arrayListStates.add(clsStates);
							}
						}
						clsCountryList.setStates(arrayListStates);
						ApplicationDMO.countryLists.add(clsCountryList);
					}
					clsResponse.setSuccess(true);
				} else {
					clsResponse.setSuccess(false);
					clsResponse.setDispMessage(jsonObject.optString("message"));
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
				clsResponse = getJsonEx(clsResponse);
			}
		} else if (clsResponse != null) {
			clsResponse.setSuccess(false);
			clsResponse.setDispMessage("Server is busy, Please try again.");
		}
		return clsResponse;
	}

	/**
	 * Scales the bitmap to fit a radius by radius box, then keeps only the pixels inside a circle
	 * of half the scaled width. For a 300x300 source and radius 120, scale is 0.4, giving 120x120
	 * and a circle of radius 60 centered at (60, 60). Null input returns null.
	 */
	public static Bitmap getCroppedBitmap(Bitmap bmp, int radius) {
		if (bmp == null)
			return null;
		Matrix matrix = new Matrix();
		matrix.setRectToRect(new RectF(0, 0, bmp.getWidth(), bmp.getHeight()), new RectF(0, 0, radius, radius), Matrix.ScaleToFit.CENTER);
		// The whole source is scaled to fit within radius by radius pixels. The matrix scales with
		// ScaleToFit.CENTER, which keeps the aspect ratio.
		Bitmap sbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

		Bitmap output = Bitmap.createBitmap(sbmp.getWidth(),
				sbmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xffffffff;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, sbmp.getWidth(), sbmp.getHeight());

		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		// Clear the pixel to Transparent.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// Draw a white circle for the clip mask.
		canvas.drawCircle(sbmp.getWidth() / 2, sbmp.getHeight() / 2, sbmp.getWidth() / 2, paint);
		// SRC_IN keeps the drawn bitmap only where the white circle already has alpha, so
		// everything outside the circle stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(sbmp, rect, rect, paint);
		return output;
	}

	/**
	 * Maps "success" 1 to true and otherwise copies the server's "message"; unreadable JSON falls
	 * back to getJsonEx, and a null response is returned as null.
	 */
	public static ClsResponse parsingProceedToCheckoutResponse(ClsResponse clsResponse) {
		if (clsResponse != null && clsResponse.getResult_String() != null) {
			try {
				JSONObject jsonObject = new JSONObject(clsResponse.getResult_String());
				int success = jsonObject.optInt("success");

				if (success == 1) {
					clsResponse.setSuccess(true);
				} else {
					clsResponse.setSuccess(false);
					clsResponse.setDispMessage(jsonObject.optString("message"));
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
				clsResponse = getJsonEx(clsResponse);
			}
		} else if (clsResponse != null) {
			clsResponse.setSuccess(false);
			clsResponse.setDispMessage("Server is busy, Please try again.");
		}
		return clsResponse;
	}

	/**
	 * Height in pixels of the default display as reported by getMetrics.
	 */
	public static int getDeviceHeight(Activity activity) {

		WindowManager wm = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		return metrics.heightPixels;
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating: 3 dp at density 1.5 gives
	 * (int)(4.5 + 0.5) = 5.
	 */
	public static int convetDipToPixel(Activity activity, int dip) {
		final float scale = activity.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}

}
