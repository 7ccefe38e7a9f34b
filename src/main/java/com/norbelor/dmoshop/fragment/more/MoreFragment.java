/*
 * Builds and drives a settings-style "More" menu: onCreate fills a list of twelve entries,
 * onActivityCreated binds it to a ListView and sets up the host's header, and onItemClick maps
 * each list position to a fragment switch, a dialog or a login prompt. Most entries ask the host
 * MoreFragmentActivity to swap in another fragment via switchContent, so the host must be that
 * activity class. A nested dialog lets the user pick one of two languages and restarts the home
 * screen when the choice changes. Logout goes through a confirmation dialog, then a POST task
 * whose result comes back through doBackGround, which parses the JSON, and then onTaskComplete,
 * which updates the UI.
 */
package com.norbelor.dmoshop.fragment.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.norbelor.dmoshop.ApplicationDMO;
import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.adapter.MoreListAdapter;
import com.norbelor.dmoshop.fragment.activity.HomeFragmentActivity;
import com.norbelor.dmoshop.fragment.activity.MoreFragmentActivity;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.model.ClsMore;
import com.norbelor.dmoshop.network.AsyncTaskCompleteListener;
import com.norbelor.dmoshop.network.BaseAsyncTask;
import com.norbelor.dmoshop.network.ClsResponse;
import com.norbelor.dmoshop.utility.Utility;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the list's item click listener and as the callback for the logout network task; the
 * FRAGMENT_NAME_*, USER_TYPE_* and LANGUAGE_* constants used without qualification come from
 * KeyInterface.
 */
