/*
 * Drives the cart and checkout screens end to end against the local ShopServer. Each test checks
 * both what the screens show and, through serverCall, what the server stored. Every test reaches
 * the cart through openCart, which keeps the CartFragmentActivity and its controller in fields.
 * The checkout steps are fragments tagged with the KeyInterface FRAGMENT_NAME constants; screen
 * looks them up and waitFor awaits them. demoAtAddresses, toShippingMethods and toOrderReview
 * chain, each continuing from the screen the previous one reached.
 */
package com.norbelor.dmoshop;

import static com.norbelor.dmoshop.interfaces.KeyInterface.FRAGMENT_NAME_BILLING_INFO;
import static com.norbelor.dmoshop.interfaces.KeyInterface.FRAGMENT_NAME_CHECKOUT_INFO;
import static com.norbelor.dmoshop.interfaces.KeyInterface.FRAGMENT_NAME_MYSHOPPING_CART;
import static com.norbelor.dmoshop.interfaces.KeyInterface.FRAGMENT_NAME_PAYMENT_INFO;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.norbelor.dmoshop.activity.CountryListActivity;
import com.norbelor.dmoshop.fragment.cart.BillingInfoFragment;
import com.norbelor.dmoshop.fragment.activity.CartFragmentActivity;
import com.norbelor.dmoshop.fragment.activity.GoogleMapFragmentActivity;
import com.norbelor.dmoshop.utility.Utility;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.LocalDate;

/** Cart, coupon, checkout, addresses, shipping method and placing the order, from the Cart tab. */
public class CartCheckoutTest extends AppTestBase {

	/**
	 * Kept so tests can pause the cart while the map or country screen is in front and resume it
	 * afterwards.
	 */
	private ActivityController<CartFragmentActivity> controller;
	private CartFragmentActivity cart;

	/**
	 * The server's view of user 1's cart, used to confirm that screen actions reached the server.
	 */
	private JSONObject serverCart() throws Exception {
		return serverCall("listofcartproducts", "listofcartproducts", "userid", "1");
	}

	/**
	 * Returns null when the user has no saved address at that index, which the delete and
	 * validation tests rely on.
	 */
	private JSONObject serverAddress(int index) throws Exception {
		return serverCall("getbilling", "billing_address", "userid", "1").getJSONArray("data").optJSONObject(index);
	}

