/*
 * Shows the signed-in rider's miles balance and offers ways to spend it: exchange, transfer,
 * charity, cash-out and past vouchers. onCreate starts a points request and builds a two-column
 * grid of six tiles, whose icons and actions depend on the country phone code, the language and
 * the brand. Every server reply comes back through onResponse, which dispatches on the request
 * code to a handler that updates views, shared fields or dialogs. Transfers go from TransferDialog
 * validation to a confirm dialog, then transferPoints, then a toast and a reload. Exchanges go
 * from an offer grid that sets selectedAmount to a confirm dialog and a cash, voucher or airtime
 * request; an issued voucher opens a prompt that dials a USSD string. The inner dialogs and
 * adapters read and write the activity's fields directly, so offers and cards must be set before
 * the dialog that lists them is built.
 */
package com.renlaro.rider;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.ConfirmDialog;
import com.renlaro.rider.components.MessageDialog;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.MyFontTextViewMedium;
import com.renlaro.rider.components.TransferDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.ApiRequest;
import util.AppLog;
import util.AppUtils;
import com.bumptech.glide.Glide;

/**
 * Extends BaseActivity, from which session, the progress and location views, the toolbar helpers,
 * openDialer and openCashOut are inherited; the activity passes itself to each ApiRequest as the
 * listener for the reply and to its buttons as their click listener.
 */
public class PointsDisplayActivtiy extends BaseActivity {

    /**
     * Holds the number from the transfer dialog with one leading zero removed; showConfirmTransfer
     * adds the zero back for display only, and transferPoints sends the number without it.
     */
    String transferPhone;
    /**
     * These four are static, so their values belong to the class rather than to one screen and
     * outlive this instance; the points reply (code 67) writes them.
     */
    public static int tripsToUnlockMiles;
    public static int completedAppRequests;
    /**
     * Pending miles count from the last points reply; when it is greater than 0 the activation
     * hint is shown.
     */
    public static int pendingPoints;
    /**
     * Trips still needed before pending miles activate, never below 1: with 5 to unlock and 3
     * completed it is 2, and with 7 completed it is 1.
     */
    public static int milesToUnlock;
    private MyAppTitleFontTextView pointsText;
    private MyAppTitleFontTextView pendingMilesText;
    private MyFontTextView activatePendingText;
    private MyAppTitleFontTextView pendingReferralText;
    private MyFontButton exchangeButton;
    private MyFontButton transferButton;
    private LinearLayout mobileCardsLayout;
    private JSONArray cards;
    private JSONArray offers;
    private TransferDialog transferDialog;
    private LinearLayout pendingMilesLayout;
    private LinearLayout pendingReferralLayout;
    private View pendingMilesDivider;
    private View pendingReferralDivider;
    /**
     * Read by handleVoucherOffers to choose between the cash and the airtime title and mode for
     * the offer dialog.
     */
    private boolean isCash = false;
    /**
     * The offerValue of the tile picked in the offer dialog. 0 means nothing is picked, which the
     * yes button refuses; it is reset to 0 on cancel and after a voucher is issued.
     */
    int selectedAmount = 0;
    /**
     * Formatted balance text from the last points reply, null until that reply arrives. The
     * exchange methods and the grid tiles parse it back into a number, and the exchange button
     * passes it to other screens.
     */
    public static String pointsBalance;
    /**
     * Upper figure used by the transfer check and handed to the charity screen; written from
     * transferable_points in the points reply.
     */
    public int transferablePoints;
    public ConfirmDialog ussdDialog;
    private MessageDialog messageDialog;
    private ConfirmDialog exchangeConfirmDialog;
    private ConfirmDialog transferConfirmDialog;
    private LinearLayout noCardsLayout;
    private CardsAdapter cardsAdapter;
    private RecyclerView cardsRecycler;
    private MilesAdapter milesAdapter;
    private ArrayList<JSONObject> airOffers;
    private AirtimeAdapter airtimeAdapter;
    private RecyclerView airtimeRecycler;
    private CardsDialog cardsDialog;
    private AirtimeDialog airtimeDialog;
    private ArrayList<String> milesKeys;
    private ArrayList<String> milesLabels;
    private RecyclerView milesRecycler;
    /**
     * The voucher PIN and the USSD short code are shared by the voucher reply and the card list.
     * shortCode keeps its last value when a later reply or card has no short_code. When it is
     * empty, the dial string uses the prefix from resources.
     */
    private String voucherNumber = "";
    private String shortCode = "";
    String transferAmount;
    /**
     * Accepted length for the transfer number after the leading zero is dropped, so 9 or 10 digits
     * pass.
     */
    private int maxPhoneLength = 10;
    private int minPhoneLength = 9;
    /**
     * Both come from the points reply and are forwarded to ExchangePoints; the exchange button is
     * ignored while exchangeValues is still null.
     */
    private JSONArray exchangeValues;
    private String exchangeMultiplier;

    /**
     * Callback that switches the inherited progress view on or off.
     */
    @Override
    public void setProgressVisible(boolean progress_visible) {

        if (progress_visible) {
            showProgressView();
        } else {
            hideProgressView();
        }

    }

    /**
     * Callback that shows or hides the inherited location dialog.
     */
    @Override
    public void setGpsAlertVisible(boolean visible) {

        if (visible) {
            showLocationDialog();
        } else {
            hideLocationDialog();
        }

    }

