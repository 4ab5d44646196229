/*
 * Shows the rider's wallet balance and payment methods, and lets the rider choose which method is
 * current. onCreate sends a request with code 798. Its reply fills the shared paymentMethods list,
 * builds the adapter and checks the server's current method. Tapping a row or its checkbox sets
 * the adapter's selectedPaymentId at once, redraws the list and sends a request with code 799. The
 * 799 reply either keeps that choice in currentPaymentId or checks the previous method again, so
 * currentPaymentId is always the last choice the server accepted.
 */
package com.renlaro.rider;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.MyAppTitleFontTextView;

import java.util.ArrayList;

import network.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

import session.PaymentMethod;

import util.AppLog;
import com.bumptech.glide.Glide;
import util.AppUtils;

public class PaymentMethodsActivtiy extends BaseActivity
{
    /**
     * Holds the same list reference the adapter reads. Each successful 798 reply clears it and
     * refills it in place.
     */
    private ArrayList<PaymentMethod> paymentMethods;
    private MyAppTitleFontTextView walletBalanceText;
    private RecyclerView paymentMethodsList;
    private Button addWalletButton;
    /**
     * The last payment id the server confirmed. A refused 799 reply uses it to put the check mark
     * back.
     */
    private String currentPaymentId;
    /**
     * Stays null until a 798 reply parses successfully. A 799 request can only start from an
     * adapter row, so parsePaymentResult always finds it set.
     */
    private PaymentMethodsAdapter adapter;

    /**
     * Request code 798 sends the reply to the matching case in onResponse. Every branch there
     * removes the progress dialog shown here, including an empty reply.
     */
    private void fetchPaymentMethods()
    {
        JSONObject paymentMethodsJson = new JSONObject();
        try {
            paymentMethodsJson.accumulate("user_id", session.getUserId());
            paymentMethodsJson.accumulate("token", session.getSessionToken());
            new ApiRequest(this, "https://api.rideapp.example/get_payment_method", paymentMethodsJson, 798, this, "POST");
        } catch (JSONException e) {
            AppLog.handleException("goToPaymentMethodsActivity", e);
        }
        AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
    }

    /**
     * Shows no progress dialog. The reply comes back under code 799 and is handled by
     * parsePaymentResult.
     */
    private void setPaymentMethod(String paymentId)
    {
        JSONObject paymentJson = new JSONObject();
        try {
            paymentJson.accumulate("user_id", session.getUserId());
            paymentJson.accumulate("token", session.getSessionToken());
            paymentJson.accumulate("payment_id", paymentId);
            new ApiRequest(this, "https://api.rideapp.example/set_payment_method", paymentJson, 799, this, "POST");
        } catch (JSONException e) {
            AppLog.handleException("ViewPaymentActivity", e);
        }
    }
    /**
     * A success makes the tapped method the current one. A refusal shows the server's error and
     * checks the current method again. A reply without "success" is logged, and nothing on screen
     * changes.
     */
    private void parsePaymentResult(String responce)
    {
        try {
            JSONObject jsonObject = new JSONObject(responce);
            if (jsonObject.getBoolean("success")) {
                // The outer class can read the adapter's private field because the adapter is an
                // inner class. For example, with cash confirmed and card tapped, success makes
                // card the confirmed id, while a refusal calls selectPaymentId with cash.
                currentPaymentId = adapter.selectedPaymentId;
            } else {
                AppUtils.showErrorToast(jsonObject.optString("error_code"), this);
                adapter.selectPaymentId(currentPaymentId);
            }
        } catch (JSONException e) {
            AppLog.handleException("POINTS_EXHANGE", e);
        }
    }
    /**
     * An unknown name makes getIdentifier return 0, so the caller gets 0 rather than the fallback
     * icon.
     */
    public int getDrawableResId(String iconName)
    {
        if (iconName == null || iconName.isEmpty())
        {
            return R.drawable.ic_work_icon;
        }
        return getResources().getIdentifier(iconName, "drawable", getPackageName());
    }

    @Override
    public void setLoading(boolean state)
    {
        if (state)
            showLoading();
        else
            hideLoading();
    }

