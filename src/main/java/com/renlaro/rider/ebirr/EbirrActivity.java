/*
 * Runs the wallet screen: depending on whether a stored session id is empty, it shows either a PIN
 * login form or an account panel with a balance, a payment-option picker and a two-column grid of
 * five actions. Login, balance and registration requests are built as JSON and sent through
 * ApiRequest with this activity as the callback, each carrying an integer tag that onResponse uses
 * to route the reply. State is shared through AppSession: a successful login stores the name,
 * session, subscription, customer and account ids that the balance query later reads. A balance
 * failure with certain result codes clears the session id, which sends the screen back to the
 * login form.
 */
package com.renlaro.rider.ebirr;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.BaseActivity;
import com.renlaro.rider.R;
import com.renlaro.rider.components.ConfirmDialog;
import com.renlaro.rider.components.EbirrRegistrationDialog;
import com.renlaro.rider.components.MessageDialog;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.ebirr.views.ButtonCustomFonts;
import com.renlaro.rider.ebirr.views.CustomFontsEditText;
import com.renlaro.rider.ebirr.views.CustomFontsTextView;
import com.renlaro.rider.ebirr.views.EditTextCustomFonts;
import com.renlaro.rider.ebirr.views.TextViewCustomFonts;
import com.renlaro.rider.mart.models.datamodels.PaymentOptions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dialogs.DialogHelper;
import recycler.OnItemClickListener;
import recycler.RecyclerItemTouchListener;
import models.MenuItem2;
import network.ApiRequest;
import util.AppLog;
import util.AppUtils;
import com.bumptech.glide.Glide;

public class EbirrActivity extends BaseActivity  {
    /**
     * Registration prompt, made visible in onCreate only while AppSession reports an ebirr status
     * of 0 and hidden again after a successful register or login.
     */
    private LinearLayout registerLayout;
    /**
     * Account panel; refreshLoginState keeps it and loginLayout mutually exclusive, so exactly one
     * of the two is visible after each refresh.
     */
    private LinearLayout ebirrLayout;
    private LinearLayout loginLayout;
    /**
     * Backing list for the grid; the order of adds in onCreate fixes which position opens which
     * activity in the click switch.
     */
    private ArrayList<MenuItem2> menuItems;
    private EbirrMenuAdapter ebirrMenuAdapter;
    private RecyclerView ebirrRecyclerView;
    private TextView greetingView;
    private ImageView hideShowIcon;
    /**
     * Balance and shadow debit fields share one transformation method at a time; whether the
     * balance field is masked decides if the eye icon fetches data or hides it.
     */
    private EditTextCustomFonts balanceEditText;
    private EditTextCustomFonts shadowDebitEditText;
    private CustomFontsTextView accountNameView;
    /**
     * Shows the name of the selected payment option; set in onCreate for the first option and
     * again when an option is tapped in the dialog.
     */
    private CustomFontsEditText paymentTypeEditText;
    private EditTextCustomFonts passwordEditText;
    private ButtonCustomFonts loginButton;
    private TextViewCustomFonts registerButton;
    private MessageDialog messageDialog;
    private EbirrRegistrationDialog registerDialog;
    private ConfirmDialog confirmDialog;
    /**
     * The three name fields carry what the user typed in the registration dialog until the
     * register response arrives, when handleRegisterResponse copies them into AppSession.
     */
    private String firstName;
    private String middleName;
    private String lastName;


    /**
     * One list object, filled in onCreate, is passed to every PaymentOptionsAdapter, so selection
     * flags survive closing and reopening the dialog.
     */
    private ArrayList<PaymentOptions> paymentOptions;
    private PaymentOptionsAdapter paymentOptionsAdapter;
    private RecyclerView dialogRecycler;
    private TextView dialogTitleView;
    /**
     * Kept as a field so a second tap while the dialog is showing is ignored and so the cancel
     * button and item clicks can dismiss it.
     */
    private android.app.Dialog listDialog;

    /**
     * Recomputed before each request is built, so a request uses one seconds value in its
     * requestId, sessionId and timestamp. It holds seconds despite its name: 5500 ms / 1000 gives 5.
     */
    Long milliseconds = (System.currentTimeMillis() / 1000); //from 1970
    String requestTimeSeconds = milliseconds.toString();