    /**
     * Every reply arrives here and is routed by the request code given to ApiRequest. 67 is
     * fetchPoints, 74 is transferPoints, 710 is airtime, 720 is cash, 740 and 741 are voucher, 750
     * is fetchVouchers and 760 is attemptVoucher. An empty or null reply removes any progress
     * dialog and returns at once.
     */
    @Override
    public void onResponse(String jsonString, int requestCode) {

        if (TextUtils.isEmpty(jsonString)) {
            AppUtils.removeProgressDialog();
            return;
        }

        if (requestCode == 67) {

            AppLog.log("GET_USER_POINTS", jsonString);

            try {

                JSONObject jsonObject = new JSONObject(jsonString);
                boolean is_success = jsonObject.getBoolean("success");

                if (is_success) {

                    JSONObject jsonObjectPoints = jsonObject.getJSONObject("user");
                    // getInt throws when transferable_points is missing. Control then jumps to the
                    // catch, which only removes the dialog and logs, so none of the views below
                    // change.
                    transferablePoints = jsonObject.getInt("transferable_points");

                    // trips_to_unlock_miles and completed_app_request are optional. When either is
                    // missing, the static value left by an earlier reply is used in the unlock
                    // count.
                    if (jsonObject.has("trips_to_unlock_miles")) {
                        tripsToUnlockMiles = jsonObject.getInt("trips_to_unlock_miles");
                    }

                    // The point field is read as a string, parsed as a double and reformatted with
                    // AppUtils.formatNumber; the same text is stored in pointsBalance below.
                    pointsText.setText("" + AppUtils.formatNumber(Double.parseDouble(jsonObject.getString("point"))));
                    if (jsonObjectPoints.has("completed_app_request")) {
                        completedAppRequests = jsonObjectPoints.getInt("completed_app_request");
                    }

                    // Worked example: 10 trips to unlock and 4 completed gives 6; 12 completed
                    // gives 1, so the hint never asks for zero trips.
                    if (completedAppRequests >= tripsToUnlockMiles) {
                        milesToUnlock = 1;
                    } else {
                        milesToUnlock = tripsToUnlockMiles - completedAppRequests;
                    }
                    // Other code parses this formatted string back into a number,
                    // Double.parseDouble in the exchange methods and Integer.parseInt in the grid
                    // tiles, so the format must stay parseable.
                    pointsBalance = AppUtils.formatNumber(Double.parseDouble(jsonObject.getString("point")));
                    // optJSONArray yields null when exchange_values is absent, which keeps the
                    // exchange button inactive; optString gives an empty multiplier in that case.
                    exchangeValues = jsonObject.optJSONArray("exchange_values");
                    exchangeMultiplier = jsonObject.optString("multiplier");

                    // The pending row is shown only when the key is present. With 0 pending points
                    // the row stays visible but the activation hint is hidden.
                    if (jsonObject.has("pending_point")) {
                        pendingMilesLayout.setVisibility(View.VISIBLE);
                        pendingMilesDivider.setVisibility(View.VISIBLE);
                        pendingPoints = jsonObject.getInt("pending_point");
                        pendingMilesText.setText("" + pendingPoints);

                        if (pendingPoints > 0) {
                            activatePendingText.setVisibility(View.VISIBLE);
                            // The last argument is the plural suffix: 1 trip gives an empty string
                            // and 2 trips give "s".
                            activatePendingText.setText(getString(R.string.msg_to_active_miles_ride_first, milesToUnlock, (milesToUnlock > 1 ? "s" : "")));
                        } else {
                            activatePendingText.setText("");
                            activatePendingText.setVisibility(View.GONE);
                        }

                    }

                    // Pending referral points are shown as money, the currency sign plus the
                    // session miles rate times the points: a rate of 0.5 and 40 points shows the
                    // sign followed by formatted 20. This branch only ever makes the row visible.
                    if (jsonObject.has("pending_referral_point")) {
                        if (jsonObject.getInt("pending_referral_point") > 0) {
                            pendingReferralText.setText(session.getCurrencySign() + AppUtils.formatNumber(session.getMilesRate() * Float.parseFloat(jsonObject.getString("pending_referral_point"))));
                            pendingReferralLayout.setVisibility(View.VISIBLE);
                            pendingReferralDivider.setVisibility(View.VISIBLE);
                        }
                    }

                    // The dialog is removed on success, on failure and when parsing throws.
                    AppUtils.removeProgressDialog();

                } else {
                    AppUtils.removeProgressDialog();

                }

            } catch (JSONException e) {
                AppUtils.removeProgressDialog();
                AppLog.handleException("PointsDisplayActivity", e);
            }

        } else if (requestCode == 74) {
            AppLog.log("POINTS_TRANSFER", jsonString);
            handleTransferResponse(jsonString);
        } else if (requestCode == 710) {
            AppLog.log("POINTS_AIR_EXHANGE", jsonString);
            handleAirtimeResponse(jsonString);
        } else if (requestCode == 720) {
            AppLog.log("POINTS_CASH_EXHANGE", jsonString);
            handleCashResponse(jsonString);
        } else if (requestCode == 740) {
            AppLog.log("POINTS_VOUCHER_EXHANGE", jsonString);
            handleVoucherResponse(jsonString);
        } else if (requestCode == 750) {
            AppLog.log("GET_VOUCHER_HISTORY", jsonString);
            handleVouchersResponse(jsonString);
        } else if (requestCode == 760) {
            AppLog.log("GET_VOUCHER_ATTEMPTS_FOR_USER", jsonString);
            handleAttemptsResponse(jsonString);
        } else if (requestCode == 741) {
            AppLog.log("POINTS_VOUCHER_EXHANGE", jsonString);
            handleVoucherOffers(jsonString);
        }

    }

    /**
     * Shows the server's error_code text as a toast on both outcomes, and only success reloads the
     * screen so the balances are fetched again. A parse failure is only logged.
     */
    private void handleTransferResponse(String jsonString) {
        try {

            JSONObject jsonObject = new JSONObject(jsonString);

            boolean isSuccess = jsonObject.getBoolean("success");

            if (isSuccess) {
                AppUtils.showToast(jsonObject.getString("error_code"), this);
                AppUtils.removeProgressDialog();
                reloadScreen();
            } else {
                AppUtils.showToast(jsonObject.getString("error_code"), this);
                AppUtils.removeProgressDialog();
            }

        } catch (JSONException e) {
            AppLog.handleException("ReferralEnterActivity", e);
        }
    }

