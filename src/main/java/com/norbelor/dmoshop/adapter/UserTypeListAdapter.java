/*
 * Binds a list of user types to rows showing a name, an optional description and a checkbox that
 * mirrors each item's checked state; the list is held by reference and read again at each bind.
 */
package com.norbelor.dmoshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.model.ClsUserType;
import com.norbelor.dmoshop.utility.Utility;

import java.util.ArrayList;

public class UserTypeListAdapter extends BaseAdapter {

	private Context mContext = null;
	private ArrayList<ClsUserType> userTypes = new ArrayList<ClsUserType>();

	public UserTypeListAdapter(Context context,
			ArrayList<ClsUserType> userTypes) {
		this.mContext = context;
		this.userTypes = userTypes;
	}

	@Override
	public int getCount() {
		return userTypes.size();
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
			// The context must be an Activity for this cast to its layout inflater.
			convertView = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.item_user_type, null);

			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			holder.txtDescription = (TextView) convertView
					.findViewById(R.id.txtDescription);
			holder.chkIsChecked = (CheckBox) convertView
					.findViewById(R.id.chkIsChecked);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// The checkbox only reflects the model's state; this adapter sets no listener on it.
		holder.chkIsChecked.setChecked(userTypes.get(position).isChecked());
		holder.txtName.setText(userTypes.get(position).getUserName());

		String desc = userTypes.get(position).getUserDescription();
		// Visibility is set on both branches because a recycled row may have hidden the
		// description for an earlier item; GONE also removes the space the view took.
		if (Utility.nullCheck(desc)) {
			holder.txtDescription.setVisibility(View.VISIBLE);
			holder.txtDescription.setText(desc);
		} else {
			holder.txtDescription.setVisibility(View.GONE);
		}

		return convertView;

	}

	static class Holder {
		private TextView txtDescription = null;
		private TextView txtName = null;
		private CheckBox chkIsChecked = null;

	}

}
