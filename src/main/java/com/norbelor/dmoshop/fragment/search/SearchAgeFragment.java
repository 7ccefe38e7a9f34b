/*
 * Shows a list of age options and flips an option's checked flag each time it is tapped. The
 * adapter is built in initControls over the list held in ageList, so a list passed to setAgeList
 * must be set before the view is created to be shown. onStart tells SearchFragmentActivity that
 * this screen is on top.
 */
package com.norbelor.dmoshop.fragment.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.adapter.SearchAgeListAdapter;
import com.norbelor.dmoshop.fragment.activity.SearchFragmentActivity;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.model.ClsAgeData;
import com.norbelor.dmoshop.utility.Utility;

import java.util.ArrayList;

public class SearchAgeFragment extends Fragment implements KeyInterface, View.OnClickListener, AdapterView.OnItemClickListener {

	private SearchAgeListAdapter adapter;
	/**
	 * Shared with the adapter; the checked flags changed on tap live in these items.
	 */
	private ArrayList<ClsAgeData> ageList = new ArrayList<ClsAgeData>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_search_age, null);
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
		((SearchFragmentActivity) getActivity()).setCurrentTopFragment(FRAG_NAME_ADVANCED_SEARCH_AGE);
	}

	private void initControls(View view) {
		ListView lstAgeList = (ListView) view.findViewById(R.id.lstAgeList);
		// The adapter receives the current list object, so later changes to its items show up
		// after notifyDataSetChanged.
		adapter = new SearchAgeListAdapter(getActivity(), getAgeList());
		lstAgeList.setAdapter(adapter);
		lstAgeList.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}
	}

	public ArrayList<ClsAgeData> getAgeList() {
		return ageList;
	}

	public void setAgeList(ArrayList<ClsAgeData> ageList) {
		this.ageList = ageList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped position indexes the adapter's own list. Example: tapping row 2 while
		// unchecked makes it checked, and a second tap clears it again.
		Utility.log("TAG", " age [" + position + "]::" + adapter.getAgeLists().get(position).isChecked());
		adapter.getAgeLists().get(position).setChecked(!adapter.getAgeLists().get(position).isChecked());
		adapter.setAgeLists(adapter.getAgeLists());
		adapter.notifyDataSetChanged();
	}
}
