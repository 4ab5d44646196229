/*
 * Shows the user's wallet balance and lets them switch wallet use on or off, register for Ebirr
 * and top up the wallet through Ebirr with a PIN. Each server call posts a JSON body carrying the
 * user id through ApiRequest, with this activity as callback and a request code. onResponse
 * dispatches each reply by that code (49 wallet status, 67 balance and flags, 73 payment, 93
 * registration) to a handler that clears the progress dialog and updates the views. Each user
 * action runs input dialog, validation, confirmation and then the request. Payment and
 * registration results open a message dialog whose Done restarts the activity to reload the
 * balance.
 */
package com.renlaro.rider;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.renlaro.rider.components.AddWalletDialog;
import com.renlaro.rider.components.ConfirmDialog;
import com.renlaro.rider.components.EbirrRegistrationDialog;
import com.renlaro.rider.components.MessageDialog;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontTextView;

import org.json.JSONException;
import org.json.JSONObject;

import network.ApiRequest;
import util.AppLog;
import util.AppUtils;
import session.SessionManager;

public class PaymentActivity extends BaseActivity {
    private MyFontTextView walletAmountText, toolbarTitle, walletStatusText;
    private MyFontButton addWalletAmountButton, registerEbirrButton;
    private SwitchCompat walletSwitch;
    /**
     * Raw text from the top-up amount field. It is kept as a field so the confirmation callback
     * can send it later, and it is sent as typed without being parsed.
     */
    String walletAmount;
    LinearLayout addWalletLayout, registerEbirrLayout;
    private Button addWalletButton;
    // dialog
    String firstName, middleName, lastName, pin;
    /**
     * The dialogs are kept as fields because the anonymous callbacks dismiss them by name, e.g.
     * registerEbirrDialog.dismiss() once all three names pass validation.
     */
    private AddWalletDialog addWalletDialog;
    private EbirrRegistrationDialog registerEbirrDialog;
    /**
     * Held so showMessageDialog can reuse an open dialog and finishAndRestart can dismiss it.
     */
    private MessageDialog messageDialog;
    private ConfirmDialog confirmDialog;
    Long timestamp = System.currentTimeMillis()/1000;
    String timestampText = timestamp.toString();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        walletAmountText = findViewById(R.id.tvWalletAmount);
        toolbarTitle = findViewById(R.id.tvToolbarTitle);
        walletStatusText = findViewById(R.id.tvOnOff);
        addWalletAmountButton = findViewById(R.id.btnAddWalletAmount);
        registerEbirrButton = findViewById(R.id.btnRegisterEbirr);
        walletSwitch = findViewById(R.id.switchWalletUsed);
        addWalletLayout = findViewById(R.id.llAddWallet);
        addWalletButton = findViewById(R.id.btnAdd_wallet);
        registerEbirrLayout = findViewById(R.id.llRegisterEBirr);

