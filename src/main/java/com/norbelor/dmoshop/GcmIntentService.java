/*
 * Handles pushed GCM messages handed over by a wakeful broadcast receiver and turns them into a
 * popup activity, an in-app toast or a status-bar notification. onHandleIntent sorts messages by
 * type: send-error and deleted types get a plain notification that opens the splash screen, while
 * data messages go to sendNotificationBundle. That method routes on whether a userid extra matches
 * the stored user and whether the app's task is in front, as reported by isAppRunning. The wake
 * lock taken by the receiver is released at the end of onHandleIntent, whatever the message type.
 */
package com.norbelor.dmoshop;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.norbelor.dmoshop.activity.GeneralNotificationPreferanceSetActivity;
import com.norbelor.dmoshop.activity.NotifyUserLocationUpdateActivity;
import com.norbelor.dmoshop.activity.SplashActivity;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.utility.Utility;

import java.util.List;

public class GcmIntentService extends IntentService implements KeyInterface{
	
	/**
	 * Single id for every notification posted here, so a new notification replaces the one already
	 * shown instead of stacking beside it.
	 */
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	private final static String TAG =GcmIntentService.class.getSimpleName();
	
	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		Utility.log(TAG,"messageType "+messageType);
		// An empty bundle skips all handling but still falls through to the wake-lock release
		// below.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/**
			 * Filter messages based on message type. Since it is likely that GCM
			 * will be extended in the future with new message types, just ignore
			 * any message types you're not interested in, or that you don't
			 * recognize.
			 **/
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				sendNotification("Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification("Deleted messages on server: "
						+ extras.toString());
				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				Utility.log(TAG,"Completed work @ " + SystemClock.elapsedRealtime());
				// Post notification of received message.
				sendNotificationBundle(extras);
				Utility.log(TAG,"Received: " + extras.toString());
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		
      GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
	
	private void sendNotification(String msg) {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Request code 0 with no flags, so an existing matching pending intent for the splash
		// screen is reused unchanged.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, SplashActivity.class), 0);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getResources().getString(R.string.app_name)).setContentText(msg);

		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
	
	/**
	 * Chooses how to present a data message. With a userid extra, a match with the stored user
	 * shows NotifyUserLocationUpdateActivity at once when the app is in front, or through a
	 * notification otherwise, and a mismatch posts a notification that opens the splash screen.
	 * Without userid, the message becomes a toast when the app is in front, or else a notification
	 * that opens GeneralNotificationPreferanceSetActivity.
	 */
	private void sendNotificationBundle(Bundle extras) {
		String msg = extras.getString("message");
		
		if(extras.containsKey("userid")){
			
			String userId = extras.getString("userid");
			String prefUserId =	ApplicationDMO.preferenceData.getValueFromKey("userid");
			// Both ids are trimmed and compared as integers, so " 042" equals "42". With no user
			// logged in (empty stored id) the push counts as another user's.
			if (Utility.nullCheck(prefUserId) && Integer.parseInt(userId.trim())== Integer.parseInt(prefUserId.trim())) {
			if (isAppRunning(this)) {
				Intent intentPopUp = new Intent(this,NotifyUserLocationUpdateActivity.class);
				// The whole push bundle is passed on under BUNDLE, so the popup can read every
				// field of the message.
				intentPopUp.putExtra("BUNDLE", extras);
				// Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
				intentPopUp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentPopUp);
				
			} else {
				Intent locationUpdateIntent = new Intent(this,NotifyUserLocationUpdateActivity.class);
				locationUpdateIntent.putExtra("BUNDLE", extras);
				locationUpdateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				setNotificationMessageInBar(msg,locationUpdateIntent);
			}
		}else{
			Intent splashIntent = new Intent(this,SplashActivity.class);
			setNotificationMessageInBar(msg,splashIntent);
		}
	
		}else{
			if (isAppRunning(this)) {

				openCustomToast(msg);
			
			}else{
				Intent preferenceIntent = new Intent(this,GeneralNotificationPreferanceSetActivity.class);
				setNotificationMessageInBar(msg,preferenceIntent);
			}
		}
	}

	
	
	/**
	 * onHandleIntent runs on the IntentService worker thread, so the toast view is inflated and
	 * shown on the main looper through a posted runnable.
	 */
	private void openCustomToast(final String msg) {
		final Context context = this;
		Handler h = new Handler(Looper.getMainLooper());
		h.post(new Runnable() {

			@Override
			public void run() {

				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.toast_custom, null);
				// set a message
				TextView text = (TextView) layout.findViewById(R.id.txtMessage);
				text.setText(msg);
				// display message
				Toast toast = new Toast(context);
				// Placed at the top centre with the custom toast_custom layout rather than the
				// default bottom toast.
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setView(layout);
				toast.show();
				
			}
		});

	}
	
	
	/**
	 * Posts an auto-cancelling notification with sound, vibration and a red light that launches
	 * paramIntent when tapped. FLAG_UPDATE_CURRENT with request code 0 makes a newer intent for
	 * the same target replace the extras of an earlier pending intent, so the tap carries the
	 * latest message's bundle.
	 */
	private void setNotificationMessageInBar(String msg, Intent paramIntent) {
		Utility.log(TAG,"msg : "+msg);
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, paramIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Uri alarmSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getResources().getString(R.string.app_name))
				.setContentText(msg).setSound(alarmSound)
				.setVibrate(new long[] { 1000, 1000 }).setLights(Color.RED, 3000, 3000)
				.setAutoCancel(true);

		// Set pending intent
		mBuilder.setContentIntent(contentIntent);

		// Send Notification
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		
		Utility.log(TAG,"on Background : ====>>"+isAppRunning(this));
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
	
/**
 * Reports whether this app's package owns the top activity of the most recent running task, which
 * is how callers decide between showing UI directly and posting a notification. Package names are
 * compared case-insensitively.
 */
public  static boolean	isAppRunning(Context context) {
		
		
		List<ActivityManager.RunningTaskInfo> runningTasks = null;
		
		android.app.ActivityManager activityManager = (android.app.ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);	 
		runningTasks = activityManager.getRunningTasks(Integer.MAX_VALUE);	 
	
		// Index 0 is the most recently active task; with none of the app's tasks listed it is not in front.
		if (runningTasks.isEmpty()) {
			return false;
		}
		ActivityManager.RunningTaskInfo objRunningTask = runningTasks.get(0); //0 indicates the top activity
		String topPackageName = objRunningTask.topActivity.getPackageName().toString();
	    String contextPackage = context.getPackageName().toString();
	   
		if (topPackageName.equalsIgnoreCase(contextPackage)) {
			return true;			
		}else{
			return false;
		}
		 
	}

}
