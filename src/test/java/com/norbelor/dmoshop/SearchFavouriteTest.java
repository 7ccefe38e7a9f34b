/*
 * Exercises the Search and Favourite tabs against the test server. It covers keyword search with
 * its history list, advanced search with category, age and price filters, and results that page in
 * by scrolling to the end. It also covers the favourites list, where unfavouriting removes a row
 * and a row opens the detail. Each test opens its tab from a logged-in or guest Home screen. The
 * favourites test seeds data through serverCall first. tap sends a touch down and up at a view's
 * centre through its root view, instead of calling the view's click.
 */
package com.norbelor.dmoshop;

import static com.norbelor.dmoshop.interfaces.KeyInterface.FRAG_NAME_FAVOURITE_PRODUCT_DETAIL;
import static com.norbelor.dmoshop.interfaces.KeyInterface.FRAG_NAME_SEARCH_PRODUCT_DETAIL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.norbelor.dmoshop.fragment.activity.FavouriteFragmentActivity;
import com.norbelor.dmoshop.fragment.activity.SearchFragmentActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SearchFavouriteTest extends AppTestBase {

	@Test
	public void keywordSearchKeepsHistoryListsPagedResultsAndOpensOne() {
		Activity search = openFooterTab(loginAs("demo@shop.test", "secret1"), R.id.linFooterSearch);
		assertTrue(search instanceof SearchFragmentActivity);
		EditText edtSearch = search.findViewById(R.id.edtSearch);
		ListView history = search.findViewById(R.id.lstkeywordList);
		edtSearch.setText("puppet");
		// Typing into the search field shows the keyword history panel.
		assertEquals(View.VISIBLE, search.findViewById(R.id.linearKeywordList).getVisibility());
		tap(search.findViewById(R.id.txtCategory));
		assertTrue(search.findViewById(R.id.expandableProductCategory) != null);

		edtSearch.setText("the");
		// The keyboard's search action submits the keyword, and the server receives it as the name
		// field.
		edtSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView results = search.findViewById(R.id.lstProductList);
		waitUntil(() -> rows(results) == 6);
		assertEquals("the", server.received("advance_search_products").get(0).optString("name"));
		click(search.findViewById(R.id.imgClose));
		assertEquals(View.GONE, search.findViewById(R.id.linearKeywordList).getVisibility());
		// History matching ignores case: "TH" finds the saved "the", while "x" finds nothing.
		edtSearch.setText("TH");
		waitUntil(() -> rows(history) == 1 && "the".equals(rowText(history, 0, R.id.txtUserName)));
		edtSearch.setText("x");
		waitUntil(() -> rows(history) == 0);
		edtSearch.setText("TH");
		waitUntil(() -> rows(history) == 1);
		// Picking a history row copies its keyword into the search field.
		clickRow(history, 0);
		assertEquals("the", edtSearch.getText().toString());

		click(search.findViewById(R.id.txtAdvanceSearch));
		// The advanced search button repeats the request, giving the second
		// advance_search_products call, and hides the advanced panel behind the results.
		waitUntil(() -> rows(results) == 6 && server.received("advance_search_products").size() == 2);
		assertEquals(View.VISIBLE, results.getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.linearAdavanceSearchView).getVisibility());
		scrollToEnd(results);
		// Reaching the end loads a second page, growing the results from 6 to 7.
		waitUntil(() -> rows(results) == 7);

		String first = rowText(results, 0, R.id.txtName);
		clickRow(results, 0);
		// The detail fragment must show the name of the row that was clicked.
		waitUntil(() -> fragmentByTag(search, FRAG_NAME_SEARCH_PRODUCT_DETAIL) != null && text(search, R.id.txtProductName).equals(first));
	}

	/** A finger's tap at the middle of the view, dispatched to its window as the screen delivers it. */
	private static void tap(View v) {
		// Idling first lets layout finish, so the window location and size are current.
		idle();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Targets the view's centre in window coordinates, which is where the root view's dispatch
		// looks for the touched child.
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		// Down at time 0 and up at 10 ms with the same coordinates make one short tap.
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	@Test
	public void aSearchWithoutMatchesShowsTheServerMessage() {
		Activity search = openFooterTab(loginAs(null, null), R.id.linFooterSearch);
		type(search, R.id.edtSearch, "unicorn");
		click(search.findViewById(R.id.txtAdvanceSearch));
		waitForAlert("No products match your search.");
		// With no matches, the server's message is shown and the advanced panel stays visible.
		assertEquals(View.VISIBLE, search.findViewById(R.id.linearAdavanceSearchView).getVisibility());
	}

	@Test
	public void advancedSearchSendsCategoryAgeAndPriceWithTheKeyword() {
		Activity search = openFooterTab(loginAs("demo@shop.test", "secret1"), R.id.linFooterSearch);
		type(search, R.id.edtPriceFrom, "10");
		type(search, R.id.edtPriceTo, "20");

		click(search.findViewById(R.id.txtCategory));
		ExpandableListView categories = search.findViewById(R.id.expandableProductCategory);
		// The category tree loads with 4 groups.
		waitUntil(() -> categories.getExpandableListAdapter().getGroupCount() == 4);
		// Flat position 2 is group 2; clicking it expands the group, so flat position 4 becomes
		// that group's second child (id 1), whose checkbox the click ticks.
		categories.performItemClick(categories.getAdapter().getView(2, null, categories), 2, 2);
		idle();
		assertTrue(categories.isGroupExpanded(2));
		categories.performItemClick(categories.getAdapter().getView(4, null, categories), 4, 1);
		idle();
		assertTrue(((android.widget.CheckBox) categories.getAdapter().getView(4, null, categories).findViewById(R.id.chkCategory)).isChecked());

		click(search.findViewById(R.id.txtAge));
		ListView ages = search.findViewById(R.id.lstAgeList);
		clickRow(ages, 4);

		type(search, R.id.edtSearch, "s");
		click(search.findViewById(R.id.txtAdvanceSearch));
		ListView results = search.findViewById(R.id.lstProductList);
		// Keyword, price range 10 to 20, the chosen category and age row 4 together match a single
		// product.
		waitUntil(() -> rows(results) == 1);
		assertEquals("Desert Stars", rowText(results, 0, R.id.txtName));
	}

	@Test
	public void favouritesListPagesUnfavouritingRemovesTheRowAndARowOpensTheDetail() throws Exception {
		// Seeds seven favourites (products 101 to 107) for user 1 directly on the server, giving
		// one full page of 6 plus one more.
		for (int id = 101; id <= 107; id++)
			serverCall("addtofavourite", "addtofavourite", "productid", String.valueOf(id), "userid", "1", "isfavourite", "1");
		Activity favourites = openFooterTab(loginAs("demo@shop.test", "secret1"), R.id.linFooterFavourite);
		assertTrue(favourites instanceof FavouriteFragmentActivity);
		ListView list = favourites.findViewById(R.id.lstProductList);
		waitUntil(() -> rows(list) == 6);
		assertEquals("Garden swing", rowText(list, 0, R.id.txtName));
		// Pointing the server property at an unreachable address makes the next page request fail
		// with the network alert. It is reset before OK so the retry reaches the real server.
		System.setProperty("dmoshop.server", "http://127.0.0.1:1");
		scrollToEnd(list);
		waitForAlert("Problem in network connection");
		System.setProperty("dmoshop.server", server.baseUrl());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		scrollToEnd(list);
		waitUntil(() -> rows(list) == 7);
		assertEquals("Wooden train set", rowText(list, 6, R.id.txtName));

		// Unfavouriting the first row removes it, leaving 6 rows that start with the former second
		// product.
		click(list.getAdapter().getView(0, null, list).findViewById(R.id.imgFavourite));
		waitUntil(() -> rows(list) == 6 && rowText(list, 0, R.id.txtName).equals("Puppet family"));
		// The server agrees that 6 favourites remain.
		assertEquals("6 found", serverCall("listoffavourite", "listoffavourite", "userid", "1", "offset", "1").getString("message"));

		clickRow(list, 1);
		waitUntil(() -> fragmentByTag(favourites, FRAG_NAME_FAVOURITE_PRODUCT_DETAIL) != null && text(favourites, R.id.txtProductName).equals("Space explorer figure"));
	}

	@Test
	public void guestSeesTheServerMessageInsteadOfFavourites() {
		// A guest gets the server's message in the empty-state text instead of a list.
		Activity favourites = openFooterTab(loginAs(null, null), R.id.linFooterFavourite);
		waitUntil(() -> favourites.findViewById(R.id.txtNoData).getVisibility() == View.VISIBLE);
		assertEquals("Please log in to see your favourites.", text(favourites, R.id.txtNoData));
	}
}
