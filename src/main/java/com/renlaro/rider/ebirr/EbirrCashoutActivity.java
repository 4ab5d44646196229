/*
 * Runs a cash-out screen: the user names an agent, either typed or read from a QR code, confirms
 * that agent, then asks to withdraw an amount. Verifying sends a partner-info lookup whose reply
 * fills in the agent name and enables the amount field. Submitting sends a withdrawal once the
 * inputs pass validation. Both requests are nested JSON envelopes posted through ApiRequest with a
 * request code, 938 or 939, and onResponse uses that code to pick the parser. The QR scan comes
 * back through onActivityResult under code 9001, and the two timestamp fields are rewritten at the
 * start of each request build.
 */
package com.renlaro.rider.ebirr;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.renlaro.rider.BaseActivity;
import com.renlaro.rider.R;
import com.renlaro.rider.ebirr.barcode.CaptureBarCodeActivity;
import com.renlaro.rider.ebirr.views.CustomFontsButtonView;
import com.renlaro.rider.ebirr.views.CustomFontsEditText;
import com.renlaro.rider.ebirr.views.TextViewCustomFonts;
import com.google.gson.Gson;
import com.google.android.gms.vision.barcode.Barcode;

import qr.QrPayload;
import timber.log.Timber;

import dialogs.DialogHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import session.MerchantItem;

import util.AppLog;

import network.ApiRequest;

public class EbirrCashoutActivity extends BaseActivity
{
    private ArrayList<MerchantItem> agentList;

    private TextViewCustomFonts accountIdView;

    private CustomFontsEditText agentIdField;
    private CustomFontsEditText agentNameField;
    private CustomFontsEditText amountField;

    private CustomFontsButtonView verifyAgentButton;
    private CustomFontsButtonView submitButton;

    private ImageView qrCodeImageView;

