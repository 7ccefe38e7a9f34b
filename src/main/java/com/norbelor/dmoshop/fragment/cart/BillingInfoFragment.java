/*
 * Runs the address and shipping-method steps of checkout inside one fragment. Each step is sent to
 * the server through BaseAsyncTask with a request code, which doBackGround uses to pick the JSON
 * parser and onTaskComplete uses to pick the next screen. A signed-in user picks from saved
 * addresses drawn as rows whose tags carry their list index. Guest and register-and-checkout users
 * fill the form directly, and register-and-checkout users are signed up before the address is
 * sent. Click handlers set the shared fields isFrom and addressListPosition before a request reads
 * them, so the order of those assignments and calls matters. Coordinates come from the fused
 * location provider through GetLocation, or from the map screen through the static ClsGoogleMap;
 * choosing a country loads its states, and choosing a state loads its cities.
 */
package com.norbelor.dmoshop.fragment.cart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.norbelor.dmoshop.ApplicationDMO;
import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.activity.CountryListActivity;
import com.norbelor.dmoshop.adapter.CityListAdapter;
import com.norbelor.dmoshop.adapter.StatesListAdapter;
import com.norbelor.dmoshop.fragment.activity.CartFragmentActivity;
import com.norbelor.dmoshop.fragment.activity.GoogleMapFragmentActivity;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.model.ClsAddress;
import com.norbelor.dmoshop.model.ClsBillingAddress;
import com.norbelor.dmoshop.model.ClsCountryList;
import com.norbelor.dmoshop.model.ClsGoogleMap;
import com.norbelor.dmoshop.model.ClsPaymentOptions;
import com.norbelor.dmoshop.model.ClsProvince;
import com.norbelor.dmoshop.model.ClsShippingMethod;
import com.norbelor.dmoshop.model.ClsStates;
import com.norbelor.dmoshop.network.AsyncTaskCompleteListener;
import com.norbelor.dmoshop.network.BaseAsyncTask;
import com.norbelor.dmoshop.network.ClsResponse;
import com.norbelor.dmoshop.utility.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Manages the user's addresses (add, edit, delete, list) and the billing, shipping
 *  and shipping method steps of the checkout screen. */
