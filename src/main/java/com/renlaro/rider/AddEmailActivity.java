/*
 * Collects an email address, checks it, and sends it to a profile-update endpoint together with
 * the name, phone, user id, country code and token already held in the session. A button click
 * runs validateEmailInput and then submitEmail, which sends a form request tagged 12 and shows a
 * progress dialog. The reply comes back through onResponse, which hands request 12 to
 * handleEmailResult; that removes the dialog either way and leaves the screen only when
 * AddressParser reports success.
 */
package com.renlaro.rider;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import network.ApiFormRequest;
import util.AppLog;
import util.AppUtils;

public class AddEmailActivity extends BaseActivity {
    private MyFontEdittextView emailField;
    private MyFontButton addEmailButton;

    /**
     * Sends the whole profile form, not only the email, so every other field is read from the
     * session; pictureData is sent as an empty string.
     */
    private void submitEmail() {
        HashMap<String, String> params = new HashMap<>();

        try {
            hideKeyboard();

            params.put("first_name", session.getFirstName());

            params.put("last_name", session.getLastName());
            params.put("phone", session.getPhone());
            params.put("user_id", session.getUserId());

            params.put("pictureData", "");
            params.put("country_phone_code", session.getCountryPhoneCode());

            params.put("token", session.getSessionToken());
            params.put("email", emailField.getText().toString());

            // Request id 12 is the value onResponse switches on to reach handleEmailResult, which
            // removes the progress dialog shown next.
            new ApiFormRequest(this, "https://api.service.example/userupdate", params, 12, this, null);
            AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_waiting_for_update_profile), false, null);
        } catch (Exception e) {
            // Any exception while building or sending is only logged, so the user sees no message.
            AppLog.handleException("ProfileActivity", e);
        }
    }

    /**
     * A failure leaves the screen open with the typed email still in place.
     */
    private void handleEmailResult(String response, int requestId) {
        if (AddressParser.isSuccess(response, requestId)) {
            AppUtils.removeProgressDialog();
            onBackPressed();
        } else {
            AppUtils.removeProgressDialog();
        }
    }

    public static boolean isValidEmail(String email) {
        String emailPattern = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        Pattern pattern = Pattern.compile(emailPattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * The empty check runs first, so its message wins over the format one; either failure
     * refocuses the field and returns false, which stops onClick from submitting.
     */
    protected boolean validateEmailInput() {
        String errorMessage = null;

        if (TextUtils.isEmpty(emailField.getText().toString())) {
            errorMessage = getString(R.string.msg_enter_email);
            emailField.requestFocus();
        } else if (!isValidEmail(emailField.getText().toString())) {
            errorMessage = getString(R.string.msg_enter_valid_email);
            emailField.requestFocus();
        }

        if (errorMessage != null) {
            Toast.makeText(this,errorMessage,Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void setLoading(boolean isLoading) {

    }

    @Override
    public void onResponse(String response, int requestType) {
        if (TextUtils.isEmpty(response))
            return;

        switch (requestType) {
            case 12:
                AppLog.log("GET_EMAIL",response);
                handleEmailResult(response,requestType);
                break;
        }
    }

    @Override
    public void setProgressVisible(boolean isLoading) {

    }

    @Override
    public void onDeclined() {

    }

    @Override
    public void onApproved() {

    }

    @Override
    public void onBackNavigation() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addEmail:
                if (validateEmailInput())
                    submitEmail();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_email);

        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_add_email));

        emailField = (MyFontEdittextView) findViewById(R.id.etAddEmail);

        addEmailButton = (MyFontButton) findViewById(R.id.addEmail);
        addEmailButton.setOnClickListener(this);
    }

    @Override

    public void hideKeyboard() {
        // getCurrentFocus is null when no view holds focus, and then there is no window token to
        // hide the keyboard from.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

}
