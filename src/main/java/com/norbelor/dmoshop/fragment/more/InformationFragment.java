/*
 * Loads an HTML page from the web service into a WebView. The caller supplies the request method,
 * the URL path segment and the header title through setters. initControls sets up the host
 * toolbar, then callInformationWS posts the method name and language id to the service base path
 * plus the URL method name. doBackGround puts the reply's "content" into the display message, and
 * onTaskComplete loads that text into the WebView or shows an alert on failure. The setters must
 * be called before the view is created, because initControls reads all three values.
 */
package com.norbelor.dmoshop.fragment.more;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norbelor.dmoshop.ApplicationDMO;
import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.fragment.activity.MoreFragmentActivity;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.network.AsyncTaskCompleteListener;
import com.norbelor.dmoshop.network.BaseAsyncTask;
import com.norbelor.dmoshop.network.ClsResponse;
import com.norbelor.dmoshop.utility.Utility;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @purpose UI for information screen where you can get any kind of information
 *          of it.
 * 
 */
public class InformationFragment extends Fragment implements KeyInterface, View.OnClickListener,
		AsyncTaskCompleteListener<ClsResponse> {

	private static final String TAG = InformationFragment.class.getSimpleName();
	/**
	 * Request code passed with the call and matched in doBackGround and onTaskComplete.
	 */
	private int CALL_INFORMATION = 101;
	/**
	 * Method name that Utility.createJson places in the request; set through setMethodName.
	 */
	private String methodName = "";
	/**
	 * Path segment appended to the service base path to form the request URL.
	 */
	private String urlMethodName = "";
	/**
	 * Title shown in the host toolbar's text view.
	 */
	private String headerName = "";
	private WebView webview = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Here the current fragment send to the parent activity.
		((MoreFragmentActivity) getActivity()).setCurrentTopFragment(FRAGMENT_NAME_INFORMATION);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_information, container, false);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The view returned by onCreateView is available here, so the WebView can be found and the
		// request started.
		initControls(getView());
	}

	/**
	 * @see this method is used to initialize the screen UI.
	 * @param root
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initControls(View root) {
		((MoreFragmentActivity) getActivity()).setButtonBackVisibility(true);
		((MoreFragmentActivity) getActivity()).setButtonLogoVisibility(false);
		((MoreFragmentActivity) getActivity()).setButtonShareVisibility(false);
		((MoreFragmentActivity) getActivity()).setTextViewTextAndVisibility(true, getHeaderName());
		((MoreFragmentActivity) getActivity()).setUploadImageVisibility(false);
		webview = (WebView) root.findViewById(R.id.webView);
		// The UTF-8 default matches the charset given later to loadData, so non-ASCII page text
		// decodes the same way.
		webview.getSettings().setDefaultTextEncodingName("utf-8");
		// The request starts as soon as the controls are ready, so opening the screen fetches its
		// content without user action.
		callInformationWS();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	/**
	 * 
	 * @purpose calling information services and the response is shown in the
	 *          web view
	 */
	private void callInformationWS() {
		try {
			int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
			Hashtable<String, String> hashtable = new Hashtable<String, String>();
			hashtable.put("language_id", "" + languageId);

			// language_id is the only field sent; the caller-set method name decides which content
			// the service returns.
			String request = Utility.createJson(hashtable, getMethodName());
			Utility.log(TAG, "Request : " + request);

			if (request != null && request.length() > 0) {
				BaseAsyncTask baseAsyncTask = new BaseAsyncTask(getActivity());
				baseAsyncTask.setGet(false);
				baseAsyncTask.setmCallback(this);
				baseAsyncTask.setParameters(Utility.getPairs(request.toString()));
				// The endpoint is the shared base path with urlMethodName appended, so one
				// fragment class can show different pages.
				baseAsyncTask.execute(new String[] { "https://api.example/iphone/webservice/" + getUrlMethodName(),
						String.valueOf(CALL_INFORMATION) });
				Utility.showProgress(null, getActivity());
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public ClsResponse doBackGround(ClsResponse response) {
		ClsResponse result = null;
		// Only this fragment's request code is handled and others return null. Failed transport
		// responses skip parsing.
		if (response.getRequestCode() == CALL_INFORMATION) {
			if (response.isSuccess()) {
				response = parsingResponse(response);
			}
			result = response;
		}
		return result;
	}

	@Override
	public void onTaskComplete(ClsResponse response) {
		// Progress closes first. On success the display message holds the HTML set by
		// parsingResponse and is loaded into the WebView. On failure it holds the error text,
		// which is shown in an alert.
		Utility.cancelProgress();
		if (response != null && response.isSuccess()) {
			if (response.getRequestCode() == CALL_INFORMATION) {
				if (response != null) {
					webview.loadData(response.getDispMessage(), "text/html; charset=utf-8", null);
				}
			}
		} else {
			if (response != null && response.getDispMessage() != null) {
				Utility.showAlert(response.getDispMessage(), getActivity());
			}
		}
	}

	/**
	 * 
	 * @purpose parsing the service response of information data; on success the
	 *          content is set as the display message.
	 * @param clsResponse
	 * @return clsResponse
	 */
	public ClsResponse parsingResponse(ClsResponse clsResponse) {
		if (clsResponse != null && clsResponse.getResult_String() != null) {
			try {
				JSONObject jsonObject = new JSONObject(clsResponse.getResult_String());
				// optInt returns 0 when "success" is absent, so only 1 loads a page. For example,
				// {"success":1,"content":"<p>Hi</p>"} makes "<p>Hi</p>" the display message, while
				// {"success":0,"message":"No data"} fails with "No data". JSON errors go through
				// Utility.getJsonEx, and a missing result string gives a fixed busy message.
				int success = jsonObject.optInt("success");
				if (success == 1) {
					clsResponse.setDispMessage(jsonObject.optString("content"));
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

	public String getMethodName() {
		return methodName;
	}

	/**
	 * Must be set before the view is created, since callInformationWS reads it when initControls
	 * runs.
	 */
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getHeaderName() {
		return headerName;
	}

	/**
	 * Must be set before the view is created, since initControls puts it in the host toolbar.
	 */
	public void setHeaderName(String headerName) {
		this.headerName = headerName;
	}

	public String getUrlMethodName() {
		return urlMethodName;
	}

	/**
	 * Must be set before the view is created, since it completes the request URL in
	 * callInformationWS.
	 */
	public void setUrlMethodName(String urlMethodName) {
		this.urlMethodName = urlMethodName;
	}
}
