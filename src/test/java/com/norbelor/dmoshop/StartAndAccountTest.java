/*
 * Covers app start, push registration, login and password reset, guest entry, language switching,
 * sign-up, logout, and the footer tab bar. Tests launch the splash or login screen through the
 * base class and follow each started activity with next or nextWhenStarted. They check preferences
 * and the last request body recorded per server method. login types credentials and waits for
 * either a started screen or an alert. alertShown ignores progress dialogs. controller reaches the
 * Robolectric controller behind a screen so a test can run lifecycle steps the system would.
 * Server failures are produced by pointing the dmoshop.server property at an unreachable address,
 * then restoring the test server's URL.
 */
package com.norbelor.dmoshop;

import static com.norbelor.dmoshop.interfaces.KeyInterface.FRAGMENT_NAME_NOTIFICATION_LIST;
import static com.norbelor.dmoshop.interfaces.KeyInterface.LANGUAGE_ARABIC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norbelor.dmoshop.activity.LoginActivity;
import com.norbelor.dmoshop.activity.TransperentActivity;
import com.norbelor.dmoshop.fragment.activity.FavouriteFragmentActivity;
import com.norbelor.dmoshop.fragment.activity.HomeFragmentActivity;
import com.norbelor.dmoshop.fragment.activity.MoreFragmentActivity;
import com.norbelor.dmoshop.fragment.activity.SearchFragmentActivity;
import com.norbelor.dmoshop.fragment.activity.SignUpFragmentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Start, push registration, login, password reset, guest, language, sign-up, logout and the tab bar. */
public class StartAndAccountTest extends AppTestBase {

