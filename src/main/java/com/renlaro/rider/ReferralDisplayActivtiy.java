/*
 * Shows the user's referral code, referral credit and pending referral points, and lets them share
 * an invite or enter someone else's code. onCreate sends a credit request with code 36. onResponse
 * fills the texts, keeps the app link and registration miles for the share message, and shows the
 * code-entry row only to users who have not been referred. Tapping that row opens a
 * ReferralDialog. Its onApply checks the code length and calls applyReferralCode, whose reply
 * comes back under code 16. handleApplyResponse then shows the dialog again in success mode, and
 * confirming it goes to the main activity.
 */
package com.renlaro.rider;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.ReferralDialog;

import org.json.JSONException;
import org.json.JSONObject;

import util.AppLog;
import util.AppUtils;
import core.AppServices;
import network.ApiRequest;
import session.SessionManager;

public class ReferralDisplayActivtiy extends BaseActivity {
    /**
     * userMilesOnRegistration stays 0 until a successful credit response, and it is placed in the
     * shared invite text.
     */
    private int userMilesOnRegistration=0;
    private MyFontTextView userReferralCodeText, userReferralCreditText, userPointsCreditText, referralToFriendText, referralToSelfText;
    private MyFontButton  shareButton;
    private AppServices appManager;
    private LinearLayout enterReferralLayout;
    private View enterReferralView;
    private ReferralDialog referralDialog;
    /**
     * appLink stays empty until the credit response arrives, so a share before then sends an empty
     * link.
     */
    private String appLink = "";
    /**
     * pointValue is assigned only when the response has is_points set to true.
     */
    private int pointValue=0;
    private boolean pointsEnabled = false;


    @Override
    public void setProgressVisible(boolean enable) {
        if (enable) {
            showProgressView();
        } else {
            hideProgressView();
        }
    }

