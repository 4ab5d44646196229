/*
 * Runs a peer-to-peer money transfer screen. The receiver's number comes from typing, a contact
 * pick or a scanned QR code, and a lookup request then fetches the receiver's name before a
 * transfer request is sent. Both requests are JSON bodies built from AppSession values and posted
 * through ApiRequest. onResponse routes the replies by service id: 937 for the lookup and 936 for
 * the transfer. The lookup stores receiverName and receiverLookupNumber, which submit checks
 * before showing the confirm dialog. Request codes 5, 10 and 9001 connect the contacts permission,
 * the contact picker and the scanner to their result callbacks.
 */
package com.renlaro.rider.ebirr;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renlaro.rider.BaseActivity;
import com.renlaro.rider.R;
import com.renlaro.rider.components.PermissionDialog;
import com.renlaro.rider.ebirr.barcode.CaptureBarCodeActivity;
import com.renlaro.rider.ebirr.views.ButtonCustomFonts;
import com.renlaro.rider.ebirr.views.EditTextCustomFonts;
import com.renlaro.rider.ebirr.views.TextViewCustomFonts;
import com.google.gson.Gson;

import qr.QrPayload;

import dialogs.DialogHelper;

import java.util.ArrayList;

import timber.log.Timber;

import network.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.vision.barcode.Barcode;

import session.MerchantItem;

import util.AppLog;
import util.AppUtils;

/**
 * Acts as the click listener for the screen's buttons and image views and receives API replies in
 * onResponse. It also handles the BaseActivity callbacks for connectivity, location, retry, error
 * and back navigation.
 */
public class EbirrSendMoneyActivity extends BaseActivity {
    /**
     * Seconds since the epoch, recomputed before each request is built. A request uses it as "R"
     * plus that value for requestId and as the timestamp.
     */
    Long requestTimeSeconds = System.currentTimeMillis() / 1000L;
    /**
     * String form of requestTimeSeconds. Both request builders reassign the two fields together,
     * so one request's requestId and timestamp carry the same value. For example, 42 seconds gives
     * requestId "R42" and timestamp "42".
     */
    String requestTimestamp = requestTimeSeconds.toString();
    /**
     * Holds the rationale dialog that is currently shown, so a second one is not stacked on top of
     * it.
     */
    private PermissionDialog permissionDialog;
    private ArrayList<MerchantItem> receivers;
    private TextViewCustomFonts accountIdTextView;
    private EditTextCustomFonts descriptionEditText, numberEditText, receiverNameEditText, amountEditText;
    private ButtonCustomFonts receiverInfoButton, submitButton;
    private ImageView readQrImageView, addUserImageView;
    /**
     * Receiver name from the last successful lookup. It is set to null when a lookup starts, so a
     * pending or failed lookup leaves nothing for submit to confirm against.
     */
    private String receiverName;
    /**
     * Number sent in the most recent lookup. Submit compares it with the number field to detect an
     * edit made after the lookup.
     */
    private String receiverLookupNumber;


