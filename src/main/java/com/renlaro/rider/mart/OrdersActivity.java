/*
 * Shows the signed-in user's current orders and past orders in two lists on one screen, with one
 * empty-state view for when both lists are empty. On creation it requests the history once and the
 * current orders; only the current orders are requested again on every resume, on pull-to-refresh
 * and when the network returns. Each response is copied into a field list that its adapter holds
 * directly, and then a visibility helper and a list helper run in that order. Adapters are built
 * on the first non-empty response and only notified after that. Tapping a current order opens the
 * completed-order screen or the tracking screen, according to its status.
 */
package com.renlaro.rider.mart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renlaro.rider.R;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.mart.models.datamodels.Order;
import com.renlaro.rider.mart.models.datamodels.OrderHistory;
import com.renlaro.rider.mart.models.responsemodels.OrderHistoryResponse;
import com.renlaro.rider.mart.models.responsemodels.OrdersResponse;
import com.renlaro.rider.mart.parser.ApiInterface;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import adapters.CurrentOrderAdapter;
import adapters.OrderHistoryAdapter;

import api.ApiClient2;

import org.json.JSONException;
import org.json.JSONObject;

import fragments.OrderHistoryFragment;

import recycler.OnItemClickListener;
import recycler.RecyclerItemTouchListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.AppLog;

public class OrdersActivity extends BaseActivity implements BaseActivity.NetworkListener {
    private RecyclerView orderHistoryList, currentOrderList;
    private LinearLayout emptyLayout;
    private ArrayList<OrderHistory> orderHistoryData;
    private ArrayList<OrderHistory> orderHistoryItems;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds this activity and is the context for the current-order layout manager, the row touch
     * listener and the completed-order intent.
     */
    private OrdersActivity ordersActivity;
    private CurrentOrderAdapter currentOrderAdapter;
    /**
     * Shared by the fetch callback, the visibility helpers and the row tap handler; it is cleared
     * and refilled in place, so the adapter built on it always sees its current contents.
     */
    private ArrayList<Order> currentOrders;
    MyAppTitleFontTextView currentOrderTitle;
    MyAppTitleFontTextView orderHistoryTitle;
    private OrderHistoryAdapter orderHistoryAdapter;

    @Override
    protected void onBackNavigation() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ordersActivity = this;
        setContentView(R.layout.activity_orders);
        initToolbar();
        toolbarActionView.setVisibility(View.GONE);
        toolbarMenuView.setVisibility(View.GONE);
        orderHistoryData = new ArrayList<>();
        orderHistoryItems = new ArrayList<>();
        currentOrders = new ArrayList<>();
        initViews();
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the spinner before the request; both callbacks of fetchCurrentOrders turn it off
        // again.
        refreshLayout.setRefreshing(true);
        fetchCurrentOrders();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    @Override
    public void onStatusMessage(String tag, int value) {

    }

