/*
 * Binds a list of shipping methods to rows, each showing a checkbox, a title and a price, and
 * keeps the choice to one method. A tap on a row's checkbox or its title marks that method checked
 * and every other one unchecked. The list is held by reference, so the caller's list and this
 * adapter share the same objects and the same check states. After a tap, the list goes back to the
 * hosting BillingInfoFragment, but only when the context is a CartFragmentActivity.
 */
package com.norbelor.dmoshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.fragment.activity.CartFragmentActivity;
import com.norbelor.dmoshop.fragment.cart.BillingInfoFragment;
import com.norbelor.dmoshop.model.ClsShippingMethod;
import com.norbelor.dmoshop.utility.Utility;

import java.util.ArrayList;

public class ShippingMethodListAdapter extends BaseAdapter implements
		View.OnClickListener {

	private Context mContext = null;
	private ArrayList<ClsShippingMethod> shippingMethods = new ArrayList<ClsShippingMethod>();
	/**
	 * Receives the updated list after a tap, and only when it is a BillingInfoFragment.
	 */
	Fragment fragment = null;

	public ShippingMethodListAdapter(Context context, Fragment fragment,
			ArrayList<ClsShippingMethod> shippingMethods) {
		this.mContext = context;
		this.fragment = fragment;
		setShippingMethods(shippingMethods);
	}

	@Override
	public int getCount() {
		return getShippingMethods().size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			// The context must be an Activity, because its layout inflater is reached through this
			// cast.
			convertView = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.item_shipping_methods, null);

			holder.chkItemShippingMethod = (CheckBox) convertView
					.findViewById(R.id.chkItemShippingMethod);
			holder.txtItemPrice = (TextView) convertView
					.findViewById(R.id.txtItemPrice);
			holder.txtChkItemShippingMethod = (TextView) convertView
					.findViewById(R.id.txtChkItemShippingMethod);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		ClsShippingMethod clsShippingMethod = getShippingMethods()
				.get(position);

		holder.txtItemPrice.setText(clsShippingMethod.getPrice());
		holder.chkItemShippingMethod.setChecked(clsShippingMethod.isChecked());
		// The row position is stored on both tappable views at every bind, because a recycled row
		// may now show a different item; onClick reads it back from the tag.
		holder.chkItemShippingMethod.setTag(position);
		holder.chkItemShippingMethod.setOnClickListener(this);

		holder.txtItemPrice.setText(clsShippingMethod.getPrice());
		holder.txtChkItemShippingMethod.setText(clsShippingMethod
				.getMethodTitle());
		holder.txtChkItemShippingMethod.setTag(position);
		holder.txtChkItemShippingMethod.setOnClickListener(this);

		return convertView;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chkItemShippingMethod:
		case R.id.txtChkItemShippingMethod:
			int position = (Integer) v.getTag();
			ArrayList<ClsShippingMethod> shippingMethodsTemp = getShippingMethods();
			// Marks only the tapped index, whatever the earlier states were; for example, with
			// three methods and a tap on index 1, the states become false, true, false.
			for (int i = 0; i < shippingMethodsTemp.size(); i++) {
				if (i == position) {
					ClsShippingMethod clsShippingMethod = shippingMethodsTemp
							.get(i);
					clsShippingMethod.setChecked(true);
					// The objects are changed in place, so this set puts back the same instance at
					// the same index.
					shippingMethodsTemp.set(i, clsShippingMethod);
					Utility.log("TAG", "===[" + i + "]==>");
				} else {
					ClsShippingMethod clsShippingMethod = shippingMethodsTemp
							.get(i);
					clsShippingMethod.setChecked(false);
					shippingMethodsTemp.set(i, clsShippingMethod);
				}

			}

			setShippingMethods(shippingMethodsTemp);

			for (int i = 0; i < getShippingMethods().size(); i++) {
				ClsShippingMethod clsShippingMethod = getShippingMethods().get(
						i);
				Utility.log("TAG",
						"===[" + i + "]==>" + clsShippingMethod.isChecked());
			}

			if (mContext instanceof CartFragmentActivity) {
				if (fragment instanceof BillingInfoFragment) {
					BillingInfoFragment billingInfoFragment = (BillingInfoFragment) fragment;
					// The list is passed to the fragment before setShippingMethodsFromResponse is
					// called on it.
					billingInfoFragment.setShippingMethods(getShippingMethods());
					billingInfoFragment.setShippingMethodsFromResponse();
				}
			}

			break;

		default:
			break;
		}
	}

	static class Holder {
		private TextView txtItemPrice = null;
		private TextView txtChkItemShippingMethod = null;
		private CheckBox chkItemShippingMethod = null;
	}

	public ArrayList<ClsShippingMethod> getShippingMethods() {
		return shippingMethods;
	}

	public void setShippingMethods(ArrayList<ClsShippingMethod> shippingMethods) {
		this.shippingMethods = shippingMethods;
	}

}
