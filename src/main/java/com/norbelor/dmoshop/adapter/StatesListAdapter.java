/*
 * Feeds a picker list one item_picker_list row per ClsStates entry, showing its getStateName text,
 * and keeps the caller's list object itself rather than a copy.
 */
package com.norbelor.dmoshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.model.ClsStates;

import java.util.ArrayList;

/**
 * State names of the chosen country, for the state picker dialog.
 */
public class StatesListAdapter extends BaseAdapter {

	private Context mContext = null;
	private ArrayList<ClsStates> states = new ArrayList<ClsStates>();

	public StatesListAdapter(Context context, ArrayList<ClsStates> states) {
		this.mContext = context;
		setStates(states);
	}

	@Override
	public int getCount() {
		// A null list, which setStates accepts, is reported as zero rows, so the list stays empty.
		return states == null ? 0 : states.size();
	}

	@Override
	public Object getItem(int position) {
		return states.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the positions themselves.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as is, and only its txtName text changes.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_picker_list, parent, false);
		}
		((TextView) convertView.findViewById(R.id.txtName)).setText(states.get(position).getStateName());
		return convertView;
	}

	public void setStates(ArrayList<ClsStates> states) {
		this.states = states;
	}
}
