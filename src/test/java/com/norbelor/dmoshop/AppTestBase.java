package com.norbelor.dmoshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/** Starts the web-service stand-in and the app from its launcher, and follows the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ShopServer server;
	private static final ConcurrentLinkedQueue<Runnable> requests = new ConcurrentLinkedQueue<>();
	private static final ExecutorService worker = Executors.newSingleThreadExecutor();
	private static final List<Activity> screens = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		server = ShopServer.start(0);
		requests.clear();
		screens.clear();
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		System.setProperty("dmoshop.server", server.baseUrl());
	}

	@After
	public void stopServer() {
		System.clearProperty("dmoshop.server");
		server.stop();
	}

	/** The launcher activity of the manifest, as a user starts the app. */
	protected Activity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertNotNull(intent);
		return start(intent);
	}

	/** Creates and shows the activity that an intent names. */
	@SuppressWarnings("unchecked")
	protected Activity start(Intent intent) {
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
			screens.add(controller.get());
			idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the next screen that the given one started. */
	protected Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from, intent);
		return start(intent);
	}

	/** Waits until the given screen starts another, and opens that one. */
	protected Activity nextWhenStarted(Activity from) {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from);
	}

	/** Starts the app from its launcher and opens the login screen it leads to. */
	protected Activity loginScreen() {
		return nextWhenStarted(launch());
	}

	/** From the launcher: logs in, or skips as a guest when email is null, and opens the home screen. */
	protected Activity loginAs(String email, String password) {
		Activity login = loginScreen();
		if (email == null) {
			click(login.findViewById(R.id.txtSkip));
			return next(login);
		}
		type(login, R.id.edtUserName, email);
		type(login, R.id.edtPassword, password);
		click(login.findViewById(R.id.txtLogin));
		return nextWhenStarted(login);
	}

	/** Taps a tab of the footer and opens the screen it starts. */
	protected Activity openFooterTab(Activity from, int footerTabId) {
		click(from.findViewById(footerTabId));
		return next(from);
	}

	protected static Fragment fragmentByTag(Activity a, int tag) {
		return ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(String.valueOf(tag));
	}

	/**
	 * Runs the main thread's pending work, then each request the app queued, one at a time on a worker
	 * thread while the main thread waits. After each request, and once all is done, every list on screen
	 * must still show as many rows as its adapter holds: a list whose rows change without its adapter's
	 * notification fails the next layout pass.
	 */
	protected static void idle() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		while (true) {
			if (!main.isIdle()) {
				main.runOneTask();
				continue;
			}
			Runnable request = requests.poll();
			try {
				if (request != null)
					worker.submit(request).get(30, TimeUnit.SECONDS);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			for (Activity a : screens)
				if (!a.isDestroyed())
					checkListsNotified(a.getWindow().getDecorView());
			if (request == null)
				return;
		}
	}

	private static void checkListsNotified(View v) {
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null)
			assertEquals("rows changed without notifying the adapter of " + v, ((AdapterView<?>) v).getAdapter().getCount(), ((AdapterView<?>) v).getCount());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			checkListsNotified(((ViewGroup) v).getChildAt(i));
	}

	/** Lets background requests finish and their results reach the main thread; on timeout tells the alert or toast shown. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out; alert: " + alertText() + "; toast: " + ShadowToast.getTextOfLatestToast());
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void click(View view) {
		assertNotNull(view);
		view.performClick();
		idle();
	}

	protected static void clickRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		idle();
	}

	/** Taps a row of the More tab's menu. */
	protected static void clickMoreMenuRow(Activity more, int position) {
		clickRow(more.findViewById(R.id.lstMoreList), position);
	}

	/** Taps the opener, then the row at the position of the list in the dialog it shows. */
	protected static void pickFromDialog(View opener, int listId, int position) {
		click(opener);
		clickRow(ShadowDialog.getLatestDialog().findViewById(listId), position);
	}

	/** Rows shown, without the list's header and footer rows. */
	protected static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	protected static String rowText(ListView list, int position, int id) {
		return text(list.getAdapter().getView(position, null, list), id);
	}

	protected static void scrollToEnd(ListView list) {
		list.setSelection(list.getAdapter().getCount() - 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		idle();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String pref(String key) {
		return ApplicationDMO.preferenceData.getValueFromKey(key);
	}

	/** The message of the alert dialog on screen, or null. */
	protected static String alertText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? String.valueOf(shadowOf(d).getMessage()) : null;
	}

	protected static void waitForAlert(String message) {
		waitUntil(() -> message.equals(alertText()));
	}

	protected static void waitForToast(String message) {
		waitUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void setLastKnownLocation(double latitude, double longitude) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitude);
		l.setLongitude(longitude);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** Posts a call straight to the stand-in, as another device would; the body is given as key, value, key, value... */
	protected JSONObject serverCall(String segment, String name, String... body) throws Exception {
		JSONObject b = new JSONObject();
		for (int i = 0; i < body.length; i += 2) {
			b.put(body[i], body[i + 1]);
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/iphone/webservice/" + segment + "/").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("json=" + URLEncoder.encode(new JSONObject().put("name", name).put("body", b).toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}
}