	/** The products go into the demo user's cart (or the guest's); Splash, Login or Skip, then the footer's Cart tab. */
	private void openCart(boolean guest, String... productIds) throws Exception {
		// A signed-in cart is filled on the server before login, so the cart screen loads it on
		// first open.
		for (int i = 0; !guest && i < productIds.length; i++)
			serverCall("addtocart", "addtocart", "userid", "1", "productid", productIds[i]);
		Activity home = loginAs(guest ? null : "demo@shop.test", "secret1");
		// A guest cart is keyed by the deviceId preference, which exists only after the app has
		// started and Skip was tapped, so these calls come after loginAs.
		for (int i = 0; guest && i < productIds.length; i++)
			serverCall("addtocart", "addtocart", "deviceid", pref("deviceId"), "productid", productIds[i]);
		click(home.findViewById(R.id.linFooterCart));
		// Built from the intent the footer started rather than through start, so the controller
		// stays available to the tests.
		controller = Robolectric.buildActivity(CartFragmentActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		cart = controller.get();
		// The cart screen shows a progress while it loads; the tests read rows and totals only
		// after it closes.
		waitUntil(() -> !Utility.checkProgressOpen());
	}

	/** Demo user 1 with a cart of 101 x2 and 301 (57.99), at the checkout's saved-address list. */
	private View demoAtAddresses() throws Exception {
		// Two adds of 101 merge into one row of quantity 2; with 301 the subtotal is 2 × 24.50 +
		// 9.49 = 57.99.
		openCart(false, "101", "101", "301");
		click(cart.findViewById(R.id.txtCheckOut));
		waitFor(FRAGMENT_NAME_BILLING_INFO);
		View billing = screen(FRAGMENT_NAME_BILLING_INFO);
		// The demo user has exactly one saved address, so a single row means the list finished
		// loading.
		waitUntil(() -> ((LinearLayout) billing.findViewById(R.id.linearBillingAddressList)).getChildCount() == 1);
		return billing;
	}

	/** Continues with the saved address for billing, then for shipping; returns the shipping method rows. */
	private LinearLayout toShippingMethods(View billing) {
		LinearLayout list = billing.findViewById(R.id.linearBillingAddressList);
		click(list.getChildAt(0).findViewById(R.id.linearItemContinue));
		// A white Shipping Info step title marks that billing was accepted; the progress must also
		// be closed before the same row is tapped again.
		waitUntil(() -> ((TextView) billing.findViewById(R.id.btnShippingInfo)).getCurrentTextColor() == Color.WHITE && !Utility.checkProgressOpen());
		// The same list now offers the addresses for shipping, so index 0 picks the same saved
		// address a second time.
		click(list.getChildAt(0).findViewById(R.id.linearItemContinue));
		LinearLayout methods = billing.findViewById(R.id.linearShippingMethods);
		waitUntil(() -> methods.getChildCount() > 0);
		return methods;
	}

	/**
	 * method and option are row indexes; an option below 0 keeps the payment option already
	 * selected, which the PayPal test uses.
	 */
	private View toOrderReview(View billing, int method, int option) {
		click(toShippingMethods(billing).getChildAt(method).findViewById(R.id.txtChkItemShippingMethod));
		click(billing.findViewById(R.id.txtShippingMethodContinue));
		waitFor(FRAGMENT_NAME_PAYMENT_INFO);
		View pay = screen(FRAGMENT_NAME_PAYMENT_INFO);
		if (option >= 0)
			click(((LinearLayout) pay.findViewById(R.id.linearPaymentOptions)).getChildAt(option).findViewById(R.id.txtChkItemPaymentOption));
		click(pay.findViewById(R.id.txtPaymentMethodContinue));
		waitUntil(() -> pay.findViewById(R.id.linearOrderReview).getVisibility() == View.VISIBLE);
		return pay;
	}

	/**
	 * Null while the fragment is not yet added or has no view.
	 */
	private View screen(int tag) {
		Fragment f = fragmentByTag(cart, tag);
		return f == null ? null : f.getView();
	}

	/**
	 * Both checks are needed: a fragment still in the back stack can have a view without being the
	 * top step.
	 */
	private void waitFor(int tag) {
		waitUntil(() -> screen(tag) != null && CartFragmentActivity.getCurrentTopFragment() == tag);
	}

	/**
	 * Alert messages that embed server text or an order id are matched by part.
	 */
	private static void waitForAlertContaining(String part) {
		waitUntil(() -> alertText() != null && alertText().contains(part));
	}

	/**
	 * Down time and event time are both now, and metaState is 0; recycle returns the event to
	 * Android's pool after dispatch.
	 */
	private static void touch(View view, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * The quantity change and the confirmed delete are each checked on screen and on the server.
	 */
	@Test
	public void cartShowsRowsChangesQuantityAndDeletesAfterConfirmation() throws Exception {
		openCart(false, "101", "101", "301");
		LinearLayout rows = cart.findViewById(R.id.linearProductList);
		// Two rows: the merged 101 line and 301.
		assertEquals(2, rows.getChildCount());
		assertEquals("Wooden train set", text(rows.getChildAt(0), R.id.txtName));
		assertEquals("OMR 57.99", text(cart, R.id.txtSubTotal));
		assertEquals("3", text(cart, R.id.txtCartCount));

		EditText qty = rows.getChildAt(0).findViewById(R.id.edtQtyCnt);
		// Only the editor's Done action submits the quantity; setText alone sends nothing.
		qty.setText("3");
		qty.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitUntil(() -> text(cart, R.id.txtCartCount).equals("4"));
		// 57.99 + 24.50 for the third 101 gives 82.49, and the count goes from 3 to 4.
		assertEquals("OMR 82.49", text(cart, R.id.txtSubTotal));
		assertEquals("3", serverCart().getJSONArray("CartItemsInfo").getJSONObject(0).getString("qty"));

		// Deleting row 1 removes 301: 82.49 − 9.49 = 73.50, leaving the count at 3.
		click(rows.getChildAt(1).findViewById(R.id.imgDelete));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(cart.getString(R.string.are_you_sure_want_to_delete_this_product_from_cart_), alertText());
		click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
		waitUntil(() -> rows.getChildCount() == 1);
		assertEquals("3", text(cart, R.id.txtCartCount));
		assertEquals("OMR 73.50", text(cart, R.id.txtSubTotal));
		assertEquals(1, serverCart().getJSONArray("CartItemsInfo").length());
	}

	/**
	 * "0" and "" are refused on the phone and the field goes back to 1. "50" reaches the server,
	 * whose stock refusal is shown while the field keeps the typed 50.
	 */
	@Test
	public void cartRefusesQuantityZeroOrEmptyAndShowsTheStockRefusal() throws Exception {
		openCart(false, "101");
		EditText qty = ((LinearLayout) cart.findViewById(R.id.linearProductList)).getChildAt(0).findViewById(R.id.edtQtyCnt);
		for (String typed : new String[] { "0", "", "50" }) {
			qty.setText(typed);
			qty.onEditorAction(EditorInfo.IME_ACTION_DONE);
			waitForAlertContaining(typed.equals("50") ? "Only 12 of Wooden train set are in stock." : cart.getString(R.string.quantity_should_be_grater_than_zero));
			assertEquals(typed.equals("50") ? "50" : "1", qty.getText().toString());
			// Each alert is dismissed so the next wait cannot match the previous message.
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		// None of the three attempts changed the stored quantity.
		assertEquals("1", serverCart().getJSONArray("CartItemsInfo").getJSONObject(0).getString("qty"));
	}

	/**
	 * An expired code shows the server's message; a valid code lowers the subtotal and checks the
	 * box; tapping the box removes the coupon.
	 */
	@Test
	public void couponIsAppliedAndRemoved() throws Exception {
		openCart(false, "101", "101", "301");
		type(cart, R.id.edtDiscountCode, "SPRING20");
		click(cart.findViewById(R.id.txtApply));
		waitForAlertContaining("The coupon code SPRING20 has expired.");
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		type(cart, R.id.edtDiscountCode, "SAVE10");
		// Apply must still be enabled after the refused coupon.
		assertTrue(cart.findViewById(R.id.txtApply).isEnabled());
		click(cart.findViewById(R.id.txtApply));
		// 57.99 − 5.80 = 52.19 with SAVE10 applied.
		waitUntil(() -> text(cart, R.id.txtSubTotal).equals("OMR 52.19"));
		CheckBox applied = cart.findViewById(R.id.chkDiscountCode);
		assertTrue(applied.isChecked() && applied.isEnabled());
		assertEquals("SAVE10", serverCart().getString("couponcode"));

		click(cart.findViewById(R.id.txtChkDiscountCode));
		waitUntil(() -> text(cart, R.id.txtSubTotal).equals("OMR 57.99"));
		// After removal the box is both unchecked and disabled, and the subtotal is back at 57.99.
		assertFalse(applied.isChecked() || applied.isEnabled());
		assertEquals(0, serverCart().getInt("isCouponcodeApplied"));
	}

	/**
	 * A guest with product 102 checks out: forgotten password by phone, guest and register forms,
	 * then login with the guest cart moving to user 1.
	 */
	@Test
	public void checkoutOffersForgottenPasswordGuestRegisterAndLogIn() throws Exception {
		// Set before checkout so the billing form fills its latitude from this fix.
		setLastKnownLocation(23.6, 58.5);
		openCart(true, "102");
		click(cart.findViewById(R.id.txtCheckOut));
		waitFor(FRAGMENT_NAME_CHECKOUT_INFO);
		click(screen(FRAGMENT_NAME_CHECKOUT_INFO).findViewById(R.id.txtForget));
		Dialog forget = ShadowDialog.getLatestDialog();
		type(forget.findViewById(android.R.id.content), R.id.edtDialogEmailAddress, "9876543210");
		click(forget.findViewById(R.id.txtDialogSend));
		waitForAlertContaining("A code to reset your password has been sent by SMS to 9876543210.");
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// Guest and Register both open the billing form; only Register shows the password field.
		// Back returns to the choice each time.
		for (int option : new int[] { R.id.txtCheckoutGuest, R.id.txtRegister }) {
			click(screen(FRAGMENT_NAME_CHECKOUT_INFO).findViewById(option));
			click(screen(FRAGMENT_NAME_CHECKOUT_INFO).findViewById(R.id.txtContinue));
			waitFor(FRAGMENT_NAME_BILLING_INFO);
			assertEquals(View.VISIBLE, screen(FRAGMENT_NAME_BILLING_INFO).findViewById(R.id.linearForm).getVisibility());
			assertEquals(option == R.id.txtRegister ? View.VISIBLE : View.GONE, screen(FRAGMENT_NAME_BILLING_INFO).findViewById(R.id.frmEdtPassword).getVisibility());
			// The form fills its location asynchronously, so this waits for the latitude instead
			// of asserting at once.
			waitUntil(() -> text(screen(FRAGMENT_NAME_BILLING_INFO), R.id.txtLatitude).equals("23.6"));
			cart.onBackPressed();
			waitFor(FRAGMENT_NAME_CHECKOUT_INFO);
		}

		View info = screen(FRAGMENT_NAME_CHECKOUT_INFO);
		click(info.findViewById(R.id.txtLogin));
		// An empty login is refused locally with a toast and makes no server call.
		assertEquals(cart.getString(R.string.please_enter_your_email_or_mobile_number), ShadowToast.getTextOfLatestToast());
		type(info, R.id.edtEmail, "demo@shop.test");
		type(info, R.id.edtPassword, "secret1");
		click(info.findViewById(R.id.txtLogin));
		waitFor(FRAGMENT_NAME_BILLING_INFO);
		LinearLayout saved = screen(FRAGMENT_NAME_BILLING_INFO).findViewById(R.id.linearBillingAddressList);
		waitUntil(() -> saved.getChildCount() == 1);
		assertEquals("12 Harbour Road,", text(saved.getChildAt(0), R.id.txtItemStreetOne));
		// The login stores user 1's id in preferences.
		assertEquals("1", pref("userid"));
		// The guest's product 102 now sits in user 1's cart on the server.
		assertEquals("102", serverCart().getJSONArray("CartItemsInfo").getJSONObject(0).getString("product_id"));
	}

	/**
	 * Adds an address using the device location, a dragged map pin, a map type choice, a country
	 * from the country list, and region and province pickers. Then it checks that cancelling the
	 * country list keeps an edited address's location.
	 */
	@Test
	public void newAddressWithLocationMapPinCountryStateAndProvince() throws Exception {
		setLastKnownLocation(24.2, 55.7);
		View billing = demoAtAddresses();
		click(billing.findViewById(R.id.txtAddNewAddress));
		waitUntil(() -> text(billing, R.id.txtLatitude).equals("24.2") && text(billing, R.id.txtLongitude).equals("55.7"));

		click(billing.findViewById(R.id.imgLocationPin));
		Intent mapIntent = shadowOf(cart).getNextStartedActivity();
		assertEquals(GoogleMapFragmentActivity.class.getName(), mapIntent.getComponent().getClassName());
		// Paused as Android would pause a covered screen, so the resume afterwards delivers the
		// pin to the form.
		controller.pause();
		FragmentActivity map = (FragmentActivity) start(mapIntent);
		SupportMapFragment mapFragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map);
		View mapView = mapFragment.getView();
		// The drag starts at the map's centre and ends 40 pixels right and 20 pixels up.
		float cx = mapView.getWidth() / 2f, cy = mapView.getHeight() / 2f;
		touch(mapView, MotionEvent.ACTION_DOWN, cx, cy);
		touch(mapView, MotionEvent.ACTION_MOVE, cx + 20, cy - 10);
		touch(mapView, MotionEvent.ACTION_UP, cx + 40, cy - 20);
		// Row 2 of the map type dialog sets map type 2 and closes the dialog.
		pickFromDialog(map.findViewById(R.id.imgShare), R.id.lstUserType, 2);
		assertEquals(map.getString(R.string.select_map_type), text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.txtSelectUser));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, mapFragment.getMap().getMapType());
		click(map.findViewById(R.id.imgBack));
		assertTrue(map.isFinishing());
		controller.resume();
		idle();
		// 24.2 + 20 × 360 / (256 × 64) = 24.639453125; the form and the saved address must hold
		// this within 1e-9.
		double pinLatitude = 24.2 + 20 * 360.0 / (256.0 * 64);
		assertEquals(pinLatitude, Double.parseDouble(text(billing, R.id.txtLatitude)), 1e-9);

		click(billing.findViewById(R.id.frmSelectCountry));
		IntentForResult request = shadowOf(cart).getNextStartedActivityForResult();
		assertEquals(CountryListActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(BillingInfoFragment.RESPONSE_CODE_COUNTRY, request.requestCode);
		// Started as an ordinary activity; its result reaches the cart only through receiveResult
		// below.
		Activity countries = start(request.intent);
		ListView lst = countries.findViewById(R.id.lstCountries);
		// The row index is AE's position in ApplicationDMO.countryLists, which the list shows in
		// that order.
		int uae = 0;
		while (!ApplicationDMO.countryLists.get(uae).getCountryCode().equals("AE"))
			uae++;
		lst.performItemClick(lst.getAdapter().getView(uae, null, lst), uae, uae);
		shadowOf(cart).receiveResult(request.intent, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
		idle();
		assertEquals("United Arab Emirates", text(billing, R.id.txtCountry));
		// Choosing a country fills its first region, Dubai; the pickers then change the region and
		// the province.
		assertEquals("Dubai", text(billing, R.id.txtStateRegion));
		pickFromDialog(billing.findViewById(R.id.txtStateRegion), R.id.lstUserType, 1);
		assertEquals("Abu Dhabi", text(billing, R.id.txtStateRegion));
		pickFromDialog(billing.findViewById(R.id.txtProvince), R.id.lstCities, 1);
		assertEquals("Al Ain", text(billing, R.id.txtProvince));
		type(billing, R.id.edtEmailAddress, "demo@mail.test");
		type(billing, R.id.edtAddress, "5 Palm Street");
		type(billing, R.id.edtCity, "Al Ain");
		click(billing.findViewById(R.id.txtBillingInfoContinue));
		waitUntil(() -> ((LinearLayout) billing.findViewById(R.id.linearShippingMethods)).getChildCount() > 0);

		// The new address is the user's second, at index 1, and is stored as both default billing
		// and default shipping.
		JSONObject added = serverAddress(1);
		assertEquals("AE 582 Al Ain 5 Palm Street", added.getString("country_id") + " " + added.getString("region_id") + " "
				+ added.getString("city") + " " + added.getString("street"));
		assertEquals(pinLatitude, Double.parseDouble(added.getString("latitude")), 1e-9);
		assertTrue(added.getBoolean("is_default_billing") && added.getBoolean("is_default_shipping"));

		// Back to the address list to edit the original saved address, whose stored location is
		// shown with four decimals.
		click(billing.findViewById(R.id.btnBillingInfo));
		click(((LinearLayout) billing.findViewById(R.id.linearBillingAddressList)).getChildAt(0).findViewById(R.id.linearItemEdit));
		assertEquals("23.6100", text(billing, R.id.txtLatitude));
		click(billing.findViewById(R.id.frmSelectCountry));
		// The country list is closed with Back, so it returns no country, and the location fields
		// must keep their values.
		controller.pause();
		start(shadowOf(cart).getNextStartedActivityForResult().intent).onBackPressed();
		controller.resume();
		idle();
		assertEquals("23.6100 58.5400", text(billing, R.id.txtLatitude) + " " + text(billing, R.id.txtLongitude));
	}

	/**
	 * The edit reaches the server and the list row; deleting the only address after confirmation
	 * shows the empty form and leaves the server with no address.
	 */
	@Test
	public void savedAddressIsEditedThenDeletedAfterConfirmation() throws Exception {
		View billing = demoAtAddresses();
		LinearLayout list = billing.findViewById(R.id.linearBillingAddressList);
		// Edit fills the form from the saved address.
		click(list.getChildAt(0).findViewById(R.id.linearItemEdit));
		assertEquals("12 Harbour Road", text(billing, R.id.edtAddress));
		assertEquals("Muscat", text(billing, R.id.txtStateRegion));
		type(billing, R.id.edtEmailAddress, "demo@mail.test");
		type(billing, R.id.edtAddress, "14 Harbour Road");
		click(billing.findViewById(R.id.txtBillingInfoContinue));
		waitUntil(() -> billing.findViewById(R.id.linearLayoutMethod).getVisibility() == View.VISIBLE);
		assertEquals("14 Harbour Road", serverAddress(0).getString("street"));

		click(billing.findViewById(R.id.btnBillingInfo));
		waitUntil(() -> billing.findViewById(R.id.linearBillingAddress).getVisibility() == View.VISIBLE);
		assertEquals("14 Harbour Road,", text(list.getChildAt(0), R.id.txtItemStreetOne));
		click(list.getChildAt(0).findViewById(R.id.linearItemDelete));
		assertEquals(cart.getString(R.string.are_you_sure_you_want_to_delete_address_), alertText());
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		// With no saved address left, the form replaces the list.
		waitUntil(() -> billing.findViewById(R.id.linearForm).getVisibility() == View.VISIBLE
				&& billing.findViewById(R.id.linearBillingAddress).getVisibility() == View.GONE);
		assertNull(serverAddress(0));
	}

	/**
	 * An address whose region and city come from a country without picker lists is shown and saved
	 * back unchanged.
	 */
	@Test
	public void savedAddressKeepsItsTypedRegionAndProvinceWhenEdited() throws Exception {
		// Overwrites address 1 on the server with a GB address typed as free text.
		serverCall("getnewaddress", "newaddress", "userid", "1", "addressid", "1", "firstname", "Demo", "lastname", "User", "address1", "1 Strand",
				"city2", "London", "city", "Westminster", "region", "Greater London", "country", "GB", "telephone", "9876543210", "latitude", "51.5", "longitude", "-0.1");
		View billing = demoAtAddresses();
		click(((LinearLayout) billing.findViewById(R.id.linearBillingAddressList)).getChildAt(0).findViewById(R.id.linearItemEdit));
		// Free-text regions appear in the edit fields rather than the pickers.
		assertEquals("Greater London", text(billing, R.id.edtStateRegion));
		assertEquals("Westminster", text(billing, R.id.edtProvince));
		click(billing.findViewById(R.id.txtBillingInfoContinue));
		waitUntil(() -> billing.findViewById(R.id.linearLayoutMethod).getVisibility() == View.VISIBLE);
		assertEquals("Greater London Westminster", serverAddress(0).getString("region") + " " + serverAddress(0).getString("city"));
	}

	/**
	 * Each tap of Continue shows only the first failing check, so the checks appear in this fixed
	 * order.
	 */
	@Test
	public void addressFormChecksComeOneAtATime() throws Exception {
		View billing = demoAtAddresses();
		click(billing.findViewById(R.id.txtAddNewAddress));
		type(billing, R.id.edtEmailAddress, "demo@mail");
		int[] expected = { R.string.please_select_latitude_longitude, R.string.please_enter_valid_email_address_, R.string.please_enter_address,
				R.string.please_select_region, R.string.please_select_province, R.string.please_enter_city,
				R.string.please_enter_mobile_number_atleast_10_digits };
		// fixes[i] clears the problem behind expected[i], so the next tap reaches the next check.
		// The sixth fix leaves a 5-digit phone number for the last check, and the last fix does
		// nothing.
		Runnable[] fixes = {
				() -> { setLastKnownLocation(23.6, 58.5); click(billing.findViewById(R.id.imgLocationProgress)); waitUntil(() -> text(billing, R.id.txtLatitude).equals("23.6")); },
				() -> type(billing, R.id.edtEmailAddress, "demo@mail.test"),
				() -> type(billing, R.id.edtAddress, "3 Souq Street"),
				() -> pickFromDialog(billing.findViewById(R.id.txtStateRegion), R.id.lstUserType, 0),
				() -> pickFromDialog(billing.findViewById(R.id.txtProvince), R.id.lstCities, 2),
				() -> { type(billing, R.id.edtCity, "Seeb"); type(billing, R.id.edtTelephone, "12345"); },
				() -> { } };
		for (int i = 0; i < expected.length; i++) {
			click(billing.findViewById(R.id.txtBillingInfoContinue));
			assertEquals(cart.getString(expected[i]), ShadowToast.getTextOfLatestToast());
			fixes[i].run();
		}
		// No tap saved anything, so the user still has only one address.
		assertNull(serverAddress(1));
	}

	/**
	 * Four shipping methods with a default date two days ahead; continuing without a method is
	 * refused. The picked method, date and comment carry to payment and the server, and going back
	 * keeps cart quantities.
	 */
	@Test
	public void shippingMethodWithPickedDeliveryDateAndComment() throws Exception {
		View billing = demoAtAddresses();
		LinearLayout methods = toShippingMethods(billing);
		assertEquals(4, methods.getChildCount());
		assertEquals(LocalDate.now().plusDays(2).toString(), text(billing, R.id.txtMethodDate));
		click(billing.findViewById(R.id.txtShippingMethodContinue));
		assertEquals(cart.getString(R.string.please_select_a_shipping_method_), alertText());

		click(methods.getChildAt(1).findViewById(R.id.txtChkItemShippingMethod));
		LocalDate day = LocalDate.now().plusDays(5);
		click(billing.findViewById(R.id.txtMethodDate));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so LocalDate's month is lowered by one.
		picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		// Selecting the method again must keep the picked date instead of resetting it.
		click(methods.getChildAt(1).findViewById(R.id.txtChkItemShippingMethod));
		assertEquals(day.toString(), text(billing, R.id.txtMethodDate));
		type(billing, R.id.edtComments, "Ring twice");
		click(billing.findViewById(R.id.txtShippingMethodContinue));
		waitFor(FRAGMENT_NAME_PAYMENT_INFO);
		assertEquals("Express delivery", text(screen(FRAGMENT_NAME_PAYMENT_INFO), R.id.txtShippingMethod));
		assertEquals("OMR 12.00", text(screen(FRAGMENT_NAME_PAYMENT_INFO), R.id.txtShippingMethodPrice));
		// Returning to payment a second time must not add the payment options again; one row
		// stays.
		cart.onBackPressed();
		idle();
		click(screen(FRAGMENT_NAME_BILLING_INFO).findViewById(R.id.txtShippingMethodContinue));
		waitFor(FRAGMENT_NAME_PAYMENT_INFO);
		assertEquals(1, ((LinearLayout) screen(FRAGMENT_NAME_PAYMENT_INFO).findViewById(R.id.linearPaymentOptions)).getChildCount());

		// The server's order review confirms the method and date it stored.
		JSONObject review = serverCall("continuepaymentmethod", "continue_with_payment_method", "userid", "1", "paymentcode", "paypal_standard");
		assertEquals("Express delivery " + day, review.getString("shipping_method") + " " + review.getString("delivery_date"));
		// Two backs from payment lead to the cart, where quantities 2 and 1 are unchanged.
		cart.onBackPressed();
		cart.onBackPressed();
		idle();
		LinearLayout rows = screen(FRAGMENT_NAME_MYSHOPPING_CART).findViewById(R.id.linearProductList);
		assertEquals("2 1", text(rows.getChildAt(0), R.id.edtQtyCnt) + " " + text(rows.getChildAt(1), R.id.edtQtyCnt));
	}

	/**
	 * Shipping method row 3 with payment option row 1 places the order directly; the server
	 * answers with order 100001 and empties the cart.
	 */
	@Test
	public void orderPaidOnDeliveryIsPlacedFromCartThroughAddressesAndShipping() throws Exception {
		View pay = toOrderReview(demoAtAddresses(), 3, 1);
		ListView reviewRows = pay.findViewById(R.id.lstOrderReview);
		assertEquals(2, reviewRows.getAdapter().getCount());
		assertEquals("Wooden train set", rowText(reviewRows, 0, R.id.txtProductName));
		// 57.99 plus 3.00 for the chosen method gives 60.99.
		assertEquals("Grand total: OMR 60.99", text(pay, R.id.txtGrandTotal));

		click(pay.findViewById(R.id.txtPlaceOrder));
		waitForAlertContaining(cart.getString(R.string.your_orderid_) + "100001");
		assertEquals("Your shopping cart is empty.", serverCart().getString("message"));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		// Confirming the alert restarts the cart screen.
		assertEquals(CartFragmentActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * A PayPal result without a confirmation places no order and leaves the checkout on payment. A
	 * RESULT_OK carrying a PaymentConfirmation places order 100001.
	 */
	@Test
	public void payPalAnswersUnpaidThenAConfirmedPaymentPlacesTheOrder() throws Exception {
		View pay = toOrderReview(demoAtAddresses(), 0, -1);
		click(pay.findViewById(R.id.txtPlaceOrder));
		IntentForResult request = shadowOf(cart).getNextStartedActivityForResult();
		assertEquals(PaymentActivity.class.getName(), request.intent.getComponent().getClassName());
		// Request code 1 is the one the cart uses for the payment result.
		assertEquals(1, request.requestCode);
		// PaymentActivity is only built and set up, so its result has no confirmation.
		Activity payPal = Robolectric.buildActivity(PaymentActivity.class, request.intent).setup().get();
		shadowOf(cart).receiveResult(request.intent, shadowOf(payPal).getResultCode(), shadowOf(payPal).getResultIntent());
		idle();
		// No alert, the same payment step, and a cart still holding both lines show no order was
		// placed.
		assertNull(alertText());
		assertEquals(FRAGMENT_NAME_PAYMENT_INFO, CartFragmentActivity.getCurrentTopFragment());
		assertEquals(2, serverCart().getJSONArray("CartItemsInfo").length());

		// The confirmation is built directly with an approved state; the cart then sends the order
		// to the server.
		PaymentConfirmation paid = new PaymentConfirmation(new PayPalPayment(new BigDecimal("62.99"), "USD", "Order", PayPalPayment.PAYMENT_INTENT_SALE), "PAY-7", "approved");
		shadowOf(cart).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, paid));
		waitForAlertContaining(cart.getString(R.string.your_orderid_) + "100001");
		assertEquals("Your shopping cart is empty.", serverCart().getString("message"));
	}

}
