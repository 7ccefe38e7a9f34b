/*
 * Robolectric tests that log in, drive the shop's home screen and check both what it shows and
 * what the server has stored afterwards. Most tests follow one path: loginAndLoadHome waits until
 * the recently added list has rows, openDetail goes from the category strip to a product list and
 * then to one product's detail, and page finds one page of the detail's image pager. Server state
 * is read back through serverCall, mostly via detailAtServer, so a like, favourite or cart action
 * is checked on screen and at the server. setServerReachable changes a system property that holds
 * the app's server address, and each test that makes the server unreachable makes it reachable
 * again before it expects the next load to succeed.
 */
package com.norbelor.dmoshop;

import static com.norbelor.dmoshop.interfaces.KeyInterface.FRAGMENT_NAME_BILLING_INFO;
import static com.norbelor.dmoshop.interfaces.KeyInterface.FRAG_NAME_PRODUCT_DETAIL;
import static com.norbelor.dmoshop.interfaces.KeyInterface.FRAG_NAME_PRODUCT_LIST;
import static com.norbelor.dmoshop.interfaces.KeyInterface.FRAG_NAME_PRODUCT_RATING_AND_REVIEW;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;

import com.norbelor.dmoshop.activity.ImageFullviewActivity;
import com.norbelor.dmoshop.adapter.ProductListAdapter;
import com.norbelor.dmoshop.adapter.RecentlyAddedProductListAdapter;
import com.norbelor.dmoshop.fragment.activity.CartFragmentActivity;
import com.norbelor.dmoshop.fragment.activity.HomeFragmentActivity;
import com.norbelor.dmoshop.model.ClsProductList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class HomeProductTest extends AppTestBase {

	/** Logs in from the launcher (or skips when email is null) and waits for home's recently added products. */
	private HomeFragmentActivity loginAndLoadHome(String email, String password) {
		// With a null email, loginAs returns the home screen without logging in, which gives the
		// guest case tested below.
		HomeFragmentActivity home = (HomeFragmentActivity) loginAs(email, password);
		ListView list = home.findViewById(R.id.lstRecentlyAddedProduct);
		// The list fills asynchronously, so the test waits for an adapter and at least one row
		// before it returns the screen.
		waitUntil(() -> list.getAdapter() != null && rows(list) > 0);
		return home;
	}

	/** Points the app at a port where nothing answers, or back at the stand-in. */
	private void setServerReachable(boolean reachable) {
		// Requests to port 1 on the loopback address fail, so the app's error path runs. Passing
		// true restores the base URL the tests normally use.
		System.setProperty("dmoshop.server", reachable ? server.baseUrl() : "http://127.0.0.1:1");
	}

	private static Object adapter(ListView list) {
		// A list with header or footer views wraps its adapter in a HeaderViewListAdapter.
		// Unwrapping it lets the instanceof checks see the app's own adapter class.
		return list.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
	}

	/** Opens a category from the home strip and then its row at the given position. */
	private static void openDetail(HomeFragmentActivity home, int category, int row) {
		LinearLayout strip = home.findViewById(R.id.linearCategoryView);
		// Category index 0 is "All", which opens no product list (see
		// categoryListSortsByPriceBothWaysAndPages). Callers therefore pass 1 or higher.
		click(strip.getChildAt(category).findViewById(R.id.txtCategoryName));
		// Waiting for the fragment tag alone is not enough, because rows arrive after the fragment
		// is added.
		waitUntil(() -> fragmentByTag(home, FRAG_NAME_PRODUCT_LIST) != null && rows(home.findViewById(R.id.lstProductList)) > 0);
		clickRow(home.findViewById(R.id.lstProductList), row);
		// The detail fragment is present before its data is loaded. A non-empty product name shows
		// that the load has finished.
		waitUntil(() -> fragmentByTag(home, FRAG_NAME_PRODUCT_DETAIL) != null && text(home, R.id.txtProductName).length() > 0);
	}

	@Test
	public void homeShowsCategoriesAndPagesRecentProductsInCardOrListMode() {
		HomeFragmentActivity home = loginAndLoadHome("demo@shop.test", "secret1");
		LinearLayout strip = home.findViewById(R.id.linearCategoryView);
		// The strip holds five categories, with "All" first and "Toys" second. Toys is the
		// category that openDetail(home, 1, 0) opens in the later tests.
		assertEquals(5, strip.getChildCount());
		assertEquals("All", text(strip.getChildAt(0), R.id.txtCategoryName));
		assertEquals("Toys", text(strip.getChildAt(1), R.id.txtCategoryName));
		ListView list = home.findViewById(R.id.lstRecentlyAddedProduct);
		assertTrue(adapter(list) instanceof RecentlyAddedProductListAdapter);
		// The first page holds six recently added products, so each scroll to the end adds up to
		// six: 6, then 12.
		assertEquals(6, rows(list));
		assertEquals("Gift card 50", rowText(list, 0, R.id.txtName));

		scrollToEnd(list);
		waitUntil(() -> rows(list) == 12);
		setServerReachable(false);
		scrollToEnd(list);
		// A page request that fails shows an alert. The alert is dismissed so that later alert
		// checks read a fresh dialog.
		waitUntil(() -> alertText() != null);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		setServerReachable(true);
		scrollToEnd(list);
		// After the failed page the list can still page: with the server back, one more scroll
		// takes the count past 12.
		waitUntil(() -> rows(list) > 12);

		// On the home screen imgShare switches between the card adapter and the plain product list
		// adapter. The loaded rows carry over, which is why at least 12 rows remain.
		click(home.findViewById(R.id.imgShare));
		assertTrue(adapter(list) instanceof ProductListAdapter);
		assertTrue(rows(list) >= 12);
		click(home.findViewById(R.id.imgShare));
		assertTrue(adapter(list) instanceof RecentlyAddedProductListAdapter);
	}

	@Test
	public void categoryListSortsByPriceBothWaysAndPages() {
		HomeFragmentActivity home = loginAndLoadHome("demo@shop.test", "secret1");
		LinearLayout strip = home.findViewById(R.id.linearCategoryView);
		click(strip.getChildAt(0).findViewById(R.id.txtCategoryName));
		// Tapping "All" stays on home and adds no product list fragment.
		assertEquals(null, fragmentByTag(home, FRAG_NAME_PRODUCT_LIST));

		click(strip.getChildAt(1).findViewById(R.id.txtCategoryName));
		ListView list = home.findViewById(R.id.lstProductList);
		waitUntil(() -> list.getAdapter() != null && rows(list) == 6);
		assertEquals("Toys", text(home, R.id.txtHeaderName));
		// In the product list, imgShare shows the sort bar instead of sharing.
		click(home.findViewById(R.id.imgShare));
		assertEquals(View.VISIBLE, home.findViewById(R.id.relativeSort).getVisibility());

		click(home.findViewById(R.id.txtSortLowHigh));
		// The first tap shows the highest price first (OMR 74.00), and the label then reads
		// high_to_low. The label names the order now shown.
		waitUntil(() -> rows(list) == 6 && "OMR 74.00".equals(rowText(list, 0, R.id.txtPrice)));
		assertEquals(home.getString(R.string.high_to_low), text(home, R.id.txtSortLowHigh));
		click(home.findViewById(R.id.txtSortLowHigh));
		// The second tap reverses the order. The first page's six rows then run from OMR 7.25 up
		// to OMR 24.50.
		waitUntil(() -> rows(list) == 6 && "OMR 7.25".equals(rowText(list, 0, R.id.txtPrice)));
		assertEquals(home.getString(R.string.low_to_high), text(home, R.id.txtSortLowHigh));
		assertEquals("OMR 24.50", rowText(list, 5, R.id.txtPrice));

		scrollToEnd(list);
		// Paging keeps the chosen order. Toys has nine products, so the second page adds three,
		// and the most expensive one (OMR 74.00) ends up last at index 8.
		waitUntil(() -> rows(list) == 9 && "OMR 74.00".equals(rowText(list, 8, R.id.txtPrice)));
	}

	@Test
	public void detailShowsImagesStockRatingAndLoadsTheChosenVariant() {
		HomeFragmentActivity home = loginAndLoadHome("demo@shop.test", "secret1");
		openDetail(home, 2, 0);
		assertEquals("Summer T-shirt", text(home, R.id.txtProductName));
		assertEquals("OMR 12.00", text(home, R.id.txtProductPrice));
		assertEquals(home.getString(R.string.in_stock), text(home, R.id.txtInStock));
		assertEquals("(1)", text(home, R.id.txtTotalRating));
		assertEquals(4.0f, ((RatingBar) home.findViewById(R.id.ratingbarProduct)).getRating(), 0.01);
		ViewPager pager = home.findViewById(R.id.productImagesPager);
		assertEquals(2, pager.getAdapter().getCount());

		// The second image's page is found by file name rather than by position. The full view
		// must open on that same index, 1.
		click(page(home, "p201_2.png").findViewById(R.id.imgProductImage));
		Intent full = shadowOf(home).getNextStartedActivity();
		assertEquals(ImageFullviewActivity.class.getName(), full.getComponent().getClassName());
		assertEquals(1, full.getIntExtra("POSITION", -1));
		ViewPager fullPager = start(full).findViewById(R.id.productImagesPager);
		assertEquals(2, fullPager.getAdapter().getCount());
		assertEquals(1, fullPager.getCurrentItem());

		click(home.findViewById(R.id.imgAddToCart));
		// Before anything is chosen, add to cart asks for both color and size.
		assertEquals(home.getString(R.string.please_select_color_and_size_first_), ShadowToast.getTextOfLatestToast());
		click(home.findViewById(R.id.txtSelectColor));
		// Color cannot be picked until a size is chosen.
		assertEquals(home.getString(R.string.please_select_size_first_), ShadowToast.getTextOfLatestToast());

		// The same container holds the size choices here (three) and the color choices after
		// txtSelectColor is tapped (two).
		LinearLayout choices = home.findViewById(R.id.linearColorSizeImages);
		assertEquals(3, choices.getChildCount());
		click(choices.getChildAt(0).findViewById(R.id.linearItemThub));
		// Choosing a size reloads the product as a variant, and the variant's name carries its
		// size and color.
		waitUntil(() -> text(home, R.id.txtProductName).equals("Summer T-shirt - S / Red"));
		click(home.findViewById(R.id.imgAddToCart));
		// A variant loaded by choosing only a size still needs an explicit color before it can go
		// to the cart.
		assertEquals(home.getString(R.string.please_select_color_first), ShadowToast.getTextOfLatestToast());

		click(home.findViewById(R.id.txtSelectColor));
		assertEquals(2, choices.getChildCount());
		click(choices.getChildAt(1).findViewById(R.id.linearItemThub));
		waitUntil(() -> text(home, R.id.txtProductName).equals("Summer T-shirt - S / Blue"));
		// The S / Blue variant is out of stock, so buying and adding to the cart are both
		// disabled.
		assertEquals(home.getString(R.string.out_of_stock), text(home, R.id.txtInStock));
		assertFalse(home.findViewById(R.id.btnBuyNow).isEnabled());
		assertFalse(home.findViewById(R.id.imgAddToCart).isEnabled());
	}

	private JSONObject detailAtServer(String productId) throws Exception {
		// Reads product_detail as userid "1" and returns the first element of "data". isLike,
		// isFavourite and count are that user's values for the product.
		return serverCall("productdetail", "product_detail", "productid", productId, "userid", "1").getJSONArray("data").getJSONObject(0);
	}

	@Test
	public void likeAndUnlikeFromListAndDetail() throws Exception {
		HomeFragmentActivity home = loginAndLoadHome("demo@shop.test", "secret1");
		ListView cards = home.findViewById(R.id.lstRecentlyAddedProduct);
		// The row view is built through the adapter directly, not looked up among the list's
		// children. The test then reads the updated like count from a fresh row.
		click(cards.getAdapter().getView(0, null, cards).findViewById(R.id.imgLike));
		// Product 401 goes from its shown like count to (3). At the server, isLike becomes "1".
		waitUntil(() -> "(3)".equals(rowText(cards, 0, R.id.txtLike)));
		assertEquals("1", detailAtServer("401").getString("isLike"));

		openDetail(home, 1, 0);
		// Toys' first product is 101, with eight likes. Tapping like twice goes 8 → 9 → 8, and
		// isLike at the server follows as "1" then "0".
		assertEquals("(8)", text(home, R.id.txtLike));
		click(home.findViewById(R.id.linearLike));
		waitUntil(() -> "(9)".equals(text(home, R.id.txtLike)));
		assertEquals("1", detailAtServer("101").getString("isLike"));
		click(home.findViewById(R.id.linearLike));
		waitUntil(() -> "(8)".equals(text(home, R.id.txtLike)));
		assertEquals("0", detailAtServer("101").getString("isLike"));
	}

	@Test
	public void guestIsAskedToLogInBeforeLikingOrFavouriting() throws Exception {
		HomeFragmentActivity home = loginAndLoadHome(null, null);
		ListView cards = home.findViewById(R.id.lstRecentlyAddedProduct);
		click(cards.getAdapter().getView(0, null, cards).findViewById(R.id.imgLike));
		assertEquals(home.getString(R.string.please_login_first_), alertText());
		click(cards.getAdapter().getView(0, null, cards).findViewById(R.id.imgFavourite));
		assertEquals(home.getString(R.string.please_login_first_), alertText());
		openDetail(home, 1, 0);
		click(home.findViewById(R.id.linearLike));
		assertEquals(home.getString(R.string.please_login_first_), alertText());
		click(home.findViewById(R.id.imgFavourite));
		assertEquals(home.getString(R.string.please_login_first_), alertText());
		// None of the guest's taps reached the server: product 101 still has eight likes.
		assertEquals("8", detailAtServer("101").getString("like"));
	}

	@Test
	public void addAndRemoveFavouriteFromDetailAndList() throws Exception {
		HomeFragmentActivity home = loginAndLoadHome("demo@shop.test", "secret1");
		ListView cards = home.findViewById(R.id.lstRecentlyAddedProduct);
		click(cards.getAdapter().getView(1, null, cards).findViewById(R.id.imgFavourite));
		// Favouriting is checked on the row's model object, because the card view itself is not
		// inspected.
		waitUntil(() -> "1".equals(((ClsProductList) adapterItem(cards, 1)).getIsFavourite()));
		assertEquals("1", detailAtServer("305").getString("isFavourite"));
		// A favourite change also sets the reloadFavouriteTab preference.
		assertTrue(ApplicationDMO.preferenceData.getValueBooleanFromKey("reloadFavouriteTab"));

		openDetail(home, 1, 0);
		click(home.findViewById(R.id.imgFavourite));
		// The detail's star shows its state only through the drawable resource: ic_star_h when
		// favourited, ic_star when not.
		waitUntil(() -> shadowOf(((ImageView) home.findViewById(R.id.imgFavourite)).getDrawable()).getCreatedFromResId() == R.drawable.ic_star_h);
		assertEquals("1", detailAtServer("101").getString("isFavourite"));
		click(home.findViewById(R.id.imgFavourite));
		waitUntil(() -> shadowOf(((ImageView) home.findViewById(R.id.imgFavourite)).getDrawable()).getCreatedFromResId() == R.drawable.ic_star);
		assertEquals("0", detailAtServer("101").getString("isFavourite"));
	}

	private static Object adapterItem(ListView list, int position) {
		Object a = adapter(list);
		// The card adapter's item is read from its product list. Other adapters are asked through
		// the ListView's adapter, including any header wrapper.
		return a instanceof RecentlyAddedProductListAdapter ? ((RecentlyAddedProductListAdapter) a).getProductLists().get(position) : list.getAdapter().getItem(position);
	}

	@Test
	public void addToCartThenBuyNowGoesToTheCartAndOnToCheckout() throws Exception {
		HomeFragmentActivity home = loginAndLoadHome("demo@shop.test", "secret1");
		ListView cards = home.findViewById(R.id.lstRecentlyAddedProduct);
		click(cards.getAdapter().getView(0, null, cards).findViewById(R.id.imgCart));
		// Adding product 401 from its card sets the cart badge to "1", and the server count to
		// "1".
		waitUntil(() -> "1".equals(text(home, R.id.txtCartCount)));
		assertEquals("1", detailAtServer("401").getString("count"));

		openDetail(home, 1, 0);
		click(home.findViewById(R.id.imgAddToCart));
		// The stored cart total rises to 2 across the two products, and the badge then shows it.
		waitUntil(() -> "2".equals(pref("totalQuntityInCart")));
		assertEquals("2", text(home, R.id.txtCartCount));
		assertEquals(View.VISIBLE, home.findViewById(R.id.txtCartCount).getVisibility());
		assertEquals("1", detailAtServer("101").getString("count"));

		click(home.findViewById(R.id.btnBuyNow));
		Activity cart = nextWhenStarted(home);
		assertTrue(cart instanceof CartFragmentActivity);
		// Buy now adds another unit of 101 (count 1 → 2) and opens the cart activity.
		assertEquals("2", detailAtServer("101").getString("count"));
		waitUntil(() -> fragmentByTag(cart, FRAGMENT_NAME_BILLING_INFO) != null);
		// The isFromBuyNow flag is cleared once the cart has moved on to billing info.
		assertFalse(ApplicationDMO.preferenceData.getValueBooleanFromKey("isFromBuyNow"));
	}

	@Test
	public void reviewsPageAndANewRatedReviewIsChecked() throws Exception {
		// Five extra reviews from user 3 are stored before the app loads, so product 101 reports
		// eight reviews in total.
		for (int i = 1; i <= 5; i++)
			serverCall("addcomment", "addcomment", "productid", "101", "userid", "3", "rating", "2.0", "nickname", "Buyer", "title", "Review " + i, "comment", "Fine");
		HomeFragmentActivity home = loginAndLoadHome("demo@shop.test", "secret1");
		openDetail(home, 1, 0);
		click(home.findViewById(R.id.linearRating));
		ListView list = home.findViewById(R.id.lstComment);
		// The review list shows six reviews per page.
		waitUntil(() -> fragmentByTag(home, FRAG_NAME_PRODUCT_RATING_AND_REVIEW) != null && rows(list) == 6);
		assertEquals("Wooden train set", text(home, R.id.txtProductName));
		assertEquals(home.getString(R.string.user_reviews) + " (8)", text(home, R.id.txtUserReviewsCnt));

		click(home.findViewById(R.id.relativeAddComments));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The nickname field starts filled with the logged-in user's name.
		assertEquals("Demo User", ((EditText) dialog.findViewById(R.id.edtDialogNickName)).getText().toString());
		click(dialog.findViewById(R.id.txtDialogSend));
		// Send checks the fields in a fixed order: rating, then thoughts, then review title, then
		// nickname. Each missing field stops the send with its own toast.
		assertEquals(home.getString(R.string.please_give_rating), ShadowToast.getTextOfLatestToast());
		((RatingBar) dialog.findViewById(R.id.ratingbarDialog)).setRating(4);
		click(dialog.findViewById(R.id.txtDialogSend));
		assertEquals(home.getString(R.string.please_enter_your_thoughts), ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.edtDialogThoughts)).setText("Sturdy and fun");
		click(dialog.findViewById(R.id.txtDialogSend));
		assertEquals(home.getString(R.string.please_enter_your_review), ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.edtDialogSummery)).setText("Great set");
		((EditText) dialog.findViewById(R.id.edtDialogNickName)).setText(" ");
		click(dialog.findViewById(R.id.txtDialogSend));
		assertEquals(home.getString(R.string.please_enter_your_nickname), ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.edtDialogNickName)).setText("Demo");
		click(dialog.findViewById(R.id.txtDialogSend));
		assertFalse(dialog.isShowing());
		// A successful send closes the dialog and shows a thank-you alert.
		waitUntil(() -> alertText() != null && alertText().startsWith("Thank you"));
		setServerReachable(false);
		// One scroll fails while the server is unreachable. The next scroll must still load the
		// second page: eight reviews plus the new one make nine rows.
		scrollToEnd(list);
		setServerReachable(true);
		scrollToEnd(list);
		waitUntil(() -> rows(list) == 9);
		JSONObject comments = serverCall("getcomments", "getcomments", "productid", "101", "offset", "1");
		assertEquals("9", comments.getString("Total_Reviews"));
		// The two server pages are joined so that the new review is found on whichever page holds
		// it.
		String all = comments.toString() + serverCall("getcomments", "getcomments", "productid", "101", "offset", "2");
		assertTrue(all.contains("\"title\":\"Great set\",\"detail\":\"Sturdy and fun\",\"customer_review\":\"4.0\""));
		assertTrue(all.contains("\"name\":\"Demo\""));
	}

	@Test
	public void promotionalUserDownloadsAProductImage() throws Exception {
		HomeFragmentActivity home = loginAndLoadHome("promo@shop.test", "secret2");
		openDetail(home, 1, 0);
		// Only the promotional account sees a download button on the image page.
		View download = page(home, "p101_1.png").findViewById(R.id.imgDownload);
		assertEquals(View.VISIBLE, download.getVisibility());
		click(download);
		waitForToast(home.getString(R.string.image_saved_));
		// The image is saved under a DmoShop folder in external storage, keeping the image's file
		// name.
		File saved = new File(Environment.getExternalStorageDirectory(), "DmoShop/p101_1.png");
		assertTrue(saved.length() > 0);
	}

	/** The image pager's page that shows the image with the given file name. */
	private static View page(Activity a, String image) {
		ViewPager pager = a.findViewById(R.id.productImagesPager);
		for (int i = 0; i < pager.getChildCount(); i++)
			if (String.valueOf(pager.getChildAt(i).findViewById(R.id.imgProductImage).getTag()).endsWith("/" + image))
				return pager.getChildAt(i);
		// Throws an AssertionError when none of the held pages matches, so a wrong file name fails
		// the test here.
		throw new AssertionError("no page shows " + image);
	}

	@Test
	public void normalUserHasNoDownloadButton() {
		HomeFragmentActivity home = loginAndLoadHome("demo@shop.test", "secret1");
		openDetail(home, 1, 0);
		assertEquals(View.GONE, page(home, "p101_1.png").findViewById(R.id.imgDownload).getVisibility());
	}

	private static void installApp(String packageName, String type) throws Exception {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// Registers a package so that the package manager reports it as installed.
		pm.installPackage(info);
		ComponentName share = new ComponentName(packageName, packageName + ".ShareActivity");
		pm.addActivityIfNotPresent(share);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType(type);
		// The activity accepts ACTION_SEND in the default category for the given MIME type, so the
		// app's lookup of a share target for that type finds it.
		pm.addIntentFilterForActivity(share, filter);
	}

	private static void share(HomeFragmentActivity home, int position) {
		// On the detail screen imgShare opens a dialog that lists the share options.
		click(home.findViewById(R.id.imgShare));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The option list is not reached by id. It is found as the first ListView in the dialog's
		// view tree.
		ListView options = (ListView) findList(dialog.getWindow().getDecorView());
		clickRow(options, position);
	}

	private static View findList(View v) {
		// The search is depth first and returns the first ListView found, or null if there is
		// none.
		if (v instanceof ListView)
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findList(((ViewGroup) v).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void shareAProductToTheInstalledApps() throws Exception {
		installApp("com.facebook.katana", "text/plain");
		installApp("com.twitter.android", "text/plain");
		installApp("com.google.android.gm", "text/plain");
		installApp("com.instagram.android", "image/*");
		HomeFragmentActivity home = loginAndLoadHome("demo@shop.test", "secret1");
		openDetail(home, 1, 0);
		String text = home.getString(R.string.purchase_it_through_our_androd);

		share(home, 0);
		Intent fb = shadowOf(home).getNextStartedActivity();
		// Option 0 is started directly against the installed package's component, carrying the
		// share text.
		assertEquals("com.facebook.katana", fb.getComponent().getPackageName());
		assertTrue(fb.getStringExtra(Intent.EXTRA_TEXT).startsWith(text));

		share(home, 1);
		// Options 1 and 3 start a wrapper intent. The actual share intent, bound to its package,
		// is carried in EXTRA_INTENT.
		Intent tw = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.twitter.android", tw.getPackage());

		share(home, 3);
		Intent gm = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.google.android.gm", gm.getPackage());
		assertTrue(gm.getStringExtra(Intent.EXTRA_TEXT).startsWith(text));

		share(home, 2);
		// The image share starts only later, so the test waits for a started activity before
		// taking it.
		waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent ig = shadowOf(home).getNextStartedActivity();
		assertEquals("com.instagram.android", ig.getPackage());
		// The image share sends a stream URI to a local copy of the first product image.
		File image = new File(((Uri) ig.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals("p101_1.png", image.getName());
		assertTrue(image.length() > 0);
	}

	@Test
	public void shareAsksToInstallTheAppWhenNoneTakesIt() throws Exception {
		installApp("com.google.android.gm", "text/plain");
		HomeFragmentActivity home = loginAndLoadHome("demo@shop.test", "secret1");
		openDetail(home, 1, 0);
		share(home, 0);
		// With only the mail app installed, options 0, 1 and 2 each show that option's install
		// message instead of starting anything.
		assertEquals(home.getString(R.string.please_install_facebook_app), alertText());
		share(home, 1);
		assertEquals(home.getString(R.string.please_install_twitter_app), alertText());
		share(home, 2);
		assertEquals(home.getString(R.string.please_install_instagram_app), alertText());
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.google.android.gm");
		installApp("com.facebook.katana", "text/plain");
		share(home, 3);
		// Once the mail package is removed, option 3 also asks for an install, even though another
		// share package is now present.
		assertEquals(home.getString(R.string.please_install_gmail_app), alertText());
		// None of the four attempts started an activity.
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