    /**
     * When READ_CONTACTS is missing, asks for it with request code 5, and the answer arrives in
     * onRequestPermissionsResult. Otherwise opens the picker at once with code 10.
     */
    private void requestContactsPermission() {
        if (ContextCompat.checkSelfPermission(EbirrSendMoneyActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(EbirrSendMoneyActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 5);
        } else {
            openContactPicker(10);
        }
    }

    private void openContactPicker(int requestId) {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // Intent.setType clears the data URI set in the constructor. The picker is therefore
        // chosen by the phone content type alone, and the result URI points at a phone entry whose
        // NUMBER column onActivityResult reads.
        contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(contactPickerIntent, requestId);
    }

    /**
     * Reads only the first result because only one permission was asked for. On denial, the
     * rationale dialog is shown if the system still allows a rationale; otherwise the settings
     * dialog opens with the same code 5 that onActivityResult checks.
     */
    private void onContactsPermissionResult(int[] grantResults) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openContactPicker(10);
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                showContactsPermissionRationale();
            } else {
                showPermissionSettingsDialog(5);
            }
        }
    }


    /**
     * Clears the old name, records the number being looked up, and posts a GetReceiverInfo body.
     * The reply comes back to onResponse under id 937, and its success branch fills receiverName
     * again.
     */
    private void requestReceiverInfo(String receiverSubscriberId) {
        receiverName = null;
        receiverLookupNumber = receiverSubscriberId;
        JSONObject request = new JSONObject();
        JSONObject locationInformation = new JSONObject();
        JSONObject recieverlocationInformation = new JSONObject();
        JSONObject requestAttributes = new JSONObject();
        JSONObject serviceInfo = new JSONObject();
        JSONObject systemInfo = new JSONObject();
        try {
            // The clock is read again here so each request gets its own requestId instead of the
            // value from when the activity was created.
            requestTimeSeconds = System.currentTimeMillis() / 1000L;
            requestTimestamp = requestTimeSeconds.toString();
            request.accumulate("requestId", "R" + requestTimestamp);
            request.accumulate("schemaVersion", "1.0");

            //requestAttributes
            requestAttributes.accumulate("channelName", "MobileApp");
            // On Android's org.json, accumulating null for a new key goes through put, which drops
            // the key, so the null entries here do not appear in the body. accumulate differs from
            // put only when a key repeats; each key is added once, so every value stays a single
            // value.
            requestAttributes.accumulate("deviceIdType", null);
            requestAttributes.accumulate("serviceType", "MMT");
            requestAttributes.accumulate("sessionId", AppSession.getSessionId());
            requestAttributes.accumulate("subscriptionId", AppSession.getSubscriptionId());
            requestAttributes.accumulate("accLocPartnerId", null);
            requestAttributes.accumulate("accountId", AppSession.getAccountId());
            requestAttributes.accumulate("beneficiaryBankAccountNumber", null);
            requestAttributes.accumulate("branchCode", null);
            requestAttributes.accumulate("isInterconnected", null);
            requestAttributes.accumulate("partnerUID", null);
            requestAttributes.accumulate("receiverMobile", receiverSubscriberId);
            requestAttributes.accumulate("IMSI", null);
            requestAttributes.accumulate("customerId", AppSession.getCustomerId());
            requestAttributes.accumulate("deviceId", "");


            //locationInfo
            locationInformation.accumulate("cellid", "");
            locationInformation.accumulate("ipAddress", "");
            locationInformation.accumulate("countryName", null);
            locationInformation.accumulate("ip", "");
            locationInformation.accumulate("LACId", "");
            locationInformation.accumulate("latitude", "");
            locationInformation.accumulate("locationInfoType", 4);
            locationInformation.accumulate("locationType", 4);
            locationInformation.accumulate("longitude", "");
            locationInformation.accumulate("MAC", "");
            locationInformation.accumulate("MCC", "");
            locationInformation.accumulate("MNC", "");

            //reciever location information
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

            //nested objects and service info
            requestAttributes.accumulate("locationInformation", locationInformation);
            requestAttributes.accumulate("recieverlocationInformation", recieverlocationInformation);
            // The lookup sends no service header, unlike the transfer body, which builds a full
            // one.
            requestAttributes.accumulate("serviceHeader", null);
            requestAttributes.accumulate("userType", "CUSTOMER");
            serviceInfo.accumulate("requestAttributes", requestAttributes);
            serviceInfo.accumulate("serviceCode", "0000");
            serviceInfo.accumulate("serviceName", "GetReceiverInfo");
            request.accumulate("serviceInfo", serviceInfo);

            //System info
            systemInfo.accumulate("systemId", null);
            systemInfo.accumulate("systemSecret", null);
            request.accumulate("systemInfo", systemInfo);
            request.accumulate("timestamp", String.valueOf(requestTimestamp));

            // Id 937 is what onResponse matches to send this reply to the lookup branch.
            new ApiRequest(this, AppSession.getBaseUrl() + "getInterNetWorkReceiverInformation", request, 937, this, "POST");
            // The loader shown here is hidden by every path of onResponse, including the
            // empty-reply and parse-failure paths.
            DialogHelper.showProgress(this);
        } catch (JSONException e) {
            AppLog.handleException("Safari_exception", e);
        }
    }

    /**
     * Checks the number first and the amount second, so only the first problem is reported: its
     * field gets focus and its message appears in a toast. The number is trimmed before the check
     * and the amount is not. Returns true only when both fields hold text.
     */
    private boolean validateTransferForm() {
        String errorMessage = null;
        if (TextUtils.isEmpty(numberEditText.getText().toString().trim())) {
            errorMessage = getString(R.string.msg_enter_number);
            numberEditText.requestFocus();
        } else if (TextUtils.isEmpty(amountEditText.getText().toString())) {
            errorMessage = getString(R.string.text_plz_enter_amount);
            amountEditText.requestFocus();

        }
        if (errorMessage != null) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
        return errorMessage == null;
    }

    /**
     * Reads the three fields when OK is pressed, not when the dialog opened, then closes the
     * dialog before the transfer request is built.
     */
    private void onConfirmTransferClick(Dialog dialog, View v) {
        dialog.dismiss();
        sendP2pTransfer(descriptionEditText.getText().toString(),numberEditText.getText().toString(),amountEditText.getText().toString());
    }

    /**
     * Static because it needs nothing from the activity; the cancel button uses it to close the
     * confirm dialog without sending.
     */
    private static void dismissDialogClick(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Does nothing while a rationale dialog is already showing. The negative button closes it and
     * hands off to handlePermissionDenied. The positive button asks for READ_CONTACTS again under
     * code 5, so the answer goes back through onRequestPermissionsResult and may show this dialog
     * again.
     */
    private void showContactsPermissionRationale() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        permissionDialog = new PermissionDialog(this,
                getResources().getString(R.string.msg_reason_for_permission_contacts), getString(R.string.text_i_am_sure), getString(R.string.text_re_try)) {
            @Override
            public void onNegativeClick() {
                EbirrSendMoneyActivity.this.dismissPermissionDialog();
                EbirrSendMoneyActivity.this.handlePermissionDenied();
            }

            @Override
            public void onPositiveClick() {
                ActivityCompat.requestPermissions(EbirrSendMoneyActivity.this, new String[]{Manifest.permission.READ_CONTACTS},
                        5);
                EbirrSendMoneyActivity.this.dismissPermissionDialog();

            }
        };
        permissionDialog.show();


    }

    /**
     * Reuses the remittance timer layout as a confirm dialog, replacing its title text with
     * "Confirm". setCancelable(false) stops back presses and outside taps from closing it, so only
     * OK (send) or Cancel (close) end it.
     */
    private void showConfirmTransferDialog(String message) {
        Dialog builder = new Dialog(this);
        builder.setContentView(R.layout.dialog_cash_out_remittance_timer);
        builder.setCancelable(false);
        builder.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        TextView timer_txtView = (TextView) builder.findViewById(R.id.timer_txtView);
        timer_txtView.setText("Confirm");
        TextView displayMsg_txtView = (TextView) builder.findViewById(R.id.displayMsg_txtView);
        Button ok_btn = (Button) builder.findViewById(R.id.ok_btn);
        Button cancel_btn = (Button) builder.findViewById(R.id.cancel_btn);

        displayMsg_txtView.setText(message);
        ok_btn.setOnClickListener(v -> onConfirmTransferClick(builder, v));
        cancel_btn.setOnClickListener(v -> dismissDialogClick(builder, v));

        builder.show();
    }

    /**
     * Builds a P2PFundsTransfer body from the given description, receiver number and amount,
     * passed through as typed strings, plus session values. It posts the body to p2pFundsTransfer
     * under id 936, and onResponse handles the reply.
     */
    private void sendP2pTransfer(String description,String receiverSubscriberId,String txamount) {
        JSONObject request = new JSONObject();
        JSONObject locationInformation = new JSONObject();
        JSONObject recieverlocationInformation = new JSONObject();
        JSONObject requestAttributes = new JSONObject();
        JSONObject serviceInfo = new JSONObject();
        JSONObject systemInfo = new JSONObject();
        JSONObject serviceHeader = new JSONObject();
        try {
            requestTimeSeconds = System.currentTimeMillis() / 1000L;
            requestTimestamp = requestTimeSeconds.toString();
            request.accumulate("requestId", "R" + requestTimestamp);
            request.accumulate("schemaVersion", "1.0");

            //requestAttributes
            requestAttributes.accumulate("channelName", "MobileApp");
            requestAttributes.accumulate("serviceType", "MMT");
            requestAttributes.accumulate("sessionId", AppSession.getSessionId());
            requestAttributes.accumulate("subscriptionId", AppSession.getSubscriptionId());
            requestAttributes.accumulate("accountId", AppSession.getAccountId());
            requestAttributes.accumulate("description", description);
            requestAttributes.accumulate("receiverSubscriptionId", receiverSubscriberId);
            requestAttributes.accumulate("txAmount", txamount);
            requestAttributes.accumulate("customerId", AppSession.getCustomerId());
            requestAttributes.accumulate("deviceId", "");

            //locationInfo
            locationInformation.accumulate("cellid", "");
            locationInformation.accumulate("ipAddress", "");
            locationInformation.accumulate("countryName", null);
            locationInformation.accumulate("ip", "");
            locationInformation.accumulate("LACId", "");
            locationInformation.accumulate("latitude", "");
            locationInformation.accumulate("locationInfoType", 4);
            locationInformation.accumulate("locationType", 4);
            locationInformation.accumulate("longitude", "");
            // This body spells these keys in lower case (mac, mcc, mnc), while the lookup body
            // uses MAC, MCC and MNC. The two bodies are built separately, so changing the keys in
            // one does not change the other.
            locationInformation.accumulate("mac", "");
            locationInformation.accumulate("mcc", "");
            locationInformation.accumulate("mnc", "");

            //reciever location information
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

            //service header
            serviceHeader.accumulate("Account-Id",AppSession.getAccountId());
            serviceHeader.accumulate("Authorization-Required",1);
            serviceHeader.accumulate("Charging-Required",0);
            serviceHeader.accumulate("Is-Multi-Currency-Enabled","0");
            serviceHeader.accumulate("Product-Id",96);
            serviceHeader.accumulate("Service-Code","0006");
            serviceHeader.accumulate("Service-Id",6);
            serviceHeader.accumulate("Service-Name","P2PFundsTransfer");
            serviceHeader.accumulate("Valid-For-Unverified-Subs","1");



            requestAttributes.accumulate("locationInformation", locationInformation);
            requestAttributes.accumulate("recieverlocationInformation", recieverlocationInformation);
            requestAttributes.accumulate("serviceHeader", serviceHeader);
            requestAttributes.accumulate("userType", "CUSTOMER");
            serviceInfo.accumulate("requestAttributes", requestAttributes);
            serviceInfo.accumulate("serviceCode", "0006");
            serviceInfo.accumulate("serviceName", "P2PFundsTransfer");
            request.accumulate("serviceInfo", serviceInfo);

            //System info
            systemInfo.accumulate("systemId", null);
            systemInfo.accumulate("systemSecret", null);
            request.accumulate("systemInfo", systemInfo);
            request.accumulate("timestamp",String.valueOf(requestTimestamp));

            // Id 936 sends this reply to the transfer branch of onResponse.
            new ApiRequest(this,AppSession.getBaseUrl()+"p2pFundsTransfer",request,936,this,"POST");
            DialogHelper.showProgress(this);
        } catch (JSONException e) {
            AppLog.handleException("Safari_exception", e);
        }
    }

    /**
     * The scanner is started for result with code 9001. onActivityResult reads the scan from the
     * "Barcode" extra of the returned intent.
     */
    private void openBarcodeScanner() {
        Intent intent = new Intent(this, CaptureBarCodeActivity.class);
        intent.putExtra("AutoFocus", true);
        startActivityForResult(intent, 9001);
    }

    /**
     * Shows or hides the BaseActivity no-internet dialog to match the new connectivity state.
     */
    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (isConnected) {
            hideInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    /**
     * Both branches read the same envelope: serviceInfo, then responseAttributes, then resultCode
     * and replyMessage. A non-empty reply with any other service id goes to neither branch, and
     * the loader stays as it is.
     */
    @Override
    public void onResponse(String response, int serviceId) {
        // An empty reply is dropped before any branch runs; only the loader is hidden for it.
        if (TextUtils.isEmpty(response)) {
            DialogHelper.hideProgress();
            return;
        }
        // 2001 is the success code. 4005, 4001 and 7777 get a warning dialog with the server's
        // message, every other code an error dialog. A reply missing serviceInfo,
        // responseAttributes, resultCode or replyMessage throws JSONException, which is printed,
        // hides the loader and shows an error.
        if(serviceId==936){
            AppLog.log("p2pFundsTransfer",response);
            try {
                JSONObject respJson = new JSONObject(response);
                JSONObject object = respJson.getJSONObject("serviceInfo");
                object=object.getJSONObject("responseAttributes");
                String resultCode=object.getString("resultCode");
                String replyMessage=object.getString("replyMessage");

                // On success the entered fields are kept as they are; only the loader and any
                // DialogHelper dialog are cleared before the server's message is shown.
                if (resultCode.equals("2001")) {
                    DialogHelper.hideProgress();
                    DialogHelper.dismissDialog();
                    DialogHelper.showSuccess(this, replyMessage);
                } else{
                    DialogHelper.hideProgress();
                    DialogHelper.dismissDialog();
                    if (resultCode.equals("4005") || resultCode.equals("4001") || resultCode.equals("7777")) {

                        DialogHelper.hideProgress();
                        DialogHelper.showWarning(this, replyMessage);
                    } else {
                        DialogHelper.hideProgress();
                        DialogHelper.showError(this, replyMessage);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                DialogHelper.hideProgress();
                DialogHelper.showError(this, getString(R.string.base_something_went_wrong));
            }
        }
        // This check is separate from the 936 check, but the two ids differ, so at most one branch
        // runs for a reply.
        if(serviceId==937){
            AppLog.log("getInterNetWorkReceiverInformation",response);
            try {
                JSONObject respJson = new JSONObject(response);
                JSONObject object = respJson.getJSONObject("serviceInfo");
                object=object.getJSONObject("responseAttributes");
                String resultCode=object.getString("resultCode");
                String replyMessage=object.getString("replyMessage");

                // On success, the receiver object is read before receiverName is set. If
                // ReceiverInfo or NAME is missing, getJSONObject or getString throws first,
                // receiverName stays null, and the catch shows the generic error.
                if (resultCode.equals("2001")) {
                    DialogHelper.hideProgress();
                    DialogHelper.dismissDialog();
                    JSONObject reciverInfo=object.getJSONObject("ReceiverInfo");
                    receiverNameEditText.setText(reciverInfo.getString("NAME"));
                    // Amount and description are enabled only after a successful lookup.
                    amountEditText.setEnabled(true);
                    descriptionEditText.setEnabled(true);

                    // Together with receiverLookupNumber set when the lookup started, this lets
                    // the next submit go straight to the confirm dialog while the number stays
                    // unchanged.
                    receiverName=reciverInfo.getString("NAME");
                } else{
                    DialogHelper.hideProgress();
                    DialogHelper.dismissDialog();
                    // Code 6000 shows the app's own "user does not exist" text instead of the
                    // server's replyMessage.
                    if (resultCode.equals("6000")) {
                        DialogHelper.hideProgress();
                        DialogHelper.showError(this, getResources().getString(R.string.text_user_not_exist));
                    } else if (resultCode.equals("4005") || resultCode.equals("4001") || resultCode.equals("7777")) {
                        DialogHelper.hideProgress();
                        DialogHelper.showWarning(this, replyMessage);
                    } else {
                        DialogHelper.hideProgress();
                        DialogHelper.showError(this, replyMessage);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                DialogHelper.hideProgress();
                DialogHelper.showError(this, getString(R.string.base_something_went_wrong));
            }

        }

    }

    /**
     * Shows or hides the BaseActivity location dialog to match whether location is enabled.
     */
    @Override
    public void onLocationChanged(boolean isEnabled) {
        if (isEnabled) {
            hideLocationDialog();
        } else {
            showLocationDialog();
        }
    }

    /**
     * Retry from the error view reloads the whole screen through BaseActivity.
     */
    @Override
    public void retry() {
        reloadScreen();
    }

    @Override
    public void onErrorDismissed() {
        hideErrorView();
    }

    @Override
    public void onBackNavigation() {
        onBackPressed();
    }


    /**
     * A result is handled if it is RESULT_OK or if the code is 9001 or 5. The contact pick (10) is
     * therefore handled only on RESULT_OK, while scanner and settings returns are checked whatever
     * their result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK || requestCode == 9001 || requestCode == 5) {
            switch (requestCode) {
                // Coming back from the settings screen (code 5, whatever its result) opens the
                // picker if READ_CONTACTS was granted there.
                case 5: // contacts permission
                    // Calling requestContactsPermission with the permission granted goes straight
                    // to openContactPicker(10).
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                        requestContactsPermission();
                    break;
                case 10: // contact picked
                    Uri uri = intent.getData();
                    Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);

                    // Each row with a phone number overwrites the number field, so when there are
                    // several rows the last one wins. A row without a phone number shows the
                    // empty-contact toast.
                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            String c_name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            int hasPhone = Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
                            if (hasPhone > 0) {
                                String phone_no = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                for (int i = 0; i < phone_no.length(); i++) {
                                    // Removes dashes and spaces, and the next line keeps only
                                    // digits and dots. For example, "+1 (23) 4-5" becomes
                                    // "+1(23)45" here and then "12345".
                                    phone_no = phone_no.replace("-", "").replace(" ", "");
                                }
                                numberEditText.setText(phone_no.replaceAll("[^\\d.]", ""));
                            } else {
                                AppUtils.showToast(getResources().getString(R.string.msg_selected_contact_is_empty),this);
                            }
                        }
                    }
                    cursor.close();
                    break;
                case 9001: // barcode scanner
                    if (intent != null) {
                        // CaptureBarCodeActivity returns the scanned code as a parcelable under
                        // the key "Barcode". A null value ends the method without touching the
                        // fields.
                        Barcode barcode = intent.getParcelableExtra("Barcode");
                        if (barcode == null) {
                            Timber.d("BarCode null result returned");
                            return;
                        }
                        Timber.d("Barcode read: %s", barcode.rawValue);
                        try {
                            // The raw QR text is parsed as JSON into a QrPayload. A parse failure,
                            // a null payload, a missing flag or a failed validate() is caught
                            // below and logged, and the number field keeps its old value.
                            QrPayload payload = new Gson().fromJson(barcode.rawValue, QrPayload.class);
                            // A code with encryption flag "1" is only logged; the number field is
                            // not filled.
                            if (payload.getEncryptionFlag().equals("1")) {
                                Timber.d("Encrypted QR is not supported yet");
                            } else {
                                payload.validate();
                                // a plain code carries the receiver's number
                                numberEditText.setText(payload.getMerchantId());
                            }
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                    } else {
                        // A null intent, as when the scanner returns no data, is only logged as a
                        // warning.
                        Timber.w(getString(R.string.merchant_barcode_error));
                    }
                    break;

            }
        }
    }


    /**
     * Applies the slide-left/slide-right animation to the transition after the default back
     * handling closes the screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_user_imageView:
                requestContactsPermission();
                break;
            // An empty number marks the field with an error and sends no request. The text is not
            // trimmed, so only a truly empty field is rejected here.
            case R.id.btn_getrecieverinfo:
                try {
                    String recipientPhoneNumber = numberEditText.getText().toString();
                    if (recipientPhoneNumber.isEmpty()) {
                        numberEditText.setError(getString(R.string.this_field_required));
                    } else {
                       requestReceiverInfo(recipientPhoneNumber);
                    }
                } catch (Exception e) {
                    Timber.e(e);
                }
                break;
            case R.id.button_submit:
                if (validateTransferForm()) {
                    String number = numberEditText.getText().toString();
                    // Submit runs a new lookup instead of confirming when no name is known or the
                    // number was edited after the lookup. For example, looking up 111 and then
                    // changing the field to 112 makes this press look up 112; the next press,
                    // after a successful reply, opens the dialog.
                    if (receiverName == null || !number.equals(receiverLookupNumber)) {
                        requestReceiverInfo(number);
                        break;
                    }
                    // The confirm message is formatted with the amount first and the receiver name
                    // second.
                    showConfirmTransferDialog(getString(R.string.message_merchant_pay_confirm, amountEditText.getText().toString(), receiverName));
                }
                break;
            case R.id.readQRCode_ImgView:
                openBarcodeScanner();
                break;
        }
    }

    /**
     * Binds the views, registers this activity as the click listener for the add-user icon, lookup
     * button, submit button and QR icon, shows the subscription id, and sets up the toolbar.
     * onClick relies on these fields being bound before any click can arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebirr_send_money);
        accountIdTextView = (TextViewCustomFonts) findViewById(R.id.textview_accountid);
        descriptionEditText = (EditTextCustomFonts) findViewById(R.id.edittext_description);
        numberEditText = (EditTextCustomFonts) findViewById(R.id.number_editText);
        receiverNameEditText = (EditTextCustomFonts)findViewById(R.id.edittext_receivername);
        amountEditText = (EditTextCustomFonts) findViewById(R.id.edittext_amount);
        receiverInfoButton = (ButtonCustomFonts) findViewById(R.id.btn_getrecieverinfo);
        addUserImageView = (ImageView) findViewById(R.id.add_user_imageView);
        addUserImageView.setOnClickListener(this);
        submitButton = (ButtonCustomFonts) findViewById(R.id.button_submit);
        receiverInfoButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        readQrImageView = (ImageView) findViewById(R.id.readQRCode_ImgView);
        readQrImageView.setOnClickListener(this);
        receivers = new ArrayList<>();
        accountIdTextView.setText(AppSession.getSubscriptionId());
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.p2p_fund_transfer));
    }


    /**
     * Only code 5 is acted on. An empty results array, which Android gives when a permission
     * request is interrupted, is ignored, because onContactsPermissionResult reads the first
     * element.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length > 0) {
            if (requestCode == 5) {
                onContactsPermissionResult(grantResults);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setNetworkListener(this);
        setNetworkListener(this);
    }
}
