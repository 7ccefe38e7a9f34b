/*
 * Drives the sign-in screen: it stores a default language and the device id, wires the screen's
 * buttons and language checkboxes to one click handler, and opens the home or sign-up screen.
 * Login and forgot-password requests are built as parameter tables, turned into a JSON request by
 * Utility, and run on a BaseAsyncTask tagged with a request code. The task hands its ClsResponse
 * to doBackGround, which routes by that code to a parser that sets the success flag and display
 * message, and then to onTaskComplete, which hides the progress indicator and either moves on or
 * shows an alert. The ApplicationDMO preference store carries languageId, deviceId and userid
 * between these steps.
 */
package com.norbelor.dmoshop.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norbelor.dmoshop.ApplicationDMO;
import com.norbelor.dmoshop.R;
import com.norbelor.dmoshop.fragment.activity.HomeFragmentActivity;
import com.norbelor.dmoshop.fragment.activity.SignUpFragmentActivity;
import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.network.AsyncTaskCompleteListener;
import com.norbelor.dmoshop.network.BaseAsyncTask;
import com.norbelor.dmoshop.network.ClsResponse;
import com.norbelor.dmoshop.utility.Utility;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener, AsyncTaskCompleteListener<ClsResponse>, KeyInterface {

    private static final String TAG = LoginActivity.class.getSimpleName();

    private Context mContext = null;

    /**
     * Request codes passed to the task as its second argument and read back through
     * getRequestCode, so doBackGround and onTaskComplete can tell the two calls apart.
     */
    private int CALL_LOGIN = 101;
    private int CALL_FORGOT_PASSWORD = 102;

    private EditText mEditUserName = null;
    private EditText mEditPassword = null;

    /**
     * Views inside the forgot-password dialog; each call to initializeForgetPwdDialog reassigns
     * them, so they point at the most recently built dialog.
     */
    private EditText edtDialogEmailAddress = null;
    private CheckBox chkDialogIsEmail = null;

    private Dialog dialogForgotPwd = null;

    /**
     * The text labels get the same click handling as their checkboxes, so tapping either the box
     * or its label picks the language.
     */
    private CheckBox chkArabic = null, chkEnglish = null;
    private TextView txtChkArabic = null, txtChkEnglish = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(1);
        setContentView(R.layout.activity_login);

        Utility.log(TAG, "on create");
        initControls();
    }

    /**
     * Runs from onCreate and again after a language switch, so every view lookup and listener is
     * redone against the freshly inflated layout.
     */
    private void initControls() {
        mContext = this;

        int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
        // A stored value below 1 means no language was saved yet, so English is written as the
        // default before the checkboxes read it back below.
        if (languageId < 1) {
            ApplicationDMO.preferenceData.setValueInt("languageId", LANGUAGE_ENGLISH);
        }

        String deviceId = Utility.getDeviceId(this);
        Utility.log(TAG, "deviceId : " + deviceId);
        // The device id is only written when the saved one fails Utility.nullCheck, so an existing
        // value is kept.
        if (!Utility.nullCheck(ApplicationDMO.preferenceData.getValueFromKey("deviceId"))) {
            ApplicationDMO.preferenceData.setValue("deviceId", deviceId);
        }

        TextView txtLogin = (TextView) findViewById(R.id.txtLogin);
        txtLogin.setOnClickListener(this);

        TextView txtSkip = (TextView) findViewById(R.id.txtSkip);
        txtSkip.setOnClickListener(this);

        TextView txtForget = (TextView) findViewById(R.id.txtForget);
        txtForget.setOnClickListener(this);

        TextView txtCreateAcccount = (TextView) findViewById(R.id.txtCreateAcccount);
        txtCreateAcccount.setOnClickListener(this);

        mEditUserName = (EditText) findViewById(R.id.edtUserName);
        mEditPassword = (EditText) findViewById(R.id.edtPassword);

        chkEnglish = (CheckBox) findViewById(R.id.chkEnglish);
        chkEnglish.setOnClickListener(this);

        chkArabic = (CheckBox) findViewById(R.id.chkArabic);
        chkArabic.setOnClickListener(this);

        txtChkEnglish = (TextView) findViewById(R.id.txtChkEnglish);
        txtChkEnglish.setOnClickListener(this);

        txtChkArabic = (TextView) findViewById(R.id.txtChkArabic);
        txtChkArabic.setOnClickListener(this);

        // 1 = English, 2 = Arabic
        int selectedLanguageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
        // For a stored LANGUAGE_ENGLISH or LANGUAGE_ARABIC exactly one box ends up checked; any
        // other value leaves both unchecked.
        chkEnglish.setChecked(selectedLanguageId == LANGUAGE_ENGLISH);
        chkArabic.setChecked(selectedLanguageId == LANGUAGE_ARABIC);

        // Built up front so the dialog's view fields are set before any click can reach them.
        dialogForgotPwd = initializeForgetPwdDialog();
    }

    private void dummyLogin() {
        mEditUserName.setText("demo@mail.example");
        mEditPassword.setText("password");
    }

    /**
     * Inflates the layout again in place rather than recreating the activity, so text is reloaded
     * after the language change; initControls then replaces the old views and the forgot-password
     * dialog.
     */
    private void restartActivity() {
        setContentView(R.layout.activity_login);
        initControls();
    }

    @Override
    public void onClick(View v) {
        // One handler serves both the screen and the dialog, because initializeForgetPwdDialog
        // registers this activity as the dialog's listener too.
        switch (v.getId()) {
            case R.id.chkEnglish:
            case R.id.txtChkEnglish:
                // Clearing the other box and forcing this one on makes the pair behave like radio
                // buttons; without the forced check, tapping an already checked box would leave no
                // language selected.
                chkArabic.setChecked(false);
                if (!chkEnglish.isChecked()) {
                    chkEnglish.setChecked(true);
                }
                // Saved before setLanguage and restartActivity, since both read the language from
                // the preference store.
                ApplicationDMO.preferenceData.setValueInt("languageId", LANGUAGE_ENGLISH);
                Utility.setLanguage(this);
                restartActivity();
                break;

            case R.id.chkArabic:
            case R.id.txtChkArabic:
                chkEnglish.setChecked(false);
                if (!chkArabic.isChecked()) {
                    chkArabic.setChecked(true);
                }
                ApplicationDMO.preferenceData.setValueInt("languageId", LANGUAGE_ARABIC);
                Utility.setLanguage(this);
                restartActivity();
                break;

            case R.id.txtForget:
                // Fallback in case the dialog was never built; the isShowing check stops a second
                // tap from showing it twice.
                if (dialogForgotPwd == null) {
                    dialogForgotPwd = initializeForgetPwdDialog();
                }
                if (dialogForgotPwd != null && !dialogForgotPwd.isShowing()) {
                    dialogForgotPwd.show();
                }
                break;

            case R.id.txtLogin:
                // The web call only starts when both fields pass; a failed check has already shown
                // a toast.
                if (checkLoginValidation()) {
                    calLoginWS();
                }
                break;

            case R.id.txtCreateAcccount:
                startSignUpActivity();
                break;

            case R.id.txtSkip:
                // Guest path: an empty user id is stored and the device id refreshed, then the
                // home screen opens with no server call.
                ApplicationDMO.preferenceData.setValue("userid", "");
                ApplicationDMO.preferenceData.setValue("deviceId", Utility.getDeviceId(this));
                Utility.log(TAG, "userId : " + ApplicationDMO.preferenceData.getValueFromKey("userid") + "  deviceId : " +
                        ApplicationDMO.preferenceData.getValueFromKey("deviceId"));
                startTabActivity();

                break;

            case R.id.txtDialogSend:
                // The dialog is dismissed only when validation passes; otherwise it stays open
                // behind the toast so the user can correct the input.
                if (checkForgetPwdValidation()) {
                    dialogForgotPwd.dismiss();
                    callForgetPwdWS(edtDialogEmailAddress.getText().toString().trim());
                }
                break;

            case R.id.txtChkDialogIsEmail:
                // Tapping the label flips the checkbox, since a click on the TextView does not
                // reach the box itself.
                chkDialogIsEmail.setChecked(chkDialogIsEmail.isChecked() ? false : true);
                break;
        }
    }

    private void directLogin() {
        ApplicationDMO.preferenceData.setValue("userid", "85");
        ApplicationDMO.preferenceData.setValue("deviceId", "0");

        startTabActivity();
    }

    /**
     * Builds a title-less dialog; requestFeature must come before setContentView, or Android
     * rejects the feature request.
     */
    private Dialog initializeForgetPwdDialog() {
        Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_forget_password);

        edtDialogEmailAddress = (EditText) dialog.findViewById(R.id.edtDialogEmailAddress);

        TextView txtDialogSend = (TextView) dialog.findViewById(R.id.txtDialogSend);
        txtDialogSend.setOnClickListener(this);

        TextView txtChkDialogIsEmail = (TextView) dialog.findViewById(R.id.txtChkDialogIsEmail);
        txtChkDialogIsEmail.setOnClickListener(this);

        chkDialogIsEmail = (CheckBox) dialog.findViewById(R.id.chkDialogIsEmail);
        chkDialogIsEmail.setOnClickListener(this);

        return dialog;
    }

    private void startSignUpActivity() {
        Intent intent = new Intent(LoginActivity.this, SignUpFragmentActivity.class);
        startActivity(intent);
    }

    private void startTabActivity() {
        Intent intent = new Intent(LoginActivity.this, HomeFragmentActivity.class);
        startActivity(intent);
    }

    /**
     * Checks run in order and only the first failure is toasted: empty username, then empty
     * password. Because of trim, input of only spaces counts as empty.
     */
    private boolean checkLoginValidation() {
        boolean validate = false;

        if (mEditUserName.getText().toString().trim().length() <= 0) {
            Utility.toast(mContext, getString(R.string.please_enter_your_email_or_mobile_number));
        } else if (mEditPassword.getText().toString().trim().length() <= 0) {
            Utility.toast(mContext, getString(R.string.please_enter_password_));
        } else {
            validate = true;
        }

        return validate;
    }

    /**
     * Empty input fails first; the email format is checked only when the email box is ticked, so
     * in mobile mode any non-empty text passes.
     */
    private boolean checkForgetPwdValidation() {
        boolean validate = false;

        if (edtDialogEmailAddress.getText().toString().trim().length() <= 0) {
            Utility.toast(mContext, getString(R.string.please_enter_your_email_or_mobile_number));
        } else if (chkDialogIsEmail.isChecked() && !Utility.isEmailValid(edtDialogEmailAddress.getText().toString().trim())) {
            Utility.toast(mContext, getString(R.string.please_enter_valid_email_address_));
        } else {
            validate = true;
        }

        return validate;
    }

    /**
     * Sends the trimmed credentials with the stored language and device id; any exception is
     * printed and no task or progress indicator starts.
     */
    private void calLoginWS() {
        try {
            String deviceId = ApplicationDMO.preferenceData.getValueFromKey("deviceId");
            int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");
            Utility.log(TAG, "deviceID languageId :: " + deviceId + "  " + languageId);

            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("email", mEditUserName.getText().toString().trim());
            params.put("password", mEditPassword.getText().toString().trim());
            // Concatenation with an empty string turns the int into the string the parameter table
            // needs, e.g. 2 becomes "2".
            params.put("language_id", "" + languageId);
            params.put("deviceid", deviceId);
            params.put("devicetype", "2");

            String request = Utility.createJson(params, "user_validate_login");
            // the request holds the password, so only the method name is logged
            Utility.log(TAG, "Request : user_validate_login");

            // A null or empty request from createJson means nothing is sent and no progress
            // indicator appears.
            if (request != null && request.length() > 0) {
                BaseAsyncTask asyncTask = new BaseAsyncTask(this);
                asyncTask.setGet(false);
                asyncTask.setParameters(Utility.getPairs(request));
                asyncTask.execute("https://www.shop.example/iphone/webservice/login/",
                        String.valueOf(CALL_LOGIN));
                // The indicator is shown after execute and cancelled in onTaskComplete.
                Utility.showProgress(null, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the entered email or number with a mode taken from the checkbox and the stored
     * language; exceptions are printed and nothing is sent.
     */
    private void callForgetPwdWS(String emailAddress) {
        try {
            int languageId = ApplicationDMO.preferenceData.getValueIntFromKey("languageId");

            // 1 = email address, 2 = mobile number
            String mode = chkDialogIsEmail.isChecked() ? "1" : "2";

            Hashtable<String, String> params = new Hashtable<String, String>();
            params.put("username", emailAddress);
            params.put("mode", mode);
            params.put("language_id", "" + languageId);

            String request = Utility.createJson(params, "forgotpassword");
            Utility.log(TAG, "Request : " + request);

            if (request != null && request.length() > 0) {
                BaseAsyncTask asyncTask = new BaseAsyncTask(this);
                asyncTask.setGet(false);
                asyncTask.setParameters(Utility.getPairs(request));
                asyncTask.execute("https://www.shop.example/iphone/webservice/forgotpassword/",
                        String.valueOf(CALL_FORGOT_PASSWORD));
                Utility.showProgress(null, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ClsResponse doBackGround(ClsResponse response) {

        // The raw response is the default, so an unsuccessful transport result passes through
        // unparsed with whatever message it carries.
        ClsResponse rsp = response;

        if (response.getRequestCode() == CALL_LOGIN) {
            if (response.isSuccess()) {
                rsp = parsingResponse(response);
            }
        } else if (response.getRequestCode() == CALL_FORGOT_PASSWORD) {
            if (response.isSuccess()) {
                rsp = parsingForgotPwdResponse(response);
            }
        } else {
            // An unknown request code yields null, which onTaskComplete ignores apart from
            // cancelling the progress indicator.
            rsp = null;
        }

        return rsp;
    }

    @Override
    public void onTaskComplete(ClsResponse response) {
        // Cancelled first so the indicator goes away on every outcome, including a null response.
        Utility.cancelProgress();

        // On success a login opens the home screen and a forgot-password call shows the server's
        // message; a failure shows an alert only when a message is set.
        if (response != null && response.isSuccess()) {
            if (response.getRequestCode() == CALL_LOGIN) {
                startTabActivity();
            }
            if (response.getRequestCode() == CALL_FORGOT_PASSWORD) {
                Utility.showAlert(response.getDispMessage(), this);
            }
        } else if (response != null && response.getDispMessage() != null) {
            Utility.showAlert(response.getDispMessage(), this);
        }
    }

    /**
     * Turns the server body into a result: {"success":1,...} sets success, the "SignIn
     * successfully" message and stores the login data through Utility.setUserLoginResponse;
     * {"success":0,"message":"x"} fails with "x". optInt returns 0 when "success" is missing, so
     * that counts as failure, and malformed JSON is handed to Utility.getJsonEx.
     */
    public ClsResponse parsingResponse(ClsResponse clsResponse) {
        if (clsResponse != null && clsResponse.getResult_String() != null) {
            try {
                JSONObject jsonObject = new JSONObject(clsResponse.getResult_String());

                int success = jsonObject.optInt("success");
                if (success == 1) {
                    clsResponse.setDispMessage("SignIn successfully");
                    Utility.setUserLoginResponse(jsonObject);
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
            // A response with no body is reported as a busy-server failure.
            clsResponse.setSuccess(false);
            clsResponse.setDispMessage("Server is busy, Please try again.");
        }
        return clsResponse;
    }

    /**
     * Same shape as parsingResponse, but success only copies the server's message for display and
     * stores no user data.
     */
    public ClsResponse parsingForgotPwdResponse(ClsResponse clsResponse) {
        if (clsResponse != null && clsResponse.getResult_String() != null) {
            try {
                JSONObject jsonObject = new JSONObject(clsResponse.getResult_String());

                int success = jsonObject.optInt("success");
                if (success == 1) {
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

}
