/*
 * Loads one past order's details by the id in the launch intent, shows its stores, addresses and
 * prices, and lets the user place the same items again. Pressing the reorder button gathers every
 * item of every store from the loaded detail and sends one add-to-cart request per item, all in
 * flight together. pendingAdds counts the outstanding requests, and each reply or failure
 * decrements it through onAddFinished. When it reaches zero, the cart is fetched, handed to the
 * parser and the cart screen opens.
 */
package com.renlaro.rider.mart;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.renlaro.rider.R;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.mart.models.datamodels.BrafoLocation;
import com.renlaro.rider.mart.models.datamodels.CartOrderNew;
import com.renlaro.rider.mart.models.datamodels.Destination;
import com.renlaro.rider.mart.models.datamodels.ItemtoAddCart;
import com.renlaro.rider.mart.models.datamodels.Stores;
import com.renlaro.rider.mart.models.responsemodels.AddCartResponse;
import com.renlaro.rider.mart.models.responsemodels.NewCartResponse;
import com.renlaro.rider.mart.models.responsemodels.OrderHistoryDetailResponse;
import com.renlaro.rider.mart.parser.ApiInterface;

import com.google.gson.Gson;

import java.util.ArrayList;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import adapters.OrderStoresAdapter;

import api.ApiClient2;

import org.json.JSONException;
import org.json.JSONObject;

import fragments.OrderHistoryFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import session.SessionManager;

import util.AppLog;
import util.AppUtils;
import com.bumptech.glide.Glide;
import util.ItemDividerDecoration;

public class ReorderActivity extends BaseActivity {


    private MyAppTitleFontTextView sourceAddressText;
    private MyAppTitleFontTextView destinationAddressText;
    private MyAppTitleFontTextView restaurantNameText;
    private MyAppTitleFontTextView totalPriceText;
    private MyAppTitleFontTextView deliveryFeeText;
    private MyAppTitleFontTextView fromRestNameText;
    private MyAppTitleFontTextView productCountText;
    private MyAppTitleFontTextView productPriceText;
    private MyAppTitleFontTextView orderIdText;
    private RecyclerView productItemsList;
    private ImageView backButton;
    private ImageView storeImage;
    private TextView reorderButton;
    private MyAppTitleFontTextView deliveryDateText;
    private Typeface typeface;
    /**
     * Set only by a successful detail response; while it is null, the reorder button does nothing.
     */
    public OrderHistoryDetailResponse orderDetailResponse;
    /**
     * Rebuilt from every store's items on each reorder press; its size sets pendingAdds.
     */
    ArrayList<ItemtoAddCart> itemsToAdd;
    /**
     * Copied with the next two fields from the order's payment detail in bindOrderDetails, and
     * shown as plain numbers after the currency sign.
     */
    private double totalServicePrice;
    private double totalCartPrice;
    private double totalPrice;
    /**
     * Lets the clear-cart toast appear at most once per reorder, however many add requests are
     * rejected.
     */
    private boolean cartErrorShown = false;
    /**
     * Number of add requests of the current reorder that have not finished yet.
     */
    private int pendingAdds = 0;
    /**
     * Number of stores in the loaded order's cart detail. It stays 0 when any link of that chain
     * is null, which also skips reading the food-store flag. The count text shows this value.
     */
    public int storesCount = 0;

