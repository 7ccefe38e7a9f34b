/*
 * Lets the signed-in user edit their name, email, mobile number, country and, optionally,
 * password. initControls fills the form from app preferences. Picking a country starts a list
 * activity from the host activity, and the chosen country comes back through updateCountryName.
 * Save runs checkValidation and then callUpdateProfileWS, which writes any chosen country to
 * preferences and posts the form. doBackGround parses the reply off the main thread and hands the
 * returned user data to Utility on success; onTaskComplete then shows the message and, on success,
 * leaves the screen.
 */
package com.norbelor.dmoshop.fragment.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbelor.dmoshop.ApplicationDMO;
import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.activity.CountryListActivity;
import com.norbelor.dmoshop.fragment.activity.MoreFragmentActivity;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.network.AsyncTaskCompleteListener;
import com.norbelor.dmoshop.network.BaseAsyncTask;
import com.norbelor.dmoshop.network.ClsResponse;
import com.norbelor.dmoshop.utility.Utility;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileFragment extends Fragment implements KeyInterface, View.OnClickListener, AsyncTaskCompleteListener<ClsResponse> {

    private static final String TAG = MyProfileFragment.class.getSimpleName();
    /**
     * Request code for the country list; because the activity itself starts it, the result goes to
     * the host activity's onActivityResult, and this fragment learns the choice only through
     * updateCountryName.
     */
    public static final int RESPONSE_CODE_COUNTRY = 10000;
    private Context mContext;

    private LinearLayout linearChangePwd = null;
    private CheckBox chkChangePwd;

    private EditText mEdtFirstName = null, mEdtLastName = null, mEdtEmail = null;
    private EditText mEdtOldPwd = null, mEdtNewPwd = null, mEdtConfirmPwd = null;
    private EditText mEdtMobileNumber = null;
    TextView txtSelectCountry = null;
    /**
     * Request code matched in doBackGround and onTaskComplete to recognise the update reply.
     */
    private int CALL_UPDATE_PROFILE = 101;
    /**
     * Country picked while this fragment lives, set by updateCountryName; while it stays null, a
     * save keeps the country already stored.
     */
    private String countryId = null;
    private String countryName = null;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for the toasts and the success message, which may come after the fragment has
		// left its activity.
		mContext = getActivity();
	}

    @Override
    public void onStart() {
        super.onStart();
        ((MoreFragmentActivity) getActivity()).setCurrentTopFragment(FRAGMENT_NAME_MY_PROFILE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my_profile, container, false);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initControls(getView());
    }

    private void initControls(View root) {
        ((MoreFragmentActivity) getActivity()).setButtonBackVisibility(true);
        ((MoreFragmentActivity) getActivity()).setButtonLogoVisibility(false);
        ((MoreFragmentActivity) getActivity()).setTextViewTextAndVisibility(true, getActivity().getString(R.string.my_account));
        ((MoreFragmentActivity) getActivity()).setButtonShareVisibility(false);
        ((MoreFragmentActivity) getActivity()).setUploadImageVisibility(false);

        FrameLayout frmSelectCountry = (FrameLayout) root.findViewById(R.id.frmSelectCountry);
        frmSelectCountry.setOnClickListener(this);

        txtSelectCountry = (TextView) root.findViewById(R.id.txtSelectCountry);

        //linearLayout containing change password edittext.
        linearChangePwd = (LinearLayout) root.findViewById(R.id.linearChangePwd);

        chkChangePwd = (CheckBox) root.findViewById(R.id.chkChangePwd);
        chkChangePwd.setOnClickListener(this);

        TextView txtChangePwd = (TextView) root.findViewById(R.id.txtChangePwd);
        txtChangePwd.setOnClickListener(this);

        mEdtFirstName = (EditText) root.findViewById(R.id.edtFirstName);
        mEdtLastName = (EditText) root.findViewById(R.id.edtLastName);

        mEdtEmail = (EditText) root.findViewById(R.id.edtEmailAddress);

        mEdtOldPwd = (EditText) root.findViewById(R.id.edtOldPassword);
        mEdtNewPwd = (EditText) root.findViewById(R.id.edtNewPassword);
        mEdtConfirmPwd = (EditText) root.findViewById(R.id.edtConfirmPassword);
        mEdtMobileNumber = (EditText) root.findViewById(R.id.edtMobileNumber);

        TextView txtSave = (TextView) root.findViewById(R.id.txtSave);
        txtSave.setOnClickListener(this);

        setPreferanceValue();
    }

    /**
     * Names are shown exactly as stored. Email, mobile and country name are shown only when
     * Utility.nullCheck accepts them and they are not "false"; otherwise the field is blanked.
     */
    private void setPreferanceValue() {
        mEdtFirstName.setText(ApplicationDMO.preferenceData.getValueFromKey("firstname"));
        mEdtLastName.setText(ApplicationDMO.preferenceData.getValueFromKey("lastname"));

        String strEmail = ApplicationDMO.preferenceData.getValueFromKey("email");
        String strMobile = ApplicationDMO.preferenceData.getValueFromKey("mobilenumber");

        // stored values may be the literal "false" when not set
        if (Utility.nullCheck(strEmail) && !strEmail.equalsIgnoreCase("false"))
            mEdtEmail.setText(strEmail);
        else
            mEdtEmail.setText("");

        if (Utility.nullCheck(strMobile) && !strMobile.equalsIgnoreCase("false"))
            mEdtMobileNumber.setText(strMobile);
        else
            mEdtMobileNumber.setText("");


        // Local variable that shadows the field of the same name; the field is not changed here.
        String countryName = ApplicationDMO.preferenceData.getValueFromKey("country_name");

        if (Utility.nullCheck(countryName) && !countryName.equalsIgnoreCase("false")) {
            txtSelectCountry.setText(countryName);
        } else {
            // With no stored country name, a fixed default id is written to preferences at once
            // and a resource name is shown, so a save made without picking a country sends that
            // default id.
            ApplicationDMO.preferenceData.setValue("country_id", "OM");

            txtSelectCountry.setText(getString(R.string.default_country_name));
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.frmSelectCountry:
                startCountryListActivity();

                break;
            case R.id.txtSave:

                if (checkValidation())
                    callUpdateProfileWS();
                break;

            // The checkbox has already toggled itself when this click arrives, so setVisibility
            // reads its new state.
            case R.id.chkChangePwd:
                setVisibility();
                break;

            case R.id.txtChangePwd:
                // The label flips the checkbox by hand so that tapping it acts like tapping the
                // box.
                boolean chkValue = chkChangePwd.isChecked();
                chkChangePwd.setChecked(!chkValue);

                setVisibility();
                break;

            default:
                break;
        }
    }

    /**
     * Clears all three password fields on every toggle, so text from before is never reused after
     * hiding and showing the section; the GONE is overwritten at once by the following line.
     */
    private void setVisibility() {
        mEdtOldPwd.setText("");
        mEdtNewPwd.setText("");
        mEdtConfirmPwd.setText("");
        linearChangePwd.setVisibility(View.GONE);
        linearChangePwd.setVisibility(chkChangePwd.isChecked() ? View.VISIBLE : View.GONE);
    }

    private void startCountryListActivity() {
        Intent intent = new Intent(getActivity(), CountryListActivity.class);
        getActivity().startActivityForResult(intent, RESPONSE_CODE_COUNTRY);
    }

    /**
     * Checks in order and stops at the first problem with a single toast: first name, last name,
     * mobile not empty and at least 10 characters after trim, country text, then, if change
     * password is ticked, the three password fields not empty, then the email, a new password of
     * at least 6 characters, and new matching confirm. Returns true only when every check passes.
     * Example: mobile "98765" shows the 10-digit toast and returns false.
     */
    private boolean checkValidation() {
        boolean isValidate = false;
        if (mEdtFirstName.getText().toString().trim().length() <= 0)
            Utility.toast(mContext, mContext.getResources().getString(R.string.please_enter_first_name_));
        else if (mEdtLastName.getText().toString().trim().length() <= 0)
            Utility.toast(mContext, mContext.getResources().getString(R.string.please_enter_last_name_));
        else if (mEdtMobileNumber.getText().toString().trim().length() <= 0)
            Utility.toast(mContext, mContext.getResources().getString(R.string.please_enter_mobile_number_));
        else if (mEdtMobileNumber.getText().toString().trim().length() < 10)
            Utility.toast(mContext, mContext.getResources().getString(R.string.please_enter_mobile_number_atleast_10_digits));
        else if (txtSelectCountry.getText().toString().trim().length() <= 0) {
            Utility.toast(mContext, getString(R.string.please_select_country));
        } else {
            if (chkChangePwd.isChecked()) {

                if (mEdtOldPwd.getText().toString().trim().length() <= 0) {
                    Utility.toast(mContext, mContext.getResources().getString(R.string.please_enter_old_password));
                    return isValidate;
                } else if (mEdtNewPwd.getText().toString().trim().length() <= 0) {
                    Utility.toast(mContext, mContext.getResources().getString(R.string.please_enter_new_password));
                    return isValidate;
                } else if (mEdtConfirmPwd.getText().toString().trim().length() <= 0) {
                    Utility.toast(mContext, mContext.getResources().getString(R.string.please_enter_confirm_password_));
                    return isValidate;
                }
            }

            // Email is optional: an empty field passes, and a non-empty one must satisfy
            // Utility.isEmailValid.
            if (mEdtEmail.getText().toString().trim().length() > 0 && !Utility.isEmailValid(mEdtEmail.getText().toString().trim()))
                Utility.toast(mContext, mContext.getResources().getString(R.string.please_enter_valid_email_address_));
            else if (chkChangePwd.isChecked() && (mEdtNewPwd.getText().toString().trim().length() < 6)) {
                Utility.toast(mContext, getString(R.string.password_is_to_short_));
            } else if (chkChangePwd.isChecked() && !mEdtNewPwd.getText().toString().trim().equals(mEdtConfirmPwd.getText().toString().trim()))
                Utility.toast(mContext, mContext.getResources().getString(R.string.passwords_do_not_match_));
            else
                isValidate = true;

        }
        return isValidate;
    }

    // webservice call
    private void callUpdateProfileWS() {

        // The chosen country is saved before the request, and the request reads country back from
        // preferences, so both agree. If no country was picked while this fragment lived, the
        // stored country stays.
        if (getCountryId() != null) {
            ApplicationDMO.preferenceData.setValue("country_name", getCountryName());
            ApplicationDMO.preferenceData.setValue("country_id", getCountryId());
        }

        try {

            String deviceId = ApplicationDMO.preferenceData.getValueFromKey("deviceId");
            int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
            String userId = ApplicationDMO.preferenceData.getValueFromKey("userid");

            Utility.log(TAG, "deviceID languageId :: " + deviceId + "  " + languageId + " " + userId);

            Hashtable<String, String> ht = new Hashtable<>();

            ht.put("userid", userId);
            ht.put("firstname", mEdtFirstName.getText().toString().trim());
            ht.put("lastname", mEdtLastName.getText().toString().trim());
            ht.put("mobile", mEdtMobileNumber.getText().toString().trim());

            // Read back from preferences rather than the screen, so it is either the id just saved
            // above or the one already stored.
            ht.put("country", ApplicationDMO.preferenceData.getValueFromKey("country_id"));
            ht.put("email", mEdtEmail.getText().toString().trim());

            // This flag tells the server whether to apply the password fields; all three are sent
            // either way.
            ht.put("change_password", (chkChangePwd.isChecked() ? "1" : "0"));

            ht.put("password", mEdtOldPwd.getText().toString().trim());
            ht.put("newpassword", mEdtNewPwd.getText().toString().trim());
            ht.put("confirmpassword", mEdtConfirmPwd.getText().toString().trim());

            ht.put("language_id", languageId + "");
            ht.put("Deviceid", deviceId);

            String request = Utility.createJson(ht, "update_profile_login");

            if (request != null && request.length() > 0) {
                BaseAsyncTask asyncTask = new BaseAsyncTask(getActivity());
                asyncTask.setGet(false);
                asyncTask.setmCallback(this);
                asyncTask.setParameters(Utility.getPairs(request.toString()));
                asyncTask.execute("https://www.store.example/iphone/webservice/updateprofile/", String.valueOf(CALL_UPDATE_PROFILE));
                // Shown after execute; onTaskComplete cancels it first, whatever the outcome.
                Utility.showProgress(null, getActivity());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ClsResponse doBackGround(ClsResponse response) {
        if (response.getRequestCode() == CALL_UPDATE_PROFILE) {

            if (response.isSuccess()) {
                return parsingResponse(response);
            }
        } else
            return null;

        return response;
    }

    @Override
    public void onTaskComplete(ClsResponse response) {

        Utility.cancelProgress();

        if (response != null && response.isSuccess()) {

            if (response.getRequestCode() == CALL_UPDATE_PROFILE) {
                Utility.toast(mContext, response.getDispMessage());
                // A fragment that has already left its activity has no screen to go back from.
                if (getActivity() != null)
                    ((MoreFragmentActivity) getActivity()).onBackPressed();
            }
        } else if (response != null && response.getDispMessage() != null && getActivity() != null)
            Utility.showAlert(response.getDispMessage(), getActivity());
    }

    public ClsResponse parsingResponse(ClsResponse response) {
        try {

            if (response == null || response.getResult_String() == null) {

                response.setSuccess(false);
                response.setDispMessage("Server is busy, Please try again.");
                return response;
            }

            JSONObject jResult = new JSONObject(response.getResult_String());

            // optInt gives 0 when "success" is missing, so such a reply fails and shows the
            // server's "message".
            int success = jResult.optInt("success");

            if (success == 1) {
                // Uses mContext because this runs on the background thread, where getActivity may
                // already be null.
                response.setDispMessage(mContext.getString(R.string.account_is_updated_successfully_));

                // The whole reply object goes to Utility.setUserLoginResponse before success is
                // reported.
                Utility.setUserLoginResponse(jResult);
                response.setSuccess(true);
            } else {
                response.setSuccess(false);
                String message = jResult.optString("message");
                response.setDispMessage(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            response = Utility.getJsonEx(response);
        }
        return response;
    }

    /**
     * Keeps the picked code and name for the next save and shows the name when the view exists;
     * preferences change only when the user saves.
     */
    public void updateCountryName(String countryCode, String countryName) {
        setCountryId(countryCode);
        setCountryName(countryName);
        if (txtSelectCountry != null) {
            txtSelectCountry.setText(countryName);
        }

    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}
