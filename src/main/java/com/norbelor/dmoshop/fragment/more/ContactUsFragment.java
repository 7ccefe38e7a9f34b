/*
 * Shows a contact form prefilled from the stored profile, validates it on submit and posts it as a
 * "contactus" request through BaseAsyncTask. The fragment is its own listener. callContactUsWS
 * starts the task tagged with CALL_CONTACT_US, doBackGround parses the reply only for that code,
 * and onTaskComplete shows the server's message. A successful send opens a dialog tagged
 * DIALOG_CODE_WS_RESPONSE, and confirming it returns to the previous screen. A failure shows a
 * plain alert and leaves the form in place. The host must be MoreFragmentActivity, since the
 * lifecycle steps cast getActivity() to it.
 */
package com.norbelor.dmoshop.fragment.more;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norbelor.dmoshop.ApplicationDMO;
import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.fragment.activity.MoreFragmentActivity;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.network.AsyncTaskCompleteListener;
import com.norbelor.dmoshop.network.BaseAsyncTask;
import com.norbelor.dmoshop.network.ClsResponse;
import com.norbelor.dmoshop.utility.OnDialogClick;
import com.norbelor.dmoshop.utility.Utility;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @purpose handle the Contact us UI, In this screen you can write
 *          your name, mobile number,email and your comment for what do you
 *          want to ask.Locally check the validation and if ok, call the service
 *          with the information as post parameters and show the response
 *          in an alert.
 * 
 */

