/*
 * Lets a customer request an exchange by entering an order id and a complaint, which are validated
 * before an "order_replace_form" request is posted through BaseAsyncTask. callReplaceOrderWS
 * starts the task tagged with CALL_ORDER_REPLACE_FORM, and doBackGround parses the reply for that
 * code. onTaskComplete then shows the server's message in a dialog tagged DIALOG_CODE_WS_RESPONSE.
 * Success and failure share that dialog, so confirming it in either case returns to the previous
 * screen. The host must be MoreFragmentActivity, since the UI steps cast getActivity() to it.
 */
package com.norbelor.dmoshop.fragment.more;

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
 * @purpose Handle the UI of the Exchange goods screen where client can
 *          submit their orderid and description of complaints. The input is
 *          validated locally before the service is called.
 * 
 */

public class ExchangeGoodsFragment extends Fragment implements KeyInterface, View.OnClickListener,
		AsyncTaskCompleteListener<ClsResponse>, OnDialogClick {
	private static final String TAG = ExchangeGoodsFragment.class.getSimpleName();
	/**
	 * Shared by the success and failure dialogs; onDialogPositiveClick navigates back only for
	 * this code.
	 */
	private static final int DIALOG_CODE_WS_RESPONSE = 1001;
	/**
	 * The UI components
	 */
	private EditText edtDescription = null;
	private EditText edtOrderId = null;
	/**
	 * Request code sent as the second execute argument and matched in doBackGround and
	 * onTaskComplete.
	 */
	private int CALL_ORDER_REPLACE_FORM = 101;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		callReplaceOrderWS();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Here the current fragment send to the parent activity.
		((MoreFragmentActivity) getActivity()).setCurrentTopFragment(FRAGMENT_NAME_EXCHANGE_GOOD);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_exchange_goods, container, false);
		return root;
	}

	/**
	 * getView() is the layout returned by onCreateView, so initControls can find the two fields
	 * there.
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
		((MoreFragmentActivity) getActivity()).setButtonShareVisibility(false);
		((MoreFragmentActivity) getActivity()).setTextViewTextAndVisibility(true, getString(R.string.exchange_good));
		((MoreFragmentActivity) getActivity()).setUploadImageVisibility(false);
		edtOrderId = (EditText) root.findViewById(R.id.edtOrderId);
		edtDescription = (EditText) root.findViewById(R.id.edtDescription);
		TextView txtSubmit = (TextView) root.findViewById(R.id.txtSubmit);
		txtSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txtSubmit:
			// The service is only called once both fields pass; otherwise checkValidation has
			// already shown a toast.
			if (checkValidation())
				callReplaceOrderWS();
			break;
		default:
			break;
		}
	}

	/**
	 * @see methode use to check the validation on screen before call the
	 *      service
	 * @return boolean True if have the order id and description otherwise
	 *         return false.
	 */
	public boolean checkValidation() {
		
		// The order id is checked before the description, and only the first missing one is
		// reported. The raw, untrimmed text is tested here, while callReplaceOrderWS sends the
		// trimmed values.
		if (!Utility.nullCheck(edtOrderId.getText().toString())) {
			Utility.toast(getActivity(), getActivity().getString(R.string.enter_your_orderid));
		} else if (!Utility.nullCheck(edtDescription.getText().toString())) {
			Utility.toast(getActivity(), getActivity().getString(R.string.enter_your_description));
		} else
			return true;
		return false;
	}

	/**
	 * 
	 * @purpose calling replace order service and response will get the alert to
	 *          user
	 */
	private void callReplaceOrderWS() {
		try {
			// The trimmed order id, the complaint text and the stored language id form the
			// "order_replace_form" request. Utility.getPairs turns it into parameters for a
			// non-GET call.
			int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");

			Hashtable<String, String> hashtable = new Hashtable<String, String>();
			hashtable.put("orderid", edtOrderId.getText().toString().trim());
			hashtable.put("comment", edtDescription.getText().toString().trim());
			hashtable.put("language_id", "" + languageId);

			String request = Utility.createJson(hashtable, "order_replace_form");

			Utility.log(TAG, "Request : " + request);
			// A null or empty request sends nothing and shows no progress indicator.
			if (request != null && request.length() > 0) {
				BaseAsyncTask baseAsyncTask = new BaseAsyncTask(getActivity());
				baseAsyncTask.setGet(false);
				baseAsyncTask.setmCallback(this);
				baseAsyncTask.setParameters(Utility.getPairs(request.toString()));
				baseAsyncTask.execute(new String[] { "https://api.example/iphone/webservice/orderreplaceform/",
						String.valueOf(CALL_ORDER_REPLACE_FORM) });
				Utility.showProgress(null, getActivity());
			}
		} catch (Exception ex) {
			// Exceptions are only printed, so no message reaches the user.
			ex.printStackTrace();
		}
	}

	@Override
	public ClsResponse doBackGround(ClsResponse response) {
		ClsResponse result = null;
		// Other request codes give null, and a response already marked failed is passed on without
		// parsing.
		if (response.getRequestCode() == CALL_ORDER_REPLACE_FORM) {
			if (response.isSuccess()) {
				response = parsingReplaceOrderResponse(response);
			}
			result = response;
		}
		return result;
	}

	@Override
	public void onTaskComplete(ClsResponse response) {
		// Progress is cancelled in both branches. On success a dialog appears only when the server
		// sent a message. On failure the same dialog code is used, so confirming an error also
		// leaves the screen.
		if (response != null && response.isSuccess()) {
			if (response.getRequestCode() == CALL_ORDER_REPLACE_FORM) {
				if (response.getDispMessage() != null && getActivity() != null) {
					Utility.openAlertDialog(getActivity(), this, response.getDispMessage(),
							DIALOG_CODE_WS_RESPONSE);
				}
			}
			Utility.cancelProgress();
		} else {
			Utility.cancelProgress();
			if (response != null && response.getDispMessage() != null && getActivity() != null) {
				Utility.openAlertDialog(getActivity(), this, response.getDispMessage(), DIALOG_CODE_WS_RESPONSE);
			}
		}
	}

	/**
	 * 
	 * @purpose parsing the service response data of exchange order
	 * @param clsResponse
	 * @return clsResponse
	 */
	public ClsResponse parsingReplaceOrderResponse(ClsResponse clsResponse) {
		if (clsResponse != null && clsResponse.getResult_String() != null) {
			try {
				JSONObject jsonObject = new JSONObject(clsResponse.getResult_String());

				// optInt gives 0 when "success" is missing or not numeric, so only exactly 1
				// counts as success. For example, {"success":1,"message":"Saved"} succeeds with
				// "Saved", and {"message":"Bad id"} fails with "Bad id". Parse errors go through
				// Utility.getJsonEx, and a missing result string gives a fixed busy message.
				int success = jsonObject.optInt("success");

				if (success == 1) {
					clsResponse.setSuccess(true);
					clsResponse.setDispMessage(jsonObject.optString("message"));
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
		// Confirming either outcome dialog closes this screen via the host's back handling.
		if (code == DIALOG_CODE_WS_RESPONSE) {
			((MoreFragmentActivity) getActivity()).onBackPressed();
		}
	}

}
