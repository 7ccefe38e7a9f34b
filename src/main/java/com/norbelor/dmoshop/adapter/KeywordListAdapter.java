/*
 * Shows keyword history entries and filters them by a case-insensitive substring. keywordLists
 * keeps the full list and displayKeywordLists the rows currently shown; the constructor and
 * setKeywordLists point both at the same list, and only publishResults makes them differ.
 * getCount, getItem and getView read the displayed list through getKeywordLists.
 */
package com.norbelor.dmoshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.model.ClsKeywordHistory;
import com.norbelor.dmoshop.utility.Utility;

import java.util.ArrayList;

/**
 * 
 * KeywordListAdapter Adapter to display activities Keyword suggestions list
 * 
 */
public class KeywordListAdapter extends BaseAdapter implements KeyInterface,
		Filterable {
	private ArrayList<ClsKeywordHistory> keywordLists = new ArrayList<ClsKeywordHistory>();
	/**
	 * Rows currently shown; replaced by each published filter result.
	 */
	private ArrayList<ClsKeywordHistory> displayKeywordLists = new ArrayList<ClsKeywordHistory>();
	private LayoutInflater inflater = null;
	private Context contex;

	public KeywordListAdapter(Context ctx,
			ArrayList<ClsKeywordHistory> keywordLists) {
		this.contex = ctx;
		this.keywordLists = keywordLists;
		this.displayKeywordLists = keywordLists;
		inflater = ((Activity) contex).getLayoutInflater();
	}

	@Override
	public int getCount() {
		return getKeywordLists().size();
	}

	@Override
	public Object getItem(int position) {
		return getKeywordLists().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_keyword_list, null);
			holder = new ViewHolder();
			holder.txtKeyword = (TextView) convertView
					.findViewById(R.id.txtUserName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A keyword that fails Utility.nullCheck is shown as an empty string.
		ClsKeywordHistory objKeyword = getKeywordLists().get(position);
		holder.txtKeyword
				.setText(Utility.nullCheck(objKeyword
						.getKeyword()) ? objKeyword.getKeyword() : "");

		return convertView;
	}

	public class ViewHolder {
		TextView txtKeyword = null;
	}

	public ArrayList<ClsKeywordHistory> getKeywordLists() {
		return displayKeywordLists;
	}

	/**
	 * Resets both lists, dropping any active filter, and does not call notifyDataSetChanged
	 * itself.
	 */
	public void setKeywordLists(ArrayList<ClsKeywordHistory> keywordLists) {
		this.keywordLists = keywordLists;
		this.displayKeywordLists = keywordLists;
	}

	@Override
	public Filter getFilter() {
		// A new Filter is built on each call; it reads the adapter's fields directly, so every
		// instance filters the current keywordLists.
		Filter filter = new Filter() {

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				displayKeywordLists = (ArrayList<ClsKeywordHistory>) results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				ArrayList<ClsKeywordHistory> filteredArrList = new ArrayList<ClsKeywordHistory>();
				// If keywordLists is null, the displayed rows are copied into it first so
				// filtering has a source.
				if (keywordLists == null) {
					keywordLists = new ArrayList<ClsKeywordHistory>(
							displayKeywordLists);
				}

				// A null or empty constraint returns the full list itself, restoring every row.
				if (constraint == null || constraint.length() == 0) {
					results.count = keywordLists.size();
					results.values = keywordLists;
				} else {
					constraint = constraint.toString().toLowerCase();
					int arrayListSize = keywordLists.size();
					for (int i = 0; i < arrayListSize; i++) {
						String data = keywordLists.get(i).getKeyword();
						// Case-insensitive substring test: "sho" keeps "Shoes" and "Workshop".
						// Each keyword must be non-null here, since toLowerCase is called on it
						// directly.
						if (data.toLowerCase().contains(
								constraint.toString().toLowerCase())) {
							filteredArrList.add(keywordLists.get(i));
						}
					}
					results.count = filteredArrList.size();
					results.values = filteredArrList;
				}
				return results;
			}
		};
		return filter;
	}
}