        // Clicks from each of these views go to this activity's onClick, which dispatches on the
        // view id.
        walletSwitch.setOnClickListener(this);
        addWalletAmountButton.setOnClickListener(this);
        registerEbirrButton.setOnClickListener(this);
        registerEbirrLayout.setOnClickListener(this);
        addWalletButton.setOnClickListener(this);

        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_wallet));

        toolbarTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto_Bold.ttf"));
        // The balance and flags load on every creation, and finishAndRestart relies on this to
        // refresh the screen after a payment or registration.
        fetchUserPoints();
    }
    /**
     * Sends the three names with the user id and token under request code 93, and
     * handleRegisterResponse receives the reply. The progress dialog is shown after the request is
     * created. It is removed by that handler, or by onResponse for an empty reply.
     */
    private void registerEbirrUser(String first_name, String middle_name, String last_name){
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.accumulate("user_id", SessionManager.getUserId());
            jsonBody.accumulate("token", SessionManager.getSessionToken());
            jsonBody.accumulate("first_name", first_name);
            jsonBody.accumulate("middle_name", middle_name);
            jsonBody.accumulate("last_name", last_name);

            // Make Api request
            new ApiRequest(this, "https://api.example/register_ebirr_user", jsonBody, 93, this,
                    "POST");

        } catch (JSONException e) {
            AppLog.handleException("ebirr_exception",e);
        }
        AppUtils.showProgressDialog(this,
                getResources().getString(R.string.msg_loading),
                false, null);
    }
    /**
     * Posts the amount and PIN as strings with the user id, and no token, under code 73. The
     * result reaches handlePaymentResponse through onResponse.
     */
    private void payWithEbirr(String amount, String pin) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.accumulate("user_id", SessionManager.getUserId());
            jsonBody.accumulate("pin", pin);
            jsonBody.accumulate("amount", amount);

            // Make Api request
            new ApiRequest(this, "https://api.example/handle_ebirr_payment_user", jsonBody, 73, this,
                    "POST");

        } catch (JSONException e) {
            AppLog.handleException("ebirr_exception", e);
        }
        AppUtils.showProgressDialog(this,
                getResources().getString(R.string.msg_loading),
                false, null);
    }

    /**
     * Dismisses the result dialog, then starts a fresh PaymentActivity and finishes this one, so
     * onCreate runs again and fetchUserPoints reloads the balance and flags.
     */
    private void finishAndRestart(){
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
            messageDialog = null;
        }
        Intent intent = new Intent(this, PaymentActivity.class);
        startActivity(intent);
        finish();
    }
    private void handlePaymentResponse(String response){
        try {
            AppUtils.removeProgressDialog();
            JSONObject jsonObj = new JSONObject(response);
            // Both "state" and "success" are required. A reply missing either one throws
            // JSONException, which is only printed, and no dialog appears. On failure the server's
            // state text is shown unchanged as the message.
            String state = jsonObj.getString("state");
            boolean success = jsonObj.getBoolean("success");
            if (success) {
                showMessageDialog(getResources().getString(R.string.text_wallet_recharge_suucess));
            } else {
                showMessageDialog(state);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void handleRegisterResponse(String response){
        try {
            AppUtils.removeProgressDialog();
            JSONObject jsonObj = new JSONObject(response);
            boolean success = jsonObj.getBoolean("success");
            if (success) {
                // Only the first and last names are stored in the session, joined by one space.
                // The middle name goes to the server but is not saved here, so first "X", middle
                // "Y" and last "Z" become "X Z".
                SessionManager.setUserName(firstName + " " + lastName);
                showMessageDialog(getResources().getString(R.string.message_code_101));
            } else {
                showMessageDialog(jsonObj.getString("state"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void fetchUserPoints(){
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.accumulate("user_id", SessionManager.getUserId());
            jsonBody.accumulate("token", SessionManager.getSessionToken());

            // Make Api request
            new ApiRequest(this, "https://api.example/points", jsonBody, 67, this,
                    "POST");

        } catch (JSONException e) {
            AppLog.handleException("GET_USER_POINTS_Exception",e);
        }
        AppUtils.showProgressDialog(this,
                getResources().getString(R.string.msg_loading),
                false, null);
    }
    /**
     * The add-wallet row appears only when is_ebirr_user is 1 and either the top-level
     * wallet_on_off flag is true or is_student is 1. The registration row appears only when
     * is_ebirr_user is 0. A missing wallet_on_off counts as false, while the keys inside "user"
     * are required and throw if absent (a missing or null wallet shows 0).
     */
    private void handleUserPoints(String userData) {
        try {
            JSONObject jsonObject = new JSONObject(userData);
            boolean success = jsonObject.getBoolean("success");
            if (success) {
                // Both branches remove the progress dialog. When parsing throws, neither branch
                // runs and the exception is only logged.
                AppUtils.removeProgressDialog();
                JSONObject userObject = jsonObject.getJSONObject("user");
                // Example: wallet_on_off false, is_student 1 and is_ebirr_user 1 show the
                // add-wallet row. With is_ebirr_user 0 the add-wallet row keeps its layout
                // visibility and the registration row is shown instead. Both rows are only ever
                // switched to VISIBLE here.
                if (jsonObject.optBoolean("wallet_on_off") || userObject.getInt("is_student") == 1){
                    if (userObject.getInt("is_ebirr_user") == 1)
                        addWalletLayout.setVisibility(View.VISIBLE);
                }
                if (userObject.getInt("is_ebirr_user") == 0){
                    registerEbirrLayout.setVisibility(View.VISIBLE);
                }

                if (!userObject.isNull("wallet")) {
                    // The wallet value is a numeric string scaled by the session currency rate.
                    // For example, "12.5" at rate 2 passes 25.0 to AppUtils.formatDecimal, and the
                    // result is printed after the wallet currency and a space.
                    walletAmountText.setText(SessionManager.getWalletCurrency() + " " + AppUtils.formatDecimal(Float.parseFloat(userObject.getString("wallet")) * SessionManager.getCurrencyRate()));
                    // switch button part
                    if (userObject.getInt("is_use_wallet") == 1) {
                        walletSwitch.setChecked(true);
                        walletStatusText.setText(getResources().getString(R.string.text_wallet_on));
                    } else {
                        walletSwitch.setChecked(false);
                        walletStatusText.setText(getResources().getString(R.string.text_wallet_off));
                    }
                } else {
                    walletAmountText.setText(SessionManager.getWalletCurrency() + " 0");
                }
            } else {
                AppUtils.removeProgressDialog();
            }

        } catch (JSONException e) {
            AppLog.handleException("ProfileActivity", e);
        }
    }
    /**
     * Handles the reply to a switch toggle (code 49). On success, the switch and label are set
     * again from the server's is_use_wallet, so the view matches the stored state even if that
     * differs from the tap. On failure, error_code is passed to AppUtils.showErrorToast.
     */
    private void handleWalletStatusResponse(String walletData){
        try {

            JSONObject jsonObject = new JSONObject(walletData);
            boolean success = jsonObject.getBoolean("success");
            if (success) {
                AppUtils.removeProgressDialog();

                // switch button part
                if (jsonObject.getInt("is_use_wallet") == 1) {
                    walletSwitch.setChecked(true);
                    walletStatusText.setText(getResources().getString(R.string.text_wallet_on));
                } else {
                    walletSwitch.setChecked(false);
                    walletStatusText.setText(getResources().getString(R.string.text_wallet_off));
                }

            } else {
                AppUtils.removeProgressDialog();
                AppUtils.showErrorToast(jsonObject.getString("error_code"), this);
            }
        } catch (JSONException e) {
            AppLog.handleException("ViewPaymentActivity", e);
        }
    }

    /**
     * Close only dismisses the dialog, and Not now also calls onDialogDismissed. Register checks
     * the first, middle and last names in that order, with a toast and focus on the first empty
     * field. Only when all three are non-empty does it swap to a confirmation dialog whose Yes
     * calls registerEbirrUser.
     */
    private void showRegisterEbirrDialog(){
        registerEbirrDialog = new EbirrRegistrationDialog(this,
                getResources().getString(R.string.text_register_ebirr),
                getResources().getString(R.string.text_register),
                getResources().getString(R.string.text_not_now)
        ) {
            @Override
            public void onCloseClicked() {
                dismiss();
            }

            @Override
            public void onNegativeClicked() {
                dismiss();
                PaymentActivity.this.onDialogDismissed();
            }

            @Override
            public void onPositiveClicked(EditText firstName, EditText middleName, EditText lastName) {
                // The values are copied into activity fields because the confirmation callback
                // runs later and reads them from there. TextUtils.isEmpty rejects only empty text,
                // so a name made of spaces passes.
                PaymentActivity.this.firstName = firstName.getText().toString();
                PaymentActivity.this.middleName = middleName.getText().toString();
                PaymentActivity.this.lastName = lastName.getText().toString();
                if (TextUtils.isEmpty(PaymentActivity.this.firstName)) {
                    AppUtils.showToast(getString(R.string.msg_enter_name),
                            PaymentActivity.this);
                    firstName.requestFocus();
                } else if (TextUtils.isEmpty(PaymentActivity.this.middleName)) {
                    AppUtils.showToast(getString(R.string.msg_enter_mname),
                            PaymentActivity.this);
                    middleName.requestFocus();
                } else if (TextUtils.isEmpty(PaymentActivity.this.lastName)) {
                    AppUtils.showToast(getString(R.string.msg_enter_lname),
                            PaymentActivity.this);
                    lastName.requestFocus();
                } else {
                    registerEbirrDialog.dismiss();
                    // Confirm
                    confirmDialog = new ConfirmDialog(PaymentActivity.this,
                            getResources().getString(R.string.msg_confirmation),
                            getResources().getString(R.string.msg_are_you_sure),
                            getResources().getString(R.string.text_yes),
                            getResources().getString(R.string.text_no), false) {
                        @Override
                        public void onNegativeClick() {
                            confirmDialog.dismiss();
                        }

                        @Override
                        public void onPositiveClick() {
                            confirmDialog.dismiss();

                            registerEbirrUser(PaymentActivity.this.firstName, PaymentActivity.this.middleName,
                                    PaymentActivity.this.lastName);
                        }
                    };
                    confirmDialog.show();
                }
            }
        };
        registerEbirrDialog.show();
    }
    /**
     * If a message dialog is already showing, its text is replaced instead of opening a second
     * dialog. Its Done button always leads to finishAndRestart.
     */
    private void showMessageDialog(String message) {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.updateMessage(message);
        } else {
            messageDialog = new MessageDialog(PaymentActivity.this, message,
                    getResources().getString(R.string.done_text)) {
                @Override
                public void onDoneClicked() {
                    finishAndRestart();
                }
            };
            messageDialog.show();
        }
    }
    /**
     * Close and Not now behave as in the registration dialog. Add checks the PIN and amount before
     * asking for confirmation and calling payWithEbirr.
     */
    private void showAddWalletDialog(){
        addWalletDialog = new AddWalletDialog(this,
                getResources().getString(R.string.text_add_wallet_title),
                getResources().getString(R.string.text_add_wallet),
                getResources().getString(R.string.text_not_now),
                Boolean.FALSE
        ) {
            @Override
            public void onCloseClicked() {
                dismiss();
            }
            @Override
            public void onNegativeClicked() {
                dismiss();
                PaymentActivity.this.onDialogDismissed();
            }
            @Override
            public void onPositiveClicked(EditText pinET, EditText amountET) {
                // Stored on the activity so the confirmation's Yes can still send them after this
                // dialog is gone.
                PaymentActivity.this.pin = pinET.getText().toString();
                PaymentActivity.this.walletAmount = amountET.getText().toString();
                if (TextUtils.isEmpty(PaymentActivity.this.pin)) {
                    AppUtils.showToast(getString(R.string.msg_enter_valid_pin),
                            PaymentActivity.this);
                    pinET.requestFocus();
                } else if (TextUtils.isEmpty(PaymentActivity.this.walletAmount)) {
                    AppUtils.showToast(getString(R.string.text_enter_wallet_error),
                            PaymentActivity.this);
                    amountET.requestFocus();
                } else{
                    // check pin
                    if (!TextUtils.isEmpty(pin)) {
                        // The PIN length is measured after trimming, and only exactly four
                        // characters pass. "123" and "12345" both get the invalid-PIN toast, while
                        // " 1234 " passes the length check.
                        String strPinTemp = pinET.getText().toString().trim();
                        int pinlength = strPinTemp.length();
                        if (pinlength <= 4) {
                            if (pinlength < 4) {
                                AppUtils.showToast(getString(R.string.msg_enter_valid_pin),
                                        PaymentActivity.this);
                                pinET.requestFocus();
                            } else {
                                addWalletDialog.dismiss();
                                // Confirm
                                confirmDialog = new ConfirmDialog(PaymentActivity.this,
                                        getResources().getString(R.string.msg_confirmation),
                                        getResources().getString(R.string.msg_are_you_sure_ebirr),
                                        getResources().getString(R.string.text_yes),
                                        getResources().getString(R.string.text_no), false) {
                                    @Override
                                    public void onNegativeClick() {
                                        confirmDialog.dismiss();
                                    }

                                    @Override
                                    public void onPositiveClick() {
                                        confirmDialog.dismiss();
                                        // Sends the walletAmount and pin fields as they were
                                        // captured when Add was pressed.
                                        payWithEbirr(walletAmount, pin);
                                    }
                                };
                                confirmDialog.show();
                            }
                        } else {
                            AppUtils.showToast(getString(R.string.msg_enter_valid_pin),
                                    PaymentActivity.this);
                            pinET.requestFocus();
                        }
                    }

                }
            }
        };
        addWalletDialog.show();
    }
    /**
     * Posts the new is_use_wallet value, 1 or 0 from onClick, under code 49. The progress dialog
     * appears only after the request is created, and it is cleared by handleWalletStatusResponse
     * or by onResponse for an empty reply.
     */
    private void updateWalletUsage(int status){
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.accumulate("user_id", SessionManager.getUserId());
            jsonBody.accumulate("token", SessionManager.getSessionToken());
            jsonBody.accumulate("is_use_wallet", status);
            // Make Api request
            new ApiRequest(this, "https://api.example/change_user_wallet_status", jsonBody, 49,
                    this, "POST");
            AppUtils.showProgressDialog(this, "",
                    false, null);

        } catch (JSONException e) {
            AppLog.handleException("ViewPaymentActivity",e);
        }
    }
    @Override
    public void setLoading(boolean a) {
        if (a)
            showLoading();
        else
            hideLoading();
    }

    @Override
    public void onResponse(String b, int a) {

        // An empty reply only dismisses the progress dialog and stops, so no handler parses an
        // empty string. Codes without a case pass through with no action.
        if (TextUtils.isEmpty(b)){
            AppUtils.removeProgressDialog();
            return;
        }

        switch (a){
            case 49:
                AppLog.log("CHANGE_USER_WALLET_STATUS", b);
                handleWalletStatusResponse(b);
                break;

            case 67:
                AppLog.log("GET_USER_POINTS", b);
                handleUserPoints(b);
                break;
            case 73:
                AppLog.log("EBIRR_PAYMENT_REQUEST", b);
                handlePaymentResponse(b);
                break;
            case 93:
                AppLog.log("register_ebirr_user", b);
                handleRegisterResponse(b);
                break;

        }

    }

    @Override
    public void onLocationChanged(boolean a) {
        if (a)
            hideLocationDialog();
        else
            showLocationDialog();
    }

    @Override
    public void onNetworkLost() {
        showInternetDialog();
    }

    @Override
    public void onNetworkAvailable() {
        hideInternetDialog();
    }

    @Override
    public void onBackNavigation() {
        // Toolbar back takes the same path as the system back, including the slide transition.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    @Override
    protected void onResume() {
        super.onResume();
        registerApprovalListener(this);
        setNetworkListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.switchWalletUsed:
                // The switch has already toggled when the click arrives, so isChecked gives the
                // new state. The label changes at once, and handleWalletStatusResponse later sets
                // both the switch and the label from the server reply.
                if (walletSwitch.isChecked()) {
                    updateWalletUsage(1);
                    walletStatusText.setText(getResources().getString(R.string.text_wallet_on));
                } else {
                    updateWalletUsage(0);
                    walletStatusText.setText(getResources().getString(R.string.text_wallet_off));
                }
                break;
            // The amount button, the add-wallet row and its inner button all open the same top-up
            // dialog.
            case R.id.btnAddWalletAmount:
            case R.id.llAddWallet:
            case R.id.btnAdd_wallet:
                showAddWalletDialog();
                break;
            case R.id.btnRegisterEbirr:
                showRegisterEbirrDialog();
                break;
        }
    }
}
