package com.norbelor.dmoshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norbelor.dmoshop.fragment.activity.FavouriteFragmentActivity;
import com.norbelor.dmoshop.fragment.activity.SearchFragmentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class SearchFavouriteJobsTest extends AppTestBase {

	/** Starts the app, logs in (or skips when email is null) and opens a tab from the footer. */
	private Activity openTab(String email, String password, int footerTab) {
		Activity splash = launch();
		waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Activity login = next(splash);
		if (email == null) {
			click(login.findViewById(R.id.txtSkip));
		} else {
			((EditText) login.findViewById(R.id.edtUserName)).setText(email);
			((EditText) login.findViewById(R.id.edtPassword)).setText(password);
			click(login.findViewById(R.id.txtLogin));
			waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		}
		Activity home = next(login);
		click(home.findViewById(footerTab));
		return next(home);
	}

	private JSONObject ask(String segment, String method, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/iphone/webservice/" + segment + "/").openConnection();
		c.setDoOutput(true);
		String json = new JSONObject().put("name", method).put("body", new JSONObject(body)).toString();
		c.getOutputStream().write(("json=" + URLEncoder.encode(json, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	private static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String name(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txtName)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void clickRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		idle();
	}

	private static void scrollToEnd(ListView list) {
		list.setSelection(list.getAdapter().getCount() - 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		idle();
	}

	private static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? String.valueOf(shadowOf(d).getMessage()) : null;
	}

	private static boolean onTop(Activity a, int tag) {
		return ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(String.valueOf(tag)) != null;
	}

	@Test
	public void keywordSearchKeepsHistoryListsPagedResultsAndOpensOne() {
		Activity search = openTab("demo@shop.test", "secret1", R.id.linFooterSearch);
		assertTrue(search instanceof SearchFragmentActivity);
		EditText edtSearch = search.findViewById(R.id.edtSearch);
		ListView history = search.findViewById(R.id.lstkeywordList);
		edtSearch.setText("the");
		assertEquals(View.VISIBLE, search.findViewById(R.id.linearKeywordList).getVisibility());
		edtSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		click(search.findViewById(R.id.imgClose));
		assertEquals(View.GONE, search.findViewById(R.id.linearKeywordList).getVisibility());
		edtSearch.setText("TH");
		waitUntil(() -> rows(history) == 1 && "the".equals(((TextView) history.getAdapter().getView(0, null, history)
				.findViewById(R.id.txtUserName)).getText().toString()));
		edtSearch.setText("x");
		waitUntil(() -> rows(history) == 0);
		edtSearch.setText("TH");
		waitUntil(() -> rows(history) == 1);
		clickRow(history, 0);
		assertEquals("the", edtSearch.getText().toString());

		click(search.findViewById(R.id.txtAdvanceSearch));
		ListView results = search.findViewById(R.id.lstProductList);
		waitUntil(() -> rows(results) == 6);
		assertEquals(View.VISIBLE, results.getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.linearAdavanceSearchView).getVisibility());
		scrollToEnd(results);
		waitUntil(() -> rows(results) == 7);

		String first = name(results, 0);
		clickRow(results, 0);
		waitUntil(() -> onTop(search, 22) && text(search, R.id.txtProductName).equals(first));
	}

	@Test
	public void aSearchWithoutMatchesShowsTheServerMessage() {
		Activity search = openTab(null, null, R.id.linFooterSearch);
		((EditText) search.findViewById(R.id.edtSearch)).setText("unicorn");
		click(search.findViewById(R.id.txtAdvanceSearch));
		waitUntil(() -> "No products match your search.".equals(alert()));
		assertEquals(View.VISIBLE, search.findViewById(R.id.linearAdavanceSearchView).getVisibility());
	}

	@Test
	public void advancedSearchSendsCategoryAgeAndPriceWithTheKeyword() {
		Activity search = openTab("demo@shop.test", "secret1", R.id.linFooterSearch);
		((EditText) search.findViewById(R.id.edtPriceFrom)).setText("10");
		((EditText) search.findViewById(R.id.edtPriceTo)).setText("20");

		click(search.findViewById(R.id.txtCategory));
		ExpandableListView categories = search.findViewById(R.id.expandableProductCategory);
		waitUntil(() -> categories.getExpandableListAdapter().getGroupCount() == 4);
		categories.performItemClick(categories.getAdapter().getView(2, null, categories), 2, 2);
		idle();
		assertTrue(categories.isGroupExpanded(2));
		categories.performItemClick(categories.getAdapter().getView(4, null, categories), 4, 1);
		idle();
		assertTrue(((android.widget.CheckBox) categories.getAdapter().getView(4, null, categories).findViewById(R.id.chkCategory)).isChecked());

		click(search.findViewById(R.id.txtAge));
		ListView ages = search.findViewById(R.id.lstAgeList);
		clickRow(ages, 4);

		((EditText) search.findViewById(R.id.edtSearch)).setText("s");
		click(search.findViewById(R.id.txtAdvanceSearch));
		ListView results = search.findViewById(R.id.lstProductList);
		waitUntil(() -> rows(results) == 1);
		assertEquals("Desert Stars", name(results, 0));
	}

	@Test
	public void favouritesListPagesUnfavouritingRemovesTheRowAndARowOpensTheDetail() throws Exception {
		for (int id = 101; id <= 107; id++)
			ask("addtofavourite", "addtofavourite", "{productid:'" + id + "',userid:'1',isfavourite:'1'}");
		Activity favourites = openTab("demo@shop.test", "secret1", R.id.linFooterFavourite);
		assertTrue(favourites instanceof FavouriteFragmentActivity);
		ListView list = favourites.findViewById(R.id.lstProductList);
		waitUntil(() -> rows(list) == 6);
		assertEquals("Garden swing", name(list, 0));
		scrollToEnd(list);
		waitUntil(() -> rows(list) == 7);
		assertEquals("Wooden train set", name(list, 6));

		click(list.getAdapter().getView(0, null, list).findViewById(R.id.imgFavourite));
		waitUntil(() -> rows(list) == 6 && name(list, 0).equals("Puppet family"));
		assertEquals("6 found", ask("listoffavourite", "listoffavourite", "{userid:'1',offset:'1'}").getString("message"));

		clickRow(list, 1);
		waitUntil(() -> onTop(favourites, 32) && text(favourites, R.id.txtProductName).equals("Space explorer figure"));
	}

	@Test
	public void guestSeesTheServerMessageInsteadOfFavourites() {
		Activity favourites = openTab(null, null, R.id.linFooterFavourite);
		waitUntil(() -> favourites.findViewById(R.id.txtNoData).getVisibility() == View.VISIBLE);
		assertEquals("Please log in to see your favourites.", text(favourites, R.id.txtNoData));
	}
}
