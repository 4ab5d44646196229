/*
 * Lists the rider's reward vouchers and lets the rider redeem one by dialling a USSD code.
 * onCreate looks up the views and posts a history request with request id 750. onResponse routes
 * the reply by id to handleVoucherHistory, which shows either a RecyclerView of vouchers or an
 * empty-state layout. Each row shows the voucher value with a masked pin, a button that reveals
 * the pin, and a retry button. Retry builds a dial string, then asks for confirmation. On confirm
 * the code posts an attempt request (id 760) and opens the dialer. A successful attempt reply
 * moves to the points screen.
 */
package com.renlaro.rider;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.ConfirmDialog;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.MyFontTextViewMedium;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.AppLog;
import util.AppUtils;

import network.ApiRequest;

public class ListVoucherActivity extends BaseActivity {

    private MyFontTextView infoText;
    private MyFontTextView noticeText;
    private ListVoucherActivity.VoucherAdapter voucherAdapter;
    /**
     * Holds the vouchers from the last successful history reply. The same JSONArray instance is
     * handed to the adapter, so the isSelected flags set from a row click are stored in these
     * objects.
     */
    private JSONArray vouchers;
    /**
     * selectedPin holds the pin, an asterisk and the rider's phone number, and goes into the dial
     * string. selectedVoucherPin holds the bare pin, which is sent to the server.
     */
    private String selectedPin = "";
    private String selectedVoucherPin = "";
    public ConfirmDialog exchangeDialog;

    private RecyclerView recyclerView;
    private LinearLayout mobileCardsLayout;
    private LinearLayout noCardsLayout;

    /**
     * Request id 750 routes the reply to handleVoucherHistory. The progress dialog shown after
     * sending is removed by that handler, or by onResponse when the reply is empty.
     */
    private void requestVoucherHistory() {
        JSONObject postParam = new JSONObject();
        try {
            postParam.accumulate("user_id", session.getUserId());
            postParam.accumulate("token", session.getSessionToken());
            new ApiRequest(this, "https://api.app.example/voucher_history_for_user", postParam, 750, this, "POST");
            AppUtils.showProgressDialog(this, getResources().getString(R.string.text_transfer), false, null);

        } catch (JSONException e) {
            AppLog.handleException("ViewPaymentActivity", e);
        }
    }

    private void handleVoucherHistory(String response) {
        try {
            // The dialog is removed before parsing, so a malformed reply still clears it.
            AppUtils.removeProgressDialog();
            JSONObject resJsonObj = new JSONObject(response);
            boolean success = resJsonObj.getBoolean("success");

            // When success is false, both layouts keep their current visibility and no list is
            // shown.
            if (success) {
                vouchers = resJsonObj.getJSONArray("data");
                // Each non-empty reply builds a fresh adapter over the new array, replacing any
                // earlier one.
                if (vouchers.length() > 0) {
                    mobileCardsLayout.setVisibility(View.VISIBLE);
                    noCardsLayout.setVisibility(View.GONE);
                    voucherAdapter = new ListVoucherActivity.VoucherAdapter(this, vouchers);
                    recyclerView = findViewById(R.id.rcvListCards);
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(voucherAdapter);
                } else {
                    mobileCardsLayout.setVisibility(View.GONE);
                    noCardsLayout.setVisibility(View.VISIBLE);

                }
            }
        } catch (JSONException e) {
            AppLog.handleException("POINTS_EXHANGE", e);
        }
    }

