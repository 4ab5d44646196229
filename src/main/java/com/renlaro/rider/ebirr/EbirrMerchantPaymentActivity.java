/*
 * Runs a merchant payment screen. The user enters or scans a merchant id, looks the merchant up,
 * enters an amount and an optional invoice id, confirms, and the screen posts a bill payment. Both
 * server calls are nested JSON bodies sent through ApiRequest with request codes 938 (lookup) and
 * 941 (payment), and onResponse dispatches the replies on those codes. The fields merchantName and
 * verifiedMerchantId carry state from the lookup to submit, and submit shows the confirm dialog
 * only once a lookup for the current id has returned a name. A QR scan, handled in
 * onActivityResult, only fills the merchant id field.
 */
package com.renlaro.rider.ebirr;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlaro.rider.BaseActivity;
import com.renlaro.rider.R;
import com.renlaro.rider.ebirr.barcode.CaptureBarCodeActivity;
import com.renlaro.rider.ebirr.views.CustomFontsButtonView;
import com.renlaro.rider.ebirr.views.CustomFontsEditText;
import com.renlaro.rider.ebirr.views.TextViewCustomFonts;
import com.google.gson.Gson;

import qr.QrPayload;

import dialogs.DialogHelper;

import java.util.ArrayList;

import util.AppLog;

import network.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.vision.barcode.Barcode;

import session.MerchantItem;

import timber.log.Timber;

/**
 * Views route their clicks to onClick and server replies arrive in onResponse. AppSession supplies
 * the session, subscription, customer and account ids and the base URL.
 */
public class EbirrMerchantPaymentActivity extends BaseActivity {
    private CustomFontsEditText merchantIdField;
    private CustomFontsEditText merchantNameField;
    private CustomFontsEditText amountField;
    private CustomFontsEditText invoiceIdField;
    private CustomFontsButtonView verifyButton;
    private CustomFontsButtonView submitButton;
    private ImageView qrImageView;
    private TextViewCustomFonts accountIdText;
    /**
     * Holds the name from the last successful lookup. It is reset to null when each lookup starts,
     * so it is non-null only after a 2001 reply has set it.
     */
    private String merchantName;
    /**
     * Holds the id sent in the most recent lookup, set when the request is built rather than when
     * it succeeds. Submit compares the field text to it by exact string equality, so any edit,
     * even an added space, forces a new lookup.
     */
    private String verifiedMerchantId;
    private ArrayList<MerchantItem> merchantList;
    /**
     * Recomputed before each request is built, so a request uses the same seconds value in its
     * requestId and timestamp. For example, 1234567890123 ms gives "1234567890"
     * and requestId "R1234567890".
     */
    Long currentTimeSeconds = System.currentTimeMillis() / 1000L;
    /**
     * Holds the seconds value as a decimal string, used as-is for both the requestId suffix and
     * the timestamp.
     */
    String requestTimestamp = currentTimeSeconds.toString();
    /**
     * This request code is passed to startActivityForResult for the scanner and matched in
     * onActivityResult.
     */
    private static final int REQ_CODE_SCAN_QR = 9001;

