/*
 * Shows contacts with a name, a number and a checkbox, and when sections are enabled it puts a
 * letter header on the first row of each name initial. filtered starts as the caller's list held
 * by the base ArrayAdapter, items is a shallow clone used as the source of every filter pass, and
 * publishResults refills the base list and rebuilds the sections. Selection lives in booleanArray
 * keyed by contact id rather than row position, so checked contacts stay checked when the filter
 * changes which rows are shown. setBooleanArray, setAll and setNone change that array and redraw.
 */
package com.norbelor.dmoshop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.model.ClsSearchContact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

/**
 * Contact Search Result list with contact name and contact number
 * 
 */
public class InvitesFriendSmsAdapter extends
		ArrayAdapter<ClsSearchContact> implements SectionIndexer {
	private Context context = null;
	public ArrayList<ClsSearchContact> items;
	public ArrayList<ClsSearchContact> filtered;

	/**
	 * Static, so one value is shared by all instances; getView stores each bound position and
	 * getPositionForSection falls back to it.
	 */
	private static int lastBoundPosition = 0;

	private Filter filter = null;
	private String[] sections = new String[] {};
	private TreeMap<String, Integer> alphaIndexer = null;
	private boolean enableSections = false;
	/**
	 * Holds true for each selected contact id; unselected ids are absent rather than stored as
	 * false.
	 */
	private SparseBooleanArray booleanArray = new SparseBooleanArray();

	public InvitesFriendSmsAdapter(Context context,
			ArrayList<ClsSearchContact> items, boolean enableSections) {
		super(context, R.layout.item_invite_friends_sms, items);

		this.filtered = items;
		this.items = (ArrayList<ClsSearchContact>) items
				.clone();
		this.context = context;

		this.filter = new StringNameFilter();

		this.enableSections = enableSections;
		if (this.enableSections) {
			setSections();
		}
	}

	public ClsSearchContact getByPosition(final int position) {
		// Reads items, the unfiltered clone, so the position refers to the original order, not to
		// the filtered rows.
		return items.get(position);
	}

	@SuppressLint("DefaultLocale")
	private void setSections() {
		alphaIndexer = new TreeMap<String, Integer>();
		// Example: names [Anna, Alan, Ben] give alphaIndexer {A=0, B=2}. Each name must be
		// non-null and non-empty after trim, or charAt(0) throws.
		for (int i = 0; i < filtered.size(); i++) {

			final String element = filtered.get(i).getName();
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

		// Natural String order of the upper-cased initials, e.g. "A" before "Z".
		Collections.sort(sectionList);

		sections = new String[sectionList.size()];
		sectionList.toArray(sections);

	}

	@SuppressLint("DefaultLocale")
	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		if (convertView == null) {
			final LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_invite_friends_sms,
					null);
		}

		lastBoundPosition = position;
		String o = filtered.get(position).getName();
		if (o != null) {
			TextView textView = (TextView) convertView
					.findViewById(R.id.textView_row_item_invite_friends_number);
			CheckBox selectContact = (CheckBox) convertView
					.findViewById(R.id.radioContactSelected);

			// Concatenating with an empty string turns getContact's value into text whatever its
			// type.
			textView.setText("" + filtered.get(position).getContact());

			final TextView tt = (TextView) convertView
					.findViewById(R.id.textView_row_item_invite_friends_name);
			if (tt != null) {
				tt.setText(o);
			}
			// The header and the separator image are toggled together in each branch, since a
			// recycled row may carry either state from another position.
			if (enableSections && isSection(position)) {
				final TextView h = (TextView) convertView
						.findViewById(R.id.txtHeader);
				ImageView imgSeparatedView = (ImageView) convertView
						.findViewById(R.id.imgSeparatedView);
				final String s = (o.trim().charAt(0) + "").toUpperCase();
				h.setText(s.trim());
				h.setVisibility(View.VISIBLE);
				imgSeparatedView.setVisibility(View.VISIBLE);

			} else {
				final TextView h = (TextView) convertView
						.findViewById(R.id.txtHeader);
				h.setVisibility(View.GONE);
				ImageView imgSeparatedView = (ImageView) convertView
						.findViewById(R.id.imgSeparatedView);
				imgSeparatedView.setVisibility(View.GONE);

			}

			// Check for booleanArray value whether to set checkbox true or
			// false;
			int key = filtered.get(position).getId();
			// The checkbox is set in both cases because a recycled row keeps its last checked
			// state; the key is the contact id, so the same contact stays checked under any
			// filter.
			if (booleanArray.get(key)) {
				selectContact.setChecked(true);
			} else {
				selectContact.setChecked(false);
			}

		}
		return convertView;
	}

	@SuppressLint("DefaultLocale")
	private boolean isSection(final int position) {
		final String elm = (filtered.get(position).getName().trim().charAt(0)
				+ "").toUpperCase();
		// True only for the row whose index is stored for its initial, e.g. 0 for Anna but not 1
		// for Alan.
		return alphaIndexer.containsKey(elm)
				&& (position == alphaIndexer.get(elm).intValue());
	}

	@Override
	public void notifyDataSetInvalidated() {
		// Rebuilding before the base notification keeps the sections in step with the filtered
		// rows getView will draw.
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
		@SuppressLint("DefaultLocale")
		@Override
		protected FilterResults performFiltering(final CharSequence constraint) {
			// Lower-cases the constraint once; names are lower-cased for each comparison, so
			// matching ignores case.
			final CharSequence consts = constraint.toString().toLowerCase();
			final FilterResults result = new FilterResults();
			if ((consts == null) || (consts.toString().length() <= 0)) {
				synchronized (this) {
					// An empty constraint returns items itself, so after publishing, filtered is
					// the same list as items.
					result.values = items;
					result.count = items.size();
				}
				return result;
			} else {
				final ArrayList<ClsSearchContact> filt = new ArrayList<ClsSearchContact>();
				final ArrayList<ClsSearchContact> lItems = new ArrayList<ClsSearchContact>();
				synchronized (this) {
					lItems.addAll(items);
				}
				final int l = lItems.size();
				ClsSearchContact m = null;
				for (int i = 0; i < l; i++) {
					m = lItems.get(i);
					// Substring match: "an" keeps Anna, Joanne and Dan.
					if ((m.getName().toLowerCase()
							.contains(consts.toString()))) {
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

			// Refills the base adapter from filtered so getItem, used by setBooleanArray, returns
			// the same contact that getView draws at that position.
			filtered = (ArrayList<ClsSearchContact>) results.values;
			notifyDataSetChanged();
			InvitesFriendSmsAdapter.this.clear();
			final int l = filtered.size();
			for (int i = 0; i < l; i++) {
				InvitesFriendSmsAdapter.this.add(filtered.get(i));
			}
			notifyDataSetInvalidated();
		}

	}

	/**
	 * With sections disabled, sections is empty, so the length check fails before alphaIndexer,
	 * still null, is read.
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

		// A missing initial gives indexOf -1, which Math.max turns into section 0.
		return Math.max(0, Arrays.asList(sections).indexOf(
				(filtered.get(position).getName().trim().charAt(0) + "").toUpperCase()));
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	/**
	 * Toggles the selection of the contact at the given position
	 * 
	 * @param pos
	 */
	public void setBooleanArray(int pos) {
		// getItem reads the base adapter's list, which publishResults keeps equal to filtered, so
		// pos is a position among the rows shown. Deleting instead of storing false keeps only
		// selected ids in the array.
		int key = getItem(pos).getId();
		if (booleanArray.get(key)) {
			booleanArray.delete(key);
		} else {
			booleanArray.put(key, true);
		}
		notifyDataSetChanged();
	}

	/**
	 * get Array when select contacts
	 * 
	 */

	public SparseBooleanArray getBooleanArray() {
		// Returns the adapter's own array, not a copy, so a caller's changes show up in the
		// checkboxes on the next redraw.
		return booleanArray;
	}

	/**
	 * Marks every currently filtered contact as selected
	 */
	public void setAll() {

		// Only contacts that pass the current filter are added; selections of hidden contacts stay
		// as they were.
		for (ClsSearchContact contact : filtered) {

			this.booleanArray.put(contact.getId(), true);

		}

		this.notifyDataSetChanged();

	}

	/**
	 * Clears all contact selections
	 */
	public void setNone() {

		this.booleanArray.clear();

		this.notifyDataSetChanged();

	}

}
