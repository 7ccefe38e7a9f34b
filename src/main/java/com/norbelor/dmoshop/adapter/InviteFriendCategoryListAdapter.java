/*
 * Renders a list of ClsMore entries, each row showing a name, an arrow and a thumbnail only when
 * the entry has a positive resource id. getView reuses recycled rows through the ViewHolder stored
 * as the view's tag and sets every styled property on each bind.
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

public class InviteFriendCategoryListAdapter extends BaseAdapter implements
		KeyInterface {
	private ArrayList<ClsMore> moreLists = new ArrayList<ClsMore>();
	private LayoutInflater inflater = null;
	private Context contex;

	public InviteFriendCategoryListAdapter(Context ctx,
			ArrayList<ClsMore> moreLists) {
		this.contex = ctx;
		this.moreLists = moreLists;
		// The context is cast to Activity, so passing any other Context throws ClassCastException.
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
			holder.imgThumb = (ImageView) convertView
					.findViewById(R.id.imgThumb);
			holder.imgArrow = (ImageView) convertView
					.findViewById(R.id.imgArrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Background, text colour and arrow are set on every bind, not only on inflation, so a
		// recycled row never keeps styling from its previous position.
		holder.relativeMain.setBackgroundColor(contex.getResources().getColor(
				android.R.color.transparent));

		holder.txtName.setTextColor(contex.getResources().getColor(
				R.color.text_color_dark_gray));
		holder.imgArrow.setVisibility(View.VISIBLE);
		final ClsMore clsMore = moreLists.get(position);
		holder.txtName.setText(clsMore.getName());

		// The thumbnail is shown only when the id passes Utility.nullCheck and is above zero;
		// otherwise it is hidden so a recycled row does not show an old image.
		if (Utility.nullCheck(clsMore.getThumbResourceId())
				&& clsMore.getThumbResourceId() > 0) {
			holder.imgThumb.setVisibility(View.VISIBLE);
			holder.imgThumb.setBackgroundResource(clsMore.getThumbResourceId());
		} else {
			holder.imgThumb.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches the row's child views once per inflated row so getView skips findViewById on recycled
	 * rows.
	 */
	public class ViewHolder {
		RelativeLayout relativeMain;
		TextView txtName = null;
		ImageView imgThumb = null;
		ImageView imgArrow = null;
	}

}