public class MoreFragment extends Fragment implements KeyInterface,
		View.OnClickListener, AdapterView.OnItemClickListener, AsyncTaskCompleteListener<ClsResponse> {

	/**
	 * Tag for the Utility.log calls made while building the logout request.
	 */
	private static final String TAG = MoreFragment.class.getSimpleName();
	/**
	 * Menu entries in display order; each entry's index is the position that onItemClick switches
	 * on, so adding, removing or reordering entries here means updating the switch cases too.
	 */
	private ArrayList<ClsMore> arrayListMores = new ArrayList<ClsMore>();
	 
	/**
	 * Request code sent with the logout task and checked again in doBackGround and onTaskComplete
	 * to recognise its response.
	 */
	private int CALL_LOGOUT = 101;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// setArrayList uses getActivity() for string resources, so the fragment must already be
		// attached. The list is built once per instance, so the account suffix and the
		// Login/Logout label show the login state at creation time.
		setArrayList();
		
	}

	@Override
	public void onStart() {
		// Tells the host which fragment is on top; the cast fails if the fragment is hosted by any
		// other activity class.
		super.onStart();

		((MoreFragmentActivity) getActivity())
				.setCurrentTopFragment(FRAGMENT_NAME_MORE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_more, container, false);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() returns the root inflated in onCreateView, which has already run at this
		// point, so the list lookup in initControls finds its view.
		initControls(getView());
	}

	/**
	 * Configures the host header so that only the "More" title shows, binds the menu list, and
	 * then handles a pending request to open the notification list.
	 */
	private void initControls(View root) {
		
		((MoreFragmentActivity) getActivity()).setButtonBackVisibility(false);
		((MoreFragmentActivity) getActivity()).setButtonLogoVisibility(false);
		((MoreFragmentActivity) getActivity()).setTextViewTextAndVisibility(true,getString(R.string.more));
		((MoreFragmentActivity) getActivity()).setButtonShareVisibility(false);
		((MoreFragmentActivity) getActivity()).setUploadImageVisibility(false);
		
		ListView lstMoreList = (ListView) root.findViewById(R.id.lstMoreList);
		
		// The adapter is given the same list instance that onItemClick reads names from, so list
		// positions and data stay aligned.
		MoreListAdapter adapter = new MoreListAdapter(getActivity(), arrayListMores);
		lstMoreList.setAdapter(adapter);
		lstMoreList.setOnItemClickListener(this);
		
		// One-shot flag set elsewhere; it is cleared before navigating, so the notification list
		// opens automatically only once per setting of the flag.
		boolean navigateToNotificationList = ApplicationDMO.preferenceData.getValueBooleanFromKey("navigateToNotificationList");
		if(navigateToNotificationList){
			ApplicationDMO.preferenceData.setValueBoolean("navigateToNotificationList", false);
			//navigate to Notification list fragment
			switchNotificationListFragment();
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * Adds twelve entries whose order fixes the positions 0 to 11 handled in onItemClick, for
	 * example position 9 is language selection and position 11 is Logout/Login.
	 */
	private void setArrayList() {
		
		ClsMore clsMoreMyAccount = new ClsMore();
		clsMoreMyAccount.setThumbResourceId(R.drawable.selector_more_myaccount);
		clsMoreMyAccount.setName(getActivity().getString(R.string.my_account));
		
		String userId = ApplicationDMO.preferenceData.getValueFromKey("userid");
		String userType = ApplicationDMO.preferenceData.getValueFromKey("userType");
		// The type suffix is added only when both a user id and a user type are stored. parseInt
		// throws NumberFormatException if the stored type is not numeric, and a numeric type
		// matching none of the three constants leaves the entry without a suffix.
		if(Utility.nullCheck(userType) && Utility.nullCheck(userId)){
			if(Integer.parseInt(userType)==USER_TYPE_BUSINESS){
				clsMoreMyAccount.setNameInfo("("+getActivity().getString(R.string.business_user)+")");
			}else if(Integer.parseInt(userType)==USER_TYPE_PROMOTIONAL){
				clsMoreMyAccount.setNameInfo("("+getActivity().getString(R.string.promotional_user)+")");
			}else if(Integer.parseInt(userType)==USER_TYPE_NORMAL){
				clsMoreMyAccount.setNameInfo("("+getActivity().getString(R.string.normal_user)+")");
			}
		}else{
			clsMoreMyAccount.setName(getActivity().getString(R.string.my_account));
		}
		arrayListMores.add(clsMoreMyAccount);

		ClsMore clsMoreMyProducts = new ClsMore();
		clsMoreMyProducts.setName(getActivity().getString(R.string.my_products));
		clsMoreMyProducts.setThumbResourceId(R.drawable.selector_more_myproduct);
		arrayListMores.add(clsMoreMyProducts);
		
		ClsMore clsMoreInvitesFriends = new ClsMore();
		clsMoreInvitesFriends.setName(getActivity().getString(R.string.invite_friends));
		clsMoreInvitesFriends.setThumbResourceId(R.drawable.selector_more_myaccount);
		arrayListMores.add(clsMoreInvitesFriends);
		
		ClsMore clsMoreNotificationList = new ClsMore();
		clsMoreNotificationList.setName(getActivity().getString(R.string.notification_list));
		clsMoreNotificationList.setThumbResourceId(R.drawable.selector_more_notification_list);
		arrayListMores.add(clsMoreNotificationList);

		ClsMore clsMoreContactUs = new ClsMore();
		clsMoreContactUs.setName(getActivity().getString(R.string.contact_us));
		clsMoreContactUs.setThumbResourceId(R.drawable.selector_more_contact_us);
		arrayListMores.add(clsMoreContactUs);

		ClsMore clsMoreDMOInfo = new ClsMore();
		clsMoreDMOInfo.setName(getActivity().getString(R.string.dmo_shop_information));
		clsMoreDMOInfo.setThumbResourceId(R.drawable.selector_more_dmo_info);
		arrayListMores.add(clsMoreDMOInfo);	

		ClsMore clsMoreHelp = new ClsMore();
		clsMoreHelp.setName(getActivity().getString(R.string.help));
		clsMoreHelp.setThumbResourceId(R.drawable.selector_more_help);
		arrayListMores.add(clsMoreHelp);	

		ClsMore clsMoreTermsConditions = new ClsMore();
		clsMoreTermsConditions.setName(getActivity().getString(R.string.terms_conditions));
		clsMoreTermsConditions.setThumbResourceId(R.drawable.selector_more_terms );
		arrayListMores.add(clsMoreTermsConditions);	

		ClsMore clsMorePrivacyPolicy = new ClsMore();
		clsMorePrivacyPolicy.setName(getActivity().getString(R.string.privacy_policy));
		clsMorePrivacyPolicy.setThumbResourceId(R.drawable.selector_more_privacy_policy);
		arrayListMores.add(clsMorePrivacyPolicy);	

		ClsMore clsMoreLanguage = new ClsMore();
		clsMoreLanguage.setName(getActivity().getString(R.string.language_selection));
		clsMoreLanguage.setThumbResourceId(R.drawable.selector_more_language);
		arrayListMores.add(clsMoreLanguage);	
		
		ClsMore clsMoreExchangeGood = new ClsMore();
		clsMoreExchangeGood.setName(getActivity().getString(R.string.exchange_good));
		clsMoreExchangeGood.setThumbResourceId(R.drawable.selector_exchange_goods);
		arrayListMores.add(clsMoreExchangeGood);
		
		ClsMore clsMoreLogout = new ClsMore();
		// The last entry reads "Logout" when a user id is stored and "Login" otherwise;
		// onItemClick case 11 uses the same check to choose its action.
		clsMoreLogout.setName(Utility.nullCheck(userId)?getActivity().getString(R.string.logout):getActivity().getString(R.string.login));
		
		clsMoreLogout.setThumbResourceId(R.drawable.selector_more_logout);
				
		arrayListMores.add(clsMoreLogout);	

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Created on every click but configured and shown only by cases 5 to 8.
		InformationFragment informationFragment = new InformationFragment();
		
		// The user id is read again at click time, so login gating uses the current state even if
		// the labels were built before a login or logout.
		String userId = ApplicationDMO.preferenceData.getValueFromKey("userid");
		
		switch (position) {
		// My Account and My Products (case 1) open only for a logged-in user; otherwise an alert
		// asks the user to log in.
		case 0:
			// My accounts
			if(Utility.nullCheck(userId)){
				MyProfileFragment profileFragment = new MyProfileFragment();
				((MoreFragmentActivity) getActivity()).switchContent(
						profileFragment, null, true,
						String.valueOf(FRAGMENT_NAME_MY_PROFILE));
			}else{
				Utility.showAlert(getActivity().getString(R.string.please_login_first_), getActivity());
			}
			break;
		case 1:
			// myProducts
			if(Utility.nullCheck(userId)){
				MyProductFragment myProductFragment = new MyProductFragment();
				((MoreFragmentActivity) getActivity()).switchContent(
						myProductFragment, null, true,
						String.valueOf(FRAGMENT_NAME_MY_PRODUCT_LIST));
			}else{
				Utility.showAlert(getActivity().getString(R.string.please_login_first_), getActivity());
			}
			break;
		case 2:
			// Invite Friends By Category List
			InviteFriendCategoryListingFragment inviteCategoryListingFragment = new InviteFriendCategoryListingFragment();
			((MoreFragmentActivity) getActivity()).switchContent(inviteCategoryListingFragment, null, true,
					String.valueOf(FRAGMENT_NAME_INVITE_FRIEND_CATEGORY_LIST));
			break;
		case 3:
			// Notification List	
			switchNotificationListFragment();
			break;
		case 4:
			// Contact Us
			ContactUsFragment contactUsFragment = new ContactUsFragment();
			((MoreFragmentActivity) getActivity()).switchContent(
											contactUsFragment, null, true,
											String.valueOf(FRAGMENT_NAME_CONTACT_US));
			break;
		case 5:
			// DMO information
			informationFragment.setHeaderName(arrayListMores.get(position).getName());
			informationFragment.setMethodName("info");
			informationFragment.setUrlMethodName("info/");
	
			switchInformationFragment(informationFragment);
			
			break;
		case 6:
			// Help
			informationFragment.setHeaderName(arrayListMores.get(position).getName());
			informationFragment.setMethodName("help");
			informationFragment.setUrlMethodName("help/");
	
			switchInformationFragment(informationFragment);

			break;
		case 7:
			// Terms & Conditions
			informationFragment.setHeaderName(arrayListMores.get(position).getName());
			informationFragment.setMethodName("terms_condition");
			informationFragment.setUrlMethodName("termscondition/");
	
			switchInformationFragment(informationFragment);

			break;
		case 8:
			informationFragment.setHeaderName(arrayListMores.get(position).getName());
			informationFragment.setMethodName("privacy_policy");
			informationFragment.setUrlMethodName("privacypolicy/");
	
			switchInformationFragment(informationFragment);
			// Privacy Policy
			break;
		case 9:
			// Language Selection
			LanguageDialog languageDialog = new LanguageDialog(getActivity());
			languageDialog.show();
			break;

		case 10:
			// Exchange good
			ExchangeGoodsFragment exchangeGoodsFragment = new ExchangeGoodsFragment();
			((MoreFragmentActivity) getActivity()).switchContent(
					exchangeGoodsFragment, null, true,
					String.valueOf(FRAGMENT_NAME_EXCHANGE_GOOD));
			break;
		case 11:
			// Logout
			if(Utility.nullCheck(userId)){
				AlertDialog logoutDialog = logOutDialog(getActivity());
				logoutDialog.show();
			}else{
				// Not logged in: navigate user to login
				Utility.startLoginActivity(getActivity());
				
			}
		 
			break;
		}

	}
	/**
	 * Shared by case 3 and by the pending-notification check in initControls, so both paths open
	 * the list with the same tag.
	 */
	private void switchNotificationListFragment(){
		NotificationListFragment notificationListFragment = new NotificationListFragment();
		((MoreFragmentActivity) getActivity()).switchContent(notificationListFragment, null, true, 
				String.valueOf(FRAGMENT_NAME_NOTIFICATION_LIST));
	}
	
	/**
	 * All four information entries reuse one fragment tag and differ only in how the passed
	 * fragment is configured.
	 */
	private void switchInformationFragment(InformationFragment informationFragment){
		((MoreFragmentActivity) getActivity()).switchContent(informationFragment, null, true,
				String.valueOf(FRAGMENT_NAME_INFORMATION));
	}

	/**
	 * Two checkboxes that behave as a single choice, each paired with a clickable text label; the
	 * stored language changes only when Save is pressed with a different choice.
	 */
	private class LanguageDialog extends Dialog implements View.OnClickListener {
		private CheckBox chkEnglish = null;
		private CheckBox chkArabic = null;

		public LanguageDialog(Context context) {
			super(context, R.style.customDialogTheme);

			this.requestWindowFeature(Window.FEATURE_NO_TITLE);

			this.setContentView(R.layout.dialog_radio_selection);

			chkEnglish = (CheckBox) findViewById(R.id.chkEnglish);
			chkEnglish.setOnClickListener(this);
			chkArabic = (CheckBox) findViewById(R.id.chkArabic);
			chkArabic.setOnClickListener(this);

			TextView txtEnglish = (TextView) findViewById(R.id.txtEnglish);
			txtEnglish.setOnClickListener(this);
			TextView txtArabic = (TextView) findViewById(R.id.txtArabic);
			txtArabic.setOnClickListener(this);
			TextView txtSave = (TextView) findViewById(R.id.txtSave);
			txtSave.setOnClickListener(this);
			// Pre-checks the stored language; if the stored value matches neither constant, both
			// boxes start unchecked.
			int currentLanguage = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
			
			// English =1 , Arabic= 2;
			if (currentLanguage==LANGUAGE_ENGLISH) {
				chkEnglish.setChecked(true);
				chkArabic.setChecked(false);

			} else if (currentLanguage==LANGUAGE_ARABIC) {
				chkEnglish.setChecked(false);
				chkArabic.setChecked(true);

			} 

		}

		@Override
		public void onClick(View v) {
			// A CheckBox toggles itself before its click listener runs, so clicking an already
			// checked box unchecks it and the code checks it again. As a result the clicked option
			// always ends up selected and the other cleared. The text labels share the checkbox
			// cases.
			switch (v.getId()) {
			case R.id.chkEnglish:
			case R.id.txtEnglish:
				chkArabic.setChecked(false);
				if (!chkEnglish.isChecked())
					chkEnglish.setChecked(true);
				break;
			case R.id.chkArabic:
			case R.id.txtArabic:
				chkEnglish.setChecked(false);
				if (!chkArabic.isChecked())
					chkArabic.setChecked(true);
				break;
			case R.id.txtSave:
				// The dialog closes on Save whether or not the language changes.
				this.dismiss();
				int currentLanguage = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
				
				// Switches only when the checked option differs from the stored one. For example,
				// stored English with Arabic checked stores Arabic, applies it and restarts the
				// home screen, while stored English with English checked does nothing. If the
				// stored value is neither constant, Save changes nothing.
				if(currentLanguage==LANGUAGE_ENGLISH && chkArabic.isChecked()){
					ApplicationDMO.preferenceData.setValueInt("languageId", LANGUAGE_ARABIC);// Arabic = 2
					Utility.setLanguage(getActivity());
					refressTab();
					
				}else if(currentLanguage==LANGUAGE_ARABIC && chkEnglish.isChecked()){
					ApplicationDMO.preferenceData.setValueInt("languageId", LANGUAGE_ENGLISH);// English = 1
					Utility.setLanguage(getActivity());
					refressTab();
				}
				
				break;
			}

		}

		/**
		 * Finishes the host activity, sets the reloadCartTab flag for the home screen, and starts
		 * HomeFragmentActivity with CLEAR_TOP so the tabs are rebuilt in the new language.
		 */
		private void refressTab() {
			getActivity().finish();
			ApplicationDMO.preferenceData.setValueBoolean("reloadCartTab", true);
			Intent intent = new Intent(getActivity(),HomeFragmentActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);

		}

	}

	// Logout User.
	public AlertDialog logOutDialog(Activity activity) {
		// Returns the dialog without showing it; the caller calls show(). Yes starts the logout
		// request and No only cancels the dialog.
		return new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.app_name))
				.setMessage(activity.getString(R.string.are_you_sure_you_want_to_logout_))
				.setPositiveButton(activity.getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								calLogoutWS();
							}
						})
				.setNegativeButton(activity.getString(R.string.no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).create();
	}
	
