/*
 * Runs the cart checkout step where the user chooses guest checkout or register-and-checkout, or
 * signs in with email and password, before moving on to BillingInfoFragment. The login and
 * forgot-password requests are posted through BaseAsyncTask, each tagged with its own request
 * code. doBackGround parses the JSON for the matching code, and onTaskComplete then cancels the
 * progress indicator and either shows an alert or advances. Two public static flags record which
 * checkout mode was chosen. The forgot-password dialog is built on first use and reused, and its
 * controls report back through the same onClick.
 */
package com.norbelor.dmoshop.fragment.cart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norbelor.dmoshop.ApplicationDMO;
import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.fragment.activity.CartFragmentActivity;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.network.AsyncTaskCompleteListener;
import com.norbelor.dmoshop.network.BaseAsyncTask;
import com.norbelor.dmoshop.network.ClsResponse;
import com.norbelor.dmoshop.utility.Utility;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOutInfoFragment extends Fragment implements KeyInterface, View.OnClickListener,
		AsyncTaskCompleteListener<ClsResponse>{

	private final static String TAG = CheckOutInfoFragment.class.getSimpleName();
	private Context mContext = null;

	
	private CheckBox chkGuest = null, chkRegister = null, chkDialogIsEmail = null;
	private TextView txtCheckoutGuest = null, txtRegister = null, txtForget = null;
	private EditText edtEmail = null, edtPassword = null,edtDialogEmailAddress=null;
	/**
	 * Request codes passed as the second execute argument and compared in doBackGround and
	 * onTaskComplete to tell the two calls apart, so they must stay distinct.
	 */
	private int CALL_LOGIN=101, CALL_FORGOT_PASSWORD=102;
	private Dialog dialogForgotPwd = null;
	/**
	 * Static, so the value is shared by every instance and outlives this fragment; it is always
	 * set together with isGuestUser, and at most one of the two is ever true.
	 */
	public static boolean isRegisterAndCheckout = false;
	public static boolean isGuestUser = false;
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the validation toasts.
		mContext = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onStart() {
		// The cast means this fragment only works inside CartFragmentActivity; any other host
		// throws ClassCastException here.
		super.onStart();
		((CartFragmentActivity) getActivity()).setCurrentTopFragment(FRAGMENT_NAME_CHECKOUT_INFO);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Utility.log(TAG, "onCreateView");
		View rootView = inflater.inflate(R.layout.fragment_checkout_info, container, false);

		initControls(rootView);

		return rootView;
	}

	/**
	 * Configures the host's top bar, then registers this fragment as click listener; the email and
	 * password fields get no listener and are only read when login is tapped.
	 */
	private void initControls(View rootView) {
		// Top bar
		((CartFragmentActivity) getActivity()).setTextViewTextAndVisibility(true, getActivity().getString(R.string.my_shopping_cart));
		((CartFragmentActivity) getActivity()).setButtonBackVisibility(true);
		((CartFragmentActivity) getActivity()).setButtonShareVisibility(false);
		((CartFragmentActivity) getActivity()).setButtonLogoVisibility(false);
		
		
		chkGuest = (CheckBox) rootView.findViewById(R.id.chkGuest);
		chkGuest.setOnClickListener(this);
		
		chkRegister = (CheckBox) rootView.findViewById(R.id.chkRegister);
		chkRegister.setOnClickListener(this);
		
		
		txtCheckoutGuest = (TextView) rootView.findViewById(R.id.txtCheckoutGuest);
		txtCheckoutGuest.setOnClickListener(this);
		
		
		txtRegister = (TextView) rootView.findViewById(R.id.txtRegister);
		txtRegister.setOnClickListener(this);
		
		
		txtForget = (TextView) rootView.findViewById(R.id.txtForget);
		txtForget.setOnClickListener(this);
		
		
		edtEmail = (EditText) rootView.findViewById(R.id.edtEmail);
		
		edtPassword = (EditText) rootView.findViewById(R.id.edtPassword);
		
		
		TextView txtContinue =(TextView) rootView.findViewById(R.id.txtContinue);
		txtContinue.setOnClickListener(this);
		
		TextView txtLogin =(TextView) rootView.findViewById(R.id.txtLogin);
		txtLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.txtForget: {
			// Building the dialog also assigns edtDialogEmailAddress and chkDialogIsEmail, which
			// the dialog cases below rely on; reusing it keeps whatever was typed between
			// openings.
			if (dialogForgotPwd == null) {
				dialogForgotPwd = initializeForgetPwdDialog();
			}
			if (dialogForgotPwd != null && !dialogForgotPwd.isShowing()) {
				dialogForgotPwd.show();
			}
		}
		break;
		
		case R.id.txtLogin:
		{
			if (checkLoginValidation()) {
				calLoginWS();
			}
		}	
		break;
			
		// Reached only from the dialog's send button. The dialog is dismissed before the request
		// so the progress indicator is not hidden behind it.
		case R.id.txtDialogSend: {
			if (checkForgetPwdValidation()) {
				dialogForgotPwd.dismiss();
				callForgetPwdWS(edtDialogEmailAddress.getText().toString().trim());
			}
		}
		break;
			
		case R.id.txtChkDialogIsEmail: {
			// Tapping the label flips the checkbox, so unchecked becomes checked and checked
			// becomes unchecked.
			chkDialogIsEmail.setChecked(!chkDialogIsEmail.isChecked() ? true : false);
		}
		break;
			
		case R.id.chkGuest:
		case R.id.txtCheckoutGuest: {
			// Guest and register act as a radio pair. Tapping an already checked CheckBox toggles
			// it off before onClick runs, so it is forced back on here and one option always stays
			// selected.
			chkRegister.setChecked(false);
			if (!chkGuest.isChecked()) {
				chkGuest.setChecked(true);
			}
			
		}
		break;
			
		case R.id.chkRegister: 
		case R.id.txtRegister:
		{
			chkGuest.setChecked(false);
			if (!chkRegister.isChecked()) {
				chkRegister.setChecked(true);
			}
		}
		break;
		
		case R.id.txtContinue:
		{
			
			// Any state where register is not checked is treated as guest, whatever chkGuest
			// shows.
			if (chkRegister.isChecked()) {
				isRegisterAndCheckout = true;
				isGuestUser = false;
			}
			else{
				isGuestUser = true;
				isRegisterAndCheckout = false;
			}
			switchToBillingInfoFragment();
		}
		break;
		}
	}

	
	
	private void switchSignUpFragment(){
		((CartFragmentActivity) getActivity()).switchContent(new SignUpFragment(), null, true, String.valueOf(FRAGMENT_NAME_CART_SIGN_UP));
	}

	/**
	 * Fields are trimmed, so whitespace-only input counts as empty; only the first missing field
	 * is reported, with email checked before password.
	 */
	private boolean checkLoginValidation() {
		boolean isValid = true;
		if (edtEmail.getText().toString().trim().length() <= 0) {
			isValid = false;
			Utility.toast(mContext, getString(R.string.please_enter_your_email_or_mobile_number));
		}
		else if(edtPassword.getText().toString().trim().length() <= 0){
			isValid = false;
			Utility.toast(mContext, getString(R.string.please_enter_password_));
		}
		return isValid;
	}
	
	/**
	 * Builds the request from the form and stored preferences and posts it. If createJson yields
	 * null or an empty string nothing is sent and no progress appears. Any exception is printed
	 * and swallowed, leaving the user without feedback.
	 */
	private void calLoginWS(){
		try {
			String deviceId = ApplicationDMO.preferenceData.getValueFromKey("deviceId");
			int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");

			Utility.log(TAG, "deviceID languageId :: "  + deviceId + "  " + languageId);
			Hashtable<String, String> table = new Hashtable<String, String>();
			table.put("email", edtEmail.getText().toString().trim());
			table.put("password", edtPassword.getText().toString().trim());
			// Sent as a decimal string; for example a stored 3 becomes "3".
			table.put("language_id", ""+languageId);
			table.put("deviceid", deviceId);
			
			String json = Utility.createJson(table, "user_validate_login");

			if (json != null && json.length() > 0) {
				BaseAsyncTask loginAsyncTask = new BaseAsyncTask(getActivity());
				loginAsyncTask.setGet(false);
				loginAsyncTask.setmCallback(this);
				loginAsyncTask.setParameters(Utility.getPairs(json));
				loginAsyncTask.execute("https://www.shop.example/iphone/webservice/login/", String.valueOf(CALL_LOGIN));
				Utility.showProgress(null, getActivity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public ClsResponse doBackGround(ClsResponse response) {
		if (response.getRequestCode() == CALL_LOGIN) {
			if (response.isSuccess()) {
				response = parsingResponse(response);
			}
		} 
		else if(response.getRequestCode() == CALL_FORGOT_PASSWORD) {
			if (response.isSuccess()) {
				response = parsingForgotPwdResponse(response);
			}
		}
		else {
			response = null;
		}
		return response;
	}

	@Override
	public void onTaskComplete(ClsResponse response) {
		// Progress is cancelled first on every outcome. On failure an alert appears only when a
		// message exists. A successful login clears both checkout flags, marking a signed-in user,
		// before billing opens.
		Utility.cancelProgress();
		if (response == null || !response.isSuccess()) {
			if (response != null && response.getDispMessage() != null) Utility.showAlert(response.getDispMessage(), getActivity());
		}
		else if(response != null && response.isSuccess()){
			if (response.getRequestCode() == CALL_LOGIN) {
				isRegisterAndCheckout = false;
				isGuestUser = false;
				switchToBillingInfoFragment();
			}
			if (response.getRequestCode() == CALL_FORGOT_PASSWORD) {
				Utility.showAlert(response.getDispMessage(), getActivity());
			}
		}
	}
	private void switchToBillingInfoFragment(){
		((CartFragmentActivity) getActivity()).switchContent(new BillingInfoFragment(), null, true, String.valueOf(FRAGMENT_NAME_BILLING_INFO));
	}
	
	/**
	 * The "success" field is read with optInt, so a missing or non-numeric value gives 0 and is
	 * treated as failure using the server's "message". On 1 the login JSON is stored through
	 * Utility.setUserLoginResponse. Unparseable text is handed to Utility.getJsonEx, and a missing
	 * body becomes a busy message.
	 */
	public ClsResponse parsingResponse(ClsResponse response) {

		if (response != null && response.getResult_String() != null) {
			try {
				JSONObject jsonObject = new JSONObject(response.getResult_String());
				int mStatus = jsonObject.optInt("success");
				if (mStatus == 1) {
					response.setDispMessage("SignIn successfully");
					Utility.setUserLoginResponse(jsonObject);
					response.setSuccess(true);
				} else {
					response.setSuccess(false);
					response.setDispMessage(jsonObject.optString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				response = Utility.getJsonEx(response);
			}
		} else {
			response.setSuccess(false);
			response.setDispMessage("Server is busy, Please try again.");
		}

		return response;
	}
	
	
	
	private Dialog initializeForgetPwdDialog(){
		// Initialize Dialog
		Dialog dialog = new Dialog(getActivity());
		// Android requires window features to be requested before setContentView, so this order
		// must be kept.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_forget_password);
		
		edtDialogEmailAddress=(EditText) dialog.findViewById(R.id.edtDialogEmailAddress);

		TextView tvDialogSend = (TextView) dialog.findViewById(R.id.txtDialogSend);
		tvDialogSend.setOnClickListener(this);
		
		TextView tvDialogIsEmail = (TextView) dialog.findViewById(R.id.txtChkDialogIsEmail);
		tvDialogIsEmail.setOnClickListener(this);

		chkDialogIsEmail = (CheckBox) dialog.findViewById(R.id.chkDialogIsEmail);
		chkDialogIsEmail.setOnClickListener(this);
		
		return dialog;
	}
	
	/**
	 * Blank input is always rejected. The email format is checked only when the email checkbox is
	 * ticked, so with it unticked any non-blank value, such as a mobile number, passes.
	 */
	private boolean checkForgetPwdValidation() {
		boolean isValid = true;
		if (edtDialogEmailAddress.getText().toString().trim().length() <= 0) {
			isValid = false;
			Utility.toast(mContext, getString(R.string.please_enter_your_email_or_mobile_number));
		} else if (chkDialogIsEmail.isChecked() && !Utility.isEmailValid(edtDialogEmailAddress.getText().toString().trim())) {
			isValid = false;
			Utility.toast(mContext, getString(R.string.please_enter_valid_email_address_));
		}
		return isValid;
	}
	
	private void callForgetPwdWS(String username){
		try {
			int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
			// Mode is "1" when the email checkbox is ticked and "2" otherwise, telling the server
			// how to read the username.
			String mode = "2";
			if(chkDialogIsEmail.isChecked()){
				mode="1";
			}

			Hashtable<String, String> table = new Hashtable<String, String>();
			table.put("username", username);
			table.put("mode", mode);
			table.put("language_id", ""+languageId);
			
			String json = Utility.createJson(table, "forgotpassword");

			Utility.log(TAG, "Request : " + json);
			if (json != null && json.length() > 0) {
				BaseAsyncTask forgotPasswordAsyncTask = new BaseAsyncTask(getActivity());
				forgotPasswordAsyncTask.setGet(false);
				forgotPasswordAsyncTask.setmCallback(this);
				forgotPasswordAsyncTask.setParameters(Utility.getPairs(json));
				forgotPasswordAsyncTask.execute("https://www.shop.example/iphone/webservice/forgotpassword/", String.valueOf(CALL_FORGOT_PASSWORD));
				Utility.showProgress(null, getActivity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Mirrors parsingResponse, but on success it keeps the server's message for the alert shown in
	 * onTaskComplete and stores nothing.
	 */
	public ClsResponse parsingForgotPwdResponse(ClsResponse response) {

		if (response != null && response.getResult_String() != null) {
			try {
				JSONObject jsonObject = new JSONObject(response.getResult_String());
				int mStatus = jsonObject.optInt("success");
				if (mStatus == 1) {
					response.setDispMessage(jsonObject.optString("message"));
					response.setSuccess(true);
				} else {
					response.setSuccess(false);
					response.setDispMessage(jsonObject.optString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				response = Utility.getJsonEx(response);
			}
		} else {
			response.setSuccess(false);
			response.setDispMessage("Server is busy, Please try again.");
		}

		return response;
	}
}
