/*
 * Lists order line items, showing product name, price, quantity and subtotal, from a
 * ClsOrderReview list held by reference. Rows are recycled through convertView with a Holder
 * stored in the view tag, and every field is rewritten on each bind. Price and subtotal are shown
 * with a "$" prefix and no further formatting.
 */
package com.norbelor.dmoshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.model.ClsOrderReview;

import java.util.ArrayList;

public class OrderReviewAdapter extends BaseAdapter {

	private Context mContext = null;
	private ArrayList<ClsOrderReview> listOrderReviews = new ArrayList<ClsOrderReview>();

	public OrderReviewAdapter(Context context, ArrayList<ClsOrderReview> listOrderReviews) {

		mContext = context;
		setListOrderReviews(listOrderReviews);
	}

	@Override
	public int getCount() {
		return getListOrderReviews().size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the ClsOrderReview; callers that need the item must
		// read it from getListOrderReviews.
		return position;
	}

	@Override
	public long getItemId(int position) {

		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {

		Holder holder;

		if (convertView == null) {
			holder = new Holder();

			// The context is cast to Activity to reach its inflater, so a non-Activity context
			// throws ClassCastException here.
			convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.list_child_order_review, null);

			holder.txtProductName = (TextView) convertView.findViewById(R.id.txtProductName);
			holder.txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
			holder.txtQty = (TextView) convertView.findViewById(R.id.txtQty);
			holder.txtSubtotal = (TextView) convertView.findViewById(R.id.txtSubtotal);

			convertView.setTag(holder);
		}
		else
			holder = (Holder) convertView.getTag();

		holder.txtProductName.setText(getListOrderReviews().get(position).getProductName());
		holder.txtPrice.setText("$" + getListOrderReviews().get(position).getPrice());
		// Concatenating with "" makes the value a String, so setText treats it as text even if the
		// quantity is numeric; an int passed directly would be read as a string resource id.
		holder.txtQty.setText("" + getListOrderReviews().get(position).getQuantity());
		holder.txtSubtotal.setText("$" + getListOrderReviews().get(position).getSubTotal());


		return convertView;
	}

	static class Holder {
		private TextView txtProductName = null, txtPrice = null, txtQty = null, txtSubtotal = null;
	}


	/**
	 * @return the listOrderReviews
	 */
	public ArrayList<ClsOrderReview> getListOrderReviews() {
		return listOrderReviews;
	}


	/**
	 * @param listOrderReviews the listOrderReviews to set
	 */
	public void setListOrderReviews(ArrayList<ClsOrderReview> listOrderReviews) {
		this.listOrderReviews = listOrderReviews;
	}



}
