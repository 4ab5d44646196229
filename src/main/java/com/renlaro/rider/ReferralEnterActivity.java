package com.renlaro.rider;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;

import org.json.JSONException;
import org.json.JSONObject;

import network.ApiRequest;
import util.AppLog;
import util.AppUtils;
import session.SessionManager;

/**
 * Screen for entering an optional referral code. Submitting an empty field sends a skip request
 * instead of a code.
 */
public class ReferralEnterActivity extends BaseActivity {

    //region Variables
    private MyFontTextView invalidReferralText;
    private LinearLayout invalidReferralLayout;
    private ImageView applyOrSkipButton;
    private MyFontEdittextView referralCodeInput;
    private String token;
    private boolean skipReferral = false;
    //endregion

    //region Override Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_enter);
        invalidReferralLayout = (LinearLayout) findViewById(R.id.llInvalidReferral);
        referralCodeInput = (MyFontEdittextView) findViewById(R.id.etReferralCode);
        applyOrSkipButton = (ImageView)findViewById(R.id.ivApplyReferralOrSkip);
        invalidReferralText = (MyFontTextView) findViewById(R.id.tvInvalidRefferalCode);

        applyOrSkipButton.setOnClickListener(this);
        showInvalidReferral(false,"");

        // The token is read before the referral values are cleared. The referral token is set
        // again only after the server accepts the request.
        token = SessionManager.getSessionToken();
        SessionManager.setReferralToken(null);
        SessionManager.setPendingReferral(null);

        referralCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A leading zero allows one extra digit
                if (!s.toString().startsWith("0")) {
                    // Codes are 9 characters long, or 10 when they start with '0', because that
                    // leading zero is dropped before sending.
                    referralCodeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
                } else {
                    referralCodeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Clearing the field also hides the invalid-code message from the last attempt.
                if(s.toString().length() ==0 && invalidReferralLayout.getVisibility()==View.VISIBLE)
                    invalidReferralLayout.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onBackNavigation() {

    }

    @Override
    public void onBackPressed() {
        navigateBack(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivApplyReferralOrSkip:
                // validateInput can set skipReferral as a side effect, so it has to run before the
                // flag is read.
                if(validateInput()){
                    if(skipReferral) {
                        applyReferralCode(1);
                    } else {
                        applyReferralCode(0);
                    }

                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setNetworkListener(this);
        registerApprovalListener(this);

    }

    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {

        if (TextUtils.isEmpty(response))
            return;

        switch (requestCode) {
            // 16 is the request code passed to ApiRequest in applyReferralCode.
            case 16:
                AppLog.log("APPLY_REFERRAL_COD", response);
                handleApplyResponse(response);
                break;
        }
    }

    @Override
    public void setProgressVisible(boolean loading) {
        if (loading) {
            showProgressView();
        } else {
            hideProgressView();
        }
    }

    @Override
    public void onDeclined() {
        handleDeclined();
    }

    @Override
    public void onApproved() {
        handleApproved();
    }
    //endregion

    //region Helper
    private void applyReferralCode(int is_skip) {

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.accumulate("user_id", SessionManager.getUserId());
            jsonObj.accumulate("token", token);

            // A skip sends the code stored in Session. Otherwise one leading '0' is stripped, so
            // "0123456789" is sent as "123456789". charAt(0) needs non-empty text, which holds
            // because is_skip is 0 only after validateInput accepted 9 or 10 characters.
            if(is_skip == 1)
                jsonObj.accumulate("referral_code", SessionManager.getReferralCode());
            else
                jsonObj.accumulate("referral_code", TextUtils.equals(String.valueOf(referralCodeInput.getText().toString().trim().charAt(0)),"0")?referralCodeInput.getText().toString().trim().substring(1):referralCodeInput.getText().toString().trim());
            jsonObj.accumulate("is_skip", is_skip);

            new ApiRequest(this, "https://api.rides.example/apply_referral_code", jsonObj, 16, this, "POST");
            AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_waiting_for_apply_referral), false, null);
        } catch (JSONException e) {
            AppLog.handleException("ReferralEnterActivity", e);
        }
    }

    /**
     * On success this stores the token as the referral token, saves is_referral, and moves on to
     * the map. On failure the screen stays open and shows the message for the returned error_code.
     */
    private void handleApplyResponse(String response) {

        try {
            JSONObject jsonObj = new JSONObject(response);
            boolean isSuccess = jsonObj.getBoolean("success");
            if (isSuccess) {
                SessionManager.setReferralToken(token);
                SessionManager.setIsReferral(jsonObj.getInt("is_referral"));
                AppUtils.removeProgressDialog();
                AppUtils.showToast(jsonObj.getString("message"), this);
                goToMainActivity();
            } else {

                AppUtils.removeProgressDialog();
                showInvalidReferral(true, jsonObj.getString("error_code"));
            }
        } catch (JSONException e) {
            AppLog.handleException("ReferralEnterActivity", e);
        }
    }

    private void showInvalidReferral(boolean show, String errorCode) {

        if (show) {
            invalidReferralLayout.setVisibility(View.VISIBLE);
            invalidReferralText.setText(getCodeIdBaseErrorText(errorCode));
        } else {
            invalidReferralLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Resolves the string resource named "error_code_" + errorCode, e.g. "7" looks up
     * error_code_7. Every code the server can return needs a matching string, or getString throws
     * Resources.NotFoundException.
     */
    private String getCodeIdBaseErrorText(String errorCode) {
        String errorCodeId = "error_code_" + errorCode;
        return getResources().getString(getResources().getIdentifier(errorCodeId, "string", getPackageName()));
    }

    /**
     * Length is checked on the trimmed text. Any other non-empty length shows a toast and blocks
     * the request. Empty text returns true and marks the step as skipped.
     */
    protected boolean validateInput() {
        if (!TextUtils.isEmpty(referralCodeInput.getText().toString()) && (referralCodeInput.getText().toString().trim().length() == 9 || referralCodeInput.getText().toString().trim().length() == 10)) {

            skipReferral = false;
            return true;

        } else if(!TextUtils.isEmpty(referralCodeInput.getText().toString())) {

            String messageId = getString(R.string.error_referral_invalid);
            if (messageId != null) {
                Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
            }

            return false;
        } else{
            // An empty code means the referral step is skipped
            skipReferral = true;
        }
        return true;
    }
    //endregion

}
