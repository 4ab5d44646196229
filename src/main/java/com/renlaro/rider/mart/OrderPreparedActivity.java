/*
 * Shows the current status and store-by-store contents of an order. The Order passed in the intent
 * supplies the id and the store name; fetchOrderDetail posts the id and, on success, fills in the
 * returned order's store name and currency before displayOrder puts them on screen. The order is
 * loaded once, from onCreate, after bindViews has found the views it fills.
 */
package com.renlaro.rider.mart;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.OrderStoresAdapter;

import api.ApiClient2;

import com.renlaro.rider.R;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.models.datamodels.Order;
import com.renlaro.rider.mart.models.responsemodels.OrderResponse;
import com.renlaro.rider.mart.parser.ApiInterface;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.AppLog;
import util.AppUtils;
import util.ItemDividerDecoration;

public class OrderPreparedActivity extends BaseActivity {


    private MyFontTextView orderNumberText;
    private MyAppTitleFontTextView statusText;

    private RecyclerView productList;

    /**
     * Nothing is loaded when the intent has no "order" parcelable; the screen then keeps its
     * layout defaults.
     */
    private void loadOrderFromIntent() {
        if (getIntent().getExtras() != null && getIntent().getExtras().getParcelable("order") != null) {
            Order order = getIntent().getExtras().getParcelable("order");
            fetchOrderDetail(order);
        }
    }

    /**
     * A JSONException while building the body is only logged and the request still goes out; the
     * body is also logged before sending.
     */
    private void fetchOrderDetail(final Order orderObject) {

        AppUtils.showProgressDialog(this, false);
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", session.getUserId());
            jsonObject.put("server_token", session.getSessionToken());
            jsonObject.put("order_id", orderObject.getId());
        } catch (JSONException e) {
            AppLog.handleException("STORES_ACTIVITY", e);
        }

        AppLog.log("ORDER_detail_api", jsonObject.toString());
        ApiClient2.getClient().create(ApiInterface.class)
                .getOrderDetail(ApiClient2.makeJSONRequestBody(jsonObject)).enqueue(new Callback<OrderResponse>() {
            @Override
            public void onFailure(Call<OrderResponse> call, Throwable t) {
                AppUtils.removeProgressDialog();
                AppLog.handleException("STORES_ACTIVITY", t);
            }

            @Override
            public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                // The progress dialog is removed on any response, before the response is checked.
                AppUtils.removeProgressDialog();

                if (apiUtils.isSuccessful(response)) {
                    if (response.body().isSuccess()) {

                        Order order = response.body().getOrder();
                        // The store name comes from the Order given in the intent and the currency
                        // from the returned order's city, so getCity must not return null here.
                        order.setStoreName(orderObject.getStoreName());
                        order.setCurrency(order.getCity().getCity_currency());

                        displayOrder(order);
                    } else {
                        AppUtils.showErrorToast(response.body().getErrorCode(), OrderPreparedActivity.this);
                    }
                }
            }
        });
    }


    // display order Detail.
    private void displayOrder(Order order) {

        // Any exception in these steps is caught and ignored, so a failure part way through (e.g.
        // a null cart detail) leaves the remaining views unfilled with no error shown.
        try {
            setToolbarTitle(order.getStoreName());

            // Display Order Code.
            String orderNumberText = getResources().getString(R.string.text_order_number) + " #" + order.getUniqueId();

            // Example: with uniqueId 1024 the text is the text_order_number string followed by "
            // #1024"; it is set but then hidden.
            this.orderNumberText.setText(orderNumberText);
            this.orderNumberText.setVisibility(View.GONE);

            // Show Order Status.
            showOrderStatus(order.getOrderStatus());

            // Initialize Main Recycler View.
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
            this.productList.setLayoutManager(layoutManager);

            // Create New Adapter
            OrderStoresAdapter adapter = new OrderStoresAdapter(this, order.getCartDetail().getStores(), order.getCurrency(),true);
            // Set Adapter
            this.productList.setAdapter(adapter);
            // Each call adds another divider decoration; displayOrder runs once per successful
            // fetch, and the fetch runs only from onCreate.
            this.productList.addItemDecoration(new ItemDividerDecoration());
        } catch (Exception e) {
            // DoNothing.
        }
    }

    // show Status Text.
    private void showOrderStatus(int orderStatus) {

        // Maps status codes 1, 3, 5 and 7 to messages, e.g. 5 shows msg_store_prepare_order; any
        // other code leaves statusText unchanged.
        switch (orderStatus) {
            case 1:
                statusText.setText(getResources().getString(R.string.msg_wait_for_accept_order_by_store));
                break;
            case 3:
                statusText.setText(getResources().getString(R.string.msg_store_accepted));
                break;
            case 5:
                statusText.setText(getResources().getString(R.string.msg_store_prepare_order));
                break;
            case 7:
                statusText.setText(getResources().getString(R.string.msg_store_ready_order));
                break;
        }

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

    /**
     * Must run before loadOrderFromIntent, since displayOrder writes to these views.
     */
    protected void bindViews() {
        this.orderNumberText = findViewById(R.id.tvOrderNumber);
        this.statusText = findViewById(R.id.tvOrderStatusName);
        this.productList = findViewById(R.id.rcvOrderProductItem);
    }

    protected void initListeners() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slide animation for leaving, played after the default back handling.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_order_prepared_mart);


        initToolbar();
        toolbarMenuView.setVisibility(View.GONE);
        toolbarActionView.setVisibility(View.GONE);
        bindViews();
        initListeners();
        loadOrderFromIntent();
    }


}