    /**
     * Sends the user id and the session token; the reply reaches onResponse with code 67. The
     * loading dialog is shown after the request is created, even when building the body threw.
     */
    private void fetchPoints() {

        JSONObject jobjRequest = new JSONObject();

        try {

            jobjRequest.accumulate("user_id", session.getUserId());
            jobjRequest.accumulate("token", session.getSessionToken());

            new ApiRequest(this, "https://api.ridehail.example/points", jobjRequest, 67, this, "POST");

        } catch (JSONException e) {
            AppLog.handleException("PointsDisplayActivity", e);
        }

        AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);

    }

    /**
     * Loads the user's voucher history. The reply (code 750) goes to handleVouchersResponse, which
     * stores it in cards and opens the cards dialog.
     */
    private void fetchVouchers() {

        JSONObject jobjRequest = new JSONObject();

        try {

            jobjRequest.accumulate("user_id", session.getUserId());
            jobjRequest.accumulate("token", session.getSessionToken());

            new ApiRequest(this, "https://api.ridehail.example/voucher_history_for_user", jobjRequest, 750, this, "POST");
            AppUtils.showProgressDialog(this, getResources().getString(R.string.text_transfer), false, null);

        } catch (JSONException e) {
            AppLog.handleException("ViewPaymentActivity", e);
        }

    }

    /**
     * Removes the progress dialog before parsing, so it closes on every path, including a parse
     * failure. A reply without success opens nothing.
     */
    private void handleVouchersResponse(String jsonString) {
        try {
            AppUtils.removeProgressDialog();
            JSONObject jsonObject = new JSONObject(jsonString);

            boolean isSuccess = jsonObject.getBoolean("success");

            if (isSuccess) {
                // cards has to be assigned before CardsDialog is built, because its constructor
                // reads cards.length().
                cards = jsonObject.getJSONArray("data");
                showCardsDialog();
            }

        } catch (JSONException e) {
            AppLog.handleException("POINTS_EXHANGE", e);
        }
    }

    /**
     * Does nothing while a cards dialog is already showing, so repeated taps do not stack dialogs.
     * The isFinishing check keeps a closing activity from showing it.
     */
    private void showCardsDialog() {
        if (cardsDialog != null && cardsDialog.isShowing())
            return;

        cardsDialog = new CardsDialog(this) {
            @Override
            public void onCancelClicked() {
                dismissCardsDialog();
            }
        };
        if (!isFinishing())
            cardsDialog.show();
    }

    /**
     * Reuses an open message dialog by replacing its text, so errors that arrive back to back
     * share one dialog.
     */
    private void showMessage(String title) {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.updateMessage(title);
        } else {
            messageDialog = new MessageDialog(this, title, getResources().getString(R.string.done_text)) {
                @Override
                public void onDoneClicked() {
                    dismissMessageDialog();
                }
            };

            messageDialog.show();
        }
    }

    /**
     * onMessageDialogClosed runs only when a dialog was actually showing. Clearing the field makes
     * the next showMessage build a new dialog.
     */
    private void dismissMessageDialog() {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
            messageDialog = null;
            onMessageDialogClosed();
        }
    }

    /**
     * Builds a new TransferDialog on each call. Negative and close only dismiss it; the positive
     * click validates the inputs and then hands over to showConfirmTransfer with the type the
     * dialog reports.
     */
    private void showTransferDialog() {
        transferDialog = new TransferDialog(this, getResources().getString(R.string.text_transfer), getResources().getString(R.string.confirm), getResources().getString(R.string.text_cancel), getResources().getString(R.string.text_phone_no_hint), getResources().getString(R.string.text_feres_miles), false, session.getTransferMode()) {

            @Override
            public void onNegativeClick() {
                dismiss();
            }

            @Override
            public void onCloseClick() {
                dismiss();
            }

            @Override
            public void onPositiveClick(EditText phoneInput, EditText pointsInput, int type) {

                transferPhone = phoneInput.getText().toString();

                // Guarded because charAt(0) on an empty string would throw. With the guard,
                // "0123456789" becomes "123456789" and a number without a leading zero is kept as
                // entered.
                if (!TextUtils.isEmpty(transferPhone)) {
                    // drop a leading zero from the entered number
                    transferPhone = TextUtils.equals(String.valueOf(phoneInput.getText().toString().charAt(0)), "0") ? phoneInput.getText().toString().substring(1) : phoneInput.getText().toString();
                }

                transferAmount = pointsInput.getText().toString();

                // The checks run in order and stop at the first failure: empty phone, empty
                // amount, own number (compared after the zero is dropped), length, then amount.
                // Each failure shows a toast and focuses the field to fix.
                if (TextUtils.isEmpty(transferPhone)) {
                    AppUtils.showToast(PointsDisplayActivtiy.this.getResources().getString(R.string.msg_enter_number), PointsDisplayActivtiy.this);
                    phoneInput.requestFocus();
                } else if (TextUtils.isEmpty(transferAmount)) {
                    AppUtils.showToast(PointsDisplayActivtiy.this.getResources().getString(R.string.text_points_error), PointsDisplayActivtiy.this);
                    pointsInput.requestFocus();
                } else if (transferPhone.equals(session.getPhone())) {
                    AppUtils.showToast(PointsDisplayActivtiy.this.getResources().getString(R.string.text_transfer_self_error), PointsDisplayActivtiy.this);
                    phoneInput.requestFocus();
                } else if (!TextUtils.isEmpty(transferPhone)) {
                    int length = transferPhone.length();
                    // With the zero dropped, a 10-digit entry "0123456789" leaves 9 digits and
                    // passes; an 8-digit entry without a zero fails and shows the valid-number
                    // toast.
                    if (length <= maxPhoneLength && length >= minPhoneLength) {
                        if (new java.math.BigInteger(transferAmount).compareTo(java.math.BigInteger.valueOf(transferablePoints)) < 0) {
                            AppUtils.showToast(PointsDisplayActivtiy.this.getResources().getString(R.string.text_transfareble_amount) + " " + transferablePoints + " " + PointsDisplayActivtiy.this.getResources().getString(R.string.text_points), PointsDisplayActivtiy.this);
                            pointsInput.requestFocus();
                        } else {
                            // The transfer dialog closes before the confirmation opens; choosing
                            // no in the confirmation does not bring it back.
                            transferDialog.dismiss();
                            showConfirmTransfer(type);
                        }
                    } else {
                        AppUtils.showToast(PointsDisplayActivtiy.this.getResources().getString(R.string.msg_enter_valid_number), PointsDisplayActivtiy.this);
                        phoneInput.requestFocus();
                    }
                }

            }
        };

        transferDialog.show();

    }

    /**
     * Sends the request only when the parsed balance covers the amount; otherwise it shows the
     * error_code_78 message. With a balance of 300 and a point value of 500, nothing reaches the
     * server. The reply uses code 710.
     */
    private void exchangeToAirtime(int point) {

        JSONObject jobjRequest = new JSONObject();

        try {

            if (Double.parseDouble(pointsBalance) >= point) {

                jobjRequest.accumulate("user_id", session.getUserId());
                jobjRequest.accumulate("amount", String.valueOf(point));
                jobjRequest.accumulate("token", session.getSessionToken());

                AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);

                new ApiRequest(this, "https://api.ridehail.example/exchange_points_to_airtime", jobjRequest, 710, this, "POST");

            } else {

                // Clears any progress dialog still up before the message dialog opens.
                AppUtils.removeProgressDialog();

                // Invoke AlertDialog
                showMessage(getString(R.string.error_code_78));

            }
        } catch (JSONException e) {
            AppLog.handleException("PointsExchange", e);
        }

    }

    /**
     * Shows the server's state text whether success is true or false. success is still read, so a
     * reply without it lands in the catch and shows nothing.
     */
    private void handleAirtimeResponse(String jsonString) {

        try {
            AppUtils.removeProgressDialog();
            JSONObject jsonObject = new JSONObject(jsonString);

            String state = jsonObject.getString("state");
            boolean isSuccess = jsonObject.getBoolean("success");

            if (isSuccess) {
                showMessage(state);
            } else {
                showMessage(state);
            }

        } catch (JSONException e) {
            AppLog.handleException("POINTS_EXHANGE", e);
        }

    }

    /**
     * type is the value from the transfer dialog, and status is always sent as 1. The reply (code
     * 74) goes to handleTransferResponse.
     */
    private void transferPoints(String amount, String phoneNO, int type) {

        JSONObject jobjRequest = new JSONObject();

        try {

            jobjRequest.accumulate("user_id", session.getUserId());
            jobjRequest.accumulate("token", session.getSessionToken());
            jobjRequest.accumulate("points_amount", amount);
            jobjRequest.accumulate("phone", phoneNO);
            jobjRequest.accumulate("type", type);
            jobjRequest.accumulate("status", 1);

            new ApiRequest(this, "https://api.ridehail.example/trans_points", jobjRequest, 74, this, "POST");
            AppUtils.showProgressDialog(this, getResources().getString(R.string.text_transfer), false, null);

        } catch (JSONException e) {
            AppLog.handleException("ViewPaymentActivity", e);
        }

    }


    /**
     * Same balance check and body as the airtime exchange, sent to the cash endpoint; the reply
     * uses code 720.
     */
    private void exchangeToCash(int point) {

        JSONObject jobjRequest = new JSONObject();

        try {

            if (Double.parseDouble(pointsBalance) >= point) {

                jobjRequest.accumulate("user_id", session.getUserId());
                jobjRequest.accumulate("amount", String.valueOf(point));
                jobjRequest.accumulate("token", session.getSessionToken());

                AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);

                new ApiRequest(this, "https://api.ridehail.example/exchange_points_to_cash", jobjRequest, 720, this, "POST");

            } else {
                AppUtils.removeProgressDialog();
                // Invoke AlertDialog
                showMessage(getString(R.string.error_code_78));

            }


        } catch (JSONException e) {
            AppLog.handleException("PointsExchange", e);
        }

    }

    /**
     * Like the airtime handler, it shows the state text on either outcome once the dialog is
     * removed.
     */
    private void handleCashResponse(String jsonString) {
        try {
            AppUtils.removeProgressDialog();
            JSONObject jsonObject = new JSONObject(jsonString);

            String state = jsonObject.getString("state");
            boolean isSuccess = jsonObject.getBoolean("success");

            if (isSuccess) {
                showMessage(state);
            } else {
                showMessage(state);
            }

        } catch (JSONException e) {
            AppLog.handleException("POINTS_EXHANGE", e);
        }

    }


    /**
     * Same balance check and body again, for the voucher endpoint; the reply (code 740) goes to
     * handleVoucherResponse.
     */
    private void exchangeToVoucher(int point) {

        JSONObject jobjRequest = new JSONObject();

        try {

            if (Double.parseDouble(pointsBalance) >= point) {

                jobjRequest.accumulate("user_id", session.getUserId());
                jobjRequest.accumulate("amount", String.valueOf(point));
                jobjRequest.accumulate("token", session.getSessionToken());

                AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);

                new ApiRequest(this, "https://api.ridehail.example/exchange_points_to_voucher", jobjRequest, 740, this, "POST");

            } else {

                AppUtils.removeProgressDialog();

                // Invoke AlertDialog
                showMessage(getString(R.string.error_code_78));

            }
        } catch (JSONException e) {
            AppLog.handleException("PointsExchange", e);
        }

    }

    /**
     * state is read before success, so the reply must carry it even on success. A reply without
     * success shows only the state message.
     */
    private void handleVoucherResponse(String jsonString) {
        try {

            AppUtils.removeProgressDialog();
            JSONObject jsonObject = new JSONObject(jsonString);

            String state = jsonObject.getString("state");
            boolean isSuccess = jsonObject.getBoolean("success");

            if (isSuccess) {
                // On success the PIN and the optional short code go into the shared fields. The
                // dial prompt then opens, the offer dialog closes and the selection is cleared.
                voucherNumber = jsonObject.getString("card_number");

                if (jsonObject.has("short_code")) {
                    shortCode = jsonObject.getString("short_code");
                }

                showUssdDialog(shortCode, voucherNumber);
                dismissAirtimeDialog();
                selectedAmount = 0;
            } else {
                showMessage(state);
            }


        } catch (JSONException e) {
            AppLog.handleException("POINTS_EXHANGE", e);
        }
    }

    /**
     * A successful attempt record only closes the cards dialog; the retry click has already opened
     * the dial prompt.
     */
    private void handleAttemptsResponse(String jsonString) {
        try {
            AppUtils.removeProgressDialog();
            JSONObject jsonObject = new JSONObject(jsonString);

            boolean isSuccess = jsonObject.getBoolean("success");

            if (isSuccess) {
                dismissCardsDialog();
            }

        } catch (JSONException e) {
            AppLog.handleException("POINTS_EXHANGE", e);
        }
    }


    @Override
    public void onBackNavigation() {
        onBackPressed();
    }

    /**
     * retry and reload are overridden callbacks, and both refetch by reloading the screen.
     */
    @Override
    public void retry() {
        reloadScreen();
    }

    @Override
    public void reload() {
        reloadScreen();
    }

    /**
     * Plays the reverse of the slide used when this screen opens another one.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        view.getId();
        // The exchange button works only after a points reply has supplied exchangeValues. The
        // JSON array is copied into a string list so it can travel as an Intent extra next to the
        // balance and the multiplier.
        if (view.getId() == R.id.btnpointsExchange && exchangeValues != null) {
            ArrayList<String> values = new ArrayList<>();
            for (int i = 0; i < exchangeValues.length(); i++) {
                values.add(exchangeValues.optString(i));
            }
            Intent intent = new Intent(this, ExchangePoints.class);
            intent.putExtra("Points", pointsBalance);
            intent.putStringArrayListExtra("exchange_values", values);
            intent.putExtra("multiplier", exchangeMultiplier);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (view.getId() == R.id.btnTransferPoints) {
            // When transfers are disabled, a toast with the http_error_408 text is shown instead
            // of the dialog.
            if (session.isTransferEnabled()) {
                showTransferDialog();
            } else {
                AppUtils.showToast(getResources().getString(R.string.http_error_408), this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points_display);

        // The points reply writes into pointsText and the other views found below, so those views
        // must be assigned by the time onResponse handles code 67.
        fetchPoints();

        initToolbar();

        setToolbarTitle(getResources().getString(R.string.text_feres_miles));

        pointsText = findViewById(R.id.tvUserpoints);
        pendingReferralText = findViewById(R.id.tvUserPointsCredit);
        pendingMilesText = findViewById(R.id.tvPendingMiles);
        activatePendingText = findViewById(R.id.tvUserActivatePendingPoints);
        exchangeButton = findViewById(R.id.btnpointsExchange);
        exchangeButton.setOnClickListener(this);
        transferButton = findViewById(R.id.btnTransferPoints);
        pendingMilesLayout = findViewById(R.id.llPendingMiles);
        pendingReferralLayout = findViewById(R.id.llPendingReferral);
        pendingMilesDivider = findViewById(R.id.vwDividerPendingMiles);
        pendingReferralDivider = findViewById(R.id.vwPendingReferral);

        transferButton.setOnClickListener(this);

        milesKeys = new ArrayList<>();
        milesLabels = new ArrayList<>();
        milesKeys.clear();
        milesLabels.clear();

        // The icon set is chosen by country phone code, language and brand, and the first matching
        // branch wins: +254 with English takes the first set even when the alternate brand is
        // active.
        if (session.getCountryPhoneCode().equals("+254") && TextUtils.equals(session.getLanguageCode(), "en")) {
            //english version
            milesKeys.add("points_to_bundle");
            milesKeys.add("points_mobilecard");
            milesKeys.add("points_withdraw");
            milesKeys.add("points_transfer");
            milesKeys.add("points_donate");
            milesKeys.add("points_history");
        } else if (AppUtils.isAlternateBrand()) {
            milesKeys.add("points_mobilecard");
            milesKeys.add("ivmileshistory_feres");
            milesKeys.add("ivcashout_feres");
            milesKeys.add("ivtransfer_feres");
            milesKeys.add("charity_icon_feres");
            milesKeys.add("points_freetrips");
        } else if (session.getCountryPhoneCode().equals("+254") && !TextUtils.equals(session.getLanguageCode(), "en")) {
            //arabic version
            milesKeys.add("points_to_bundle_arabi");
            milesKeys.add("points_mobilecard_arabi");
            // The third icon in this set depends on whether cash-out is enabled.
            if (session.isCashOutEnabled()) {
                milesKeys.add("points_cashout_arabi");
            } else {
                milesKeys.add("points_freetrips_arabi");
            }
            milesKeys.add("points_transfer_arabi");
            milesKeys.add("points_donate_arabi");
            milesKeys.add("points_history_arabi");

        } else if (TextUtils.equals(session.getLanguageCode(), "en")) {
            milesKeys.add("points_mobilecard");
            milesKeys.add("points_history");
            milesKeys.add("points_withdraw");
            milesKeys.add("points_transfer");
            milesKeys.add("points_donate");
            milesKeys.add("points_freetrips");
        } else {
            milesKeys.add("points_mobilecard_arabi");
            milesKeys.add("points_history_arabi");
            milesKeys.add("points_cashout_arabi");
            milesKeys.add("points_transfer_arabi");
            milesKeys.add("points_donate_arabi");
            milesKeys.add("points_freetrips_arabi");
        }

        // The labels are the same six in every case and are paired with the icon keys by position
        // in MilesAdapter; the key list always has six entries too.
        milesLabels.add(getResources().getString(R.string.mobilecards));
        milesLabels.add(getResources().getString(R.string.text_history));
        milesLabels.add(getResources().getString(R.string.cashout_text));
        milesLabels.add(getResources().getString(R.string.text_transfer));
        milesLabels.add(getResources().getString(R.string.text_donate));
        milesLabels.add(getResources().getString(R.string.free_trip_text));

        // A two-column grid, so the six tiles fill three rows.
        milesAdapter = new MilesAdapter(milesKeys, milesLabels, this);
        milesRecycler = findViewById(R.id.miles_recycler_view);
        milesRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        milesRecycler.setAdapter(milesAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        setNetworkListener(this);
        setNetworkListener(this);

    }

    /**
     * On yes, cash goes to exchangeToCash. Otherwise the session's airtime exchange type picks the
     * voucher request when it is 0 and the airtime request for any other value. Each path uses
     * selectedAmount as it stands when yes is pressed.
     */
    protected void showConfirmExchange(boolean cash, String title) {

        exchangeConfirmDialog = new ConfirmDialog(this, title, getString(R.string.msg_are_you_sure), getString(R.string.text_yes), getString(R.string.text_no), false) {

            @Override
            public void onNegativeClick() {
                exchangeConfirmDialog.dismiss();

            }

            @Override
            public void onPositiveClick() {

                exchangeConfirmDialog.dismiss();

                if (cash) {
                    exchangeToCash(selectedAmount);
                } else {

                    if (session.getAirtimeExchangeType() == 0) {
                        exchangeToVoucher(selectedAmount);
                    } else {
                        exchangeToAirtime(selectedAmount);
                    }

                }
            }
        };

        exchangeConfirmDialog.show();

    }

    /**
     * The message puts the zero back in front of transferPhone for display, so 123456789 shows as
     * 0123456789, while transferPoints sends the number without it.
     */
    protected void showConfirmTransfer(int type) {

        transferConfirmDialog = new ConfirmDialog(this, getString(R.string.text_transfer), getResources().getString(R.string.msg_are_you_sure_transfer_miles, transferAmount, "0" + transferPhone), getString(R.string.text_yes), getString(R.string.text_no), false) {


            @Override
            public void onNegativeClick() {
                transferConfirmDialog.dismiss();
            }

            @Override
            public void onPositiveClick() {
                transferConfirmDialog.dismiss();
                transferPoints(transferAmount, transferPhone, type);
            }


        };

        transferConfirmDialog.show();
    }

    /**
     * Opens at most one prompt at a time. The parameters shadow the fields of the same name, so
     * the dial string is built from the values passed in. With short code 123 and voucher 456, the
     * dialer gets the Uri.encode form of "*123*456#".
     */
    public void showUssdDialog(String shortCode, String voucherNo) {

        if (ussdDialog != null && ussdDialog.isShowing())
            return;

        ussdDialog = new ConfirmDialog(this, getString(R.string.text_exchange_to_airtime), getString(R.string.text_miles_message), getString(R.string.text_ok), getString(R.string.text_no), true) {

            @Override
            public void onNegativeClick() {
                ussdDialog.dismiss();
            }

            @Override
            public void onPositiveClick() {
                ussdDialog.dismiss();

                // An empty short code falls back to the prefix string from resources, followed by
                // the voucher and "#".
                if (!shortCode.equals("")) {
                    openDialer(Uri.encode("*" + shortCode + "*" + voucherNo + "#"));
                } else {
                    openDialer(Uri.encode(getString(R.string.ussd_short_code) + voucherNo + "#"));
                }

            }
        };

        if (!isFinishing())
            ussdDialog.show();
    }

    /**
     * Clearing the field lets the next showCardsDialog build a fresh dialog instead of returning
     * early.
     */
    public void dismissCardsDialog() {
        if (cardsDialog != null && cardsDialog.isShowing()) {
            cardsDialog.dismiss();
            cardsDialog = null;
        }
    }

    /**
     * Clearing the field lets the next showAirtimeDialog build a fresh dialog instead of returning
     * early.
     */
    public void dismissAirtimeDialog() {
        if (airtimeDialog != null && airtimeDialog.isShowing()) {
            airtimeDialog.dismiss();
            airtimeDialog = null;
        }
    }

    /**
     * The isCash parameter shadows the field and is passed on to showConfirmExchange, so cash and
     * airtime share one flow. offers must be set first, because AirtimeDialog reads it in its
     * constructor.
     */
    public void showAirtimeDialog(Context context, String title, boolean isCash) {

        if (airtimeDialog != null && airtimeDialog.isShowing())
            return;

        airtimeDialog = new AirtimeDialog(context, title, isCash) {

            @Override
            public void onYesClicked() {

                // Tapping an offer tile sets selectedAmount; pressing yes with nothing picked only
                // shows a toast.
                if (selectedAmount > 0) {

                    if (isCash) {
                        showConfirmExchange(isCash, getString(R.string.text_exchange_to_cash));
                    } else {
                        showConfirmExchange(isCash, getString(R.string.text_exchange_to_airtime));
                    }

                } else {
                    AppUtils.showToast(getString(R.string.text_select_exchange_amout), PointsDisplayActivtiy.this);
                }

            }


            @Override
            public void cancel() {
                // Resetting here keeps an earlier pick from carrying over into the next dialog.
                selectedAmount = 0;
                dismissAirtimeDialog();
            }

        };

        if (!isFinishing())
            airtimeDialog.show();

    }

    /**
     * A non-static inner class, so it reads offers and writes airOffers, airtimeAdapter and
     * airtimeRecycler on the activity. Subclasses supply the yes and cancel actions.
     */
    public abstract class AirtimeDialog extends Dialog implements View.OnClickListener {

        private MyFontButton noButton, yesButton;

        private MyAppTitleFontTextView titleText;

        public AirtimeDialog(Context context, String label, final boolean isCash) {

            super(context);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.setContentView(R.layout.layout_mobile_cards);

            titleText = findViewById(R.id.tvDialogLabel);
            titleText.setText(label);

            yesButton = findViewById(R.id.btnYes);
            noButton = findViewById(R.id.btnNo);

            noButton.setOnClickListener(this);
            yesButton.setOnClickListener(this);

            // airOffers is rebuilt on every construction. Each offer's miles value is used both as
            // the number shown and as offerValue: an offer with miles 100 becomes {offer:100,
            // offerValue:100, isSelected:false}.
            airOffers = new ArrayList<>();
            airOffers.clear();

            try {

                // Requires offers to be non-null, as handleVoucherOffers ensures before calling
                // showAirtimeDialog. An empty array leaves the grid empty.
                if (offers.length() > 0) {

                    for (int i = 0; i < offers.length(); i++) {
                        JSONObject jsonObject = offers.getJSONObject(i);
                        JSONObject jsonObject1 = new JSONObject();

                        jsonObject1.put("offer", jsonObject.get("miles"));
                        jsonObject1.put("offerValue", jsonObject.get("miles"));
                        jsonObject1.put("isSelected", false);
                        airOffers.add(jsonObject1);
                    }

                }


            } catch (JSONException e) {
                AppLog.handleException(TAG, e);
            }

            airtimeAdapter = new AirtimeAdapter(PointsDisplayActivtiy.this, airOffers);
            airtimeRecycler = findViewById(R.id.rcvAirExchange);
            airtimeRecycler.setLayoutManager(new GridLayoutManager(context, 2));
            airtimeRecycler.setAdapter(airtimeAdapter);

            // Full-width window with a transparent background so the layout's own shape shows;
            // being not cancelable, it closes only through its buttons.
            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            this.getWindow().setAttributes(params);
            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.setCancelable(false);

        }

        @Override
        public void onClick(View v) {

            int id = v.getId();

            // btnNo calls the abstract cancel, which showAirtimeDialog overrides to reset the
            // selection and dismiss the dialog.
            if (id == R.id.btnNo) {
                cancel();
            } else if (id == R.id.btnYes) {
                onYesClicked();
            }

        }

        public abstract void onYesClicked();

        /**
         * Declared abstract again, so any call to cancel on this dialog runs the subclass's
         * version instead of Dialog's.
         */
        @Override
        public abstract void cancel();
    }

    /**
     * Reads cards, which must be set before construction, and writes noCardsLayout,
     * mobileCardsLayout, cardsRecycler and cardsAdapter on the activity.
     */
    public abstract class CardsDialog extends Dialog implements View.OnClickListener {

        private MyFontButton cancelButton;

        public CardsDialog(Context context) {
            super(context);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.setContentView(R.layout.last_voucher_used);

            cancelButton = findViewById(R.id.btnCancel);
            noCardsLayout = findViewById(R.id.llNoMobileCards);
            mobileCardsLayout = findViewById(R.id.llMobileCards);
            cardsRecycler = findViewById(R.id.rcvListCards);

            cancelButton.setOnClickListener(this);

            // An empty history shows the no-cards layout in place of the list.
            if (cards.length() > 0) {
                mobileCardsLayout.setVisibility(View.VISIBLE);
                noCardsLayout.setVisibility(View.GONE);
                cardsAdapter = new CardsAdapter(PointsDisplayActivtiy.this, cards);
                cardsRecycler.setLayoutManager(new LinearLayoutManager(context));
                cardsRecycler.setAdapter(cardsAdapter);
            } else {
                mobileCardsLayout.setVisibility(View.GONE);
                noCardsLayout.setVisibility(View.VISIBLE);
            }

            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            this.getWindow().setAttributes(params);
            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.setCancelable(false);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.btnCancel) {
                onCancelClicked();
            }
        }

        public abstract void onCancelClicked();
    }

    /**
     * Binds the icon keys and labels built in onCreate, pairing them by index; every click is
     * handled in MilesViewHolder.
     */
    public class MilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<String> keys, labels;
        private PointsDisplayActivtiy activity;

        public MilesAdapter(ArrayList<String> keys, ArrayList<String> labels, PointsDisplayActivtiy activity) {
            this.keys = keys;
            this.labels = labels;
            this.activity = activity;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_miles_list, parent, false);
            return new MilesViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            MilesViewHolder milesViewHolder = (MilesViewHolder) holder;

            // Each key is resolved by name to a drawable id at runtime; getIdentifier returns 0
            // when no drawable has that name.
            Glide.with(PointsDisplayActivtiy.this).load(getDrawableId(keys.get(position))).into(milesViewHolder.icon);
            milesViewHolder.titleText.setText(labels.get(position));

        }

        @Override
        public int getItemCount() {
            return keys.size();
        }

        public int getDrawableId(String key) {
            return getResources().getIdentifier(key, "drawable", getPackageName());
        }

        private class MilesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView icon;
            LinearLayout itemLayout;
            MyFontTextView titleText;

            MilesViewHolder(View view) {
                super(view);

                icon = view.findViewById(R.id.ivmiles);
                itemLayout = view.findViewById(R.id.llmilesList);
                titleText = view.findViewById(R.id.tv_title_name);
                itemLayout.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {

                // the action depends on the tile position and the country code
                try {
                    // Any RuntimeException in the branches below, for example Integer.parseInt
                    // failing on a null or non-integer pointsBalance, is caught at the end and the
                    // tap does nothing.
                    int position = getAdapterPosition();

                    if (session.getCountryPhoneCode().equals("+254")) {

                        switch (position) {

                            // Position 0 opens the exchange screen with miles_exchange_type 2 when
                            // bundle exchange is enabled; position 1 opens it with type 1 in all
                            // cases.
                            case 0:
                                if (session.isBundleExchangeEnabled()) {
                                    Intent intent = new Intent(activity, ExchangeToAirtimeActivity.class);
                                    intent.putExtra("point", Integer.parseInt(pointsBalance));
                                    intent.putExtra("miles_exchange_type", 2);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                } else {
                                    AppUtils.showToast(activity.getResources().getString(R.string.http_error_408), activity);
                                }
                                break;
                            case 1:
                                Intent intent = new Intent(activity, ExchangeToAirtimeActivity.class);
                                intent.putExtra("point", Integer.parseInt(pointsBalance));
                                intent.putExtra("miles_exchange_type", 1);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                break;
                            case 2:
                                if (session.isCashOutEnabled()) {
                                    openCashOut(pointsBalance, 0);
                                } else {
                                    AppUtils.showToast(activity.getResources().getString(R.string.http_error_408), activity);
                                }
                                break;
                            case 3:
                                if (session.isTransferEnabled()) {
                                    showTransferDialog();
                                } else {
                                    AppUtils.showToast(activity.getResources().getString(R.string.http_error_408), activity);
                                }
                                break;
                            case 4:
                                try {
                                    Intent intent1 = new Intent(activity, CharityActivity.class);
                                    // CharityActivity receives transferablePoints under the key
                                    // transferable_pints; an exception from starting it is
                                    // ignored.
                                    intent1.putExtra("transferable_pints", transferablePoints);
                                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent1);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                } catch (Exception ignore) {
                                }
                                break;
                            case 5:
                                // Position 5 loads voucher history here; in the other order,
                                // position 1 does.
                                fetchVouchers();
                                break;

                        }

                    } else {

                        // For other codes, position 0 is the type 1 exchange, position 1 loads
                        // voucher history, and position 5 always shows the unavailable toast.
                        switch (position) {

                            case 0:
                                Intent intent = new Intent(activity, ExchangeToAirtimeActivity.class);
                                intent.putExtra("point", Integer.parseInt(pointsBalance));
                                intent.putExtra("miles_exchange_type", 1);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                break;
                            case 1:
                                fetchVouchers();
                                break;
                            case 2:
                                if (session.isCashOutEnabled()) {
                                    openCashOut(pointsBalance, 0);
                                } else {
                                    AppUtils.showToast(activity.getResources().getString(R.string.http_error_408), activity);
                                }
                                break;
                            case 3:
                                if (session.isTransferEnabled()) {
                                    // Unlike the +254 branch, a disabled transfer here gives no
                                    // toast.
                                    showTransferDialog();
                                }
                                break;
                            case 4:
                                try {
                                    Intent intent1 = new Intent(activity, CharityActivity.class);
                                    intent1.putExtra("transferable_pints", transferablePoints);
                                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent1);
                                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                } catch (Exception ignore) {
                                }
                                break;
                            case 5:
                                AppUtils.showToast(activity.getResources().getString(R.string.http_error_408), activity);
                                break;

                        }

                    }
                } catch (RuntimeException ignore) {

                }

            }
        }

    }

    /**
     * Its offers field shadows the activity's JSONArray of the same name and holds the airOffers
     * objects, whose isSelected flags decide the colours.
     */
    public class AirtimeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<JSONObject> offers;
        private PointsDisplayActivtiy activity;

        public AirtimeAdapter(PointsDisplayActivtiy activity, ArrayList<JSONObject> offers) {
            this.offers = offers;
            this.activity = activity;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_airtime_exchange, parent, false);
            return new AirtimeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            AirtimeViewHolder viewHolder = (AirtimeViewHolder) holder;
            try {
                JSONObject jsonObject = offers.get(position);
                // replaceAll strips all whitespace from the miles label, so it reads as one word
                // after the number.
                viewHolder.offerText.setText(getResources().getString(R.string.text_you_have_miles) + " " + jsonObject.getString("offer") + " " + getResources().getString(R.string.text_feres_miles).replaceAll("\\s+", ""));
                viewHolder.valueText.setText(getResources().getString(R.string.text_you_will_get) + "\n " + session.getCurrencySign() + " " + jsonObject.getString("offerValue"));

                // A selected tile gets an app-blue background and white text; the others get a
                // white background and black text.
                if (jsonObject.getBoolean("isSelected")) {
                    viewHolder.valueLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_app_blue_path));
                    viewHolder.valueText.setTextColor(activity.getResources().getColor(R.color.color_white));

                } else {
                    viewHolder.valueLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_white));
                    viewHolder.valueText.setTextColor(activity.getResources().getColor(R.color.color_black));


                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        @Override
        public int getItemCount() {
            return offers.size();
        }

        private class AirtimeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            LinearLayout offerLayout;
            LinearLayout valueLayout;
            MyFontTextViewMedium offerText;
            MyFontTextViewMedium valueText;

            public AirtimeViewHolder(View view) {
                super(view);
                offerText = view.findViewById(R.id.tvAirExchangeOffer);
                valueText = view.findViewById(R.id.tvAirExchangeValue);
                offerLayout = view.findViewById(R.id.llAirExchange);
                valueLayout = view.findViewById(R.id.llAirValue);
                offerLayout.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.llAirExchange) {
                    // Single choice: every isSelected flag is cleared, the tapped one is set, the
                    // whole list is redrawn and its offerValue is copied into selectedAmount. A
                    // non-numeric offerValue ends in the catch after the flag is set, and
                    // selectedAmount keeps its earlier value.
                    int position = getAdapterPosition();
                    try {

                        int size = offers.size();

                        for (int i = 0; i < size; i++) {
                            JSONObject jsonObject = offers.get(i);
                            jsonObject.put("isSelected", false);
                        }

                        JSONObject object = offers.get(position);
                        object.put("isSelected", true);
                        airtimeAdapter.notifyDataSetChanged();
                        selectedAmount = object.getInt("offerValue");

                    } catch (JSONException e) {
                        AppLog.log("isSelectedJSONException", e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Lists the past vouchers in cards and writes isSelected into those same JSON objects to
     * remember which PINs were revealed.
     */
    public class CardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private JSONArray cards;
        private PointsDisplayActivtiy activity;
        private boolean loaded = false;

        public CardsAdapter(PointsDisplayActivtiy activity, JSONArray cards) {
            this.cards = cards;
            this.activity = activity;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.last_cards_layout, parent, false);
            return new CardViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            CardViewHolder viewHolder = (CardViewHolder) holder;

            try {

                JSONObject object = cards.getJSONObject(position);
                String voucherNumber;

                viewHolder.milesText.setText(object.getInt("batchValue") + " " + getResources().getString(R.string.text_feres_miles));

                // Three or more recorded attempts disable retry and give it the disabled
                // background.
                if (object.getInt("total_attempt") >= 3) {
                    viewHolder.retryButton.setEnabled(false);
                    viewHolder.retryButton.setBackground(getResources().getDrawable(R.drawable.selector_rect_shape_disabled));
                } else {
                    viewHolder.retryButton.setEnabled(true);
                    viewHolder.retryButton.setBackgroundResource(R.color.color_app_button);
                }
                voucherNumber = object.getString("voucherPin");

                // PINs stay masked until Show card is tapped. A stored isSelected true shows the
                // full PIN; otherwise the first seven characters are followed by seven asterisks,
                // so 1234567890123 shows as 1234567*******.
                if (object.has("isSelected")) {
                    if (object.getBoolean("isSelected")) {
                        viewHolder.pinText.setText(voucherNumber);
                    } else {
                        viewHolder.pinText.setText(voucherNumber.substring(0, 7) + "*******");
                    }
                } else {
                    viewHolder.pinText.setText(voucherNumber.substring(0, 7) + "*******");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            return cards.length();
        }

        private class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            MyFontButton showCardButton, retryButton;
            MyFontTextViewMedium milesText;
            MyFontTextViewMedium pinText;

            public CardViewHolder(View view) {
                super(view);
                milesText = view.findViewById(R.id.tvMiles);
                pinText = view.findViewById(R.id.tvVoucherPin);
                retryButton = view.findViewById(R.id.btnRetry);
                showCardButton = view.findViewById(R.id.btnShowCard);
                showCardButton.setOnClickListener(this);
                retryButton.setOnClickListener(this);

            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                int id = v.getId();

                // Show card marks the voucher as revealed, updates the shared shortCode when the
                // card has one, opens the dialer and redraws the list so the PIN appears unmasked.
                if (id == R.id.btnShowCard) {
                    try {
                        cards.getJSONObject(position).put("isSelected", true);

                        // A card without short_code leaves shortCode at whatever an earlier card
                        // or reply set.
                        if (cards.getJSONObject(position).has("short_code")) {
                            shortCode = cards.getJSONObject(position).getString("short_code");
                        }

                        if (!shortCode.equals("")) {
                            openDialer(Uri.encode("*" + shortCode + "*" + cards.getJSONObject(position).getString("voucherPin") + "#"));
                        } else {
                            openDialer(Uri.encode(getString(R.string.ussd_short_code) + cards.getJSONObject(position).getString("voucherPin") + "#"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    cardsAdapter.notifyDataSetChanged();
                } else if (id == R.id.btnRetry) {
                    try {
                        voucherNumber = cards.getJSONObject(position).getString("voucherPin");

                        if (cards.getJSONObject(position).has("short_code")) {
                            shortCode = cards.getJSONObject(position).getString("short_code");
                        }

                        attemptVoucher(cards.getJSONObject(position).getString("voucherPin"));
                        showUssdDialog(shortCode, voucherNumber);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Sends the PIN with the user id and token; the reply (code 760) goes to
     * handleAttemptsResponse.
     */
    private void attemptVoucher(String voucherPin) {

        JSONObject jobjRequest = new JSONObject();

        try {

            jobjRequest.accumulate("user_id", session.getUserId());
            jobjRequest.accumulate("token", session.getSessionToken());
            jobjRequest.accumulate("voucherPin", voucherPin);

            new ApiRequest(this, "https://api.ridehail.example/voucher_attempt_for_user", jobjRequest, 760, this, "POST");
            AppUtils.showProgressDialog(this, getResources().getString(R.string.text_transfer), false, null);

        } catch (JSONException e) {
            AppLog.handleException("ViewPaymentActivity", e);
        }

    }

    /**
     * Handles code 741. It stores the offer list that AirtimeDialog reads when it is built, then
     * opens the dialog in cash or airtime mode depending on isCash. A reply without success only
     * removes the progress dialog.
     */
    private void handleVoucherOffers(String jsonString) {

        try {
            AppUtils.removeProgressDialog();
            JSONObject jsonObject = new JSONObject(jsonString);

            boolean isSuccess = jsonObject.getBoolean("success");

            if (isSuccess) {
                offers = jsonObject.getJSONArray("data");

                if (isCash) {

                    showAirtimeDialog(this, getResources().getString(R.string.text_exchange_to_cash), true);

                } else {

                    showAirtimeDialog(this, getResources().getString(R.string.text_exchange_to_airtime), false);

                }
            }

        } catch (JSONException e) {
            AppLog.handleException("POINTS_EXHANGE", e);
        }
    }

}
