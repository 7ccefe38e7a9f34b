/*
 * Loads the user's notifications from a web service one page at a time and shows them in a list
 * with a "load more" footer. onCreate sends the first request; the response is parsed in
 * doBackGround via parsingResponse, which stores the next offset in offsetNo and fills
 * parsedNotificationLists, and onTaskComplete appends that page to notificationLists and refreshes
 * the adapter. onScroll asks for the next page once the end of the list is visible, no request is
 * running and offsetNo is above zero. Entries whose created_time is not yet stored in the local
 * database are shown bold and then recorded there.
 */
package com.norbelor.dmoshop.fragment.more;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norbelor.dmoshop.ApplicationDMO;
import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.adapter.NotificationListAdapter;
import com.norbelor.dmoshop.fragment.activity.MoreFragmentActivity;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.model.ClsNotificationList;
import com.norbelor.dmoshop.network.AsyncTaskCompleteListener;
import com.norbelor.dmoshop.network.BaseAsyncTask;
import com.norbelor.dmoshop.network.ClsResponse;
import com.norbelor.dmoshop.utility.OnDialogClick;
import com.norbelor.dmoshop.utility.Utility;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListFragment extends Fragment implements KeyInterface, View.OnClickListener,
		AsyncTaskCompleteListener<ClsResponse>, AbsListView.OnScrollListener, OnDialogClick {

	private static final String TAG = NotificationListFragment.class.getSimpleName();

	/**
	 * Request code for the error alert, matched in onDialogPositiveClick so only that alert's
	 * positive button leaves the screen.
	 */
	private static final int DIALOG_CODE_WS_RESPONSE = 1001;
	/**
	 * Passed to execute with the request and checked in doBackGround and onTaskComplete; a
	 * response carrying any other code is turned into null and ignored.
	 */
	private int CALL_NOTIFICATION_LIST = 101;

	private String headerName = "";

	private NotificationListAdapter adapter = null;
	/**
	 * The one list the adapter shows; each page is appended to it, and the getter hands out this
	 * same instance.
	 */
	private ArrayList<ClsNotificationList> notificationLists = new ArrayList<ClsNotificationList>();
	// A page's items, parsed off the main thread; onTaskComplete adds them to the shown list.
	private ArrayList<ClsNotificationList> parsedNotificationLists = new ArrayList<ClsNotificationList>();
	private ListView lstNotificationList = null;
	private View footerView;
	private LinearLayout linearFooter = null;
	/**
	 * Page offset sent as "offset". It starts at 1, which shows the full-screen progress; after
	 * each successful parse it takes the server's "offset" value. At 0 or below onScroll stops
	 * paging, and while below zero hiding the footer also removes it.
	 */
	private int offsetNo = 1;
	/**
	 * Set once in initControls; onScroll needs the list to hold more items than this before it
	 * loads another page.
	 */
	int visibleChildCount = 0;

	/**
	 * Set when a request is sent and cleared only when a successful notification response is
	 * handled, so onScroll never starts a second page while one is pending.
	 */
	boolean isRefreshing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first request goes out before any view exists; because offsetNo is 1 it uses the
		// progress dialog and never touches the footer or the list view.
		callNotificationListWS();
	}

	@Override
	public void onStart() {
		super.onStart();
		((MoreFragmentActivity) getActivity()).setCurrentTopFragment(FRAGMENT_NAME_NOTIFICATION_LIST);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_notification_list, container, false);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initControls needs the view returned by onCreateView, which exists by this point.
		initControls(getView());
	}

	/**
	 * Sets up the activity's title bar for this screen, inflates the footer without attaching it,
	 * and binds the adapter to the shared notification list.
	 */
	private void initControls(View root) {

		((MoreFragmentActivity) getActivity()).setButtonBackVisibility(true);
		((MoreFragmentActivity) getActivity()).setButtonLogoVisibility(false);
		((MoreFragmentActivity) getActivity()).setButtonShareVisibility(false);
		((MoreFragmentActivity) getActivity()).setTextViewTextAndVisibility(true, getString(R.string.notification_list));
		((MoreFragmentActivity) getActivity()).setUploadImageVisibility(false);

		footerView = getActivity().getLayoutInflater().inflate(R.layout.list_load_more_footer, null);
		linearFooter = (LinearLayout) footerView.findViewById(R.id.linearFooter);

		lstNotificationList = (ListView) root.findViewById(R.id.lstNotificationList);

		adapter = new NotificationListAdapter(getActivity(), getNotificationLists());
		lstNotificationList.setAdapter(adapter);

		// Hides the footer at start; offsetNo is 1 here, so nothing is removed from the list.
		setFootviewVisibility(false);

		lstNotificationList.setOnScrollListener(this);

		visibleChildCount = (lstNotificationList.getLastVisiblePosition() - lstNotificationList.getFirstVisiblePosition()) + 1;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}
	}

	/**
	 * Showing adds the footer only when the list has none, so repeated calls never stack footers;
	 * hiding sets it GONE and removes it only once offsetNo has gone negative. Both branches do
	 * nothing while linearFooter is null.
	 */
	private void setFootviewVisibility(boolean isVisible) {
		Utility.log(TAG, "footer cnt" + lstNotificationList.getFooterViewsCount());
		if (linearFooter != null && isVisible) {
			if (lstNotificationList.getFooterViewsCount() <= 0) {
				lstNotificationList.addFooterView(footerView);
			}
			linearFooter.setVisibility(View.VISIBLE);
		} else if (linearFooter != null && isVisible == false) {
			linearFooter.setVisibility(View.GONE);
			if (offsetNo < 0) {
				try {
					lstNotificationList.removeFooterView(linearFooter);
				} catch (ClassCastException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds the request from the stored user id, a device id, device type "2" and the current
	 * offset, wraps it as JSON under "notification_list", and posts it. Any exception is printed
	 * and no request is sent.
	 */
	private void callNotificationListWS() {
		try {
			String userId = ApplicationDMO.preferenceData.getValueFromKey("userid").trim();
			Hashtable<String, String> parameters = new Hashtable<>();
			parameters.put("userid", "" + userId);
			String reg_Id = ApplicationDMO.preferenceData.getValueFromKey("registration_id");
			ApplicationDMO.preferenceData.getValueFromKey("deviceId");

			// The stored registration id is sent as "deviceid" when Utility.nullCheck accepts it;
			// otherwise the device's own id is sent.
			if (Utility.nullCheck(reg_Id)) {
				parameters.put("deviceid", "" + reg_Id);
			} else {
				parameters.put("deviceid", "" + Utility.getDeviceId(getActivity()));
			}
			parameters.put("devicetype", "2");
			parameters.put("offset", "" + offsetNo);

			String sRequest = Utility.createJson(parameters, "notification_list");
			Utility.log(TAG, "Request : " + sRequest);

			// Nothing is sent, and isRefreshing stays as it was, when createJson yields null or an
			// empty string.
			if (sRequest != null && sRequest.length() > 0) {
				isRefreshing = true;
				BaseAsyncTask mAsync = new BaseAsyncTask(getActivity());
				mAsync.setGet(false);
				mAsync.setmCallback(this);
				mAsync.setParameters(Utility.getPairs(sRequest.toString()));
				mAsync.execute("https://api.store.example/iphone/webservice/notificationlist/", String.valueOf(CALL_NOTIFICATION_LIST));
				// The first page uses the full-screen progress; later pages show the spinner
				// footer under the list instead.
				if (offsetNo == 1) {
					Utility.showProgress(null, getActivity());
				} else {
					setFootviewVisibility(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public ClsResponse doBackGround(ClsResponse clsResponse) {
		// Only a successful response to the notification request is parsed; a failed one passes
		// through so onTaskComplete can show its message.
		if (clsResponse.getRequestCode() == CALL_NOTIFICATION_LIST) {
			if (clsResponse.isSuccess()) {
				clsResponse = parsingResponse(clsResponse);
			}
		} else {
			clsResponse = null;
		}
		return clsResponse;
	}

	@Override
	public void onTaskComplete(ClsResponse response) {
		// The footer is hidden on every completion, success or failure, before anything else is
		// done.
		setFootviewVisibility(false);
		if (response != null && response.isSuccess()) {
			if (response.getRequestCode() == CALL_NOTIFICATION_LIST) {
				// The page parsingResponse gathered joins the shown list here, on the main thread.
				getNotificationLists().addAll(parsedNotificationLists);
				// The adapter is pointed at the live list each time, so a list swapped in through
				// setNotificationLists is shown too.
				adapter.setArrayList(getNotificationLists());
				adapter.notifyDataSetChanged();
				isRefreshing = false;
			}
			Utility.cancelProgress();
		} else {
			Utility.cancelProgress();
			// The alert is shown only when a message exists and the fragment is still in its
			// activity. Its positive button leaves the screen.
			if (response != null && response.getDispMessage() != null && getActivity() != null) {
				Utility.openAlertDialog(getActivity(), this, response.getDispMessage(), DIALOG_CODE_WS_RESPONSE);
			}
		}
	}

	/**
	 * With "success" == 1, the offset is updated and items are gathered for onTaskComplete. An
	 * empty or missing "data" array still counts as success.
	 */
	public ClsResponse parsingResponse(ClsResponse response) {
		// A missing result string fails with a fixed "server busy" message, which onTaskComplete
		// shows in the alert.
		if (response != null && response.getResult_String() != null) {
			try {
				JSONObject jObject = new JSONObject(response.getResult_String());

				int success = jObject.optInt("success");
				if (success == 1) {
					// optInt gives 0 when "offset" is missing, which stops paging in onScroll.
					// Example: a reply with offset 2 makes the next request send 2; a reply with 0
					// ends the list.
					offsetNo = jObject.optInt("offset");
					// A fresh list per page, so onTaskComplete never appends an earlier page a
					// second time.
					parsedNotificationLists = new ArrayList<ClsNotificationList>();
					JSONArray jAryData = jObject.optJSONArray("data");
					if (jAryData != null && jAryData.length() > 0) {

						for (int i = 0; i < jAryData.length(); i++) {

							JSONObject jObjData = jAryData.getJSONObject(i);
							String messageDate = jObjData.optString("created_time");

							ClsNotificationList clsNotificationList = new ClsNotificationList();

							clsNotificationList.setMessage(jObjData.optString("message"));
							clsNotificationList.setCreatedTime(messageDate);
							clsNotificationList.setMessageType(jObjData.optString("messagetype"));

							// An entry is bold only when its created_time passes nullCheck and is
							// not yet in the notification_list table; that time is inserted right
							// away, so the same entry is plain on any later load. If one page
							// holds the same time twice, only the first is bold.
							if (Utility.nullCheck(messageDate) && ApplicationDMO.mDb.isKeywordAlreadyInDb(messageDate,
									"notification_list", "notification_created_time") == false) {
								clsNotificationList.setMsgBold(true);
								long result = ApplicationDMO.mDb.insertNotificationCreatedTime(jObjData.optString("created_time"));
								Utility.log(TAG, "Inserted local Id : " + result);

							} else {
								clsNotificationList.setMsgBold(false);
							}
							parsedNotificationLists.add(clsNotificationList);
						}
					}
					response.setSuccess(true);
				} else {
					response.setSuccess(false);
					response.setDispMessage(jObject.optString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// On malformed JSON the response is rebuilt by Utility.getJsonEx, and
				// onTaskComplete treats it by its success flag.
				response = Utility.getJsonEx(response);
			}
		} else {
			response.setSuccess(false);
			response.setDispMessage("Server is busy, Please try again.");
		}
		return response;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first visible 5 plus 10 visible gives 15; with 15 items in the view (footer
		// included when attached) the end has been reached. With visibleChildCount 0, at least two
		// notifications must be loaded before another page is requested.
		int lastInScreen = firstVisibleItem + visibleItemCount;
		if (lastInScreen == totalItemCount) {
			if ((getNotificationLists().size() - 1) > visibleChildCount && isRefreshing == false && offsetNo > 0) {
				callNotificationListWS();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Returns the same list the adapter displays, not a copy.
	 */
	public ArrayList<ClsNotificationList> getNotificationLists() {
		return notificationLists;
	}

	/**
	 * Replaces the field only; the adapter picks up the new list at the next onTaskComplete.
	 */
	public void setNotificationLists(ArrayList<ClsNotificationList> notificationLists) {
		this.notificationLists = notificationLists;
	}

	@Override
	public void onDialogPositiveClick(int code) {
		if (code == DIALOG_CODE_WS_RESPONSE) {
			((MoreFragmentActivity) getActivity()).onBackPressed();
		}
	}
}
