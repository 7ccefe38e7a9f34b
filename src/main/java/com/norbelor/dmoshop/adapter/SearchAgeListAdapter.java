/*
 * Shows age options as rows, each with a label and a checkbox whose state is copied from its
 * `ClsAgeData` item on every bind. Rows are inflated once and then reused through a holder stored
 * in the view tag. The adapter only reads the items, and nothing here writes checkbox changes back
 * to the list.
 */
package com.norbelor.dmoshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.model.ClsAgeData;

import java.util.ArrayList;

public class SearchAgeListAdapter extends BaseAdapter implements KeyInterface
{
	private Context contex;

	private ArrayList<ClsAgeData> ageLists = new ArrayList<ClsAgeData>();	
	private LayoutInflater inflater=null;

	public SearchAgeListAdapter(Context ctx, ArrayList<ClsAgeData> ageLists) 
	{
		this.contex = ctx;
		setAgeLists(ageLists);
		// The context must be an `Activity`, or this cast throws `ClassCastException`.
		inflater = ((Activity) contex).getLayoutInflater();
	}
	@Override
	public int getCount() 
	{
		return getAgeLists().size();
	}
	@Override
	public Object getItem(int position) 
	{
		// Returns the `ClsAgeData` item, and an index outside the list throws.
		return getAgeLists().get(position);
	}
	@Override
	public long getItemId(int position) 
	{
		// Every row reports an id of 0.
		return 0;
	}
	@Override
	public View getView(int postion, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		if (convertView == null) 
		{
			convertView = inflater.inflate(R.layout.item_search_list_fragment, null);
			holder = new ViewHolder();

			holder.txtAge = (TextView) convertView.findViewById(R.id.txtAge);
			holder.chkAge = (CheckBox) convertView.findViewById(R.id.chkAge);
			convertView.setTag(holder);
		} 
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		ClsAgeData cls = getAgeLists().get(postion);

		holder.txtAge.setText(cls.getLabel());
		// The check state is set on every bind, so a recycled row does not keep the previous
		// item's state.
		holder.chkAge.setChecked(cls.isChecked());
		
		return convertView;
	}
	public class ViewHolder
	{
		TextView txtAge = null;
		CheckBox chkAge = null;
	}
	public ArrayList<ClsAgeData> getAgeLists() {
		return ageLists;
	}
	public void setAgeLists(ArrayList<ClsAgeData> ageLists) {
		// Keeps the caller's list by reference, and `getCount` and `getView` read it directly.
		this.ageLists = ageLists;
	}
}