	/**
	 * Waits until the click leads somewhere. It returns the next screen, or null when an alert
	 * appeared instead, such as a refused login.
	 */
	private Activity login(Activity login, String user, String password) {
		type(login, R.id.edtUserName, user);
		type(login, R.id.edtPassword, password);
		click(login.findViewById(R.id.txtLogin));
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null || alertShown());
		return shadowOf(login).peekNextStartedActivity() != null ? next(login) : null;
	}

	private static boolean alertShown() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog is an AlertDialog subclass, so it is excluded: only a showing, real alert
		// counts.
		return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing();
	}

	/** The controller that drives a screen the test opened, for what the system does to it. */
	private static ActivityController<?> controller(Activity a) {
		// Reads the private field named controller from the activity's shadow, giving access to
		// recreate and the pause, stop and destroy steps.
		return ReflectionHelpers.getField(shadowOf(a), "controller");
	}

	private JSONObject last(String method) {
		List<JSONObject> calls = server.received(method);
		assertFalse("no " + method + " received", calls.isEmpty());
		// Returns the most recent body for the method and fails if there is none.
		return calls.get(calls.size() - 1);
	}

	@Test
	public void startRoutesToHomeOrToTheNotificationList() {
		// An empty country list lets the test see the splash screen fill it from the server.
		ApplicationDMO.countryLists = new ArrayList<>();
		// A stored userid sends the splash screen to Home and finishes the splash.
		ApplicationDMO.preferenceData.setValue("userid", "1");
		Activity splash = launch();
		assertEquals(HomeFragmentActivity.class, nextWhenStarted(splash).getClass());
		assertTrue(splash.isFinishing());
		assertEquals("Oman", ApplicationDMO.countryLists.get(0).getCountryLabel());

		// With this flag set, start goes to More showing the notification list, clears the flag,
		// and the list requests its data.
		ApplicationDMO.preferenceData.setValueBoolean("navigateToNotificationList", true);
		Activity more = nextWhenStarted(launch());
		assertEquals(MoreFragmentActivity.class, more.getClass());
		assertNotNull(fragmentByTag(more, FRAGMENT_NAME_NOTIFICATION_LIST));
		assertFalse(ApplicationDMO.preferenceData.getValueBooleanFromKey("navigateToNotificationList"));
		waitUntil(() -> !server.received("notification_list").isEmpty());

		// Without a userid, start goes to Login even with the flag set, and the flag is still
		// cleared.
		ApplicationDMO.preferenceData.setValue("userid", "");
		ApplicationDMO.preferenceData.setValueBoolean("navigateToNotificationList", true);
		assertEquals(LoginActivity.class, nextWhenStarted(launch()).getClass());
		assertFalse(ApplicationDMO.preferenceData.getValueBooleanFromKey("navigateToNotificationList"));
	}

	@Test
	public void startWithoutNetworkOrWithAFailedReplyShowsItsAlert() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// With no network, the splash screen alerts at once and closes on OK without asking the
		// server for countries.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity offline = launch();
		assertEquals(offline.getString(R.string.check_your_internet_connection), alertText());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(offline.isFinishing());
		assertTrue(server.received("list_country").isEmpty());

		shadowOf(cm).setActiveNetworkInfo(network);
		ShadowAlertDialog.reset();
		// With an unreachable server, the failure alert must be the only dialog still showing, so
		// any progress dialog has closed. OK then leads to Login.
		System.setProperty("dmoshop.server", "http://127.0.0.1:1");
		Activity splash = launch();
		waitUntil(() -> alertShown());
		assertEquals("Problem in network connection", alertText());
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
		System.setProperty("dmoshop.server", server.baseUrl());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class, nextWhenStarted(splash).getClass());
	}

	@Test
	public void startRegistersTheDeviceForPush() {
		Activity splash = launch();
		// Start stores a push registration id and sends it as deviceid, with device 2 and language
		// 1, also saving it as deviceId.
		waitUntil(() -> !pref("registration_id").isEmpty() && !server.received("push_notification").isEmpty());
		String id = pref("registration_id");
		JSONObject sent = last("push_notification");
		assertEquals(id, sent.optString("deviceid"));
		assertEquals("2", sent.optString("device"));
		assertEquals("1", sent.optString("language_id"));
		assertEquals(id, pref("deviceId"));

		nextWhenStarted(splash);
		nextWhenStarted(launch());
		// Later starts reuse the stored id: the registration request was sent only once.
		assertEquals(1, server.received("push_notification").size());
	}

	@Test
	public void logInWithEmail() {
		Activity home = loginAs("demo@shop.test", "secret1");
		assertEquals(HomeFragmentActivity.class, home.getClass());
		assertEquals("1", pref("userid"));
		assertEquals("Demo", pref("firstname"));
		assertEquals("1", pref("userType"));
		// The login request carries the typed email.
		assertEquals("demo@shop.test", last("user_validate_login").optString("email"));
	}

	@Test
	public void logInRules() {
		Activity login = loginScreen();
		// An empty form and a missing password are refused by toasts before any request.
		click(login.findViewById(R.id.txtLogin));
		assertEquals(login.getString(R.string.please_enter_your_email_or_mobile_number), ShadowToast.getTextOfLatestToast());
		type(login, R.id.edtUserName, "9876543210");
		click(login.findViewById(R.id.txtLogin));
		assertEquals(login.getString(R.string.please_enter_password_), ShadowToast.getTextOfLatestToast());
		assertTrue(server.received("user_validate_login").isEmpty());

		// A wrong password starts nothing, shows the server's message, and leaves no user stored.
		assertEquals(null, login(login, "9876543210", "wrong"));
		assertEquals("Invalid login or password.", alertText());
		assertEquals("", pref("userid"));

		assertEquals(HomeFragmentActivity.class, login(login, "9876543210", "secret1").getClass());
		assertEquals("1", pref("userid"));
	}

	@Test
	public void forgottenPasswordByEmailAndByMobile() {
		Activity login = loginScreen();
		click(login.findViewById(R.id.txtForget));
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText field = dialog.findViewById(R.id.edtDialogEmailAddress);
		// This toggle switches the dialog to email mode, so "sara@shop" fails the email check and
		// the valid address is sent with mode 1.
		click(dialog.findViewById(R.id.txtChkDialogIsEmail));
		field.setText("sara@shop");
		click(dialog.findViewById(R.id.txtDialogSend));
		assertEquals(login.getString(R.string.please_enter_valid_email_address_), ShadowToast.getTextOfLatestToast());

		field.setText("sara@shop.test");
		click(dialog.findViewById(R.id.txtDialogSend));
		waitUntil(() -> alertShown());
		assertEquals("A link to reset your password has been sent to sara@shop.test.", alertText());
		assertEquals("1", last("forgotpassword").optString("mode"));

		// The second opening uses the same dialog and field objects, so the dialog is reused.
		// Toggling again switches to mobile, sent as mode 2.
		ShadowAlertDialog.reset();
		click(login.findViewById(R.id.txtForget));
		click(dialog.findViewById(R.id.txtChkDialogIsEmail));
		field.setText("9876543210");
		click(dialog.findViewById(R.id.txtDialogSend));
		waitUntil(() -> alertShown());
		assertEquals("A code to reset your password has been sent by SMS to 9876543210.", alertText());
		assertEquals("2", last("forgotpassword").optString("mode"));
	}

	@Test
	public void skipGoesHomeAsAGuest() {
		Activity home = loginAs(null, null);
		assertEquals(HomeFragmentActivity.class, home.getClass());
		// A guest has no userid but does have a deviceId, which the Home requests send in its
		// place.
		assertEquals("", pref("userid"));
		assertFalse(pref("deviceId").isEmpty());
		waitUntil(() -> !server.received("recently_added_products").isEmpty());
		assertEquals(pref("deviceId"), last("recently_added_products").optString("deviceid"));
	}

	@Test
	public void languageOnTheLoginScreen() {
		Activity login = loginScreen();
		// The Arabic toggle stores the language, swaps the checkboxes and relabels the screen in
		// place. English switches the labels back.
		click(login.findViewById(R.id.txtChkArabic));
		assertEquals(LANGUAGE_ARABIC, ApplicationDMO.preferenceData.getValueIntFromKey("languageId"));
		assertTrue(((CheckBox) login.findViewById(R.id.chkArabic)).isChecked());
		assertFalse(((CheckBox) login.findViewById(R.id.chkEnglish)).isChecked());
		assertEquals("ar", login.getResources().getConfiguration().locale.getLanguage());
		assertEquals("هل نسيت كلمة المرور؟", text(login, R.id.txtForget));
		click(login.findViewById(R.id.txtChkEnglish));
		assertEquals("Forgot password?", text(login, R.id.txtForget));
		click(login.findViewById(R.id.txtChkArabic));
		login(login, "demo@shop.test", "secret1");
		// After switching back to Arabic, the login request sends language_id 2.
		assertEquals("2", last("user_validate_login").optString("language_id"));
	}

	@Test
	public void languageFromTheMoreMenu() {
		Activity first = loginAs("demo@shop.test", "secret1");
		MoreFragmentActivity more = (MoreFragmentActivity) openFooterTab(first, R.id.linFooterMore);
		clickMoreMenuRow(more, 9);
		Dialog unchanged = ShadowDialog.getLatestDialog();
		assertTrue(((CheckBox) unchanged.findViewById(R.id.chkEnglish)).isChecked());
		// Saving the dialog with the language unchanged only closes it; More stays open.
		click(unchanged.findViewById(R.id.txtSave));
		assertFalse(unchanged.isShowing());
		assertFalse(more.isFinishing());

		clickMoreMenuRow(more, 9);
		Dialog dialog = ShadowDialog.getLatestDialog();
		click(dialog.findViewById(R.id.txtArabic));
		// Saving a new language finishes More and starts Home with CLEAR_TOP so the app reloads in
		// that language.
		click(dialog.findViewById(R.id.txtSave));
		assertEquals(LANGUAGE_ARABIC, ApplicationDMO.preferenceData.getValueIntFromKey("languageId"));
		assertTrue(more.isFinishing());
		Intent home = shadowOf(more).peekNextStartedActivity();
		assertEquals(HomeFragmentActivity.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		Activity homeScreen = next(more);
		// The CLEAR_TOP start ends the earlier Home screen once the new one is up.
		controller(first).pause().stop().destroy();
		// The new Home requests categories with language_id 2 and shows its labels in Arabic, as
		// does the More list row 9.
		waitUntil(() -> !server.received("list_category").isEmpty() && "2".equals(last("list_category").optString("language_id")));
		assertEquals("الرئيسية", text(homeScreen, R.id.txtHeaderName));
		assertEquals("متقدم", text(homeScreen, R.id.txtAdvanceSearch));
		Activity moreScreen = openFooterTab(homeScreen, R.id.linFooterMore);
		assertEquals("المزيد", text(moreScreen, R.id.txtHeaderName));
		assertEquals("اختيار اللغة", rowText(moreScreen.findViewById(R.id.lstMoreList), 9, R.id.txtName));
		homeScreen.onBackPressed();
		// Back on the new Home starts TransperentActivity, the same closing path as on any tab
		// root.
		assertEquals(TransperentActivity.class.getName(), shadowOf(homeScreen).getNextStartedActivity().getComponent().getClassName());
	}

	private FragmentActivity signUpScreen() {
		Activity login = loginScreen();
		click(login.findViewById(R.id.txtCreateAcccount));
		return (FragmentActivity) next(login);
	}

	/**
	 * The password goes into both password fields, so the fields always agree.
	 */
	private static void fill(Activity signUp, String first, String last, String email, String mobile, String password) {
		type(signUp, R.id.edtFirstName, first);
		type(signUp, R.id.edtLastName, last);
		type(signUp, R.id.edtEmailAddress, email);
		type(signUp, R.id.edtMobileNumber, mobile);
		type(signUp, R.id.edtPassword, password);
		type(signUp, R.id.edtConfirmPassword, password);
	}

	@Test
	public void signUpFromTheLoginScreen() {
		FragmentActivity signUp = signUpScreen();
		assertEquals(SignUpFragmentActivity.class, signUp.getClass());
		fill(signUp, "Nadia", "Rahman", "nadia@mail.test", "9123456789", "nadia12");
		// Recreating keeps the typed fields.
		signUp = (FragmentActivity) controller(signUp).recreate().get();
		idle();
		assertEquals("Nadia", text(signUp, R.id.edtFirstName));
		pickFromDialog(signUp.findViewById(R.id.txtSelectUser), R.id.lstUserType, 0);
		assertEquals(signUp.getString(R.string.normal_user), text(signUp, R.id.txtSelectUser));
		// The first user type and first country are picked from their dialogs; the country label
		// must match the app's first loaded country.
		pickFromDialog(signUp.findViewById(R.id.frmSelectCountry), R.id.lstCountries, 0);
		assertEquals(ApplicationDMO.countryLists.get(0).getCountryLabel(), text(signUp, R.id.txtSelectCountry));
		// One click on the newsletter toggle leads the request to carry signUpForNews 0.
		click(signUp.findViewById(R.id.txtChkIsNewsLetter));
		click(signUp.findViewById(R.id.txtSignUp));
		assertEquals(HomeFragmentActivity.class, nextWhenStarted(signUp).getClass());
		assertTrue(signUp.isFinishing());
		assertEquals("Nadia", pref("firstname"));
		assertFalse(pref("userid").isEmpty());
		JSONObject sent = last("new_user_details");
		assertEquals(ApplicationDMO.countryLists.get(0).getCountryCode(), sent.optString("country"));
		// A normal user is sent as customergroup 1.
		assertEquals("1", sent.optString("customergroup"));
		assertEquals("0", sent.optString("signUpForNews"));
	}

	@Test
	public void signUpRulesAndABusinessUser() {
		FragmentActivity signUp = signUpScreen();
		click(signUp.findViewById(R.id.txtSignUp));
		assertEquals(signUp.getString(R.string.please_enter_first_name_), ShadowToast.getTextOfLatestToast());
		// A 5 digit mobile is refused, then a missing country, all before any request.
		fill(signUp, "Omar", "Said", "", "91234", "omar12");
		click(signUp.findViewById(R.id.txtSignUp));
		assertEquals(signUp.getString(R.string.please_enter_mobile_number_atleast_10_digits), ShadowToast.getTextOfLatestToast());
		fill(signUp, "Omar", "Said", "", "9876543210", "omar12");
		click(signUp.findViewById(R.id.txtSignUp));
		assertEquals(signUp.getString(R.string.please_select_country), ShadowToast.getTextOfLatestToast());
		assertTrue(server.received("new_user_details").isEmpty());

		pickFromDialog(signUp.findViewById(R.id.frmSelectCountry), R.id.lstCountries, 0);
		click(signUp.findViewById(R.id.txtSignUp));
		waitUntil(() -> alertShown());
		// A mobile number already registered gets the server's alert.
		assertEquals("An account with the mobile number 9876543210 already exists.", alertText());

		// User type row 1 is sent as customergroup 3. That sign-up finishes the screen without
		// starting Home or storing a user.
		pickFromDialog(signUp.findViewById(R.id.txtSelectUser), R.id.lstUserType, 1);
		fill(signUp, "Omar", "Said", "", "9123400000", "omar12");
		click(signUp.findViewById(R.id.txtSignUp));
		waitUntil(signUp::isFinishing);
		assertEquals("3", last("new_user_details").optString("customergroup"));
		assertEquals(null, shadowOf(signUp).getNextStartedActivity());
		assertEquals("", pref("userid"));
	}

	@Test
	public void logOutFromMoreBackToLogin() {
		MoreFragmentActivity more = (MoreFragmentActivity) openFooterTab(loginAs("demo@shop.test", "secret1"), R.id.linFooterMore);
		// Row 0 shows the user type in brackets and row 11 reads Logout for a logged-in user.
		assertEquals("(" + more.getString(R.string.normal_user) + ")", rowText(more.findViewById(R.id.lstMoreList), 0, R.id.txtNameInfo));
		assertEquals(more.getString(R.string.logout), rowText(more.findViewById(R.id.lstMoreList), 11, R.id.txtName));
		clickMoreMenuRow(more, 11);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(more.getString(R.string.are_you_sure_you_want_to_logout_), shadowOf(confirm).getMessage().toString());
		// Cancelling the confirmation keeps the user logged in.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("1", pref("userid"));
		clickMoreMenuRow(more, 11);
		confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming sends user_validate_logout, clears the userid, and starts Login with
		// CLEAR_TASK so no earlier screen remains.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> shadowOf(more).peekNextStartedActivity() != null);
		Intent next = shadowOf(more).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertEquals("", pref("userid"));
		assertEquals("1", last("user_validate_logout").optString("userid"));
	}

	@Test
	public void guestLogsInFromTheMoreMenu() {
		MoreFragmentActivity more = (MoreFragmentActivity) openFooterTab(loginAs(null, null), R.id.linFooterMore);
		assertEquals(more.getString(R.string.login), rowText(more.findViewById(R.id.lstMoreList), 11, R.id.txtName));
		clickMoreMenuRow(more, 11);
		// For a guest, row 11 opens Login directly, without a confirmation.
		Activity again = next(more);
		assertEquals(LoginActivity.class, again.getClass());
		assertEquals(HomeFragmentActivity.class, login(again, "demo@shop.test", "secret1").getClass());
	}

	@Test
	public void footerSwitchesTabsAndShowsTheCartCount() throws Exception {
		// Three units in the cart on the server make the footer badge show 3 after login.
		assertEquals(1, serverCall("addtocart", "addtocart", "userid", "1", "productid", "101", "productqty", "3").getInt("success"));
		Activity home = loginAs("demo@shop.test", "secret1");
		TextView count = home.findViewById(R.id.txtCartCount);
		assertEquals(View.VISIBLE, count.getVisibility());
		assertEquals("3", count.getText().toString());

		// Switching tabs starts the target with REORDER_TO_FRONT, and the badge carries over to
		// the new tab.
		click(home.findViewById(R.id.linFooterSearch));
		Intent search = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchFragmentActivity.class.getName(), search.getComponent().getClassName());
		assertTrue((search.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		Activity searchTab = start(search);
		assertEquals(count.getText().toString(), text(searchTab, R.id.txtCartCount));

		// With reloadFavouriteTab set, the Favourite tab is started without REORDER_TO_FRONT so a
		// fresh copy loads, and the flag is cleared.
		ApplicationDMO.preferenceData.setValueBoolean("reloadFavouriteTab", true);
		click(searchTab.findViewById(R.id.linFooterFavourite));
		Intent favourite = shadowOf(searchTab).getNextStartedActivity();
		assertEquals(FavouriteFragmentActivity.class.getName(), favourite.getComponent().getClassName());
		assertEquals(0, favourite.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		assertFalse(ApplicationDMO.preferenceData.getValueBooleanFromKey("reloadFavouriteTab"));

		click(home.findViewById(R.id.linFooterHome));
		// Tapping the current tab's own footer item starts nothing.
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void backOnATabRootClosesTheApp() {
		Activity home = loginAs(null, null);
		// Back on a tab root starts TransperentActivity with CLEAR_TASK and finishes Home; that
		// screen finishes itself as soon as it starts.
		home.onBackPressed();
		Intent closing = shadowOf(home).getNextStartedActivity();
		assertEquals(TransperentActivity.class.getName(), closing.getComponent().getClassName());
		assertTrue((closing.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(home.isFinishing());
		assertTrue(start(closing).isFinishing());

		MoreFragmentActivity more = (MoreFragmentActivity) openFooterTab(home, R.id.linFooterMore);
		// More, as another tab root, takes the same closing path.
		more.onBackPressed();
		assertEquals(TransperentActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}
}
