/*
 * Hosts the shopping-cart tab: it shows the cart fragment in the container, manages the header and
 * footer controls, and completes checkout after a PayPal payment. onActivityResult takes the
 * payment confirmation for request code 1, pulls out its "response" object and passes it to
 * callPlaceOrderMethodWS, which posts an order_create request through BaseAsyncTask with
 * CALL_PLACE_ORDER as its request code. doBackGround turns the server reply into a success flag
 * and display message, and onTaskComplete shows that message in a dialog. Confirming the dialog
 * relaunches this activity with CLEAR_TOP. The tag of the last fragment switched in is kept in a
 * static field and read by back handling.
 */
package com.norbelor.dmoshop.fragment.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.norbelor.dmoshop.ApplicationDMO;
import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.customview.Footer;
import com.norbelor.dmoshop.fragment.cart.BillingInfoFragment;
import com.norbelor.dmoshop.fragment.cart.MyShopingCartFragment;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.model.ClsGoogleMap;
import com.norbelor.dmoshop.network.AsyncTaskCompleteListener;
import com.norbelor.dmoshop.network.BaseAsyncTask;
import com.norbelor.dmoshop.network.ClsResponse;
import com.norbelor.dmoshop.utility.OnDialogClick;
import com.norbelor.dmoshop.utility.Utility;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class CartFragmentActivity extends FragmentActivity implements
		View.OnClickListener, KeyInterface, AsyncTaskCompleteListener<ClsResponse>,
		OnDialogClick {

	private static final String TAG = CartFragmentActivity.class.getSimpleName();
	private Footer footerView = null;
	private ImageView imgBack = null;
	private ImageView imgShare = null;
	private ImageView imgLogo = null;
	private TextView txtHeaderName = null;
	/**
	 * Static, so the value is shared by every instance and outlives a recreated activity; it holds
	 * the integer tag of the last fragment added or replaced.
	 */
	private static int currentTopFragment = 0;
	private ClsGoogleMap clsGoogleMap=new ClsGoogleMap();
	protected GoogleApiClient mGoogleApiClient;
	
	protected Location mLastLocation;
	/**
	 * Sent as the second execute argument and checked in doBackGround and onTaskComplete to
	 * recognise the place-order reply.
	 */
	private int CALL_PLACE_ORDER = 101;
	private static final int DIALOG_CODE_WS_RESPONSE = 1001;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setWindowAnimations(1);
		setContentView(R.layout.activity_main);
		// Runs before the footer and header views are looked up; it only uses the fragment manager
		// and the static field.
		setPreviousFragment();
		footerView = (Footer) findViewById(R.id.footerView);
		footerView.initFooter(this, SELECT_TAB_CART);

		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgShare = (ImageView) findViewById(R.id.imgShare);
		imgLogo = (ImageView) findViewById(R.id.imgLogo);
		txtHeaderName = (TextView) findViewById(R.id.txtHeaderName);

		setButtonBackVisibility(true);
		setTextViewTextAndVisibility(false, "");// header text hidden by default
		setCartBubble();
	}

	@Override
	public void onBackPressed() {

		// On the cart root, back calls Utility.startTransperentActivity instead of the default
		// handling, which would pop the back stack or finish the activity.
		if (getCurrentTopFragment() == FRAGMENT_NAME_MYSHOPPING_CART) {
			Utility.startTransperentActivity(this);
		} else {
			super.onBackPressed();
		}
	}

	public void setCartBubble() {
		footerView.setCartBubble();
	}

	public void setButtonBackVisibility(boolean isVisible) {
		// The click listener is attached only when the button is shown; INVISIBLE keeps the
		// button's layout space.
		if (isVisible) {
			imgBack.setVisibility(View.VISIBLE);
			imgBack.setOnClickListener(this);
		} else {
			imgBack.setVisibility(View.INVISIBLE);
		}
	}

	public void setTextViewTextAndVisibility(boolean isVisible,
			String headerText) {
		if (isVisible) {
			txtHeaderName.setVisibility(View.VISIBLE);

			txtHeaderName.setText(headerText);
		} else {
			txtHeaderName.setVisibility(View.INVISIBLE);
		}
	}

	public void setButtonShareVisibility(boolean isVisible) {
		if (isVisible) {
			imgShare.setVisibility(View.VISIBLE);
			imgShare.setOnClickListener(this);
		} else {
			imgShare.setVisibility(View.INVISIBLE);
		}
	}

	public void setButtonLogoVisibility(boolean isVisible) {
		if (isVisible) {
			imgLogo.setVisibility(View.VISIBLE);
		} else {
			imgLogo.setVisibility(View.INVISIBLE);
		}
	}

	private void setPreviousFragment() {
		int frag = getCurrentTopFragment();
		switch (frag) {
		default:
			// The switch has only a default branch, so any stored value is replaced and the
			// activity always starts on the cart fragment.
			frag = FRAGMENT_NAME_MYSHOPPING_CART;
			break;
		}
		// Not added to the back stack, so back from the cart goes through the root case in
		// onBackPressed.
		switchContent(new MyShopingCartFragment(), null, false,
				String.valueOf(frag));

	}

	/**
	 * @param fragment
	 * @param fragName
	 * @param isAddBackStack
	 * @param tagName
	 */
	public void switchContent(Fragment fragment, String fragName,
			boolean isAddBackStack, String tagName) {

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.container, fragment, tagName);
		if (isAddBackStack)
			ft.addToBackStack(null);
		ft.commit();
		// tagName must be a decimal integer string, otherwise Integer.valueOf throws
		// NumberFormatException after the commit; the same tag lets findFragmentByTag locate the
		// fragment later.
		setCurrentTopFragment((Integer.valueOf(tagName)));
	}

	/**
	 * @param fragment
	 * @param fragName
	 * @param isAddBackStack
	 * @param tagName
	 */
	public void addFragment(Fragment fragment, String fragName,
			boolean isAddBackStack, String tagName) {

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Unlike replace, add leaves the current fragment in the container under the new one.
		ft.add(R.id.container, fragment, tagName);
		if (isAddBackStack)
			ft.addToBackStack(null);
		ft.commit();
		setCurrentTopFragment((Integer.valueOf(tagName)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBack:
			onBackPressed();
			break;
		}
	}

	public static int getCurrentTopFragment() {
		return currentTopFragment;
	}

	/**
	 * @param currentTopFragment
	 */
	public void setCurrentTopFragment(int currentTopFragment) {
		CartFragmentActivity.currentTopFragment = currentTopFragment;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Utility.log("TAG", ">>>>>parent onActivity result");
		Fragment frag = null;
		switch (requestCode) {
		// A country-picker result is forwarded only on RESULT_OK and only if the billing fragment
		// can be found by the tag it was added with.
		case BillingInfoFragment.RESPONSE_CODE_COUNTRY:
			switch (resultCode) {
			case Activity.RESULT_OK:
				frag = getSupportFragmentManager().findFragmentByTag(
						String.valueOf(FRAGMENT_NAME_BILLING_INFO));
				if (frag != null) {
					((BillingInfoFragment) frag).updateResult(requestCode,
							resultCode, data);
				}
				break;
			}
			break;
		// Request code 1 handles the PayPal payment result, read from the paymentConfirmation
		// extra.
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				PaymentConfirmation confirm = data
						.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
				if (confirm != null) {
					try {
						Utility.log(TAG, "json : "
								+ confirm.toJSONObject().toString(4));
						Utility.log(TAG, "pay : "
								+ confirm.getPayment().toJSONObject()
										.toString(4));
						Utility.log(
								TAG,
								"transaction : "
										+ confirm.getProofOfPayment()
												.getTransactionId());
						Utility.log(
								TAG,
								"payment id : "
										+ confirm.getProofOfPayment()
												.getPaymentId());
						// The confirmation JSON is reparsed from its string form; if it has no
						// "response" object, getJSONObject throws, the catch below logs it, and no
						// order request is sent.
						JSONObject jsonObject = new JSONObject(confirm
								.toJSONObject().toString(4));
						Utility.log(TAG, "test obj :" + jsonObject.toString());
						callPlaceOrderMethodWS(jsonObject
								.getJSONObject("response"));

					} catch (JSONException e) {
						Utility.log(TAG, "an extremely unlikely failure occurred: "
								+ e);
					}
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Utility.log(TAG, "The user canceled.");

			} else if (resultCode == 2) {
				Utility.log(TAG,
						"An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
			}
			break;

		}

	}

	/**
	 * call web services for place order
	 * 
	 * @param paymentResponse
	 */
	public void callPlaceOrderMethodWS(JSONObject paymentResponse) {
		try {
			// A missing userid preference makes trim() throw, and the catch at the bottom swallows
			// it, so no request is sent and no progress is shown.
			String deviceId = ApplicationDMO.preferenceData
					.getValueFromKey("deviceId");
			String userId = ApplicationDMO.preferenceData
					.getValueFromKey("userid").trim();
			Hashtable<String, String> table = new Hashtable<String, String>();
			table.put("userid", userId);
			table.put("deviceid", deviceId);
			// A null payment response still places the order request, with empty payid and state.
			if (paymentResponse != null) {
				table.put("payid", paymentResponse.getString("id"));
				// getString throws if "id" or "state" is absent, which also ends in the catch
				// without a request.
				table.put("state", paymentResponse.getString("state"));
			} else {
				table.put("payid", "");
				table.put("state", "");
			}
			String json = Utility.createJson(table, "order_create");
			Utility.log(TAG, "Request : " + json);
			// The request is sent only when createJson produced a non-empty string; the progress
			// indicator shown after it starts is cancelled in onTaskComplete.
			if (json != null && json.length() > 0) {
				BaseAsyncTask asyncTask = new BaseAsyncTask(this);
				asyncTask.setGet(false);
				asyncTask
						.setParameters(Utility.getPairs(json.toString()));
				asyncTask
						.execute(new String[] { "https://www.shop.example/iphone/webservice/placeorder/",
								String.valueOf(CALL_PLACE_ORDER) });
				Utility.showProgress(null, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public ClsResponse doBackGround(ClsResponse clsResponse) {
		// Only successful replies for the place-order code are parsed; any other request code
		// becomes null, which onTaskComplete treats as a failure with nothing to show.
		if (clsResponse.getRequestCode() == CALL_PLACE_ORDER) {
			if (clsResponse.isSuccess()) {
				clsResponse = parsingPlaceOrderResponse(clsResponse);
			}
		} else {
			clsResponse = null;
		}
		return clsResponse;
	}

	@Override
	public void onTaskComplete(ClsResponse clsResponse) {
		// A successful place-order reply cancels the progress indicator and shows the order
		// message in a dialog whose positive button relaunches this activity.
		if (clsResponse != null && clsResponse.isSuccess()) {
			if (clsResponse.getRequestCode() == CALL_PLACE_ORDER) {
				Utility.cancelProgress();
				if (clsResponse.getDispMessage() != null) {
					Utility.openAlertDialog(this, null,
							clsResponse.getDispMessage(), DIALOG_CODE_WS_RESPONSE);
				}
			}
		} else {
			Utility.cancelProgress();
			// On failure, place-order messages use the relaunching dialog and messages for other
			// request codes use a plain alert.
			if (clsResponse != null && clsResponse.getDispMessage() != null) {
				if(clsResponse.getRequestCode() == CALL_PLACE_ORDER)				
					Utility.openAlertDialog(this, null, clsResponse.getDispMessage(), DIALOG_CODE_WS_RESPONSE);				
					else
					Utility.showAlert(clsResponse.getDispMessage(), this);
			}
		}
	}

	/**
	 * parsing place order response
	 * 
	 * @param clsResponse
	 * @return
	 */
	public ClsResponse parsingPlaceOrderResponse(ClsResponse clsResponse) {
		// A reply with no body is marked failed with a fixed busy message.
		if (clsResponse == null || clsResponse.getResult_String() == null) {
			clsResponse.setSuccess(false);
			clsResponse.setDispMessage("Server is busy, Please try again.");
			return clsResponse;
		}
		try {
			JSONObject jsonObject = new JSONObject(
					clsResponse.getResult_String());
			// optInt gives 0 when "success" is missing, so only an explicit 1 counts; for example
			// {"success":1,"data":{"order_id":"57"}} gives the your_orderid_ text followed by
			// "57".
			int success = jsonObject.optInt("success");
			if (success == 1) {
				JSONObject jsnData = jsonObject.optJSONObject("data");
				if (jsnData != null) {
					clsResponse.setDispMessage(getString(R.string.your_orderid_)
							+ jsnData.optString("order_id"));
				} else {
					// An empty message is still non-null, so onTaskComplete opens the dialog with
					// no text.
					clsResponse.setDispMessage("");
				}
				clsResponse.setSuccess(true);
			} else {
				clsResponse.setSuccess(false);
				// optString gives an empty string when "message" is missing.
				clsResponse.setDispMessage(jsonObject.optString("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// On a JSON parse failure, the result of Utility.getJsonEx is returned in place of the
			// response.
			clsResponse = Utility.getJsonEx(clsResponse);
		}

		return clsResponse;

	}

	@Override
	protected void onResume() {
		if (mGoogleApiClient != null)
			mGoogleApiClient.connect();
		// The footer badge is redrawn only when Utility reports that the cart count needs
		// refreshing.
		if (Utility.isCartBubbleRefress()) {
			setCartBubble();
		}
		Utility.log("TAG", "on resume");
		super.onResume();
	}

	public ClsGoogleMap getClsGoogleMap() {
		return clsGoogleMap;
	}

	public void setClsGoogleMap(ClsGoogleMap clsGoogleMap) {
		this.clsGoogleMap = clsGoogleMap;
	}

	@Override
	public void onDialogPositiveClick(int code) {
		switch (code) {
		case DIALOG_CODE_WS_RESPONSE:
			// restart this activity on top of the stack
			Intent intent=new Intent(this,CartFragmentActivity.class);
			// With CLEAR_TOP and the default launch mode, the running instance is finished and
			// recreated, so onCreate shows a fresh cart fragment.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;


		}
	}

}
