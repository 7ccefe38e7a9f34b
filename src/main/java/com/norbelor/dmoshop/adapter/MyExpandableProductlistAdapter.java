/*
 * Supplies an expandable list with categories as groups and each category's sub-categories as
 * children, all read from one ClsCategory list held by reference and replaceable through
 * setArrayCategoryList. Group and child rows are inflated fresh on every call, and a ViewHolder is
 * only a local bundle of the views looked up for that one row, never stored on the view. The
 * isFromCategory mode given at construction decides whether child rows show a checkbox that
 * mirrors each sub-category's checked flag. Child divider padding switches sides with the stored
 * language preference, and a group whose category id parses to -1 gets a highlighted background
 * with white text.
 */
package com.norbelor.dmoshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbelor.dmoshop.ApplicationDMO;
import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.model.ClsCategory;
import com.norbelor.dmoshop.model.ClsSubCategory;
import com.norbelor.dmoshop.utility.Utility;

import java.util.ArrayList;

public class MyExpandableProductlistAdapter extends BaseExpandableListAdapter implements KeyInterface {

    private LayoutInflater inflater = null;
    Context mContext = null;
    private ArrayList<ClsCategory> arrayProductCategoryList = new ArrayList<ClsCategory>();

    /**
     * Compared only against IS_FROM_NORMAL_CATEGORY from KeyInterface; any other value makes child
     * rows show the checkbox.
     */
    private int isFromCategory = 0;

    public MyExpandableProductlistAdapter(Context context, ArrayList<ClsCategory> arrayProductCategoryList, int isFromCategory) {
        mContext = context;
        // The list is stored as passed, not copied, so later changes the caller makes to it are
        // seen by this adapter.
        setArrayCategoryList(arrayProductCategoryList);
        this.isFromCategory = isFromCategory;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        ClsCategory categoryDetail = getArrayCategoryList().get(groupPosition);
        // A child is exposed as its sub-category name, and getChildView calls toString on it, so a
        // null name would throw there.
        return categoryDetail.getProductSubCategoryList().get(childPosition).getSubCategoryName();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is its index within the group, so the same index in two different groups
        // gives the same id.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getArrayCategoryList().get(groupPosition).getProductSubCategoryList().size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // convertView is ignored and a new row is inflated on every call, so each bind starts from
        // the layout's default state rather than a recycled row.
        convertView = inflater.inflate(R.layout.child_row, null);
        ViewHolder holder = new ViewHolder();

        // Locate the TextView in child_row.xml
        holder.textViewSubCategory = (TextView) convertView.findViewById(R.id.txtSubCategory);

        holder.imgChildDividerBottom = (ImageView) convertView.findViewById(R.id.imgChildDividerBottom);
        holder.imgChildDividerTop = (ImageView) convertView.findViewById(R.id.imgChildDividerTop);
        holder.chkCategory = (CheckBox) convertView.findViewById(R.id.chkCategory);


        if (isFromCategory == IS_FROM_NORMAL_CATEGORY){
            holder.chkCategory.setVisibility(View.GONE);
        }
        else {
            holder.chkCategory.setVisibility(View.VISIBLE);
            // The checkbox only reflects the model's flag; nothing in this adapter writes a user's
            // toggle back to the sub-category.
            holder.chkCategory.setChecked(getArrayCategoryList().get(groupPosition).getProductSubCategoryList().get(childPosition).isChecked());
        }

        // method for child divider top bottom visibility
        setChildDividerTopBottomVisibility(childPosition, isLastChild, holder);

        // Capture text into the TextView1.
        holder.textViewSubCategory.setText(getChild(groupPosition, childPosition).toString());

        return convertView;
    }

