/*
 * Drives the More tab and checks what each menu row leads to: toasts and alerts, stored
 * preferences, the current top fragment, and the request bodies the test server recorded per
 * method. Each test first calls openMore, which logs in (or enters as a guest when both arguments
 * are null), opens the More footer tab and keeps that activity in the field more. The string
 * helper and the assertions then read through that field. Rows are reached by position: 0 my
 * account, 1 my products, 3 notifications, 4 contact us, 5 to 8 information pages, 10 exchange
 * goods, 11 login for a guest. Form rules are checked by typing each row of a case table into the
 * form's fields and comparing the latest toast with the string resource named in that row.
 */
package com.norbelor.dmoshop;

import static com.norbelor.dmoshop.interfaces.KeyInterface.FRAGMENT_NAME_CONTACT_US;
import static com.norbelor.dmoshop.interfaces.KeyInterface.FRAGMENT_NAME_MORE;
import static com.norbelor.dmoshop.interfaces.KeyInterface.FRAGMENT_NAME_MY_PROFILE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.norbelor.dmoshop.fragment.activity.MoreFragmentActivity;
import com.norbelor.dmoshop.fragment.more.MyProfileFragment;
import com.norbelor.dmoshop.model.ClsProductList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** The More tab: my account, my products with a photo upload, notifications, contact us, information pages, exchange goods. */
public class MoreTabTest extends AppTestBase {

	/**
	 * Set only by openMore. The string helper and every test step read it, so openMore must run
	 * first in each test.
	 */
	private MoreFragmentActivity more;

	/**
	 * Null for both arguments gives a session without a user, as
	 * guestsMustLogInForAccountAndProducts relies on. The activity is stored in more as well as
	 * returned.
	 */
	private MoreFragmentActivity openMore(String email, String password) {
		return more = (MoreFragmentActivity) openFooterTab(loginAs(email, password), R.id.linFooterMore);
	}

	/**
	 * Resolves through the More screen, so the expected text follows whatever locale that activity
	 * uses.
	 */
	private String string(int id) {
		return more.getString(id);
	}

