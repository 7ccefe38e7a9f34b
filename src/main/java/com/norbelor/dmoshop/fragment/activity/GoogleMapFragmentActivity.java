/*
 * Shows a draggable marker on a Google map at the coordinates held in the object returned by
 * BillingInfoFragment.getClsGoogleMap(), and writes the marker's dropped position back into that
 * object. Startup fills three map-type entries and builds a selection dialog over them. It then
 * gets the map from the layout's SupportMapFragment, registers this activity for marker-drag and
 * map-click events, applies the first entry's type and places the marker. The header's share icon
 * opens the dialog; picking an entry dismisses it and switches the map type. Tapping the map only
 * pans the camera.
 */
package com.norbelor.dmoshop.fragment.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.adapter.UserTypeListAdapter;
import com.norbelor.dmoshop.fragment.cart.BillingInfoFragment;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.model.ClsUserType;
import com.norbelor.dmoshop.utility.Utility;

import java.util.ArrayList;

public class GoogleMapFragmentActivity extends FragmentActivity implements KeyInterface, GoogleMap.OnMarkerDragListener,
        GoogleMap.OnMapClickListener, View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = GoogleMapFragmentActivity.class.getSimpleName();
    private GoogleMap mMap;
    /**
     * Each entry's userId holds, as a string, the value handed to GoogleMap.setMapType, and its
     * checked flag marks the active type. The dialog's adapter is built over this same list, so
     * list positions match indexes here.
     */
    private ArrayList<ClsUserType> mapTypes = new ArrayList<ClsUserType>();
    /**
     * Built once in initControls; onClick and onItemClick still check for null before using it.
     */
    private Dialog dialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(1);
        setContentView(R.layout.fragment_google_map);
        Utility.log(TAG, "Latitude:- " + BillingInfoFragment.getClsGoogleMap().getLatitude());
        Utility.log(TAG, "Longitude:- " + BillingInfoFragment.getClsGoogleMap().getLongitude());
        initControls();
    }

    private void initControls() {
        ((TextView) findViewById(R.id.txtHeaderName)).setText(R.string.location);
        ImageView imgShare = ((ImageView) findViewById(R.id.imgShare));
        imgShare.setVisibility(View.VISIBLE);
        imgShare.setOnClickListener(this);
        ((ImageView) findViewById(R.id.imgBack)).setOnClickListener(this);
        // Must run before the adapter is built and before setUpMap, which reads mapTypes.get(0)
        // and needs at least one entry.
        setMapTypeData(mapTypes);
        UserTypeListAdapter userTypeAdapter = new UserTypeListAdapter(GoogleMapFragmentActivity.this, mapTypes);
        dialog = initializeMapTypeDialog(userTypeAdapter);
        setUpMapIfNeeded();
    }

    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the
        // map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                mMap.setOnMarkerDragListener(this);
                mMap.setOnMapClickListener(this);
                setUpMap();
            }
        }
    }

    private void setUpMap() {
        // Starts on position 0, the first entry added by setMapTypeData ("1", labelled normal),
        // and checks only that entry.
        setMapType(Integer.parseInt(mapTypes.get(0).getUserId()), 0);
        mMap.setMyLocationEnabled(true);
        addMarkerToMap();
    }

    /**
     * Applies the type, then leaves exactly one entry checked. For example, position 2 unchecks
     * entries 0 and 1 and checks entry 2.
     */
    private void setMapType(int mapType, int position) {
        mMap.setMapType(mapType);
        for (int index = 0; index < mapTypes.size(); index++) {
            if (index == position) {
                mapTypes.get(index).setChecked(true);
            } else {
                mapTypes.get(index).setChecked(false);
            }
        }
    }

    private void addMarkerToMap() {
        if (BillingInfoFragment.getClsGoogleMap() != null) {
            // Centers the camera on the stored point at zoom 6, then drops a draggable marker on
            // the same point. Nothing is shown when the shared object is null.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(BillingInfoFragment.getClsGoogleMap().getLatitude(), BillingInfoFragment
                            .getClsGoogleMap().getLongitude()), 6));
            mMap.addMarker(new MarkerOptions().position(
                    new LatLng(BillingInfoFragment.getClsGoogleMap().getLatitude(), BillingInfoFragment
                            .getClsGoogleMap().getLongitude())).draggable(true));
        }
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        LatLng dragPosition = marker.getPosition();
        Utility.log("Marker ", marker.getId() + " DragEnd : " + dragPosition.latitude + "  " + dragPosition.longitude);
        // Writes into the same shared object that addMarkerToMap read, so the new position stays
        // there after this activity finishes.
        BillingInfoFragment.getClsGoogleMap().setLatitude(dragPosition.latitude);
        BillingInfoFragment.getClsGoogleMap().setLongitude(dragPosition.longitude);
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Only the camera moves; the marker and the stored coordinates stay where they were.
        mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.imgBack:
            finish();
            break;
        // The header's share icon is reused here to open the map-type chooser.
        case R.id.imgShare:
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
            break;
        }
    }

    /**
     * Add order fixes the dialog positions: 0 normal ("1"), 1 hybrid ("4"), 2 satellite ("2").
     */
    private void setMapTypeData(ArrayList<ClsUserType> userTypes) {
        ClsUserType mapTypeNormal = new ClsUserType();
        mapTypeNormal.setUserId("1");
        mapTypeNormal.setChecked(false);
        mapTypeNormal.setUserName(getString(R.string.normal));
        mapTypeNormal.setUserDescription("");
        userTypes.add(mapTypeNormal);

        ClsUserType mapTypeHybrid = new ClsUserType();
        mapTypeHybrid.setUserId("4");
        mapTypeHybrid.setChecked(false);
        mapTypeHybrid.setUserName(getString(R.string.hybrid));
        mapTypeHybrid.setUserDescription("");
        userTypes.add(mapTypeHybrid);

        ClsUserType mapTypeSatellite = new ClsUserType();
        mapTypeSatellite.setUserId("2");
        mapTypeSatellite.setChecked(false);
        mapTypeSatellite.setUserName(getString(R.string.satellite));
        mapTypeSatellite.setUserDescription("");
        userTypes.add(mapTypeSatellite);
    }

    /**
     * Title-less dialog whose list rows report clicks to onItemClick through this activity.
     */
    private Dialog initializeMapTypeDialog(UserTypeListAdapter userTypeListAdapter) {
        Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_user_type);

        ((TextView) dialog.findViewById(R.id.txtSelectUser)).setText(R.string.select_map_type);
        ListView lstUserType = (ListView) dialog.findViewById(R.id.lstUserType);
        lstUserType.setAdapter(userTypeListAdapter);
        lstUserType.setOnItemClickListener(this);
        return dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The click position indexes mapTypes directly, because the adapter shows that same list
        // in the same order.
        setMapType(Integer.parseInt(mapTypes.get(position).getUserId()), position);
    }
}
