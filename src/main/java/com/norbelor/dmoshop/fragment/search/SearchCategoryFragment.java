/*
 * Shows product categories in an expandable list for the search screen. A group with subcategories
 * expands as usual and tapping one of its children flips that child's checked flag; a group
 * without subcategories consumes the click and passes its id and name to
 * switchProductListFragment. The adapter is built over categoriesList in initControls, and onStart
 * tells SearchFragmentActivity that this screen is on top.
 */
package com.norbelor.dmoshop.fragment.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.adapter.MyExpandableProductlistAdapter;
import com.norbelor.dmoshop.fragment.activity.SearchFragmentActivity;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.model.ClsCategory;
import com.norbelor.dmoshop.utility.Utility;

import java.util.ArrayList;

public class SearchCategoryFragment extends Fragment implements KeyInterface, View.OnClickListener, ExpandableListView.OnGroupExpandListener,
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

	private static String TAG = SearchCategoryFragment.class.getSimpleName();
	private ExpandableListView mExpandableList;
	private MyExpandableProductlistAdapter mExpndableListAdapter = null;
	/**
	 * Read by the click handlers by group and child position, so it must match what the adapter
	 * shows.
	 */
	private ArrayList<ClsCategory> categoriesList = new ArrayList<ClsCategory>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_search_category, null);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initControls(getView());
	}

	@Override
	public void onStart() {
		super.onStart();
		((SearchFragmentActivity) getActivity()).setCurrentTopFragment(FRAG_NAME_ADVANCED_SEARCH_CATEGORY);
	}

	private void initControls(View v) {

		mExpandableList = (ExpandableListView) v.findViewById(R.id.expandableProductCategory);
		setExapndableListInListview(mExpandableList);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}
	}

	/**
	 * Places the group indicator near the right edge of the screen. Example: width 1080 px at
	 * density 3 gives margin 1120, so the indicator spans 1120 − 150 = 970 to 1120 − 30 = 1090.
	 * The extra 40 is in pixels, not dips.
	 */
	private void setExapndableListInListview(ExpandableListView mExpandableList) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		int extraPadding = 40;
		final int margin = width + extraPadding;
		mExpandableList.setIndicatorBounds(margin - GetPixelFromDips(50), margin - GetPixelFromDips(10));
		mExpandableList.setOnGroupExpandListener(this);
		mExpandableList.setOnChildClickListener(this);
		mExpandableList.setOnGroupClickListener(this);
		mExpndableListAdapter = new MyExpandableProductlistAdapter(getActivity(), getCategoriesList(), IS_FROM_SEARCH_CATEGORY);
		mExpandableList.setAdapter(mExpndableListAdapter);

	}

	/**
	 * Converts dips to pixels, rounding to the nearest whole pixel; for example 50 dips at density
	 * 1.5 gives 75.5, cast down to 75.
	 */
	private int GetPixelFromDips(float dips) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dips * scale + 0.5f);
	}

	public ArrayList<ClsCategory> getCategoriesList() {
		return categoriesList;
	}

	public void setCategoriesList(ArrayList<ClsCategory> categoriesList) {
		this.categoriesList = categoriesList;
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		Utility.log(TAG, "===>onGroupExpand group position :: " + groupPosition);
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		Utility.log(TAG, "===>onGroupClick group position :: " + groupPosition);
		// Returning false lets the ExpandableListView expand the group itself, while returning
		// true stops that.
		boolean consumed = false;
		if (categoriesList.get(groupPosition).getProductSubCategoryList() != null
				&& categoriesList.get(groupPosition).getProductSubCategoryList().size() > 0) {
		} else {
			consumed = true;
			// this consumed is false when the group item has child element to
			// expand, and the consumed is true when the group item has no child
			// element to expand and consumed is true
			switchProductListFragment(categoriesList.get(groupPosition).getCategoryId(), categoriesList.get(groupPosition).getCategoryName());

		}
		return consumed;
	}

	private void switchProductListFragment(String categoryId, String categoryName) {
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		Utility.log(TAG, "===>onChildClick groupPosition > childPosition :: " + groupPosition + " > " + childPosition);
		// The flag is flipped on the category list item itself, then the same list is handed back
		// to the adapter and redrawn. Returning false reports the click as not handled.
		boolean wasChecked = getCategoriesList().get(groupPosition).getProductSubCategoryList().get(childPosition).isChecked();
		getCategoriesList().get(groupPosition).getProductSubCategoryList().get(childPosition).setChecked(!wasChecked);
		mExpndableListAdapter.setArrayCategoryList(getCategoriesList());
		mExpndableListAdapter.notifyDataSetChanged();
		return false;
	}
}
