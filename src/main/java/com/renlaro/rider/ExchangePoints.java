/*
 * Shows points-to-credit offers built from intent extras, asks for confirmation when one is
 * tapped, and posts the exchange. onCreate turns each "exchange_values" entry into a JSONObject
 * with the points value and that value multiplied by the "multiplier" extra. The inner adapter
 * renders these and forwards taps to showExchangeConfirmDialog. requestPointsExchange sends only
 * when the "Points" extra covers the chosen value, and handleExchangeResponse opens the points
 * screen on success.
 */
package com.renlaro.rider;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.components.ConfirmDialog;
import com.renlaro.rider.components.MessageDialog;
import com.renlaro.rider.components.MyFontTextViewMedium;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import util.AppLog;
import util.AppUtils;

import network.ApiRequest;

public class ExchangePoints extends BaseActivity {

    /**
     * Each element holds "offer", the credit amount as a double, and "offerValue", the points
     * string from the extras.
     */
    private ArrayList<JSONObject> offers;
    private RecyclerView offersRecyclerView;
    private OffersAdapter offersAdapter;
    private MessageDialog messageDialog;
    private String availablePoints;
    private ConfirmDialog confirmDialog;

    @Override
    public void setProgressVisible(boolean visibility) {
        if (visibility) {
            showProgressView();
        } else {
            hideProgressView();
        }
    }

    @Override
    public void onResponse(String res, int url) {

        if (TextUtils.isEmpty(res)) {
            AppUtils.removeProgressDialog();
            return;
        }
        // Only code 71, the exchange reply, is handled here.
        switch (url) {
            case 71:
                AppLog.log("POINTS_EXHANGE", res);
                handleExchangeResponse(res);

                break;

        }
    }

    private void handleExchangeResponse(String res) {

        try {
            JSONObject jobj = new JSONObject(res);
            boolean success = jobj.getBoolean("success");
            if (success) {
                // On success the error_code field is still what gets shown, as a plain toast.
                AppUtils.showToast(jobj.getString("error_code"), this);
                AppUtils.removeProgressDialog();

                Intent intent = new Intent(this, PointsDisplayActivtiy.class);
                // CLEAR_TOP brings an existing points screen in the task to the front and finishes
                // the activities above it, including this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);
            } else {
                AppUtils.showErrorToast(jobj.getString("error_code"), this);
                AppUtils.removeProgressDialog();
            }
        } catch (JSONException e) {
            // A malformed reply still closes the progress dialog before logging.
            AppUtils.removeProgressDialog();
            AppLog.handleException("POINTS_EXHANGE", e);
        }

    }