    private void handleVoucherAttempt(String response) {
        try {
            AppUtils.removeProgressDialog();
            JSONObject resJsonObj = new JSONObject(response);
            boolean success = resJsonObj.getBoolean("success");

            // Only a success opens the points screen, and CLEAR_TOP drops any activities above an
            // existing instance of it. On failure the rider stays on this list.
            if (success) {
                Intent i1 = new Intent(ListVoucherActivity.this, PointsDisplayActivtiy.class);
                i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i1);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }

        } catch (JSONException e) {
            AppLog.handleException("POINTS_EXHANGE", e);
        }
    }

    /**
     * Request id 760 routes the reply to handleVoucherAttempt. The bare pin is sent as
     * "voucherPin".
     */
    private void requestVoucherAttempt(String pin) {
        JSONObject postParam = new JSONObject();
        try {
            postParam.accumulate("user_id", session.getUserId());
            postParam.accumulate("token", session.getSessionToken());
            postParam.accumulate("voucherPin", pin);
            new ApiRequest(this, "https://api.app.example/voucher_attempt_for_user", postParam, 760, this, "POST");
            AppUtils.showProgressDialog(this, getResources().getString(R.string.text_transfer), false, null);

        } catch (JSONException e) {
            AppLog.handleException("ViewPaymentActivity", e);
        }
    }

    /**
     * Only one dialog exists at a time: a tap while a dialog is showing is ignored. voucherPin is
     * copied now, so a confirmation sends the pin chosen when the dialog opened. The later dialer
     * step uses the pin argument.
     */
    public void showExchangeDialog(final String pin) {
        if ((exchangeDialog == null || !exchangeDialog.isShowing())) {
            final String voucherPin = selectedVoucherPin;
            exchangeDialog = new ConfirmDialog(this, getString(R.string.text_exchange_to_airtime),
                    getString(R.string.text_miles_message), getString(R.string.text_ok), getString(R.string.text_no),
                    true) {
                @Override
                public void onNegativeClick() {

                    exchangeDialog.dismiss();

                }

                @Override
                public void onPositiveClick() {
                    // The attempt request is posted before the dialer opens. For a voucher pin
                    // 1234567890 and phone P, the dialer receives the short code followed by
                    // "1234567890*P#". Uri.encode turns "#" into %23 so it survives as part of the
                    // URI.
                    exchangeDialog.dismiss();
                    requestVoucherAttempt(voucherPin);
                    ListVoucherActivity.this.openDialer(Uri.encode(ListVoucherActivity.this.getString(R.string.ussd_short_code) + pin + "#"));
                }
            };

            if (!isFinishing()) {
                exchangeDialog.show();
            }
        }

    }

    /**
     * The loading, progress, reload and reset callbacks have no effect on this screen.
     */
    @Override
    public void setLoading(boolean loading) {

    }

    @Override
    public void onResponse(String response, int requestId) {
        // Replies go to the handler that matches the request id; empty replies only remove the progress dialog.
        super.onResponse(response, requestId);
        if (TextUtils.isEmpty(response)) { AppUtils.removeProgressDialog(); return; }
        switch (requestId) {
            case 750:
                AppLog.log("GET_VOUCHER_HISTORY", response);
                handleVoucherHistory(response);
                break;
            case 760:
                AppLog.log("GET_VOUCHER_ATTEMPTS_FOR_USER", response);
                handleVoucherAttempt(response);
                break;
            default:
                break;
        }
    }

    @Override
    public void setProgressVisible(boolean block) {

    }

    @Override
    public void reload() {

    }

    @Override
    public void resetState() {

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
    public void onClick(View view) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_voucher);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_feres_miles));

        infoText = findViewById(R.id.tvInfo);
        noticeText = findViewById(R.id.tvUserNotice);
        recyclerView = findViewById(R.id.rcvListCards);
        mobileCardsLayout = findViewById(R.id.llMobileCards);
        noCardsLayout = findViewById(R.id.llNoMobileCards);

        requestVoucherHistory();

    }


    /**
     * Binds voucher objects to rows. Holders share the adapter's array, so a row click changes the
     * data the next bind reads.
     */
    public class VoucherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private JSONArray vouchers;
        private ListVoucherActivity activity;
        private boolean hasSelection = false;

        public VoucherAdapter(ListVoucherActivity activity, JSONArray vouchers) {
            this.vouchers = vouchers;
            this.activity = activity;
        }

        @Override
        public int getItemCount() {
            return vouchers.length();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The cast holds because onCreateViewHolder only ever returns VoucherViewHolder.
            VoucherAdapter.VoucherViewHolder viewHolder = (VoucherAdapter.VoucherViewHolder) holder;
            try {
                JSONObject voucher = vouchers.getJSONObject(position);
                viewHolder.milesText.setText(voucher.getInt("batchValue") + " " + getResources().getString(R.string.text_feres_miles));
                // A voucher with three or more attempts gets a disabled retry button. For example,
                // total_attempt 2 leaves it enabled and 3 disables it.
                if (voucher.getInt("total_attempt") >= 3) {
                    viewHolder.retryButton.setEnabled(false);
                    viewHolder.retryButton.setBackground(getResources().getDrawable(R.drawable.selector_rect_shape_disabled));
                } else {
                    viewHolder.retryButton.setEnabled(true);
                    // Holders are recycled, so the original background saved in the holder is put
                    // back here. Without this, a row that once showed a disabled voucher would
                    // keep the disabled look.
                    viewHolder.retryButton.setBackground(viewHolder.retryBackground);
                }
                String pin = voucher.getString("voucherPin");
                // A pin stays masked until its row's show-card button sets isSelected. Masking
                // keeps the first seven characters and adds seven asterisks, so a 12-character pin
                // shows as its first 7 then "*******". This assumes the pin has at least seven
                // characters.
                if (voucher.has("isSelected") && voucher.getBoolean("isSelected")) {
                    viewHolder.pinText.setText(pin);
                } else {
                    viewHolder.pinText.setText(pin.substring(0, 7) + "*******");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.last_cards_layout, parent, false);
            return new ListVoucherActivity.VoucherAdapter.VoucherViewHolder(view);
        }

        private class VoucherViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            MyFontTextViewMedium milesText;
            MyFontTextViewMedium pinText;
            MyFontButton retryButton;
            MyFontButton showCardButton;
            /**
             * Taken from the button before any bind changes it, so onBindViewHolder can restore
             * the enabled look.
             */
            Drawable retryBackground;

            public VoucherViewHolder(View itemView) {
                super(itemView);
                milesText = itemView.findViewById(R.id.tvMiles);
                pinText = itemView.findViewById(R.id.tvVoucherPin);
                retryButton = itemView.findViewById(R.id.btnRetry);
                retryBackground = retryButton.getBackground();
                showCardButton = itemView.findViewById(R.id.btnShowCard);
                showCardButton.setOnClickListener(this);
                retryButton.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // If the holder is no longer bound, the position is -1. getJSONObject then throws
                // JSONException, which is caught, and the click has no effect.
                int position = getAdapterPosition();
                int id = v.getId();
                if (id == R.id.btnShowCard) {
                    try {
                        // The flag is stored in the shared voucher object, then the whole list is
                        // redrawn, so this row's pin appears unmasked on the next bind.
                        vouchers.getJSONObject(position).put("isSelected", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    voucherAdapter.notifyDataSetChanged();
                } else if (id == R.id.btnRetry) {
                    try {
                        // The phone comes from the activity's session. The combined value feeds
                        // the dialer, while the bare pin is kept separately for the server
                        // request.
                        selectedPin = vouchers.getJSONObject(position).getString("voucherPin") + "*" + activity.session.getPhone();
                        selectedVoucherPin = vouchers.getJSONObject(position).getString("voucherPin");
                        showExchangeDialog(selectedPin);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