    /**
     * Builds and posts the GetReceiverInfo lookup. Clearing merchantName first means a pending or
     * failed lookup leaves submit unable to confirm. Recording the id first lets onClick tell
     * whether the field still matches what was looked up.
     */
    private void requestPartnerInfo(String merchantId) {
        merchantName = null;
        verifiedMerchantId = merchantId;
        JSONObject serviceInfo;
        JSONObject requestAttributes;
        JSONObject locationInfo;
        JSONObject receiverLocationInfo;
        JSONObject systemInfo;
        JSONObject params;

        try {
            locationInfo = new JSONObject();
            receiverLocationInfo = new JSONObject();
            requestAttributes = new JSONObject();
            serviceInfo = new JSONObject();
            systemInfo = new JSONObject();
            params = new JSONObject();

            currentTimeSeconds = System.currentTimeMillis() / 1000L;
            requestTimestamp = currentTimeSeconds.toString();
            params.accumulate("requestId", "R"+requestTimestamp);
            params.accumulate("schemaVersion", "1.0");


            // With org.json, accumulate on a key not yet present stores the value as put does, and
            // a null value leaves the key out entirely. So IMSI, deviceIdType, countryName and
            // serviceHeader are absent from this body rather than sent as JSON null.
            requestAttributes.accumulate("channelName", "MobileApp");
            requestAttributes.accumulate("serviceType", "MMT");
            requestAttributes.accumulate("sessionId", AppSession.getSessionId());
            requestAttributes.accumulate("subscriptionId", AppSession.getSubscriptionId());
            // Both callers pass the field text as typed, so the id goes out untrimmed.
            requestAttributes.accumulate("subPartnerUID", merchantId);
            requestAttributes.accumulate("IMSI", null);
            requestAttributes.accumulate("customerId", AppSession.getCustomerId());;
            requestAttributes.accumulate("deviceId", "");
            requestAttributes.accumulate("deviceIdType", null);

            // Every sender location field is an empty string except the two type fields set to 4.
            // The receiver block below uses 0 for those and sends countryName as an empty string,
            // where this block omits it.
            locationInfo.accumulate("cellid", "");
            locationInfo.accumulate("ipAddress", "");
            locationInfo.accumulate("countryName", null);
            locationInfo.accumulate("ip", "" );
            locationInfo.accumulate("LACId", "");
            locationInfo.accumulate("latitude", "" );
            locationInfo.accumulate("locationInfoType", 4);
            locationInfo.accumulate("locationType", 4);
            locationInfo.accumulate("longitude", "");
            locationInfo.accumulate("MAC", "");
            locationInfo.accumulate("MCC", "");
            locationInfo.accumulate("MNC", "");

            receiverLocationInfo.accumulate("cellid", "");
            receiverLocationInfo.accumulate("ipAddress", "");
            receiverLocationInfo.accumulate("countryName", "");
            receiverLocationInfo.accumulate("ip", "");
            receiverLocationInfo.accumulate("LACId", "");
            receiverLocationInfo.accumulate("latitude", "");
            receiverLocationInfo.accumulate("locationInfoType", 0);
            receiverLocationInfo.accumulate("locationType", 0);
            receiverLocationInfo.accumulate("longitude", "");
            receiverLocationInfo.accumulate("MAC", "");
            receiverLocationInfo.accumulate("MCC", "");
            receiverLocationInfo.accumulate("MNC", "");

            requestAttributes.accumulate("locationInformation", locationInfo);
            requestAttributes.accumulate("recieverlocationInformation", receiverLocationInfo);
            requestAttributes.accumulate("serviceHeader", null);
            requestAttributes.accumulate("userType", "CUSTOMER");

            // requestAttributes, holding both location blocks, nests inside serviceInfo.
            // serviceInfo, systemInfo and timestamp sit at the top level beside requestId and
            // schemaVersion.
            serviceInfo.accumulate("requestAttributes", requestAttributes);
            serviceInfo.accumulate("serviceCode", "XXXX");
            serviceInfo.accumulate("serviceName", "GetReceiverInfo");

            params.accumulate("serviceInfo", serviceInfo);

            // Both values are null, so by the accumulate rule above systemInfo is sent as an empty
            // object.
            systemInfo.accumulate("systemId", null);
            systemInfo.accumulate("systemSecret", null);

            params.accumulate("systemInfo", systemInfo);
            params.accumulate("timestamp", String.valueOf(requestTimestamp));

            // Request code 938 ties the reply to the lookup branch of onResponse.
            new ApiRequest(this, AppSession.getBaseUrl()+"getPartnerInfoByUID", params, 938, EbirrMerchantPaymentActivity.this, "POST");
            // Progress is shown only after the request object is built. A JSONException above
            // skips both steps, so no progress view is left up when the body fails to build.
            DialogHelper.showProgress(this);
        } catch (JSONException e) {
            // A build failure is only logged, so the user sees no message and merchantName stays
            // null.
            AppLog.handleException("Safari_exception", e);
        }
    }