public class BillingInfoFragment extends Fragment implements KeyInterface, OnClickListener, 
AsyncTaskCompleteListener<ClsResponse>, OnItemClickListener, ConnectionCallbacks, OnConnectionFailedListener, LocationListener {

	private static final String TAG = BillingInfoFragment.class.getSimpleName();
	/**
	 * Set in onCreate from getActivity(). The tab colour helpers read their resources through it,
	 * so it must be set before goToAddressProcess runs there.
	 */
	private Context mContext = null;
	/** 1 = billing address step, 2 = shipping address step */
	int isFrom;

	/**
	 * The three step tabs. Their text colour is the only record of the current step: the colour
	 * helpers paint the current tab's text white, and clickBtnBillingInfo and clickBtnShippingInfo
	 * read it back.
	 */
	private Button btnBillingInfo = null, btnShippingInfo = null, btnShippingMethod = null;
	private LinearLayout linearLayoutInfo = null, linearLayoutMethod = null, linearMethodView = null;
	private LinearLayout linearRadioShipDiffAddress = null, linearRadioShipAddress = null, linearBillingAddress = null;
	private LinearLayout linearBillingAddressList = null, linearForm = null;
	private RelativeLayout relativeLocation = null, realativeChkBillingAddress = null;
	
	/**
	 * States of the chosen country and cities of the chosen state. setCountryAndStatesVisibility
	 * and setStatesRegionId replace these references, and the picker adapters are handed the
	 * current list again before each dialog opens.
	 */
	private  ArrayList<ClsStates> arrayListStates = new ArrayList<ClsStates>();
	private  ArrayList<ClsProvince> arrayListProvince = new ArrayList<ClsProvince>();
	/**
	 * chkShipAddress and chkDiffAddress are kept as an exclusive pair by onClick. chkShipAddress
	 * being checked is what lets setContinueAddressResponse skip the shipping address step.
	 */
	private CheckBox chkShipAddress = null, chkDiffAddress  = null, chkUseBillingAddress = null;
	private TextView txtShipToAddress = null, txtDiffAddress = null, txtLocation = null, txtBillingInfoContinue = null,
			txtShippingInfoContinue = null,txtShippingMethodContinue = null, txtLatitude = null, txtLongitude = null,
			txtCountry = null, txtAddNewAddress = null, txtStateRegion = null, txtProvince = null, 
			txtNoMethod = null, txtMethodDate = null, txtConfirmPassword = null, txtPassword = null;

	ScrollView scrollView = null;
	/**
	 * Each code is passed as the second execute argument and comes back in
	 * ClsResponse.getRequestCode, where doBackGround and onTaskComplete branch on it. The values
	 * must stay distinct or two replies would be routed alike.
	 */
	private int CALL_BILLING_ADDRESS = 101,CALL_ADD_NEW_BILLING_ADDRESS = 102, CALL_DELETE_NEW_BILLING_ADDRESS = 103,
			CALL_CONTINUE_WITH_BILLING_SHIPPING_ADDRESS = 104,
			CALL_SHIPPING_METHOD_LIST = 105,
			CALL_CONTINUE_WITH_SHIPPING_METHODS = 106,
			CALL_SIGN_UP = 107;
	/** Addresses of the user shown in the address list */
	private ArrayList<ClsBillingAddress> billingAddresses = new ArrayList<ClsBillingAddress>();
	
	/**
	 * Request code for the country picker. updateResult handles results carrying this value; any
	 * other code falls through its default branch.
	 */
	public static final int RESPONSE_CODE_COUNTRY 		=  10000;
	
	private EditText edtFirstName = null, edtLastName = null, edtCompany = null, edtEmailAddress = null,
			edtAddress = null, edtAddressTwo = null, edtProvince = null, edtStateRegion = null,
			edtCity = null, edtZipCode = null, edtTelephone = null, edtFax = null, edtComments = null, edtPwd = null,
			edtConfirmPwd = null;
	
	/**
	 * Built once in initControls and reused. Item clicks in both lists arrive at onItemClick,
	 * which tells them apart by the list view's id.
	 */
	private Dialog dialogStates = null, dialogCities = null ;
	private StatesListAdapter statesAdapter = null ;
	private CityListAdapter citiesAdapter = null;
	
	/**
	 * regionId and stateCode are filled by setStatesRegionId and sent only while the state picker
	 * is visible. countryId is filled by setCountryAndStatesVisibility and also goes into the
	 * sign-up request. cityId and cityName are set by setProvince.
	 */
	private String regionId = "", stateCode = "", countryId="", cityId =  "", cityName = "";
	/**
	 * An address position of -1 means the form holds a new address, so the add/edit request sends
	 * addressid "0". deleteAddressPosition carries the row index from the confirm dialog to the
	 * delete reply, where that entry is removed.
	 */
	private int deleteAddressPosition = 0, addressListPosition  = -1, billingAddressPosition = -1, shippingAddressPosition = -1;
	/**
	 * A guest's addresses are kept here rather than in billingAddresses, so the tab handlers can
	 * refill the form without an address list. A null value makes setFormData show an empty form.
	 */
	private ClsBillingAddress guestUserBillingAddress = null, guestUserShippingAddress = null;

	/**
	 * The delivery date sent with the shipping method. It is set from the server's shipping_date
	 * and overwritten by the date picked, and by the shown date text each time the picker opens.
	 */
	private String shippingDate = "";
	
	/** Shipping methods offered by the server */
	private ArrayList<ClsShippingMethod> clsShippingMethods = new ArrayList<ClsShippingMethod>();
	/**
	 * Container that setShippingMethodsFromResponse empties and refills with one inflated row per
	 * method.
	 */
	private LinearLayout linearShippingMethods = null;
	/**
	 * Replaced with a fresh list by each successful continue-with-shipping-method reply and handed
	 * to PaymentInfoFragment.
	 */
	private ArrayList<ClsPaymentOptions> paymentOptions = new ArrayList<ClsPaymentOptions>();
	
	/**
	 * When both of these are visible, checkAddressValidation also checks the password fields.
	 * setFormData shows them only on the billing step of register-and-checkout.
	 */
	FrameLayout frmEdtPassword = null, frmEdtConfirmePassword = null;
	ImageView imgLocationProgress = null, imgLocationPin = null;	
	/**
	 * Rebuilt for every location lookup by buildGoogleApiClient. onConnected and
	 * onConnectionSuspended act on whichever client is current.
	 */
	protected GoogleApiClient mGoogleApiClient = null;
    protected Location mLastLocation;
    /**
     * Created and started in GetLocation.onPreExecute and cancelled in onConnected. A connection
     * callback arriving before any GetLocation run would find it null.
     */
    Animation animRotation = null;
    /**
     * Set when the user opens the system location settings from the alert. The next onResume
     * clears it and starts a new lookup.
     */
    boolean isSettingDialoge = false;
    /**
     * Static, so it belongs to the class rather than to one fragment instance. onConnected writes
     * the device location into it, and onResume copies it to the form after the map screen
     * returns.
     */
    private static ClsGoogleMap clsGoogleMap = new ClsGoogleMap();
    /**
     * Set when the map screen is opened; the next onResume copies the shared map coordinates into
     * the latitude and longitude fields and clears it.
     */
    private boolean isFromGoogleMap = false;
	/**
	 * Read from preferences in onCreate. setItemTextView uses it to choose name order and which
	 * side the comma separators go on.
	 */
	int languageSelected =  LANGUAGE_ENGLISH;
	
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public BillingInfoFragment(){}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored before goToAddressProcess below, which needs the context for tab colours.
		mContext = getActivity();
		languageSelected =  ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
		// A signed-in user (neither register-and-checkout nor guest) starts at the address list.
		// Views do not exist yet at this point, but setTextColor and setButtons skip null buttons,
		// and with an empty list goToAddressProcess only sends the fetch request.
		if(!CheckOutInfoFragment.isRegisterAndCheckout && !CheckOutInfoFragment.isGuestUser){
			isFrom = IS_FROM_BILLING_ADDRESS;
			goToAddressProcess();
		}
	}

	/**
	 * Puts register-and-checkout and guest users on a new billing address. A position of -1 is
	 * copied into billingAddressPosition, and setFormData(null) prefills the form from
	 * preferences.
	 */
	private void checkUserTypeInCheckOutAndSetFormData() {
		if(CheckOutInfoFragment.isRegisterAndCheckout){
			isFrom = IS_FROM_BILLING_ADDRESS;
			addressListPosition = -1;
			setAddressListPositionForTabClick();
			setFormData(null);
		}else if(CheckOutInfoFragment.isGuestUser){
			isFrom = IS_FROM_BILLING_ADDRESS;
			addressListPosition = -1;
			setAddressListPositionForTabClick();
			setFormData(null);
		}
	}	
	@Override
	public void onDetach() {
		super.onDetach();		
	}
	
	/**
	 * Tells the host activity that this fragment is the one on top.
	 */
	@Override
	public void onStart() {
		super.onStart();
		((CartFragmentActivity)getActivity()).setCurrentTopFragment(FRAGMENT_NAME_BILLING_INFO);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
       // Views are looked up later, in onActivityCreated, through getView().
       View root = inflater.inflate(R.layout.fragment_billing_info, container, false);
 
       return root;
    }	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initControls must run before checkUserTypeInCheckOutAndSetFormData, which writes into
		// the form views it finds.
		super.onActivityCreated(savedInstanceState);
		Utility.log(TAG, "onActivity for result");
		initControls(getView());
		checkUserTypeInCheckOutAndSetFormData();
	}
	
	/**
	 * Sets up the host toolbar, finds every view, registers this fragment as the click listener
	 * and builds the state and province dialogs. txtAddNewAddress stays hidden until
	 * goToAddressProcess shows the address list.
	 */
	private void initControls(View root) {
		((CartFragmentActivity)getActivity()).setTextViewTextAndVisibility(true,getActivity().getString(R.string.my_shopping_cart));
		((CartFragmentActivity)getActivity()).setButtonBackVisibility(true);
		((CartFragmentActivity)getActivity()).setButtonShareVisibility(false);
		((CartFragmentActivity)getActivity()).setButtonLogoVisibility(false);

		scrollView = (ScrollView)root.findViewById(R.id.scrollView);
		linearBillingAddress = (LinearLayout) root.findViewById(R.id.linearBillingAddress);
		linearForm = (LinearLayout) root.findViewById(R.id.linearForm);
		linearBillingAddressList = (LinearLayout) root.findViewById(R.id.linearBillingAddressList);
		txtAddNewAddress = (TextView) root.findViewById(R.id.txtAddNewAddress);
		txtAddNewAddress.setOnClickListener(this);
		txtAddNewAddress.setVisibility(View.GONE);
		
		txtStateRegion = (TextView) root.findViewById(R.id.txtStateRegion);
		txtStateRegion.setOnClickListener(this);
		
		txtProvince = (TextView) root.findViewById(R.id.txtProvince);
		txtProvince.setOnClickListener(this);
		
		txtNoMethod = (TextView) root.findViewById(R.id.txtNoMethod);
		txtMethodDate = (TextView) root.findViewById(R.id.txtMethodDate);
		txtMethodDate.setOnClickListener(this);
		
		edtComments = (EditText) root.findViewById(R.id.edtComments);
		txtConfirmPassword = (TextView) root.findViewById(R.id.txtConfirmPassword);
		txtPassword = (TextView) root.findViewById(R.id.txtPassword);
		
		frmEdtPassword = (FrameLayout) root.findViewById(R.id.frmEdtPassword);
		frmEdtConfirmePassword = (FrameLayout) root.findViewById(R.id.frmEdtConfirmPassword);
		
		edtPwd = (EditText)root.findViewById(R.id.edtPassword);
		edtConfirmPwd = (EditText)root.findViewById(R.id.edtConfirmPassword);
		
		edtFirstName  = (EditText)root.findViewById(R.id.edtFirstName);
		edtLastName = (EditText)root.findViewById(R.id.edtLastName);
		edtCompany = (EditText)root.findViewById(R.id.edtCompany);
		edtEmailAddress = (EditText)root.findViewById(R.id.edtEmailAddress);
		edtAddress = (EditText)root.findViewById(R.id.edtAddress);
		edtAddressTwo = (EditText)root.findViewById(R.id.edtAddressTwo);
		edtProvince = (EditText)root.findViewById(R.id.edtProvince);
		edtCity = (EditText)root.findViewById(R.id.edtCity);
		edtStateRegion = (EditText)root.findViewById(R.id.edtStateRegion);
		edtZipCode = (EditText)root.findViewById(R.id.edtZipCode);
		edtTelephone = (EditText)root.findViewById(R.id.edtTelephone);
		edtFax = (EditText)root.findViewById(R.id.edtFax);
		txtCountry = (TextView)root.findViewById(R.id.txtCountry);
		FrameLayout frmSelectCountry = (FrameLayout) root.findViewById(R.id.frmSelectCountry);
		frmSelectCountry.setOnClickListener(this);
		
		chkShipAddress = (CheckBox) root.findViewById(R.id.chkShipAddress);
		chkShipAddress.setOnClickListener(this);
		
		chkDiffAddress = (CheckBox) root.findViewById(R.id.chkDiffAddress);
		chkDiffAddress.setOnClickListener(this);
		
		txtShipToAddress = (TextView) root.findViewById(R.id.txtShipToAddress);
		txtShipToAddress.setOnClickListener(this);
		
		txtDiffAddress = (TextView) root.findViewById(R.id.txtDiffAddress);
		txtDiffAddress.setOnClickListener(this);
		
		btnBillingInfo = (Button) root.findViewById(R.id.btnBillingInfo);
		btnBillingInfo.setOnClickListener(this);
		
		btnShippingInfo = (Button) root.findViewById(R.id.btnShippingInfo);
		btnShippingInfo.setOnClickListener(this);
		
		btnShippingMethod = (Button) root.findViewById(R.id.btnShippingMethod);
		btnShippingMethod.setOnClickListener(this);
		
		linearLayoutInfo = (LinearLayout)root.findViewById(R.id.layoutInfo);
		linearLayoutMethod = (LinearLayout)root.findViewById(R.id.linearLayoutMethod);
		linearMethodView = (LinearLayout)root.findViewById(R.id.linearMethodView);
		linearRadioShipDiffAddress = (LinearLayout) root.findViewById(R.id.linearRadioShipDiffAddress);
		linearRadioShipAddress = (LinearLayout) root.findViewById(R.id.linearRadioShipAddress);
		relativeLocation = (RelativeLayout) root.findViewById(R.id.relativeLocation);
		realativeChkBillingAddress = (RelativeLayout) root.findViewById(R.id.realativeChkBillingAddress);
		txtLocation = (TextView) root.findViewById(R.id.txtLocation);
		
		txtBillingInfoContinue = (TextView) root.findViewById(R.id.txtBillingInfoContinue);
		txtBillingInfoContinue.setOnClickListener(this);
		
		txtShippingInfoContinue = (TextView) root.findViewById(R.id.txtShippingInfoContinue);
		txtShippingInfoContinue.setOnClickListener(this);
		
		txtShippingMethodContinue = (TextView) root.findViewById(R.id.txtShippingMethodContinue);
		txtShippingMethodContinue.setOnClickListener(this);
		
		imgLocationProgress = (ImageView) root.findViewById(R.id.imgLocationProgress);
		imgLocationProgress.setOnClickListener(this);
		imgLocationPin = (ImageView) root.findViewById(R.id.imgLocationPin);
		imgLocationPin.setOnClickListener(this);
		txtLatitude = (TextView) root.findViewById(R.id.txtLatitude);
		txtLongitude = (TextView) root.findViewById(R.id.txtLongitude);
		
		// The adapter starts with the current, still empty, states list. onClick hands it the
		// latest list before each show, because setArrayListStates swaps the list object.
		statesAdapter = new StatesListAdapter(getActivity(), getArrayListStates());
		dialogStates = initializeStatesDialog(statesAdapter);
		
		citiesAdapter = new CityListAdapter(getActivity(), getArrayListProvince());
		dialogCities = initializeProvinceDialog(citiesAdapter);
		
		chkUseBillingAddress = (CheckBox) root.findViewById(R.id.chkUseBillingAddress);
		TextView txtChkUseBillingAddress = (TextView) root.findViewById(R.id.txtChkUseBillingAddress);
		txtChkUseBillingAddress.setOnClickListener(this);

		linearShippingMethods = (LinearLayout)root.findViewById(R.id.linearShippingMethods);
	}

	/**
	 * One handler for every clickable view, dispatched by id. Rows of the address list and of the
	 * shipping methods carry a tag that identifies the clicked item.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgLocationProgress:
			// Restarts the location lookup: the spinner animation starts, then a new location
			// client connects.
			new GetLocation().execute();
			break;
		case R.id.frmSelectCountry:
			startCountryListActivity();
		break;
		case R.id.btnBillingInfo:
			clickBtnBillingInfo();
		break;
		case R.id.btnShippingInfo:
			clickBtnShippingInfo();
		break;
		case R.id.txtAddNewAddress:
			// Opens an empty form for a new address in the current step. The -1 is also copied
			// into that step's position slot.
			addressListPosition  = -1;
			setAddressListPositionForTabClick();
			setFormData(null);
		break;
		case R.id.imgLocationPin:
			// Set before leaving so that onResume copies the shared map coordinates into the form
			// on return. Request code 11 is not one of the codes updateResult handles.
			isFromGoogleMap = true;
			Intent intent = new Intent(getActivity(), GoogleMapFragmentActivity.class);
	        getActivity().startActivityForResult(intent, 11);
		break;
		case R.id.txtStateRegion:
			// Hands the adapter the current states list before showing, since the chosen country
			// may have replaced it.
			statesAdapter.setStates(getArrayListStates());
			statesAdapter.notifyDataSetChanged();
			dialogStates.show();
		break;
		case R.id.txtProvince:
			// Same refresh for the cities of the chosen state.
			citiesAdapter.setCities(getArrayListProvince());
			citiesAdapter.notifyDataSetChanged();
			dialogCities.show();
		break;
		case R.id.chkShipAddress:
		case R.id.txtShipToAddress:
			// A CheckBox toggles itself before onClick runs, so clicking an already checked box
			// clears it; the check below turns it back on. For example, ship-here checked,
			// clicked: it becomes unchecked, chkDiffAddress is cleared, and ship-here is set
			// checked again.
			chkDiffAddress.setChecked(false);
			if(!chkShipAddress.isChecked())
				chkShipAddress.setChecked(true);
			break;
		case R.id.chkDiffAddress:
		case R.id.txtDiffAddress:
			chkShipAddress.setChecked(false);
			if(!chkDiffAddress.isChecked())
				chkDiffAddress.setChecked(true);
			break;
		case R.id.txtChkUseBillingAddress:
			// The label is a separate view, so it toggles the box by hand.
			chkUseBillingAddress.setChecked(!chkUseBillingAddress.isChecked());
			break;
		case R.id.txtBillingInfoContinue:
			isFrom = IS_FROM_BILLING_ADDRESS;
			// Nothing is sent until every field rule passes. For register-and-checkout the sign-up
			// goes first, and its reply triggers the address request in onTaskComplete.
			if(checkAddressValidation()){
				if(CheckOutInfoFragment.isRegisterAndCheckout){
					callSignUpWS();
				}else if(CheckOutInfoFragment.isGuestUser){
					String deviceId = Utility.getDeviceId(getActivity());
					// The device id is stored only when the preference holds no value yet. A
					// device id that is already saved is kept.
					if(!Utility.nullCheck(ApplicationDMO.preferenceData.getValueFromKey("deviceId")))
					ApplicationDMO.preferenceData.setValue("deviceId", deviceId);

					//there is no userid for guest user so empty it:
					ApplicationDMO.preferenceData.setValue("userid","");
					callAddEditAddressRequestWS();
				}else{
					callAddEditAddressRequestWS();
				}
			}
		break;
		case R.id.txtShippingInfoContinue:
			isFrom = IS_FROM_SHIPPING_ADDRESS;
			if(checkAddressValidation()){
				// The shipping step has no sign-up branch: every valid form goes straight to the
				// add/edit request with isFrom set to the shipping step.
				callAddEditAddressRequestWS();
			}
			break;
		case R.id.txtMethodDate:
			// A new dialog is built on each click, so it opens at the current field text or
			// shippingDate.
			DatePickerDialog datePickerDialog = initializeDatePickerDialog();
			if(datePickerDialog != null && !datePickerDialog.isShowing())
			datePickerDialog.show();
			break;
		case R.id.txtShippingMethodContinue:
			{
				// The method step cannot be left without a checked method. For example, with three
				// methods and none tapped, the alert is shown and no request goes out.
				boolean shippingMethodSelected = false;
				for (ClsShippingMethod clsShippingMethod : getShippingMethods()) {
					if(clsShippingMethod.isChecked()){
						shippingMethodSelected = true;
						break;
					}
				}
				Utility.log(TAG, "shipping method contunue click :: "+shippingMethodSelected);
				if(shippingMethodSelected){
					callContinueWithShippingMethodWS();
				}else{
					Utility.showAlert(getActivity().getString(R.string.please_select_a_shipping_method_), (Activity)mContext);
				}
			}
			break;
		case R.id.linearItemContinue:
		{
			// The tag was made by addLinearLayoutViews and holds the row index and the step in
			// effect when the list was drawn. The index is saved in that step's position slot
			// before the shared position is set.
			ClsAddress clsAddress = (ClsAddress) v.getTag();
			isFrom = clsAddress.getIsFrom();
			
			if(isFrom == IS_FROM_BILLING_ADDRESS){
				billingAddressPosition = clsAddress.getPosition();	
			}else{
				shippingAddressPosition = clsAddress.getPosition();
			}
			addressListPosition = clsAddress.getPosition();
			setAddressListPositionForTabClick();
			
			// Unchecked so that the continue request sends issameshipaddress "0", and so that
			// setContinueAddressResponse moves a billing choice on to the shipping address step
			// instead of the method step.
			chkShipAddress.setChecked(false);
			// Fills the form from the chosen entry and switches to the form view.
			// callContinueWithBillingShippingAddressRequestWS then reads the id at
			// addressListPosition.
			setFormData(getBillingAddresses().get(addressListPosition));
			callContinueWithBillingShippingAddressRequestWS();
		}
		break;
		case R.id.linearItemEdit:
			editBillingAddressClick(v);
			break;
		case R.id.linearItemDelete:
			// The delete row's tag is a plain Integer index, unlike the ClsAddress tag on the edit
			// and continue rows.
			AlertDialog alertDialog = addressDeleteDialog(getActivity(), v);
			alertDialog.show();
		break;
		case R.id.chkItemShippingMethod:
		case R.id.txtChkItemShippingMethod:
		{
			// The tag is the row index set by setShippingMethodsFromResponse. The loop below
			// rebuilds the list with only that index checked; for example, tapping index 2 of
			// three gives false, false, true. The rows are then redrawn.
			int pos = (Integer)v.getTag();
			ArrayList<ClsShippingMethod> clsShippingMethodsNew = new ArrayList<ClsShippingMethod>();
			for(int i=0; i<getShippingMethods().size(); i++){
				if(i == pos){
					ClsShippingMethod clsShippingMethod = getShippingMethods().get(i);
					clsShippingMethod.setChecked(true);
					clsShippingMethodsNew.add(clsShippingMethod);
					Utility.log("TAG", "===["+i+"]==>"+clsShippingMethod.isChecked());
				}else{
					ClsShippingMethod clsShippingMethod = getShippingMethods().get(i);
					clsShippingMethod.setChecked(false);
					clsShippingMethodsNew.add(clsShippingMethod);
				}
			}
			setShippingMethods(clsShippingMethodsNew);
			for(int i=0; i<getShippingMethods().size(); i++){
				ClsShippingMethod clsShippingMethod = getShippingMethods().get(i);
				Utility.log("TAG", "===["+i+"]==>"+clsShippingMethod.isChecked());
			}
			setShippingMethodsFromResponse();
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Copies addressListPosition into the position slot of the current step. A slot left at -1
	 * makes the matching tab handler ignore a signed-in user's click.
	 */
	private void setAddressListPositionForTabClick() {
		if(isFrom == IS_FROM_BILLING_ADDRESS){
			billingAddressPosition = addressListPosition;
		}else{
			shippingAddressPosition = addressListPosition;
		}
	}

	/**
	 * Chooses the picker's start date: the text shown in the date field if any, otherwise
	 * shippingDate, otherwise today. A string that does not parse as yyyy-MM-dd leaves the
	 * calendar at today.
	 */
	private DatePickerDialog initializeDatePickerDialog() {
		Calendar c = Calendar.getInstance();
		// Copying the field text into shippingDate means the shown date is also the one sent, even
		// before the user picks.
		if(txtMethodDate != null && Utility.nullCheck(txtMethodDate.getText().toString())){
			shippingDate = txtMethodDate.getText().toString().trim();
		}
		if(Utility.nullCheck(shippingDate)){
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

			try {
	            Date date =  format.parse(shippingDate);
	            c.setTime(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
		}
		// Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so no adjustment
		// is made here.
		DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), mDateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// Dates before today cannot be picked. The minimum is today's first moment, since a picker
		// showing today refuses a later minimum on the same day.
		Calendar calendarMinDate = Calendar.getInstance();
		calendarMinDate.set(calendarMinDate.get(Calendar.YEAR), calendarMinDate.get(Calendar.MONTH), calendarMinDate.get(Calendar.DATE), 0, 0, 0);
		calendarMinDate.set(Calendar.MILLISECOND, 0);
		datePickerDialog.getDatePicker().setMinDate(calendarMinDate.getTimeInMillis());

		Calendar calendarMaxDate = Calendar.getInstance(); 
		calendarMaxDate.set(Calendar.DATE, calendarMaxDate.get(Calendar.DATE) + 14);
		return datePickerDialog;
	}

	/**
	 * Receives the picked date. A date found to be in the past reopens the picker with a toast;
	 * any other date is shown and stored for sending.
	 */
	DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			long tomorrowMillis = System.currentTimeMillis() + (1 * 24 * 60 * 60 * 1000);
			Calendar calendar = Calendar.getInstance();
			// set(year, month, day) keeps the hour, minute and second of the moment getInstance
			// ran, so the check compares the picked day at that time of day with the current time.
			calendar.set(year, monthOfYear, dayOfMonth);
			if(calendar.getTimeInMillis() < System.currentTimeMillis()){
				// a past date was picked, ask again
				DatePickerDialog datePickerDialogTemp = initializeDatePickerDialog();
				if(datePickerDialogTemp != null && !datePickerDialogTemp.isShowing())
					datePickerDialogTemp.show();
				Utility.toast(getActivity(), getActivity().getString(R.string.please_pick_a_valid_date_));
			}else{
				// monthOfYear is zero-based, hence the +1. Month and day pass through
				// Utility.checkDigit and are joined in year-month-day order, the order that
				// initializeDatePickerDialog parses back.
				String date = (year) + "-" + (Utility.checkDigit(monthOfYear + 1)) + "-" + (Utility.checkDigit(dayOfMonth));
				txtMethodDate.setText(date);
				shippingDate = date;
			}
		}
	};

	/**
	 * The dialog changes nothing locally. Yes reads the row index into deleteAddressPosition and
	 * sends the delete request; the entry is removed from the list only when the server confirms.
	 */
	public AlertDialog addressDeleteDialog(final Activity activity, final View v) {
		AlertDialog alertDialog = new AlertDialog.Builder(activity)
		.setTitle(activity.getString(R.string.app_name))
		.setMessage(activity.getString(R.string.are_you_sure_you_want_to_delete_address_))
		.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteAddressPosition = (Integer) v.getTag();
				Utility.log(TAG, "size : " + getBillingAddresses().size());
				callDeleteBillingAddressRequestWS(getBillingAddresses().get(deleteAddressPosition));
			}
		})
		.setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		})
		.create();
		return alertDialog;
	}

	/**
	 * Reuses the dialog_user_type layout, so its list id is lstUserType, and onItemClick treats
	 * clicks on that list as a state choice.
	 */
	private Dialog initializeStatesDialog(StatesListAdapter statesListAdapter) {
		Dialog dialog = new Dialog(getActivity());

		// requestFeature must be called before setContentView; in the other order the window
		// throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_user_type);

		TextView txtSelectUser = (TextView) dialog.findViewById(R.id.txtSelectUser);
		txtSelectUser.setText(R.string.state_province);

		ListView lstStates = (ListView) dialog.findViewById(R.id.lstUserType);
		lstStates.setAdapter(statesListAdapter);

		lstStates.setOnItemClickListener(this);
		return dialog;
	}
	
	/**
	 * Same construction for cities. Its list id lstCities sends item clicks to setProvince.
	 */
	private Dialog initializeProvinceDialog(CityListAdapter cityListAdapter) {
		Dialog dialog = new Dialog(getActivity());

		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_cities);

		TextView txtSelectUser = (TextView) dialog.findViewById(R.id.txtSelectUser);
		txtSelectUser.setText(R.string.province);

		ListView lstCities = (ListView) dialog.findViewById(R.id.lstCities);
		lstCities.setAdapter(cityListAdapter);
		
		lstCities.setOnItemClickListener(this);
		return dialog;
	}
	
	/**
	 * Started from the activity, so the result reaches the activity rather than this fragment.
	 * updateResult is the method that applies it to the form.
	 */
	private void startCountryListActivity() {
		Intent intent = new Intent(getActivity(), CountryListActivity.class);
		getActivity().startActivityForResult(intent, RESPONSE_CODE_COUNTRY);
	}
	
	/**
	 * Opens the chosen saved address in the form for editing. The row's own step is only logged;
	 * the position goes into the slot of the current isFrom, and a later save replaces the entry
	 * at that index.
	 */
	private void editBillingAddressClick(View v) {
		ClsAddress clsAddress = (ClsAddress) v.getTag();
		addressListPosition = clsAddress.getPosition();
		int isFromAddress = clsAddress.getIsFrom();
		Utility.log(TAG, "size : " + getBillingAddresses().size()	+ "\nisFromAddress : " + isFromAddress);
		Utility.log(TAG, "isFromAddress is same : " + isFromAddress + " == " + isFrom);
		setAddressListPositionForTabClick();
		ClsBillingAddress objBillingAddress	= getBillingAddresses().get(addressListPosition);
		setFormData(objBillingAddress);
	}
	
	/**
	 * Sets the form up for the current step, then fills it from the given address, or from the
	 * stored profile when the address is null. Billing shows the same/different-address choice,
	 * and shows passwords only for register-and-checkout; shipping shows the use-billing box
	 * instead.
	 */
	private void setFormData(ClsBillingAddress objBillingAddress) {
		if(isFrom == IS_FROM_BILLING_ADDRESS){
			if(CheckOutInfoFragment.isRegisterAndCheckout){
				txtPassword.setVisibility(View.VISIBLE);
				frmEdtPassword.setVisibility(View.VISIBLE);
				txtConfirmPassword.setVisibility(View.VISIBLE);
				frmEdtConfirmePassword.setVisibility(View.VISIBLE);
			}else{
				txtPassword.setVisibility(View.GONE);
				frmEdtPassword.setVisibility(View.GONE);
				txtConfirmPassword.setVisibility(View.GONE);
				frmEdtConfirmePassword.setVisibility(View.GONE);
			}
			txtBillingInfoContinue.setVisibility(View.VISIBLE);
			txtShippingInfoContinue.setVisibility(View.GONE);
			linearRadioShipDiffAddress.setVisibility(View.VISIBLE);
			linearRadioShipAddress.setVisibility(View.VISIBLE);
			txtLocation.setVisibility(View.VISIBLE);
			relativeLocation.setVisibility(View.VISIBLE);
			realativeChkBillingAddress.setVisibility(View.GONE);
			setBillingAddressInnerTabBackgroundAndTextColor();
		}else{
			txtBillingInfoContinue.setVisibility(View.GONE);
			txtShippingInfoContinue.setVisibility(View.VISIBLE);
			linearRadioShipDiffAddress.setVisibility(View.GONE);
			linearRadioShipAddress.setVisibility(View.GONE);
			txtLocation.setVisibility(View.VISIBLE);
			relativeLocation.setVisibility(View.VISIBLE);
			realativeChkBillingAddress.setVisibility(View.VISIBLE);
			setShippingAddressInnerTabBackgroundAndTextColor();
		}
		
		//call google api for location
		
		if(objBillingAddress == null){
			new GetLocation().execute();
		}else if(objBillingAddress != null && !Utility.nullCheck(objBillingAddress.getLatitude())){
			new GetLocation().execute();
		}
		scrollView.scrollTo(scrollView.getTop(), 0);
		linearLayoutInfo.setVisibility(View.VISIBLE);
		linearLayoutMethod.setVisibility(View.GONE);
		linearBillingAddress.setVisibility(View.GONE);
		linearForm.setVisibility(View.VISIBLE);
		
		// The order below matters: setCountryAndStatesVisibility loads the country's states before
		// getStatesPosition searches them, and setStatesRegionId loads the state's cities before
		// getProvincePosition searches those. Passing true keeps the texts filled in just above.
		if(objBillingAddress != null){
			txtLatitude.setText(objBillingAddress.getLatitude());
			txtLongitude.setText(objBillingAddress.getLongitude());
			edtFirstName.setText(objBillingAddress.getFirstName());
			edtLastName.setText(objBillingAddress.getLastName());
			edtCompany.setText((Utility.nullCheck(objBillingAddress.getCompany())) ? objBillingAddress.getCompany() : "");
			edtEmailAddress.setText((Utility.nullCheck(objBillingAddress.getEmail())) ? objBillingAddress.getEmail() : "");
			edtAddress.setText(objBillingAddress.getStreet1());
			edtAddressTwo.setText(Utility.nullCheck(objBillingAddress.getStreet2()) ? objBillingAddress.getStreet2() : "");
			edtCity.setText(objBillingAddress.getCity());
			edtZipCode.setText(Utility.nullCheck(objBillingAddress.getPostCode()) ? objBillingAddress.getPostCode() : "");
			edtStateRegion.setText((Utility.nullCheck(objBillingAddress.getStateName())) ? objBillingAddress.getStateName() : "");
			edtProvince.setText((Utility.nullCheck(objBillingAddress.getProvince())) ? objBillingAddress.getProvince() : "");
			edtTelephone.setText(objBillingAddress.getTelephone());
			edtFax.setText(Utility.nullCheck(objBillingAddress.getFax()) ? objBillingAddress.getFax() : "");
			txtCountry.setText(objBillingAddress.getCountryName());
			txtStateRegion.setText((Utility.nullCheck(objBillingAddress.getStateName())) ? objBillingAddress.getStateName() : "");
			txtProvince.setText((Utility.nullCheck(objBillingAddress.getProvince())) ? objBillingAddress.getProvince() : "");
			this.countryId = objBillingAddress.getCountryId();
			setCountryAndStatesVisibility(getCountryPosition(objBillingAddress.getCountryId()), true);
			setStatesRegionId(getStatesPosition(objBillingAddress.getRegion()), true);
			setProvince(getProvincePosition(objBillingAddress.getProvince()), true);
		}else{
			txtLatitude.setText("");
			txtLongitude.setText("");
			edtFirstName.setText(ApplicationDMO.preferenceData.getValueFromKey("firstname"));
			edtLastName.setText(ApplicationDMO.preferenceData.getValueFromKey("lastname"));
			edtCompany.setText("");
			String email = ApplicationDMO.preferenceData.getValueFromKey("email");
			edtEmailAddress.setText(Utility.nullCheck(email) ? email.trim() : "");
			edtAddress.setText("");
			edtAddressTwo.setText("");
			txtProvince.setText("");
			edtProvince.setText("");
			edtCity.setText("");
			edtStateRegion.setText("");
			txtStateRegion.setText("");
			edtZipCode.setText("");
			edtTelephone.setText(ApplicationDMO.preferenceData.getValueFromKey("mobilenumber"));
			edtFax.setText("");
			txtCountry.setText("");
			setCountryAndStatesVisibility(getCountryPosition("OM"), false);
		}
	}

	/**
	 * Shipping step: the shipping tab gets white text and the other two get the billing-info
	 * colour, with backgrounds set to match.
	 */
	private void setShippingAddressInnerTabBackgroundAndTextColor() {
		setTextColor(mContext.getResources().getColor(R.color.text_color_billing_info), 
							mContext.getResources().getColor(android.R.color.white), 
								mContext.getResources().getColor(R.color.text_color_billing_info));
		setButtons(mContext.getResources().getColor(R.color.text_color_user_name),
						mContext.getResources().getColor(R.color.text_color_product_title),
							mContext.getResources().getColor(R.color.text_color_user_name));
	}

	/**
	 * Billing step: the billing tab gets white text. Neither back tab reacts to clicks while this
	 * step is current.
	 */
	private void setBillingAddressInnerTabBackgroundAndTextColor() {
		setTextColor(mContext.getResources().getColor(android.R.color.white), 
				mContext.getResources().getColor(R.color.text_color_billing_info), 
					mContext.getResources().getColor(R.color.text_color_billing_info));
		setButtons(mContext.getResources().getColor(R.color.text_color_product_title),
							mContext.getResources().getColor(R.color.text_color_user_name),
								mContext.getResources().getColor(R.color.text_color_user_name));
	}

	/**
	 * Returns the index of the first country whose code matches, ignoring case. No match or an
	 * empty list gives 0, so an unknown code selects the first country.
	 */
	private int getCountryPosition(String countryCode) {
		int cntryPossition = 0;
		for(int i=0; i<ApplicationDMO.countryLists.size(); i++){
			ClsCountryList clsCountryList = ApplicationDMO.countryLists.get(i);
			if(clsCountryList.getCountryCode().equalsIgnoreCase(countryCode)){
				cntryPossition = i;
				break;
			}
		}
		return cntryPossition;
	}
		
	/**
	 * Looks for the value first among state codes, then among state names. Because 0 means both a
	 * match at index 0 and no match, the name pass also runs after a code hit at 0; for example,
	 * with states A and B, a code hit on A leads to the name search, which keeps 0 unless a name
	 * matches.
	 */
	private int getStatesPosition(String stateCode) {
		int statePosition = 0;
		if(getArrayListStates() != null && getArrayListStates().size() > 0){

			
			for(int i=0; i<getArrayListStates().size(); i++){
				ClsStates clsStates = getArrayListStates().get(i);
				if(clsStates.getStateCode().equalsIgnoreCase(stateCode)){
					statePosition = i;
					break;
				}
			}
		}
		if(statePosition == 0 && getArrayListStates() != null && getArrayListStates().size() > 0){
			for(int i=0; i<getArrayListStates().size(); i++){
				ClsStates clsStates = getArrayListStates().get(i);
				if(clsStates.getStateName().equalsIgnoreCase(stateCode)){
					statePosition = i;
					break;
				}
			}
		}
		Utility.log(TAG, "State Pos : " + statePosition);
		return statePosition;
	}

	/**
	 * Same two-pass search over the cities, first by id and then by name, with 0 returned when
	 * nothing matches. It is given the saved address's province, which holds the server's city
	 * field.
	 */
	private int getProvincePosition(String cityName) {
		int cityPosition = 0;
		if(getArrayListProvince() != null && getArrayListProvince().size() > 0){

			
			for(int i=0; i<getArrayListProvince().size(); i++){
				ClsProvince clsCity = getArrayListProvince().get(i);
				if(clsCity.getCityId().equalsIgnoreCase(cityName)){
					cityPosition = i;
					break;
				}
			}
		}
		if(cityPosition == 0 && getArrayListProvince() != null && getArrayListProvince().size() > 0){
			for(int i=0; i<getArrayListProvince().size(); i++){
				ClsProvince clsCity = getArrayListProvince().get(i);
				if(clsCity.getCityName().equalsIgnoreCase(cityName)){
					cityPosition = i;
					break;
				}
			}
		}
		Utility.log(TAG, "Province Pos : " + cityPosition);
		return cityPosition;
	}
	
	/**
	 * Concatenating with "" turns each double into its Double.toString form, which is what ends up
	 * in the request.
	 */
	public void setLatitudeAndLongitude(ClsGoogleMap clsGoogleMap) {
		txtLatitude.setText(""+clsGoogleMap.getLatitude());
		txtLongitude.setText(""+clsGoogleMap.getLongitude());
	}
	
	/**
	 * Hands the payment options and the checked shipping method to the payment screen. The
	 * selection handler leaves at most one method checked, so the first checked one found is that
	 * one; if none is checked, no method is set.
	 */
	private void switchPaymentInfoFragment() {
		PaymentInfoFragment paymentInfoFragment = new PaymentInfoFragment();
		
		paymentInfoFragment.setPaymentOptions(getPaymentOptions());
		for (ClsShippingMethod clsShippingMethod : getShippingMethods()) {
			if(clsShippingMethod.isChecked()){
				paymentInfoFragment.setClsShippingMethod(clsShippingMethod);
				break;
			}
		}
		((CartFragmentActivity)getActivity()).addFragment(paymentInfoFragment, null,true, String.valueOf(FRAGMENT_NAME_PAYMENT_INFO));
	}
	
	/**
	 * The view switches before the list arrives; the method rows are drawn later, when
	 * onTaskComplete handles CALL_SHIPPING_METHOD_LIST. The method tab gets white text, which
	 * enables both back tabs.
	 */
	private void goToShippingMethodProcess(){
		callShippingMethodListRequestWS();

		scrollView.scrollTo(scrollView.getTop(), 0);
		setTextColor(mContext.getResources().getColor(R.color.text_color_billing_info), 
				mContext.getResources().getColor(R.color.text_color_billing_info), 
					mContext.getResources().getColor(android.R.color.white));
		setButtons(mContext.getResources().getColor(R.color.text_color_user_name),
						mContext.getResources().getColor(R.color.text_color_user_name),
							mContext.getResources().getColor(R.color.text_color_product_title));
		linearLayoutInfo.setVisibility(View.GONE);
		linearLayoutMethod.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Acts only while the shipping or method tab is current. Guests get the form refilled from
	 * their saved billing address, and signed-in users get the address list, but only after a
	 * billing position has been recorded.
	 */
	private void clickBtnBillingInfo() {
		int shippingMethodTabTextColor = btnShippingMethod.getCurrentTextColor();
		int shippingInfoTabTextColor = btnShippingInfo.getCurrentTextColor();
		Utility.log(TAG, "--color : " + shippingMethodTabTextColor + " == -1");
		// a white tab text (-1) means that step has been reached
		if(shippingInfoTabTextColor == -1 || shippingMethodTabTextColor == -1){
			Utility.log(TAG, "clickBtnBillingInfo");
			if(CheckOutInfoFragment.isGuestUser){
				isFrom = IS_FROM_BILLING_ADDRESS;
				setFormData(guestUserBillingAddress);
			}else{
				Utility.log(TAG, "Billing address position : " + billingAddressPosition);
				if(billingAddressPosition != - 1){
					isFrom = IS_FROM_BILLING_ADDRESS;
					goToAddressProcess();
				}
			}
		}
	}
	
	/**
	 * Acts only while the method tab is current. The guest and signed-in branches work like the
	 * billing tab's, but for the shipping step.
	 */
	private void clickBtnShippingInfo() {
		int shippingMethodTabTextColor = btnShippingMethod.getCurrentTextColor();
		Utility.log(TAG, "--color : " + shippingMethodTabTextColor + " == -1");
		if(shippingMethodTabTextColor == -1){
			Utility.log(TAG, "clickBtnShippingInfo : " + CheckOutInfoFragment.isGuestUser);
			if(CheckOutInfoFragment.isGuestUser){
				Utility.log(TAG, "address size : " + getBillingAddresses().size());
				isFrom = IS_FROM_SHIPPING_ADDRESS;
				setFormData(guestUserShippingAddress);
			}else{
				Utility.log(TAG, "Shipping address position : " + shippingAddressPosition);
				if(shippingAddressPosition != - 1){
					isFrom = IS_FROM_SHIPPING_ADDRESS;
					goToAddressProcess();
				}
			}
		}
	}
	
	/**
	 * Colours go to the billing, shipping and method tabs in that order. The null checks let
	 * goToAddressProcess run from onCreate before the buttons exist.
	 */
	private void setTextColor(int color1, int color2, int color3) {
		if(btnBillingInfo != null)
			btnBillingInfo.setTextColor(color1);
		
		if(btnShippingInfo != null)
			btnShippingInfo.setTextColor(color2);

		if(btnShippingMethod != null)
			btnShippingMethod.setTextColor(color3);
	}

	private void setButtons(int color1, int color2, int color3) {
		if(btnBillingInfo != null)
			btnBillingInfo.setBackgroundColor(color1);
		
		if(btnShippingInfo != null)
			btnShippingInfo.setBackgroundColor(color2);

		if(btnShippingMethod != null)
			btnShippingMethod.setBackgroundColor(color3);
	}
	
	/**
	 * Every request method follows this pattern: a Hashtable of fields is passed to
	 * Utility.createJson under a request name, turned into form pairs and posted with this
	 * fragment as callback. Any exception is printed and swallowed, so no request or progress
	 * dialog appears.
	 */
	private void callGetBillingAddressRequestWS() {
		try {
			String userId = ApplicationDMO.preferenceData.getValueFromKey("userid");
			int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
			Hashtable<String, String> table = new Hashtable<String, String>();
				table.put("userid", userId);
				table.put("language_id", "" + languageId);
			
			String json = Utility.createJson(table, "billing_address");
				Utility.log(TAG, "Request : " + json);
	
				if (json != null && json.length() > 0) {
					BaseAsyncTask asyncTask = new BaseAsyncTask(getActivity());
					asyncTask.setGet(false);
					asyncTask.setmCallback(this);
					asyncTask.setParameters(Utility.getPairs(json.toString()));
					asyncTask.execute(new String[] { "https://www.shop.example/iphone/webservice/getbilling/",String.valueOf(CALL_BILLING_ADDRESS) });
					Utility.showProgress(null, getActivity());
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * userid is trimmed here, so a missing preference value would throw and end in the catch with
	 * nothing sent.
	 */
	private void callShippingMethodListRequestWS() {
		try {
			String deviceId = ApplicationDMO.preferenceData.getValueFromKey("deviceId");
			int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
			String userId = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();
			Hashtable<String, String> table = new Hashtable<String, String>();
				table.put("userid", userId);
				table.put("language_id", "" + languageId);
				table.put("deviceid", deviceId);
			
			String json = Utility.createJson(table, "shipping_method_list");
				Utility.log(TAG, "Request : "+ json);
	
				if (json != null && json.length() > 0) {
					BaseAsyncTask asyncTask = new BaseAsyncTask(getActivity());
					asyncTask.setGet(false);
					asyncTask.setmCallback(this);
					asyncTask.setParameters(Utility.getPairs(json.toString()));
					asyncTask.execute(new String[] { "https://www.shop.example/iphone/webservice/shippingmethodlist/",String.valueOf(CALL_SHIPPING_METHOD_LIST) });
					// Skips opening a second progress dialog when one is already open.
					if(!Utility.checkProgressOpen())
						Utility.showProgress(null, getActivity());
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Confirms a saved address for the current step. addressListPosition must index
	 * billingAddresses; -1 or any index past the end throws, ends in the catch, and nothing is
	 * sent. For example, after a signed-in user adds a third address, the position is 2.
	 */
	private void callContinueWithBillingShippingAddressRequestWS() {
		try {
			String deviceId = ApplicationDMO.preferenceData.getValueFromKey("deviceId");
			String userId = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();
			Hashtable<String, String> table = new Hashtable<String, String>();
				table.put("userid", userId);
				table.put("deviceid", deviceId);
				table.put("addressid", getBillingAddresses().get(addressListPosition).getCustomerAddressId());
				// continuefrom sends the step as its integer value, and issameshipaddress sends
				// "1" or "0" from the same-address box.
				table.put("continuefrom", "" + isFrom);
				table.put("issameshipaddress", (chkShipAddress.isChecked()) ? "1" : "0");
			
			String json = Utility.createJson(table, "continue_with_billing_shipping_address");
			Utility.log(TAG, "Request : " + json);
	
			if (json != null && json.length() > 0) {
				BaseAsyncTask asyncTask = new BaseAsyncTask(getActivity());
				asyncTask.setGet(false);
				asyncTask.setmCallback(this);
				asyncTask.setParameters(Utility.getPairs(json.toString()));
				asyncTask.execute(new String[] { "https://www.shop.example/iphone/webservice/continuewithbillingshippingaddress/",String.valueOf(CALL_CONTINUE_WITH_BILLING_SHIPPING_ADDRESS) });
				Utility.showProgress(null, getActivity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the checked method's code, the delivery date held in shippingDate and the trimmed
	 * comment, with "" when the comment is empty.
	 */
	private void callContinueWithShippingMethodWS() {
		try {
			String deviceId = ApplicationDMO.preferenceData.getValueFromKey("deviceId");
			int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
			String userId = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();
			Hashtable<String, String> table = new Hashtable<String, String>();
				table.put("userid", userId);
				table.put("language_id", "" + languageId);
				table.put("deviceid", deviceId);
				String shippingMethodCode = "";
				for (ClsShippingMethod clsShippingMethod : getShippingMethods()) {
					if(clsShippingMethod.isChecked()){
						shippingMethodCode = clsShippingMethod.getCode();
					}
				}
				table.put("shippingcode", shippingMethodCode);
				table.put("deliverydate", shippingDate);
				if(Utility.nullCheck(edtComments.getText().toString()))
					table.put("comment", edtComments.getText().toString().trim());
				else
					table.put("comment", "");
			
			
			String json = Utility.createJson(table, "continue_with_shipping_method");
			Utility.log(TAG, "Request : " + json);
	
			if (json != null && json.length() > 0) {
				BaseAsyncTask asyncTask = new BaseAsyncTask(getActivity());
				asyncTask.setGet(false);
				asyncTask.setmCallback(this);
				asyncTask.setParameters(Utility.getPairs(json.toString()));
				asyncTask.execute(new String[] { "https://www.shop.example/iphone/webservice/continueshippingmethod/",String.valueOf(CALL_CONTINUE_WITH_SHIPPING_METHODS) });
				Utility.showProgress(null, getActivity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the form as a new address (addressid "0" when the position is -1) or as an edit of the
	 * entry at addressListPosition. The typed city goes out as city2 and the province as city, the
	 * same mapping getAddressResponseInList reads back.
	 */
	private void callAddEditAddressRequestWS() {
		try {
			String deviceId = ApplicationDMO.preferenceData.getValueFromKey("deviceId");
			int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
			String userId = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();
			Hashtable<String, String> table = new Hashtable<String, String>();
				table.put("userid", userId);
				table.put("deviceid", deviceId);
				if(addressListPosition == -1){
					table.put("addressid", "0");
				}else{
					table.put("addressid", getBillingAddresses().get(addressListPosition).getCustomerAddressId());
				}
				table.put("firstname", edtFirstName.getText().toString().trim());
				table.put("lastname", edtLastName.getText().toString().trim());
				table.put("company", edtCompany.getText().toString().trim());
				table.put("email", edtEmailAddress.getText().toString().trim());
				table.put("address1", edtAddress.getText().toString().trim());
				table.put("address2", Utility.nullCheck(edtAddressTwo.getText().toString()) ? edtAddressTwo.getText().toString().trim() : "");
				table.put("city2", edtCity.getText().toString().trim());
				// A visible province picker supplies the chosen city name; otherwise the typed
				// province is sent.
				if(txtProvince.getVisibility() == View.VISIBLE)
					table.put("city", txtProvince.getText().toString().trim());
				else
					table.put("city", edtProvince.getText().toString().trim());
				
				// With the state picker, the ids from setStatesRegionId are sent. Without it,
				// region_id is empty and the typed region goes in region.
				if(txtStateRegion.getVisibility() == View.VISIBLE){
					table.put("region_id", regionId);
					table.put("region", stateCode);
				}else{
					table.put("region_id", "");
					table.put("region", (Utility.nullCheck(edtStateRegion.getText().toString())) ? edtStateRegion.getText().toString().trim() : "");
				}
				table.put("postalcode", (Utility.nullCheck(edtZipCode.getText().toString())) ? edtZipCode.getText().toString().trim() : "");
				table.put("country", countryId);
				table.put("telephone",edtTelephone.getText().toString().trim());
				table.put("fax", "");
				table.put("latitude", (Utility.nullCheck(txtLatitude.getText().toString())) ? txtLatitude.getText().toString().trim() : "");
				table.put("longitude",(Utility.nullCheck(txtLongitude.getText().toString())) ?  txtLongitude.getText().toString().trim() : "");
				table.put("language_id", ""+ languageId);
				table.put("continuefrom", ""+ isFrom);
				table.put("issameshipaddress", (chkShipAddress.isChecked()) ? "1" : "0");
			
			
			String json = Utility.createJson(table, "newaddress");
			Utility.log(TAG, "Request : " + json);
	
			if (json != null && json.length() > 0) {
				BaseAsyncTask asyncTask = new BaseAsyncTask(getActivity());
				asyncTask.setGet(false);
				asyncTask.setmCallback(this);
				asyncTask.setParameters(Utility.getPairs(json.toString()));
				asyncTask.execute(new String[] { "https://www.shop.example/iphone/webservice/getnewaddress/",String.valueOf(CALL_ADD_NEW_BILLING_ADDRESS) });
				Utility.showProgress(null, getActivity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the address id is sent. The local list keeps the entry until onTaskComplete sees a
	 * successful reply.
	 */
	private void callDeleteBillingAddressRequestWS(ClsBillingAddress clsBillingAddress) {
		try {
			String userId = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();
			Hashtable<String, String> table = new Hashtable<String, String>();
				table.put("userid", userId);
				table.put("addressid", clsBillingAddress.getCustomerAddressId());
			
			String json = Utility.createJson(table, "deleteaddress");
			Utility.log(TAG, "Request : " + json);
	
			if (json != null && json.length() > 0) {
				BaseAsyncTask asyncTask = new BaseAsyncTask(getActivity());
				asyncTask.setGet(false);
				asyncTask.setmCallback(this);
				asyncTask.setParameters(Utility.getPairs(json.toString()));
				asyncTask.execute(new String[] { "https://www.shop.example/iphone/webservice/deleteaddress/",String.valueOf(CALL_DELETE_NEW_BILLING_ADDRESS) });
				Utility.showProgress(null, getActivity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes the reply to the parser for its request code, but only when the transport reported
	 * success. An unknown code returns null, which onTaskComplete treats as a failure with no
	 * alert.
	 */
	@Override
	public ClsResponse doBackGround(ClsResponse clsResponse) {
		
		if (clsResponse.getRequestCode() == CALL_BILLING_ADDRESS) {
			if (clsResponse.isSuccess()) {
				clsResponse = parsingBillingAddressResponse(clsResponse);
			}
		} else if (clsResponse.getRequestCode() == CALL_ADD_NEW_BILLING_ADDRESS) {
			if (clsResponse.isSuccess()) {
				clsResponse = parsingAddBillingAddressResponse(clsResponse);
			}
		} else if (clsResponse.getRequestCode() == CALL_DELETE_NEW_BILLING_ADDRESS) {
			if (clsResponse.isSuccess()) {
				clsResponse = parsingDeleteBillingAddressResponse(clsResponse);
			}
		}else if (clsResponse.getRequestCode() == CALL_CONTINUE_WITH_BILLING_SHIPPING_ADDRESS) {
			if (clsResponse.isSuccess()) {
				clsResponse = parsingContinueWithBillingShippingAddressResponse(clsResponse);
			}
		}else if (clsResponse.getRequestCode() == CALL_SHIPPING_METHOD_LIST) {
			if (clsResponse.isSuccess()) {
				clsResponse = parsingShippingMethodListResponse(clsResponse);
			}
		}else if (clsResponse.getRequestCode() == CALL_CONTINUE_WITH_SHIPPING_METHODS) {
			if (clsResponse.isSuccess()) {
				clsResponse = parsingContinueWithShippingMethodResponse(clsResponse);
			}
		}else if(clsResponse.getRequestCode() == CALL_SIGN_UP){
			if(clsResponse.isSuccess()){
				clsResponse = parsingSignUpResponse(clsResponse);
			}
		} else {
			clsResponse = null;
		}

		return clsResponse;
	}

	/**
	 * Chooses the next step from the request code. On any failure, or a null response, it closes
	 * the progress dialog and shows the server message when there is one.
	 */
	@Override
	public void onTaskComplete(ClsResponse clsResponse) {

		if (clsResponse != null && clsResponse.isSuccess()) {
			if (clsResponse.getRequestCode() == CALL_BILLING_ADDRESS) {
				Utility.cancelProgress();
				// An empty fetch leaves the new-address form. For example, deleting the only
				// address empties the list, goToAddressProcess fetches again, and an empty reply
				// ends here.
				if(getBillingAddresses().size() > 0){
					goToAddressProcess();
				}else{
					setFormData(null);
				}
			} else if (clsResponse.getRequestCode() == CALL_DELETE_NEW_BILLING_ADDRESS) {
				Utility.cancelProgress();
				// Removed only after the server confirmed, then the list is redrawn so the
				// remaining rows' index tags match their positions again.
				getBillingAddresses().remove(deleteAddressPosition);
				goToAddressProcess();
			} else if (clsResponse.getRequestCode() == CALL_ADD_NEW_BILLING_ADDRESS) {
				// The progress dialog stays open here. A signed-in user's saved address is
				// confirmed with a second request, and setContinueAddressResponse closes the
				// dialog on the guest path.
				if(CheckOutInfoFragment.isGuestUser){
					setContinueAddressResponse();
				}else{
					callContinueWithBillingShippingAddressRequestWS();
				}
			}else if(clsResponse.getRequestCode() == CALL_CONTINUE_WITH_BILLING_SHIPPING_ADDRESS){
					setContinueAddressResponse();
			}else if(clsResponse.getRequestCode() == CALL_SHIPPING_METHOD_LIST){
				Utility.log(TAG, "shipping method list size : " + getShippingMethods().size());
				Utility.cancelProgress();
				setShippingMethodsFromResponse();
			}else if(clsResponse.getRequestCode() == CALL_CONTINUE_WITH_SHIPPING_METHODS){
				Utility.cancelProgress();
				switchPaymentInfoFragment();
				
			}else if(clsResponse.getRequestCode() == CALL_SIGN_UP){
					Utility.cancelProgress();
					callAddEditAddressRequestWS();
			}
		} else {
			Utility.cancelProgress();
			if(clsResponse != null && clsResponse.getDispMessage() != null){
				Utility.showAlert(clsResponse.getDispMessage(), getActivity());
			}
		}
	}

	/**
	 * Chooses what follows a confirmed address. A checked same-address box, or a confirmed
	 * shipping address, leads to the method step; otherwise the screen moves to the shipping step,
	 * showing a guest an empty form and a signed-in user the list in shipping mode.
	 */
	private void setContinueAddressResponse() {
		Utility.cancelProgress();
		Utility.log(TAG, "===>" + chkShipAddress.getVisibility() + " == " + View.VISIBLE);
		Utility.log(TAG, "===>" + chkShipAddress.isChecked());
		Utility.log(TAG, "===>" + chkUseBillingAddress.getVisibility() + " == " + View.VISIBLE);
		if((chkShipAddress.getVisibility() == View.VISIBLE && chkShipAddress.isChecked()) || isFrom == IS_FROM_SHIPPING_ADDRESS){
			goToShippingMethodProcess();
		}else{
			Utility.log(TAG, "address size2 : " + getBillingAddresses().size());
			isFrom =  IS_FROM_SHIPPING_ADDRESS;
			if(CheckOutInfoFragment.isGuestUser){
				setFormData(null);
			}else{
				goToAddressProcess();
			}
		}
	}
	
	/**
	 * success 1 passes the reply to Utility.setUserLoginResponse; any other value, including a
	 * missing key read as 0, marks the response failed with the server message. Unparsable JSON
	 * goes to Utility.getJsonEx, and a null result string gives a fixed busy message.
	 */
	public ClsResponse parsingSignUpResponse(ClsResponse clsResponse) {
		if (clsResponse != null && clsResponse.getResult_String() != null) {
			try {
				JSONObject jsonObject = new JSONObject(clsResponse.getResult_String());
				int serverStatus = jsonObject.optInt("success");
				if (serverStatus == 1) {
					Utility.setUserLoginResponse(jsonObject);
					
					clsResponse.setSuccess(true);
				} else {
					clsResponse.setSuccess(false);
					clsResponse.setDispMessage(jsonObject.optString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				clsResponse = Utility.getJsonEx(clsResponse);
			}
		} else {
			clsResponse.setSuccess(false);
			clsResponse.setDispMessage("Server is busy, Please try again.");
		}
		return clsResponse;
	}

	
	
	public void setShippingMethodsFromResponse() {
		// Each call rebuilds every row and puts the date that is sent, shippingDate, in the date
		// field. Each row's controls carry the row index as their tag for the selection handler.
		if(getShippingMethods().size() > 0){
			txtMethodDate.setText(shippingDate);
			// Clearing first keeps a redraw from stacking a second copy of every row.
			if(linearShippingMethods.getChildCount() >0)
				linearShippingMethods.removeAllViews();
			for (int num = 0; num < getShippingMethods().size(); num++) {
				View convertView = getActivity().getLayoutInflater().inflate(R.layout.item_shipping_methods, null);
				ImageView chkItemShippingMethod = (ImageView) convertView.findViewById(R.id.chkItemShippingMethod);
				TextView txtItemPrice = (TextView) convertView.findViewById(R.id.txtItemPrice);
				TextView txtChkItemShippingMethod = (TextView) convertView.findViewById(R.id.txtChkItemShippingMethod);
				ClsShippingMethod clsShippingMethod = getShippingMethods().get(num);
				txtItemPrice.setText(clsShippingMethod.getPrice());
				if(clsShippingMethod.isChecked()){
					chkItemShippingMethod.setImageDrawable(getResources().getDrawable(R.drawable.radio_checked));
				}else{
					chkItemShippingMethod.setImageDrawable(getResources().getDrawable(R.drawable.radio_unchecked));
				}
				chkItemShippingMethod.setTag(num);
				chkItemShippingMethod.setOnClickListener(this);
				// Replaces the plain price set above with one prefixed by the currency symbol.
				txtItemPrice.setText(getString(R.string.currency_symbol) + clsShippingMethod.getPrice());
				txtChkItemShippingMethod.setText(clsShippingMethod.getMethodTitle());
				txtChkItemShippingMethod.setTag(num);
				txtChkItemShippingMethod.setOnClickListener(this);
				linearShippingMethods.addView(convertView);
			}
		}else{
			// Once hidden, linearMethodView is not shown again by this method, even if a later
			// list has methods.
			linearMethodView.setVisibility(View.GONE);
			txtNoMethod.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Colours the tabs for the current step, then shows the saved addresses, or asks the server
	 * for them when the list is empty. When that reply has addresses, onTaskComplete calls this
	 * method again and the list is drawn.
	 */
	private void goToAddressProcess(){
		Utility.log(TAG, "address size4 : " + getBillingAddresses().size());
		if(isFrom == IS_FROM_BILLING_ADDRESS)
			setBillingAddressInnerTabBackgroundAndTextColor();
		else
			setShippingAddressInnerTabBackgroundAndTextColor();
		Utility.log(TAG, "billing size : " + getBillingAddresses().size());
		if(getBillingAddresses().size() > 0){
			linearBillingAddress.setVisibility(View.VISIBLE);
			txtAddNewAddress.setVisibility(View.VISIBLE);
			linearForm.setVisibility(View.GONE);
			addLinearLayoutViews();
		}else{
			callGetBillingAddressRequestWS();
		}
	}

	/**
	 * Rebuilds every address row from billingAddresses. Each row's edit and continue views share
	 * one ClsAddress holding the index and the current step, while the delete view holds the bare
	 * index, so rows must be redrawn after any change to the list.
	 */
	private void addLinearLayoutViews() {
		if(linearBillingAddressList != null){
			if(linearBillingAddressList.getChildCount() > 0)
				linearBillingAddressList.removeAllViews();
			Utility.log(TAG, "address size5 : " + getBillingAddresses().size());
			if(getBillingAddresses() != null && getBillingAddresses().size() > 0){
				for(int num = 0; num < getBillingAddresses().size(); num++){
					
					LayoutInflater inflater = LayoutInflater.from(getActivity());
					View inflatedLayout = inflater.inflate(R.layout.item_billing_address_list, null, false);
					
					TextView txtItemName = (TextView) inflatedLayout.findViewById(R.id.txtItemName);
					TextView txtItemStreetOne = (TextView) inflatedLayout.findViewById(R.id.txtItemStreetOne);
					TextView txtItemStreetTwo = (TextView) inflatedLayout.findViewById(R.id.txtItemStreetTwo);
					TextView txtItemRegion = (TextView) inflatedLayout.findViewById(R.id.txtItemRegion);
					TextView txtItemCity = (TextView) inflatedLayout.findViewById(R.id.txtItemCity);
					TextView txtItemCountry = (TextView) inflatedLayout.findViewById(R.id.txtItemCountry);
					TextView txtItemPostalCode = (TextView) inflatedLayout.findViewById(R.id.txtItemPostalCode);
					
					ClsAddress clsAddress = new ClsAddress();
					clsAddress.setPosition(num);
					clsAddress.setIsFrom(isFrom);
					
					LinearLayout linearItemEdit = (LinearLayout) inflatedLayout.findViewById(R.id.linearItemEdit);
					linearItemEdit.setTag(clsAddress);
					linearItemEdit.setOnClickListener(this);
					
					LinearLayout linearItemDelete = (LinearLayout) inflatedLayout.findViewById(R.id.linearItemDelete);
					linearItemDelete.setTag(num);
					linearItemDelete.setOnClickListener(this);
					
					LinearLayout linearItemContinue = (LinearLayout) inflatedLayout.findViewById(R.id.linearItemContinue);
					linearItemContinue.setTag(clsAddress);
					linearItemContinue.setOnClickListener(this);
					
					ClsBillingAddress clsBillingAddress = getBillingAddresses().get(num);
					
					setItemTextView(txtItemName, txtItemStreetOne, txtItemStreetTwo, txtItemRegion, txtItemCity, txtItemCountry,
							 txtItemPostalCode,clsBillingAddress);
					
					
					Utility.log(TAG, "address visible pos "+num+" " + clsBillingAddress.isVisible());
					inflatedLayout.setVisibility(View.VISIBLE);
					linearBillingAddressList.addView(inflatedLayout);
				}
			}
		}
	}

	/**
	 * Shows each non-empty part of the address on its own line and hides empty ones. In English a
	 * comma follows each part; in the other language it comes first. For example, street1 "X" is
	 * shown as "X," or ",X". The postal code gets no comma.
	 */
	private void setItemTextView(TextView txtItemName,
			TextView txtItemStreetOne, TextView txtItemStreetTwo,
			TextView txtItemRegion, TextView txtItemCity,
			TextView txtItemCountry, TextView txtItemPostalCode,
			ClsBillingAddress clsBillingAddress) {
		String name;
		// language 1 is left-to-right, the other puts the separator in front
		if(languageSelected ==  LANGUAGE_ENGLISH)
			 name =	((Utility.nullCheck(clsBillingAddress.getFirstName())) ? clsBillingAddress.getFirstName() + " " : " ") +
					 ((Utility.nullCheck(clsBillingAddress.getLastName())) ?  clsBillingAddress.getLastName()  : "");
		else
			name =	((Utility.nullCheck(clsBillingAddress.getLastName())) ?  clsBillingAddress.getLastName() + " " : " ") +
					((Utility.nullCheck(clsBillingAddress.getFirstName())) ? clsBillingAddress.getFirstName() : "");
		
		if(Utility.nullCheck(name)){
			txtItemName.setVisibility(View.VISIBLE);
			txtItemName.setText(name);
		}else{
			txtItemName.setVisibility(View.GONE);
		}
		String street1 = (Utility.nullCheck(clsBillingAddress.getStreet1())) ? clsBillingAddress.getStreet1() : "";
		if(Utility.nullCheck(street1)){
			txtItemStreetOne.setVisibility(View.VISIBLE);
			txtItemStreetOne.setText((languageSelected ==  LANGUAGE_ENGLISH)?street1+",":","+street1);
		}else{
			txtItemStreetOne.setVisibility(View.GONE);
		}
		
		String street2 = (Utility.nullCheck(clsBillingAddress.getStreet2())) ? clsBillingAddress.getStreet2() : "";
		if(Utility.nullCheck(street2)){
			txtItemStreetTwo.setVisibility(View.VISIBLE);
			txtItemStreetTwo.setText((languageSelected ==  LANGUAGE_ENGLISH)?street2+",":","+street2);
		}else{
			txtItemStreetTwo.setVisibility(View.GONE);
		}
		
		
		String stateName = (Utility.nullCheck(clsBillingAddress.getStateName())) ? clsBillingAddress.getStateName() : "";
		if(Utility.nullCheck(stateName)){
		txtItemRegion.setVisibility(View.VISIBLE);
		txtItemRegion.setText((languageSelected ==  LANGUAGE_ENGLISH)?stateName+",":","+stateName);
		}else{
			txtItemRegion.setVisibility(View.GONE);
		}
		String city = (Utility.nullCheck(clsBillingAddress.getCity())) ? clsBillingAddress.getCity() : "";
		if(Utility.nullCheck(city)){
			txtItemCity.setVisibility(View.VISIBLE);
			txtItemCity.setText((languageSelected ==  LANGUAGE_ENGLISH)?city+",":","+city);
		}else{
			txtItemCity.setVisibility(View.GONE);
		}
		
		String countryName = (Utility.nullCheck(clsBillingAddress.getCountryName())) ? clsBillingAddress.getCountryName() : "";
		if(Utility.nullCheck(countryName)){
			txtItemCountry.setVisibility(View.VISIBLE);
			txtItemCountry.setText((languageSelected ==  LANGUAGE_ENGLISH)?countryName+",":","+countryName);
		}else{
			txtItemCountry.setVisibility(View.GONE);
		}
		
		String postalCode = (Utility.nullCheck(clsBillingAddress.getPostCode())) ? clsBillingAddress.getPostCode() : "";
		if(Utility.nullCheck(postalCode)){
			txtItemPostalCode.setVisibility(View.VISIBLE);
			txtItemPostalCode.setText(postalCode);
		}else{
			txtItemPostalCode.setVisibility(View.GONE);
		}
	}
	
	/**
	 * success 1 appends each entry of data to billingAddresses without clearing it. It is reached
	 * only through goToAddressProcess when the list is empty, so the list ends up holding just the
	 * fetched addresses.
	 */
	public ClsResponse parsingBillingAddressResponse(ClsResponse clsResponse) {
		if(clsResponse != null && clsResponse.getResult_String() != null){
			try {
				JSONObject jsonObject = new JSONObject(clsResponse.getResult_String());
				int serverStatus = jsonObject.optInt("success");
				if(serverStatus == 1){
					
					JSONArray jAryData = jsonObject.optJSONArray("data");
					if(jAryData != null && jAryData.length() > 0){
						for(int num=0; num<jAryData.length(); num++){
							JSONObject jsonObj = jAryData.getJSONObject(num);
							ClsBillingAddress objBillingAddress = getAddressResponseInList(num, jsonObj);
							getBillingAddresses().add(objBillingAddress);
						}
					}
					
					clsResponse.setSuccess(true);
				}else{
					clsResponse.setSuccess(false);
					clsResponse.setDispMessage(jsonObject.optString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				clsResponse = Utility.getJsonEx(clsResponse);
			}
		}else{
			clsResponse.setSuccess(false);
			clsResponse.setDispMessage("Server is busy, Please try again.");
		}
		
		return clsResponse;
	}

	/**
	 * optString gives "" for missing keys and optBoolean gives false. The key names shift:
	 * "street" fills street1 and "street1" fills street2, and "city2" fills the city while "city"
	 * fills the province.
	 */
	private ClsBillingAddress getAddressResponseInList(int num, JSONObject jsonObj) {
		ClsBillingAddress objBillingAddress = new ClsBillingAddress();
		objBillingAddress.setCustomerAddressId(jsonObj.optString("customer_address_id"));
		objBillingAddress.setCreatedAt(jsonObj.optString("created_at"));
		objBillingAddress.setUpdatedAt(jsonObj.optString("updated_at"));
		objBillingAddress.setCity(jsonObj.optString("city2"));
		objBillingAddress.setProvince(jsonObj.optString("city"));
		objBillingAddress.setCompany(jsonObj.optString("company"));
		objBillingAddress.setCountryId(jsonObj.optString("country_id"));
		objBillingAddress.setFax(jsonObj.optString("fax"));
		objBillingAddress.setFirstName(jsonObj.optString("firstname"));
		objBillingAddress.setLastName(jsonObj.optString("lastname"));
		objBillingAddress.setLatitude(jsonObj.optString("latitude"));
		objBillingAddress.setLongitude(jsonObj.optString("longitude"));
		objBillingAddress.setPostCode(jsonObj.optString("postcode"));
		objBillingAddress.setRegion(jsonObj.optString("region"));
		objBillingAddress.setRegionId(jsonObj.optString("region_id"));
		objBillingAddress.setStreet1(jsonObj.optString("street"));
		objBillingAddress.setTelephone(jsonObj.optString("telephone"));
		objBillingAddress.setIsDefaultBilling(jsonObj.optBoolean("is_default_billing"));
		objBillingAddress.setIsDefaultShipping(jsonObj.optBoolean("is_default_shipping"));
		objBillingAddress.setStateName(jsonObj.optString("stateName"));
		objBillingAddress.setStreet2(jsonObj.optString("street1"));
		objBillingAddress.setCountryName(jsonObj.optString("countryName"));
		objBillingAddress.setEmail(jsonObj.optString("email"));
		objBillingAddress.setVisible(true);
		return objBillingAddress;
	}
	
	/**
	 * For a new address, a guest's address is stored in the guest slots chosen by the same-address
	 * box and the step, while a signed-in user's is appended to the list. For an edit, the entry
	 * at addressListPosition is replaced.
	 */
	public ClsResponse parsingAddBillingAddressResponse(ClsResponse clsResponse) {
		if(clsResponse != null && clsResponse.getResult_String() != null){
			try {
				JSONObject jsonObject = new JSONObject(clsResponse.getResult_String());
				int serverStatus = jsonObject.optInt("success");
				if(serverStatus == 1){
					JSONObject jsonObjectData = jsonObject.optJSONObject("data");
					String addressID = jsonObject.optString("addressid");
					if(addressListPosition == -1){
						int visiblePositionCnt = getAddressVisibilityPosition();
						ClsBillingAddress objBillingAddress = getAddressResponseInList(visiblePositionCnt, jsonObjectData);
						Utility.log(TAG, "CheckOutInfoFragment.isGuestUser >> " + CheckOutInfoFragment.isGuestUser);
						if(CheckOutInfoFragment.isGuestUser){
							Utility.log(TAG, "isFrom == IS_FROM_BILLING_ADDRESS >> " + isFrom + " == 1");
							if(chkShipAddress.isChecked()){
								guestUserBillingAddress = objBillingAddress;
								guestUserShippingAddress = objBillingAddress;
							}else if(isFrom == IS_FROM_BILLING_ADDRESS){
								guestUserBillingAddress = objBillingAddress;
							}else{
								guestUserShippingAddress = objBillingAddress;
							}
						}else{
							Utility.log(TAG, "new address : " + objBillingAddress.toString());
							getBillingAddresses().add(objBillingAddress);
						}
						// Points at the last entry of the list. For a signed-in user with two
						// addresses, the new one gives size 3 and position 2; for a guest with an
						// empty list the result is -1.
						addressListPosition = getBillingAddresses().size() - 1;
						setAddressListPositionForTabClick();
					}else{
						ClsBillingAddress objBillingAddress = getAddressResponseInList(0, jsonObjectData);
						getBillingAddresses().set(addressListPosition, objBillingAddress);
					}
					clsResponse.setDispMessage(jsonObject.optString("message"));
					clsResponse.setSuccess(true);
				}else{
					clsResponse.setSuccess(false);
					clsResponse.setDispMessage(jsonObject.optString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				clsResponse = Utility.getJsonEx(clsResponse);
			}
		}else{
			clsResponse.setSuccess(false);
			clsResponse.setDispMessage("Server is busy, Please try again.");
		}
		
		return clsResponse;
	}
	
	/**
	 * Returns the list size, which is 0 for an empty list; for example, three saved addresses give
	 * 3.
	 */
	private int getAddressVisibilityPosition() {
		int visiblePositionCnt = 0;
		
		if(getBillingAddresses().size()>0)
			visiblePositionCnt = getBillingAddresses().size();
		
		return visiblePositionCnt;
	}
	
	/**
	 * Status-only parser: success 1 keeps the message and marks success, and onTaskComplete does
	 * the list removal.
	 */
	public ClsResponse parsingDeleteBillingAddressResponse(ClsResponse clsResponse) {
		if(clsResponse != null && clsResponse.getResult_String() != null){
			try {
				JSONObject jsonObject = new JSONObject(clsResponse.getResult_String());
				int serverStatus = jsonObject.optInt("success");
				if(serverStatus == 1){
					clsResponse.setDispMessage(jsonObject.optString("message"));
					clsResponse.setSuccess(true);
				}else{
					clsResponse.setSuccess(false);
					clsResponse.setDispMessage(jsonObject.optString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				clsResponse = Utility.getJsonEx(clsResponse);
			}
		}else{
			clsResponse.setSuccess(false);
			clsResponse.setDispMessage("Server is busy, Please try again.");
		}
		
		return clsResponse;
	}

	/**
	 * Also status-only; the next step is chosen by setContinueAddressResponse after
	 * onTaskComplete.
	 */
	public ClsResponse parsingContinueWithBillingShippingAddressResponse(ClsResponse clsResponse) {
		if(clsResponse != null && clsResponse.getResult_String() != null){
			try {
				JSONObject jsonObject = new JSONObject(clsResponse.getResult_String());
				int serverStatus = jsonObject.optInt("success");
				if(serverStatus == 1){
					clsResponse.setDispMessage(jsonObject.optString("message"));
					clsResponse.setSuccess(true);
				}else{
					clsResponse.setSuccess(false);
					clsResponse.setDispMessage(jsonObject.optString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				clsResponse = Utility.getJsonEx(clsResponse);
			}
		}else{
			clsResponse.setSuccess(false);
			clsResponse.setDispMessage("Server is busy, Please try again.");
		}
		
		return clsResponse;
	}

	/**
	 * getString throws when shipping_date is missing, so such a reply goes to Utility.getJsonEx.
	 * When data is absent or empty, the previous method list is left as it was.
	 */
	public ClsResponse parsingShippingMethodListResponse(ClsResponse clsResponse) {
		if(clsResponse != null && clsResponse.getResult_String() != null){
			try {
				JSONObject jsonObject = new JSONObject(clsResponse.getResult_String());
				int serverStatus = jsonObject.optInt("success");
				if(serverStatus == 1){
					shippingDate =jsonObject.getString("shipping_date");
					
					JSONArray jAryData = jsonObject.optJSONArray("data");
					if(jAryData != null && jAryData.length() > 0){
						ArrayList<ClsShippingMethod> arrayList = new ArrayList<ClsShippingMethod>();
						for(int num=0; num<jAryData.length(); num++){
							JSONObject jsonObj = jAryData.getJSONObject(num);
							
							ClsShippingMethod objShippingMethod = new ClsShippingMethod();
							objShippingMethod.setCarrier(jsonObj.optString("carrier"));
							objShippingMethod.setCarrierTitle(jsonObj.optString("carrier_title"));
							objShippingMethod.setCode(jsonObj.optString("code"));
							objShippingMethod.setMethod(jsonObj.optString("method"));
							objShippingMethod.setMethodDescription(jsonObj.optString("method_description"));
							objShippingMethod.setPrice(jsonObj.optString("price"));
							objShippingMethod.setErrorMessage(jsonObj.optString("error_message"));
							objShippingMethod.setMethodTitle(jsonObj.optString("method_title"));
							objShippingMethod.setCarrierName(jsonObj.optString("carrierName"));
							// A lone method is checked in advance, so the user can continue
							// without tapping; with two or more methods none starts checked.
							objShippingMethod.setChecked(((jAryData.length() == 1) && num == 0) ? true : false);
							arrayList.add(objShippingMethod);
						}
						setShippingMethods(arrayList);
					}
					
					clsResponse.setSuccess(true);
				}else{
					clsResponse.setSuccess(false);
					clsResponse.setDispMessage(jsonObject.optString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				clsResponse = Utility.getJsonEx(clsResponse);
			}
		}else{
			clsResponse.setSuccess(false);
			clsResponse.setDispMessage("Server is busy, Please try again.");
		}
		
		return clsResponse;
	}
	
	/**
	 * success 1 starts a new options list and fills it from data; an empty data array leaves the
	 * list empty.
	 */
	public ClsResponse parsingContinueWithShippingMethodResponse(ClsResponse clsResponse) {
		if(clsResponse != null && clsResponse.getResult_String() != null){
			try {
				JSONObject jsonObject = new JSONObject(clsResponse.getResult_String());
				int serverStatus = jsonObject.optInt("success");
				if(serverStatus == 1){
					setPaymentOptions(new ArrayList<ClsPaymentOptions>());
					JSONArray jAryData = jsonObject.optJSONArray("data");
					if(jAryData != null && jAryData.length() > 0){
						for(int num=0; num<jAryData.length(); num++){
							JSONObject jsonObj = jAryData.getJSONObject(num);
							
							ClsPaymentOptions objPaymentOptions = new ClsPaymentOptions();
							objPaymentOptions.setCode(jsonObj.optString("code"));
							objPaymentOptions.setTitle(jsonObj.optString("title"));
							objPaymentOptions.setCc_types(jsonObj.optString("cc_types"));
							getPaymentOptions().add(objPaymentOptions);
						}
					}
					
					clsResponse.setSuccess(true);
				}else{
					clsResponse.setSuccess(false);
					clsResponse.setDispMessage(jsonObject.optString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				clsResponse = Utility.getJsonEx(clsResponse);
			}
		}else{
			clsResponse.setSuccess(false);
			clsResponse.setDispMessage("Server is busy, Please try again.");
		}
		
		return clsResponse;
	}

	public ArrayList<ClsBillingAddress> getBillingAddresses() {
		return billingAddresses;
	}

	public void setBillingAddresses(ArrayList<ClsBillingAddress> billingAddresses) {
		this.billingAddresses = billingAddresses;
	}
	
	/**
	 * Checks the rules in order and toasts the first one that fails. Email may be empty but must
	 * be valid if given. The phone number must have at least 10 characters after trimming, so 9
	 * digits are rejected. Region and province use the picker or the typed field, whichever is
	 * visible. The password checks run last, and only when their fields are shown.
	 */
	private boolean checkAddressValidation() {
		boolean isValid = false;
		
		if(relativeLocation.getVisibility() == View.VISIBLE && txtLatitude.getText().toString().trim().length() <= 0){
			Utility.toast(mContext, getActivity().getString(R.string.please_select_latitude_longitude));
		}else if(edtFirstName.getText().toString().trim().length() <= 0){
			Utility.toast(mContext, getString(R.string.please_enter_first_name_));
		}else if(edtLastName.getText().toString().trim().length() <= 0) {
			Utility.toast(mContext, getString(R.string.please_enter_last_name_));
		}else if(edtEmailAddress.getText().toString().trim().length() > 0 
					&& !Utility.isEmailValid(edtEmailAddress.getText().toString().trim())){
			Utility.toast(mContext, getString(R.string.please_enter_valid_email_address_));
		}else if(edtAddress.getText().toString().trim().length() <= 0){
			Utility.toast(mContext, getActivity().getString(R.string.please_enter_address));
		}else if(txtCountry.getText().toString().trim().length() <= 0){
			Utility.toast(mContext, getActivity().getString(R.string.please_select_country));
		}else if(txtStateRegion.getVisibility() == View.VISIBLE && txtStateRegion.getText().toString().trim().length() <= 0){
			Utility.toast(mContext, getActivity().getString(R.string.please_select_region));
		}else if(txtStateRegion.getVisibility() != View.VISIBLE && edtStateRegion.getText().toString().trim().length() <= 0){
			Utility.toast(mContext, getActivity().getString(R.string.please_enter_region));
		}else if(txtProvince.getVisibility() == View.VISIBLE && txtProvince.getText().toString().trim().length() <= 0){
			Utility.toast(mContext, getActivity().getString(R.string.please_select_province));
		}else if(txtProvince.getVisibility() != View.VISIBLE && edtProvince.getText().toString().trim().length() <= 0){
			Utility.toast(mContext, getActivity().getString(R.string.please_enter_province));
		}else if(edtCity.getText().toString().trim().length() <= 0){
			Utility.toast(mContext, getActivity().getString(R.string.please_enter_city));
		}else if(edtTelephone.getText().toString().trim().length() <= 0){
			Utility.toast(mContext, getActivity().getString(R.string.please_enter_telephone));
		}else if(edtTelephone.getText().toString().trim().length() < 10){
			Utility.toast(mContext, getActivity().getString(R.string.please_enter_mobile_number_atleast_10_digits));
		}else{
			if(frmEdtPassword.getVisibility() == View.VISIBLE &&  frmEdtConfirmePassword.getVisibility() == View.VISIBLE){
				if(edtPwd.getText().toString().trim().length() <= 0){
					Utility.toast(mContext, getString(R.string.please_enter_password_));
					return isValid;
				}
				
				if(edtConfirmPwd.getText().toString().trim().length() <= 0){
					Utility.toast(mContext, getString(R.string.please_enter_confirm_password_));
					return isValid;
				}
				if(edtPwd.getText().toString().trim().length() < 6){
					Utility.toast(mContext, getString(R.string.password_is_to_short_));
					return isValid;
				}
				if(!edtPwd.getText().toString().trim().equals(edtConfirmPwd.getText().toString().trim())){
					Utility.toast(mContext, getString(R.string.passwords_do_not_match_));
					return isValid;
				}
			}
			isValid = true;
		}
		
		return isValid;
	}
	
	public void updateResult(int requestCode, int resultCode, Intent data) {
			Utility.log("TAG", ">>>>>child onActivity result");
			switch (requestCode) {
				case RESPONSE_CODE_COUNTRY:
					// RESULT_OK is a static Activity constant read through the instance.
					if(getActivity().RESULT_OK == resultCode){
						String country_code = data.getExtras().getString("country_code");
						String country_name = data.getExtras().getString("country_name");
						int country_position = data.getExtras().getInt("country_position");
						
						Utility.log(TAG, "compare ::\n " + ApplicationDMO.countryLists.get(country_position).getCountryLabel() + " == " + country_name + "\n"+ 
								ApplicationDMO.countryLists.get(country_position).getCountryCode() + " == " + country_code);
						
						
						Utility.log(TAG, " states : " + ApplicationDMO.countryLists.get(country_position).getStates().toString());
						Utility.log(TAG, " countryPosition : " + country_position);
						// Passing false writes the country label and clears the region texts.
						// setStatesRegionId(0, false) then preselects the country's first state
						// and its cities, or leaves the typed region field when the country has no
						// states.
						setCountryAndStatesVisibility(country_position, false);
						setStatesRegionId(0, false);
					}
					
					break;				
				default:
					break;
			}
	}

	/**
	 * isFromFirstTime true means the form is being filled from a saved address, so the country and
	 * state texts and the typed region are kept. With an empty country list, countryId and the
	 * states stay as they were.
	 */
	private void setCountryAndStatesVisibility(int countryPosition, boolean isFromFirstTime) {
		if(ApplicationDMO.countryLists.size() > 0){
			if(!isFromFirstTime)
				txtCountry.setText("" + ApplicationDMO.countryLists.get(countryPosition).getCountryLabel());
			countryId = ApplicationDMO.countryLists.get(countryPosition).getCountryCode();
			setArrayListStates( ApplicationDMO.countryLists.get(countryPosition).getStates());
		}
		if(!isFromFirstTime){
			txtStateRegion.setText("");
			edtStateRegion.setText("");
		}
		
		// Decides whether region uses the picker or the text field: a country with states gets the
		// picker, otherwise the text field.
		if(getArrayListStates().size() > 0){
			txtStateRegion.setVisibility(View.VISIBLE);
			edtStateRegion.setVisibility(View.GONE);
		}else{
			txtStateRegion.setVisibility(View.GONE);
			edtStateRegion.setVisibility(View.VISIBLE);
		}
	}

	public ArrayList<ClsStates> getArrayListStates() {
		return arrayListStates;
	}

	public void setArrayListStates(
			ArrayList<ClsStates> arrayListStates) {
		this.arrayListStates = arrayListStates;
	}

	/**
	 * Clicks from the two picker dialogs arrive here. The dialog is dismissed before the choice is
	 * applied.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.lstCities:
			if(dialogCities != null && dialogCities.isShowing()){
				dialogCities.dismiss();
			}
			setProvince(position, false);
		break;
		case R.id.lstUserType:
			if(dialogStates != null && dialogStates.isShowing()){
				dialogStates.dismiss();
			}
			setStatesRegionId(position, false);
		break;
		default:
			break;
		}
	}

	/**
	 * Stores the chosen state's ids and loads its cities; position must be inside the states list
	 * whenever that list is non-empty. With no states, the cities list becomes empty and the typed
	 * province field is shown.
	 */
	private void setStatesRegionId(int position, boolean isFromFirstTime) {
		if(getArrayListStates().size() > 0){
			regionId = getArrayListStates().get(position).getRegionId();
			stateCode = getArrayListStates().get(position).getStateCode();
			if(!isFromFirstTime)
				txtStateRegion.setText(getArrayListStates().get(position).getStateName());
			setArrayListProvince(getArrayListStates().get(position).getCities());
		}else{
			setArrayListProvince(new ArrayList<ClsProvince>());
		}
		if(!isFromFirstTime){
			txtProvince.setText("");
			edtProvince.setText("");
		}
		
		if(getArrayListProvince() != null && getArrayListProvince().size() > 0){
			txtProvince.setVisibility(View.VISIBLE);
			edtProvince.setVisibility(View.GONE);
		}else{
			txtProvince.setVisibility(View.GONE);
			edtProvince.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Does nothing when there are no cities, so cityId and cityName keep their old values.
	 */
	private void setProvince(int position, boolean isFromFirstTime) {
		if(getArrayListProvince() != null && getArrayListProvince().size() > 0 ){
			cityId = getArrayListProvince().get(position).getCityId();
			cityName = getArrayListProvince().get(position).getCityName();
			if(!isFromFirstTime)
				txtProvince.setText(getArrayListProvince().get(position).getCityName());
		}
	}

	public ArrayList<ClsShippingMethod> getShippingMethods() {
		return clsShippingMethods;
	}

	public void setShippingMethods(ArrayList<ClsShippingMethod> clsShippingMethods) {
		this.clsShippingMethods = clsShippingMethods;
	}

	public ArrayList<ClsPaymentOptions> getPaymentOptions() {
		return paymentOptions;
	}

	public void setPaymentOptions(ArrayList<ClsPaymentOptions> paymentOptions) {
		this.paymentOptions = paymentOptions;
	}
				
	/**
	 * Sign-up request built from the same form: the phone field goes as mobile, and signUpForNews
	 * and customergroup are fixed at "1". onTaskComplete sends the address once this succeeds.
	 */
	private void callSignUpWS() {
		try {
			String deviceId = ApplicationDMO.preferenceData.getValueFromKey("deviceId");
			int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
			Utility.log(TAG, "deviceID languageId :: " + deviceId + "  " + languageId);
			Hashtable<String, String> table = new Hashtable<String, String>();
				table.put("country", countryId.trim());
				table.put("mobile", edtTelephone.getText().toString().trim());
				table.put("firstname",edtFirstName.getText().toString().trim());
				table.put("lastname",edtLastName.getText().toString().trim());
				table.put("email",(Utility.nullCheck(edtEmailAddress.getText().toString())) ? edtEmailAddress.getText().toString().trim() : "");
				table.put("password",edtPwd.getText().toString().trim());
				table.put("confirmpassword", edtConfirmPwd.getText().toString().trim());
				table.put("signUpForNews", "1");
				table.put("language_id", "" + languageId);
				table.put("deviceid", deviceId);
				table.put("customergroup", "1");
			// the request holds the password, so it is not logged
			String json = Utility.createJson(table, "new_user_details");
	
			if (json != null && json.length() > 0) {
				BaseAsyncTask asyncTask = new BaseAsyncTask(getActivity());
				asyncTask.setGet(false);
				asyncTask.setmCallback(this);
				asyncTask.setParameters(Utility.getPairs(json.toString()));
				asyncTask.execute(new String[] { "https://www.shop.example/iphone/webservice/signup/",String.valueOf(CALL_SIGN_UP) });
				Utility.showProgress(null, getActivity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * synchronized on the fragment, so two lookups cannot interleave building and swapping the
	 * client.
	 */
	protected synchronized void buildGoogleApiClient() {
        // A new client is built for each lookup and connected at once; the previous one is
        // disconnected first. onConnected or onConnectionFailed follows.
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }
	
	@Override
	public void onResume() {
		super.onResume();
		Utility.log(TAG, "on Resume");
		// Coming back from the location settings screen retries the lookup once.
		if (isSettingDialoge) {
			isSettingDialoge = false;
			new GetLocation().execute();
		}
		// Coming back from the map screen copies the shared coordinates into the form once.
		if(isFromGoogleMap){
			isFromGoogleMap = false;
			setLatitudeAndLongitude(getClsGoogleMap());
		}
		
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
		// Stops the spinner first, whether or not a location is found.
		animRotation.cancel();
		// The last known location can be null, for example when none has been recorded yet; the
		// form fields are then left unchanged.
		mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		if (isLocationEnabled(getActivity())) {
			if (mLastLocation != null) {
				getClsGoogleMap().setLatitude(mLastLocation.getLatitude());
				getClsGoogleMap().setLongitude(mLastLocation.getLongitude());
				setLatitudeAndLongitude(getClsGoogleMap());
			}
		}else{
			// With location off, the user is offered the settings screen, and onResume retries the
			// lookup when they return.
			showGPSSettingsAlert();
		}
	}

	/**
	 * From KitKat on, reads LOCATION_MODE, and a missing setting leaves 0, which is
	 * LOCATION_MODE_OFF, so the result is false. Older versions count location as on when any
	 * provider is listed as allowed.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi") private static boolean isLocationEnabled(Context context) {
	    int locationMode = 0;
	    String locationProviders;

	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        try {
	            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

	        } catch (Settings.SettingNotFoundException e) {
	            e.printStackTrace();
	        }

	        return locationMode != Settings.Secure.LOCATION_MODE_OFF;

	    }else{
	        locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
	        return !TextUtils.isEmpty(locationProviders);
	    }
	}
	
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Only logged; the spinner keeps turning because it is cancelled only in onConnected.
		Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
	}

	/**
	 * Non-cancelable alert. Settings sets isSettingDialoge before opening the system location
	 * settings, so the next onResume retries; Cancel just closes the alert.
	 */
	public void showGPSSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
 
        alertDialog.setTitle(getString(R.string.location));
        alertDialog.setCancelable(false);
        alertDialog.setMessage(getString(R.string.gps_is_not_enabled_));
        
        alertDialog.setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                		isSettingDialoge = true;
                		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                	 	getActivity().startActivityForResult(intent,1);
                        dialog.cancel();
                }
        });
        
        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                }
        });
        alertDialog.show();
	}
		
	public void onDisconnected() {
		Log.i(TAG, "Disconnected");
	}
	
	/**
	 * Reconnects the same client, which leads to onConnected or onConnectionFailed again.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
		Log.i(TAG, "Connection suspended");
		mGoogleApiClient.connect();
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	/**
	 * Static accessors for the coordinates shared with the map screen.
	 */
	public static ClsGoogleMap getClsGoogleMap() {
		return clsGoogleMap;
	}

	public static void setClsGoogleMap(ClsGoogleMap clsGoogleMap) {
		BillingInfoFragment.clsGoogleMap = clsGoogleMap;
	}
	
	/** Shows the progress animation, then connects to the location service. */
	@SuppressWarnings("unused")
	private class GetLocation extends AsyncTask<String,Void,String>
	{
		@Override
		protected void onPreExecute() {
				// onPreExecute runs on the main thread, so the spinner starts before any
				// background work.
				animRotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
				imgLocationProgress.startAnimation(animRotation);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected String doInBackground(String... params) {
			// No background work; the task exists so that onPostExecute, on the main thread,
			// builds the client after one pass through the executor.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			buildGoogleApiClient();
		}
	}
	
	/**
	 * Moves one entry to a new index and stores the list back. For example, list a, b, c with
	 * oldPosition 2 and newPosition 0 becomes c, a, b.
	 */
	private void movePosition(ArrayList<ClsBillingAddress> arrayList, int newPosition, int oldPosition){
		
		for(int i=0; i< arrayList.size(); i++){
			Utility.log(TAG, "list before pos : " + arrayList.get(i).getFirstName());
		}
		ClsBillingAddress tempCls = arrayList.get(oldPosition);
		arrayList.remove(oldPosition);
		arrayList.add(newPosition ,tempCls);
		
		setBillingAddresses(arrayList);
    }

	/**
	 * Cities of the chosen state. setStatesRegionId replaces the list, and setProvince and
	 * getProvincePosition read it.
	 */
	public ArrayList<ClsProvince> getArrayListProvince() {
		return arrayListProvince;
	}

	public void setArrayListProvince(ArrayList<ClsProvince> arrayListProvince) {
		this.arrayListProvince = arrayListProvince;
	}

	
}
