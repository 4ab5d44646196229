/*
 * Shows the feedback screen for a finished order inside order_contain_frame. readIntentExtras
 * picks one of three paths from the launching intent: with GO_TO_INVOICE and an Order it first
 * fetches the active order status, with GO_TO_INVOICE and an ActiveOrderResponse it uses that
 * response directly, and otherwise it reads the provider and store details. Each of these paths
 * ends in showFeedbackFragment, and the public fields hold the data read on the way. Back either
 * goes home or just closes, depending on the GO_TO_HOME extra.
 */
package com.renlaro.rider.mart;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import api.ApiClient2;

import com.renlaro.rider.R;
import com.renlaro.rider.mart.models.datamodels.Order;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.renlaro.rider.mart.models.datamodels.User;
import com.renlaro.rider.mart.models.responsemodels.ActiveOrderResponse;
import com.renlaro.rider.mart.parser.ApiInterface;

import fragments.FeedbackFragment;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.AppLog;
import util.AppUtils;

public class OrderCompleteActivity extends BaseActivity {


    /**
     * Which of these public fields get set depends on the path taken in readIntentExtras; the rest
     * stay null.
     */
    public String orderId;
    public Order order;
    public ActiveOrderResponse orderResponse;
    public Store storeDetail;
    public User provider;


    /**
     * Replaces whatever is in order_contain_frame with the fragment under tag. The four animations
     * are enter, exit, pop-enter and pop-exit, used only when isAnimated; with addToBackStack
     * false, back does not return to the previous fragment.
     */
    private void replaceFragment(Fragment fragment, boolean addToBackStack, boolean isAnimated, String tag) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (isAnimated) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        }
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(tag);
        }
        fragmentTransaction.replace(R.id.order_contain_frame, fragment, tag);
        fragmentTransaction.commit();
    }


    private void readIntentExtras() {
        if (getIntent().getExtras() != null) {

            // getBoolean returns false when the key is missing, so such intents take the else
            // branch.
            if (getIntent().getExtras().getBoolean("GO_TO_INVOICE")) {

                AppLog.log("ORDER_STATUS1", "1");
                // The runtime type of the "order" parcelable chooses the path; with GO_TO_INVOICE
                // and a parcelable of neither type, no fragment is shown.
                if (getIntent().getExtras().getParcelable("order") instanceof Order) {
                    AppLog.log("ORDER_STATUS1", "11");
                    orderId = getIntent().getExtras().getString("order_id");
                    order = getIntent().getExtras().getParcelable("order");

                    // order is set before the fetch because the response callback reads it.
                    fetchOrderStatus(orderId);
                }
                else if (getIntent().getExtras().getParcelable("order") instanceof ActiveOrderResponse) {
                    AppLog.log("ORDER_STATUS1", "13 ");
                    orderId = getIntent().getExtras().getString("order_id");
                    orderResponse = getIntent().getExtras().getParcelable("order");

                    showFeedbackFragment();
                }
            } else {

                // On this path provider and store details come from the intent, and order and
                // orderResponse stay null.
                orderId = getIntent().getExtras().getString("order_id");

                provider = getIntent().getExtras().getParcelable("PROVIDER_DETAIL");
                storeDetail = getIntent().getExtras().getParcelable("STORE_DETAIL");

                showFeedbackFragment();
            }
        }
    }


    /**
     * Sends server_token, user_id and order_id; a JSONException is only logged and the request
     * still goes out. The progress dialog is removed as soon as any response or failure arrives.
     */
    private void fetchOrderStatus(String orderId) {

        AppUtils.showProgressDialog(this, false);

        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("server_token", session.getSessionToken());
            jsonObject.put("user_id", session.getUserId());
            jsonObject.put("order_id", orderId);

        } catch (JSONException e) {
            AppLog.handleException("ORDER_TRACK_ACTIVITY", e);
        }

        ApiClient2.getClient().create(ApiInterface.class)
                .getActiveOrderStatus(ApiClient2.makeJSONRequestBody(jsonObject)).enqueue(new Callback<ActiveOrderResponse>() {
            @Override
            public void onFailure(Call<ActiveOrderResponse> call, Throwable t) {
                AppUtils.removeProgressDialog();
                AppLog.handleException("ORDER_TRACK_ACTIVITY", t);
            }

            @Override
            public void onResponse(Call<ActiveOrderResponse> call, Response<ActiveOrderResponse> response) {
                AppUtils.removeProgressDialog();
                if (apiUtils.isSuccessful(response)) {

                    if (response.body().isSuccess()) {
                        orderResponse = response.body();
                        // order is non-null here because this method is only called from the Order
                        // path of readIntentExtras.
                        if (order.isUserShowInvoice())
                            showFeedbackFragment();
                        else
                            showFeedbackFragment();
                    } else {
                        AppUtils.showErrorToast(response.body().getErrorCode(), OrderCompleteActivity.this);
                    }

                }


            }
        });

    }

    @Override
    protected void onBackNavigation() {
        onBackPressed();
    }

    @Override
    public void setLoading(boolean show) {
        if (show) {
            showLoading();
        } else {
            hideLoading();
        }

    }

    @Override
    public void onStatusMessage(final String msg, final int msgType) {

    }

    @Override
    public void setProgressVisible(boolean show) {
        if (show) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    public void showFeedbackFragment() {
        // Looking up by tag keeps a second FeedbackFragment from replacing one already attached,
        // e.g. one the fragment manager restored after the activity was recreated.
        Fragment feedBackFragment = getSupportFragmentManager().findFragmentByTag("FeedbackFragment");
        if (feedBackFragment == null) {
            feedBackFragment = new FeedbackFragment();
            // Not on the back stack and not animated, so back goes straight to onBackPressed
            // below.
            replaceFragment(feedBackFragment, false, false, "FeedbackFragment");
        }
    }

    protected void initViews() {

    }

    protected void initListeners() {

    }

    @Override
    public void onBackPressed() {
        // getBooleanExtra defaults to false, so without GO_TO_HOME back simply finishes.
        if (getIntent().getBooleanExtra("GO_TO_HOME", false)) {
            goToHomeActivity();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_complete);

        initToolbar();
        // readIntentExtras runs last, after the toolbar is set up, because it may show a fragment
        // or start a request right away.
        setBackButtonVisible(false);
        initViews();
        initListeners();
        readIntentExtras();


    }


}
