/*
 * Sends a Play services push broadcast and checks where it leads. When the app's task is on top,
 * the push shows a toast or opens a screen. When the app is closed, it posts a notification, and
 * the notification's target depends on whether the push's userid matches the stored one and
 * whether it carries an order. inFront sets the task list the ActivityManager reports. push sends
 * the broadcast and runs the started GcmIntentService synchronously. notificationTarget reads the
 * intent saved in the one posted notification. The second test follows an order push to the
 * location screen and checks the address request sent to the server.
 */
package com.norbelor.dmoshop;

import static com.norbelor.dmoshop.interfaces.KeyInterface.FRAGMENT_NAME_NOTIFICATION_LIST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.norbelor.dmoshop.activity.GeneralNotificationPreferanceSetActivity;
import com.norbelor.dmoshop.activity.NotifyUserLocationUpdateActivity;
import com.norbelor.dmoshop.activity.SplashActivity;
import com.norbelor.dmoshop.fragment.activity.MoreFragmentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

/** A push delivered to GcmBroadcastReceiver, and the delivery-location update it leads to. */
public class PushTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The app in front (its task on top) or closed (no task of the app listed, as the host reports it). */
	private void inFront(boolean front) {
		// A task whose top activity lies in the app's package counts as the app in front; an empty
		// task list counts as closed.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app.getPackageName(), "Top");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(front ? Collections.singletonList(task) : Collections.emptyList());
	}

	/** Play services' broadcast, then the service the receiver started. */
	private void push(String... extras) {
		// The receive action plus the package category is how such a broadcast is addressed.
		// Extras must come in name, value pairs.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		app.sendBroadcast(intent);
		idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertNotNull("the receiver started no service", service);
		// Running the started service synchronously from its intent means its toast or
		// notification exists when push returns.
		Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent().destroy();
		idle();
	}

	private void orderPush(String userId) {
		push("message", "Where shall we deliver order 100000?", "userid", userId, "orderid", "100000", "placedorderid", "100000");
	}

	/** The screen the latest notification opens. */
	private Intent notificationTarget() {
		List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Several pushes in a row still leave one notification, so each later push must replace
		// the earlier one.
		assertEquals(1, all.size());
		return shadowOf(all.get(0).contentIntent).getSavedIntent();
	}

	@Test
	public void pushRoutesByUserAndForeground() {
		inFront(true);
		push("message", "New picture books have arrived.");
		// In front, a plain message push shows a custom toast whose layout holds the text.
		assertEquals("New picture books have arrived.", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txtMessage)).getText().toString());

		inFront(false);
		// No userid is stored yet, so even an order push for user 1 only leads to the splash
		// screen, and nothing is started directly while closed.
		orderPush("1");
		assertEquals(SplashActivity.class.getName(), notificationTarget().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedActivity());

		ApplicationDMO.preferenceData.setValue("userid", "1");
		// A stored userid of 1 with a push for user 3 still leads to the splash screen.
		orderPush("3");
		assertEquals(SplashActivity.class.getName(), notificationTarget().getComponent().getClassName());

		// Matching userid plus order ids leads to the location update screen, with the order id
		// inside the "BUNDLE" extra.
		orderPush("1");
		Intent update = notificationTarget();
		assertEquals(NotifyUserLocationUpdateActivity.class.getName(), update.getComponent().getClassName());
		assertEquals("100000", update.getBundleExtra("BUNDLE").getString("orderid"));
		push("message", "Where shall we deliver order 100001?", "userid", "1", "orderid", "100001", "placedorderid", "100001");
		// The newer order's id replaces the earlier one in the single notification.
		assertEquals("100001", notificationTarget().getBundleExtra("BUNDLE").getString("orderid"));

		push("message", "Cash on delivery is now available.");
		// A push without order ids opens a screen that starts the More screen, which then shows
		// the notification list fragment.
		Activity setFlag = start(notificationTarget());
		assertEquals(GeneralNotificationPreferanceSetActivity.class, setFlag.getClass());
		Activity more = nextWhenStarted(next(setFlag));
		assertEquals(MoreFragmentActivity.class, more.getClass());
		assertNotNull(fragmentByTag(more, FRAGMENT_NAME_NOTIFICATION_LIST));
	}

	@Test
	public void updateTheDeliveryLocation() {
		loginAs("demo@shop.test", "secret1");
		inFront(true);
		orderPush("1");
		// In front, the order push opens the update screen directly instead of posting a
		// notification.
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(NotifyUserLocationUpdateActivity.class.getName(), opened.getComponent().getClassName());
		Activity update = start(opened);
		assertEquals(update.getString(R.string.update_address_of) + " 100000", text(update, R.id.txtOrderId));
		click(update.findViewById(R.id.txtUpdate));
		// Updating before a location is picked only toasts, and no update_address request is sent.
		assertEquals(update.getString(R.string.please_select_latitude_longitude), ShadowToast.getTextOfLatestToast());
		assertTrue(server.received("update_address").isEmpty());

		// Permission is granted and a last known location set so the location button can fill the
		// latitude and longitude fields.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		setLastKnownLocation(23.5859, 58.4059);
		click(update.findViewById(R.id.imgLocationProgress));
		TextView latitude = update.findViewById(R.id.txtLatitude);
		// The location arrives asynchronously.
		waitUntil(() -> latitude.getText().length() > 0);
		assertEquals("58.4059", text(update, R.id.txtLongitude));

		click(update.findViewById(R.id.txtUpdate));
		waitUntil(update::isFinishing);
		JSONObject sent = server.received("update_address").get(0);
		assertEquals("100000", sent.optString("orderid"));
		assertEquals("23.5859", sent.optString("latitude"));
		// The user id sent is the logged-in demo account's.
		assertEquals("1", sent.optString("userid"));
	}
}
