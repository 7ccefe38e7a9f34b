/*
 * Renders notification rows, each showing a formatted creation date and a trimmed message, from a
 * list held by reference and replaceable through setArrayList. Rows are recycled through
 * convertView, with a ViewHolder kept as the view's tag so lookups happen once per inflated row. A
 * notification's bold flag selects the bold typeface for both texts; otherwise the date uses the
 * light face and the message the regular one, all loaded from the app's font assets on every
 * getView call.
 */
package com.norbelor.dmoshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.model.ClsNotificationList;
import com.norbelor.dmoshop.utility.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NotificationListAdapter extends BaseAdapter implements KeyInterface {
    private static final String TAG = NotificationListAdapter.class.getSimpleName();

    private Context contex;
    private ArrayList<ClsNotificationList> notificationLists = new ArrayList<>();
    private LayoutInflater inflater = null;

    public NotificationListAdapter(Context ctx, ArrayList<ClsNotificationList> notificationLists) {
        this.contex = ctx;
        this.notificationLists = notificationLists;
        // The context is cast to Activity, so building this adapter with any other kind of Context
        // throws ClassCastException.
        inflater = ((Activity) contex).getLayoutInflater();
    }

    @Override
    public int getCount() {
        return notificationLists.size();
    }

    @Override
    public Object getItem(int position) {
        return notificationLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_notification_list, null);
            holder = new ViewHolder();

            holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
            holder.txtMessage = (TextView) convertView.findViewById(R.id.txtMessage);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ClsNotificationList clsNotificationList = notificationLists.get(position);

        // Date Formating.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Cleared first because a recycled row still holds the previous item's date; without this,
        // an empty or unparseable time would leave that stale date showing.
        holder.txtDate.setText("");
        try {
            // Input is expected as "yyyy-MM-dd HH:mm:ss" and shown as full weekday, full month
            // name, two-digit day and year, with no space after the comma. When the time is empty
            // or unparseable, txtDate stays empty.
            if (Utility.nullCheck(clsNotificationList.getCreatedTime())) {
                Date date = dateFormat.parse(clsNotificationList.getCreatedTime());
                holder.txtDate.setText(Utility.GetDateMyFormat(date, "EEEE, MMMM dd,yyyy"));
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        // An empty string when nullCheck fails, otherwise the trimmed message, so " New offer "
        // shows as "New offer".
        holder.txtMessage.setText(Utility.nullCheck(clsNotificationList.getMessage()) ? clsNotificationList.getMessage().trim() : "");

        // Get Font
        Typeface mTfBold = Typeface.createFromAsset(contex.getAssets(), "Fonts/LatoBold.ttf");
        Typeface mTfRegular = Typeface.createFromAsset(contex.getAssets(), "Fonts/LatoRegular.ttf");
        Typeface mTfLight = Typeface.createFromAsset(contex.getAssets(), "Fonts/LatoLight.ttf");

        // Both branches set both typefaces, which is needed because a recycled row keeps whatever
        // typeface its previous item was given.
        if (clsNotificationList.isMsgBold()) {
            holder.txtDate.setTypeface(mTfBold);
            holder.txtMessage.setTypeface(mTfBold);
        } else {
            holder.txtDate.setTypeface(mTfLight);
            holder.txtMessage.setTypeface(mTfRegular);
        }

        return convertView;
    }

    public ArrayList<ClsNotificationList> getArrayList() {
        return notificationLists;
    }

    public void setArrayList(ArrayList<ClsNotificationList> notificationLists) {
        this.notificationLists = notificationLists;
    }

    /**
     * Created once per inflated row and stored with setTag, then read back with getTag when the
     * row is reused.
     */
    public class ViewHolder {
        TextView txtDate = null;
        TextView txtMessage = null;
    }

}