    @Override
    public void setEmptyVisible(boolean visibility) {
        if (visibility) {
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_points);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_exchange));

        availablePoints = getIntent().getStringExtra("Points");

        offers = new ArrayList<>();
        offers.clear();

        ArrayList<String> exchangeValues = getIntent().getStringArrayListExtra("exchange_values");
        // Both extras are read without defaults, so the launching screen must supply
        // "exchange_values" and "multiplier".
        double multiplier = Double.valueOf(getIntent().getStringExtra("multiplier"));

        try {
            for (int i = 0; i < exchangeValues.size(); i++) {
                JSONObject offerObject = new JSONObject();
                // For example, value "100" with multiplier 0.05 stores offer 5.0 and offerValue
                // "100".
                offerObject.put("offer", Double.valueOf(exchangeValues.get(i)) * multiplier);
                offerObject.put("offerValue", exchangeValues.get(i));
                offers.add(offerObject);

            }
        } catch (JSONException e) {
            AppLog.handleException(TAG, e);
        }

        // The adapter keeps a reference to this same list, so the entries built above are what it
        // renders.
        offersAdapter = new OffersAdapter(offers);
        offersRecyclerView = (RecyclerView) findViewById(R.id.points_Exchange_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        offersRecyclerView.setLayoutManager(layoutManager);
        offersRecyclerView.setAdapter(offersAdapter);
    }

    /**
     * value is the points string of the tapped row; only the positive button sends it on, and the
     * negative button just closes the dialog.
     */
    protected void showExchangeConfirmDialog(final String value) {
        confirmDialog = new ConfirmDialog(this, getString(R.string.text_exchange_to_free_rides), getString(R.string.msg_are_you_sure), getString(R.string.text_yes), getString(R.string.text_no), false) {
            @Override
            public void onNegativeClick() {
                confirmDialog.dismiss();

            }

            @Override
            public void onPositiveClick() {
                confirmDialog.dismiss();
                requestPointsExchange(value);

            }
        };
        confirmDialog.show();
    }


    private void requestPointsExchange(String value) {

        JSONObject request = new JSONObject();
        try {

            // The strings are compared as doubles; for example, "250" available against "100"
            // sends the request, while "50" against "100" shows the error dialog.
            if (Double.parseDouble(availablePoints) >= Double.parseDouble(value)) {

                request.accumulate("user_id", session.getUserId());
                request.accumulate("point", value);
                request.accumulate("token", session.getSessionToken());
                // The dialog is shown before dispatch so it is already up when the reply arrives
                // under code 71.
                AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
                new ApiRequest(this, "https://api.rider-app.example/pointsExchange", request, 71, this, "POST");

            } else {
                AppUtils.removeProgressDialog();
                showMessageDialog(getString(R.string.error_code_78));
            }

        } catch (JSONException e) {
            AppLog.handleException("PointsExchange", e);
        }

    }

    private void showMessageDialog(String message) {
        // A dialog that is already showing gets its message replaced, so repeated failures don't
        // stack dialogs.
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.updateMessage(message);
        } else {
            messageDialog = new MessageDialog(this, message, getResources().getString(R.string.done_text)) {
                @Override
                public void onDoneClicked() {
                    dismissMessageDialog();

                }
            };
            messageDialog.show();
        }
    }

    private void dismissMessageDialog() {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
            // Clearing the reference makes the next showMessageDialog build a fresh dialog.
            messageDialog = null;
        }
    }

    public class OffersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<JSONObject> offers;

        public OffersAdapter(ArrayList<JSONObject> offers) {
            this.offers = offers;
        }

        @Override
        public int getItemCount() {
            return offers.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((OfferViewHolder) holder).bindData(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_points_exchange, parent, false);
            return new OfferViewHolder(v);
        }

        private class OfferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            MyFontTextViewMedium offerText;
            MyFontTextViewMedium valueText;
            ImageView offerImage, giftImage;
            LinearLayout container;

            public OfferViewHolder(View itemView) {
                super(itemView);

                offerText = (MyFontTextViewMedium) itemView.findViewById(R.id.tvExchangeOffer);
                valueText = (MyFontTextViewMedium) itemView.findViewById(R.id.tvExchangeValue);
                offerImage = (ImageView) itemView.findViewById(R.id.ivOfferPhoto);
                giftImage = (ImageView) itemView.findViewById(R.id.ivGift);
                container = (LinearLayout) itemView.findViewById(R.id.llExchangePoints);
                // The whole row container is the tap target, which is the only id onClick handles.
                container.setOnClickListener(this);
            }

            public void bindData(int position) {
                try {
                    JSONObject offerObject = offers.get(position);
                    // "offer" was stored as a double, so getString returns its text form, which is
                    // parsed back for formatDecimal and shown after the currency symbol.
                    offerText.setText(getResources().getString(R.string.text_you_wilget) + " " + session.getCurrency() + AppUtils.formatDecimal(Double.parseDouble(offerObject.getString("offer"))));
                    valueText.setText(offerObject.getString("offerValue"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.llExchangePoints:
                        // The holder's current position selects which offer's points value goes to
                        // the confirmation dialog.
                        int position = getAdapterPosition();
                        try {
                            outerExchangePoints().showExchangeConfirmDialog(offers.get(position).getString("offerValue"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }

        /**
         * Gives the holder the enclosing activity so it can call showExchangeConfirmDialog on it.
         */
        final ExchangePoints outerExchangePoints() {
            return ExchangePoints.this;
        }
    }
}
