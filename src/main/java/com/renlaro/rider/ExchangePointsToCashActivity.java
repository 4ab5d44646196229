/*
 * Lets the user spend a points balance on a package, as a cash withdrawal, airtime, a voucher or a
 * data bundle, chosen by the "type" intent extra. onCreate reads the balance and type. It then
 * either loads cash-out packages from the server (type 0) or lists the JSON array held in a static
 * field of ExchangeToAirtimeActivity (types 1 and 2). Tapping a package card stores its miles in
 * selectedAmount (and, for cash, its id in selectedId), checks it and opens a confirm dialog whose
 * positive button sends the matching POST request. Each of the six requests is built with this
 * activity as its listener and comes back through onResponse, where an integer tag routes it to
 * one handler. That handler removes the progress dialog and shows a message, the success layout,
 * the ATM dialog or the dial dialog.
 */
package com.renlaro.rider;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.MyFontTextViewSemiBold;
import com.renlaro.rider.components.ConfirmDialog;
import com.renlaro.rider.components.MessageDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import session.CashoutPackage;
import network.ApiRequest;
import util.AppLog;
import util.AppUtils;

public class ExchangePointsToCashActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private JsonPackageAdapter packageAdapter;
    private OptionAdapter optionAdapter;
    /**
     * Holds the packages parsed from the cash-out response; OptionAdapter is given this same list,
     * so the selected flags it sets are kept on these objects.
     */
    private List<CashoutPackage> exchangeOptions;
    /**
     * For types 1 and 2, onCreate points this at ExchangeToAirtimeActivity.dataArray, and
     * JsonPackageAdapter reads its entries directly as JSON objects.
     */
    public JSONArray cashoutPackages;
    private MyFontButton okButton, airtimeButton;
    private MessageDialog successDialog;
    private MyFontTextView contactSupportText, noItemText, convertedAmountText, avBalanceLabel, conversionInfoText;
    public LinearLayout balanceLayout, successLayout;
    private ConfirmDialog confirmDialog;
    /**
     * Balance from the "point" extra, or 0 when the extra is missing; every send method and each
     * amount check compares selectedAmount against it.
     */
    public int points;
    /**
     * Miles of the tapped package; 0 means nothing is chosen yet. The shown code resets it to 0
     * only after a successful voucher exchange.
     */
    private int selectedAmount = 0;
    /**
     * The "_id" of the tapped cash-out package; only the cash request sends it.
     */
    private String selectedId = "";
    private MyFontTextViewSemiBold balanceText;
    /**
     * 1 selects airtime, 2 data bundle, 0 (also the value when the extra is missing) cash
     * withdrawal.
     */
    private int exchangeType = 0;
    /**
     * Starts as ExchangeToAirtimeActivity.currency; for type 2, JsonPackageAdapter overwrites it
     * from each bound row that has a "unit" key.
     */
    public String unit = "";
    /**
     * Set from the ATM dialog's input and sent with both the ATM-info and the cash requests; it
     * stays "" if the dialog is never submitted.
     */
    String atmNumber = "";
    /**
     * Mirrors the ATM dialog's checkbox and is copied into the session by exchangePointsToCash.
     */
    private boolean saveAtmChecked = false;
    /**
     * Null whenever no ATM dialog is held; dismissAtmDialog clears it so showAtmDialog can build a
     * fresh one.
     */
    public com.renlaro.rider.components.AtmDialog atmDialog;


    /**
     * Used for type 1 when the session's airtime mode is 0. The balance check runs before any
     * parameter is built, so a short balance never reaches the server and shows the error in the
     * shared message dialog instead. The reply comes back with tag 740.
     */
    private void exchangeToVoucher() {
        JSONObject params = new JSONObject();
        try {
            if (points < selectedAmount) {
                AppUtils.removeProgressDialog();
                showMessage(getString(R.string.error_code_78));
                return;
            }
            params.accumulate("user_id", session.getUserId());
            params.accumulate("amount", String.valueOf(selectedAmount));
            // The operator name comes from a static field of ExchangeToAirtimeActivity, not from
            // the tapped package.
            params.accumulate("telecom_company", ExchangeToAirtimeActivity.selectedItemName);
            params.accumulate("token", session.getSessionToken());

            AppUtils.showProgressDialog(ExchangePointsToCashActivity.this, getResources().getString(R.string.msg_loading), false, null);
            new ApiRequest(ExchangePointsToCashActivity.this, "https://tma.api.example/exchange_points_to_voucher", params, 740, ExchangePointsToCashActivity.this, "POST");
        } catch (JSONException e) {
            AppLog.handleException("PointsExchange", e);
        }
    }

    /**
     * "state" is read before "success", so a reply without "state" goes to the catch and shows
     * nothing, even when it succeeded. On success, the card number and operator go to the dial
     * dialog, and selectedAmount is cleared so the next Convert tap needs a new pick.
     */
    private void handleVoucherResponse(String response) {
        try {
            AppUtils.removeProgressDialog();
            JSONObject jObj = new JSONObject(response);
            String resMsg = jObj.getString("state");
            if (jObj.getBoolean("success")) {
                showAirtimeDialog(jObj.getString("card_number"), jObj.getString("telecom_company"));

                selectedAmount = 0;
            } else {
                showMessage(resMsg);
            }
        } catch (JSONException e) {
            AppLog.handleException("POINTS_EXHANGE", e);
        }
    }

    /**
     * Lists the static JSON packages in a two-column grid. An empty array hides the balance and
     * success layouts and shows the no-item text instead.
     */
    private void setupAirtimePackages() {
        if (cashoutPackages.length() > 0) {
            packageAdapter = new JsonPackageAdapter(ExchangePointsToCashActivity.this, cashoutPackages);
            recyclerView = findViewById(R.id.rcvAirExchange);
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
            recyclerView.setAdapter(packageAdapter);
            balanceLayout.setVisibility(View.VISIBLE);

        } else {
            balanceLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.GONE);
            noItemText.setVisibility(View.VISIBLE);
        }
    }

    private void dismissAtmDialog() {
        if (atmDialog != null && atmDialog.isShowing()) {
            atmDialog.dismiss();
            atmDialog = null;
        }
    }

    /**
     * Only navigates when the message dialog is still showing. It then opens the points screen
     * with two launch flags and the forward slide animation.
     */
    private void dismissSuccessAndOpenPoints() {
        if (successDialog != null && successDialog.isShowing()) {
            successDialog.dismiss();
            successDialog = null;

            Intent i = new Intent(ExchangePointsToCashActivity.this, PointsDisplayActivtiy.class);
            i.addFlags(67108864);
            i.addFlags(268435456);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Checks taps on JSON packages (types 1 and 2). Both a non-zero amount and a non-empty
     * operator name are needed before confirming; for example, amount 50 with name "" reaches the
     * last branch and shows the select-operator toast. The balance itself is checked later, in the
     * send methods.
     */
    private void validateAndConfirm() {
        if (selectedAmount > 0
                && !Objects.equals(ExchangeToAirtimeActivity.selectedItemName, "")) {
            confirmExchange();
        } else if (selectedAmount == 0) {
            AppUtils.showToast(getString(R.string.text_select_exchange_amout), ExchangePointsToCashActivity.this);
        } else {
            if (Objects.equals(ExchangeToAirtimeActivity.selectedItemName, ""))
                AppUtils.showToast(getString(R.string.text_select_telecom), ExchangePointsToCashActivity.this);
        }
    }

    /**
     * Checks taps on cash packages. For example, with points 300, an amount of 500 shows the
     * withdraw toast, 200 opens the confirm dialog and 0 asks for a selection.
     */
    private void checkAmountAndConfirm() {
        if (selectedAmount > 0) {
            if (selectedAmount <= points) {
                confirmExchange();
            } else {
                AppUtils.showToast(getString(R.string.text_amount_withdraw), ExchangePointsToCashActivity.this);
            }
        } else {
            AppUtils.showToast(getString(R.string.text_select_exchange_amout), ExchangePointsToCashActivity.this);
        }
    }

    /**
     * Sends a data-bundle exchange (type 2) after the same balance check as the other send
     * methods; the reply comes back with tag 76.
     */
    private void exchangeMilesToInternetData() {
        JSONObject params = new JSONObject();
        try {
            if (points < selectedAmount) {
                AppUtils.removeProgressDialog();
                showMessage(getString(R.string.error_code_78));
                return;
            }
            params.accumulate("user_id", session.getUserId());
            params.accumulate("amount", String.valueOf(selectedAmount));
            params.accumulate("telecom_company", ExchangeToAirtimeActivity.selectedItemName);
            params.accumulate("token", session.getSessionToken());

            AppUtils.showProgressDialog(ExchangePointsToCashActivity.this, getResources().getString(R.string.msg_loading), false, null);
            new ApiRequest(ExchangePointsToCashActivity.this, "https://tma.api.example/exchange_miles_to_internet_data", params, 76, ExchangePointsToCashActivity.this, "POST");
        } catch (JSONException e) {
            AppLog.handleException("PointsExchange", e);
        }
    }

    /**
     * Both outcomes show the server's "state" text in the message dialog; only a parse failure
     * shows nothing.
     */
    private void handleInternetDataResponse(String response) {
        try {
            AppUtils.removeProgressDialog();

            JSONObject jObj = new JSONObject(response);
            String resMsg = jObj.getString("state");
            if (jObj.getBoolean("success")) {
                showMessage(resMsg);
            } else {
                showMessage(resMsg);
            }
        } catch (JSONException e) {
            AppLog.handleException("POINTS_EXHANGE", e);
        }
    }

    /**
     * Looks up the number entered in the ATM dialog; the reply returns with tag 790. The balance
     * check runs here too, even though no amount is sent.
     */
    private void fetchAtmInfo() {
        JSONObject params = new JSONObject();
        try {
            if (points < selectedAmount) {
                AppUtils.removeProgressDialog();
                showMessage(getString(R.string.error_code_78));
                return;
            }
            params.accumulate("user_id", session.getUserId());
            params.accumulate("token", session.getSessionToken());
            params.accumulate("atm_number", atmNumber);

            AppUtils.showProgressDialog(ExchangePointsToCashActivity.this, getResources().getString(R.string.msg_loading), false, null);
            new ApiRequest(ExchangePointsToCashActivity.this, "https://tma.api.example/get_atm_info", params, 790, ExchangePointsToCashActivity.this, "POST");
        } catch (JSONException e) {
            AppLog.handleException("PointsExchange", e);
        }
    }

    /**
     * On success the ATM dialog reopens with hasSaveAtm true and the server's customer name, card
     * owner and ATM number, so the user can review them and continue.
     */
    private void handleAtmInfoResponse(String response) {
        try {
            AppUtils.removeProgressDialog();
            JSONObject jObj = new JSONObject(response);
            if (jObj.getBoolean("success")) {
                JSONObject data = jObj.getJSONObject("data");

                showAtmDialog(true, data.getString("customer_name"), data.getString("card_owner"),
                        data.getString("atm_number"));
            } else {
                showMessage(jObj.getString("state"));
            }
        } catch (JSONException e) {
            AppLog.handleException("POINTS_EXHANGE", e);
        }
    }

    /**
     * Only the cash path (type 0) calls this; the reply returns with tag 78.
     */
    private void fetchCashoutPackages() {
        JSONObject params = new JSONObject();
        try {
            params.accumulate("user_id", session.getUserId());
            params.accumulate("token", session.getSessionToken());

            AppUtils.showProgressDialog(ExchangePointsToCashActivity.this, getResources().getString(R.string.msg_loading), false, null);
            new ApiRequest(ExchangePointsToCashActivity.this, "https://tma.api.example/getuser_cashout_packages", params, 78, ExchangePointsToCashActivity.this, "POST");
        } catch (JSONException e) {
            AppLog.handleException("PointsExchange", e);
        }
    }

    /**
     * Each "data" element becomes an unselected CashoutPackage; "value", "miles" and "_id" are
     * required, and a missing one aborts the loop before any adapter is set. A failed reply hides
     * the balance and success layouts and shows the no-item text.
     */
    private void handleCashoutPackagesResponse(String response) {
        try {
            AppUtils.removeProgressDialog();
            JSONObject jObj = new JSONObject(response);
            if (jObj.getBoolean("success")) {
                exchangeOptions = new ArrayList<>();
                JSONArray data = jObj.getJSONArray("data");
                String currency = session.getCurrency();
                // A "currency" key in the reply replaces the session currency for the adapter's
                // label; for example, a reply with currency "X" labels every card "X" whatever the
                // session holds.
                if (jObj.has("currency")) currency = jObj.getString("currency");

                for (int i = 0; i < data.length(); ++i) {
                    JSONObject obj = data.getJSONObject(i);
                    CashoutPackage utils = new CashoutPackage();
                    utils.setValue(obj.getInt("value"));
                    utils.setMiles(obj.getInt("miles"));
                    utils.setSelected(false);
                    utils.setId(obj.getString("_id"));
                    exchangeOptions.add(utils);
                }

                optionAdapter = new OptionAdapter(ExchangePointsToCashActivity.this, exchangeOptions, currency);
                recyclerView = findViewById(R.id.rcvAirExchange);
                recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
                recyclerView.setAdapter(optionAdapter);
                balanceLayout.setVisibility(View.VISIBLE);


            } else {
                balanceLayout.setVisibility(View.GONE);
                successLayout.setVisibility(View.GONE);
                noItemText.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            AppLog.handleException("POINTS_EXHANGE", e);
        }
    }

    /**
     * Opened with hasSaveAtm false and blank strings from a cash-package tap, or with true and
     * server data from the ATM-info reply. A dialog already showing blocks a second one.
     */
    private void showAtmDialog(boolean hasSaveAtm, String customerName,
                               String cardOwner, String atmNumber) {
        if (atmDialog != null && atmDialog.isShowing()) return;
        atmDialog = new com.renlaro.rider.components.AtmDialog(this, hasSaveAtm, customerName, cardOwner, atmNumber) {


            @Override
            public void onCheckChanged(CheckBox buttonView) {
                saveAtmChecked = buttonView.isChecked();
            }

            @Override
            public void onSubmit(MyFontEdittextView etInput) {
                // The outer field is named explicitly because the method's atmNumber parameter
                // shadows it.
                ExchangePointsToCashActivity.this.atmNumber = etInput.getText().toString().trim();
                // Blank input is rejected only while the session holds no saved ATM; otherwise the
                // dialog closes and the entered number is looked up.
                if (TextUtils.isEmpty(ExchangePointsToCashActivity.this.atmNumber)
                        && !ExchangePointsToCashActivity.this.session.isAtmSaved()) {
                    Toast.makeText(ExchangePointsToCashActivity.this, ExchangePointsToCashActivity.this.getResources().getString(R.string.text_atm_hint), Toast.LENGTH_SHORT).show();

                } else {
                    dismissAtmDialog();
                    fetchAtmInfo();
                }

            }

            @Override
            public void onCancel() {
                dismissAtmDialog();
            }

            @Override
            public void onContinue() {
                // Continuing runs the amount check and confirmation; for type 0 the cash request
                // then sends the atmNumber stored at submit.
                dismissAtmDialog();
                checkAmountAndConfirm();
            }
        };
        // The dialog is not shown once the activity is finishing.
        if (!isFinishing())
            atmDialog.show();

    }

    /**
     * A message dialog that is still showing gets its text replaced rather than a second dialog
     * stacked on it. Its done button closes it and moves to the points screen.
     */
    private void showMessage(String message) {
        if (successDialog != null && successDialog.isShowing()) {
            successDialog.updateMessage(message);
        } else {
            successDialog = new MessageDialog(ExchangePointsToCashActivity.this, message, "" + getResources().getString(R.string.done_text)) {
                @Override
                public void onDoneClicked() {
                    dismissSuccessAndOpenPoints();
                }
            };

            successDialog.show();
        }
    }


    /**
     * Used for type 1 when the session's airtime mode is not 0; the reply comes back with tag 710.
     */
    private void exchangePointsToAirtime() {
        JSONObject params = new JSONObject();
        try {
            if (points < selectedAmount) {
                AppUtils.removeProgressDialog();
                showMessage(getString(R.string.error_code_78));
                return;
            }
            params.accumulate("user_id", session.getUserId());
            params.accumulate("amount", String.valueOf(selectedAmount));
            params.accumulate("telecom_company", ExchangeToAirtimeActivity.selectedItemName);
            params.accumulate("token", session.getSessionToken());

            AppUtils.showProgressDialog(ExchangePointsToCashActivity.this, getResources().getString(R.string.msg_loading), false, null);
            new ApiRequest(ExchangePointsToCashActivity.this, "https://tma.api.example/exchange_points_to_airtime", params, 710, ExchangePointsToCashActivity.this, "POST");
        } catch (JSONException e) {
            AppLog.handleException("PointsExchange", e);
        }
    }

    /**
     * As with data bundles, success and failure both show the server's "state" text.
     */
    private void handleAirtimeResponse(String response) {
        try {
            AppUtils.removeProgressDialog();

            JSONObject jObj = new JSONObject(response);
            String resMsg = jObj.getString("state");
            if (jObj.getBoolean("success")) {
                showMessage(resMsg);
            } else {
                showMessage(resMsg);
            }
        } catch (JSONException e) {
            AppLog.handleException("POINTS_EXHANGE", e);
        }
    }

    /**
     * Type 0 only. The package id and the ATM number ("" if never entered) are sent to a different
     * host from the other requests, and the reply returns with tag 720.
     */
    private void exchangePointsToCash() {
        JSONObject params = new JSONObject();
        try {
            if (points < selectedAmount) {
                AppUtils.removeProgressDialog();
                showMessage(getString(R.string.error_code_78));
                return;
            }
            // When the ATM dialog was used, the ATM preference and number are stored before the request goes out. They stay
            // stored even if the server rejects the cash-out.
            if (session.getCountryPhoneCode().equals("+249") && !session.isAtmSaved()) {
                session.setAtmSaved(saveAtmChecked);
                session.setAtmNumber(atmNumber);
            }
            params.accumulate("user_id", session.getUserId());
            params.accumulate("amount", String.valueOf(selectedAmount));
            params.accumulate("token", session.getSessionToken());
            params.accumulate("_id", selectedId);
            params.accumulate("atm_number", atmNumber);

            AppUtils.showProgressDialog(ExchangePointsToCashActivity.this, getResources().getString(R.string.msg_loading), false, null);
            new ApiRequest(ExchangePointsToCashActivity.this, "https://saf.api.example/exchange_points_to_cash", params, 720, ExchangePointsToCashActivity.this, "POST");
        } catch (JSONException e) {
            AppLog.handleException("PointsExchange", e);
        }
    }

    /**
     * Success does not use the message dialog; it swaps the balance layout for the success layout
     * carrying a coloured HTML summary. For example, with session currency "X" and selectedAmount
     * 200, the second line reads "X 200" followed by the amount-to and mobile-money texts. It uses
     * the session currency even when the packages reply gave another one.
     */
    private void handleCashResponse(String response) {
        Spanned msg;
        try {
            AppUtils.removeProgressDialog();
            JSONObject jObj = new JSONObject(response);
            String resMsg = jObj.getString("state");
            if (jObj.getBoolean("success")) {
                String data = "<font color=#98A3C1>" + getResources().getString(R.string.text_miles_to_cash) + "</font> <br/><font color=#2D3653>" + session.getCurrency() + " " + selectedAmount + "</font><font color=#98A3C1> " + getResources().getString(R.string.text_amount_to) + "</font><font color=#2D3653> " + getResources().getString(R.string.text_mobile_money) + "</font>";
                msg = Html.fromHtml(data);
                convertedAmountText.setText(msg);

                balanceLayout.setVisibility(View.GONE);
                successLayout.setVisibility(View.VISIBLE);
            } else {
                showMessage(resMsg);
            }
        } catch (JSONException e) {
            AppLog.handleException("POINTS_EXHANGE", e);
        }
    }


    @Override
    public void setProgressVisible(boolean status) {
        if (status) {
            showProgressView();
        } else {
            hideProgressView();
        }
    }

    /**
     * Each tag must equal the one passed to the matching ApiRequest: 76 data, 78 packages, 710
     * airtime, 720 cash, 740 voucher, 790 ATM info. An empty response reaches no handler; it only
     * removes the progress dialog.
     */
    @Override
    public void onResponse(String response, int tag) {
        if (!TextUtils.isEmpty(response)) {
            // Each handler removes the progress dialog itself; a tag not listed here is ignored
            // and leaves the dialog up.
            switch (tag) {
                case 76:
                    AppLog.log("EXCHANGE_MILES_TO_INTERNET_DATA", response);
                    handleInternetDataResponse(response);
                    break;
                case 78:
                    AppLog.log("GETUSER_CASHOUT_PACKAGES", response);
                    handleCashoutPackagesResponse(response);
                    break;
                case 710:
                    AppLog.log("POINTS_AIR_EXHANGE", response);
                    handleAirtimeResponse(response);
                    break;
                case 720:
                    AppLog.log("POINTS_CASH_EXHANGE", response);
                    handleCashResponse(response);
                    break;

                case 740:
                    AppLog.log("POINTS_VOUCHER_EXHANGE", response);
                    handleVoucherResponse(response);
                    break;
                case 790:
                    AppLog.log("GET_ATM_INFO", response);
                    handleAtmInfoResponse(response);
                    break;

            }
        } else {
            AppUtils.removeProgressDialog();
        }
    }

    @Override
    public void setEmptyVisible(boolean status) {
        if (status) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }

    @Override
    public void retry() {
    }

    @Override
    public void reload() {
    }

    @Override
    public void onBackNavigation() {
        onBackPressed();
    }

    /**
     * The reverse slide plays after the base back handling, mirroring the forward animation used
     * when leaving for the points screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The Convert button runs the same checks as checkAmountAndConfirm for every exchange
        // type, without the operator check that package taps use.
        if (id == R.id.btnExchangeToAir) {
            if (selectedAmount > 0) {
                if (selectedAmount <= points) {
                    confirmExchange();
                } else {
                    AppUtils.showToast(getString(R.string.text_amount_withdraw), ExchangePointsToCashActivity.this);
                }
            } else {
                AppUtils.showToast(getString(R.string.text_select_exchange_amout), ExchangePointsToCashActivity.this);
            }
        } else if (id == R.id.btnOk) {
            goToPreviousActivity();
        } else if (id == R.id.tvContactSupport) {
            openSupport();
        }

    }

    /**
     * The views must be found before the extras are read, because the balance text is set from the
     * "point" extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exchange_points_to_cash);
        initToolbar();

        contactSupportText = findViewById(R.id.tvContactSupport);
        noItemText = findViewById(R.id.tvNoItem);
        convertedAmountText = findViewById(R.id.tvConvertedAmount);
        balanceText = findViewById(R.id.tvBalance);
        avBalanceLabel = findViewById(R.id.tvAvBalanceLabel);
        conversionInfoText = findViewById(R.id.tvConversionInfo);
        avBalanceLabel.setText(getResources().getString(R.string.text_miles) + " " + getResources().getString(R.string.active_miles).toLowerCase());

        balanceLayout = findViewById(R.id.llBalance);
        successLayout = findViewById(R.id.llSuccess);
        contactSupportText.setText(getResources().getString(R.string.text_need_help) + "\n" + getResources().getString(R.string.text_contact_support));
        contactSupportText.setOnClickListener(this);

        okButton = findViewById(R.id.btnOk);
        okButton.setOnClickListener(this);

        // Without extras, points stays 0 and the type stays 0, so the cash packages load and any
        // non-zero pick fails the balance check.
        if (getIntent().getExtras() != null) {
            points = getIntent().getIntExtra("point", 0);

            balanceText.setText(points + "");

            exchangeType = getIntent().getIntExtra("type", 0);

        }
        airtimeButton = findViewById(R.id.btnExchangeToAir);
        airtimeButton.setOnClickListener(this);
        // Read before the type branch so that JSON rows bound later start from this unit unless
        // type 2 rows supply their own.
        unit = ExchangeToAirtimeActivity.currency;
        if (exchangeType == 1) {
            setToolbarTitle(getResources().getString(R.string.text_airtime_title));
            conversionInfoText.setText(getResources().getString(R.string.text_msg_cash_out));
            cashoutPackages = ExchangeToAirtimeActivity.dataArray;
            setupAirtimePackages();
        } else if (exchangeType == 2) {
            setToolbarTitle(getResources().getString(R.string.text_data_bundle));
            conversionInfoText.setText(getResources().getString(R.string.text_msg_cash_out));
            cashoutPackages = ExchangeToAirtimeActivity.dataArray;
            setupAirtimePackages();

        } else {
            setToolbarTitle(getResources().getString(R.string.text_with_draw));
            fetchCashoutPackages();
            conversionInfoText.setText(getResources().getString(R.string.text_msg_cash_out));

        }
        AppLog.log("bbbbbbbbbbbbbbbbbbb", unit);
    }

    /**
     * The confirm text is chosen by type and filled with selectedAmount, and a new dialog is built
     * on each call. The positive button routes type 0 to cash and type 2 to data; any other type
     * goes to a voucher when the airtime mode is 0 and to airtime otherwise.
     */
    protected void confirmExchange() {
        String msg;
        if (exchangeType == 1) {
            msg = getString(R.string.msg_are_you_sure_converting_airtime, "" + selectedAmount);
        } else if (exchangeType == 2) {
            msg = getString(R.string.msg_are_you_sure_converting_data_bundle, "" + selectedAmount);
        } else {
            msg = getString(R.string.text_cash_out_confirm, "" + selectedAmount);
        }
        confirmDialog = new ConfirmDialog(ExchangePointsToCashActivity.this, getString(R.string.text_exchange_to_cash), msg,
                getString(R.string.text_convert), getString(R.string.text_cancel), false) {
            @Override
            public void onNegativeClick() {
                confirmDialog.dismiss();
            }

            @Override
            public void onPositiveClick() {
                confirmDialog.dismiss();
                if (exchangeType == 0) {

                    exchangePointsToCash();
                } else if (exchangeType == 2) {
                    exchangeMilesToInternetData();
                } else {
                    if (ExchangePointsToCashActivity.this.session.getAirtimeMode() == 0) {
                        exchangeToVoucher();
                    } else
                        exchangePointsToAirtime();
                }

            }
        };
        confirmDialog.show();

    }

    /**
     * Binds CashoutPackage objects for the cash path, showing value, miles and the currency string
     * fixed when the adapter is built.
     */
    public class OptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final List<CashoutPackage> options;
        private final ExchangePointsToCashActivity activity;
        private String currency;

        public OptionAdapter(ExchangePointsToCashActivity activity, List<CashoutPackage> options, String currency) {
            this.options = options;
            this.activity = activity;
            this.currency = currency;
        }

        @Override
        public int getItemCount() {
            return options.size();
        }

        @SuppressLint({"SetTextI18n", "ResourceAsColor"})
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            OptionViewHolder optionHolder = (OptionViewHolder) holder;
            CashoutPackage option = options.get(position);
            optionHolder.valueText.setText("" + option.getValue());
            optionHolder.milesText.setText("" + option.getMiles());
            optionHolder.currencyText.setText(currency);

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cashable_layout, parent, false);
            return new OptionViewHolder(view);
        }

        private class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            MyFontTextView valueText;
            MyFontTextView milesText;
            MyFontTextView currencyText;
            CardView cardView;

            public OptionViewHolder(View v) {
                super(v);
                valueText = v.findViewById(R.id.tvValue);
                milesText = v.findViewById(R.id.tvMiles);
                currencyText = v.findViewById(R.id.tvCurrency);
                cardView = v.findViewById(R.id.cvDrawableValues);
                cardView.setOnClickListener(this);
            }

            /**
             * Clears every package's flag, marks the tapped one and refreshes through the
             * activity's optionAdapter field. The package's miles, not its value, become
             * selectedAmount: they are what gets checked against the balance.
             */
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.cvDrawableValues) {
                    int position = getAdapterPosition();
                    int i = 0;
                    int size = options.size();
                    CashoutPackage selectedOption = null;
                    while (i < size) {
                        options.get(i).setSelected(false);
                        i++;
                    }
                    selectedOption = options.get(position);
                    selectedOption.setSelected(true);
                    optionAdapter.notifyDataSetChanged();

                    selectedAmount = selectedOption.getMiles();
                    selectedId = selectedOption.getId();


                    // When the session's phone code equals this fixed value and no ATM is saved,
                    // the ATM dialog comes first; the amount check runs only after the user
                    // continues from it.
                    if (session.getCountryPhoneCode().equals("+249") && !session.isAtmSaved()) {
                        showAtmDialog(false, "", "", "");
                    } else {
                        checkAmountAndConfirm();
                    }
                }
            }
        }
    }

    /**
     * Lists the raw JSON packages for types 1 and 2. Binding reads "miles" and "value" as strings,
     * and a missing key there is rethrown as an unchecked exception.
     */
    public class JsonPackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private JSONArray packages;
        private ExchangePointsToCashActivity activity;

        public JsonPackageAdapter(ExchangePointsToCashActivity activity, JSONArray packages) {
            this.packages = packages;
            this.activity = activity;
        }

        @Override
        public int getItemCount() {
            return packages.length();
        }

        @SuppressLint({"ResourceAsColor", "SetTextI18n"})
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            JsonPackageViewHolder dataHolder = (JsonPackageViewHolder) holder;
            try {
                JSONObject obj = packages.getJSONObject(position);
                dataHolder.milesText.setText("" + obj.getString("miles"));
                dataHolder.valueText.setText("" + obj.getString("value"));
                // For type 2 the shared unit field is overwritten, so a later row without "unit"
                // shows the unit of the row bound before it.
                if (exchangeType == 2 && obj.has("unit"))
                    unit = obj.getString("unit");

                dataHolder.currencyText.setText(unit);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cashable_layout, parent, false);
            return new JsonPackageViewHolder(view);
        }

        private class JsonPackageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            MyFontTextView valueText, milesText, currencyText;
            CardView cardView;

            public JsonPackageViewHolder(View v) {
                super(v);
                valueText = v.findViewById(R.id.tvValue);
                milesText = v.findViewById(R.id.tvMiles);
                currencyText = v.findViewById(R.id.tvCurrency);
                cardView = v.findViewById(R.id.cvDrawableValues);
                cardView.setOnClickListener(this);
            }

            /**
             * Marks the tapped JSON entry with "isSelected" and takes its "miles" as
             * selectedAmount before the operator and amount checks; a JSON failure is only logged,
             * and no dialog opens.
             */
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.cvDrawableValues) {
                    int position = getAdapterPosition();

                    JSONObject selectedData = null;
                    try {
                        selectedData = packages.getJSONObject(position);
                        selectedData.put("isSelected", true);

                        selectedAmount = selectedData.getInt("miles");

                        validateAndConfirm();

                    } catch (JSONException e) {
                        AppLog.log("isSelectedJSONException", e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Shown after a successful voucher exchange; a dialog already showing blocks another. On OK,
     * the trimmed operator name is matched against three fixed labels, each mapped to a short-code
     * string resource. An unmatched name leaves the prefix empty. For example, prefix P and card
     * "1234" give "P1234#", which is URI-encoded (so "#" becomes "%23") before being passed to
     * openDialer.
     */
    public void showAirtimeDialog(String cardNumber, String telecomCompany) {
        if (airtimeDialog != null && airtimeDialog.isShowing()) return;
        airtimeDialog = new com.renlaro.rider.components.ConfirmDialog(ExchangePointsToCashActivity.this, getString(R.string.text_exchange_to_airtime), getString(R.string.text_miles_message),
                getString(R.string.text_ok), getString(R.string.text_no), true) {

            @Override
            public void onNegativeClick() {
                airtimeDialog.dismiss();
            }

            @Override
            public void onPositiveClick() {
                airtimeDialog.dismiss();
                String telecom = "";

                if (TextUtils.equals(telecomCompany.trim(), "Zain/\u0632\u064a\u0646")) {
                    telecom = ExchangePointsToCashActivity.this.getString(R.string.ussd_short_code_zain);
                } else if (TextUtils.equals(telecomCompany.trim(), "Sudani/\u0633\u0648\u062f\u0627\u0646\u064a")) {
                    telecom = ExchangePointsToCashActivity.this.getString(R.string.ussd_short_code_sudani);
                } else if (TextUtils.equals(telecomCompany.trim(), "MTN/\u0627\u0645 \u062a\u064a \u0627\u0646")) {
                    telecom = ExchangePointsToCashActivity.this.getString(R.string.ussd_short_code_mtn);
                }

                String stringToUSSD = telecom + cardNumber + "#";
                ExchangePointsToCashActivity.this.openDialer(Uri.encode(stringToUSSD));

            }

        };
        if (!isFinishing()) {
            airtimeDialog.show();
        }
    }

    /**
     * Null until the first successful voucher reply; the guard at the top of showAirtimeDialog
     * reads it.
     */
    public com.renlaro.rider.components.ConfirmDialog airtimeDialog;

}