    /**
     * This is epoch seconds, recomputed before each request is built. For example,
     * 1700000000123 ms gives "1700000000" and requestId "R1700000000".
     */
    Long timestampSeconds = System.currentTimeMillis()/ 1000;
    /**
     * Kept in step with timestampSeconds, and both request builders put it into requestId and
     * timestamp.
     */
    String timestampText = timestampSeconds.toString();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebirr_cashout);

        // Every view the handlers use is bound here, and onClick, onResponse and validateInputs
        // assume these lookups found views in activity_ebirr_cashout.
        accountIdView = (TextViewCustomFonts) findViewById(R.id.textview_accountid);
        agentIdField = (CustomFontsEditText) findViewById(R.id.edttext_agentid);
        agentNameField = (CustomFontsEditText) findViewById(R.id.editText_agentName);
        amountField = (CustomFontsEditText) findViewById(R.id.edittext_amount);
        verifyAgentButton = (CustomFontsButtonView) findViewById(R.id.button_verifyAgent);
        submitButton = (CustomFontsButtonView) findViewById(R.id.button_submit);
        qrCodeImageView = (ImageView) findViewById(R.id.readQRCode_ImgView);

        // The activity handles all three clicks itself, and onClick tells them apart by view id.
        qrCodeImageView.setOnClickListener(this);
        verifyAgentButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        agentList = new ArrayList<>();

        // The subscription id is what the screen shows, but the withdrawal request sends the
        // session account id, not this text.
        accountIdView.setText(AppSession.getSubscriptionId());

        initToolbar();

        setToolbarTitle(getResources().getString(R.string.cash_out));

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Done on every resume, so this activity keeps receiving network and approval callbacks
        // each time it returns to the front.
        setNetworkListener(this);
        registerApprovalListener(this);
    }

    @Override
    public void setLoading(boolean isVisible)
    {
        // True shows the loading view and false hides it, and the early return keeps the two calls
        // exclusive.
        if (isVisible)
        {
            showLoading();
            return;
        }
        hideLoading();
    }

    /**
     * Builds the GetReceiverInfo envelope for the given agent id, sent as subPartnerUID, and posts
     * it to getPartnerInfoByUID under code 938. The nesting runs request, serviceInfo,
     * requestAttributes, then the two location blocks, with systemInfo and timestamp at the top
     * level. If building throws a JSONException, it is logged and nothing is sent, so no progress
     * dialog appears.
     */
    private void requestPartnerInfo(String accountId){
        JSONObject systemInfo = new JSONObject();
        JSONObject request = new JSONObject();
        JSONObject requestAttributes = new JSONObject();
        JSONObject serviceInfo = new JSONObject();
        JSONObject locationInformation = new JSONObject();
        JSONObject recieverlocationInformation = new JSONObject();

        try{
            // Refreshed here so the id matches this send: a send at 1700000005 s gives requestId
            // R1700000005, and two sends within the same second share an id.
            timestampSeconds = System.currentTimeMillis()/ 1000;
            timestampText = timestampSeconds.toString();
            request.accumulate("requestId", "R" + timestampText);
            request.accumulate("schemaVersion", "1.0");

            // Each object is new per call, so accumulate just puts each key once; accumulating an
            // existing key again would turn its value into an array.
            requestAttributes.accumulate("channelName", "MobileApp");
            requestAttributes.accumulate("serviceType", "MMT");
            requestAttributes.accumulate("sessionId", AppSession.getSessionId());
            requestAttributes.accumulate("subscriptionId", AppSession.getSubscriptionId());
            requestAttributes.accumulate("subPartnerUID", accountId);
            requestAttributes.accumulate("IMSI", null);
            requestAttributes.accumulate("customerId", AppSession.getCustomerId());
            requestAttributes.accumulate("deviceId", "");
            requestAttributes.accumulate("deviceIdType", null);

            locationInformation.accumulate("cellid", "");
            locationInformation.accumulate("ipAddress", "");
            locationInformation.accumulate("countryName", null);
            locationInformation.accumulate("ip", "");
            locationInformation.accumulate("LACId", "");
            locationInformation.accumulate("latitude", "");
            // The sender block uses 4 for locationInfoType and locationType, while the receiver
            // block below uses 0; the other location fields are sent empty.
            locationInformation.accumulate("locationInfoType", 4);
            locationInformation.accumulate("locationType", 4);
            locationInformation.accumulate("longitude", "");
            locationInformation.accumulate("MAC", "");
            locationInformation.accumulate("MCC", "");
            locationInformation.accumulate("MNC", "");

            recieverlocationInformation.accumulate("cellid", "");
            recieverlocationInformation.accumulate("ipAddress", "");
            recieverlocationInformation.accumulate("countryName", "");
            recieverlocationInformation.accumulate("ip", "");
            recieverlocationInformation.accumulate("LACId", "");
            recieverlocationInformation.accumulate("latitude", "");
            recieverlocationInformation.accumulate("locationInfoType", 0);
            recieverlocationInformation.accumulate("locationType", 0);
            recieverlocationInformation.accumulate("longitude", "");
            recieverlocationInformation.accumulate("MAC", "");
            recieverlocationInformation.accumulate("MCC", "");
            recieverlocationInformation.accumulate("MNC", "");

            requestAttributes.accumulate("locationInformation", locationInformation);
            requestAttributes.accumulate("recieverlocationInformation", recieverlocationInformation);
            requestAttributes.accumulate("serviceHeader", null);
            requestAttributes.accumulate("userType", "CUSTOMER");

            serviceInfo.accumulate("requestAttributes", requestAttributes);
            serviceInfo.accumulate("serviceCode", "XXXX");
            serviceInfo.accumulate("serviceName", "GetReceiverInfo");

            request.accumulate("serviceInfo", serviceInfo);

            systemInfo.accumulate("systemId", null);
            systemInfo.accumulate("systemSecret", null);
            request.accumulate("systemInfo", systemInfo);

            request.accumulate("timestamp", String.valueOf(timestampText));

            // Request code 938 routes the reply to the partner-info branch of onResponse, which
            // hides the progress dialog shown next.
            new ApiRequest(this, AppSession.getBaseUrl() + "getPartnerInfoByUID", request, 938, this, "POST");
            DialogHelper.showProgress(this);

        }
        catch(JSONException e)
        {
            AppLog.handleException("Safari_exception", e);
        }
    }

    /**
     * Checks the agent id, then the amount, and stops at the first empty one, focusing that field
     * and showing a single toast. It returns true only when both have text. The agent id is
     * trimmed before its check but the amount is not, so an amount made only of spaces passes.
     */
    private boolean validateInputs()
    {
        String errMsg = null;
        if (TextUtils.isEmpty(agentIdField.getText().toString().trim()))
        {
            errMsg = getString(R.string.this_field_required);
            agentIdField.requestFocus();

        } else if (TextUtils.isEmpty(amountField.getText().toString()))
        {
            errMsg = getString(R.string.text_plz_enter_amount);
            amountField.requestFocus();
        }

        if (errMsg != null) {
            Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * Builds the CustomerWithdrawMoney envelope and posts it to customerWithdrawMoney under code
     * 939. It keeps the outer layout of requestPartnerInfo, but requestAttributes carries
     * accountId, agentId and amount, and serviceHeader is a filled object instead of null. The
     * amount is sent as the raw field text, with no parsing or formatting on this side.
     */
    private void requestWithdrawal(String agentId, String amount)
    {
        JSONObject systemInfo = new JSONObject();
        JSONObject request = new JSONObject();
        JSONObject requestAttributes = new JSONObject();
        JSONObject serviceInfo = new JSONObject();
        JSONObject locationInformation = new JSONObject();
        JSONObject recieverlocationInformation = new JSONObject();
        JSONObject serviceHeader = new JSONObject();

        try{
            timestampSeconds = System.currentTimeMillis()/ 1000;
            timestampText = timestampSeconds.toString();
            request.accumulate("requestId", "R" + timestampText);
            request.accumulate("schemaVersion", "1.0");

            requestAttributes.accumulate("channelName", "MobileApp");
            requestAttributes.accumulate("serviceType", "MMT");
            requestAttributes.accumulate("sessionId", AppSession.getSessionId());
            requestAttributes.accumulate("subscriptionId", AppSession.getSubscriptionId());
            // The account id comes from the session, not from the subscription id shown on screen.
            requestAttributes.accumulate("accountId", AppSession.getAccountId());
            requestAttributes.accumulate("agentId", agentId);
            requestAttributes.accumulate("amount", amount);
            requestAttributes.accumulate("customerId", AppSession.getCustomerId());
            requestAttributes.accumulate("deviceId", "");

            locationInformation.accumulate("cellid", "");
            locationInformation.accumulate("ipAddress", "");
            locationInformation.accumulate("countryName", null);
            locationInformation.accumulate("ip", "");
            locationInformation.accumulate("LACId", "");
            locationInformation.accumulate("latitude", "");
            locationInformation.accumulate("locationInfoType", 4);
            locationInformation.accumulate("locationType", 4);
            locationInformation.accumulate("longitude", "");
            // The location keys here are lowercase mac, mcc and mnc, where requestPartnerInfo
            // sends them in upper case.
            locationInformation.accumulate("mac", "");
            locationInformation.accumulate("mcc", "");
            locationInformation.accumulate("mnc", "");

            recieverlocationInformation.accumulate("cellid", "");
            recieverlocationInformation.accumulate("ipAddress", "");
            recieverlocationInformation.accumulate("countryName", "");
            recieverlocationInformation.accumulate("ip", "");
            recieverlocationInformation.accumulate("LACId", "");
            recieverlocationInformation.accumulate("latitude", "");
            recieverlocationInformation.accumulate("locationInfoType", 0);
            recieverlocationInformation.accumulate("locationType", 0);
            recieverlocationInformation.accumulate("longitude", "");
            recieverlocationInformation.accumulate("mac", "");
            recieverlocationInformation.accumulate("mcc", "");
            recieverlocationInformation.accumulate("mnc", "");

            // Service-Code and Service-Name repeat the serviceCode and serviceName set on
            // serviceInfo below. Flags are typed as shown, some numbers and some strings, and the
            // JSON keeps each type.
            serviceHeader.accumulate("Account-Id", AppSession.getAccountId());
            serviceHeader.accumulate("Authorization-Required", 1);
            serviceHeader.accumulate("Charging-Required", 0);
            serviceHeader.accumulate("Is-Multi-Currency-Enabled", "0");
            serviceHeader.accumulate("Product-Id", 96);
            serviceHeader.accumulate("Service-Code", "0011");
            serviceHeader.accumulate("Service-Id", 11);
            serviceHeader.accumulate("Service-Name", "CustomerWithdrawMoney");
            serviceHeader.accumulate("Valid-For-Unverified-Subs", "1");

            requestAttributes.accumulate("locationInformation", locationInformation);
            requestAttributes.accumulate("recieverlocationInformation", recieverlocationInformation);
            requestAttributes.accumulate("serviceHeader", serviceHeader);
            requestAttributes.accumulate("userType", "CUSTOMER");

            serviceInfo.accumulate("requestAttributes", requestAttributes);
            serviceInfo.accumulate("serviceCode", "0011");
            serviceInfo.accumulate("serviceName", "CustomerWithdrawMoney");

            request.accumulate("serviceInfo", serviceInfo);

            systemInfo.accumulate("systemId", null);
            systemInfo.accumulate("systemSecret", null);
            request.accumulate("systemInfo", systemInfo);
            request.accumulate("timestamp", String.valueOf(timestampText));


            // Code 939 routes the reply to the withdrawal branch of onResponse.
            new ApiRequest(this, AppSession.getBaseUrl() + "customerWithdrawMoney", request, 939, this, "POST");
            DialogHelper.showProgress(this);
        }
        catch(JSONException e){
            AppLog.handleException("Safari_exception", e);
        }

    }

    /**
     * Both branches read serviceInfo.responseAttributes.resultCode and replyMessage. Code 2001
     * takes the success path, 4005, 4001 and 7777 show a warning, and any other code shows an
     * error, each with the server message. A reply that is not JSON, or lacks any of those keys,
     * throws JSONException and shows a generic error. A non-empty reply with any other request
     * code matches neither branch and is ignored.
     */
    @Override
    public void onResponse(String responseJson, int requestCode) {
        // Empty or null replies hide the progress and are dropped before any parsing.
        if (TextUtils.isEmpty(responseJson)) { DialogHelper.hideProgress(); return; }

        if (requestCode == 938) {
            JSONObject objReceiveResponse = null;
            JSONObject objResponseAttributes = null;
            JSONObject objServiceInfo = null;
            JSONObject objPartnerInfo = null;

            AppLog.log("getPartnerInfoByUID", responseJson);

            try {
                // The progress and any open dialog are cleared before parsing, so they are gone
                // even when parsing throws.
                DialogHelper.hideProgress();
                DialogHelper.dismissDialog();

                objReceiveResponse = new JSONObject(responseJson);
                objServiceInfo = objReceiveResponse.getJSONObject("serviceInfo");
                objResponseAttributes = objServiceInfo.getJSONObject("responseAttributes");

                String resultCode = objResponseAttributes.getString("resultCode");
                String replyMessage = objResponseAttributes.getString("replyMessage");

                // For example,
                // {"serviceInfo":{"responseAttributes":{"resultCode":"2001","replyMessage":"OK","PartnerInfo":{"NAME":"A"}}}}
                // puts A in the agent name field and enables the amount field.
                if (resultCode.equals("2001")) {
                    // Success
                    objPartnerInfo = objResponseAttributes.getJSONObject("PartnerInfo");
                    // A 2001 reply without PartnerInfo or NAME throws here and falls to the
                    // generic error, leaving the name field as it was.
                    agentNameField.setText(objPartnerInfo.getString("NAME"));
                    amountField.setEnabled(true);
                } else if (resultCode.equals("4005") || resultCode.equals("4001") || resultCode.equals("7777")) {
                    DialogHelper.hideProgress();
                    DialogHelper.showWarning(this, replyMessage);
                } else {
                    DialogHelper.hideProgress();
                    DialogHelper.showError(this, replyMessage);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                DialogHelper.showError(this, getString(R.string.base_something_went_wrong));
            }

        } else if (requestCode == 939) {
            JSONObject objReceiveResponse = null;
            JSONObject objResponseAttributes = null;
            JSONObject objServiceInfo = null;

            AppLog.log("customerWithdrawMoney", responseJson);
            try {
                DialogHelper.hideProgress();
                DialogHelper.dismissDialog();

                objReceiveResponse = new JSONObject(responseJson);
                objServiceInfo = objReceiveResponse.getJSONObject("serviceInfo");
                objResponseAttributes = objServiceInfo.getJSONObject("responseAttributes");

                String resultCode = objResponseAttributes.getString("resultCode");
                String replyMessage = objResponseAttributes.getString("replyMessage");

                // On success the server message goes into the success dialog, and the form fields
                // keep what was entered.
                if (resultCode.equals("2001")) {
                    // Success
                    DialogHelper.showSuccess(this,replyMessage);
                } else if (resultCode.equals("4005") || resultCode.equals("4001") || resultCode.equals("7777")) {
                    DialogHelper.hideProgress();
                    DialogHelper.showWarning(this, replyMessage);
                } else {
                    DialogHelper.hideProgress();
                    DialogHelper.showError(this, replyMessage);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                DialogHelper.showError(this, getString(R.string.base_something_went_wrong));
            }
        }
    }

    @Override
    public void setProgressVisible(boolean isBusy)
    {
        // True shows the progress view and false hides it.
        if (isBusy)
        {
            showProgressView();
            return;
        }
        hideProgressView();
    }

    /**
     * These callbacks just forward to the base activity's network dialog, empty view and back
     * handling.
     */
    @Override
    public void showNetworkError()
    {
        showInternetDialog();
    }

    @Override
    public void showEmptyState()
    {
        showEmptyView();
    }

    @Override
    public void onBackNavigation()
    {
        onBackPressed();
    }

	/**
	 * Only code 9001 from startBarcodeScanner is handled here, and every other code goes to the
	 * superclass. A scan is used only when resultCode is 0 and data is present. Gson parses the
	 * raw value as a QrPayload. When its encryption flag is anything but "1", the payload is
	 * validated and its merchant id becomes the agent id; with flag "1" the field is left
	 * unchanged.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 9001)
        {
            if (resultCode == 0)
            {
                if (data != null) {
                    Barcode barcode = (Barcode) data.getParcelableExtra("Barcode");
                    Timber.d("Barcode read: %s", barcode.rawValue);

                    try {
                        QrPayload qrPayload = new Gson().fromJson(barcode.rawValue, QrPayload.class);
                        if(!qrPayload.getEncryptionFlag().equals("1")) {
                            // A plain code carries the agent's id
                            qrPayload.validate();
                            agentIdField.setText(qrPayload.getMerchantId());
                            return;
                        }
                        Timber.d("Encrypted QR is not supported yet");
                        return;
                    }
                    catch (Exception e)
                    {
                        // Malformed JSON, a null payload from an empty value, a missing flag or a
                        // validate() that throws all end here: the error is logged and the agent
                        // id stays as it was.
                        Timber.e(e);
                    }
                } else {
                    Timber.w(getString(R.string.merchant_barcode_error));
                }
            } else
            {
                Timber.w("Barcode failed");
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Opens the scanner with auto focus requested, and 9001 here must match the check in
     * onActivityResult.
     */
    private void startBarcodeScanner()
    {
        Intent i = new Intent(this, CaptureBarCodeActivity.class);
        i.putExtra("AutoFocus", true);

        startActivityForResult(i, 9001);
    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Applied after super, so the closing screen uses the slide-in-left and slide-out-right
        // animations.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.button_verifyAgent:
                try
                {
                    // Only an empty string is rejected here, so an id made of spaces is sent. The
                    // error shows on the field rather than as a toast, and any exception while
                    // reading or sending is logged.
                    String accountId = agentIdField.getText().toString();
                    if (accountId.isEmpty())
                    {
                        agentIdField.setError(getString(R.string.this_field_required));
                        return;
                    }
                    requestPartnerInfo(accountId);
                }
                catch (Exception e)
                {
                    Timber.e(e);
                }
                break;

            case R.id.button_submit:
                // Submit sends the current field texts once validateInputs passes, and it does not
                // check that a verify succeeded first.
                if (validateInputs())
                {
                    requestWithdrawal(agentIdField.getText().toString(), amountField.getText().toString());
                }
                break;

            case R.id.readQRCode_ImgView:
                startBarcodeScanner();
                break;
        }
    }
}
