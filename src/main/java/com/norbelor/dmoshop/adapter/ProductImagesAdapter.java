/*
 * Backs a ViewPager of product images from a list of URLs, inflating one page per position,
 * loading its image through a shared ImageLoaderRecycler and removing the page in destroyItem.
 * Tapping an image opens ImageFullviewActivity with the whole URL list and the tapped position. A
 * download icon, shown only for promotional users, starts a DownloadImageTask for that page's URL.
 * The adapter itself is the download icons' click listener and recovers each page's position from
 * the icon's tag.
 */
package com.norbelor.dmoshop.adapter;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.norbelor.dmoshop.ApplicationDMO;
import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.activity.ImageFullviewActivity;
import com.norbelor.dmoshop.imageloader.ImageLoaderRecycler;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.utility.DownloadImageTask;
import com.norbelor.dmoshop.utility.ImageViewProgress;
import com.norbelor.dmoshop.utility.Utility;

import java.util.ArrayList;

public class ProductImagesAdapter extends PagerAdapter implements KeyInterface, View.OnClickListener{

    Context mContext;

    ActionBar.LayoutParams params;
    LayoutInflater inflater;
    private ArrayList<String> arrayList = new ArrayList<String>();

    public ProductImagesAdapter(Context context, ArrayList<String> arrayList) {
        setArrayList(arrayList);
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return getArrayList().size();
    }


    @Override
    public Object instantiateItem(View collection, final int position) {

        View view = inflater.inflate(R.layout.item_product_images, null);

        final ImageViewProgress imageView = (ImageViewProgress) view.findViewById(R.id.imgProductImage);
        ImageView imageViewprogress = (ImageView) imageView.findViewById(R.id.imageviewprogress);
        imageViewprogress.setScaleType(ImageView.ScaleType.FIT_CENTER);

        imageView.setTag(getArrayList().get(position));


        ImageView imgDownload = (ImageView) view.findViewById(R.id.imgDownload);
        // onClick reads this position back to find which URL to download.
        imgDownload.setTag(position);
        imgDownload.setOnClickListener(this);

        // The user type is stored as a string; the icon is visible only when it parses to
        // USER_TYPE_PROMOTIONAL, it stays hidden when the value fails nullCheck, and a non-numeric
        // value would throw NumberFormatException in parseInt.
        String userType = ApplicationDMO.preferenceData.getValueFromKey("userType");

        if (Utility.nullCheck(userType)){
            if (Integer.parseInt(userType) == USER_TYPE_PROMOTIONAL){
                imgDownload.setVisibility(View.VISIBLE);
            }
            else {
                imgDownload.setVisibility(View.GONE);
            }
        }else{
            imgDownload.setVisibility(View.GONE);
        }

        // The loader is created on first need and kept in a static field on ApplicationDMO, so
        // every later page reuses the same instance.
        if (ApplicationDMO.imageLoaderRecycler == null)
            ApplicationDMO.imageLoaderRecycler = new ImageLoaderRecycler(mContext);

        // Shows ic_default as the placeholder; afterwards the page is added to the pager at child
        // index 0 and only then is the image's click handler attached.
        ApplicationDMO.imageLoaderRecycler.displayImageFromUrl(getArrayList().get(position), imageView, R.drawable.ic_default, false, 0);

        ((ViewPager) collection).addView(view, 0);

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, ImageFullviewActivity.class);
                // The whole URL list goes as an extra together with the tapped position, so the
                // full view can start at the same image.
                intent.putExtra("PATH_LIST", getArrayList());
                intent.putExtra("POSITION", position);
                mContext.startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {

        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void finishUpdate(View container) {}

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {}

    @Override
    public Parcelable saveState() {
        // No pager state is saved, and restoreState ignores what it is given.
        return null;
    }

    @Override
    public void startUpdate(View container) {}

    public ArrayList<String> getArrayList() {
        return arrayList;
    }

    public void setArrayList(ArrayList<String> arrayList) {
        this.arrayList = arrayList;
    }

    @Override
    public void onClick(View v) {

        int position = (Integer) v.getTag();

        switch (v.getId()) {

            case R.id.imgDownload:

                String imgUrl = getArrayList().get(position);
                // The file name is the last "/"-separated segment, so "img/p1/a.jpg" gives
                // "a.jpg"; split drops trailing empty strings, so "img/p1/" gives "p1".
                String[] imgName = imgUrl.split("/");
                DownloadImageTask downloadImageTask = new DownloadImageTask(mContext, imgUrl, imgName[imgName.length - 1]);
                // The URL and file name reach the task through its constructor.
                downloadImageTask.execute("");

                break;
        }
    }
}