    @Override
    public void onResponse(String response, int requestCode) {
        if (TextUtils.isEmpty(response)) { AppUtils.removeProgressDialog(); return; }
        switch (requestCode) {
            case 36:
                AppLog.log("GET_USER_REFERRAL_CREDIT", response);
                try {
                    JSONObject responseJsonObject = new JSONObject(response);
                    if (responseJsonObject.getBoolean("success")) {
                        // is_points, app_link and user_miles_on_registration are required keys; if
                        // one is missing, JSONException skips the rest of this block.
                        pointsEnabled = responseJsonObject.getBoolean("is_points");
                        appLink = responseJsonObject.getString("app_link");
                        userMilesOnRegistration = responseJsonObject.getInt("user_miles_on_registration");
                        if(pointsEnabled){
                            pointValue = responseJsonObject.getInt("point_value");
                        }

                        if (responseJsonObject.getBoolean("is_referral")) {
                            // Both invite texts use the same amount: bonus_to_userreferral parsed
                            // as a float, multiplied by the currency rate, formatted, and prefixed
                            // with the session currency.
                            referralToSelfText.setText(getString(R.string.text_invite_message2, SessionManager.getCurrency() + " " + AppUtils.formatDecimal(Float.parseFloat(responseJsonObject.getString("bonus_to_userreferral")) * SessionManager.getCurrencyRate())));
                            referralToFriendText.setText(getString(R.string.text_invite_message, SessionManager.getCurrency() + " " + AppUtils.formatDecimal(Float.parseFloat(responseJsonObject.getString("bonus_to_userreferral")) * SessionManager.getCurrencyRate())));
                            // Sharing is possible only while the referral program is active.
                            shareButton.setEnabled(true);
                        } else {
                            referralToSelfText.setText("");
                            referralToFriendText.setText("");
                            shareButton.setEnabled(false);
                        }
                        // isNull is true both for a JSON null and for an absent key, so either
                        // case shows the currency followed by " 0". Note that the non-null branch
                        // puts no space between the currency and the amount.
                        if (!responseJsonObject.isNull("referral_credit")) {
                            userReferralCreditText.setText(SessionManager.getCurrency() + AppUtils.formatDecimal(Float.parseFloat(responseJsonObject.getString("referral_credit")) * SessionManager.getCurrencyRate()));
                        }else{
                            userReferralCreditText.setText(SessionManager.getCurrency() + " 0");
                        }
                        // The pending points are shown only when the key exists and the value is
                        // above 0, converted by the currency rate. Otherwise the text keeps its
                        // layout value.
                        if (responseJsonObject.has("pending_referral_point")) {
                            int pending_referral_point=responseJsonObject.getInt("pending_referral_point");
                            if(pending_referral_point>0){
                                userPointsCreditText.setText(SessionManager.getCurrency() + " " + AppUtils.formatDecimal(SessionManager.getCurrencyRate()  * Float.parseFloat(responseJsonObject.getString("pending_referral_point"))));
                            }

                        }
                        // entering a code is offered only to users who have not been referred yet
                        if (responseJsonObject.getBoolean("is_referral") && responseJsonObject.has("is_referred")
                                && responseJsonObject.getInt("is_referred") == 0) {
                            enterReferralLayout.setVisibility(View.VISIBLE);
                            enterReferralView.setVisibility(View.VISIBLE);
                        } else {
                            enterReferralLayout.setVisibility(View.GONE);
                            enterReferralView.setVisibility(View.GONE);
                        }
                        // The dialog is removed whether success is true or false.
                        AppUtils.removeProgressDialog();
                    } else {
                        AppUtils.removeProgressDialog();
                    }
                } catch (JSONException e) {
                    AppUtils.removeProgressDialog();
                    AppLog.handleException("ReferralDisplayActivity", e);
                }
                break;

            // Code 16 is the code applyReferralCode passes to ApiRequest.
            case 16:
                AppLog.log("APPLY_REFERRAL_COD", response);
                handleApplyResponse(response);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_display);
        appManager = AppServices.getInstance();
        // The credit request goes out before the views below are bound; onResponse writes into
        // those fields, so they must be assigned before the reply is handled.
        requestReferralCredit();
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_referral));
        userReferralCodeText = (MyFontTextView) findViewById(R.id.tvUserReferralCode);
        userReferralCreditText = (MyFontTextView) findViewById(R.id.tvUserReferralCredit);
        shareButton = (MyFontButton) findViewById(R.id.btnShareReferralCode);
        referralToFriendText = (MyFontTextView) findViewById(R.id.tvREFERRALTOFRIEND);
        referralToSelfText = (MyFontTextView) findViewById(R.id.tvREFERRALTOSELF);
        userPointsCreditText=(MyFontTextView) findViewById(R.id.tvUserPointsCredit);
        shareButton.setOnClickListener(this);
        // The displayed code comes from the session, not from the credit response.
        userReferralCodeText.setText(SessionManager.getReferralCode());
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/sf-ui-display-bold.otf");
        Typeface tf1 = Typeface.createFromAsset(getAssets(), "fonts/sf-ui-display-semibold.otf");
        referralToFriendText.setTypeface(tf);
        referralToSelfText.setTypeface(tf1);
        enterReferralLayout = (LinearLayout) findViewById(R.id.llEnterReferral);
        enterReferralView = (View) findViewById(R.id.vwEnterReferral);
        // Tapping the entry row opens the dialog in entry mode, that is, with success set to
        // false.
        enterReferralLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setNetworkListener(this);
        setNetworkListener(this);
    }

    private void requestReferralCredit() {
        JSONObject requestJsonObject = new JSONObject();
        try {
            requestJsonObject.accumulate("user_id", SessionManager.getUserId());
            requestJsonObject.accumulate("token", SessionManager.getSessionToken());
            new ApiRequest(this, "https://api.rideshare.example/getuser_referalcredit", requestJsonObject,
                    36, this, "POST");
        } catch (JSONException e) {
            AppLog.handleException("ReferralDisplayActivity", e);
        }
        AppUtils.showProgressDialog(ReferralDisplayActivtiy.this,
                getResources().getString(R.string.msg_loading), false, null);
    }

    @Override
    public void showErrorState(boolean enable) {
        if (enable) {
            showErrorView();
        } else {
            hideErrorView();
        }
    }

    @Override
    public void onNetworkAvailable() {
        hideInternetDialog();
    }

    @Override
    public void onNetworkLost() {
        showInternetDialog();
    }

    @Override
    public void onBackNavigation() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnShareReferralCode:
                shareReferralCode();
                break;
            case R.id.llEnterReferral:
                showReferralDialog(false);
                break;
        }
    }

    /**
     * With skip equal to 1, the user's own stored code is sent in place of data, and skip itself
     * goes out as is_skip. The loading dialog is shown only if the request object was built
     * without error.
     */
    private void applyReferralCode(int skip, String data) {
        JSONObject requestJsonObject = new JSONObject();
        try {
            requestJsonObject.accumulate("user_id", SessionManager.getUserId());
            requestJsonObject.accumulate("token", SessionManager.getSessionToken());
            if (skip == 1) {
                requestJsonObject.accumulate("referral_code", SessionManager.getReferralCode());
            } else {
                requestJsonObject.accumulate("referral_code", data);
            }
            requestJsonObject.accumulate("is_skip", skip);
            new ApiRequest(this, "https://api.rideshare.example/apply_referral_code", requestJsonObject,
                    16, this, "POST");
            AppUtils.showProgressDialog(ReferralDisplayActivtiy.this,
                    getResources().getString(R.string.msg_waiting_for_apply_referral), false, null);
        } catch (JSONException e) {
            AppLog.handleException("ReferralEnterActivity", e);
        }
    }

    private void shareReferralCode() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.msg_my_referral_code_is) + " " + SessionManager.getReferralCode());
        sendIntent.setType("text/plain");
        // The shared text is the last EXTRA_TEXT value put on the intent: the invite line with the
        // currency and registration miles, then the app link, then the user's code, each on its
        // own line.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.text_invite_inviting, SessionManager.getCurrency() + userMilesOnRegistration) + "\n" + getResources().getString(R.string.text_invite_link, appLink) + "\n" + getResources().getString(R.string.text_invite_myreferral,SessionManager.getReferralCode()));
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.text_referral_share_with_)));
    }

    /**
     * On success, this stores is_referral and the "FMAP" from-page marker, then shows the dialog
     * in success mode. Otherwise it shows a toast for the server's error_code. The loading dialog
     * is removed on every path.
     */
    private void handleApplyResponse(String response) {
        try {
            JSONObject reader = new JSONObject(response);
            if (reader.getBoolean("success")) {
                SessionManager.setIsReferral(reader.getInt("is_referral"));
                SessionManager.setFromPage("FMAP");
                AppUtils.removeProgressDialog();
                showReferralDialog(true);
            } else {
                AppUtils.removeProgressDialog();
                AppUtils.showErrorToast(reader.getString("error_code"), this);
            }
        } catch (JSONException e) {
            AppUtils.removeProgressDialog();
            AppLog.handleException("ReferralEnterActivity", e);
        }
    }

    private void showReferralDialog(boolean success) {
        // Returning early while a dialog is showing keeps two dialogs from stacking. Otherwise a
        // new anonymous dialog is built each time, with success passed to its constructor.
        if (this.referralDialog != null && referralDialog.isShowing()) {
            return;
        }
        referralDialog = new ReferralDialog(this,success) {
            @Override
            public void onConfirm() {
                // The dialog is dismissed before navigating, so the field is cleared first.
                dismissReferralDialog();
                goToMainActivity();
            }

            @Override
            public void onApply(MyFontEdittextView userReferralCodeEdit) {
                // codes are 9 or 10 characters long; a leading zero is dropped before sending
                if (TextUtils.isEmpty(userReferralCodeEdit.getText().toString())) {
                    Toast.makeText(ReferralDisplayActivtiy.this, getString(R.string.error_referral_invalid), Toast.LENGTH_SHORT).show();
                } else if (!TextUtils.isEmpty(userReferralCodeEdit.getText().toString()) && (userReferralCodeEdit.getText().toString().trim().length() == 9 || userReferralCodeEdit.getText().toString().trim().length() == 10)) {
                    dismissReferralDialog();
                    applyReferralCode(0, TextUtils.equals(String.valueOf(userReferralCodeEdit.getText().toString().trim().charAt(0)), "0") ? userReferralCodeEdit.getText().toString().trim().substring(1) : userReferralCodeEdit.getText().toString().trim());
                } else if (!TextUtils.isEmpty(userReferralCodeEdit.getText().toString())) {
                    Toast.makeText(ReferralDisplayActivtiy.this, ReferralDisplayActivtiy.this.getString(R.string.error_referral_invalid), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onClose() {
                dismissReferralDialog();
            }
        };
        // Showing is skipped while the activity is finishing, so no window is attached to a
        // closing activity.
        if (!isFinishing()) {
            referralDialog.show();
        }
    }

    private void dismissReferralDialog() {
        // The field is cleared only when the dialog was showing, so the next showReferralDialog
        // builds a fresh one.
        if (referralDialog != null && referralDialog.isShowing()) {
            referralDialog.dismiss();
            referralDialog = null;
        }
    }

}