public class ContactUsFragment extends Fragment implements KeyInterface, View.OnClickListener,
		AsyncTaskCompleteListener<ClsResponse>, OnDialogClick {
	private static final String TAG = ContactUsFragment.class.getSimpleName();
	/**
	 * Tags the success dialog, so onDialogPositiveClick navigates back only for this confirmation
	 * and ignores other dialog codes.
	 */
	private static final int DIALOG_CODE_WS_RESPONSE = 1001;
	/**
	 * Captured in onCreate and used by checkValidation for its toasts and string lookups.
	 */
	private Context mContext;
	/**
	 * The UI components
	 */
	private EditText mEdtName = null;
	private EditText mEdtEmail = null;
	private EditText mEdtMobileNumber = null;
	private EditText mEdtComment = null;
	/**
	 * Request code passed to BaseAsyncTask as the second execute argument. doBackGround and
	 * onTaskComplete compare against it to recognise this screen's call.
	 */
	private int CALL_CONTACT_US = 101;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	/**
	 * Reports this screen to the host activity each time the fragment starts, so the host knows
	 * which fragment is on top.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Here the current fragment send to the parent activity.
		((MoreFragmentActivity) getActivity()).setCurrentTopFragment(FRAGMENT_NAME_CONTACT_US);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_contact_us, container, false);
		return root;
	}

	/**
	 * Runs after onCreateView has returned the inflated layout, so getView() is the form and its
	 * fields can be looked up.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initControls(getView());

	}

	/**
	 * @see this method is used to initialize the screen UI.
	 * @param root
	 */
	private void initControls(View root) {
		((MoreFragmentActivity) getActivity()).setButtonBackVisibility(true);
		((MoreFragmentActivity) getActivity()).setButtonLogoVisibility(false);
		((MoreFragmentActivity) getActivity()).setTextViewTextAndVisibility(true,
				getActivity().getString(R.string.contact_us));
		((MoreFragmentActivity) getActivity()).setButtonShareVisibility(false);
		((MoreFragmentActivity) getActivity()).setUploadImageVisibility(false);
		mEdtName = (EditText) root.findViewById(R.id.edtName);
		mEdtEmail = (EditText) root.findViewById(R.id.edtEmailAddress);
		mEdtMobileNumber = (EditText) root.findViewById(R.id.edtMobileNumber);
		mEdtComment = (EditText) root.findViewById(R.id.edtComment);
		TextView txtSubmit = (TextView) root.findViewById(R.id.txtSubmit);
		txtSubmit.setOnClickListener(this);
		// Prefilling comes last because it writes into the EditText fields found just above.
		setPreferanceValue();
	}

	/**
	 * @purpose set the name,email.mobile number and prefilled value of user
	 *          from its profile
	 */
	private void setPreferanceValue() {
		String email = ApplicationDMO.preferenceData.getValueFromKey("email");
		String mobileNumber = ApplicationDMO.preferenceData.getValueFromKey("mobilenumber");
		// The name is the stored first name and last name joined by one space.
		mEdtName.setText(ApplicationDMO.preferenceData.getValueFromKey("firstname") + " "
				+ ApplicationDMO.preferenceData.getValueFromKey("lastname"));

		if (Utility.nullCheck(email) && !email.equalsIgnoreCase("false"))
			mEdtEmail.setText(email);
		else
			mEdtEmail.setText("");

		if (Utility.nullCheck(mobileNumber) && !mobileNumber.equalsIgnoreCase("false"))
			mEdtMobileNumber.setText(mobileNumber);
		else
			mEdtMobileNumber.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtSubmit:
			// The service is only called when every check passes; a failing check has already
			// shown its own toast.
			if (checkValidation())
				callContactUsWS();
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * @purpose checking the validation of name, mobile number, comment and
	 *          email address
	 * @return boolean True if the validation pass
	 */
	private boolean checkValidation() {
		// Checks run in screen order and stop at the first failure, which gets the only toast.
		// Email is optional: an empty email passes, and only non-empty text must satisfy
		// Utility.isEmailValid. For example, name "Ann", email "", mobile "555" and comment "Hi"
		// return true. The same values with email "ann@" stop at the email toast.
		if (mEdtName.getText().toString().trim().length() <= 0) {
			Utility.toast(mContext, mContext.getResources().getString(R.string.please_enter_name_));
		} else if (mEdtEmail.getText().toString().trim().length() > 0
				&& !Utility.isEmailValid(mEdtEmail.getText().toString().trim())) {
			Utility.toast(mContext, mContext.getResources().getString(R.string.please_enter_valid_email_address_));
		} else if (mEdtMobileNumber.getText().toString().trim().length() <= 0) {
			Utility.toast(mContext, mContext.getResources().getString(R.string.please_enter_mobile_number_));
		} else if (mEdtComment.getText().toString().trim().length() <= 0) {
			Utility.toast(mContext, mContext.getResources().getString(R.string.please_enter_comment));
		} else
			return true;
		return false;
	}

	/**
	 * 
	 * @purpose calling send contact us service and response will get the alert
	 *          to user
	 */
	private void callContactUsWS() {
		try {

			int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
			Utility.log(TAG, "deviceID languageId :: " + languageId);

			Hashtable<String, String> hashtable = new Hashtable<String, String>();
			hashtable.put("name", mEdtName.getText().toString().trim());
			hashtable.put("telephone", mEdtMobileNumber.getText().toString().trim());

			// Email may be left blank, so when Utility.nullCheck rejects the raw text an empty
			// value is sent instead.
			hashtable.put("email", Utility.nullCheck(mEdtEmail.getText().toString()) ? mEdtEmail.getText()
					.toString().trim() : "");
			hashtable.put("comment", mEdtComment.getText().toString().trim());
			hashtable.put("language_id", "" + languageId);

			// The field map becomes a request for the "contactus" method, which Utility.getPairs
			// turns into parameters for a non-GET call.
			String request = Utility.createJson(hashtable, "contactus");

			Utility.log(TAG, "Request : " + request);

			// If no request text was built, nothing is sent and no progress indicator appears.
			if (request != null && request.length() > 0) {
				BaseAsyncTask baseAsyncTask = new BaseAsyncTask(getActivity());
				baseAsyncTask.setGet(false);
				baseAsyncTask.setmCallback(this);
				baseAsyncTask.setParameters(Utility.getPairs(request.toString()));
				baseAsyncTask.execute(new String[] { "https://api.example/iphone/webservice/contactus/",
						String.valueOf(CALL_CONTACT_US) });
				// The progress indicator opens after the task starts and is closed at the top of
				// onTaskComplete.
				Utility.showProgress(null, getActivity());
			}

		} catch (Exception ex) {
			// Any exception while building or starting the request is only printed, so the user
			// gets no message and the form stays as it was.
			ex.printStackTrace();
		}
	}

	@Override
	public ClsResponse doBackGround(ClsResponse response) {
		ClsResponse result = null;
		// Responses with another request code give null. A response already marked failed is
		// passed on unparsed and keeps whatever message it carries.
		if (response.getRequestCode() == CALL_CONTACT_US) {
			if (response.isSuccess()) {
				response = parsingResponse(response);
			}
			result = response;
		}
		return result;
	}

	@Override
	public void onTaskComplete(ClsResponse response) {
		// Progress is dismissed before either branch, so it closes whatever the outcome. On
		// success the server message opens a dialog that leads back when confirmed. On failure a
		// plain alert keeps the user on the form to retry. The getActivity() checks skip the UI
		// once the fragment is detached.
		Utility.cancelProgress();
		if (response != null && response.isSuccess()) {
			if (response.getRequestCode() == CALL_CONTACT_US && getActivity() != null) {
				Utility.openAlertDialog(getActivity(), this, response.getDispMessage(), DIALOG_CODE_WS_RESPONSE);
			}
		} else {
			if (response != null && response.getDispMessage() != null && getActivity() != null) {
				Utility.showAlert(response.getDispMessage(), getActivity());
			}
		}
	}

	/**
	 * 
	 * @purpose parsing the response of call send contact us status
	 * @param clsResponse
	 * @return clsResponse
	 */
	public ClsResponse parsingResponse(ClsResponse clsResponse) {
		// The reply's "status" is parsed as an integer. Any value above zero, such as "1", counts
		// as sent, while "0" marks failure, and both cases show the server's "message". A JSON
		// error is turned into an error response by Utility.getJsonEx, and a missing result string
		// gives a fixed busy message.
		if (clsResponse != null && clsResponse.getResult_String() != null) {
			try {
				JSONObject jsonObject = new JSONObject(clsResponse.getResult_String());

				String status = jsonObject.optString("status");
				if (Utility.nullCheck(status) && Integer.parseInt(status.trim()) > 0) {
					clsResponse.setDispMessage(jsonObject.optString("message"));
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

	@Override
	public void onDialogPositiveClick(int code) {
		// Confirming the success dialog closes this screen through the host's back handling.
		if (code == DIALOG_CODE_WS_RESPONSE) {
			((MoreFragmentActivity) getActivity()).onBackPressed();
		}
	}
}