    /**
     * Returns false on the first empty required field, checking the merchant id before the amount,
     * and focuses that field with a toast. Only the id is trimmed for the check, so an amount of
     * only spaces passes. The invoice id is optional.
     */
    private boolean validateInputs() {
        String errorMsg = null;

        if (TextUtils.isEmpty(this.merchantIdField.getText().toString().trim())) {
            errorMsg = getString(R.string.this_field_required);
            this.merchantIdField.requestFocus();
        } else if (TextUtils.isEmpty(this.amountField.getText().toString())) {
            errorMsg = getString(R.string.text_plz_enter_amount);
            this.amountField.requestFocus();
        }

        if (errorMsg != null) {
            // Duration 0 is Toast.LENGTH_SHORT.
            Toast.makeText(this, errorMsg, 0).show();
            return false;
        }
        return true;
    }

    /**
     * Dismisses the dialog first, then sends the payment using the current text of the three
     * fields.
     */
    private void onConfirmPayment(Dialog dialog, View v) {
        dialog.dismiss();
        requestPayBill(merchantIdField.getText().toString(),
                invoiceIdField.getText().toString(), amountField.getText().toString());
    }

    /**
     * On the cancel path the dialog closes and nothing is sent, leaving the form as it was.
     */
    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Builds and posts the PayBill request. Amount and invoice id go as raw form strings with no
     * number parsing, so an empty invoice id is sent as an empty string. The session account id
     * appears both in requestAttributes and as the serviceHeader's Account-Id.
     */
    private void requestPayBill(String merchantId, String invoiceId, String amount) {
        JSONObject serviceInfo;
        JSONObject requestAttributes;
        JSONObject serviceHeader;
        JSONObject locationInfo;
        JSONObject receiverLocationInfo;
        JSONObject systemInfo;
        JSONObject params;

        try {
            locationInfo = new JSONObject();
            receiverLocationInfo = new JSONObject();
            requestAttributes = new JSONObject();
            serviceHeader = new JSONObject();
            serviceInfo = new JSONObject();
            systemInfo = new JSONObject();
            params = new JSONObject();

            // Follows the same pattern as the lookup. Because the values are stored in the shared
            // fields, this overwrites the lookup's timestamp.
            currentTimeSeconds = System.currentTimeMillis() / 1000L;
            requestTimestamp = currentTimeSeconds.toString();
            params.accumulate("requestId", "R"+requestTimestamp);
            params.accumulate("schemaVersion", "1.0");


            requestAttributes.accumulate("channelName",  "MobileApp");
            requestAttributes.accumulate("deviceIdType", null);
            requestAttributes.accumulate("serviceType", "MMT");
            requestAttributes.accumulate("sessionId", AppSession.getSessionId());
            requestAttributes.accumulate("subscriptionId", AppSession.getSubscriptionId());
            requestAttributes.accumulate("accountId", AppSession.getAccountId());
            requestAttributes.accumulate("amount", amount);
            requestAttributes.accumulate("description", null);
            requestAttributes.accumulate("invoiceId", invoiceId);
            requestAttributes.accumulate("merchantId", merchantId);
            requestAttributes.accumulate("paymentId", null);
            requestAttributes.accumulate("remarks", null);
            requestAttributes.accumulate("IMSI", null);
            requestAttributes.accumulate("customerId", AppSession.getCustomerId());
            requestAttributes.accumulate("deviceId", "");

            locationInfo.accumulate("cellid", "");
            locationInfo.accumulate("ipAddress", "");
            locationInfo.accumulate("countryName", null);
            locationInfo.accumulate("ip", "" );
            locationInfo.accumulate("LACId", "");
            locationInfo.accumulate("latitude", "" );
            locationInfo.accumulate("locationInfoType", 4);
            locationInfo.accumulate("locationType", 4);
            locationInfo.accumulate("longitude", "");
            locationInfo.accumulate("MAC", "");
            locationInfo.accumulate("MCC", "");
            locationInfo.accumulate("MNC", "");

            receiverLocationInfo.accumulate("cellid", "");
            receiverLocationInfo.accumulate("ipAddress", "");
            receiverLocationInfo.accumulate("countryName", "");
            receiverLocationInfo.accumulate("ip", "");
            receiverLocationInfo.accumulate("LACId", "");
            receiverLocationInfo.accumulate("latitude", "");
            receiverLocationInfo.accumulate("locationInfoType", 0);
            receiverLocationInfo.accumulate("locationType", 0);
            receiverLocationInfo.accumulate("longitude", "");
            receiverLocationInfo.accumulate("MAC", "");
            receiverLocationInfo.accumulate("MCC", "");
            receiverLocationInfo.accumulate("MNC", "");

            // The lookup omits serviceHeader, but payment sends a filled header whose Service-Code
            // and Service-Name match serviceCode and serviceName in serviceInfo below. Values keep
            // the exact types written here: some are JSON numbers, others strings such as "0" and
            // "1".
            serviceHeader.accumulate("Account-Id", AppSession.getAccountId());
            serviceHeader.accumulate("Authorization-Required", 1);
            serviceHeader.accumulate("Charging-Required", 0);
            serviceHeader.accumulate("Is-Multi-Currency-Enabled", "0");
            serviceHeader.accumulate("Product-Id", 96);
            serviceHeader.accumulate("Service-Code", "0009");
            serviceHeader.accumulate("Service-Id", 9);
            serviceHeader.accumulate("Service-Name", "PayBill");
            serviceHeader.accumulate("Valid-For-Unverified-Subs", "1");

            requestAttributes.accumulate("locationInformation", locationInfo);
            requestAttributes.accumulate("recieverlocationInformation", receiverLocationInfo);
            requestAttributes.accumulate("serviceHeader", serviceHeader);
            requestAttributes.accumulate("userType", "CUSTOMER");

            serviceInfo.accumulate("serviceCode", "0009");
            serviceInfo.accumulate("serviceName", "PayBill");
            serviceInfo.accumulate("requestAttributes", requestAttributes);

            params.accumulate("serviceInfo", serviceInfo);

            systemInfo.accumulate("systemId", null);
            systemInfo.accumulate("systemSecret", null);

            params.accumulate("systemInfo", systemInfo);
            params.accumulate("timestamp", String.valueOf(requestTimestamp));

            // Request code 941 routes the reply to the payment branch of onResponse.
            new ApiRequest(this, AppSession.getBaseUrl()+"payBill", params, 941, EbirrMerchantPaymentActivity.this, "POST");
            DialogHelper.showProgress(this);
        } catch (JSONException e) {
            // As in the lookup, a build failure is only logged and no progress view appears.
            AppLog.handleException("Safari_exception", e);
        }
    }

