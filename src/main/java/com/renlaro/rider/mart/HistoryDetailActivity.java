/*
 * Shows one past order's details in three swipeable tabs (cart, other detail, invoice) after
 * loading them from the server by the order id in the launching intent. onCreate builds the custom
 * tab headers and a listener that recolours them, and onStart starts the fetch each time the
 * activity becomes visible. A successful response is kept in historyResponse, sets the session's
 * food-store flag from the first store, and then builds the pager once. Loading indicators and
 * back navigation go through the base activity's hooks.
 */
package com.renlaro.rider.mart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import adapters.ProductPagerAdapter;

import api.ApiClient2;

import com.renlaro.rider.R;
import com.renlaro.rider.mart.models.responsemodels.OrderHistoryDetailResponse;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.google.android.material.tabs.TabLayout;

import fragments.CartFragment;
import fragments.InvoiceFragment;
import fragments.OrderHistoryFragment;
import fragments.OtherDetailFragment;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.AppLog;
import util.AppUtils;

public class HistoryDetailActivity extends BaseActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    public ProductPagerAdapter pagerAdapter;
    /**
     * Set from the latest successful detail response; it is public, so code outside the activity
     * can read the loaded order, and it stays null until the first fetch succeeds.
     */
    public OrderHistoryDetailResponse historyResponse;
    /**
     * Tab header containers taken from the inflated customtablayout; they become the custom views
     * of tabs 0, 1 and 2 and are recoloured by the tab listener in onCreate.
     */
    LinearLayout cartTab,otherDetailTab,invoiceTab;
    TextView cartTabText,otherDetailTabText,invoiceTabText;


    /**
     * Posts order_id, user_id and server_token as a JSON body and, on success, stores the response
     * and builds the tabs. A JSONException while filling the object is only logged, so the request
     * is still sent with whatever keys were put before it.
     */
    private void fetchOrderDetail(String orderId) {

        // The dialog is removed in onFailure, or after a response passes apiUtils.isSuccessful.
        AppUtils.showProgressDialog(this, false);

        final JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("order_id", orderId);
            jsonObject.put("user_id", session.getUserId());
            jsonObject.put("server_token", session.getSessionToken());

        } catch (JSONException e) {
            // Logged under OrderHistoryFragment's class name, as is the network failure below.
            AppLog.handleException(OrderHistoryFragment.class.getName(), e);
        }

        // enqueue runs the call asynchronously, so the tabs are built only from the callback,
        // after onCreate and onStart have returned.
        ApiClient2.getClient().create(ApiInterface.class)
                .getOrderHistoryDetail(ApiClient2.makeJSONRequestBody(jsonObject)).enqueue(new Callback<OrderHistoryDetailResponse>() {
            @Override
            public void onFailure(Call<OrderHistoryDetailResponse> call, Throwable t) {
                AppUtils.removeProgressDialog();
                AppLog.handleException(OrderHistoryFragment.class.getName(), t);
            }

            @Override
            public void onResponse(Call<OrderHistoryDetailResponse> call, Response<OrderHistoryDetailResponse> response) {
                if (apiUtils.isSuccessful(response)) {

                    if (response.body().isSuccess()) {
                        historyResponse = response.body();

                        // Reads the food-store flag from the first store of the cart, so the
                        // response must carry at least one store; get(0) on an empty list throws.
                        Boolean isFoodStore = response.body().getOrderHistoryDetail().getCartDetail().getStores().get(0).Is_food_store();
                        // A null flag leaves the session value as it was, which is false from
                        // onCreate on a first load.
                        if(isFoodStore!=null)
                        session.setFoodStore(isFoodStore);

                        new com.google.gson.Gson();

                        // onStart can fetch again each time the activity returns to the
                        // foreground; setupTabs builds the pager only once, so later fetches only
                        // replace historyResponse and the food-store flag.
                        setupTabs(viewPager);
                        toolbarMenuView.setVisibility(View.GONE);
                        toolbarActionView.setVisibility(View.GONE);
                    } else {
                        // The server answered but reported failure; the toast text is chosen by
                        // its error code.
                        AppUtils.showErrorToast(response.body().getErrorCode(), HistoryDetailActivity.this);
                    }

                    AppUtils.removeProgressDialog();


                }
            }
        });


    }

    /**
     * Builds the adapter with cart, other detail and invoice fragments in that order, which fixes
     * tab positions 0, 1 and 2 used by the selection listener in onCreate. The null check makes
     * repeat calls do nothing.
     */
    private void setupTabs(ViewPager viewPager) {
        if (pagerAdapter == null) {
            pagerAdapter = new ProductPagerAdapter(getSupportFragmentManager());

            pagerAdapter.addFragment(new CartFragment(), getString(R.string.text_cart));

            pagerAdapter.addFragment(new OtherDetailFragment(), getString(R.string.text_other_detail));

            pagerAdapter.addFragment(new InvoiceFragment(), getString(R.string.text_invoice));

            viewPager.setAdapter(pagerAdapter);
            // setupWithViewPager creates one tab per adapter page with its title, so the custom
            // header views can only be attached after this call.
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.getTabAt(0).setCustomView(cartTab);
            tabLayout.getTabAt(1).setCustomView(otherDetailTab);
            tabLayout.getTabAt(2).setCustomView(invoiceTab);


        }


    }

    /**
     * Reads the order_id extra; with no extras nothing is fetched and the pager stays empty.
     */
    private void loadOrderIdFromIntent() {

        if (getIntent().getExtras() != null) {
            String orderId = getIntent().getExtras().getString("order_id");


            fetchOrderDetail(orderId);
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
     * Must run before the tab listener is added in onCreate and before setupTabs uses tabLayout
     * and viewPager.
     */
    protected void bindViews() {

        tabLayout = findViewById(R.id.historyTabsLayout);
        viewPager =findViewById(R.id.historyViewpager);

        toolbar.setElevation(getResources().getDimensionPixelSize(R.dimen.dimen_app_tab_elevation));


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
        this.setContentView(R.layout.activity_history_detail);
        LayoutInflater inflater = (LayoutInflater)getSystemService( LAYOUT_INFLATER_SERVICE );
        // Inflated with no parent; only the three header layouts and their labels are kept from
        // it.
        View v = inflater.inflate(R.layout.customtablayout, null);
        cartTab =  v.findViewById(R.id.ll);
        otherDetailTab =  v.findViewById(R.id.ll2);
        invoiceTab = v.findViewById(R.id.ll3);
        cartTabText = v.findViewById(R.id.tvtab1);
        otherDetailTabText = v.findViewById(R.id.tvtab2);
        invoiceTabText = v.findViewById(R.id.tvtab3);

        // Labels use the same strings that setupTabs gives as page titles.
        cartTabText.setText(getString(R.string.text_cart));
        otherDetailTabText.setText(getString(R.string.text_other_detail));
        invoiceTabText.setText(getString(R.string.text_invoice));



        initToolbar();
        toolbarMenuView.setVisibility(View.GONE);
        toolbarActionView.setVisibility(View.GONE);
        bindViews();
        // Every detail screen starts with the session food-store flag false; a fetched response
        // may then set it true.
        session.setFoodStore(false);
        initListeners();


        // Highlights the selected header: it gets round_green_food and white text, the other two
        // get rounded_corner_green_food and black text. Example: selecting position 1 makes the
        // other-detail header green with white text and the cart and invoice headers plain with
        // black text.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()){
                    case 0:
                        cartTab.setBackground(getResources().getDrawable(R.drawable.round_green_food));
                        otherDetailTab.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                        invoiceTab.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                        cartTabText.setTextColor(getResources().getColor(R.color.whiteColor));
                        otherDetailTabText.setTextColor(getResources().getColor(R.color.blackColor));
                        invoiceTabText.setTextColor(getResources().getColor(R.color.blackColor));
                        break;
                    case 1:
                        cartTab.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                        otherDetailTab.setBackground(getResources().getDrawable(R.drawable.round_green_food));
                        invoiceTab.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                        cartTabText.setTextColor(getResources().getColor(R.color.blackColor));
                        otherDetailTabText.setTextColor(getResources().getColor(R.color.whiteColor));
                        invoiceTabText.setTextColor(getResources().getColor(R.color.blackColor));
                        break;
                    case 2:
                        cartTab.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                        otherDetailTab.setBackground(getResources().getDrawable(R.drawable.rounded_corner_green_food));
                        invoiceTab.setBackground(getResources().getDrawable(R.drawable.round_green_food));
                        cartTabText.setTextColor(getResources().getColor(R.color.blackColor));
                        otherDetailTabText.setTextColor(getResources().getColor(R.color.blackColor));
                        invoiceTabText.setTextColor(getResources().getColor(R.color.whiteColor));
                        break;
                }}

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }



    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, including a return from another screen, so the order detail is
        // requested again each time.
        loadOrderIdFromIntent();
    }
}