// call for Logout Web-Service 
	private void calLogoutWS() {
		try {

			String registrationId = ApplicationDMO.preferenceData
					.getValueFromKey("registration_id");
			String userId = ApplicationDMO.preferenceData
					.getValueFromKey("userid");

			Utility.log(TAG, "userid registrationId :: " + registrationId + "  "
					+ userId);

			// Create Json Request
			Hashtable<String, String> table = new Hashtable<String, String>();
			// Hashtable rejects null values with a NullPointerException, so a missing user id or
			// registration id is caught below and the request is not sent and no progress is
			// shown.
			table.put("userid", userId);
			table.put("deviceid", registrationId);
			table.put("devicetype", "2");

			// Wraps the fields in a JSON request named user_validate_logout; the task starts only
			// if this produces a non-empty string.
			String params = Utility.createJson(table, "user_validate_logout");

			Utility.log(TAG, "Request : " + params);

			if (params != null && params.length() > 0) {
				BaseAsyncTask asyncTask = new BaseAsyncTask(getActivity());
				asyncTask.setGet(false);
				asyncTask.setmCallback(this);
				asyncTask.setParameters(Utility.getPairs(params));
				// The second argument carries CALL_LOGOUT as text; the response is matched against
				// that code in doBackGround and onTaskComplete.
				asyncTask.execute(new String[] { "https://www.shop-app.example/iphone/webservice/logout/",
						String.valueOf(CALL_LOGOUT) });
				// The progress indicator shown here is cancelled at the start of onTaskComplete.
				Utility.showProgress(null, getActivity());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public ClsResponse doBackGround(ClsResponse response) {

		ClsResponse clsResponse = null;
		// Only the logout code is handled; any other code yields null, which onTaskComplete
		// ignores apart from cancelling progress.
		if (response.getRequestCode() == CALL_LOGOUT) {
			clsResponse = response;
			// A response that already failed is returned unchanged so its display message can
			// still reach onTaskComplete.
			if (response.isSuccess()) {
				clsResponse = parsingLogoutResponse(response);
			}
		}

		return clsResponse;
	}

	@Override
	public void onTaskComplete(ClsResponse response) {
		// Progress is cancelled first, whatever the outcome.
		Utility.cancelProgress();

		// On success the login activity opens. On failure with a message an alert shows it, and a
		// null response or a failure without a message produces no further UI.
		if (response != null && response.isSuccess()) {
			// On Logout success Start Login Activity.
			if (response.getRequestCode() == CALL_LOGOUT ) {
				
				Utility.startLoginActivity(getActivity());
				
			} 
		} else if (response != null
				&& response.getDispMessage() != null) {
			Utility.showAlert(response.getDispMessage(), getActivity());
		}		
	}
	
	/**
	 * Turns the raw result into success or failure. A JSON success field of 1 means logged out,
	 * any other value means failure with the server's message, and unparsable or missing text gets
	 * a generic error.
	 */
	public ClsResponse parsingLogoutResponse(ClsResponse response) {

		ClsResponse logoutResponse = null;

		if (response != null && response.getResult_String() != null) {
			logoutResponse = response;

			try {
				JSONObject jsonObject = new JSONObject(response.getResult_String());

				// optInt gives 0 when the field is missing or not numeric. So {"success":1} counts
				// as success, while {"success":0,"message":"m"} or a body without the field counts
				// as failure.
				int success = jsonObject.optInt("success");

				if (success == 1) {

					// Local logout state is cleared before success is reported, so onTaskComplete
					// opens login with the session already reset.
					Utility.setUserLogoutResponse();

					logoutResponse.setSuccess(true);

				} else {
					logoutResponse.setSuccess(false);
					logoutResponse.setDispMessage(jsonObject.optString("message"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// Malformed JSON replaces the response with the result of Utility.getJsonEx.
				logoutResponse = Utility.getJsonEx(response);
			}

		} else {
			// With no result text, the response is marked failed with a fixed message that
			// onTaskComplete shows in an alert.
			logoutResponse = response;
			logoutResponse.setSuccess(false);
			logoutResponse.setDispMessage("Server is busy, Please try again.");
		}

		return logoutResponse;
	}

}
