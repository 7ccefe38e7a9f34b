/*
 * Renders ClsMore entries as rows with a name, an info line, a thumbnail and an arrow, and styles
 * the last row differently from the others. getView reuses rows through the ViewHolder tag and
 * sets background, colour and arrow on every bind, since either style may be left on a recycled
 * row.
 */
package com.norbelor.dmoshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.model.ClsMore;
import com.norbelor.dmoshop.utility.Utility;

import java.util.ArrayList;

public class MoreListAdapter extends BaseAdapter implements KeyInterface {
	private ArrayList<ClsMore> moreLists = new ArrayList<ClsMore>();
	private LayoutInflater inflater = null;
	private Context contex;

	public MoreListAdapter(Context ctx, ArrayList<ClsMore> moreLists) {
		this.contex = ctx;
		this.moreLists = moreLists;
		// Requires an Activity; any other Context fails this cast.
		inflater = ((Activity) contex).getLayoutInflater();
	}

	@Override
	public int getCount() {
		return moreLists.size();
	}

	@Override
	public Object getItem(int position) {
		return moreLists.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_more_list, null);
			holder = new ViewHolder();
			holder.relativeMain = (RelativeLayout) convertView
					.findViewById(R.id.relativeMain);
			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			holder.txtNameInfo = (TextView) convertView
					.findViewById(R.id.txtNameInfo);
			holder.imgThumb = (ImageView) convertView
					.findViewById(R.id.imgThumb);
			holder.imgArrow = (ImageView) convertView
					.findViewById(R.id.imgArrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the last row, e.g. position 4 of 5, gets the selector background, white text and no
		// arrow; the else branch restores the normal style on every other row.
		if (position == (getCount() - 1)) {
			holder.relativeMain
					.setBackgroundResource(R.drawable.selector_color_btn_login);
			holder.txtName.setTextColor(contex.getResources().getColor(
					android.R.color.white));
			holder.imgArrow.setVisibility(View.GONE);
		} else {
			holder.relativeMain.setBackgroundColor(contex.getResources()
					.getColor(android.R.color.transparent));

			holder.txtName.setTextColor(contex.getResources().getColor(
					R.color.text_color_dark_gray));
			holder.imgArrow.setVisibility(View.VISIBLE);
		}
		ClsMore clsMore = moreLists.get(position);
		holder.txtName.setText(clsMore.getName());
		// Info text is trimmed, or empty when it fails Utility.nullCheck, so a recycled row never
		// shows an old value.
		holder.txtNameInfo.setText(Utility.nullCheck(clsMore.getNameInfo()) ? clsMore.getNameInfo().trim(): "");
		holder.imgThumb.setBackgroundResource(clsMore.getThumbResourceId());

		return convertView;
	}

	/**
	 * Holds the row's child views, found once per inflation.
	 */
	public class ViewHolder {
		RelativeLayout relativeMain;
		TextView txtName = null;
		TextView txtNameInfo = null;
		ImageView imgThumb = null;
		ImageView imgArrow = null;
	}
}
