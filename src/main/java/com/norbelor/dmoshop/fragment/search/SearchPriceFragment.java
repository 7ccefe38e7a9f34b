/*
 * Holds the "from" and "to" price fields of the advanced search. Once the view is created,
 * initControls stores the two EditTexts so other code can read the entered prices through the
 * getters; until then they return null. onStart tells SearchFragmentActivity that this screen is
 * on top.
 */
package com.norbelor.dmoshop.fragment.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.fragment.activity.SearchFragmentActivity;
import com.norbelor.dmoshop.interfaces.KeyInterface;

public class SearchPriceFragment extends Fragment implements KeyInterface, View.OnClickListener {

	/**
	 * Null until onActivityCreated runs initControls, and each set again whenever the view is
	 * built anew.
	 */
	private EditText edtPriceFrom = null;
	private EditText edtPriceTo = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_search_price, null);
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
		((SearchFragmentActivity) getActivity()).setCurrentTopFragment(FRAG_NAME_ADVANCED_SEARCH_PRICE);
	}

	private void initControls(View view) {
		// Both fields are looked up in the inflated layout by id and kept through the setters.
		setEdtPriceFrom((EditText) view.findViewById(R.id.edtPriceFrom));
		setEdtPriceTo((EditText) view.findViewById(R.id.edtPriceTo));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}
	}

	public EditText getEdtPriceFrom() {
		return edtPriceFrom;
	}

	public void setEdtPriceFrom(EditText edtPriceFrom) {
		this.edtPriceFrom = edtPriceFrom;
	}

	public EditText getEdtPriceTo() {
		return edtPriceTo;
	}

	public void setEdtPriceTo(EditText edtPriceTo) {
		this.edtPriceTo = edtPriceTo;
	}

}