    /**
     * Sends the user id, session token and three names as a POST with tag 93, which onResponse
     * routes to handleRegisterResponse.
     */
    private void registerEbirrUser(String firstName, String middleName, String lastName) {


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.accumulate("user_id", session.getUserId());
            jsonObject.accumulate("token", session.getSessionToken());
            jsonObject.accumulate("first_name", firstName);
            jsonObject.accumulate("middle_name", middleName);
            jsonObject.accumulate("last_name", lastName);

            // The request is queued before the progress dialog below is shown; the AppUtils dialog
            // used here is removed by handleRegisterResponse or by the empty-body path in
            // onResponse.
            new ApiRequest(this, "https://rider-api.example/register_ebirr_user", jsonObject, 93, this, "POST");
        } catch (JSONException ex) {
            AppLog.handleException("ebirr_exception", ex);
        }
        // This progress dialog is shown even when building the JSON threw, because the catch block
        // only logs.
        AppUtils.showProgressDialog(this, this.getResources().getString(R.string.msg_loading), false, null);
    }

    /**
     * Builds a balance request from the ids a successful login stored in AppSession and posts it
     * to the base URL with tag 940; the reply unmasks the balance fields in onResponse.
     */
    private void requestBalanceQuery(){

        JSONObject jsonObject = new JSONObject();
        JSONObject senderLocation = new JSONObject();
        JSONObject receiverLocation = new JSONObject();
        JSONObject requestAttributes = new JSONObject();
        JSONObject serviceInfo = new JSONObject();
        JSONObject systemInfo = new JSONObject();
        try {

            // Refreshing the seconds here makes requestId and timestamp match: at 12345 seconds
            // they become "R12345" and "12345".
            milliseconds = (System.currentTimeMillis() / 1000);
            requestTimeSeconds = milliseconds.toString();
            jsonObject.accumulate("requestId", "R"+ requestTimeSeconds);
            jsonObject.accumulate("schemaVersion", "1.0");

            requestAttributes.accumulate("channelName", "MobileApp");
            requestAttributes.accumulate("serviceType", "MMT");
            // These four ids come from the login reply (case 934 in onResponse), so this request
            // depends on an earlier successful login in the same stored session.
            requestAttributes.accumulate("sessionId", AppSession.getSessionId());
            requestAttributes.accumulate("subscriptionId", AppSession.getSubscriptionId());
            requestAttributes.accumulate("accountId", AppSession.getAccountId());
            requestAttributes.accumulate("IMSI", null);
            requestAttributes.accumulate("customerId", AppSession.getCustomerId());
            requestAttributes.accumulate("deviceId", getDeviceUniqueId());
            requestAttributes.accumulate("deviceIdType", null);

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
            receiverLocation.accumulate("countryName", "");
            receiverLocation.accumulate("ip", "");
            receiverLocation.accumulate("LACId", "");
            receiverLocation.accumulate("latitude", "");
            receiverLocation.accumulate("locationInfoType", 0);
            receiverLocation.accumulate("locationType", 0);
            receiverLocation.accumulate("longitude", "");
            receiverLocation.accumulate("MAC", "");
            receiverLocation.accumulate("MCC", "");
            receiverLocation.accumulate("MNC", "");

            // The sender and receiver location blocks are nested under requestAttributes, which in
            // turn is nested under serviceInfo next to the service code and name.
            requestAttributes.accumulate("locationInformation", senderLocation);
            requestAttributes.accumulate("recieverlocationInformation", receiverLocation);

            requestAttributes.accumulate("serviceHeader", null);
            requestAttributes.accumulate("userType", "CUSTOMER");

            serviceInfo.accumulate("requestAttributes", requestAttributes);
            serviceInfo.accumulate("serviceCode", "0004");
            serviceInfo.accumulate("serviceName", "BalanceQuery");

            jsonObject.accumulate("serviceInfo", serviceInfo);

            systemInfo.accumulate("systemId", null);
            systemInfo.accumulate("systemSecret", null);
            jsonObject.accumulate("systemInfo", systemInfo);

            jsonObject.accumulate("timestamp", String.valueOf(requestTimeSeconds));



            new ApiRequest(this, AppSession.getBaseUrl() + "balanceQuery", jsonObject, 940, this, "POST");
            // The DialogHelper progress opened here is closed by every branch of case 940 in
            // onResponse, or by the empty-body early return.
            DialogHelper.showProgress(this);
        } catch (JSONException ex) {
            AppLog.handleException("Safari_exception", ex);
        }

    }

    /**
     * Builds a PIN login request and posts it to the base URL with tag 934; the caller passes the
     * trimmed PIN only after validatePin accepted it.
     */
    private void loginEbirr(String pin) {

        JSONObject jsonObject = new JSONObject();
        JSONObject senderLocation = new JSONObject();
        JSONObject receiverLocation = new JSONObject();
        JSONObject requestAttributes = new JSONObject();
        JSONObject serviceInfo = new JSONObject();
        JSONObject systemInfo = new JSONObject();
        try {

            // Fresh seconds per call keep requestId, sessionId and timestamp aligned: at 12345
            // seconds they are "R12345", "MOBILEAPP;12345" and "12345".
            milliseconds = (System.currentTimeMillis() / 1000);
            requestTimeSeconds = milliseconds.toString();
            jsonObject.accumulate("requestId", "R"+requestTimeSeconds);
            jsonObject.accumulate("schemaVersion", "1.0");
            requestAttributes.accumulate("authMode", "pin");
            requestAttributes.accumulate("userPassword", pin);
            // The username and subscriptionId fields below are built from the same expression, so
            // both always carry the same value.
            requestAttributes.accumulate("username", 251+session.getPhone());
            requestAttributes.accumulate("channelName", "MobileApp");
            requestAttributes.accumulate("customerId", "EBIRR_CUSTOMER_ID");
            // The device id is the platform ANDROID_ID from getDeviceUniqueId, the same value the
            // balance query sends.
            requestAttributes.accumulate("deviceId", getDeviceUniqueId());

            senderLocation.accumulate("cellid", "");
            senderLocation.accumulate("ipAddress", "");
            senderLocation.accumulate("lacid", "");
            senderLocation.accumulate("latitude", "");
            senderLocation.accumulate("locationInfoType", "");
            senderLocation.accumulate("locationType", "");
            senderLocation.accumulate("longitude", "");
            senderLocation.accumulate("mac", "");
            senderLocation.accumulate("mcc", "");
            senderLocation.accumulate("mnc", "");

            receiverLocation.accumulate("cellid", "");
            receiverLocation.accumulate("ipAddress", "");
            receiverLocation.accumulate("countryName", "");
            receiverLocation.accumulate("lacid", "");
            receiverLocation.accumulate("latitude", "");
            receiverLocation.accumulate("locationInfoType", "");
            receiverLocation.accumulate("locationType", "");
            receiverLocation.accumulate("longitude", "");
            receiverLocation.accumulate("mac", "");
            receiverLocation.accumulate("mcc", "");
            receiverLocation.accumulate("mnc", "");

            requestAttributes.accumulate("locationInfo", senderLocation);
            requestAttributes.accumulate("recieverLocationInfo", receiverLocation);
            requestAttributes.accumulate("serviceType", "MMT");
            // The session id sent at login is built locally from the request time; the server's
            // session id from the reply replaces it in AppSession for later calls.
            requestAttributes.accumulate("sessionId", "MOBILEAPP;" + requestTimeSeconds);
            requestAttributes.accumulate("subscriptionId",  251+session.getPhone());
            requestAttributes.accumulate("userType", "CUSTOMER");

            serviceInfo.accumulate("requestAttributes", requestAttributes);

            serviceInfo.accumulate("serviceCode", "0101");
            serviceInfo.accumulate("serviceName", "CustomerLogin");

            jsonObject.accumulate("serviceInfo", serviceInfo);

            systemInfo.accumulate("systemId", null);
            systemInfo.accumulate("systemSecret", null);
            jsonObject.accumulate("systemInfo", systemInfo);

            jsonObject.accumulate("timestamp", String.valueOf(requestTimeSeconds));



            // Tag 934 routes the reply to the login branch of onResponse.
            new ApiRequest(this, AppSession.getBaseUrl() + "login", jsonObject, 934, this, "POST");
            DialogHelper.showProgress(this);
        } catch (JSONException ex) {
            AppLog.handleException("Safari_exception", ex);
        }
    }

    /**
     * Handles the reply to the tag 93 request: the progress dialog is removed first, so it goes
     * away even when the body fails to parse.
     */
    private void handleRegisterResponse(String response)  {
        try {
            AppUtils.removeProgressDialog();
            JSONObject jsonObject = new JSONObject(response);

            // getBoolean throws when "success" is absent, so a reply without it lands in the catch
            // and shows no message.
            if (jsonObject.getBoolean("success")) {
                // The names saved are the ones last typed in the registration dialog, held in the
                // activity fields since onPositiveClicked.
                AppSession.setFirstName(firstName);
                AppSession.setMiddleName(middleName);
                AppSession.setLastName(lastName);
                showMessageDialog(getResources().getString(R.string.message_code_101));
                // Status 1 stops onCreate from showing the registration prompt on later visits.
                AppSession.setEbirrStatus(1);

                registerLayout.setVisibility(View.GONE);
            } else {
                // On failure the server's "state" text is shown to the user as is.
                showMessageDialog(jsonObject.getString("state"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only for a non-blank PIN of exactly four characters; otherwise it focuses the
     * PIN field, shows a short toast and returns false.
     */
    private boolean validatePin() {
        String errorMessage = null;

        // Blank or whitespace-only input fails here, because the text is trimmed before the
        // emptiness test.
        if (TextUtils.isEmpty(passwordEditText.getText().toString().trim())) {
            errorMessage = getString(R.string.msg_enter_valid_pin);
            passwordEditText.requestFocus();

        }else if (!TextUtils.isEmpty(passwordEditText.getText().toString())) {
            // The length check is done on the untrimmed text: "1234" passes, while "123" and
            // "12345" fail with the same message as an empty field.
            if (passwordEditText.getText().toString().length() > 4||passwordEditText.getText().toString().length()< 4) {
                errorMessage = getString(R.string.msg_enter_valid_pin);
                passwordEditText.requestFocus();

            }

        }

        if (errorMessage != null) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Feeds the action grid; each cell shows a title and an icon resolved by name from the
     * drawable resources.
     */
    public class EbirrMenuAdapter extends RecyclerView.Adapter<EbirrMenuAdapter.EbirrMenuViewHolder> {

        private ArrayList<MenuItem2> items;
        private EbirrActivity activity;

        public EbirrMenuAdapter(EbirrActivity activity, ArrayList<MenuItem2> items) {

            this.items = items;
            this.activity = activity;
        }

        @Override
        public EbirrMenuAdapter.EbirrMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ebirr_item, parent, false);
            return new EbirrMenuViewHolder(v);
        }

        @Override
        public void onBindViewHolder(EbirrMenuAdapter.EbirrMenuViewHolder holder, int position) {
            MenuItem2 item = items.get(position);
            holder.labelView.setText(item.getTitle());
            // The icon is found by resource name at bind time, so an item's iconName must match a
            // drawable in this package.
            Glide.with(activity).load(getIconId(item.getIconName())).into(holder.iconView);
            // Every label gets the same background colour regardless of the item.
            holder.labelView.setBackgroundColor(activity.getResources().getColor(R.color.colorCoopay));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * getIdentifier looks up the drawable by name at runtime and returns 0 when no resource
         * has that name.
         */
        public int getIconId(String iconName) {
            return activity.getResources().getIdentifier(iconName, "drawable",
                    activity.getPackageName());
        }

        private class EbirrMenuViewHolder extends RecyclerView.ViewHolder {

            ImageView iconView;
            MyFontTextView labelView;
            LinearLayout itemLayout;

            public EbirrMenuViewHolder(View v) {

                super(v);

                iconView = (ImageView) v.findViewById(R.id.ivEbirr);
                labelView = (MyFontTextView) v.findViewById(R.id.tvEbirr);
                itemLayout = (LinearLayout) v.findViewById(R.id.llebirrlist);
            }
        }
    }

    /**
     * Opens a list dialog of payment options bound to the given list, or does nothing when one is
     * already showing, so repeated taps cannot stack dialogs.
     */
    private void showPaymentOptionsDialog(ArrayList<PaymentOptions> paymentOptions) {


        if (listDialog != null && listDialog.isShowing()) {
            return;
        }

        // A new Dialog and adapter are built on each opening; only the list, and the selection
        // flags inside it, carry over between openings.
        listDialog = new Dialog(this);
        listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        listDialog.setContentView(R.layout.dialog_list);

        dialogTitleView = (TextView) listDialog.findViewById(R.id.tvDialogTitle);
        // The title view is hidden, so the dialog shows only the list and the cancel button.
        dialogTitleView.setVisibility(View.GONE);
        dialogRecycler = (RecyclerView) listDialog.findViewById(R.id.rcvDailog);
        dialogRecycler.setLayoutManager(new LinearLayoutManager(this));
        dialogRecycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        paymentOptionsAdapter = new PaymentOptionsAdapter(paymentOptions);
        dialogRecycler.setAdapter(paymentOptionsAdapter);

        listDialog.findViewById(R.id.btncancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listDialog != null) {
                    listDialog.dismiss();
                }
            }
        });

        // The window is stretched to full width with a transparent background so the layout's own
        // shape is what shows, centred on screen.
        WindowManager.LayoutParams layoutParams = listDialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        listDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        listDialog.getWindow().setGravity(Gravity.CENTER);
        listDialog.getWindow().setAttributes(layoutParams);

        listDialog.setCancelable(true);

        if (!listDialog.isShowing()) {
            listDialog.show();
        }
    }

    /**
     * Lists payment options as checkable rows; a row's check mark mirrors the item's selected flag
     * at bind time.
     */
    public class PaymentOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<PaymentOptions> items;

        public PaymentOptionsAdapter(ArrayList<PaymentOptions> items) {

            this.items = items;
        }

        @Override
        public PaymentOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dailog_list, parent, false);
            return new PaymentOptionViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            try {
                // Any exception while binding is caught and printed, so one bad item leaves its
                // row blank instead of stopping the list.
                PaymentOptions branch = items.get(position);
                PaymentOptionViewHolder tempHolder = (PaymentOptionViewHolder) holder;

                tempHolder.nameView.setText(branch.getName());

                // The check state is set in both branches because rows are recycled and could
                // otherwise keep a check from an earlier item.
                if (branch.getSelected()) {
                    tempHolder.nameView.setChecked(true);
                } else {
                    tempHolder.nameView.setChecked(false);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Click handler for a row; the listener sits on the row's LinearLayout, which is why
         * onClick compares against that id.
         */
        protected class PaymentOptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            CheckedTextView nameView;
            LinearLayout itemLayout;

            public PaymentOptionViewHolder(View v) {

                super(v);

                nameView = (CheckedTextView) v.findViewById(R.id.tvDialogItem);
                itemLayout = (LinearLayout) v.findViewById(R.id.llDailogItem);
                itemLayout.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {

                if (v.getId() == R.id.llDailogItem) {
                    // The adapter position is read at click time so it matches the item currently
                    // bound to this row.
                    int positon = getBindingAdapterPosition();

                    // deselect all options, then select the clicked one
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).setSelected(false);
                    }

                    // The chosen option's URL and name are saved in AppSession and its name is
                    // shown in the payment type field, the same steps onCreate applies to the
                    // first option.
                    items.get(positon).setSelected(true);
                    AppSession.setPaymentUrl(items.get(positon).getUrl());
                    AppSession.setPaymentName(items.get(positon).getName());
                    paymentTypeEditText.setText(items.get(positon).getName());

                    // The dialog is closed before the list is refreshed; notifyDataSetChanged
                    // rebinds the rows so only the chosen one shows as checked if the list is seen
                    // again.
                    if (listDialog != null && listDialog.isShowing()) {
                        listDialog.dismiss();
                    }

                    notifyDataSetChanged();

                }
            }
        }

    }

    /**
     * Shows the registration form; on Register it checks the three names, then asks for
     * confirmation, and only a Yes sends registerEbirrUser.
     */
    private void showRegisterDialog() {

        registerDialog = new EbirrRegistrationDialog(this, getResources().getString(R.string.text_register_ebirr), getResources().getString(R.string.text_register),getResources().getString(R.string.text_not_now)) {

            @Override
            public void onPositiveClicked(EditText firstNameEditText, EditText middleNameEditText, EditText lastNameEditText) {
                // The names are stored in the activity fields before validation, so they hold
                // whatever was last typed even when a later check fails.
                firstName = firstNameEditText.getText().toString();
                middleName = middleNameEditText.getText().toString();
                lastName = lastNameEditText.getText().toString();

                // Names are checked in the order first, middle, last; only the first empty one is
                // reported and focused, and the form stays open.
                if (TextUtils.isEmpty(firstName)) {
                    AppUtils.showToast(getString(R.string.msg_enter_name), EbirrActivity.this);
                    firstNameEditText.requestFocus();
                } else if (TextUtils.isEmpty(middleName)) {
                    AppUtils.showToast(getString(R.string.msg_enter_mname), EbirrActivity.this);
                    middleNameEditText.requestFocus();
                } else if (TextUtils.isEmpty(lastName)) {
                    AppUtils.showToast(getString(R.string.msg_enter_lname), EbirrActivity.this);
                    lastNameEditText.requestFocus();
                } else {
                    // The form is closed before the confirmation dialog opens, so a No leaves
                    // neither dialog on screen and the user must start over.
                    registerDialog.dismiss();
                    confirmDialog = new ConfirmDialog(EbirrActivity.this, getResources().getString(R.string.msg_confirmation), getResources().getString(R.string.msg_are_you_sure), getResources().getString(R.string.text_yes), getResources().getString(R.string.text_no), false) {
                        @Override
                        public void onPositiveClick() {

                            confirmDialog.dismiss();
                            // Uses the field values captured above, which handleRegisterResponse
                            // later saves to AppSession on success.
                            registerEbirrUser(firstName, middleName, lastName);

                        }

                        @Override
                        public void onNegativeClick() {
                            confirmDialog.dismiss();
                        }

                    };
                    confirmDialog.show();
                }
            }

            @Override
            public void onNegativeClicked() {
                dismiss();
            }

            @Override
            public void onCloseClicked() {
                dismiss();
                // Closing with the close icon also toggles the soft keyboard, unlike the Not Now
                // path.
                toggleSoftKeyboard();
            }

        };
        registerDialog.show();
    }

    /**
     * Shows a message, reusing an already visible dialog by replacing its text so that two replies
     * in a row do not stack two dialogs.
     */
    private void showMessageDialog(String message) {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.updateMessage(message);
        } else {
            messageDialog = new MessageDialog(this, message, "") {
                @Override
                public void onDoneClicked() {
                    dismissMessageDialog();
                }
            };
            messageDialog.show();
        }
    }

    /**
     * Clearing the reference after dismissing makes the next showMessageDialog call create a fresh
     * dialog.
     */
    private void dismissMessageDialog() {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
            messageDialog = null;
        }
    }

    /**
     * An empty stored session id means logged out and shows the login form; any other value shows
     * the account panel with the stored account name.
     */
    private void refreshLoginState() {
        if (AppSession.getSessionId().equals("")) {
            loginLayout.setVisibility(View.VISIBLE);
            ebirrLayout.setVisibility(View.GONE);

        } else {
            loginLayout.setVisibility(View.GONE);
            ebirrLayout.setVisibility(View.VISIBLE);
            accountNameView.setText(AppSession.getEbirrName());
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    /**
     * Dispatches each response by the tag given when the request was made: 93 register, 934 login,
     * 940 balance. An empty body only hides the progress (register uses the AppUtils dialog) and
     * returns before any handler runs.
     */
    @Override
    public void onResponse(String body, int tag) {

        if (TextUtils.isEmpty(body)) {
            AppUtils.removeProgressDialog();
            DialogHelper.hideProgress();
            return;
        }

        switch (tag) {
            case 93:
                // The raw body is logged before parsing for each tag.
                AppLog.log("register_ebirr_user", body);
                handleRegisterResponse(body);
                break;
            case 934:
                AppLog.log("login_ebirr_response", body);
                try {
                    JSONObject jsonObject = new JSONObject(body);

                    // Both result code and reply message are read from
                    // serviceInfo.responseAttributes; a missing key throws and ends in the catch
                    // block below.
                    JSONObject loginResponse = jsonObject.getJSONObject("serviceInfo").getJSONObject("responseAttributes");

                    String resultCode = loginResponse.getString("resultCode");
                    String replyMessage = loginResponse.getString("replyMessage");

                    // Result code "2001" is the only value that stores login data; any other code
                    // shows the reply message and leaves the session as it was.
                    if (resultCode.equals("2001")) {

                        DialogHelper.hideProgress();
                        // Progress is hidden and any open helper dialog dismissed before the
                        // account data is read, so a parse failure below still reaches the catch
                        // with no spinner left.
                        DialogHelper.dismissDialog();

                        JSONArray accountInformation = loginResponse.getJSONArray("accountInformation");

                        // Only the first entry of accountInformation is used; its accountId is
                        // what requestBalanceQuery later sends.
                        JSONObject accountInfo = accountInformation.getJSONObject(0);


                        String name = loginResponse.getString("name");
                        String subscriptionId = loginResponse.getString("subscriptionId");
                        String sessionId = loginResponse.getString("sessionId");
                        String customerId = loginResponse.getString("customerId");
                        String accountId = accountInfo.getString("accountId");


                        AppSession.setEbirrName(name);
                        AppSession.setSubscriptionId(subscriptionId);
                        // Saving a non-empty server session id here is what makes
                        // refreshLoginState switch from the login form to the account panel.
                        AppSession.setSessionId(sessionId);
                        AppSession.setCustomerId(customerId);
                        AppSession.setAccountId(accountId);
                        AppSession.setEbirrStatus(1);
                        registerLayout.setVisibility(View.GONE);
                        refreshLoginState();


                    } else {
                        DialogHelper.hideProgress();
                        DialogHelper.dismissDialog();
                        // Codes 4005, 4001 and 7777 are shown as errors; every other non-2001 code
                        // is shown through showSuccess with the server's message.
                        if (resultCode.equals("4005") || resultCode.equals("4001") || resultCode.equals("7777")) {
                            DialogHelper.hideProgress();
                            DialogHelper.showError(EbirrActivity.this, replyMessage);
                        }else {
                            DialogHelper.hideProgress();
                            DialogHelper.showSuccess(EbirrActivity.this, replyMessage);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper.hideProgress();
                    // A malformed reply is shown to the user as the parser's exception message.
                    DialogHelper.showError(EbirrActivity.this, e.getMessage());
                }
                break;

            case 940:
                AppLog.log("balanceQuery", body);
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    JSONObject serviceInfo = jsonObject.getJSONObject("serviceInfo").getJSONObject("responseAttributes");
                    String resultCode = serviceInfo.getString("resultCode");
                    String replyMessage = serviceInfo.getString("replyMessage");


                    // On "2001" the balance and shadow debit are prefixed with "ETB" and unmasked,
                    // and the eye icon switches to the visible state; a balance of "250.00" shows
                    // as "ETB250.00".
                    if (resultCode.equals("2001")) {

                        DialogHelper.hideProgress();
                        DialogHelper.dismissDialog();
                        String balance = serviceInfo.getString("currentBalance");
                        balanceEditText.setText("ETB"+balance);

                        String shadowDebit = serviceInfo.getString("shadowDebit");
                        shadowDebitEditText.setText("ETB"+shadowDebit);

                        hideShowIcon.setImageResource(R.drawable.ic_visibility_black);
                        balanceEditText.setTransformationMethod(SingleLineTransformationMethod.getInstance());
                        shadowDebitEditText.setTransformationMethod(SingleLineTransformationMethod.getInstance());

                    } else {
                        DialogHelper.hideProgress();
                        DialogHelper.dismissDialog();
                        // For codes 4005, 4001 and 7777 the stored session id is also cleared, so
                        // refreshLoginState returns the screen to the login form; other codes keep
                        // the session.
                        if (resultCode.equals("4005") || resultCode.equals("4001") || resultCode.equals("7777")) {
                            DialogHelper.hideProgress();
                            DialogHelper.showError(EbirrActivity.this, replyMessage);
                            AppSession.setSessionId("");
                            refreshLoginState();
                        }else {
                            DialogHelper.hideProgress();
                            DialogHelper.showSuccess(EbirrActivity.this, replyMessage);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Balance parse failures are logged under their own tag before the error
                    // dialog is shown.
                    AppLog.log("balanceQuery_", e.getMessage());
                    DialogHelper.hideProgress();
                    DialogHelper.showError(EbirrActivity.this, e.getMessage());
                }
        }
    }

    @Override
    public void setProgressVisible(boolean isBusy) {
        if (isBusy) {
            showProgressView();
        } else {
            hideProgressView();
        }
    }


    @Override
    public void retry() {
        reloadScreen();
    }

    @Override
    public void onCancel() {
        goToPreviousActivity();
    }

    @Override
    public void onBackNavigation() {
        onBackPressed();
    }

    /**
     * Reads the platform ANDROID_ID through Settings.Secure; both the login and balance requests
     * send it as deviceId.
     */
    public String getDeviceUniqueId() {
        return Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-in-left and slide-out-right pair plays the reverse of the transition used when
        // the open methods start a child screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

    @Override
    public void onClick(View v) {
        // One handler serves the register button, the login button and the eye icon, all of which
        // set this activity as their listener in onCreate.
        int id = v.getId();
        if (id == R.id.btnRegisterEbirr) {
            showRegisterDialog();
        } else if (id == R.id.button_login) {
            // The PIN is sent trimmed, and only after validatePin accepts it.
            if(validatePin()){
                loginEbirr(passwordEditText.getText().toString().trim());
            }
        } else if (id == R.id.imageView_hideShow) {
            // A masked balance means the user wants to see it, so a fresh balance is fetched and
            // case 940 unmasks the fields; otherwise both fields are masked again without a
            // request.
            if(balanceEditText.getTransformationMethod() == PasswordTransformationMethod.getInstance()){
                requestBalanceQuery();
            }else{
                hideShowIcon.setImageResource(R.drawable.ic_visibility_off_black);
                balanceEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                shadowDebitEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }

        }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view lookups below must run before refreshLoginState, which reads loginLayout,
        // ebirrLayout and accountNameView.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ebirr);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.ebirr));
        ebirrRecyclerView = (RecyclerView) findViewById(R.id.ebirr_recycler_view);
        greetingView = (TextView) findViewById(R.id.label_user_greeting);
        hideShowIcon = (ImageView) findViewById(R.id.imageView_hideShow);
        balanceEditText = (EditTextCustomFonts) findViewById(R.id.balance_editTxt);
        shadowDebitEditText = (EditTextCustomFonts) findViewById(R.id.shadowDebit_editTxt);
        hideShowIcon.setOnClickListener(this);
        accountNameView = (CustomFontsTextView) findViewById(R.id.tvAccountName);
        paymentTypeEditText = (CustomFontsEditText) findViewById(R.id.payment_type);

        paymentOptions = new ArrayList<>();
        paymentOptions.clear();

        // Fills the list from the payment options stored in AppSession; the list is created first
        // so the parser has a target.
        StatementParser.parsePaymentOptions(AppSession.getPaymentOptions(), paymentOptions);
        int size = paymentOptions.size();
        // With at least one option, the first is preselected and saved to AppSession, so a payment
        // URL and name exist before the user opens the dialog; with none, the field is left empty.
        if (size > 0) {
            for (int i = 0; i < paymentOptions.size(); i++) {
                paymentOptions.get(i).setSelected(false);
            }
            paymentOptions.get(0).setSelected(true);
            AppSession.setPaymentUrl(paymentOptions.get(0).getUrl());
            AppSession.setPaymentName(paymentOptions.get(0).getName());
            paymentTypeEditText.setText(paymentOptions.get(0).getName());
        }
        // Tapping the payment type field opens the option dialog over the same list, so the
        // current selection shows as checked.
        paymentTypeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPaymentOptionsDialog(paymentOptions);

            }
        });


        passwordEditText = (EditTextCustomFonts) findViewById(R.id.password_editTxt);
        loginButton = (ButtonCustomFonts) findViewById(R.id.button_login);
        registerButton = (TextViewCustomFonts) findViewById(R.id.btnRegisterEbirr);
        registerLayout = (LinearLayout) findViewById(R.id.llRegisterEBirr);
        ebirrLayout = (LinearLayout) findViewById(R.id.llebirrfragment);
        loginLayout = (LinearLayout) findViewById(R.id.llebirrloginfragment);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        refreshLoginState();
        // The greeting uses only the text before the first space of the user name: "First Last"
        // gives index 5 and the greeting word followed by "First"; a name with no space is used
        // whole.
        boolean isWelcomeNameTwoWord = ((session.getUserName().indexOf(' ') == -1) ? false : true);
        if (isWelcomeNameTwoWord) {
            int index = session.getUserName().indexOf(' ');
            String tempWelcomeName = session.getUserName().substring(0, index);
            greetingView.setText(AppUtils.getGreeting(this) + " " + tempWelcomeName);
        } else {
            greetingView.setText(AppUtils.getGreeting(this) + " " + session.getUserName());
        }

        // The registration prompt is only ever made visible here, when the stored status is 0;
        // successful register or login responses hide it.
        if (AppSession.getEbirrStatus() == 0) {
            registerLayout.setVisibility(View.VISIBLE);
        }


        menuItems = new ArrayList<>();
        menuItems.clear();
        MenuItem2 sendMoney = new MenuItem2();
        sendMoney.setTitle(getResources().getString(R.string.p2p_fund_transfer));
        sendMoney.setIconName("ic_send_money");
        menuItems.add(sendMoney);


        MenuItem2 cashout = new MenuItem2();
        cashout.setTitle(getResources().getString(R.string.cash_out));
        cashout.setIconName("ic_cashout");
        menuItems.add(cashout);

        MenuItem2 mobileTopup = new MenuItem2();
        mobileTopup.setTitle(getResources().getString(R.string.mobile_top_ups));
        mobileTopup.setIconName("ic_mobile_topup");
        menuItems.add(mobileTopup);

        MenuItem2 merchantPayment = new MenuItem2();
        merchantPayment.setTitle(getResources().getString(R.string.merchant_payments));
        merchantPayment.setIconName("ic_merchant_payment");
        menuItems.add(merchantPayment);

        MenuItem2 miniStatement = new MenuItem2();
        miniStatement.setTitle(getResources().getString(R.string.mini_statement));
        miniStatement.setIconName("ic_mini_statement");
        menuItems.add(miniStatement);

        ebirrMenuAdapter = new EbirrMenuAdapter(this, menuItems);
        // Two columns over five items lays the actions out in three rows, the last holding only
        // the statement entry.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        ebirrRecyclerView.setLayoutManager(mLayoutManager);
        ebirrRecyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(EbirrActivity.this, ebirrRecyclerView, new OnItemClickListener() {

            @Override
            public void onItemClick(View v, int position) {

                // The touched item is flagged and the grid rebound before the matching screen
                // opens.
                menuItems.get(position).selected = true;
                ebirrMenuAdapter.notifyDataSetChanged();
                // Positions follow the order in which items were added above: 0 send money, 1 cash
                // out, 2 top-up, 3 merchant payment, 4 mini statement.
                switch (position) {
                    case 0:
                        openSendMoneyActivity();
                        break;
                    case 1:
                        openCashoutActivity();
                        break;
                    case 2:
                        openMobileTopupActivity();
                        break;
                    case 3:
                        openMerchantPaymentActivity();
                        break;
                    case 4:
                        openStatementActivity();
                        break;
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        ebirrRecyclerView.setAdapter(ebirrMenuAdapter);
    }

    @Override
    protected void onResume() {
        // This activity re-registers as network and approval listener on every resume, so the
        // registration survives returning from a child screen.
        super.onResume();
        setNetworkListener(this);
        registerApprovalListener(this);
    }

    public void openSendMoneyActivity(){
        Intent i =new Intent(this,EbirrSendMoneyActivity.class);
        startActivity(i);
        // Each open method starts its screen with the right-to-left slide, the counterpart of the
        // transition in onBackPressed.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openCashoutActivity(){
        Intent i =new Intent(this,EbirrCashoutActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openMobileTopupActivity(){
        Intent i =new Intent(this,EbirrMobileTopupActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openMerchantPaymentActivity(){
        Intent i =new Intent(this,EbirrMerchantPaymentActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openStatementActivity(){
        Intent i =new Intent(this,EbirrStatementActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }



    @Override
    public void toggleSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }
}
