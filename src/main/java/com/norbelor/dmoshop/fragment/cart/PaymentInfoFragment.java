/*
 * Drives the last checkout step in two stages on one layout. First it draws a radio row per
 * payment option. On Continue, with one checked, it posts the chosen code with the user, language
 * and device ids to the server; the parsed reply fills the order lines and four totals and swaps
 * the method panel for the review panel. Place Order then either opens the PayPal payment screen
 * for the grand total or asks CartFragmentActivity to place the order directly. The payment
 * options and the shipping method must be set on the fragment before it is created.
 */
package com.norbelor.dmoshop.fragment.cart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norbelor.dmoshop.ApplicationDMO;
import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.adapter.OrderReviewAdapter;
import com.norbelor.dmoshop.fragment.activity.CartFragmentActivity;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.model.ClsOrderReview;
import com.norbelor.dmoshop.model.ClsPaymentOptions;
import com.norbelor.dmoshop.model.ClsShippingMethod;
import com.norbelor.dmoshop.network.AsyncTaskCompleteListener;
import com.norbelor.dmoshop.network.BaseAsyncTask;
import com.norbelor.dmoshop.network.ClsResponse;
import com.norbelor.dmoshop.utility.Utility;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Payment step of the checkout: payment method choice, order review and placing the order. */
public class PaymentInfoFragment extends Fragment implements KeyInterface, OnClickListener,
AsyncTaskCompleteListener<ClsResponse> {

	private static final String TAG = PaymentInfoFragment.class.getSimpleName();
	private static final String PAYPAL_CLIENT_ID = "YOUR_PAYPAL_CLIENT_ID";
	/** Request code of the PayPal screen, handled by CartFragmentActivity.onActivityResult. */
	private static final int REQUEST_CODE_PAYMENT = 1;
	/**
	 * Request code sent as the second execute argument and checked in doBackGround and
	 * onTaskComplete to recognise this call's response.
	 */
	private int CALL_CONTINUE_WITH_PAYMENT_METHOD = 101;

	private ArrayList<ClsPaymentOptions> paymentOptions = new ArrayList<ClsPaymentOptions>();
	private ClsShippingMethod clsShippingMethod = null;
	private ArrayList<ClsOrderReview> orderReviews = new ArrayList<ClsOrderReview>();
	/** Index of the checked payment option, -1 for none. */
	private int selectedPaymentPosition = -1;
	/**
	 * Totals are kept as the server's strings and shown unformatted after the currency symbol;
	 * grandTotal is also parsed as the PayPal amount.
	 */
	private String subtotal = "", shipping = "", discount = "", grandTotal = "";

	private LinearLayout linearPaymentMethod = null, linearPaymentOptions = null, linearOrderReview = null;
	private TextView txtShippingMethod = null, txtShippingMethodPrice = null, txtSubtotal = null,
			txtShippingCharge = null, txtDiscount = null, txtGrandTotal = null;
	private ListView lstOrderReview = null;

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them; data
	 * arrives through the setters instead.
	 */
	public PaymentInfoFragment(){}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A single option is checked already, as a single shipping method is.
		if(getPaymentOptions().size() == 1)
			selectedPaymentPosition = 0;
	}

	@Override
	public void onStart() {
		// On every start, the activity is told that this is the top fragment, under
		// FRAGMENT_NAME_PAYMENT_INFO.
		super.onStart();
		((CartFragmentActivity)getActivity()).setCurrentTopFragment(FRAGMENT_NAME_PAYMENT_INFO);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_payment_info, container, false);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView is only non-null after onCreateView, so the controls are wired here.
		initControls(getView());
	}

	/**
	 * Sets the cart title bar first: title text and back button shown, share and logo hidden.
	 */
	private void initControls(View root) {
		((CartFragmentActivity)getActivity()).setTextViewTextAndVisibility(true,getActivity().getString(R.string.my_shopping_cart));
		((CartFragmentActivity)getActivity()).setButtonBackVisibility(true);
		((CartFragmentActivity)getActivity()).setButtonShareVisibility(false);
		((CartFragmentActivity)getActivity()).setButtonLogoVisibility(false);

		linearPaymentMethod = (LinearLayout) root.findViewById(R.id.linearPaymentMethod);
		linearPaymentOptions = (LinearLayout) root.findViewById(R.id.linearPaymentOptions);
		linearOrderReview = (LinearLayout) root.findViewById(R.id.linearOrderReview);
		txtShippingMethod = (TextView) root.findViewById(R.id.txtShippingMethod);
		txtShippingMethodPrice = (TextView) root.findViewById(R.id.txtShippingMethodPrice);
		txtSubtotal = (TextView) root.findViewById(R.id.txtSubtotal);
		txtShippingCharge = (TextView) root.findViewById(R.id.txtShippingCharge);
		txtDiscount = (TextView) root.findViewById(R.id.txtDiscount);
		txtGrandTotal = (TextView) root.findViewById(R.id.txtGrandTotal);
		lstOrderReview = (ListView) root.findViewById(R.id.lstOrderReview);

		TextView txtPaymentMethodContinue = (TextView) root.findViewById(R.id.txtPaymentMethodContinue);
		txtPaymentMethodContinue.setOnClickListener(this);
		TextView txtPlaceOrder = (TextView) root.findViewById(R.id.txtPlaceOrder);
		txtPlaceOrder.setOnClickListener(this);

		// With no shipping method set, its two labels keep their layout text.
		if(getClsShippingMethod() != null){
			txtShippingMethod.setText(getClsShippingMethod().getMethodTitle());
			txtShippingMethodPrice.setText(getString(R.string.currency_symbol) + getClsShippingMethod().getPrice());
		}
		setPaymentOptionsView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chkItemPaymentOption:
		case R.id.txtChkItemPaymentOption:
			// The radio image and its label both carry the row index as their tag, so clicking
			// either checks that row; the rows are then rebuilt to move the checked image.
			selectedPaymentPosition = (Integer)v.getTag();
			setPaymentOptionsView();
			break;
		case R.id.txtPaymentMethodContinue:
			// -1 means nothing is checked, so the request is not sent.
			if(selectedPaymentPosition != -1){
				callContinueWithPaymentMethodWS();
			}else{
				Utility.showAlert(getActivity().getString(R.string.please_select_a_payment_method_), getActivity());
			}
			break;
		case R.id.txtPlaceOrder:
			placeOrder();
			break;
		default:
			break;
		}
	}

	/** Rebuilds the option rows so the radio images follow the checked index. */
	private void setPaymentOptionsView() {
		// Old rows are removed so that each rebuild shows one row per option instead of appending
		// duplicates.
		if(linearPaymentOptions.getChildCount() > 0)
			linearPaymentOptions.removeAllViews();
		for (int num = 0; num < getPaymentOptions().size(); num++) {
			// Inflated without a parent, so layout_ attributes on the row's root are dropped and
			// addView applies the LinearLayout's defaults.
			View convertView = getActivity().getLayoutInflater().inflate(R.layout.item_payment_option, null);
			ImageView chkItemPaymentOption = (ImageView) convertView.findViewById(R.id.chkItemPaymentOption);
			TextView txtChkItemPaymentOption = (TextView) convertView.findViewById(R.id.txtChkItemPaymentOption);
			if(num == selectedPaymentPosition){
				chkItemPaymentOption.setImageDrawable(getResources().getDrawable(R.drawable.radio_checked));
			}else{
				chkItemPaymentOption.setImageDrawable(getResources().getDrawable(R.drawable.radio_unchecked));
			}
			chkItemPaymentOption.setTag(num);
			chkItemPaymentOption.setOnClickListener(this);
			txtChkItemPaymentOption.setText(getPaymentOptions().get(num).getTitle());
			txtChkItemPaymentOption.setTag(num);
			txtChkItemPaymentOption.setOnClickListener(this);
			linearPaymentOptions.addView(convertView);
		}
	}

	private void setOrderReviewFromResponse() {
		// Hides the method chooser and shows the review panel in its place.
		linearPaymentMethod.setVisibility(View.GONE);
		linearOrderReview.setVisibility(View.VISIBLE);
		OrderReviewAdapter adapter = new OrderReviewAdapter(getActivity(), getOrderReviews());
		lstOrderReview.setAdapter(adapter);
		String currency = getString(R.string.currency_symbol);
		// Each total line reads label, space, currency symbol, then the server string; e.g. a
		// subtotal of 12.50 appends the symbol and 12.50 with no rounding.
		txtSubtotal.setText(getString(R.string.subtotal) + " " + currency + subtotal);
		txtShippingCharge.setText(getString(R.string.shipping_charge) + " " + currency + shipping);
		txtDiscount.setText(getString(R.string.discount) + " " + currency + discount);
		txtGrandTotal.setText(getString(R.string.grand_total) + " " + currency + grandTotal);
	}

	/**
	 * A PayPal option pays on the PayPal screen first; its result reaches CartFragmentActivity,
	 * which places the order. Any other option places the order at once.
	 */
	private void placeOrder() {
		// Indexes the options directly, so a checked option is needed by this point.
		ClsPaymentOptions clsPaymentOptions = getPaymentOptions().get(selectedPaymentPosition);
		Utility.log(TAG, "place order with : " + clsPaymentOptions.getCode());
		// Matched case-insensitively as a substring of the code: e.g. "paypal_standard" opens the
		// PayPal screen, while "checkmo" goes to the else branch, which places the order with null
		// payment data.
		if(clsPaymentOptions.getCode() != null && clsPaymentOptions.getCode().toLowerCase().contains("paypal")){
			try {
				PayPalConfiguration config = new PayPalConfiguration()
						.environment(PayPalConfiguration.ENVIRONMENT_NO_NETWORK)
						.clientId(PAYPAL_CLIENT_ID);
				// An empty or non-numeric grandTotal makes BigDecimal throw; the catch below only
				// prints it, so no payment screen opens. The amount is always sent as USD.
				PayPalPayment payment = new PayPalPayment(new BigDecimal(grandTotal.trim()), "USD",
						getString(R.string.app_name), PayPalPayment.PAYMENT_INTENT_SALE);
				Intent intent = new Intent(getActivity(), PaymentActivity.class);
				intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
				intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
				getActivity().startActivityForResult(intent, REQUEST_CODE_PAYMENT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			((CartFragmentActivity)getActivity()).callPlaceOrderMethodWS(null);
		}
	}

	private void callContinueWithPaymentMethodWS() {
		try {
			String deviceId = ApplicationDMO.preferenceData.getValueFromKey("deviceId");
			int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
			// The stored user id is trimmed before it is sent; the device id and language id go as
			// stored, the language id as a decimal string.
			String userId = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();
			Hashtable<String, String> table = new Hashtable<String, String>();
				table.put("userid", userId);
				table.put("language_id", "" + languageId);
				table.put(CWPIM_DEVICE_ID, deviceId);
				table.put(CWPIM_PAYMENT_METHOD_CODE, getPaymentOptions().get(selectedPaymentPosition).getCode());

			// A null or empty JSON string sends nothing and shows no progress dialog.
			String json = Utility.createJson(table, METHOD_CONTINUE_WITH_PAYMENT_METHOD);
			Utility.log(TAG, "Request : " + json);

			if (json != null && json.length() > 0) {
				BaseAsyncTask asyncTask = new BaseAsyncTask(getActivity());
				asyncTask.setGet(false);
				asyncTask.setmCallback(this);
				asyncTask.setParameters(Utility.getPairs(json.toString()));
				asyncTask.execute(new String[] { "https://www.shop.example/iphone/webservice/continuepaymentmethod/",String.valueOf(CALL_CONTINUE_WITH_PAYMENT_METHOD) });
				// The progress dialog opened here is cancelled in onTaskComplete on failure, and
				// on success for this request code.
				Utility.showProgress(null, getActivity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public ClsResponse doBackGround(ClsResponse clsResponse) {
		// Only this fragment's request code is parsed; any other code yields null.
		if (clsResponse.getRequestCode() == CALL_CONTINUE_WITH_PAYMENT_METHOD) {
			if (clsResponse.isSuccess()) {
				clsResponse = parsingContinueWithPaymentMethodResponse(clsResponse);
			}
		} else {
			clsResponse = null;
		}
		return clsResponse;
	}

	@Override
	public void onTaskComplete(ClsResponse clsResponse) {
		// A null response counts as failure: progress is cancelled, but no alert appears since
		// there is no message.
		if (clsResponse != null && clsResponse.isSuccess()) {
			if (clsResponse.getRequestCode() == CALL_CONTINUE_WITH_PAYMENT_METHOD) {
				Utility.cancelProgress();
				setOrderReviewFromResponse();
			}
		} else {
			Utility.cancelProgress();
			if(clsResponse != null && clsResponse.getDispMessage() != null){
				Utility.showAlert(clsResponse.getDispMessage(), getActivity());
			}
		}
	}

	/**
	 * Reads the rows data[] (product_name, price, qty, subtotal) and the totals items_total,
	 * shipping_amount, discount and grand_total beside them.
	 */
	private ClsResponse parsingContinueWithPaymentMethodResponse(ClsResponse clsResponse) {
		// No response body gives a failed response with a fixed busy message.
		if(clsResponse != null && clsResponse.getResult_String() != null){
			try {
				JSONObject jsonObject = new JSONObject(clsResponse.getResult_String());
				// optInt gives 0 for a missing or non-numeric success key, so only an explicit 1
				// is success; otherwise the server's message is shown.
				int serverStatus = jsonObject.optInt("success");
				if(serverStatus == 1){
					ArrayList<ClsOrderReview> arrayList = new ArrayList<ClsOrderReview>();
					JSONArray jAryData = jsonObject.optJSONArray("data");
					// A missing or empty data array yields an empty review list, while the totals
					// below are still read.
					if(jAryData != null && jAryData.length() > 0){
						for(int num=0; num<jAryData.length(); num++){
							JSONObject jsonObj = jAryData.getJSONObject(num);
							ClsOrderReview objOrderReview = new ClsOrderReview();
							objOrderReview.setProductName(jsonObj.optString("product_name"));
							objOrderReview.setPrice(jsonObj.optString("price"));
							objOrderReview.setQuantity(jsonObj.optString("qty"));
							objOrderReview.setSubTotal(jsonObj.optString("subtotal"));
							arrayList.add(objOrderReview);
						}
					}
					// optString gives an empty string for absent keys, so a missing grand_total
					// leaves grandTotal empty.
					subtotal = jsonObject.optString("items_total");
					shipping = jsonObject.optString("shipping_amount");
					discount = jsonObject.optString("discount");
					grandTotal = jsonObject.optString("grand_total");
					setOrderReviews(arrayList);
					clsResponse.setSuccess(true);
				}else{
					clsResponse.setSuccess(false);
					clsResponse.setDispMessage(jsonObject.optString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Malformed JSON is handed to Utility.getJsonEx, and its result is returned in
				// place of the response.
				clsResponse = Utility.getJsonEx(clsResponse);
			}
		}else{
			clsResponse.setSuccess(false);
			clsResponse.setDispMessage("Server is busy, Please try again.");
		}
		return clsResponse;
	}

	public ArrayList<ClsPaymentOptions> getPaymentOptions() {
		return paymentOptions;
	}

	/**
	 * Must be called before onCreate, which preselects a lone option, and before the view is
	 * built.
	 */
	public void setPaymentOptions(ArrayList<ClsPaymentOptions> paymentOptions) {
		this.paymentOptions = paymentOptions;
	}

	public ClsShippingMethod getClsShippingMethod() {
		return clsShippingMethod;
	}

	/**
	 * Read when the controls are built, so it should be set before the view is created.
	 */
	public void setClsShippingMethod(ClsShippingMethod clsShippingMethod) {
		this.clsShippingMethod = clsShippingMethod;
	}

	public ArrayList<ClsOrderReview> getOrderReviews() {
		return orderReviews;
	}

	/**
	 * Replaced after each successful parse of the continue call; the review adapter receives this
	 * list.
	 */
	public void setOrderReviews(ArrayList<ClsOrderReview> orderReviews) {
		this.orderReviews = orderReviews;
	}
}
