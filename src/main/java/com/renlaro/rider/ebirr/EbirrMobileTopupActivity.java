/*
 * Lets a signed-in user buy airtime for their own number or for another number. It posts a nested
 * JSON recharge request and shows the server's reply in a dialog. The radio buttons change
 * isSelfRecharge, serviceCode, serviceName and serviceId together in onClick, and submitRecharge
 * reads all four when it builds the body, so the selected mode decides both the endpoint and the
 * service header. Pay now runs validateInput before submitRecharge, and onResponse routes each
 * reply by request code 942 or 943. In friend mode the contact icon starts a READ_CONTACTS
 * permission flow under code 5, which ends in a contact pick under code 10; onActivityResult
 * handles that pick and fills the number field.
 */
package com.renlaro.rider.ebirr;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renlaro.rider.BaseActivity;
import com.renlaro.rider.R;
import com.renlaro.rider.components.PermissionDialog;
import com.renlaro.rider.ebirr.views.ButtonCustomFonts;
import com.renlaro.rider.ebirr.views.EditTextCustomFonts;
import com.renlaro.rider.ebirr.views.TextViewCustomFonts;

import dialogs.DialogHelper;

import network.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

import util.AppLog;
import util.AppUtils;

public class EbirrMobileTopupActivity extends BaseActivity {
    private TextViewCustomFonts accountIdTextView;
    private EditTextCustomFonts amountEditText;
    private EditTextCustomFonts numberEditText;
    private RadioButton selfTopUpRadio;
    private RadioButton friendTopUpRadio;
    private ImageView addUserImageView;
    private ButtonCustomFonts payNowButton;
    private PermissionDialog permissionDialog;
    /**
     * Set when the activity is created and refreshed by each submitRecharge call, so every request
     * carries its own requestId suffix and timestamp.
     */
    Long timestampSeconds= System.currentTimeMillis() / 1000;
    String stamp = timestampSeconds.toString();
    /**
     * Starts true to match the self mode that onCreate sets up. onClick is the only place that
     * changes it, and it always changes it together with the three service fields below.
     */
    private boolean isSelfRecharge = true;
    /**
     * These defaults are the self-mode values; friend mode swaps them for 0008,
     * AirtimeFriendRecharge and 8, and submitRecharge copies whichever set is current into both
     * serviceHeader and serviceInfo.
     */
    private String serviceCode = "0007";
    private String serviceName = "AirtimeSelfRecharge";
    private int serviceId = 7;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebirr_mobile_topup);
        accountIdTextView = (TextViewCustomFonts) findViewById(R.id.textview_accountid);
        amountEditText = (EditTextCustomFonts) findViewById(R.id.amount_editTxt);
        numberEditText = (EditTextCustomFonts) findViewById(R.id.number_editText);
        selfTopUpRadio = (RadioButton) findViewById(R.id.self_topUp_radioButton);
        friendTopUpRadio = (RadioButton) findViewById(R.id.friendOther_topUp_radioButton);
        selfTopUpRadio.setOnClickListener(this);
        friendTopUpRadio.setOnClickListener(this);
        payNowButton = (ButtonCustomFonts) findViewById(R.id.payNow_button);
        payNowButton.setOnClickListener(this);
        accountIdTextView.setText(AppSession.getSubscriptionId());
        numberEditText.setText(AppSession.getSubscriptionId());
        numberEditText.setEnabled(false);
        addUserImageView = (ImageView) findViewById(R.id.add_user_imageView);
        addUserImageView.setOnClickListener(this);
        // This must come after setOnClickListener, because registering a listener makes a view
        // clickable again; the icon stays inactive until friend mode is chosen.
        addUserImageView.setClickable(false);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.mobile_top_ups));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            switch (requestCode) {
                case 5:
                    handlePermissionResult(grantResults);
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setNetworkListener(this);
        registerApprovalListener(this);
    }

    /**
     * If READ_CONTACTS is already granted, the picker opens at once. Otherwise the request goes
     * out under code 5, and the user's answer comes back through onRequestPermissionsResult to
     * handlePermissionResult.
     */
    private void requestContactPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 5);
        else {
            pickContact(10);
        }
    }

    /**
     * Setting the Phone content type makes the picker return a phone-number row rather than a
     * whole contact, so onActivityResult can read the NUMBER column from it. Both callers pass 10,
     * which onActivityResult matches.
     */
    private void pickContact(int requestFromContact) {
        Intent contactIntent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
        contactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(contactIntent, requestFromContact);
    }

    /**
     * Reads only the first entry, which matches the single permission requested. On denial, the
     * rationale dialog is shown while Android still allows asking again. Once it no longer does,
     * openAppSettings(5) is called, and on return code 5 in onActivityResult checks the permission
     * again.
     */
    private void handlePermissionResult(int[] grantResults) {
        switch (grantResults[0]) {
            case PackageManager.PERMISSION_GRANTED:
                pickContact(10);
                break;
            case PackageManager.PERMISSION_DENIED:
                // The user denied, check if we can ask permission again
                boolean shouldShowPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS);
                if (shouldShowPermissionRationale) {
                    showPermissionRationale();
                }
                else
                    openAppSettings(5);
        }
    }

    /**
     * The number is checked first, so when both fields are empty only the number message appears
     * and focus moves to the number field. The number is trimmed before its emptiness test while
     * the amount is tested as typed, and neither field is checked for format or range.
     */
    private boolean validateInput() {
        String message = null;

        if (TextUtils.isEmpty(numberEditText.getText().toString().trim())) {
            message = getString(R.string.msg_enter_valid_number);
            numberEditText.requestFocus();
        } else if (TextUtils.isEmpty(amountEditText.getText().toString()))  {
            message = getString(R.string.text_plz_enter_amount);
            amountEditText.requestFocus();
        }

        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Builds a new dialog only when none exists or the last one is no longer showing, so repeated
     * denials never stack dialogs. Retry asks for READ_CONTACTS again under code 5 and then closes
     * the dialog. The other button closes it and passes control to handlePermissionDenied.
     */
    private void showPermissionRationale() {
        if (permissionDialog == null || !permissionDialog.isShowing()) {
            permissionDialog = new PermissionDialog(this, getResources().getString(R.string.msg_reason_for_permission_contacts), getString(R.string.text_i_am_sure), getString(R.string.text_re_try)) {
                @Override
                public void onNegativeClick() {
                    EbirrMobileTopupActivity.this.dismissPermissionDialog();
                    EbirrMobileTopupActivity.this.handlePermissionDenied();
                }

                @Override
                public void onPositiveClick() {
                    ActivityCompat.requestPermissions(EbirrMobileTopupActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 5);
                    EbirrMobileTopupActivity.this.dismissPermissionDialog();
                }
            };
            permissionDialog.show();
        }
    }

    /**
     * requestId and timestamp come from the same fresh seconds value. At 1700000000 seconds, for
     * example, the body carries requestId R1700000000 and timestamp 1700000000. serviceInfo wraps
     * requestAttributes, which holds the sender and receiver location blocks and a serviceHeader
     * filled from the current mode fields.
     */
    private void submitRecharge(String accountNumber, String amount) {
        timestampSeconds = System.currentTimeMillis() / 1000;
        stamp = timestampSeconds.toString();

        JSONObject jsonModel = new JSONObject();
        JSONObject senderLocation =new JSONObject();
        JSONObject receiverLocation =new JSONObject();
        JSONObject serviceHeader =new JSONObject();
        JSONObject requestAttributes =new JSONObject();
        JSONObject serviceInfo =new JSONObject();
        JSONObject systemInfo=new JSONObject();

        try {

            // Each key is added only once per object here, so accumulate behaves like a plain put
            // and never turns a value into an array.
            jsonModel.accumulate("requestId", "R"+stamp);
            jsonModel.accumulate("schemaVersion", "1.0");

            requestAttributes.accumulate("channelName","MobileApp");
            requestAttributes.accumulate("serviceType","MMT");
            requestAttributes.accumulate("sessionId",AppSession.getSessionId());
            requestAttributes.accumulate("subscriptionId",AppSession.getSubscriptionId());
            requestAttributes.accumulate("accountId", AppSession.getAccountId());

            // airtimeAccountId is the number field's text exactly as passed in: the subscription
            // id in self mode, or the typed or picked number in friend mode. The amount is also
            // sent as the raw string the user typed.
            requestAttributes.accumulate("airtimeAccountId",accountNumber);
            requestAttributes.accumulate("airtimeRechargeAmount",amount);
            requestAttributes.accumulate("rechargeTypeId", "1");
            requestAttributes.accumulate("customerId", AppSession.getCustomerId());
            requestAttributes.accumulate("deviceId", "");

            senderLocation.accumulate("cellid", "");
            senderLocation.accumulate("ipAddress", "");
            senderLocation.accumulate("countryName", null);
            senderLocation.accumulate("ip", "");
            senderLocation.accumulate("LACId", "");
            senderLocation.accumulate("latitude", "");
            senderLocation.accumulate("locationInfoType", 4);
            senderLocation.accumulate("locationType", 4);
            senderLocation.accumulate("longitude", "");
            senderLocation.accumulate("MAC", "");
            senderLocation.accumulate("MCC", "");
            senderLocation.accumulate("MNC", "");

            receiverLocation.accumulate("cellid", "");
            receiverLocation.accumulate("ipAddress", "");
            receiverLocation.accumulate("countryName","");
            receiverLocation.accumulate("ip", "");
            receiverLocation.accumulate("LACId", "");
            receiverLocation.accumulate("latitude", "");
            receiverLocation.accumulate("locationInfoType", 0);
            receiverLocation.accumulate("locationType", 0);
            receiverLocation.accumulate("longitude", "");
            receiverLocation.accumulate("MAC", "");
            receiverLocation.accumulate("MCC", "");
            receiverLocation.accumulate("MNC", "");

            serviceHeader.accumulate("Account-Id", AppSession.getAccountId());
            serviceHeader.accumulate("Authorization-Required", 1);
            serviceHeader.accumulate("Charging-Required", 0);
            serviceHeader.accumulate("Is-Multi-Currency-Enabled", "0");
            serviceHeader.accumulate("Product-Id", 96);
            serviceHeader.accumulate("Service-Code", serviceCode);
            serviceHeader.accumulate("Service-Id", serviceId);
            serviceHeader.accumulate("Service-Name", serviceName);
            serviceHeader.accumulate("Valid-For-Unverified-Subs", "1");
            requestAttributes.accumulate("locationInformation",senderLocation);
            requestAttributes.accumulate("recieverlocationInformation", receiverLocation);
            requestAttributes.accumulate("serviceHeader", serviceHeader);
            requestAttributes.accumulate("userType","CUSTOMER");

            serviceInfo.accumulate("serviceCode",serviceCode);
            serviceInfo.accumulate("serviceName",serviceName);
            serviceInfo.accumulate("requestAttributes",requestAttributes);
            jsonModel.accumulate("serviceInfo",serviceInfo);

            systemInfo.accumulate("systemId",null);
            systemInfo.accumulate("systemSecret",null);
            jsonModel.accumulate("systemInfo",systemInfo);
            jsonModel.accumulate("timestamp", String.valueOf(stamp));

            // The mode chooses both the endpoint and the request code, 942 for self and 943 for
            // friend. onResponse uses that code only to pick its log tag; both branches parse the
            // reply the same way.
            if(isSelfRecharge)
            new ApiRequest(this, AppSession.getBaseUrl() + "airtimeSelfRecharge", jsonModel, 942, this, "POST");
            else
            new ApiRequest(this, AppSession.getBaseUrl() + "airtimeFriendRecharge", jsonModel, 943, this, "POST");

            // The progress indicator is hidden in onResponse for every reply, including an empty
            // one or one that fails to parse.
            DialogHelper.showProgress(this);

        } catch (JSONException e) {
            // A JSONException raised while the body is being built skips both the request and the
            // progress dialog, so nothing is left waiting for a reply.
            AppLog.handleException("Safari_exception", e);
        }
    }

    @Override
    public void setLoading(boolean show) {
        if(show)
            showLoading();
        else
            hideLoading();
    }

    @Override
    public void onResponse(String response, int requestCode) {

        // An empty body hides the progress and is dropped before any parsing.
        if (TextUtils.isEmpty(response)) { DialogHelper.hideProgress(); return; }

        JSONObject jsonObject;
        JSONObject serviceInfo;
        JSONObject responceAtributes;
        String resultCode, replyMessage;

        switch (requestCode) {
            case 942:
                AppLog.log("airtimeSelfRecharge", response);
                try {
                    jsonObject = new JSONObject(response);
                    serviceInfo = jsonObject.getJSONObject("serviceInfo");
                    responceAtributes = serviceInfo.getJSONObject("responseAttributes");
                    resultCode = responceAtributes.getString("resultCode");
                    replyMessage = responceAtributes.getString("replyMessage");

                    // getString coerces a number to text, so a numeric 2001 in the JSON matches
                    // this string comparison as well as a quoted one.
                    if (resultCode.equals("2001")) {
                        DialogHelper.hideProgress();
                        DialogHelper.dismissDialog();
                        DialogHelper.showSuccess(this, replyMessage);
                    }
                    else if (resultCode.equals("4005") || resultCode.equals("4001") || resultCode.equals("7777")) {
                        DialogHelper.hideProgress();
                        DialogHelper.dismissDialog();
                        DialogHelper.hideProgress();
                        DialogHelper.showWarning(this, replyMessage);
                    }
                    else{
                        DialogHelper.hideProgress();
                        DialogHelper.dismissDialog();
                        DialogHelper.hideProgress();
                        DialogHelper.showError(this, replyMessage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper.hideProgress();
                    DialogHelper.showError(this, getString(R.string.base_something_went_wrong));
                }
                break;
            case 943:
                AppLog.log("airtimeFriendRecharge", response);
                try {
                    jsonObject = new JSONObject(response);
                    serviceInfo = jsonObject.getJSONObject("serviceInfo");
                    responceAtributes = serviceInfo.getJSONObject("responseAttributes");
                    resultCode = responceAtributes.getString("resultCode");
                    replyMessage = responceAtributes.getString("replyMessage");

                    if (resultCode.equals("2001")) {
                        DialogHelper.hideProgress();
                        DialogHelper.dismissDialog();
                        DialogHelper.showSuccess(this, replyMessage);
                    }
                    else if (resultCode.equals("4005") || resultCode.equals("4001") || resultCode.equals("7777")) {
                        DialogHelper.hideProgress();
                        DialogHelper.dismissDialog();
                        DialogHelper.hideProgress();
                        DialogHelper.showWarning(this, replyMessage);
                    }
                    else{
                        DialogHelper.hideProgress();
                        DialogHelper.dismissDialog();
                        DialogHelper.hideProgress();
                        DialogHelper.showError(this, replyMessage);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper.hideProgress();
                    DialogHelper.showError(this, getString(R.string.base_something_went_wrong));
                }
                break;
        }
    }

    @Override
    public void setProgressVisible(boolean show) {
        if(show)
            showProgressView();
        else
            hideProgressView();
    }

    @Override
    public void retry() {
        reloadScreen();
    }

    @Override
    public void onSessionError() {
        handleSessionError();
    }

    @Override
    public void onBackNavigation() {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK is ignored for the picker; the settings screen is
        // handled whatever result it returns.
        if (resultCode == RESULT_OK || requestCode == 5) {
            switch (requestCode) {
                case 5:
                    // Reopens the flow only if the permission was granted while in settings.
                    // requestContactPermission then goes straight to the picker.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                        requestContactPermission();
                    break;
                case 10:
                    Uri contactData = data.getData();
                    Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
                    // Each row that has a phone number overwrites the field, so the last such row
                    // wins. A row without a number shows a toast instead.
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                            String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
                            if (Integer.parseInt(hasPhone) > 0) {
                                String contactNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                // Dashes and spaces are stripped, and then every character other
                                // than a digit or a dot is removed. For example, +1 555-0100
                                // becomes 15550100.
                                for(int i=0;i<contactNumber.length();i++) {
                                    contactNumber = contactNumber.replace("-", "");
                                    contactNumber = contactNumber.replace(" ", "");
                                }
                                contactNumber = contactNumber.replaceAll("[^\\d.]", "");
                                numberEditText.setText(contactNumber);
                            }else {
                                AppUtils.showToast((getResources().getString(R.string.msg_selected_contact_is_empty)),EbirrMobileTopupActivity.this);
                            }
                        }
                    }
                    // The cursor is closed after reading, whether or not any row came back.
                    cursor.close();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.self_topUp_radioButton:
                isSelfRecharge = true;
                numberEditText.setText(AppSession.getSubscriptionId());
                numberEditText.setEnabled(false);
                serviceCode = "0007";
                serviceName = "AirtimeSelfRecharge";
                serviceId = 7;
                addUserImageView.setClickable(false);
                break;
            case R.id.friendOther_topUp_radioButton:
                isSelfRecharge = false;
                numberEditText.setText("");
                numberEditText.setEnabled(true);
                serviceCode = "0008";
                serviceName = "AirtimeFriendRecharge";
                serviceId = 8;
                addUserImageView.setClickable(true);
                break;
            case R.id.payNow_button:
                //validate the amount and mobile number edit text.
                if (validateInput()) {
                    submitRecharge(numberEditText.getText().toString(), amountEditText.getText().toString());
                }
                break;
            // Self mode sets the icon unclickable, so a touch reaches this case only in friend
            // mode.
            case R.id.add_user_imageView:
                //navigate to the system contact book.
                requestContactPermission();
                break;
        }
    }
}