    /**
     * Only the first child shows the top divider. The last child's bottom divider has zero
     * padding, so it spans the full row; every other child's divider is inset by xx_large on one
     * side and medium on the other.
     */
    private void setChildDividerTopBottomVisibility(int childPosition, boolean isLastChild, ViewHolder holder) {
        holder.imgChildDividerTop.setVisibility(childPosition == 0 ? View.VISIBLE : View.GONE);
        if (isLastChild) {
            holder.imgChildDividerBottom.setPadding(0, 0, 0, 0);
        } else {
            // languageId is read from preferences on every bind; LANGUAGE_ENGLISH puts the wide
            // inset on the left, and any other value mirrors it onto the right.
            if (ApplicationDMO.preferenceData.getValueIntFromKey("languageId") == LANGUAGE_ENGLISH)
                holder.imgChildDividerBottom.setPadding((int) mContext.getResources().getDimension(R.dimen.padding_xx_large), 0,
                        (int) mContext.getResources().getDimension(R.dimen.padding_mediam), 0);
            else
                holder.imgChildDividerBottom.setPadding((int) mContext.getResources().getDimension(R.dimen.padding_mediam), 0,
                        (int) mContext.getResources().getDimension(R.dimen.padding_xx_large), 0);
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        // A group is exposed as its category name, which getGroupView turns into text with
        // toString.
        return getArrayCategoryList().get(groupPosition).getCategoryName();
    }

    @Override
    public int getGroupCount() {
        return getArrayCategoryList().size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.group_heading, null);
        ViewHolder holder = new ViewHolder();

        holder.relativeItemView = (RelativeLayout) convertView.findViewById(R.id.relativeItemView);

        // Locate the TextView in group_heading.xml
        holder.textViewCategory = (TextView) convertView.findViewById(R.id.text_category);
        holder.imgPlusMinus = (ImageView) convertView.findViewById(R.id.imgPlusMinus);

        // Capture text into the TextView1.
        holder.textViewCategory.setText(getGroup(groupPosition).toString());
        // Minus icon while the group is expanded, plus while collapsed.
        holder.imgPlusMinus.setImageResource(isExpanded ? R.drawable.selector_minus : R.drawable.selector_plus);

        Utility.log("TAG", "child count : " + getChildrenCount(groupPosition));
        // INVISIBLE rather than GONE keeps the icon's layout space for a category with zero
        // children, so the row keeps the same layout whether or not it can expand.
        holder.imgPlusMinus.setVisibility(getChildrenCount(groupPosition) > 0 ? View.VISIBLE : View.INVISIBLE);

        String categoryId = getArrayCategoryList().get(groupPosition).getCategoryId();
        // The id is parsed only after Utility.nullCheck passes; "-1" and "-1.0" both compare equal
        // to -1 and select the highlighted style, while a non-numeric id would throw
        // NumberFormatException.
        if (Utility.nullCheck(categoryId) && Float.parseFloat(categoryId) == (-1)){
            holder.relativeItemView.setBackground(mContext.getResources().getDrawable(R.drawable.selector_color_btn_create_account));

            holder.textViewCategory.setTextColor(mContext.getResources().getColor(R.color.selector_white));
        }
        else {

            // Every other group gets a transparent background and dark gray text.
            holder.relativeItemView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            holder.textViewCategory.setTextColor(mContext.getResources().getColor(R.color.text_color_dark_gray));
        }

        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Bundles the views found in one inflated row: group rows fill relativeItemView,
     * textViewCategory and imgPlusMinus, and child rows fill the sub-category text, both dividers
     * and the checkbox.
     */
    public class ViewHolder {

        public RelativeLayout relativeItemView = null;

        public TextView textViewCategory = null;
        public TextView textViewSubCategory = null;
        public TextView txtPlusMinus1 = null;
        public ImageView imgChildDividerBottom = null;
        public ImageView imgChildDividerTop = null;
        public ImageView imgPlusMinus = null;
        public CheckBox chkCategory = null;
    }

    public ArrayList<ClsCategory> getArrayCategoryList() {
        return arrayProductCategoryList;
    }

    /**
     * Replaces the reference only; the adapter does not notify its observers here, so the caller
     * must do that for the list to redraw.
     */
    public void setArrayCategoryList(ArrayList<ClsCategory> arrayProductCategoryList) {
        this.arrayProductCategoryList = arrayProductCategoryList;
    }
}
