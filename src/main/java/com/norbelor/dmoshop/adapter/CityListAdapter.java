/*
 * Feeds a picker list one item_picker_list row per ClsProvince, showing its getCityName text; the
 * adapter reads the list object the caller passed in rather than a copy.
 */
package com.norbelor.dmoshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.model.ClsProvince;

import java.util.ArrayList;

/**
 * City (province) names of the chosen state, for the province picker dialog.
 */
public class CityListAdapter extends BaseAdapter {

	private Context mContext = null;
	private ArrayList<ClsProvince> cities = new ArrayList<ClsProvince>();

	public CityListAdapter(Context context, ArrayList<ClsProvince> cities) {
		this.mContext = context;
		setCities(cities);
	}

	@Override
	public int getCount() {
		// A null list is allowed through setCities and simply counts as zero rows.
		return cities == null ? 0 : cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the positions themselves.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflate only when no recycled row is offered; a reused row just has its text
			// replaced.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_picker_list, parent, false);
		}
		((TextView) convertView.findViewById(R.id.txtName)).setText(cities.get(position).getCityName());
		return convertView;
	}

	public void setCities(ArrayList<ClsProvince> cities) {
		this.cities = cities;
	}
}