    /**
     * setCancelable(false) stops the back key and outside taps from closing the dialog, so only OK
     * (pay) or Cancel ends it. ColorDrawable(0) makes the window background fully transparent.
     */
    private void showConfirmDialog(String msg) {
        final Dialog confirmDialog = new Dialog(this);
        confirmDialog.setContentView(R.layout.dialog_cash_out_remittance_timer);
        confirmDialog.setCancelable(false);
        confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        TextView header = (TextView) confirmDialog
                .findViewById(R.id.timer_txtView);
        TextView msgTextView = (TextView) confirmDialog
                .findViewById(R.id.displayMsg_txtView);
        Button okBtn = (Button) confirmDialog.findViewById(R.id.ok_btn);
        Button cancelBtn = (Button) confirmDialog.findViewById(R.id.cancel_btn);

        // The layout's timer text view serves as the dialog title.
        header.setText("Confirm");
        msgTextView.setText(msg);

        okBtn.setOnClickListener((View v) -> {
            onConfirmPayment(confirmDialog, v);
        });
        cancelBtn.setOnClickListener((View v) -> {
            dismissDialog(confirmDialog, v);
        });
        confirmDialog.show();
    }

    /**
     * Opens the capture screen with autofocus requested, and the result returns to
     * onActivityResult under REQ_CODE_SCAN_QR.
     */
    private void openBarcodeScanner() {
        Intent cameraIntent = new Intent(this, CaptureBarCodeActivity.class);
        cameraIntent.putExtra("AutoFocus", true);
        startActivityForResult(cameraIntent, REQ_CODE_SCAN_QR);
    }