    @Override
    public void onConnectivityChanged(boolean value) {
        if (value) {
            hideInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    /**
     * Location changes drive the same internet dialog as connectivity changes.
     */
    @Override
    public void onLocationChanged(boolean value) {
        if (value) {
            hideInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onNetworkAvailable() {
        // When the network returns, only the current orders are fetched again.
        fetchCurrentOrders();
    }

    protected void initViews() {
        orderHistoryList = (RecyclerView) findViewById(R.id.rcvOrderHistory);
        currentOrderList = (RecyclerView) findViewById(R.id.rcvCurrentOrder);
        emptyLayout = (LinearLayout) findViewById(R.id.llEmpty);
        orderHistoryTitle = (MyAppTitleFontTextView) findViewById(R.id.tct_old_order);
        currentOrderTitle = (MyAppTitleFontTextView) findViewById(R.id.tct_current_order);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srlOrdersHistory);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads only the current orders; the history is fetched only
                // from loadData.
                fetchCurrentOrders();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    public void loadData() {
        // Both date filters are sent as empty strings.
        fetchOrderHistory("", "");
        fetchCurrentOrders();
    }

    /**
     * Builds a JSON body with the date range, user id and session token, then enqueues the history
     * request. The response replaces orderHistoryItems, or empties it when the server reports
     * failure. A network failure is only logged, and the lists keep their previous contents.
     */
    private void fetchOrderHistory(String startDate, String endDate) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("start_date", startDate);
            jsonObject.put("end_date", endDate);
            jsonObject.put("user_id", session.getUserId());
            jsonObject.put("server_token", session.getSessionToken());
        } catch (JSONException e) {
            AppLog.handleException(OrderHistoryFragment.class.getName(), e);
        }

        ApiInterface apiInterface = ApiClient2.getClient().create(ApiInterface.class);
        Call<OrderHistoryResponse> call = apiInterface.getOrdersHistory(ApiClient2.makeJSONRequestBody(jsonObject));
        call.enqueue(new Callback<OrderHistoryResponse>() {
            @Override
            public void onFailure(Call<OrderHistoryResponse> call, Throwable t) {
                AppLog.handleException(OrderHistoryFragment.class.getName(), t);
            }

            @Override
            public void onResponse(Call<OrderHistoryResponse> call, Response<OrderHistoryResponse> response) {
                // A response that fails apiUtils.isSuccessful leaves the lists and views
                // untouched.
                if (apiUtils.isSuccessful(response)) {
                    if (response.body().isSuccess()) {
                        orderHistoryItems.clear();
                        orderHistoryItems.addAll(response.body().getOrderList());
                    } else {
                        orderHistoryItems.clear();
                    }

                    updateOrderHistoryVisibility();
                    updateOrderHistoryList();
                }
            }
        });
    }

    /**
     * Requests the user's active orders with no date range. The callback clears currentOrders
     * before the success check, so a response with a failure flag empties the list. A network
     * failure keeps the old list and only stops the spinner.
     */
    private void fetchCurrentOrders() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("server_token", session.getSessionToken());
            jsonObject.put("user_id", session.getUserId());
        } catch (JSONException e) {
            AppLog.handleException("CURRENT_ORDER_FRAGMENT", e);
        }

        ApiInterface apiInterface = ApiClient2.getClient().create(ApiInterface.class);
        Call<OrdersResponse> call = apiInterface.getOrders(ApiClient2.makeJSONRequestBody(jsonObject));
        call.enqueue(new Callback<OrdersResponse>() {
            @Override
            public void onFailure(Call<OrdersResponse> call, Throwable t) {
                AppLog.handleException("CURRENT_ORDER_FRAGMENT", t);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(Call<OrdersResponse> call, Response<OrdersResponse> response) {
                if (apiUtils.isSuccessful(response)) {
                    refreshLayout.setRefreshing(false);
                    currentOrders.clear();
                    if (response.body().isSuccess()) {
                        currentOrders.addAll(response.body().getOrderList());
                        // Sorted through compareDates, newest first, so the positions the tap
                        // handler receives follow this sorted order.
                        Collections.sort(currentOrders, new Comparator<Order>() {
                            @Override
                            public int compare(Order o1, Order o2) {
                                return compareDates(o1.getCreatedAt(), o2.getCreatedAt());
                            }
                        });
                    }

                    updateCurrentOrderVisibility();
                    updateCurrentOrderList(currentOrders);
                }
                // Also stops the spinner when apiUtils.isSuccessful rejects the response, which
                // skips the block above.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * The adapter is created once and keeps a reference to orderHistoryItems, so later refills
     * only need notifyDataSetChanged. While no adapter exists, an empty result hides the list and
     * its title, and the first non-empty result creates the adapter. After that, list visibility
     * is left to updateOrderHistoryVisibility.
     */
    private void updateOrderHistoryList() {
        if (orderHistoryAdapter != null) {
            orderHistoryAdapter.notifyDataSetChanged();
        } else {
            if (orderHistoryItems.isEmpty()) {
                orderHistoryList.setVisibility(View.GONE);
                orderHistoryTitle.setVisibility(View.GONE);
            } else {
                orderHistoryList.setVisibility(View.VISIBLE);
                orderHistoryTitle.setVisibility(View.VISIBLE);
                orderHistoryList.setLayoutManager(new LinearLayoutManager(this));
                orderHistoryAdapter = new OrderHistoryAdapter(orderHistoryItems, this);
                orderHistoryList.setAdapter(orderHistoryAdapter);
            }
        }
    }

    /**
     * Follows the same lazy pattern as the history list: orders is currentOrders here, and the
     * first non-empty result creates the adapter, the layout manager and a single row touch
     * listener. An empty first result hides the list but leaves the title as it was.
     */
    private void updateCurrentOrderList(final ArrayList<Order> orders) {
        if (currentOrderAdapter != null) {
            currentOrderAdapter.notifyDataSetChanged();
        } else {
            if (orders.isEmpty()) {
                currentOrderList.setVisibility(View.GONE);
            } else {
                currentOrderList.setVisibility(View.VISIBLE);
                currentOrderTitle.setVisibility(View.VISIBLE);
                currentOrderAdapter = new CurrentOrderAdapter(this, orders);
                currentOrderList.setLayoutManager(new LinearLayoutManager(ordersActivity));
                currentOrderList.setAdapter(currentOrderAdapter);

                currentOrderList.addOnItemTouchListener(new RecyclerItemTouchListener(ordersActivity,
                        currentOrderList, new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Reads from the same list the adapter shows, so the position maps to the
                        // tapped row even after sorting and later refills.
                        Order order = orders.get(position);
                        // Status 25 opens the completed order screen, anything else the tracking screen
                        if (order.getOrderStatus() == 25) {
                            openOrderComplete(order, true, true);
                        } else {
                            openOrderTrack(order);
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                }));
            }
        }
    }

    // Newest date first; unparsable dates compare as equal
    private int compareDates(String fromDate, String toDate) {
        int res = 0;
        try {
            // Parses both strings with apiUtils.dateFormat and compares the second to the first,
            // which reverses natural order: if o2 was created later than o1, the result is
            // positive and o1 sorts after o2.
            res = apiUtils.dateFormat.parse(toDate).compareTo(apiUtils.dateFormat.parse(fromDate));
        } catch (ParseException e) {
            AppLog.handleException(OrderHistoryFragment.class.getName(), e);
        }
        return res;
    }

    /**
     * emptyLayout is shared with updateCurrentOrderVisibility. Both show it only when the
     * current orders and the history are empty.
     */
    private void updateOrderHistoryVisibility() {
        if (orderHistoryItems.isEmpty()) {
            emptyLayout.setVisibility(currentOrders.isEmpty() ? View.VISIBLE : View.GONE);
            orderHistoryList.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            orderHistoryList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The two responses can arrive in either order. Whichever arrives second re-evaluates
     * emptyLayout against the other list, so an empty view shown by the first is hidden when the
     * second brings orders.
     */
    private void updateCurrentOrderVisibility() {
        if (currentOrders.isEmpty()) {
            emptyLayout.setVisibility(orderHistoryItems.isEmpty() ? View.VISIBLE : View.GONE);
            currentOrderList.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            currentOrderList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the completed-order screen with the order, its id and the two flags under the extras
     * GO_TO_INVOICE and GO_TO_HOME; the tap handler passes true for both flags.
     */
    private void openOrderComplete(Order order, boolean fetchOrderDetails, boolean isBackPressEnabled) {
        Intent intent = new Intent(ordersActivity, OrderCompleteActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("order_id", order.getId());
        intent.putExtra("GO_TO_INVOICE", fetchOrderDetails);
        intent.putExtra("GO_TO_HOME", isBackPressEnabled);
        startActivity(intent);
        ordersActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openOrderTrack(Order order) {
        // Starts the tracking screen with the order as an extra, using the application context and
        // no custom transition.
        Intent intent = new Intent(getApplicationContext(), OrderTrackActivity.class);
        intent.putExtra("order", order);
        startActivity(intent);
    }


}
