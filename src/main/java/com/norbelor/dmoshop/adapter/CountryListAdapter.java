/*
 * Shows a list of country names in rows built from item_country_list, and when sections are
 * enabled it puts a letter header on the first row of each initial. The constructor keeps the
 * passed list as filtered, which is also the list the base ArrayAdapter holds, and keeps a shallow
 * clone as items, so every filter pass starts from the full original set. StringNameFilter keeps
 * names by prefix, publishResults swaps filtered and refills the base list, and
 * notifyDataSetInvalidated then rebuilds the section map from the new rows. getView, isSection and
 * the SectionIndexer methods all read alphaIndexer and sections, which describe positions in
 * filtered.
 */
package com.norbelor.dmoshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.model.ClsCountryList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

/**
 * Country name list with alphabetical section headers
 * 
 */
public class CountryListAdapter extends ArrayAdapter<String> implements
		SectionIndexer {
	private Context context = null;
	public ArrayList<String> items;
	public ArrayList<String> filtered;

	/**
	 * Static, so one value is shared by every instance of this adapter; getView records each bound
	 * position here and getPositionForSection returns it as a fallback.
	 */
	private static int lastBoundPosition = 0;

	/**
	 * The country list the names were taken from, in the same order as the unfiltered names.
	 */
	private ArrayList<ClsCountryList> countryList = new ArrayList<ClsCountryList>();

	private Filter filter = null;
	private String[] sections = new String[] {};
	/**
	 * Maps each upper-cased initial to the first index in filtered that starts with it; stays null
	 * while sections are disabled.
	 */
	private TreeMap<String, Integer> alphaIndexer = null;
	private boolean enableSections = false;

	private Context mContext = null;

	public CountryListAdapter(Context context, ArrayList<String> items,
			ArrayList<ClsCountryList> countryList, boolean enableSections) {
		// The base adapter receives the caller's list itself, so its getCount and getItem follow
		// whatever publishResults puts into that list.
		super(context, R.layout.item_country_list, R.id.txtName, items);
		this.mContext = context;
		this.filtered = items;
		this.items = (ArrayList<String>) items.clone();
		this.context = context;

		this.countryList = countryList;
		this.filter = new StringNameFilter();

		this.enableSections = enableSections;
		if (this.enableSections) {
			setSections();
		}
	}

	public ArrayList<ClsCountryList> getCountryList() {
		return countryList;
	}

	public void setCountryList(ArrayList<ClsCountryList> countryList) {
		this.countryList = countryList;
	}

	/**
	 * Reads items, the unfiltered clone, so the position counts rows in the original order, not in
	 * the current filter result.
	 */
	public String getByPosition(final int position) {
		return this.items.get(position);
	}

	private void setSections() {
		alphaIndexer = new TreeMap<String, Integer>();
		// Example: filtered [Albania, Algeria, Belgium] gives alphaIndexer {A=0, B=2} and sections
		// [A, B]. Each name must be non-empty after trim, otherwise charAt(0) throws.
		for (int i = 0; i < filtered.size(); i++) {
			final String element = filtered.get(i);
			final String h = (element.trim().charAt(0) + "").toUpperCase();
			if (!alphaIndexer.containsKey(h)) {
				alphaIndexer.put(h, Integer.valueOf(i));
			}
		}

		final Set<String> sectionset = alphaIndexer.keySet();
		final Iterator<String> it = sectionset.iterator();

		final ArrayList<String> sectionList = new ArrayList<String>();

		while (it.hasNext()) {
			sectionList.add(it.next());
		}
		Collections.sort(sectionList, new Comparator<Object>() {
			@Override
			public int compare(final Object str1, final Object str2) {
				return ((String) str1).compareToIgnoreCase((String) str2);
			}
		});

		sections = new String[sectionList.size()];
		sectionList.toArray(sections);

	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		if (convertView == null) {
			final LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_country_list, null);
		}
		lastBoundPosition = position;
		final String o = filtered.get(position);
		if (o != null) {
			final TextView tt = (TextView) convertView
					.findViewById(R.id.txtName);
			if (tt != null) {
				tt.setText(o);
			}
			// Only the first row of each initial shows the header; the else branch hides it again
			// because a recycled convertView may still have it visible from another row.
			if (enableSections && isSection(position)) {
				final TextView h = (TextView) convertView
						.findViewById(R.id.txtHeader);
				final String s = (o.trim().charAt(0) + "").toUpperCase();
				h.setText(s);
				h.setVisibility(View.VISIBLE);

			} else {
				final TextView h = (TextView) convertView
						.findViewById(R.id.txtHeader);
				h.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	private boolean isSection(final int position) {
		final String elm = (filtered.get(position).trim().charAt(0)
				+ "").toUpperCase();
		// True only when position is the index stored for its initial, e.g. 2 for Belgium in the
		// example above but not 1 for Algeria.
		return alphaIndexer.containsKey(elm)
				&& (position == alphaIndexer.get(elm).intValue());
	}

	/**
	 * Sections, when enabled, are rebuilt before the base class is notified.
	 */
	@Override
	public void notifyDataSetInvalidated() {
		if (enableSections) {
			setSections();
		}
		super.notifyDataSetInvalidated();
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new StringNameFilter();
		}
		return filter;
	}

	private class StringNameFilter extends Filter {
		@Override
		protected FilterResults performFiltering(final CharSequence constraint) {
			// Runs on the filter's worker thread; the constraint is lower-cased once and compared
			// against lower-cased names.
			final CharSequence consts = constraint.toString().toLowerCase();
			final FilterResults result = new FilterResults();
			if ((consts == null) || (consts.toString().length() <= 0)) {
				synchronized (this) {
					// An empty constraint hands back items itself, so after publishing, filtered
					// and items are the same list.
					result.values = items;
					result.count = items.size();
				}
				return result;
			} else {
				final ArrayList<String> filt = new ArrayList<String>();
				final ArrayList<String> lItems = new ArrayList<String>();
				synchronized (this) {
					// Copies items under the lock and iterates over the copy.
					lItems.addAll(items);
				}
				final int l = lItems.size();
				String m = null;
				for (int i = 0; i < l; i++) {
					m = lItems.get(i);
					// Prefix match that ignores case: "al" keeps Albania and Algeria but not
					// Nepal.
					if ((m.toLowerCase().startsWith(consts.toString()))) {
						filt.add(m);
					}
				}
				result.count = filt.size();
				result.values = filt;
				return result;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(final CharSequence constraint,
				final FilterResults results) {

			// Runs on the UI thread. The base list is cleared and refilled from filtered so
			// getCount and getItem match what getView draws, and the final
			// notifyDataSetInvalidated rebuilds the sections for the new rows.
			filtered = (ArrayList<String>) results.values;
			notifyDataSetChanged();
			CountryListAdapter.this.clear();
			final int l = filtered.size();
			for (int i = 0; i < l; i++) {
				CountryListAdapter.this.add(filtered.get(i));
			}
			notifyDataSetInvalidated();
		}

	}

	/**
	 * With sections disabled, sections stays empty, so the length check fails before the
	 * still-null alphaIndexer is read.
	 */
	@Override
	public int getPositionForSection(final int section) {
		// Falls back to the last bound position when the section is unknown
		if ((((sections.length) - 1) >= section)
				&& (alphaIndexer.containsKey(sections[section]))) {
			return alphaIndexer.get(sections[section]).intValue();
		}
		return lastBoundPosition;
	}

	@Override
	public int getSectionForPosition(final int position) {

		// indexOf gives -1 when the initial is not in sections, and Math.max turns that into
		// section 0.
		return Math.max(0, Arrays.asList(sections).indexOf(
				(filtered.get(position).trim().charAt(0) + "").toUpperCase()));
	}

	@Override
	public Object[] getSections() {
		return sections;
	}
}