    @Override
    public void onConnectivityChanged(boolean loading) {
        if (loading) {
            hideInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onStatusMessage(String tag, int value) {
    }

    @Override
    public void onLocationChanged(boolean loading) {
        if (loading) {
            hideInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    protected void onBackNavigation() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reorder);
        // Applied to the detail text views in findViews, so it has to be created before findViews
        // runs.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Exo2-Light.ttf");
        findViews();
        setClickListeners();
        // Starts the detail request. Retrofit posts its callback to the main thread, so the rest
        // of onCreate, including the food-store reset below, finishes before the response is
        // handled.
        readOrderIdFromIntent();
        itemsToAdd = new ArrayList<>();
        session = SessionManager.getInstance(this);
        session.setFoodStore(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in_activity, R.anim.fade_out_activity);
    }

    protected void findViews() {
        reorderButton = (TextView) findViewById(R.id.btnReorder);
        deliveryFeeText = (MyAppTitleFontTextView) findViewById(R.id.delivery_Fee_Price);
        deliveryFeeText.setTypeface(typeface);
        totalPriceText = (MyAppTitleFontTextView) findViewById(R.id.Total_Price);
        totalPriceText.setTypeface(typeface);
        fromRestNameText = (MyAppTitleFontTextView) findViewById(R.id.fromRestName);
        fromRestNameText.setTypeface(typeface);
        productCountText = (MyAppTitleFontTextView) findViewById(R.id.productCount);
        productCountText.setTypeface(typeface);
        productPriceText = (MyAppTitleFontTextView) findViewById(R.id.Product_Price);
        productPriceText.setTypeface(typeface);
        restaurantNameText = (MyAppTitleFontTextView) findViewById(R.id.Restaurant_name);
        restaurantNameText.setTypeface(typeface);
        sourceAddressText = (MyAppTitleFontTextView) findViewById(R.id.SourceAddress);
        sourceAddressText.setTypeface(typeface);
        destinationAddressText = (MyAppTitleFontTextView) findViewById(R.id.des_Address);
        destinationAddressText.setTypeface(typeface);
        storeImage = (ImageView) findViewById(R.id.ivStoreImage);
        backButton = (ImageView) findViewById(R.id.ivToolbarBack);
        deliveryDateText = (MyAppTitleFontTextView) findViewById(R.id.dateToOrder);
        deliveryDateText.setTypeface(typeface);
        orderIdText = (MyAppTitleFontTextView) findViewById(R.id.orderID);
        orderIdText.setTypeface(typeface);
        productItemsList = (RecyclerView) findViewById(R.id.rcvOrderProductItem);
        // The date and store image come from the session rather than the detail response, so they
        // show before the request returns.
        deliveryDateText.setText(session.getOrderDate());
        // Glide loads only for a non-empty URL; the same drawable covers both the loading and the
        // failed state.
        if(!session.getStoreImageUrl().isEmpty()){
            Glide.with(this).load(session.getStoreImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop()
                    .apply((new RequestOptions().placeholder(R.drawable.ic_no_image))
                            .error(R.drawable.ic_no_image)).into(storeImage);
        }
    }

    protected void setClickListeners() {
        reorderButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnReorder) {
            if (orderDetailResponse == null) {
                return;
            }
            cart.clearCart();
            // Emptied so that a repeated press does not resend the items of the previous press.
            itemsToAdd.clear();
            // Items of all stores are flattened into one list, and each item becomes one add
            // request.
            for (Stores stores :
                    orderDetailResponse.getOrderHistoryDetail().getCartDetail().getStores()) {
                itemsToAdd.addAll(stores.getItems());
            }
            addItemsToCart();
        } else if (id == R.id.ivToolbarBack) {
            onBackPressed();
        }
    }

    /**
     * Called only after a successful detail response, so orderDetailResponse is set; the getter
     * chains expect the nested objects to be present. The source line shows the session address,
     * and the destination line shows the order's own destination.
     */
    private void bindOrderDetails() {

        productItemsList.setLayoutManager(new LinearLayoutManager(this));
        OrderStoresAdapter stores = new OrderStoresAdapter(this, orderDetailResponse.getOrderHistoryDetail().getCartDetail().getStores(), orderDetailResponse.getCurrency(), false);
        productItemsList.setAdapter(stores);
        productItemsList.addItemDecoration(new ItemDividerDecoration());

        sourceAddressText.setText(SessionManager.getInstance().getAddress());
        destinationAddressText.setText(orderDetailResponse.getOrderHistoryDetail().getCartDetail().getDestination().getAddress());
        restaurantNameText.setText(orderDetailResponse.getStore().getName());
        orderIdText.setText("Order ID: " + String.valueOf(orderDetailResponse.getOrderHistoryDetail().getUniqueId()));

        totalServicePrice = orderDetailResponse.getOrderHistoryDetail().getOrderPaymentDetail().getTotalServicePrice();
        totalCartPrice = orderDetailResponse.getOrderHistoryDetail().getOrderPaymentDetail().getTotalCartPrice();
        totalPrice = orderDetailResponse.getOrderHistoryDetail().getOrderPaymentDetail().getTotal();

        // String.valueOf on a double gives forms such as 12.5 or 10.0, so the text reads as the
        // currency sign, a space and that number.
        deliveryFeeText.setText(session.getCurrencySign()+ " "+String.valueOf(totalServicePrice));
        productPriceText.setText(session.getCurrencySign()+ " "+String.valueOf(totalCartPrice));
        totalPriceText.setText(session.getCurrencySign()+ " "+ String.valueOf(totalPrice));
        productCountText.setText(String.valueOf(storesCount));
        fromRestNameText.setText(orderDetailResponse.getStore().getName());
    }

    private void readOrderIdFromIntent() {
        // Without extras, no request is made and orderDetailResponse stays null, so the reorder
        // button stays inert.
        if (getIntent().getExtras() != null) {
            String orderId = getIntent().getExtras().getString("order_id");
            Log.d("OrderHistoryDetail", "Order ID: " + orderId);
            fetchOrderDetail(orderId);
        }
    }

    /**
     * Posts the order id with the user id and session token. On success, the body is kept, the
     * store count and food-store flag are taken from it and the views are bound.
     */
    private void fetchOrderDetail(String orderId) {
        AppUtils.showProgressDialog(this, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("order_id", orderId);
            jsonObject.put("user_id", session.getUserId());
            jsonObject.put("server_token", session.getSessionToken());
        } catch (JSONException e) {
            AppLog.handleException(OrderHistoryFragment.class.getName(), e);
        }

        ApiInterface apiInterface = ApiClient2.getClient().create(ApiInterface.class);
        Call<OrderHistoryDetailResponse> call = apiInterface.getOrderHistoryDetail(ApiClient2.makeJSONRequestBody(jsonObject));
        call.enqueue(new Callback<OrderHistoryDetailResponse>() {
            @Override
            public void onFailure(Call<OrderHistoryDetailResponse> call, Throwable t) {
                AppUtils.removeProgressDialog();
                AppLog.handleException(OrderHistoryFragment.class.getName(), t);
            }

            @Override
            public void onResponse(Call<OrderHistoryDetailResponse> call, Response<OrderHistoryDetailResponse> response) {
                if (apiUtils.isSuccessful(response)) {
                    if (response.body().isSuccess()) {
                        orderDetailResponse = response.body();
                        if (orderDetailResponse != null &&
                                orderDetailResponse.getOrderHistoryDetail() != null &&
                                orderDetailResponse.getOrderHistoryDetail().getCartDetail() != null &&
                                orderDetailResponse.getOrderHistoryDetail().getCartDetail().getStores() != null){
                            storesCount =  orderDetailResponse.getOrderHistoryDetail().getCartDetail().getStores().size();
                        }
                        Log.d("JAAAAAAAAAAAAA", new Gson().toJson(storesCount));
                        // Reads the first store only, when the response holds one. A null flag
                        // keeps the false set in onCreate.
                        Boolean is_food_store = storesCount > 0 ? response.body().getOrderHistoryDetail().getCartDetail().getStores().get(0).Is_food_store() : null;
                        if(is_food_store!=null){
                            session.setFoodStore(is_food_store);
                        }
                        bindOrderDetails();
                    } else {
                        // A response with a failure flag shows an error toast for its code and
                        // binds nothing.
                        AppUtils.showErrorToast(response.body().getErrorCode(), ReorderActivity.this);
                    }
                    AppUtils.removeProgressDialog();
                }
            }
        });
    }

    /**
     * pendingAdds is set to the full item count before any request is enqueued, so an early
     * callback cannot bring it to zero too soon. Success, rejection and network failure each call
     * onAddFinished once. With three items and one rejected, the counter goes 3, 2, 1, 0, and the
     * cart is fetched once, after the last reply.
     */
    private void addItemsToCart() {
        AppUtils.showProgressDialog(this, false);
        AppLog.log("VVVVVVVVVVVVVVV4", new Gson().toJson(cart.getCartItems()));
        AppLog.log("VVVVVVVVVVVVVVV6", new Gson().toJson(itemsToAdd));
        cartErrorShown = false;
        pendingAdds = itemsToAdd.size();
        for (int i = 0; i < itemsToAdd.size(); i++) {
            ItemtoAddCart itemToAdd = new ItemtoAddCart();
            itemToAdd = itemsToAdd.get(i);
            final int index = i;
            CartOrderNew cartOrderNew = new CartOrderNew();
            Destination destination = new Destination();
            // The destination gets a location only when the session has a delivery point; the
            // address is set either way.
            if (SessionManager.getInstance().getDeliveryLatLng() != null) {

                BrafoLocation location = new BrafoLocation();
                location.setLat(SessionManager.getInstance().getDeliveryLatLng().latitude);
                location.setLng(SessionManager.getInstance().getDeliveryLatLng().longitude);
                destination.setLocation(location);
            }
            cartOrderNew.setUser_id(session.getUserId());
            destination.setAddress(SessionManager.getInstance().getAddress());
            // Every request carries the session's cart token, so all the items go into the same
            // cart.
            cartOrderNew.setCart_unique_token(session.getCartUniqueToken());
            cartOrderNew.setServerToken(session.getSessionToken());
            cartOrderNew.setDestination(destination);
            cartOrderNew.setItem(itemToAdd);
            AppLog.log("ADD_ITEM_CART", ApiClient2.toJsonString(cartOrderNew));

            ApiInterface service = ApiClient2.getClient().create(ApiInterface.class);
            Call<AddCartResponse> call = service.addItemInCartNew(ApiClient2.makeGSONRequestBody(cartOrderNew));
            call.enqueue(new Callback<AddCartResponse>() {
                @Override
                public void onFailure(Call<AddCartResponse> call, Throwable t) {
                    AppLog.handleException("PRODUCT_SPE_ACTIVITY", t);
                    onAddFinished();
                }

                @Override
                public void onResponse(Call<AddCartResponse> call, Response<AddCartResponse> response) {
                    // A null body also falls into the rejection branch.
                    if (response.body() != null && response.body().isSuccess()) {
                        AppLog.log("VVVVVVVVVVVVVVV5", index + " --");
                        // The cart is reloaded once every add request has finished
                        onAddFinished();
                    } else {
                        if(!cartErrorShown){
                            AppUtils.showToast("please clear Your Cart",ReorderActivity.this);
                        }
                        cartErrorShown=true;
                        AppLog.log("VVVVVVVVVVVVVVV7", new Gson().toJson(response.body()));
                        // On rejection the dialog is removed at once, but the request still counts
                        // toward pendingAdds, so the cart is still fetched and opened after the
                        // last reply.
                        AppUtils.removeProgressDialog();
                        onAddFinished();
                    }
                }
            });
        }
        // With no items, the loop enqueues nothing and pendingAdds stays 0. Because onAddFinished
        // never runs, fetchCart is not called, and the dialog is removed here instead.
        if (itemsToAdd.isEmpty()) {
            AppUtils.removeProgressDialog();
        }
    }

    /**
     * Only the call that takes the counter from 1 to 0 starts fetchCart. The callbacks all run on
     * the main thread, so the decrement needs no locking.
     */
    private void onAddFinished() {
        pendingAdds--;
        if (pendingAdds == 0) {
            fetchCart();
        }
    }

    /**
     * Requests the cart with the base class's common params. On any response, the dialog is
     * removed, the response goes to apiUtils.parseCart and the cart screen opens; a network
     * failure only removes the dialog and logs.
     */
    private void fetchCart() {
        ApiInterface apiInterface = ApiClient2.getClient().create(ApiInterface.class);
        Call<NewCartResponse> call = apiInterface.getCart(ApiClient2.makeJSONRequestBody(getCommonParams()));
        call.enqueue(new Callback<NewCartResponse>() {
            @Override
            public void onFailure(Call<NewCartResponse> call, Throwable t) {
                AppUtils.removeProgressDialog();
                AppLog.handleException("HOME_FRAGMENT", t);
            }

            @Override
            public void onResponse(Call<NewCartResponse> call, Response<NewCartResponse> response) {
                AppUtils.removeProgressDialog();
                apiUtils.parseCart(response);
                goToCartActivity();

            }
        });
    }
}