    @Override
    public void onResponse(String responce, int requestCode)
    {
        // Only the 798 request opened a progress dialog, so only that code removes one. An empty
        // 799 reply leaves the unconfirmed check mark in place.
        if (TextUtils.isEmpty(responce)) {
            if (requestCode == 798)
                AppUtils.removeProgressDialog();
            return;
        }
        switch (requestCode) {
            // get payment methods
            case 798:
                AppLog.log("get_payment_method", responce);
                try {
                    JSONObject jsonObject = new JSONObject(responce);
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        paymentMethods.clear();
                        // The balance arrives as a string and is parsed here. A value of "12.5" is
                        // shown as the session currency, a space and the formatted number.
                        double walletBalamce = Double.parseDouble(jsonObject.getString("wallet_balance"));
                        walletBalanceText.setText(session.getCurrency()+" "+AppUtils.formatDecimal(walletBalamce));

                        // The parser appends into paymentMethods. The list view and adapter are
                        // rebuilt only when it reports success.
                        boolean parsed = AddressParser.parsePaymentMethods(responce, paymentMethods);
                        if (parsed) {
                            paymentMethodsList.setLayoutManager(new LinearLayoutManager(this));
                            paymentMethodsList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
                            adapter = new PaymentMethodsAdapter(this, paymentMethods);
                            paymentMethodsList.setAdapter(adapter);
                            // Read after the adapter exists, because selectPaymentId redraws
                            // through it. An empty id falls back to the first method.
                            currentPaymentId = jsonObject.getString("current_payment_id");
                            adapter.selectPaymentId(currentPaymentId);
                        }
                        AppUtils.removeProgressDialog();
                        break;
                    } else {
                        AppUtils.removeProgressDialog();
                        break;
                    }
                } catch (JSONException e) {
                    AppLog.handleException("goToPaymentMethodsActivity", e);
                    AppUtils.removeProgressDialog();
                    break;
                }
            // set payment method
            case 799:
                AppLog.log("set_payment_method", responce);
                parsePaymentResult(responce);
                break;
            default:
                break;
        }
    }

    /**
     * A row is checked when its id equals selectedPaymentId, so at most one id is checked at a
     * time.
     */
    public class PaymentMethodsAdapter extends RecyclerView.Adapter<PaymentMethodsAdapter.PaymentMethodViewHolder>
    {
        private ArrayList<PaymentMethod> payments;
        private int selectedPosition = -1;
        private PaymentMethodsActivtiy activity;
        private String selectedPaymentId;

        public PaymentMethodsAdapter(PaymentMethodsActivtiy activity, ArrayList<PaymentMethod> paymentItems) {
            this.activity = activity;
            this.payments = paymentItems;
        }

        @Override
        public PaymentMethodViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_method_list, parent, false);
            return new PaymentMethodViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final PaymentMethodViewHolder holder, final int position)
        {
            PaymentMethod payment = payments.get(position);
            holder.titleText.setText(payment.getName());
            Glide.with(activity).load(getDrawableResId(payment.getIcon())).into(holder.icon);
            // The id comparison requires getId to be non-null for every method.
            holder.checkBox.setChecked(payment.getId().equals(selectedPaymentId));
            // The position is captured at bind time. notifyDataSetChanged rebinds every row, so
            // the captured positions stay current after each selection.
            holder.itemView.setOnClickListener(view -> onItemClicked(position, view));
            holder.checkBox.setOnClickListener(view -> onCheckClicked(position, view));
        }

        /**
         * Updates the local selection and redraws before the server confirms. A 799 reply that
         * reports failure checks the current method again.
         */
        private void onItemClicked(final int position, final View view)
        {
            selectedPaymentId = payments.get(position).getId();
            notifyDataSetChanged();
            setPaymentMethod(selectedPaymentId);
        }

        /**
         * Behaves the same as a row tap. The checkbox toggles itself on click, and the rebind that
         * follows resets it to match selectedPaymentId.
         */
        private void onCheckClicked(final int position, final View view)
        {
            selectedPaymentId = payments.get(position).getId();
            notifyDataSetChanged();
            setPaymentMethod(selectedPaymentId);
        }

        @Override
        public int getItemCount() {
            return payments.size();
        }

        /**
         * A null or empty id selects the first method. That case needs at least one entry in
         * payments.
         */
        public void selectPaymentId(String paymentId)
        {
            if (paymentId == null || paymentId.isEmpty())
                selectedPaymentId = payments.get(0).getId();
            else
                selectedPaymentId = paymentId;
            notifyDataSetChanged();
        }

        /**
         * Looks up the row's child views once, when the holder is created, so binding only has to
         * fill them.
         */
        private class PaymentMethodViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView titleText;
            CheckBox checkBox;
            LinearLayout container;

            public PaymentMethodViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.ivDialogItem);
                titleText = (TextView) itemView.findViewById(R.id.tvDialogItem);
                checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
                container = (LinearLayout) itemView.findViewById(R.id.llDailogItem);
            }
        }
    }

    @Override
    public void setProgressVisible(boolean state)
    {
        if (state)
            showProgressView();
        else
            hideProgressView();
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
    public void onBackNavigation()
    {
        // Both exits report result code 1 to the caller.
        setResult(1);
        onBackPressed();
    }

    @Override
    public void onBackPressed()
    {
        setResult(1);
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view)
    {
        view.getId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_methods);
        // The 798 reply handler uses walletBalanceText, paymentMethodsList and paymentMethods,
        // which are assigned further down in this method.
        fetchPaymentMethods();
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_payments));
        walletBalanceText = (MyAppTitleFontTextView) findViewById(R.id.tvfarasbalance);
        paymentMethodsList = (RecyclerView) findViewById(R.id.rvPaymet_methods);
        paymentMethods = new ArrayList<>();
        addWalletButton = (Button) findViewById(R.id.btnAdd_wallet);
        addWalletButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers again on each resume, so network and approval events reach this screen while
        // it is in front.
        setNetworkListener(this);
        registerApprovalListener(this);
    }
}
