/*
 * Runs the sign-up screen inside either SignUpFragmentActivity or CartFragmentActivity.
 * initControls wires the form, builds three fixed user types and their picker dialog, and selects
 * the first type. Tapping the country row opens a full-screen dialog that is shown at once from
 * the shared ApplicationDMO.countryLists cache, or after a list-country request fills it. A valid
 * form is posted as JSON; each response passes through doBackGround, then onTaskComplete, both of
 * which branch on the request code. After a successful sign-up, where the user goes depends on the
 * host activity and on the chosen user type.
 */
package com.norbelor.dmoshop.fragment.cart;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norbelor.dmoshop.ApplicationDMO;
import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.adapter.CountryListAdapter;
import com.norbelor.dmoshop.adapter.UserTypeListAdapter;
import com.norbelor.dmoshop.fragment.activity.CartFragmentActivity;
import com.norbelor.dmoshop.fragment.activity.HomeFragmentActivity;
import com.norbelor.dmoshop.fragment.activity.SignUpFragmentActivity;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.model.ClsCountryList;
import com.norbelor.dmoshop.model.ClsUserType;
import com.norbelor.dmoshop.network.AsyncTaskCompleteListener;
import com.norbelor.dmoshop.network.BaseAsyncTask;
import com.norbelor.dmoshop.network.ClsResponse;
import com.norbelor.dmoshop.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance handles clicks on the form and on the country dialog's back image, item clicks from
 * both the user-type list and the country list (told apart by the list's id), and the callbacks of
 * both web requests.
 */
public class SignUpFragment extends Fragment implements View.OnClickListener, KeyInterface, AsyncTaskCompleteListener<ClsResponse>, AdapterView.OnItemClickListener {
    private static final String TAG = SignUpFragment.class.getSimpleName();
    private static final int RESPONSE_CODE_COUNTRY = 10000;
    private Context mContext = null;

    private EditText mEdtFirstName = null;
    private EditText mEdtLastName = null;
    private EditText mEdtEmail = null;
    private EditText mEdtPwd = null;
    private EditText mEdtConfirmPwd = null;

    private EditText mEdtMobileNumber = null;
    /**
     * Request codes passed as the second argument of execute and compared against
     * ClsResponse.getRequestCode() in doBackGround and onTaskComplete.
     */
    private int CALL_SIGN_UP = 101;
    private int CALL_COUNTRY_LIST = 102;
    private CheckBox chkIsNewsLetter = null;

    private TextView txtSelectUser = null;
    private TextView txtSelectCountry = null;
    /**
     * Starts empty and becomes "1" once initControls selects index 0; it is sent as customergroup.
     */
    private String selectedUserId = "";
    /**
     * Set only in onItemClick, together with the country label, so it stays null until a country
     * is picked.
     */
    private String countryCode = null;
    private String countryName = null;
    private ArrayList<ClsUserType> userTypes = new ArrayList<ClsUserType>();
    private ListView lstCountries = null;
    private Dialog dialogCountry = null;
    private Dialog dialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Kept for the validation toasts.
        mContext = getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tells the host which fragment is on top, using a different key for each host activity.
        if(getActivity() instanceof SignUpFragmentActivity) {
            ((SignUpFragmentActivity)getActivity()).setCurrentTopFragment(FRAG_NAME_SIGN_UP);
        } else if(getActivity() instanceof CartFragmentActivity) {
            ((CartFragmentActivity)getActivity()).setCurrentTopFragment(FRAGMENT_NAME_CART_SIGN_UP);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Utility.log(TAG ,"onCreateView");
        // initControls must run here because every listener and the user-type dialog depend on
        // views from this layout.
        View root = inflater.inflate(R.layout.activity_signup, container, false);
        initControls(root);
        return root;
    }
    private void initControls(View root) {
        mEdtFirstName = (EditText) root.findViewById(R.id.edtFirstName);
        mEdtLastName = (EditText) root.findViewById(R.id.edtLastName);
        mEdtEmail = (EditText) root.findViewById(R.id.edtEmailAddress);
        mEdtPwd = (EditText) root.findViewById(R.id.edtPassword);
        mEdtConfirmPwd = (EditText) root.findViewById(R.id.edtConfirmPassword);
        mEdtMobileNumber = (EditText) root.findViewById(R.id.edtMobileNumber);

        // Button
        TextView txtLogin = (TextView) root.findViewById(R.id.txtLogin);
        txtLogin.setOnClickListener(this);

        TextView txtSignUp = (TextView) root.findViewById(R.id.txtSignUp);
        txtSignUp.setOnClickListener(this);

        TextView txtChkIsNewsLetter = (TextView) root.findViewById(R.id.txtChkIsNewsLetter);
        txtChkIsNewsLetter.setOnClickListener(this);

        chkIsNewsLetter = (CheckBox) root.findViewById(R.id.chkIsNewsLetter);
        // The newsletter opt-in starts checked, so "1" is sent unless the user unticks it.
        chkIsNewsLetter.setChecked(true);
        chkIsNewsLetter.setOnClickListener(this);

        txtSelectUser = (TextView) root.findViewById(R.id.txtSelectUser);
        txtSelectUser.setOnClickListener(this);

        FrameLayout frmSelectCountry = (FrameLayout)root.findViewById(R.id.frmSelectCountry);
        frmSelectCountry.setOnClickListener(this);

        txtSelectCountry = (TextView) root.findViewById(R.id.txtSelectCountry);
        // Initialize User Type here
        setUserTypeData(userTypes);
        UserTypeListAdapter userTypeAdapter = new UserTypeListAdapter(getActivity(), userTypes);
        dialog = initializeUserTypeDialog(userTypeAdapter);
        // set first type by default
        setUserTypeInTextView(0);
    }

    /**
     * The order matters: position 0 must stay the normal user, because onTaskComplete and
     * initControls treat index 0 that way. Ids are not in list order: "1", then "3", then "2".
     * The list is emptied first, so a view created again does not repeat the types.
     */
    private void setUserTypeData(ArrayList<ClsUserType> userTypes) {

        userTypes.clear();
        ClsUserType userTypeNormal = new ClsUserType();
        userTypeNormal.setUserId("1");
        userTypeNormal.setChecked(false);
        userTypeNormal.setUserName(getString(R.string.normal_user));
        userTypeNormal.setUserDescription("");

        userTypes.add(userTypeNormal);

        ClsUserType userTypeBusiness = new ClsUserType();
        userTypeBusiness.setUserId("3");
        userTypeBusiness.setChecked(false);
        userTypeBusiness.setUserName(getString(R.string.business_user));
        userTypeBusiness.setUserDescription(getString(R.string.admin_approval_business_user));

        userTypes.add(userTypeBusiness);

        ClsUserType userTypePromotional = new ClsUserType();
        userTypePromotional.setUserId("2");
        userTypePromotional.setChecked(false);
        userTypePromotional.setUserName(getString(R.string.promotional_user));
        userTypePromotional.setUserDescription(getString(R.string.admin_approval_promotional_user));
        userTypes.add(userTypePromotional);
    }

    /**
     * Marks exactly one type as checked so the adapter can show the choice; for example, position
     * 2 shows the promotional name and sets selectedUserId to "2".
     */
    private void setUserTypeInTextView(int position) {
        txtSelectUser.setText(userTypes.get(position).getUserName());
        selectedUserId = userTypes.get(position).getUserId();
        for(int i=0; i<userTypes.size();i++){
            if(i==position){
                userTypes.get(i).setChecked(true);
            } else {
                userTypes.get(i).setChecked(false);
            }
        }
    }

    /**
     * The title bar has to be removed before setContentView, because Android rejects
     * requestFeature after content is set. Taps on the list come back to this fragment's
     * onItemClick.
     */
    private Dialog initializeUserTypeDialog(UserTypeListAdapter userTypeListAdapter) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_user_type);
        ListView lstUserType = (ListView)dialog.findViewById(R.id.lstUserType);
        lstUserType.setAdapter(userTypeListAdapter);
        lstUserType.setOnItemClickListener(this);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // The imgBack case only fires from the country dialog, whose back image
        // initControlsCountryList registers with this same listener.
        switch (v.getId()) {
            case R.id.txtLogin:
                if(getActivity() instanceof SignUpFragmentActivity) {
                    ((SignUpFragmentActivity)getActivity()).onBackPressed();
                } else if(getActivity() instanceof CartFragmentActivity) {
                    ((CartFragmentActivity)getActivity()).onBackPressed();
                }
                break;

            case R.id.txtSelectUser:
                if(dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
                break;
            case R.id.frmSelectCountry:
                // A fresh dialog is built on every tap, replacing the field; it is shown only
                // later, by setCountryAdapter.
                dialogCountry = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar);
                dialogCountry.setContentView(R.layout.activity_country_list);
                initControlsCountryList(dialogCountry);
                break;

            case R.id.txtChkIsNewsLetter:
                // Tapping the label toggles the checkbox, so it behaves like part of the checkbox.
                chkIsNewsLetter.setChecked(!chkIsNewsLetter.isChecked());
                break;

            case R.id.txtSignUp:
                // Nothing is sent unless every check passes, and each failure shows a single
                // toast.
                if (checkValidation()) {
                    callSignUpWS();
                }
                break;
            case R.id.imgBack:
                dismissCountryDialog();
                break;
        }
    }

    private void initControlsCountryList(Dialog dialogCountry) {
        ImageView imgBack = (ImageView) dialogCountry.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(this);
        imgBack.setVisibility(View.VISIBLE);

        TextView txtHeaderName = (TextView) dialogCountry.findViewById(R.id.txtHeaderName);
        txtHeaderName.setText(R.string.select_country);
        txtHeaderName.setVisibility(View.VISIBLE);

        lstCountries = (ListView) dialogCountry.findViewById(R.id.lstCountries);

        // Text filtering and fast scroll are switched on only if fast scroll is still off.
        if (!lstCountries.isFastScrollEnabled()) {
            lstCountries.setTextFilterEnabled(true);
            lstCountries.setFastScrollEnabled(true);
        }

        Utility.log(TAG, "size : " + ApplicationDMO.countryLists.size());
        // A non-empty cache is shown directly. An empty one triggers a request, and onTaskComplete
        // calls setCountryAdapter when the list arrives.
        if(ApplicationDMO.countryLists.size() > 0) {
            setCountryAdapter();
        } else {
            callCountryListWS();
        }

    }

    /**
     * Compares trimmed labels with String.compareTo, which is case-sensitive and goes by UTF-16
     * code units. For example, "Zambia" sorts before "albania", because 'Z' (90) is lower than 'a'
     * (97).
     */
    public Comparator<ClsCountryList> countryListLabelComparator = new Comparator<ClsCountryList>()
    {
        @Override
        public int compare(ClsCountryList countryList1, ClsCountryList countryList2)
        {
            return countryList1.getCountryLabel().trim().compareTo(countryList2.getCountryLabel().trim());
        }
    };



    /**
     * Checks run in a fixed order and stop at the first failure. Email is checked late, after the
     * emptiness checks but before the password length and match checks.
     */
    private boolean checkValidation() {
        if(txtSelectUser.getText().toString().trim().length() <= 0) {
            Utility.toast(mContext, getString(R.string.please_select_users_));
        } else if (mEdtFirstName.getText().toString().trim().length() <= 0) {
            Utility.toast(mContext, getString(R.string.please_enter_first_name_));
        } else if (mEdtLastName.getText().toString().trim().length() <= 0) {
            Utility.toast(mContext, getString(R.string.please_enter_last_name_));
        } else if (mEdtMobileNumber.getText().toString().trim().length() <= 0) {
            Utility.toast(mContext, getString(R.string.please_enter_mobile_number_));
        }else if (mEdtMobileNumber.getText().toString().trim().length() < 10) {
            Utility.toast(mContext, getString(R.string.please_enter_mobile_number_atleast_10_digits));
        } else if(txtSelectCountry.getText().toString().trim().length() <= 0) {
            Utility.toast(mContext, getString(R.string.please_select_country));
        } else if (mEdtPwd.getText().toString().trim().length() <= 0) {
            Utility.toast(mContext, getString(R.string.please_enter_password_));
        } else if (mEdtConfirmPwd.getText().toString().trim().length() <= 0) {
            Utility.toast(mContext, getString(R.string.please_enter_confirm_password_));
        }  else if (mEdtEmail.getText().toString().trim().length() > 0 &&
                !Utility.isEmailValid(mEdtEmail.getText().toString().trim())) {
            Utility.toast(mContext, getString(R.string.please_enter_valid_email_address_));
        }
        else if (mEdtPwd.getText().toString().trim().length() < 6) {
            Utility.toast(mContext, getString(R.string.password_is_to_short_));
        } else if (!mEdtPwd.getText().toString().trim().equals(mEdtConfirmPwd.getText().toString().trim())) {
            Utility.toast(mContext, getString(R.string.passwords_do_not_match_));
        }  else {
            return true;
        }
        return false;
    }

    /**
     * Reads the device and language ids from preferences, puts them with the form values into a
     * table, wraps it as "new_user_details" JSON and posts it. The progress indicator is shown
     * after execute, and onTaskComplete cancels it.
     */
    private void callSignUpWS() {
        try {
            String deviceId = ApplicationDMO.preferenceData.getValueFromKey("deviceId");
            int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
            Utility.log(TAG, "deviceID languageId :: " + deviceId + "  " + languageId);

            Hashtable<String, String> table = new Hashtable<String, String>();
            // Hashtable rejects null values, and trim on a null countryCode throws. In either case
            // the exception is only printed by the catch below, and no request or progress
            // indicator appears.
            table.put("country", countryCode.trim());
            table.put("mobile", mEdtMobileNumber.getText().toString().trim());
            table.put("firstname", mEdtFirstName.getText().toString().trim());
            table.put("lastname", mEdtLastName.getText().toString().trim());
            // The email is sent only when Utility.nullCheck accepts the raw text; otherwise an
            // empty string is sent.
            table.put("email", Utility.nullCheck(mEdtEmail.getText().toString()) ? mEdtEmail.getText().toString().trim() : "");
            table.put("password", mEdtPwd.getText().toString().trim());
            table.put("confirmpassword", mEdtConfirmPwd.getText().toString().trim());
            table.put("signUpForNews", chkIsNewsLetter.isChecked()? "1" : "0");
            table.put("language_id", "" + languageId);
            table.put("deviceid", deviceId);

            table.put("customergroup", selectedUserId);

            String json = Utility.createJson(table, "new_user_details");
            // A null or empty JSON string quietly skips the request.
            if (json != null && json.length() > 0 ) {
                BaseAsyncTask signUpAsyncTask = new BaseAsyncTask(getActivity());
                signUpAsyncTask.setGet(false);
                signUpAsyncTask.setmCallback(this);
                signUpAsyncTask.setParameters(Utility.getPairs(json.toString()));
                signUpAsyncTask.execute("https://www.shop.example/iphone/webservice/signup/", String.valueOf(CALL_SIGN_UP));
                Utility.showProgress(null, getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ClsResponse doBackGround(ClsResponse response) {
        if (response.getRequestCode() == CALL_SIGN_UP) {
            if (response.isSuccess()) {
                response = parsingResponse(response);
            }
        } else if (response.getRequestCode() == CALL_COUNTRY_LIST) {
            if (response.isSuccess()) {
                response = Utility.parsingCountryListResponse(response);
            }
        } else {
            response = null;
        }
        return response;
    }

    @Override
    public void onTaskComplete(ClsResponse result) {
        // Progress is cancelled first, for every outcome, including null.
        Utility.cancelProgress();
        if (result != null && result.isSuccess()) {
            if (result.getRequestCode() == CALL_SIGN_UP) {
                // The normal user at index 0 goes on at once: to HomeFragmentActivity in the
                // sign-up host, or to billing info in the cart host.
                if(selectedUserId == userTypes.get(0).getUserId()) {
                    // normal user
                    if(getActivity() instanceof SignUpFragmentActivity) {
                        startTabActivity();
                        ((SignUpFragmentActivity) getActivity()).onBackPressed();
                    } else if(getActivity() instanceof CartFragmentActivity) {
                        switchBillingInfoFragment();
                    }
                } else {
                    // For business or promotional users, the sign-up host blanks the stored
                    // profile keys with empty strings and goes back without opening the home
                    // screen. The cart host still continues to billing info.
                    if(getActivity() instanceof SignUpFragmentActivity){
                        ApplicationDMO.preferenceData.setValue("firstname", "");
                        ApplicationDMO.preferenceData.setValue("lastname", "");
                        ApplicationDMO.preferenceData.setValue("email", "");
                        ApplicationDMO.preferenceData.setValue("userid", "");
                        ApplicationDMO.preferenceData.setValue("country_name", "");
                        ApplicationDMO.preferenceData.setValue("country_id", "");
                        ApplicationDMO.preferenceData.setValue("mobilenumber", "");
                        ApplicationDMO.preferenceData.setValue("userType", "");
                        ((SignUpFragmentActivity) getActivity()).onBackPressed();
                    } else if (getActivity() instanceof CartFragmentActivity) {
                        switchBillingInfoFragment();
                    }
                }
            } else if(result.getRequestCode() == CALL_COUNTRY_LIST) {
                // Logs the new size of the cache that Utility.parsingCountryListResponse filled.
                Utility.log(TAG, "" + ApplicationDMO.countryLists.size());
                setCountryAdapter();
            }
        } else if (result != null) {
            // Failures show an alert only when the response carries a display message.
            if (result.getDispMessage() != null) {
                Utility.showAlert(result.getDispMessage(), getActivity());
            }
        }
    }

    private void switchBillingInfoFragment() {
        ((CartFragmentActivity)getActivity()).switchContent(new BillingInfoFragment(), null, true, String.valueOf(FRAGMENT_NAME_BILLING_INFO) );
    }

    private void setCountryAdapter() {
        // Sorts the shared cache in place, so its order changes for every other reader of
        // ApplicationDMO.countryLists. This needs lstCountries and dialogCountry already set by
        // initControlsCountryList.
        Collections.sort(ApplicationDMO.countryLists, countryListLabelComparator);
        ArrayList<String> sectionHeaderNameList = createSectionHeaderNameList();
        CountryListAdapter adapter = new CountryListAdapter(getActivity(), sectionHeaderNameList, ApplicationDMO.countryLists, true);
        lstCountries.setAdapter(adapter);
        lstCountries.setOnItemClickListener(this);
        dialogCountry.show();
    }

    /**
     * Labels follow the cache's current order, so each index matches the cache. onItemClick relies
     * on that to map a clicked row back.
     */
    private ArrayList<String> createSectionHeaderNameList() {
        ArrayList<String> sectionHeaderNameList = new ArrayList<>();
        for (int i = 0; i < ApplicationDMO.countryLists.size(); i++) {
            sectionHeaderNameList.add(ApplicationDMO.countryLists.get(i).getCountryLabel());
        }
        return sectionHeaderNameList;
    }

    private void startTabActivity() {
        Intent intent = new Intent(getActivity(), HomeFragmentActivity.class);
        startActivity(intent);
    }

    /**
     * A "success" value of 1 stores the login data through Utility.setUserLoginResponse. Any other
     * value turns the response into a failure carrying the server's "message".
     */
    public ClsResponse parsingResponse(ClsResponse response) {
        if (response != null && response.getResult_String() != null) {
            try {
                JSONObject jObj = new JSONObject(response.getResult_String());
                // optInt returns 0 when the key is missing or not a number, which counts as
                // failure here.
                int success = jObj.optInt("success");
                if (success == 1) {
                    Utility.setUserLoginResponse(jObj);
                    response.setSuccess(true);
                } else {
                    response.setSuccess(false);
                    response.setDispMessage(jObj.optString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON is handed to Utility.getJsonEx, which produces the response
                // returned instead.
                response = Utility.getJsonEx(response);
            }
        } else {
            // A response without a result string fails with a fixed retry message.
            response.setSuccess(false);
            response.setDispMessage("Server is busy, Please try again.");
        }
        return response;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both lists report here and are told apart by the parent view's id.
        switch (parent.getId()) {
            case R.id.lstCountries:
                dismissCountryDialog();
                // The row's name gives its place in the sorted cached list that setCountryAdapter
                // built the adapter from, also when the rows are filtered.
                position = createSectionHeaderNameList().indexOf(parent.getItemAtPosition(position));
                countryCode = ApplicationDMO.countryLists.get(position).getCountryCode();
                countryName = ApplicationDMO.countryLists.get(position).getCountryLabel();
                txtSelectCountry.setText(countryName);
                break;
            case R.id.lstUserType:
                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The dialog is closed before the selection updates the text and the checked
                // flags.
                setUserTypeInTextView(position);
                break;
        }
    }

    private void dismissCountryDialog() {
        if(dialogCountry != null && dialogCountry.isShowing()) {
            dialogCountry.dismiss();
        }
    }

    private void callCountryListWS() {
        try {
            int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
            // Records the language the list was requested in, under its own preference key.
            ApplicationDMO.preferenceData.setValueInt("countryLanguageId", languageId);

            Hashtable<String, String> table = new Hashtable<String, String>();
            table.put("language_id", "" + languageId);

            String json = Utility.createJson(table, "list_country");
            Utility.log(TAG, "Request : " + json);
            if (json != null && json.length() > 0) {
                // Same request pattern as callSignUpWS. The response comes back through
                // doBackGround and onTaskComplete with CALL_COUNTRY_LIST.
                BaseAsyncTask countryListAsyncTask = new BaseAsyncTask(getActivity());
                countryListAsyncTask.setGet(false);
                countryListAsyncTask.setmCallback(this);
                countryListAsyncTask.setParameters(Utility.getPairs(json.toString()));
                countryListAsyncTask.execute("https://www.shop.example/iphone/webservice/listcountry/", String.valueOf(CALL_COUNTRY_LIST));
                Utility.showProgress(null, getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
