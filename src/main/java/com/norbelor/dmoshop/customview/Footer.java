/*
 * A bottom tab bar with five tabs (home, search, favourite, cart, more), each tied to its own
 * activity. The host must call initFooter with itself and the selected tab constant; only then are
 * the child views inflated and the fields set, so setCartBubble or a tap before that reaches null
 * fields. Tapping another tab starts its activity, and tapping the current tab restarts it unless
 * its top fragment is already its root. The favourite and cart tabs read a one-shot reload flag
 * from the stored preferences, and setCartBubble shows the stored cart quantity.
 */
package com.norbelor.dmoshop.customview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelor.dmoshop.ApplicationDMO;
import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.fragment.activity.CartFragmentActivity;
import com.norbelor.dmoshop.fragment.activity.FavouriteFragmentActivity;
import com.norbelor.dmoshop.fragment.activity.HomeFragmentActivity;
import com.norbelor.dmoshop.fragment.activity.MoreFragmentActivity;
import com.norbelor.dmoshop.fragment.activity.SearchFragmentActivity;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.utility.Utility;

public class Footer extends LinearLayout implements View.OnClickListener,
		KeyInterface {

	private static final String TAG = Footer.class.getSimpleName();

	/**
	 * Holds one of the SELECT_TAB_ constants from KeyInterface; it picks the highlighted tab and
	 * decides what a tap on each tab does.
	 */
	int selectedControl;

	/**
	 * The activity used to start the other tabs; null until initFooter runs.
	 */
	Activity act;

	LinearLayout linFooterHome = null;
	LinearLayout linFooterSearch = null;
	LinearLayout linFooterFavourite = null;
	LinearLayout linFooterCart = null;
	LinearLayout linFooterMore = null;

	TextView txtCartCount = null;

	/**
	 * Neither constructor inflates anything; the children appear only when initFooter is called.
	 */
	public Footer(Context context) {
		super(context);
	}

	public Footer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Both values must be set before inflateFooter, because it reads selectedControl to choose the
	 * highlight.
	 */
	public void initFooter(Activity act, int selectedControl) {
		this.act = act;
		this.selectedControl = selectedControl;
		inflateFooter();
	}

	/**
	 * Reads the stored cart quantity string; the bubble shows only when it passes
	 * Utility.nullCheck and, once trimmed, is not "0". For example, "3" shows 3, while " 0 " or a
	 * missing value hides the bubble. The trim applies only to the comparison, so the untrimmed
	 * text is what gets displayed.
	 */
	public void setCartBubble() {
		String totalQuntityInCart = ApplicationDMO.preferenceData
				.getValueFromKey("totalQuntityInCart");

		if (Utility.nullCheck(totalQuntityInCart)) {

			Utility.log(TAG, "totalQuntityInCart : " + totalQuntityInCart);

			if (Utility.nullCheck(totalQuntityInCart)
					&& !totalQuntityInCart.trim().equals("0")) {
				txtCartCount.setVisibility(View.VISIBLE);
				txtCartCount.setText(totalQuntityInCart);
			} else {
				txtCartCount.setVisibility(View.GONE);
			}

		} else {
			txtCartCount.setVisibility(View.GONE);
		}
	}

	private void inflateFooter() {

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the footer layout as children of this view, which is why the findViewById calls
		// below are made on this.
		inflater.inflate(R.layout.footer, this);

		linFooterHome = (LinearLayout) findViewById(R.id.linFooterHome);
		linFooterHome.setOnClickListener(this);

		linFooterSearch = (LinearLayout) findViewById(R.id.linFooterSearch);
		linFooterSearch.setOnClickListener(this);

		linFooterFavourite = (LinearLayout) findViewById(R.id.linFooterFavourite);
		linFooterFavourite.setOnClickListener(this);

		linFooterCart = (LinearLayout) findViewById(R.id.linFooterCart);
		linFooterCart.setOnClickListener(this);

		linFooterMore = (LinearLayout) findViewById(R.id.linFooterMore);
		linFooterMore.setOnClickListener(this);

		txtCartCount = (TextView) findViewById(R.id.txtCartCount);

		// All five tabs are reset to the plain background first, so exactly one is highlighted; an
		// unknown selectedControl leaves all of them plain.
		setDefaultImage();

		if (selectedControl == SELECT_TAB_HOME) {
			linFooterHome.setBackgroundResource(R.drawable.bg_footer_h);
		} else if (selectedControl == SELECT_TAB_SEARCH) {
			linFooterSearch.setBackgroundResource(R.drawable.bg_footer_h);
		} else if (selectedControl == SELECT_TAB_FAVOURITE) {
			linFooterFavourite.setBackgroundResource(R.drawable.bg_footer_h);
		} else if (selectedControl == SELECT_TAB_CART) {
			linFooterCart.setBackgroundResource(R.drawable.bg_footer_h);
		} else if (selectedControl == SELECT_TAB_MORE) {
			linFooterMore.setBackgroundResource(R.drawable.bg_footer_h);
		}

	}

	private void setDefaultImage() {
		linFooterHome.setBackgroundResource(R.drawable.bg_footer);
		linFooterSearch.setBackgroundResource(R.drawable.bg_footer);
		linFooterFavourite.setBackgroundResource(R.drawable.bg_footer);
		linFooterCart.setBackgroundResource(R.drawable.bg_footer);
		linFooterMore.setBackgroundResource(R.drawable.bg_footer);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linFooterHome:

			Utility.log(TAG, "selectedControl : " + selectedControl);

			// A tap on another tab brings its activity forward as it was. A tap on the current tab
			// restarts it, unless its top fragment is already the first one (FRAG_NAME_HOME here).
			if (selectedControl != SELECT_TAB_HOME) {
				startActivity(HomeFragmentActivity.class, false);
			} else {

				if (HomeFragmentActivity.getCurrentTopFragment() != FRAG_NAME_HOME) {
					startActivity(HomeFragmentActivity.class, true);
				} else {
					Utility.log(TAG, "top fragment is first fragment");
				}

			}

			break;

		case R.id.linFooterSearch:

			Utility.log(TAG, "selectedControl : " + selectedControl + " "
					+ SearchFragmentActivity.getCurrentTopFragment());

			if (selectedControl != SELECT_TAB_SEARCH) {
				startActivity(SearchFragmentActivity.class, false);
			} else {

				// For search, four fragments count as the root: the list and the three advanced
				// search pages, where a tap on the current tab does nothing.
				if (SearchFragmentActivity.getCurrentTopFragment() != FRAG_NAME_SEARCH_LIST
						&& SearchFragmentActivity.getCurrentTopFragment() != FRAG_NAME_ADVANCED_SEARCH_PRICE
						&& SearchFragmentActivity.getCurrentTopFragment() != FRAG_NAME_ADVANCED_SEARCH_AGE
						&& SearchFragmentActivity.getCurrentTopFragment() != FRAG_NAME_ADVANCED_SEARCH_CATEGORY) {
					startActivity(SearchFragmentActivity.class, true);
				} else {
					Utility.log(TAG, "top fragment is first fragment");
				}

			}
			break;

		case R.id.linFooterFavourite:

			if (selectedControl != SELECT_TAB_FAVOURITE) {

				// The flag is read and then cleared before the start, so it affects one tab switch
				// only; when it was true, the activity starts with reCreate true, without the
				// reorder flag and without setting the bubble refresh flag.
				boolean needToWebServiceCalled = ApplicationDMO.preferenceData
						.getValueBooleanFromKey("reloadFavouriteTab");

				// To set reload favourite is false
				ApplicationDMO.preferenceData.setValueBoolean(
						"reloadFavouriteTab", false);

				startActivity(FavouriteFragmentActivity.class,
						needToWebServiceCalled);
			} else {
				if (FavouriteFragmentActivity.getCurrentTopFragment() != FRAG_NAME_FAVOURITE) {
					startActivity(FavouriteFragmentActivity.class, true);
				} else {
					Utility.log(TAG, "top fragment is first fragment");
				}

			}

			break;

		case R.id.linFooterCart:

			if (selectedControl != SELECT_TAB_CART) {

				// Same one-shot reload pattern as the favourite tab, using its own key for the
				// cart.
				boolean needToWebServiceCalled = ApplicationDMO.preferenceData
						.getValueBooleanFromKey("reloadCartTab");

				// To set reload Cart is false
				ApplicationDMO.preferenceData.setValueBoolean(
						"reloadCartTab", false);

				startActivity(CartFragmentActivity.class,
						needToWebServiceCalled);

			} else {
				if (CartFragmentActivity.getCurrentTopFragment() != FRAGMENT_NAME_MYSHOPPING_CART) {
					startActivity(CartFragmentActivity.class, true);
				} else {
					Utility.log(TAG, "top fragment is first fragment");
				}

			}
			break;

		case R.id.linFooterMore:

			if (selectedControl != SELECT_TAB_MORE) {
				startActivity(MoreFragmentActivity.class, false);
			} else {
				if (MoreFragmentActivity.getCurrentTopFragment() != FRAGMENT_NAME_MORE) {
					startActivity(MoreFragmentActivity.class, true);
				} else {
					Utility.log(TAG, "top fragment is first fragment");
				}

			}

			break;

		default:
			break;
		}

	}

	/**
	 * With reCreate false, FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance in the task
	 * to the front instead of making a new one, and the bubble refresh flag is stored; with
	 * reCreate true, the intent carries no flags, so the activity's default launch behaviour
	 * applies.
	 */
	public void startActivity(Class<?> className, boolean reCreate) {
		Intent intent = new Intent(act, className);
		if (!reCreate) {
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

			// Flag the tab bubbles for refresh
			ApplicationDMO.preferenceData.setValueBoolean(
					"tabChangeBubbleRefress", true);

		}
		act.startActivity(intent);
	}

}
