/*
 * Fills one item_rating_list row per ClsCommentList review, keeping the row's five views in a
 * Holder set as the view tag so a recycled row skips the lookups. Missing texts become empty
 * strings, and an unreadable review score becomes zero stars.
 */
package com.norbelor.dmoshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.model.ClsCommentList;
import com.norbelor.dmoshop.utility.Utility;

import java.util.ArrayList;

/**
 * Product reviews: title, stars (customer_review), text, reviewer name and date.
 */
public class RatingListAdapter extends BaseAdapter {

	private Context mContext = null;
	private ArrayList<ClsCommentList> arrayList = new ArrayList<ClsCommentList>();

	public RatingListAdapter(Context context, ArrayList<ClsCommentList> arrayList) {
		this.mContext = context;
		setArrayList(arrayList);
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// New rows look their views up once and store the Holder as the tag; recycled rows read it
		// back.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_rating_list, parent, false);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			holder.ratingbarItem = (RatingBar) convertView.findViewById(R.id.ratingbarItem);
			holder.txtDescription = (TextView) convertView.findViewById(R.id.txtDescription);
			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		ClsCommentList clsCommentList = arrayList.get(position);
		// Every field is set on every call, falling back to an empty string when Utility.nullCheck
		// rejects the value, so a recycled row never shows the previous review's text.
		holder.txtTitle.setText(Utility.nullCheck(clsCommentList.getTitle()) ? clsCommentList.getTitle() : "");
		holder.txtDescription.setText(Utility.nullCheck(clsCommentList.getDetail()) ? clsCommentList.getDetail() : "");
		holder.txtName.setText(Utility.nullCheck(clsCommentList.getName()) ? clsCommentList.getName() : "");
		holder.txtDate.setText(Utility.nullCheck(clsCommentList.getCreatedAt()) ? clsCommentList.getCreatedAt() : "");
		// Stays 0 when customer_review is null or not a number: " 4 " trims and parses to 4.0,
		// while "abc" throws, is logged and leaves 0.
		float rating = 0;
		try {
			rating = Float.parseFloat(clsCommentList.getCustomerReview().trim());
		} catch (Exception e) {
			Utility.log("RatingListAdapter", "customer_review : " + clsCommentList.getCustomerReview());
		}
		holder.ratingbarItem.setRating(rating);
		return convertView;
	}

	public void setArrayList(ArrayList<ClsCommentList> arrayList) {
		this.arrayList = arrayList;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter; one exists per inflated row.
	 */
	static class Holder {
		private TextView txtTitle = null;
		private RatingBar ratingbarItem = null;
		private TextView txtDescription = null;
		private TextView txtName = null;
		private TextView txtDate = null;
	}
}
