/*
 * Shows the signed-in device's shopping cart and lets the user change quantities, delete items,
 * apply or remove a coupon and start checkout. Each action posts a JSON request through
 * BaseAsyncTask with one of the CALL_* codes, and the fragment itself is the callback for every
 * one of them. doBackGround branches on that code to parse the reply into the cart list and the
 * totals fields. onTaskComplete then branches on the same code to repaint the header, rebuild the
 * rows, roll back an edit or move to the next screen. The row views carry list indices as tags, so
 * any change to the list must be followed by a rebuild of the rows.
 */
package com.norbelor.dmoshop.fragment.cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelor.dmoshop.ApplicationDMO;
import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.fragment.activity.CartFragmentActivity;
import com.norbelor.dmoshop.imageloader.ImageLoaderRecycler;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.model.ClsCartProductList;
import com.norbelor.dmoshop.network.AsyncTaskCompleteListener;
import com.norbelor.dmoshop.network.BaseAsyncTask;
import com.norbelor.dmoshop.network.ClsResponse;
import com.norbelor.dmoshop.utility.ImageViewProgress;
import com.norbelor.dmoshop.utility.Utility;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyShopingCartFragment extends Fragment implements KeyInterface, View.OnClickListener, AsyncTaskCompleteListener<ClsResponse>, TextView.OnEditorActionListener,TextWatcher {
	private static final String TAG = null;
	/**
	 * Items of the cart in display order. parsingResponse appends to this list rather than
	 * replacing it, and each row's delete icon and quantity field are tagged with their index in
	 * it.
	 */
	private ArrayList<ClsCartProductList> cartProductLists = new ArrayList<ClsCartProductList>();
	// header
	private TextView txtItemCnt = null, txtSubTotal = null, txtApply = null,txtNoData = null;

	// constants
	private int CALL_CART_PRODUCT_LIST = 101; // web service request code
	private int CALL_UPDATE_TO_CART = 102; // web service request code
	private int CALL_DELETE_FROM_CART = 103; // web service request code
	private int CALL_APPLY_DISCOUNT_CODE = 104; // web service request code
	private int CALL_REMOVE_DISCOUNT_CODE = 105; // web service request code
	private int CALL_PROCEED_TO_CHECKOUT = 106; // web service request code

	/**
	 * Index of the row whose delete is waiting on the server. It is set in the dialog's Yes
	 * handler, read when the delete succeeds, and is -1 when no delete is pending.
	 */
	private int requestDeletePosition = -1;

	/**
	 * Header values as strings from the last parsed reply. setCartGeneralInformation falls back to
	 * "0" or "" for any that Utility.nullCheck rejects.
	 */
	private String totalItemsInCart = null, subtotal = null,totalQuntityInCart = null, couponcode = null,	discount = null;
	/**
	 * Greater than zero means the server reports a coupon on the cart. It drives both the checked
	 * state and the enabled state of the coupon checkbox.
	 */
	private int isCouponcodeApplied;
	private LinearLayout linearProductList = null;
	private TextView txtChkDiscountCode = null;
	private TextView txtCheckOut = null;
	private CheckBox chkDiscountCode = null;
	private EditText edtDiscountCode = null;
	/**
	 * Set true by the two click handlers just before they call onCheckedCalled, which clears it
	 * again after sending a request. Calls to setChecked from code never reach onCheckedCalled, so
	 * they never send anything.
	 */
	private boolean userManualClickToCheckBox = false;
	/**
	 * Quantity the edited row had before the user pressed Done. It is kept so that a failed update
	 * can restore it.
	 */
	private String previousQtyValue=null;
	/**
	 * Row index of the last quantity edit. It is read again when the update reply arrives.
	 */
	private int updateQtyPosition =0;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The list request is sent before any view exists. initControls first paints the empty
		// state, and the rows only appear when onTaskComplete handles the reply.
		callCartProductListWS();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Every time the fragment starts, it tells the host activity which top fragment is showing.
	 */
	@Override
	public void onStart() {
		super.onStart();
		((CartFragmentActivity) getActivity()).setCurrentTopFragment(FRAGMENT_NAME_MYSHOPPING_CART);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View root = inflater.inflate(R.layout.fragment_my_shoping_cart,
				container, false);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Controls are bound here rather than in onCreateView because initControls needs both
		// getView() and the host CartFragmentActivity.
		super.onActivityCreated(savedInstanceState);
		// set current view and init controls
		initControls(getView());
	}

	/**
	 * Sets up the host's title bar, binds every control and makes this fragment their listener. It
	 * ends by painting whatever state the fields hold at this moment, which is usually the empty
	 * cart, since the list reply has not arrived yet.
	 */
	private void initControls(View root) {

		((CartFragmentActivity) getActivity()).setTextViewTextAndVisibility(true,getActivity().getString(R.string.cart));
		((CartFragmentActivity) getActivity()).setButtonBackVisibility(false);
		((CartFragmentActivity) getActivity()).setButtonShareVisibility(false);
		((CartFragmentActivity) getActivity()).setButtonLogoVisibility(false);
		linearProductList = (LinearLayout) root.findViewById(R.id.linearProductList);
		txtCheckOut = (TextView) root.findViewById(R.id.txtCheckOut);
		txtCheckOut.setOnClickListener(this);
		txtCheckOut.setFocusable(true);
		edtDiscountCode = (EditText) root.findViewById(R.id.edtDiscountCode);
		Utility.hideKeyboard(getActivity(), edtDiscountCode);
		// The fragment is its own TextWatcher, so typing in the coupon field turns the Apply
		// button on and off.
		edtDiscountCode.addTextChangedListener(this);
		txtChkDiscountCode = (TextView) root.findViewById(R.id.txtChkDiscountCode);
		txtChkDiscountCode.setOnClickListener(this);
		txtApply = (TextView) root.findViewById(R.id.txtApply);
		txtApply.setOnClickListener(this);
		txtNoData = (TextView) root.findViewById(R.id.txtNoData);
		chkDiscountCode = (CheckBox) root.findViewById(R.id.chkDiscountCode);
		chkDiscountCode.setOnClickListener(this);

		txtItemCnt = (TextView) root.findViewById(R.id.txtItemCnt);
		txtSubTotal = (TextView) root.findViewById(R.id.txtSubTotal);
		setCartProductListResponse();

	}

	/**
	 * Only enables or disables the checkbox and its label; nothing is hidden. It is called with
	 * isCouponcodeApplied > 0, so the user can only tap them while a coupon is applied, that is,
	 * to remove it.
	 */
	private void setDiscountCodeVisibility(boolean isVisible) {
		Utility.log(TAG, "Visiblitiy : " + isVisible);
		txtChkDiscountCode.setEnabled(isVisible);
		chkDiscountCode.setEnabled(isVisible);
	}

	/**
	 * Throws away all rows and inflates one per list item, so the index tags always match the
	 * current list. For example, after item 1 of 3 is deleted, the old item 2 is rebuilt with tag
	 * 1.
	 */
	private void addViewInLinearLayout() {
		if (linearProductList != null) {
			if (linearProductList.getChildCount() > 0)
				linearProductList.removeAllViews();
			if (getCartProductLists() != null && getCartProductLists().size() > 0) {

				for (int index = 0; index < getCartProductLists().size(); index++) {
					// Inflated without a parent; it is attached by addView at the end of the loop.
					View inflatedLayout = LayoutInflater.from(getActivity()).inflate(R.layout.item_shoping_cart_list, null, false);
					final ClsCartProductList clsCartProductList = getCartProductLists().get(index);
					ImageViewProgress imgThumb = (ImageViewProgress) inflatedLayout.findViewById(R.id.imgThumb);
					ImageView imgDelete = (ImageView) inflatedLayout.findViewById(R.id.imgDelete);
					// The tag is the Integer position that onClick reads to pick the item to
					// delete.
					imgDelete.setTag(index);
					imgDelete.setOnClickListener(this);
					
					EditText edtQtyCnt = (EditText) inflatedLayout.findViewById(R.id.edtQtyCnt);
					// Shows "0" when the item's quantity fails Utility.nullCheck.
					edtQtyCnt.setText(Utility.nullCheck(clsCartProductList.getProductQty()) ? clsCartProductList.getProductQty() :"0");
					Utility.log(TAG, "Qty["+index+"] >> "+edtQtyCnt.getText().toString());
					// The same index lets onEditorAction find which item's quantity was edited.
					edtQtyCnt.setTag(index);
					edtQtyCnt.setOnEditorActionListener(this);
					TextView txtName = (TextView) inflatedLayout.findViewById(R.id.txtName);
					TextView txtSku = (TextView) inflatedLayout.findViewById(R.id.txtSku);
					TextView txtPrice = (TextView) inflatedLayout.findViewById(R.id.txtPrice);
					ImageView imageViewprogress = (ImageView) imgThumb.findViewById(R.id.imageviewprogress);
					imageViewprogress.setScaleType(ImageView.ScaleType.FIT_CENTER);
					
					imgThumb.setTag(clsCartProductList.getProductThumb());
					// The image loader is shared through ApplicationDMO and is created on first
					// use if no other screen has created it yet.
					if(ApplicationDMO.imageLoaderRecycler==null)
						ApplicationDMO.imageLoaderRecycler = new ImageLoaderRecycler(getActivity());

					// The thumbnail width dimension, in pixels, is passed to the loader as the
					// target size.
					int thumbImageWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.thumb_image_width);
					Utility.log(TAG, "image Size in Pixl : " + thumbImageWidth);
					ApplicationDMO.imageLoaderRecycler.displayImageFromUrl(clsCartProductList.getProductThumb(), imgThumb, R.drawable.ic_default, false, thumbImageWidth);
					txtName.setText(Utility.nullCheck(clsCartProductList.getProductName()) ? clsCartProductList.getProductName() : "");
					String sku = Utility.nullCheck(clsCartProductList.getProductSku()) ? clsCartProductList.getProductSku() : "";
					txtSku.setText(getString(R.string.sku_)+" "+sku);
					// The price is shown as received, after the currency symbol, with "0.0" when
					// it is missing.
					String price = Utility.nullCheck(clsCartProductList.getProductPrice()) ? clsCartProductList.getProductPrice() : "0.0";
					txtPrice.setText(getString(R.string.currency_symbol)+price);
					linearProductList.addView(inflatedLayout);
				}

			}
		}
	}


	/**
	 * Only handles the Done action on a quantity field; every other view or action returns false
	 * and is left to the default handling.
	 */
	@Override
	public boolean onEditorAction(TextView view, int actionId,KeyEvent event) {
		boolean value = false;
		switch (view.getId()) {
		case R.id.edtQtyCnt:
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				// The tag is the row index set in addViewInLinearLayout.
				updateQtyPosition = (Integer)view.getTag();
				// Read from the list before updateQuantityInList overwrites it, so it still holds
				// the value to restore on failure.
				previousQtyValue =getCartProductLists().get(updateQtyPosition).getProductQty();
				String qnty = view.getText().toString().trim();
				Utility.log(TAG, "qnty : " + qnty+ " \nposition : " + updateQtyPosition);
				// Only an empty string or the literal "0" is refused. Any other text, such as "2",
				// is written into the list item and sent to the server.
				if (Utility.nullCheck(qnty) && !qnty.trim().equalsIgnoreCase("0")) {
					Utility.hideKeyboard(getActivity(), view);
					// The list is updated before the request because callUpdateCartWS reads the
					// new quantity from the item itself.
					updateQuantityInList(updateQtyPosition, qnty);
					callUpdateCartWS(getCartProductLists().get(updateQtyPosition));

				} else {
					// A refused value puts the stored quantity back into the field and shows an
					// alert; nothing is sent.
					view.setText(previousQtyValue);
					Utility.showAlert(getActivity().getString(R.string.quantity_should_be_grater_than_zero), getActivity());
				}
				// Returning true consumes the Done action for quantity fields, whether the value
				// was accepted or refused.
				value = true;
			}
			break;
		default:
			break;
		}

		return value;
	}

	/**
	 * Changes the quantity on the stored object in place. set() then puts the same object back at
	 * the same index.
	 */
	private void updateQuantityInList(int position, String qnty) {
		Utility.log(TAG, "Upadate Pos : " + position);
		ClsCartProductList objCartProductList = getCartProductLists().get(position);// modify object
		objCartProductList.setProductQty(qnty.trim());
		getCartProductLists().set(position, objCartProductList);
	}

	// ////// button click//////////////
	@Override
	public void onClick(View view) {

		// Every click listener this fragment registers comes here and is told apart by view id.
		switch (view.getId()) {
		case R.id.txtCheckOut:
			switchToCheckoutProcess();
			break;

		case R.id.chkDiscountCode:
			Utility.log(TAG, "onlcik chk called ");
			// A CheckBox has already flipped its own state when its click listener runs, so
			// isChecked() here is the new state the user asked for.
			userManualClickToCheckBox = true;
			onCheckedCalled(chkDiscountCode.isChecked());
			
			break;
		case R.id.txtChkDiscountCode:
			userManualClickToCheckBox = true;
			// The label does not toggle the box by itself, so it flips it here. That way both
			// paths hand onCheckedCalled the new state.
			chkDiscountCode.setChecked(!chkDiscountCode.isChecked());
			onCheckedCalled(chkDiscountCode.isChecked());
			
			break;
		case R.id.txtApply:
			// Apply only sends a request when the field text passes Utility.nullCheck.
			if(Utility.nullCheck(edtDiscountCode.getText().toString()))
			callApplyDiscountCodeWS();
			

			break;
			
		case R.id.imgDelete:
			// Row index from the tag set in addViewInLinearLayout.
			int position = (Integer)view.getTag();
			AlertDialog alertDialog = openDeletePopUp(position);
			alertDialog.show();
			
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the confirm dialog for one row. Yes records the position and sends the delete
	 * request, but the row stays in the list until the server confirms the delete. No only closes
	 * the dialog.
	 */
	private AlertDialog openDeletePopUp(final int position) {
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
		.setTitle(R.string.app_name)
		.setMessage(R.string.are_you_sure_want_to_delete_this_product_from_cart_)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				requestDeletePosition = position;
				callDeleteFromCartWS(getCartProductLists().get(position));
				
			}})
			.setNegativeButton(R.string.no,	
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					}).create();

		return alertDialog;
	}

	/**
	 * Starts checkout by asking the server first. It is also called without a click after the cart
	 * loads when the isFromBuyNow flag is set.
	 */
	private void switchToCheckoutProcess() {
		ApplicationDMO.preferenceData.getValueFromKey("userid").trim();
		callCheckoutProcessWS();
	}

	/**
	 * Used after checkout succeeds when the stored userid is not a positive number.
	 */
	private void switchToCheckOutInfoFragment() {
		//open Checkout info screen
		((CartFragmentActivity) getActivity()).switchContent(new CheckOutInfoFragment(), null, true,String.valueOf(FRAGMENT_NAME_CHECKOUT_INFO));
	}
	
	// /////// web service calling ////////
	private void callCartProductListWS() {
		// Posts the common fields from createRequest under the "listofcartproducts" label. Any
		// exception is only printed, which means no request, no progress dialog and no callback.
		Utility.log(TAG, "callCartProductListWS");
		try {

			String postParameters = Utility.createJson(createRequest(),"listofcartproducts");
			Utility.log(TAG, "Request : " + postParameters);
			// Nothing is sent if createJson produced no text.
			if (postParameters != null && postParameters.length() > 0) {
				BaseAsyncTask asyncCartList = new BaseAsyncTask(getActivity());
				asyncCartList.setGet(false);
				asyncCartList.setmCallback(this);
				asyncCartList.setParameters(Utility.getPairs(postParameters.toString()));
				// The callbacks compare getRequestCode() with the CALL_* constants, so each call
				// passes its own code here as a string.
				asyncCartList.execute("https://www.shop.example/iphone/webservice/listofcartproducts/",String.valueOf(CALL_CART_PRODUCT_LIST));
				// Every success branch in onTaskComplete cancels this progress dialog, and so does
				// the failure path.
				Utility.showProgress(null, getActivity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void callCheckoutProcessWS() {
		// Sends userid, language_id and deviceid under "proceedtocheckout". The reply is parsed by
		// Utility.parsingProceedToCheckoutResponse.
		Utility.log(TAG, "callCheckoutProcessWS");
		try {
			String deviceID = ApplicationDMO.preferenceData.getValueFromKey("deviceId");
			int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
			String userid = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();
			Hashtable<String, String> clsRequest = new Hashtable<String, String>();
			clsRequest.put("userid", userid);
			clsRequest.put("language_id", languageId + "");
			clsRequest.put("deviceid", deviceID);
			String postParameters = Utility.createJson(clsRequest,"proceedtocheckout");
			Utility.log(TAG, "Request : " + postParameters);
			if (postParameters != null && postParameters.length() > 0) {
				BaseAsyncTask asyncCheckOut = new BaseAsyncTask(getActivity());
				asyncCheckOut.setGet(false);
				asyncCheckOut.setmCallback(this);
				asyncCheckOut.setParameters(Utility.getPairs(postParameters.toString()));
				asyncCheckOut.execute("https://www.shop.example/iphone/webservice/proceedtocheckout/",String.valueOf(CALL_PROCEED_TO_CHECKOUT));
				Utility.showProgress(null, getActivity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void callApplyDiscountCodeWS() {
		Utility.log(TAG, "callCartProductListWS");
		// Same common fields as the other calls, plus coupon_code taken as the trimmed text of the
		// coupon field.
		try {
			String deviceID = ApplicationDMO.preferenceData.getValueFromKey("deviceId");
			int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
			String userid = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();
			
			Utility.log(TAG, "deviceID languageId :: " + deviceID + "  "+ languageId);
			Hashtable<String, String> clsRequest = new Hashtable<String, String>();
			clsRequest.put("userid", userid);
			clsRequest.put("deviceid", deviceID);
			clsRequest.put("language_id", languageId + "");
			clsRequest.put("coupon_code", edtDiscountCode.getText().toString().trim());
			String postParameters = Utility.createJson(clsRequest,"apply_coupon");
			Utility.log(TAG, "Request : " + postParameters);
			if (postParameters != null && postParameters.length() > 0) {
				BaseAsyncTask asyncApplyCoupanList = new BaseAsyncTask(getActivity());
				asyncApplyCoupanList.setGet(false);
				asyncApplyCoupanList.setmCallback(this);
				asyncApplyCoupanList.setParameters(Utility.getPairs(postParameters.toString()));
				asyncApplyCoupanList.execute("https://www.shop.example/iphone/webservice/applycoupon/",String.valueOf(CALL_APPLY_DISCOUNT_CODE));
				Utility.showProgress(null, getActivity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void callRemoveDiscountCodeWS() {
		Utility.log(TAG, "callCartProductListWS");
		// Sends only the common fields; no coupon code is included. Its reply goes through the
		// same parser as apply.
		try {
			String deviceID = ApplicationDMO.preferenceData.getValueFromKey("deviceId");
			int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
			String userid = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();
			
			Utility.log(TAG, "deviceID languageId :: " + deviceID + "  "+ languageId);
			Hashtable<String, String> clsRequest = new Hashtable<String, String>();
			clsRequest.put("userid", userid);
			clsRequest.put("deviceid", deviceID);
			clsRequest.put("language_id", languageId + "");
			
			String postParameters = Utility.createJson(clsRequest,"remove_coupon");
			Utility.log(TAG, "Request : " + postParameters);
			if (postParameters != null && postParameters.length() > 0) {
				BaseAsyncTask asyncRemoveCoupanList = new BaseAsyncTask(getActivity());
				asyncRemoveCoupanList.setGet(false);
				asyncRemoveCoupanList.setmCallback(this);
				asyncRemoveCoupanList.setParameters(Utility.getPairs(postParameters.toString()));
				asyncRemoveCoupanList.execute("https://www.shop.example/iphone/webservice/removecoupon/",String.valueOf(CALL_REMOVE_DISCOUNT_CODE));
				Utility.showProgress(null, getActivity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The three fields every request carries. Only the cart list call builds them through this
	 * method; the others repeat the same lines.
	 */
	private Hashtable<String, String> createRequest() {
		String deviceID = ApplicationDMO.preferenceData.getValueFromKey("deviceId");
		int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
		String userid = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();
		Utility.log(TAG, "deviceID languageId :: " + deviceID + "  "+ languageId);
		Hashtable<String, String> clsRequest = new Hashtable<String, String>();
		clsRequest.put("userid", userid);
		clsRequest.put("deviceid", deviceID);
		clsRequest.put("language_id", languageId + "");
		return clsRequest;
	}

	// // background thread///
	@Override
	public ClsResponse doBackGround(ClsResponse clsResponse) {

		// Picks the parser for each request code, but only when the transport reports success; a
		// failed transport reply passes through unchanged. An unknown code returns null, which
		// onTaskComplete handles by just cancelling the progress dialog.
		if (clsResponse.getRequestCode() == CALL_CART_PRODUCT_LIST) {

			// parsingResponse appends items to the existing list, so each cart list reply adds to
			// whatever the list already holds.
			if (clsResponse.isSuccess())
				clsResponse = parsingResponse(clsResponse);

		} else if (clsResponse.getRequestCode() == CALL_UPDATE_TO_CART) {

			if (clsResponse.isSuccess())
				clsResponse = parsingUpdateAndDeleteToCartResponse(clsResponse);

		} else if (clsResponse.getRequestCode() == CALL_DELETE_FROM_CART) {

			if (clsResponse.isSuccess())
				clsResponse = parsingUpdateAndDeleteToCartResponse(clsResponse);
		}else if (clsResponse.getRequestCode() == CALL_APPLY_DISCOUNT_CODE || clsResponse.getRequestCode() == CALL_REMOVE_DISCOUNT_CODE) {
			
				if (clsResponse.isSuccess())
				clsResponse = parsingApplyCodeResponse(clsResponse);
		}
		else if (clsResponse.getRequestCode() == CALL_PROCEED_TO_CHECKOUT) {
			if (clsResponse.isSuccess())
				clsResponse = Utility.parsingProceedToCheckoutResponse(clsResponse);
		}
		else {
			clsResponse = null;
		}
		return clsResponse;
	}

	// // on task completed
	@Override
	public void onTaskComplete(ClsResponse clsResponse) {
		// A success from doBackGround means both the transport and the server's "success" value of
		// 1 passed.
		if (clsResponse != null && clsResponse.isSuccess()) {
			// success
			if (clsResponse.getRequestCode() == CALL_CART_PRODUCT_LIST) {
				// Paints the header, the rows and the button state from the fields the parser
				// filled.
				setCartProductListResponse();
				Utility.cancelProgress();
				boolean isFromBuyNow = ApplicationDMO.preferenceData.getValueBooleanFromKey("isFromBuyNow");
				
				if(isFromBuyNow){
					// The flag is cleared before checkout starts, so a later cart load does not
					// jump to checkout again.
					ApplicationDMO.preferenceData.setValueBoolean("isFromBuyNow", false);
					switchToCheckoutProcess();
				}
					
			} else if (clsResponse.getRequestCode() == CALL_UPDATE_TO_CART) {
				((CartFragmentActivity) getActivity()).setCartBubble();
				// The rows already show the edited quantity, so only the header totals are
				// repainted.
				setCartGeneralInformation();
				Utility.cancelProgress();
			} else if (clsResponse.getRequestCode() == CALL_DELETE_FROM_CART) {
				((CartFragmentActivity) getActivity()).setCartBubble();
				// Removes the row chosen in the dialog. Rebuilding the rows afterwards re-indexes
				// the tags of the rows below it.
				getCartProductLists().remove(requestDeletePosition);
				setCartProductLists(cartProductLists);
				requestDeletePosition = -1;
				setCartProductListResponse();
				Utility.cancelProgress();
			}
			else if (clsResponse.getRequestCode() == CALL_APPLY_DISCOUNT_CODE || clsResponse.getRequestCode() == CALL_REMOVE_DISCOUNT_CODE) {
				Utility.cancelProgress();
				// Repaints the header, which also updates the coupon checkbox and the coupon field
				// text from the parsed reply.
				setCartGeneralInformation();
			}
			else if (clsResponse.getRequestCode() == CALL_PROCEED_TO_CHECKOUT) {
				Utility.cancelProgress();
				String userid = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();
				// A userid that is a positive number, such as "17", goes to billing as a
				// registered user with both static CheckOutInfoFragment flags cleared. An empty
				// userid goes to the checkout info screen instead.
				if (Utility.nullCheck(userid) && Integer.parseInt(userid) > 0) {
					CheckOutInfoFragment.isRegisterAndCheckout = false;
					CheckOutInfoFragment.isGuestUser = false;
					switchToBillingInfoFragment();
				}else {
					switchToCheckOutInfoFragment();
				}
					
			}

		} else {
			// Failure path. The progress dialog is always dismissed, but nothing more happens
			// unless a display message exists.
			Utility.cancelProgress();

			if (clsResponse != null && clsResponse.getDispMessage() != null) {
				// failed
				if (clsResponse.getRequestCode() == CALL_APPLY_DISCOUNT_CODE|| clsResponse.getRequestCode() == CALL_REMOVE_DISCOUNT_CODE) {
					// Repaints from the unchanged coupon fields so the checkbox snaps back. For
					// example, if the user unchecks the box and removal fails, isCouponcodeApplied
					// is still 1 and the box is checked again.
					setCartGeneralInformation();
					Utility.showAlert(clsResponse.getDispMessage(),
							getActivity());
				}
				
				else if (clsResponse.getRequestCode() == CALL_UPDATE_TO_CART) {
					Utility.showAlert(clsResponse.getDispMessage(), getActivity());
					String userType = ApplicationDMO.preferenceData.getValueFromKey("userType");
					// Only the business user type rolls back: the old quantity is restored and the
					// rows are rebuilt. For other users, the list and the field keep the quantity
					// that was refused.
					if(Utility.nullCheck(userType) && Integer.parseInt(userType) == USER_TYPE_BUSINESS){
						getCartProductLists().get(updateQtyPosition).setProductQty(previousQtyValue);
						setCartProductLists(getCartProductLists());
						addViewInLinearLayout();
					}
				}
				
				else if (clsResponse.getRequestCode() == CALL_CART_PRODUCT_LIST) {
					// Only acts when the list is still empty. It sets the stored cart count to
					// "0", refreshes the badge and shows the server's message in the empty-cart
					// text.
					if(getCartProductLists().size()<=0 ){
						ApplicationDMO.preferenceData.setValue("totalQuntityInCart", "0");
						((CartFragmentActivity) getActivity()).setCartBubble();
						txtNoData.setText(clsResponse.getDispMessage());
						setCheckOutButtonEnableDisableAndnoDataMsg();
					}
				}
				
				else {
					// Delete and checkout failures only show the message. For a delete, the row
					// and requestDeletePosition are left as they were.
					Utility.showAlert(clsResponse.getDispMessage(), getActivity());
				}
			}
		}
	}
	private void switchToBillingInfoFragment() {
		//open Billing info screen
		((CartFragmentActivity) getActivity()).switchContent(new BillingInfoFragment(), null, true,String.valueOf(FRAGMENT_NAME_BILLING_INFO));

	}

	/**
	 * Header first, then rows, then the checkout button and empty text, which depend on the list
	 * size.
	 */
	private void setCartProductListResponse() {
		setCartGeneralInformation();
		addViewInLinearLayout();
		setCheckOutButtonEnableDisableAndnoDataMsg();
		
		
	}

	private void setCheckOutButtonEnableDisableAndnoDataMsg() {
		// Checkout is enabled exactly when the list has at least one item.
		if(getCartProductLists().size() >0){
			txtCheckOut.setEnabled(true);
			txtNoData.setVisibility(View.GONE);
		}else{
			txtCheckOut.setEnabled(false);
			txtNoData.setVisibility(View.VISIBLE);
		}
	}

	private void setCartGeneralInformation() {
		String item = null;

		if (Utility.nullCheck(totalItemsInCart)) {
			// "0", "1" or a missing count use the singular word; anything else, such as "3", uses
			// the plural.
			if (totalItemsInCart.trim().equals("1")||totalItemsInCart.trim().equals("0"))
				item = getString(R.string.item);
			else
				item = getString(R.string.items);

		} else
			item = getString(R.string.item);

		txtItemCnt.setText(getString(R.string.my_cart) + " (" + (Utility.nullCheck(totalItemsInCart) ? totalItemsInCart : "0") + " " + item + ")");
		txtSubTotal.setText(getString(R.string.currency_symbol)	+ (Utility.nullCheck(subtotal) ? subtotal : "0"));

		// setChecked from code does not fire the click listener, so repainting the checkbox never
		// sends a request.
		chkDiscountCode.setChecked(isCouponcodeApplied > 0);
		setDiscountCodeVisibility(isCouponcodeApplied > 0);
		// Setting this text also fires onTextChanged, so Apply ends up enabled only when a coupon
		// code was returned.
		edtDiscountCode.setText(Utility.nullCheck(couponcode) ? couponcode : "");
		Utility.log(TAG, "discount : "+discount);
		((CartFragmentActivity) getActivity()).setCartBubble();

	}

	/**
	 * Shared by update and delete replies. A "success" value of 1 updates the header totals and
	 * stores the cart quantity in preferences (trimmed, or "0"). Any other value, including a
	 * missing key, which optInt turns into 0, is a failure carrying the server's message. Bad JSON
	 * is handed to Utility.getJsonEx, and a missing body gets a fixed retry message.
	 */
	public ClsResponse parsingUpdateAndDeleteToCartResponse(
			ClsResponse clsResponse) {

		if (clsResponse != null && clsResponse.getResult_String() != null) {

			try {
				JSONObject jCartObj = new JSONObject(
						clsResponse.getResult_String());
				int success = jCartObj.optInt("success");
				if (success == 1) {
					clsResponse.setDispMessage(jCartObj.optString("message"));
					totalItemsInCart = jCartObj.optString("totalItemsInCart");
					jCartObj.optString("quote_id");
					subtotal = jCartObj.optString("Subtotal");
					String cart_count = jCartObj.optString("totalQuntityInCart");
					ApplicationDMO.preferenceData.setValue("totalQuntityInCart",Utility.nullCheck(cart_count)? cart_count.trim():"0");
					clsResponse.setSuccess(true);
				} else {
					clsResponse.setSuccess(false);
					clsResponse.setDispMessage(jCartObj.optString("message"));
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
	/**
	 * Used for both apply and remove replies. On success it refreshes the coupon state and the
	 * totals but sets no display message. On failure it sets the message that onTaskComplete shows
	 * next to the reverted checkbox.
	 */
	public ClsResponse parsingApplyCodeResponse(ClsResponse clsResponse) {

		if (clsResponse != null && clsResponse.getResult_String() != null) {

			try {
				JSONObject jCartObj = new JSONObject(
						clsResponse.getResult_String());
				int success = jCartObj.optInt("success");
				if (success == 1) {
					isCouponcodeApplied = jCartObj.optInt("isCouponcodeApplied");
					couponcode = jCartObj.optString("couponcode");
					discount = jCartObj.optString("discount");
					totalItemsInCart = jCartObj.optString("totalItemsInCart");
					subtotal = jCartObj.optString("Subtotal");
					totalQuntityInCart = jCartObj.optString("totalQuntityInCart");
					clsResponse.setSuccess(true);
				} else {
					clsResponse.setSuccess(false);
					clsResponse.setDispMessage(jCartObj.optString("message"));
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
	public ClsResponse parsingRemoveCodeResponse(ClsResponse clsResponse) {

		if (clsResponse != null && clsResponse.getResult_String() != null) {

			try {
				JSONObject jCartObj = new JSONObject(
						clsResponse.getResult_String());
				int success = jCartObj.optInt("success");
				if (success == 1) {
					clsResponse.setDispMessage(jCartObj.optString("message"));
					clsResponse.setSuccess(true);
				} else {
					clsResponse.setSuccess(false);
					clsResponse.setDispMessage(jCartObj.optString("message"));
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
	/**
	 * Parses the cart list reply: totals and coupon state into fields, then one ClsCartProductList
	 * per CartItemsInfo entry. optString returns "" for a missing key, and the display code later
	 * replaces "" with its defaults.
	 */
	public ClsResponse parsingResponse(ClsResponse clsResponse) {

		if (clsResponse != null && clsResponse.getResult_String() != null) {

			try {
				JSONObject jCartObj = new JSONObject(
						clsResponse.getResult_String());
				int success = jCartObj.optInt("success");
				if (success == 1) {
					jCartObj.optString("quoteId");
					totalItemsInCart = jCartObj.optString("totalItemsInCart");
					subtotal = jCartObj.optString("Subtotal");
					totalQuntityInCart = jCartObj.optString("totalQuntityInCart");

					isCouponcodeApplied = jCartObj.optInt("isCouponcodeApplied");
					couponcode = jCartObj.optString("couponcode");
					discount = jCartObj.optString("discount");

					JSONArray jAryData = jCartObj.optJSONArray("CartItemsInfo");

					// A missing or empty CartItemsInfo still counts as success and leaves the list
					// unchanged, so an empty cart shows the no-data text.
					if (jAryData != null && jAryData.length() > 0) {

						for (int index = 0; index < jAryData.length(); index++) {

							JSONObject jCartItemObj = jAryData.getJSONObject(index);
							ClsCartProductList clsCartProductList = new ClsCartProductList();
							clsCartProductList.setProductId(jCartItemObj.optString("product_id"));
							clsCartProductList.setProductSku(jCartItemObj.optString("sku"));
							clsCartProductList.setProductName(jCartItemObj.optString("name"));
							clsCartProductList.setProductThumb(jCartItemObj.optString("image"));
							clsCartProductList.setProductQty(jCartItemObj.optString("qty"));
							clsCartProductList.setProductPrice(jCartItemObj.optString("price"));
							getCartProductLists().add(clsCartProductList);
						}

					}
					clsResponse.setSuccess(true);

				} else {

					clsResponse.setSuccess(false);
					clsResponse.setDispMessage(jCartObj.optString("message"));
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

	/**
	 * Sends productid and productqty from the item that onEditorAction has already updated, under
	 * "updatecart".
	 */
	private void callUpdateCartWS(ClsCartProductList clsCartProductList) {
		Utility.log(TAG, "call Add To Cart web service ");
		try {
			String deviceID = ApplicationDMO.preferenceData.getValueFromKey("deviceId");
			int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
			String userid = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();

			Utility.log(TAG, "deviceID languageId :: " + deviceID + "  "+ languageId);
			Hashtable<String, String> clsRequest = new Hashtable<String, String>();
			clsRequest.put("productid",	clsCartProductList.getProductId());
			clsRequest.put("userid", userid);
			clsRequest.put("deviceid", deviceID);
			clsRequest.put( "language_id",  languageId + "");
			clsRequest.put("productqty",clsCartProductList.getProductQty());
			String postParameters = Utility.createJson(clsRequest,"updatecart");
			Utility.log(TAG, "Request : " + postParameters);
			if (postParameters != null && postParameters.length() > 0) {
				BaseAsyncTask asyncUpdateCart = new BaseAsyncTask(getActivity());
				asyncUpdateCart.setGet(false);
				asyncUpdateCart.setmCallback(this);
				asyncUpdateCart.setParameters(Utility.getPairs(postParameters.toString()));
				asyncUpdateCart.execute("https://www.shop.example/iphone/webservice/updatecart/",String.valueOf(CALL_UPDATE_TO_CART));
				Utility.showProgress(null, getActivity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Identifies the item by productid only, under "deletecart". The list row is removed later, in
	 * onTaskComplete.
	 */
	private void callDeleteFromCartWS(ClsCartProductList clsCartProductList) {
		Utility.log(TAG, "call Add To Cart web service ");
		try {
			String deviceID = ApplicationDMO.preferenceData.getValueFromKey("deviceId");
			int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
			String userid = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();
			
			Utility.log(TAG, "deviceID languageId :: " + deviceID + "  "+ languageId);
			Hashtable<String, String> clsRequest = new Hashtable<String, String>();
			clsRequest.put("userid", userid);
			clsRequest.put("deviceid", deviceID);
			clsRequest.put("productid", clsCartProductList.getProductId());
			clsRequest.put("language_id", languageId + "");
			String postParameters = Utility.createJson(clsRequest,"deletecart");
			Utility.log(TAG, "Request : " + postParameters);
			if (postParameters != null && postParameters.length() > 0) {
				BaseAsyncTask asyncDeleteCart = new BaseAsyncTask(getActivity());
				asyncDeleteCart.setGet(false);
				asyncDeleteCart.setmCallback(this);
				asyncDeleteCart.setParameters(Utility.getPairs(postParameters.toString()));
				asyncDeleteCart.execute("https://www.shop.example/iphone/webservice/deletecart/",String.valueOf(CALL_DELETE_FROM_CART));
				Utility.showProgress(null, getActivity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public ArrayList<ClsCartProductList> getCartProductLists() {
		return cartProductLists;
	}

	/**
	 * Replaces the list reference. Every shown call passes the list that is already stored.
	 */
	public void setCartProductLists(ArrayList<ClsCartProductList> cartProductLists) {
		this.cartProductLists = cartProductLists;
	}

	@Override
	public void afterTextChanged(Editable editable) {
	}

	@Override
	public void beforeTextChanged(CharSequence str, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence str, int start, int before, int count) {
		// str is the text after the edit, and txtApply's enabled state follows it.
		if(str.length() > 0 ){
			txtApply.setEnabled(true);
		}else {
			txtApply.setEnabled(false);
		}
	}

	/**
	 * A user click that unchecks the box sends a remove request, and one that checks it sends an
	 * apply request; the flag is then cleared. Apply from here sends the coupon field's current
	 * text even when it is empty, since this path has no text check.
	 */
	private void onCheckedCalled(boolean isChecked) {
		if(userManualClickToCheckBox && !isChecked){
			callRemoveDiscountCodeWS();
			userManualClickToCheckBox = false;
		}else if(userManualClickToCheckBox && isChecked){
			callApplyDiscountCodeWS();
			userManualClickToCheckBox = false;
		}else {
			Utility.log(TAG, "called by web service.");
		}
	}
}