	@Test
	public void myAccountSavesWithTheStoredCountryAndWithAPickedOne() {
		openMore("sara@shop.test", "secret5");
		clickMoreMenuRow(more, 0);
		assertEquals("Sara", text(more, R.id.edtFirstName));
		// Before any pick, the screen shows the stored profile country. Saving untouched must send
		// its code, OM, as the later assertions check.
		assertEquals("Oman", text(more, R.id.txtSelectCountry));
		type(more, R.id.edtFirstName, "Dana");
		click(more.findViewById(R.id.txtSave));
		waitForToast(string(R.string.account_is_updated_successfully_));
		// A successful save pops the profile fragment and returns to the More list.
		assertEquals(FRAGMENT_NAME_MORE, MoreFragmentActivity.getCurrentTopFragment());
		assertEquals("Dana", pref("firstname"));
		assertEquals("OM", pref("country_id"));
		assertEquals("Oman", pref("country_name"));
		// Index 0 is this test's first update_profile_login body; index 1 further down is the save
		// after the country pick.
		assertEquals("OM", server.received("update_profile_login").get(0).optString("country"));

		clickMoreMenuRow(more, 0);
		click(more.findViewById(R.id.frmSelectCountry));
		// The country field starts the picker for a result, and the request code is what the
		// profile fragment matches when the result comes back.
		ShadowActivity.IntentForResult pick = shadowOf(more).getNextStartedActivityForResult();
		assertEquals(MyProfileFragment.RESPONSE_CODE_COUNTRY, pick.requestCode);
		Activity countries = start(pick.intent);
		ListView list = countries.findViewById(R.id.lstCountries);
		// The list adapter is also a section indexer, and position 3 falls in section 2.
		assertEquals(2, ((SectionIndexer) list.getAdapter()).getSectionForPosition(3));
		// Filtering by "u" leaves two rows with United Arab Emirates first, so clicking position 1
		// picks United Kingdom, as the text check below confirms.
		list.setFilterText("u");
		waitUntil(() -> rows(list) == 2);
		assertEquals("United Arab Emirates", rowText(list, 0, R.id.txtName));
		list.performItemClick(null, 1, 0);
		assertTrue(countries.isFinishing());
		// Both screens are driven by hand, so the picker's result code and result intent are
		// passed back to the profile screen explicitly before idling.
		shadowOf(more).receiveResult(pick.intent, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
		idle();
		assertEquals("United Kingdom", text(more, R.id.txtSelectCountry));
		click(more.findViewById(R.id.txtSave));
		waitForToast(string(R.string.account_is_updated_successfully_));
		// The pick replaces both the stored country id and name, while the first name keeps the
		// Dana saved earlier.
		assertEquals("GB", pref("country_id"));
		assertEquals("United Kingdom", pref("country_name"));
		assertEquals("Dana", pref("firstname"));
		assertEquals("GB", server.received("update_profile_login").get(1).optString("country"));

		clickMoreMenuRow(more, 0);
		type(more, R.id.edtFirstName, "Rana");
		// Recreating the activity right after the save click checks that the update still reaches
		// the preferences across a configuration change.
		more.findViewById(R.id.txtSave).performClick();
		more.recreate();
		waitUntil(() -> "Rana".equals(pref("firstname")));
	}

	@Test
	public void myAccountChecksTheFormAndShowsTheServersRefusal() {
		openMore("sara@shop.test", "secret5");
		clickMoreMenuRow(more, 0);
		// Columns are first name, last name, mobile, old, new and confirm password, email, then
		// the name of the expected message resource. Each row passes every rule checked before its
		// own, so it fails on exactly one. A blank " " counts as empty, 98765 is shorter than 10
		// digits, and "new" is too short where "newpass" is not.
		String[][] cases = {
				{ "", "Ali", "9876543214", "", "", "", "sara@shop.test", "please_enter_first_name_" },
				{ "Sara", " ", "9876543214", "", "", "", "sara@shop.test", "please_enter_last_name_" },
				{ "Sara", "Ali", "", "", "", "", "sara@shop.test", "please_enter_mobile_number_" },
				{ "Sara", "Ali", "98765", "", "", "", "sara@shop.test", "please_enter_mobile_number_atleast_10_digits" },
				{ "Sara", "Ali", "9876543214", "", "newpass", "newpass", "sara@shop.test", "please_enter_old_password" },
				{ "Sara", "Ali", "9876543214", "secret5", "", "newpass", "sara@shop.test", "please_enter_new_password" },
				{ "Sara", "Ali", "9876543214", "secret5", "newpass", "", "sara@shop.test", "please_enter_confirm_password_" },
				{ "Sara", "Ali", "9876543214", "secret5", "newpass", "newpass", "sara@shop", "please_enter_valid_email_address_" },
				{ "Sara", "Ali", "9876543214", "secret5", "new", "new", "sara@shop.test", "password_is_to_short_" },
				{ "Sara", "Ali", "9876543214", "secret5", "newpass", "newpas2", "sara@shop.test", "passwords_do_not_match_" } };
		// The password fields sit in a hidden section until Change password opens it.
		click(more.findViewById(R.id.txtChangePwd));
		assertEquals(View.VISIBLE, more.findViewById(R.id.linearChangePwd).getVisibility());
		int[] ids = { R.id.edtFirstName, R.id.edtLastName, R.id.edtMobileNumber, R.id.edtOldPassword, R.id.edtNewPassword,
				R.id.edtConfirmPassword, R.id.edtEmailAddress };
		for (String[] c : cases) {
			for (int i = 0; i < ids.length; i++)
				type(more, ids[i], c[i]);
			click(more.findViewById(R.id.txtSave));
			// The message is looked up by resource name so the table can hold plain names. c[7]
			// doubles as the assertion message to name the failing row.
			int message = more.getResources().getIdentifier(c[7], "string", more.getPackageName());
			assertEquals(c[7], string(message), ShadowToast.getTextOfLatestToast());
		}
		// The fields still hold the last case (confirm newpas2). These two entries make the form
		// valid, so the request is sent and the server refuses the old password with an alert.
		type(more, R.id.edtOldPassword, "wrong1");
		type(more, R.id.edtConfirmPassword, "newpass");
		click(more.findViewById(R.id.txtSave));
		waitForAlert("Your current password is not correct.");
		// The refusal leaves the profile screen on top and the stored first name unchanged.
		assertEquals(FRAGMENT_NAME_MY_PROFILE, MoreFragmentActivity.getCurrentTopFragment());
		assertEquals("Sara", pref("firstname"));
		// Clears the recorded alerts so that alertText at the end only sees dialogs shown after
		// this point.
		ShadowAlertDialog.reset();
		more.findViewById(R.id.txtSave).performClick();
		more.recreate();
		idle();
		// Two calls in total: the refused one and the save sent just before the recreate. No alert
		// may be showing afterwards.
		assertEquals(2, server.received("update_profile_login").size());
		assertNull(alertText());
	}

	@Test
	public void myProductsPageAndOneGetsPhotosFromCameraAndGallery() throws Exception {
		// Registers a fake MediaStore provider, so the camera output URI and the gallery insert
		// have rows whose DATA path photoAt can read.
		Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
		openMore("demo@shop.test", "secret1");
		clickMoreMenuRow(more, 1);
		ListView list = more.findViewById(R.id.lstProductList);
		// The first page of my products holds 6 rows.
		waitUntil(() -> list.getAdapter().getCount() == 6);
		ConnectivityManager cm = (ConnectivityManager) more.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, reaching the end must raise the connection alert instead of
		// loading. The saved NetworkInfo is restored afterwards.
		shadowOf(cm).setActiveNetworkInfo(null);
		scrollToEnd(list);
		waitForAlert(string(R.string.check_your_internet_connection));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		shadowOf(cm).setActiveNetworkInfo(network);
		scrollToEnd(list);
		// With the network back, the next page brings the list from 6 to 8 rows.
		waitUntil(() -> rows(list) == 8);
		String name = ((ClsProductList) list.getAdapter().getItem(0)).getProductName();
		list.performItemClick(null, 0, 0);
		View upload = more.findViewById(R.id.imgUploadImage);
		waitUntil(() -> upload.getVisibility() == View.VISIBLE);
		assertEquals(name, text(more, R.id.txtProductName));

		click(upload);
		// Item 0 of the chooser is the camera and item 1 the gallery, as the intent actions
		// checked below show.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(more).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Writes a picture to the file behind the camera intent's output URI, as a camera app
		// would, before reporting RESULT_OK with no data intent.
		byte[] photo = photoAt(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 0xffcc0000);
		shadowOf(more).receiveResult(camera.intent, Activity.RESULT_OK, null);
		waitForToast("Your photo of " + name + " has been uploaded.");
		// The camera photo is the first upload of this test and is fetched back as upload_1.png;
		// the bytes must match exactly.
		assertArrayEquals(photo, fetch("/images/upload_1.png"));

		click(upload);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult gallery = shadowOf(more).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		Uri picked = more.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		photo = photoAt(picked, 0xff0000cc);
		// Both uploads show the same toast text, so clearing toasts keeps waitForToast from
		// matching the camera one.
		ShadowToast.reset();
		// The gallery reply carries the picked media URI as the intent data.
		shadowOf(more).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		waitForToast("Your photo of " + name + " has been uploaded.");
		assertArrayEquals(photo, fetch("/images/upload_2.png"));
	}

	/** Writes a small picture where the media row of the URI says its file is, as the camera or the gallery would. */
	private byte[] photoAt(Uri uri, int color) throws Exception {
		// The DATA column holds the file path that the provider assigned to the row.
		Cursor c = more.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		assertTrue(c.moveToFirst());
		File file = new File(c.getString(0));
		c.close();
		// A fresh provider row may point into a directory that does not exist yet.
		file.getParentFile().mkdirs();
		// An 8 by 8 picture of one colour; different colours make the two uploads distinguishable.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Returns the bytes actually written, because PNG encoding decides them, for comparison
		// with what the server serves back.
		return Files.readAllBytes(file.toPath());
	}

	/**
	 * Reads a path relative to the test server's base URL, such as a stored upload.
	 */
	private byte[] fetch(String path) throws Exception {
		try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void notificationListPagesAndBoldsOnlyUnseenEntries() {
		openMore("demo@shop.test", "secret1");
		clickMoreMenuRow(more, 3);
		ListView list = more.findViewById(R.id.lstNotificationList);
		// The first page holds 6 notifications; scrolling to the end loads the rest for 9 rows.
		waitUntil(() -> list.getAdapter().getCount() == 6);
		scrollToEnd(list);
		waitUntil(() -> rows(list) == 9);
		// Unseen entries are drawn with this asset font, so a typeface built from the same asset
		// is the reference.
		Typeface bold = Typeface.createFromAsset(more.getAssets(), "Fonts/LatoBold.ttf");
		TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.txtMessage);
		assertEquals("Rate the products you bought and help other parents.", first.getText().toString());
		assertEquals(bold, first.getTypeface());
		TextView last = list.getAdapter().getView(8, null, list).findViewById(R.id.txtMessage);
		assertEquals("Your order 100000 has been placed.", last.getText().toString());
		assertEquals(bold, last.getTypeface());

		// Leaving and reopening the list must show the first entry no longer bold: viewing the
		// list marks its entries as seen.
		click(more.findViewById(R.id.imgBack));
		clickMoreMenuRow(more, 3);
		ListView again = more.findViewById(R.id.lstNotificationList);
		waitUntil(() -> again.getAdapter().getCount() == 6);
		TextView seen = again.getAdapter().getView(0, null, again).findViewById(R.id.txtMessage);
		assertEquals("Rate the products you bought and help other parents.", seen.getText().toString());
		assertNotEquals(bold, seen.getTypeface());
	}

	@Test
	public void contactUsSendsTheMessage() {
		openMore("sara@shop.test", "secret5");
		clickMoreMenuRow(more, 4);
		// Name and mobile are prefilled from the logged-in profile.
		assertEquals("Sara Ali", text(more, R.id.edtName));
		assertEquals("9876543214", text(more, R.id.edtMobileNumber));
		type(more, R.id.edtComment, "Where is my train set?");
		click(more.findViewById(R.id.txtSubmit));
		waitForAlert("Thank you, Sara Ali. We will contact you soon.");
		// The request carries the account's email even though the test did not type one.
		assertEquals("sara@shop.test", server.received("contactus").get(0).optString("email"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming the thank-you alert returns to the More list.
		assertEquals(FRAGMENT_NAME_MORE, MoreFragmentActivity.getCurrentTopFragment());
	}

	@Test
	public void contactUsChecksTheForm() {
		openMore(null, null);
		clickMoreMenuRow(more, 4);
		// Columns are name, email, mobile, comment, and the expected message name. An empty email
		// passes but a malformed one (ann@) fails, and a blank comment counts as empty.
		String[][] cases = { { "", "", "123", "Hi", "please_enter_name_" }, { "Ann", "ann@", "123", "Hi", "please_enter_valid_email_address_" },
				{ "Ann", "", "", "Hi", "please_enter_mobile_number_" }, { "Ann", "", "123", " ", "please_enter_comment" } };
		int[] ids = { R.id.edtName, R.id.edtEmailAddress, R.id.edtMobileNumber, R.id.edtComment };
		for (String[] c : cases) {
			for (int i = 0; i < ids.length; i++)
				type(more, ids[i], c[i]);
			click(more.findViewById(R.id.txtSubmit));
			assertEquals(c[4], string(more.getResources().getIdentifier(c[4], "string", more.getPackageName())), ShadowToast.getTextOfLatestToast());
		}
		// Failed checks keep Contact Us on top.
		assertEquals(FRAGMENT_NAME_CONTACT_US, MoreFragmentActivity.getCurrentTopFragment());
	}

	@Test
	public void informationPagesShowTheShopsHtml() {
		openMore(null, null);
		// Rows 5 to 8 map in order to these HTML headings and header string resources.
		String[] titles = { "<h2>About the shop</h2>", "<h2>Help</h2>", "<h2>Terms and conditions</h2>", "<h2>Privacy policy</h2>" };
		int[] headers = { R.string.dmo_shop_information, R.string.help, R.string.terms_conditions, R.string.privacy_policy };
		for (int i = 0; i < 4; i++) {
			clickMoreMenuRow(more, 5 + i);
			ShadowWebView web = shadowOf((WebView) more.findViewById(R.id.webView));
			// The page content arrives asynchronously, so the test waits for the first loadData
			// call before reading it.
			waitUntil(() -> web.getLastLoadData() != null);
			assertTrue(web.getLastLoadData().data.startsWith(titles[i]));
			assertEquals(string(headers[i]), text(more, R.id.txtHeaderName));
			// Back returns to the More list so the next row can be clicked.
			click(more.findViewById(R.id.imgBack));
		}
	}

	@Test
	public void exchangeGoodsSendsTheRequestAndChecksIt() {
		openMore("demo@shop.test", "secret1");
		clickMoreMenuRow(more, 10);
		// An empty order id is refused first; once an id is present, the missing description is
		// refused.
		click(more.findViewById(R.id.txtSubmit));
		assertEquals(string(R.string.enter_your_orderid), ShadowToast.getTextOfLatestToast());
		type(more, R.id.edtOrderId, "100000");
		click(more.findViewById(R.id.txtSubmit));
		assertEquals(string(R.string.enter_your_description), ShadowToast.getTextOfLatestToast());

		type(more, R.id.edtOrderId, "123");
		type(more, R.id.edtDescription, "The scarf is too small.");
		click(more.findViewById(R.id.txtSubmit));
		// The server's reply for an unknown order is shown in an alert, and OK still returns to
		// the More list.
		waitForAlert("Order 123 was not found.");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(FRAGMENT_NAME_MORE, MoreFragmentActivity.getCurrentTopFragment());

		// The screen is reopened because the failed request already left it.
		clickMoreMenuRow(more, 10);
		type(more, R.id.edtOrderId, "100000");
		type(more, R.id.edtDescription, "The scarf is too small.");
		click(more.findViewById(R.id.txtSubmit));
		waitForAlert("Your exchange request for order 100000 has been received. We will contact you soon.");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(FRAGMENT_NAME_MORE, MoreFragmentActivity.getCurrentTopFragment());
	}

	@Test
	public void guestsMustLogInForAccountAndProducts() {
		openMore(null, null);
		ListView list = more.findViewById(R.id.lstMoreList);
		// A guest sees Login in row 11, where a user sees Logout.
		assertEquals(string(R.string.login), rowText(list, 11, R.id.txtName));
		// Rows 0 and 1 (my account and my products) each demand login with an alert and keep More
		// on top.
		for (int position = 0; position < 2; position++) {
			clickMoreMenuRow(more, position);
			waitForAlert(string(R.string.please_login_first_));
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
			assertEquals(FRAGMENT_NAME_MORE, MoreFragmentActivity.getCurrentTopFragment());
		}
	}
}