    /**
     * Maps the flag onto the inherited showLoading and hideLoading.
     */
    @Override
    public void setLoading(boolean b) {
        if (b) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    /**
     * Dispatches on the code given when the request was built. Any code other than 938 or 941 does
     * nothing and leaves the progress view as is. In both branches resultCode "2001" is success,
     * "4005", "4001" and "7777" show the server's replyMessage as a warning, and any other code
     * shows it as an error.
     */
    @Override
    public void onResponse(String response, int reqType) {
        // An empty or null reply hides the progress view and returns.
        if (TextUtils.isEmpty(response)) {
            DialogHelper.hideProgress();
            return;
        }

        switch (reqType) {
            case 938:
                AppLog.log("getPartnerInfoByUID", response);
                JSONObject responseObj = null;
                JSONObject responseAttributes = null;
                String resultCode;
                String replyMessage;
                try {
                    // The reply must hold serviceInfo.responseAttributes with string resultCode
                    // and replyMessage. A missing key throws JSONException and lands in the catch.
                    responseObj = new JSONObject(response);
                    responseObj = responseObj.getJSONObject("serviceInfo");
                    responseAttributes = responseObj.getJSONObject("responseAttributes");

                    resultCode = responseAttributes.getString("resultCode");
                    replyMessage = responseAttributes.getString("replyMessage");

                    // Success fills the name field, enables the amount field and sets
                    // merchantName. Submit does not resume by itself: after a lookup started from
                    // submit, the user must press submit again to reach the confirm dialog.
                    if (resultCode.equals("2001")) {

                        DialogHelper.hideProgress();
                        DialogHelper.dismissDialog();

                        // If PartnerInfo or NAME is missing, the catch shows an error and
                        // merchantName stays null, since it was cleared before the request.
                        JSONObject myResponse = responseAttributes.getJSONObject("PartnerInfo");
                        merchantNameField.setText(myResponse.getString("NAME"));
                        this.amountField.setEnabled(true);
                        merchantName = myResponse.getString("NAME");
                    } else {
                        DialogHelper.hideProgress();
                        DialogHelper.dismissDialog();

                        // On any failure merchantName stays null, so the next submit runs the
                        // lookup again.
                        if (resultCode.equals("4005") || resultCode.equals("4001") || resultCode.equals("7777")) {
                            DialogHelper.hideProgress();
                            DialogHelper.showWarning(this, replyMessage);
                        } else {
                            DialogHelper.hideProgress();
                            DialogHelper.showError(this, replyMessage);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply shows the parser's message in an error dialog.
                    e.printStackTrace();
                    DialogHelper.hideProgress();
                    DialogHelper.showError(this, e.getMessage());
                }
                break;
            case 941:
                AppLog.log("payBill", response);
                String resultCodes, replyMessages;
                try {
                    JSONObject responseObjData = new JSONObject(response);
                    JSONObject serviceInfo = responseObjData.getJSONObject("serviceInfo");
                    JSONObject responseAttribu = serviceInfo.getJSONObject("responseAttributes");

                    resultCodes = responseAttribu.getString("resultCode");
                    replyMessages = responseAttribu.getString("replyMessage");

                    // The form and merchantName are kept after success, so a second submit with
                    // the same id goes straight to the confirm dialog.
                    if (resultCodes.equals("2001")) {
                        DialogHelper.hideProgress();
                        DialogHelper.dismissDialog();
                        DialogHelper.showSuccess(this, replyMessages);
                    } else {
                        DialogHelper.hideProgress();
                        DialogHelper.dismissDialog();

                        if (resultCodes.equals("4005") || resultCodes.equals("4001") || resultCodes.equals("7777")) {
                            DialogHelper.hideProgress();
                            DialogHelper.showWarning(this, replyMessages);
                        } else {
                            DialogHelper.hideProgress();
                            DialogHelper.showError(this, replyMessages);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper.hideProgress();
                    DialogHelper.showError(this, e.getMessage());
                }
                break;
        }
    }


    /**
     * Maps the flag onto the inherited progress view methods.
     */
    @Override
    public void setProgressVisible(boolean b) {
        if (b) {
            showProgressView();
        } else {
            hideProgressView();
        }
    }

    /**
     * Retry reloads the screen instead of resending the last request.
     */
    @Override
    public void retry() {
        reloadScreen();
    }

    @Override
    public void onCancel() {
        goToPreviousActivity();
    }

    /**
     * Routes to onBackPressed, so this path also gets the slide animation.
     */
    @Override
    public void onBackNavigation() {
        onBackPressed();
    }

    /**
     * Only the scanner's request code is handled here. A result code of 0 with a non-null intent
     * is read as a scan: the "Barcode" extra's raw value is parsed as QrPayload JSON with Gson.
     * Any other result code is logged as an error.
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent intent) {
        if (reqCode == REQ_CODE_SCAN_QR) {
            if (resultCode == 0) {
                if (intent == null) {
                    Timber.e(getString(R.string.merchant_barcode_error));
                } else {
                    Barcode barcode = intent.getParcelableExtra("Barcode");
                    Timber.d("Barcode read: %s", barcode.rawValue);

                    try {
                        // Parse QR payload JSON
                        Gson gson = new Gson();
                        QrPayload payload = gson.fromJson(barcode.rawValue,
                                QrPayload.class);

                        payload.getMerchantId();
                        // the scanned merchant id goes into the merchant field
                        merchantIdField.setText(payload.getMerchantId());
                    } catch (Exception e) {
                        // A parse failure is only logged, and the field keeps its previous text.
                        Timber.e(e);
                    }
                }
            } else {
                Timber.e(getString(R.string.merchant_barcode_error));
            }
        } else {
            // Other request codes go to the superclass unchanged.
            super.onActivityResult(reqCode, resultCode, intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity by default, and calling this right after it
        // swaps the exit animation for a left-to-right slide.
        overridePendingTransition(
                R.anim.slide_in_left, R.anim.slide_out_right
        );
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Submit builds the confirm text from the amount as typed and the name from the last
        // successful lookup. An id not verified, or changed since that lookup, is looked up again.
        if (id == R.id.button_submit) {
            // Validation runs before the verification check, so an empty id or amount stops submit
            // without any network call.
            if (validateInputs()) {
                if (merchantName == null || !merchantIdField.getText().toString().equals(verifiedMerchantId)) {
                    requestPartnerInfo(merchantIdField.getText().toString());
                    return;
                }
                var message = getString(
                        R.string.message_merchant_pay_confirm,
                        amountField.getText().toString(),
                        merchantName
                );
                showConfirmDialog(message);
            }
        } else if (id == R.id.button_verifyMerchant) {
            // Verify checks only for an empty string, without trimming, and puts the error on the
            // field rather than in a toast. Any exception is only logged.
            try {
                String merchId = merchantIdField.getText().toString();
                if (merchId.isEmpty()) {
                    merchantIdField.setError(getString(R.string.this_field_required));
                } else {
                    requestPartnerInfo(merchId);
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        } else if (id == R.id.readQRCode_ImgView) {
            openBarcodeScanner();
        }
    }

    /**
     * Binds the views and registers this activity as the click listener for verify, submit and the
     * QR image. The account id text shows the session's subscription id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebirr_merchant_payment);

        accountIdText = findViewById(R.id.textview_accountid);
        merchantIdField = findViewById(R.id.edittext_merchentid);
        merchantNameField = findViewById(R.id.editText_merchantName);
        amountField = findViewById(R.id.edittext_amount);
        invoiceIdField = findViewById(R.id.edittext_invoiceid);
        verifyButton = findViewById(R.id.button_verifyMerchant);
        submitButton = findViewById(R.id.button_submit);
        verifyButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        qrImageView = findViewById(R.id.readQRCode_ImgView);
        qrImageView.setOnClickListener(this);
        merchantList = new ArrayList<>();
        accountIdText.setText(AppSession.getSubscriptionId());
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.merchant_payments));
    }

    /**
     * The network and approval listeners are set again on every resume, so they point at this
     * activity whenever it returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setNetworkListener(this);
        registerApprovalListener(this);
    }
}
