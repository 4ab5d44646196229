/*
 * Shows one store's menu screen. It reads the chosen store from the launching intent, fills the
 * collapsing header from it, and then starts network requests for store details, header items,
 * searchable items and the user's cart. Their callbacks fill the header, category tabs, product
 * list and search results. Tabs and the header list are kept in step through tab and scroll
 * listeners, while two search fields filter the product and item adapters. Shared fields such as
 * storeProducts, productAdapter and the distance values are written by callbacks and read later,
 * so the order in which responses arrive decides what is shown.
 */
package com.renlaro.rider.mart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.TransitionInflater;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.renlaro.rider.R;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.models.datamodels.Product;
import com.renlaro.rider.mart.models.datamodels.RemoveFavourite;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.renlaro.rider.mart.models.datamodels.StoreTime;
import com.renlaro.rider.mart.models.datamodels.Store_Items;
import com.renlaro.rider.mart.models.datamodels.Store_Products;
import com.renlaro.rider.mart.models.datamodels.Stores;
import com.renlaro.rider.mart.models.responsemodels.NewCartResponse;
import com.renlaro.rider.mart.models.responsemodels.SetFavouriteResponse;
import com.renlaro.rider.mart.models.responsemodels.Store_items_response;
import com.renlaro.rider.mart.models.responsemodels.searchItemsByNameResponse;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import adapters.FilterAdapter;
import adapters.ProductAdapter;
import adapters.SearchResultsAdapter;
import adapters.StoreItemsAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import api.ApiClient2;
import api.ApiFormats;

import settings.CurrentBooking;
import session.SessionManager;
import util.AppLog;
import util.AppUtils;

public class StoreProductActivity extends BaseActivity {

    /**
     * Static, so the labels are reachable without an instance; bindViews reassigns them each time
     * the screen is created.
     */
    public static MyFontTextView cartTotalText;
    public static MyFontTextView cartItemCountText;
    /**
     * Static, and reset to 0 each time onCreate runs.
     */
    public static int listPosition;
    private MyFontTextView tagText;
    private MyFontTextView deliveryTimeText;
    /**
     * Parsed from the store_data extra; it must hold from, isStoreClosed and is_store_busy for the
     * store requests to start.
     */
    JsonObject storeJson;
    /**
     * Holds either kilometres or metres, matching distanceUnit; set by setDistance and null until
     * computeDistance has run.
     */
    Double distanceKm;
    /**
     * Travel time in minutes at 25 km/h, written through setTravelMinutes and added to the store's
     * maximum delivery time.
     */
    double extraDeliveryMinutes;
    private MyFontTextView storeNameText;
    private MyFontTextView storeRateText;
    private MyFontTextView productPricingText;
    private MyFontTextView oldPriceText;
    String distanceUnit;
    public String storeName;
    String userRateText;
    private ShimmerFrameLayout shimmerLayout;
    private TextView selectedTitleText;
    public Store store;
    private TextView storeAddressText;
    public Store currentStore;
    TextView discountText;
    private CollapsingToolbarLayout collapsingToolbar;
    TabLayout tabLayout;
    private RecyclerView productRecycler;
    String storeTitle;
    private RecyclerView filterRecycler;
    /**
     * Written by both the loadStoreItems and loadItemsByStore callbacks, so it holds the list from
     * whichever response arrived last.
     */
    List<Store_Products> storeProducts;
    private RecyclerView headerRecycler;
    /**
     * Set by the loadStoreItems callback; openAllergiesPage does nothing until it is set.
     */
    Store_Items storeDetails;
    /**
     * Vertical manager installed on headerRecycler in bindViews; the header scroll listener reads
     * visible positions from it.
     */
    LinearLayoutManager layoutManager;
    private double cartTotalAmount;
    private RecyclerView productAndItemRecycler;
    /**
     * Filled by loadCart from the server cart, together with the first cart store's id and closed
     * flag below.
     */
    ArrayList<Stores> cartStores;
    String cartStoreId;
    private boolean cartStoreClosed;
    private StoreItemsAdapter storeItemsAdapter;
    /**
     * When non-null, marks that setupProducts has already built the tabs and listeners; it is
     * replaced with a new adapter on each tab selection.
     */
    private ProductAdapter productAdapter;
    private FilterAdapter filterAdapter;
    /**
     * Given to FilterAdapter; created empty in onCreate.
     */
    private ArrayList<Product> productList;
    private MyAppTitleFontTextView approxTimeText;
    private int selectedTabPosition;
    private MyAppTitleFontTextView storeNameTitle;
    private MyAppTitleFontTextView discountPercentText;
    private MyFontTextView ratingText;
    private String deliveryTime;
    private MyFontTextView distanceText;
    private SearchResultsAdapter searchAdapter;
    private MyFontTextView pricingText;
    private RecyclerView searchRecycler;
    private MyFontTextView ratingsCountText;
    private List<StoreTime> storeTimes = new ArrayList<>();
    private ImageView storeImage;
    private int currentPage = 1;
    private ImageView clearAddressIcon;
    private int resultOffset = 0;
    private ImageView coverImage;
    private double travelMinutes = 0.0;
    private String storeId;
    double cartTotalPrice = 0.0;
    private MyFontTextView reopenTimeText;
    MyFontEdittextView searchEditText;
    /**
     * Optional filter extra; copied into productSearchEdit once the products are set up.
     */
    private String filterQuery;
    CardView searchCard;
    private FrameLayout closedFrame;
    CardView recentCard;
    private MyFontEdittextView productSearchEdit;
    AppBarLayout productAppBar;
    private CardView filterCard;
    private float scrollOffsetOne = 0.0f;
    CardView cartCard;
    private float scrollOffsetTwo = 0.0f;
    private ImageView filterButton;
    private float scrollOffsetThree = 0.0f;
    private LinearLayout filterLayout;
    private float scrollOffsetFour = 0.0f;
    private LinearLayout entireDiscountLayout;
    private float scrollOffsetFive = 0.0f;
    public LinearLayout storeItemsLayout;
    private float scrollOffsetSix = 0.0f;
    public LinearLayout discountLayout;
    /**
     * Distance in kilometres after AppUtils.formatDecimal, kept even when the label shows metres.
     */
    double distanceKmRounded = 0.0;
    public LinearLayout offersLayout;
    public LinearLayout allergiesLayout;
    public LinearLayout hideAddressLayout;
    private MyFontButton applyFilterButton;
    private ToggleButton favouriteToggle;
    /**
     * True while the user drags the header list; a tab selection clears it, so scrolling started
     * from code does not move the tabs back.
     */
    private boolean userScrolling = false;
    private boolean canLoadMore = true;

    // Haversine distance between the store and the user; also estimates travel minutes at 25 km/h.
    private void computeDistance(float fromLat, float fromLng, float toLat, float toLng) {
        // Haversine steps: the angular deltas in radians, halved for the sine-squared terms.
        double latDelta = Math.toRadians(toLat - fromLat);
        double lngDelta = Math.toRadians(toLng - fromLng);
        double halfLatDelta = latDelta / 2.0d;
        double halfLngDelta = lngDelta / 2.0d;
        // The haversine term, between 0 and 1 for valid coordinates.
        double sin = (Math.sin(halfLatDelta) * Math.sin(halfLatDelta)) + (Math.cos(Math.toRadians(fromLat)) * Math.cos(Math.toRadians(toLat)) * Math.sin(halfLngDelta) * Math.sin(halfLngDelta));
        // The central angle times the Earth radius of 6371000 m gives metres; after the float
        // cast, dividing by 1000 gives kilometres. Two points 0.045 degrees of latitude apart give
        // about 5.0 km.
        double distance = (float) (Math.atan2(Math.sqrt(sin), Math.sqrt(1.0d - sin)) * 2.0d * 6371000.0d) / 1000.0f;
        // At 25 km/h, 5 km becomes 5 / 25 * 60 = 12 minutes, stored in extraDeliveryMinutes.
        setTravelMinutes((distance / 25.0d) * 60.0d);
        this.distanceKmRounded = Double.parseDouble(AppUtils.formatDecimal(distance));
        // Above 1 km the label keeps kilometres; otherwise it switches to metres, so 0.4 km is
        // stored as 400 with unit m. Exactly 1.0 km takes the metre branch and shows 1000 m.
        if (distance > 1.0d) {
            setDistance(distance, "km");
        } else {
            setDistance(distance * 1000.0d, "m");
        }
    }

    /**
     * Turns a server time of day into the app's display format, shifted by the booking time zone
     * or, when none is set, by the session's default zone. It throws ParseException for text that
     * does not match HH:mm; loadStoreItems then keeps the raw string.
     */
    private String formatTime(String time) throws ParseException {
        Calendar instance = Calendar.getInstance();
        // The pattern has no date part, so the parsed instant lies on 1 January 1970 in the
        // device's default zone.
        Date date = new SimpleDateFormat("HH:mm", Locale.US).parse(time);
        TimeZone timeZone = TimeZone.getTimeZone(CurrentBooking.getInstance().getTimeZone() != null ? CurrentBooking.getInstance().getTimeZone() : SessionManager.getInstance().getDefaultTimeZone());
        // The zone offset is taken for that 1970 instant, not for the current date, and added to
        // its milliseconds before formatting.
        instance.setTimeInMillis(date.getTime() + timeZone.getOffset(date.getTime()));
        return ApiFormats.getInstance().timeFormat.format(Long.valueOf(instance.getTimeInMillis()));
    }

    /**
     * Fetches full store details and products, then fills the header, pricing, delivery estimate
     * and the closed or busy overlay, and hands the products to setupProducts. The closed and busy
     * flags come from the launching intent, not from this response.
     */
    private void loadStoreItems(String storeId, final boolean isStoreClosed, final boolean isStoreBusy) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("store_id", storeId);
        // Uses the cart's city id when present, otherwise a fixed fallback id.
        jsonObject.addProperty("city_id", this.cart.getCityId() != null ? this.cart.getCityId() : "5c41820cdd96d835665f22f2");
        jsonObject.addProperty("city", SessionManager.getInstance().getCity());
        ApiClient2.getClient().create(ApiInterface.class).get_items_by_store_id(ApiClient2.makeGSONRequestBody(jsonObject)).enqueue(new Callback<Store_items_response>() {
            @Override
            public void onFailure(Call<Store_items_response> call, Throwable t) {
                // On a network failure the shimmer keeps running and the header fields stay as
                // bindStoreHeader left them.
                AppUtils.removeProgressDialog();
            }

            @Override
            public void onResponse(Call<Store_items_response> call, Response<Store_items_response> response) {
                // An HTTP error with no body is skipped here.
                // Only a successful body updates the screen.
                if (response.body() != null && response.body().getSuccess()) {
                    StoreProductActivity.this.shimmerLayout.stopShimmer();
                    StoreProductActivity.this.shimmerLayout.setVisibility(View.GONE);
                    AppUtils.removeProgressDialog();
                    // storeProducts may later be overwritten by the loadItemsByStore callback.
                    StoreProductActivity.this.storeProducts = response.body().getStore().getProducts();
                    StoreProductActivity.this.storeDetails = response.body().getStore();
                    StoreProductActivity.this.deliveryTime = response.body().getTime();
                    // Saves the store's scheduled-order flag in the session.
                    StoreProductActivity.this.session.setTakingScheduleOrder(response.body().getStore().isTakingScheduleOrder());
                    try {
                        // On a ParseException the unformatted server time is kept and passed on to
                        // setupProducts.
                        StoreProductActivity.this.deliveryTime = StoreProductActivity.this.formatTime(StoreProductActivity.this.deliveryTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Both location entries must be Float instances for these unboxing casts; the
                    // first is passed as the from-latitude and the second as the from-longitude.
                    float floatValue = (Float) response.body().getStore().get_location().get(0);
                    float floatValue2 = (Float) response.body().getStore().get_location().get(1);
                    // Must run before the distance label below, which reads the distanceKm and
                    // distanceUnit set by this call.
                    StoreProductActivity.this.computeDistance(floatValue, floatValue2, (float) SessionManager.getInstance().getCurrentLatLng().latitude, (float) SessionManager.getInstance().getCurrentLatLng().longitude);
                    double delivery_time_max = response.body().getStore().getDelivery_time_max();
                    // The estimate is capped at 60 minutes: 50 + 15 = 65 shows 60, while 40 + 12 =
                    // 52 shows the formatted 52.
                    if (delivery_time_max + StoreProductActivity.this.extraDeliveryMinutes >= 60.0d) {
                        StoreProductActivity.this.approxTimeText.setText(StoreProductActivity.this.getResources().getString(R.string.text_within) + " 60 " + StoreProductActivity.this.getResources().getString(R.string.unit_mins) + " " + StoreProductActivity.this.getResources().getString(R.string.text_within2));
                    } else {
                        StoreProductActivity.this.approxTimeText.setText(StoreProductActivity.this.getResources().getString(R.string.text_within) + " " + AppUtils.formatMinutes(response.body().getStore().getDelivery_time_max() + StoreProductActivity.this.extraDeliveryMinutes) + " " + StoreProductActivity.this.getResources().getString(R.string.unit_mins) + " " + StoreProductActivity.this.getResources().getString(R.string.text_within2));
                    }
                    // Shows the raw minimum-to-maximum range, without the travel time.
                    StoreProductActivity.this.deliveryTimeText.setText(response.body().getStore().getDelivery_time() + " - " + response.body().getStore().getDelivery_time_max() + " " + StoreProductActivity.this.getResources().getString(R.string.text_unit_mins));
                    StoreProductActivity.this.storeNameTitle.setText(response.body().getStore().getName());
                    StoreProductActivity.this.storeName = response.body().getStore().getName();
                    StoreProductActivity.this.storeNameText.setText(StoreProductActivity.this.storeName);
                    StoreProductActivity.this.storeTitle = response.body().getStore().getName();
                    StoreProductActivity.this.pricingText.setText(response.body().getStore().getSlogan());
                    StoreProductActivity.this.distanceText.setText(String.format("%s %s", AppUtils.formatDecimal(StoreProductActivity.this.distanceKm.doubleValue()), StoreProductActivity.this.distanceUnit));
                    StoreProductActivity.this.ratingText.setText(AppUtils.formatRating(response.body().getStore().getUser_rate()));
                    StoreProductActivity.this.userRateText = AppUtils.formatRating(response.body().getStore().getUser_rate());
                    // Price and old price come from the session, not from this response; both must
                    // parse as numbers or the callback throws.
                    StoreProductActivity.this.productPricingText.setText(SessionManager.getInstance(StoreProductActivity.this.getApplicationContext()).getCurrency() + "\t" + AppUtils.formatDecimal(Double.parseDouble(StoreProductActivity.this.session.getPrice())));
                    // A discount shows only when the old price is higher: old price 12 and price 9
                    // show the red badge with 12 struck through. Equal prices take the else branch
                    // and hide the old price.
                    if (Float.parseFloat(SessionManager.getInstance(StoreProductActivity.this).getOldPrice()) > Float.parseFloat(SessionManager.getInstance(StoreProductActivity.this).getPrice())) {
                        StoreProductActivity.this.discountLayout.setVisibility(View.VISIBLE);
                        StoreProductActivity.this.oldPriceText.setVisibility(View.VISIBLE);
                        StoreProductActivity.this.productPricingText.setBackground(StoreProductActivity.this.getResources().getDrawable(R.drawable.round_red));
                        StoreProductActivity.this.productPricingText.setTextColor(StoreProductActivity.this.getResources().getColor(R.color.white));
                        StoreProductActivity.this.oldPriceText.setText(SessionManager.getInstance(StoreProductActivity.this.getApplicationContext()).getCurrency() + "\t" + AppUtils.formatDecimal(Float.parseFloat(SessionManager.getInstance(StoreProductActivity.this).getOldPrice())));
                        StoreProductActivity.this.productPricingText.setText(SessionManager.getInstance(StoreProductActivity.this.getApplicationContext()).getCurrency() + "\t" + AppUtils.formatDecimal(Float.parseFloat(SessionManager.getInstance(StoreProductActivity.this).getPrice())));
                        StoreProductActivity.this.productPricingText.setTextColor(StoreProductActivity.this.getResources().getColor(R.color.whiteColor));
                        // 16 is Paint.STRIKE_THRU_TEXT_FLAG; the call replaces all other paint
                        // flags on the view.
                        StoreProductActivity.this.oldPriceText.setPaintFlags(16);
                    } else {
                        StoreProductActivity.this.oldPriceText.setVisibility(View.VISIBLE);
                        StoreProductActivity.this.oldPriceText.setVisibility(View.GONE);
                        StoreProductActivity.this.productPricingText.setText(SessionManager.getInstance(StoreProductActivity.this.getApplicationContext()).getCurrency() + "\t" + AppUtils.formatDecimal(Float.parseFloat(SessionManager.getInstance(StoreProductActivity.this).getPrice())));
                    }
                    // A discount of 10 shows the offers row reading 10% off on their entire menu;
                    // zero or a negative value hides it.
                    if (response.body().getStore().getDiscount() > 0) {
                        StoreProductActivity.this.offersLayout.setVisibility(View.VISIBLE);
                        StoreProductActivity.this.discountText.setText(response.body().getStore().getDiscount() + "% off on their entire menu");
                    } else {
                        StoreProductActivity.this.offersLayout.setVisibility(View.GONE);
                    }
                    StoreProductActivity.this.storeRateText.setText(StoreProductActivity.this.userRateText);
                    // The percent title is set only when the store also reports discounts as
                    // available; otherwise it keeps its previous text.
                    if (response.body().getStore().isIs_discount_available() && response.body().getStore().getDiscount() > 0) {
                        StoreProductActivity.this.discountPercentText.setText(response.body().getStore().getDiscount() + "% " + StoreProductActivity.this.getResources().getString(R.string.off_on_the_entire_menu));
                    }
                    StoreProductActivity.this.storeAddressText.setText(StoreProductActivity.this.storeDetails.getAddress());
                    // Busy is checked after closed, so when both flags are true the busy text wins
                    // and the reopen time is hidden.
                    if (isStoreClosed) {
                        StoreProductActivity.this.closedFrame.setVisibility(View.VISIBLE);
                        StoreProductActivity.this.tagText.setText(StoreProductActivity.this.getResources().getText(R.string.close));
                    }
                    if (isStoreBusy) {
                        StoreProductActivity.this.closedFrame.setVisibility(View.VISIBLE);
                        StoreProductActivity.this.tagText.setText(StoreProductActivity.this.getResources().getText(R.string.text_store_busy));
                        StoreProductActivity.this.reopenTimeText.setVisibility(View.GONE);
                    }
                    ((RequestBuilder) ((RequestBuilder) Glide.with(StoreProductActivity.this).load(response.body().getStore().getImage_url()).placeholder(R.drawable.notfound_cat)).centerCrop()).into(StoreProductActivity.this.storeImage);
                    // Requires a non-null cover URL for the isEmpty call.
                    if (!response.body().getStore().getCover_image_url().isEmpty()) {
                        ((RequestBuilder) ((RequestBuilder) Glide.with(StoreProductActivity.this).load(response.body().getStore().getCover_image_url()).placeholder(R.drawable.image)).centerCrop()).into(StoreProductActivity.this.coverImage);
                    } else {
                        ((RequestBuilder) ((RequestBuilder) Glide.with(StoreProductActivity.this).load(response.body().getStore().getCover_image_url()).placeholder(R.drawable.image)).centerCrop()).into(StoreProductActivity.this.coverImage);
                    }
                    // Runs last, so the adapters receive deliveryTime after formatting.
                    StoreProductActivity.this.setupProducts(StoreProductActivity.this.storeProducts, isStoreClosed, isStoreBusy, StoreProductActivity.this.deliveryTime, response.body().getStore());
                }
            }
        });
    }

    /**
     * Swaps toolbar colours and icons when the app bar fully collapses, and back when it starts to
     * expand again. The offset listener decides the state and posts message 1 (collapsed) or 2
     * (leaving collapse) to a Handler on the calling thread's looper, which applies the styling.
     */
    private void setupAppBarListener() {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                int what = message.what;
                // Any other message code is ignored.
                if (what != 1) {
                    if (what != 2) {
                        return;
                    }
                    StoreProductActivity.this.setToolbarRightIcon(R.drawable.ic_thumb_up_white_24dp, StoreProductActivity.this);
                    StoreProductActivity.this.toolbarBackButton.setImageDrawable(AppCompatResources.getDrawable(StoreProductActivity.this, R.drawable.ic_left_arrow_white));
                    StoreProductActivity.this.toolbarBackButton.setBackground(AppCompatResources.getDrawable(StoreProductActivity.this, R.drawable.green_outline_shape));
                    return;
                }
                StoreProductActivity.this.toolbarTitle.setTextColor(ResourcesCompat.getColor(StoreProductActivity.this.getResources(), R.color.red_bg, null));
                StoreProductActivity.this.setToolbarRightIcon(R.drawable.ic_thumb_up_black_24dp, StoreProductActivity.this);
                StoreProductActivity.this.toolbarBackButton.setImageDrawable(AppCompatResources.getDrawable(StoreProductActivity.this, R.drawable.ic_left_arrow));
                StoreProductActivity.this.toolbarBackButton.setBackground(null);
            }
        };
        ((AppBarLayout) findViewById(R.id.productAppBarLayout)).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean collapsed = false;
            int totalScrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The total scroll range is cached on the first callback, so later changes to the
                // header height are not picked up.
                if (this.totalScrollRange == -1) {
                    this.totalScrollRange = appBarLayout.getTotalScrollRange();
                }
                // Collapsed means the offset equals minus the range, for example range 540 and
                // offset -540. Message 2 is sent once when leaving that state, because collapsed
                // is reset.
                if (this.totalScrollRange + verticalOffset == 0) {
                    handler.sendEmptyMessage(1);
                    this.collapsed = true;
                } else if (this.collapsed) {
                    handler.sendEmptyMessage(2);
                    this.collapsed = false;
                }
            }
        });
    }

    private void setupCollapsingToolbar() {
        this.collapsingToolbar.setTitleEnabled(false);
        this.collapsingToolbar.setContentScrimColor(ResourcesCompat.getColor(getResources(), R.color.color_app_theme, null));
        this.collapsingToolbar.setStatusBarScrimColor(ResourcesCompat.getColor(getResources(), R.color.color_app_theme, null));
        this.collapsingToolbar.setCollapsedTitleTextAppearance(R.style.collapsedappbar);
        this.collapsingToolbar.setExpandedTitleTextAppearance(R.style.expandedappbar);
    }

    /**
     * Binds the search results list to the items cached on the cart by loadSearchItems; each
     * non-empty search response calls it again and replaces the adapter.
     */
    private void setupSearchAdapter() {
        this.searchAdapter = new SearchResultsAdapter(this.cart.getSearchItems(), this);
        this.searchRecycler.setLayoutManager(new LinearLayoutManager(this));
        this.searchRecycler.setAdapter(this.searchAdapter);
    }

    /**
     * Builds the category tabs, the product list for the first tab and the filter list. Called
     * from the loadStoreItems callback.
     */
    private void setupProducts(final List<Store_Products> list, final boolean isStoreClosed, final boolean isStoreBusy, final String deliveryTime, final Store_Items store_Items) {
        // Once an adapter exists, later calls only refresh the filter list; tabs are not rebuilt,
        // so a new product list passed in is not shown.
        if (this.productAdapter != null) {
            this.filterAdapter.notifyDataSetChanged();
            return;
        }
        this.selectedTabPosition = 0;
        // setupTabs also adds a listener that scrolls the header list; it stays active alongside
        // the one set below.
        setupTabs(list);
        if (list.size() > 0) {
            this.tabLayout.setVisibility(View.VISIBLE);
        } else {
            this.tabLayout.setVisibility(View.GONE);
        }
        // With no products no adapter is created, so a later call runs this whole setup again.
        if (list.size() > 0) {
            Log.d("dddddddddddddddddddd", "" + isStoreBusy);
            ProductAdapter productAdapter = new ProductAdapter(this, list, isStoreClosed, isStoreBusy, deliveryTime, store_Items, 0);
            this.productAdapter = productAdapter;
            this.productRecycler.setAdapter(productAdapter);
        }
        setToolbarTitle(store_Items.getName());
        // setOnTabSelectedListener replaces only a listener set the same way, so both this one and
        // the one from setupTabs run on each selection. Each selection builds a fresh
        // ProductAdapter for that tab index with the same list and flags.
        this.tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                StoreProductActivity.this.selectedTabPosition = tab.getPosition();
                StoreProductActivity.this.productAdapter = new ProductAdapter(StoreProductActivity.this, list, isStoreClosed, isStoreBusy, deliveryTime, store_Items, tab.getPosition());
                StoreProductActivity.this.productRecycler.setAdapter(StoreProductActivity.this.productAdapter);
                StoreProductActivity.this.productAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
        // RecyclerView lays items out only once a layout manager is present, so setting it after
        // the adapter still works.
        this.productRecycler.setLayoutManager(new LinearLayoutManager(this));
        this.filterRecycler.setLayoutManager(new LinearLayoutManager(this));
        // 1 is the vertical orientation for the divider.
        this.filterRecycler.addItemDecoration(new DividerItemDecoration(this, 1));
        FilterAdapter filterAdapter = new FilterAdapter(this, this.productList);
        this.filterAdapter = filterAdapter;
        this.filterRecycler.setAdapter(filterAdapter);
        // With no filter extra, setup ends here.
        if (TextUtils.isEmpty(this.filterQuery)) {
            return;
        }
        // Pre-fills the product search field with the filter extra.
        this.productSearchEdit.setText(this.filterQuery);
    }

    /**
     * Adds one tab per category name and links tab selection with the header list. Selecting a tab
     * scrolls that list, and dragging the list moves the tab indicator at fixed item positions.
     */
    private void setupTabs(final List<Store_Products> list) {
        for (int i = 0; i < list.size(); i++) {
            // getName must be non-null, or toString throws.
            this.tabLayout.addTab(this.tabLayout.newTab().setText(list.get(i).getName().toString()));
        }
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting a tab repeats the scroll.
                onTabSelected(tab);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                AppLog.log("SERVER_ZONE1--tab", String.valueOf(tab.getText()));
                int position = tab.getPosition();
                // The immediate jump puts the list at the position. The smooth scrolls below run
                // again only for tabs 0 to 3, so tab 4 or later relies on this jump alone.
                StoreProductActivity.this.headerRecycler.scrollToPosition(position);
                // Cleared so the scroll caused here is not treated as a user drag in onScrolled.
                StoreProductActivity.this.userScrolling = false;
                if (position == 0) {
                    StoreProductActivity.this.headerRecycler.smoothScrollToPosition(0);
                    return;
                }
                if (position == 1) {
                    StoreProductActivity.this.headerRecycler.smoothScrollToPosition(1);
                } else if (position == 2) {
                    StoreProductActivity.this.headerRecycler.smoothScrollToPosition(2);
                } else if (position == 3) {
                    StoreProductActivity.this.headerRecycler.smoothScrollToPosition(3);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
        this.headerRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, final int newState) {
                // 1 is RecyclerView.SCROLL_STATE_DRAGGING.
                if (newState == 1) {
                    StoreProductActivity.this.userScrolling = true;
                    // Near-end check: with 5 categories and the last visible index 4, 4 + 1 == 5
                    // schedules the delayed block after 50 ms.
                    if (StoreProductActivity.this.canLoadMore && StoreProductActivity.this.layoutManager.findLastVisibleItemPosition() + 1 == list.size()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The delayed block reads canLoadMore again and logs the scroll
                                // state.
                                if (StoreProductActivity.this.canLoadMore) {
                                    AppLog.log("SERVER_ZONE1--newState", String.valueOf(newState));
                                    StoreProductActivity.this.layoutManager.findLastVisibleItemPosition();
                                    list.size();
                                }
                            }
                        }, 50L);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // layoutManager is the header list's manager, so positions refer to its items.
                int visiblePosition = StoreProductActivity.this.layoutManager.findFirstVisibleItemPosition();
                if (StoreProductActivity.this.userScrolling) {
                    AppLog.log("SERVER_ZONE1--isUserScrolling", String.valueOf(StoreProductActivity.this.userScrolling));
                    // Tabs follow only the exact first-visible positions 0, 30, 60 and 90, which
                    // map to tabs 0 to 3; position 45, for example, leaves the tab unchanged.
                    if (visiblePosition == 0) {
                        StoreProductActivity.this.tabLayout.setScrollPosition(0, 0f, true);
                        return;
                    }
                    if (visiblePosition == 30) {
                        StoreProductActivity.this.tabLayout.setScrollPosition(1, 0f, true);
                        return;
                    }
                    if (visiblePosition == 60) {
                        StoreProductActivity.this.tabLayout.setScrollPosition(2, 0f, true);
                    } else if (visiblePosition == 90) {
                        StoreProductActivity.this.tabLayout.setScrollPosition(3, 0f, true);
                    }
                }
            }
        });
    }

    /**
     * Reads the launching intent, shows the parcelled store header and, unless the screen came
     * from the category path, starts the store items, header items and search item requests.
     * Afterwards it always requests the cart, refreshes the summary and attaches the search and
     * allergy listeners.
     */
    private void loadStoreFromIntent() {
        if (getIntent().getExtras() != null) {
            try {
                // The shimmer runs until the loadStoreItems callback or onPause stops it.
                this.shimmerLayout.startShimmer();
                this.storeId = getIntent().getExtras().getString("STORE_DETAIL");
                this.filterQuery = getIntent().getExtras().getString("filter");
                String stringExtra = getIntent().getStringExtra("store_data");
                // store_data must be a JSON object string. Any exception here or below is caught
                // and skips the remaining requests, but the listener setup after the block still
                // runs.
                this.storeJson = new JsonParser().parse(stringExtra).getAsJsonObject();
                Store store = (Store) getIntent().getExtras().getParcelable("selected_store");
                this.store = store;
                this.currentStore = store;
                // A parcelled store lets the header show before any response arrives.
                if (store != null) {
                    Log.d("storeDatasNone", "" + new com.google.gson.Gson().toJson(this.storeJson));
                    bindStoreHeader(this.store);
                }
                // A from value of catagory skips all three requests, leaving only the header from
                // the parcel.
                if (!this.storeJson.get("from").getAsString().equals("catagory")) {
                    Store store2 = this.store;
                    // The parcelled store's id takes priority over the STORE_DETAIL extra.
                    if (store2 != null) {
                        loadStoreItems(store2.getId(), this.storeJson.get("isStoreClosed").getAsBoolean(), this.storeJson.get("is_store_busy").getAsBoolean());
                        loadItemsByStore(this.store.getId(), this.storeJson.get("isStoreClosed").getAsBoolean());
                        loadSearchItems(this.store.getId());
                    } else {
                        loadStoreItems(this.storeId, this.storeJson.get("isStoreClosed").getAsBoolean(), this.storeJson.get("is_store_busy").getAsBoolean());
                        loadItemsByStore(this.storeId, this.storeJson.get("isStoreClosed").getAsBoolean());
                        loadSearchItems(this.storeId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs even when the extras are missing. refreshCartSummary then shows the local cart
        // state, since the cart response arrives later.
        loadCart();
        refreshCartSummary();
        this.allergiesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StoreProductActivity.this.openAllergiesPage();
            }
        });
        this.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The header search does nothing until loadItemsByStore has built
                // storeItemsAdapter.
                if (StoreProductActivity.this.storeItemsAdapter != null) {
                    StoreProductActivity.this.storeItemsAdapter.filterItems(charSequence);
                    // Results show from the third character: typing piz shows the list, and
                    // deleting back to pi hides it and restores the toolbar title.
                    if (charSequence.length() > 2) {
                        StoreProductActivity.this.searchRecycler.setVisibility(View.VISIBLE);
                        StoreProductActivity.this.clearSearchButton.setVisibility(View.VISIBLE);
                    } else {
                        StoreProductActivity.this.clearSearchButton.setVisibility(View.GONE);
                        StoreProductActivity.this.searchRecycler.setVisibility(View.GONE);
                        StoreProductActivity.this.showToolbarTitle(true, StoreProductActivity.this);
                    }
                }
            }
        });
        this.searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Any non-empty text hides the app bar and both cards so the filtered product list
                // fills the screen; clearing the text brings them back.
                StoreProductActivity.this.filterProducts(charSequence);
                if (charSequence.length() > 0) {
                    StoreProductActivity.this.clearAddressIcon.setVisibility(View.VISIBLE);
                    StoreProductActivity.this.productAppBar.setVisibility(View.GONE);
                    StoreProductActivity.this.searchCard.setVisibility(View.GONE);
                    StoreProductActivity.this.recentCard.setVisibility(View.GONE);
                    return;
                }
                StoreProductActivity.this.clearAddressIcon.setVisibility(View.GONE);
                StoreProductActivity.this.productAppBar.setVisibility(View.VISIBLE);
                StoreProductActivity.this.searchCard.setVisibility(View.VISIBLE);
                StoreProductActivity.this.recentCard.setVisibility(View.VISIBLE);
            }
        });
        this.clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text also runs the watcher above, which hides the results list.
                StoreProductActivity.this.searchInput.setText("");
                StoreProductActivity.this.setSearchBarVisible(false);
                StoreProductActivity.this.hideKeyboard(StoreProductActivity.this, StoreProductActivity.this.searchInput);
            }
        });
    }

    /**
     * Fills the favourite state, the closed or busy tags, the rating count and the image from the
     * parcelled store. It holds the shared-element enter transition until the store image is about
     * to draw.
     */
    private void bindStoreHeader(final Store store) {
        if (store != null) {
            this.favouriteToggle.setChecked(store.isFavourite());
            AppLog.log("isStoreClosed_new", "----" + store.isStoreClosed());
            // Closed takes priority over busy. In every branch the closed frame ends up hidden
            // here, and loadStoreItems may show it later.
            if (store.isStoreClosed()) {
                this.closedFrame.setVisibility(View.GONE);
                this.reopenTimeText.setVisibility(View.GONE);
                this.reopenTimeText.setText(store.getReOpenTime());
            } else if (store.is_store_busy()) {
                this.closedFrame.setVisibility(View.GONE);
                this.tagText.setText(getResources().getText(R.string.text_store_busy));
                this.reopenTimeText.setVisibility(View.GONE);
            } else {
                this.closedFrame.setVisibility(View.GONE);
            }
            // Images load only when the session setting allows them.
            if (SessionManager.getInstance(this).shouldLoadImages()) {
                ((RequestBuilder) Glide.with(this).load(store.getImageUrl()).placeholder(R.drawable.notfound_cat)).into(this.storeImage);
            }
            // Postponing must be paired with the start call below; the postponed transition does
            // not run until that call.
            supportPostponeEnterTransition();
            this.storeImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener removes itself so the transition starts once; returning true
                    // lets the frame draw.
                    StoreProductActivity.this.storeImage.getViewTreeObserver().removeOnPreDrawListener(this);
                    StoreProductActivity.this.supportStartPostponedEnterTransition();
                    return true;
                }
            });
            this.ratingsCountText.setText("(" + String.valueOf(store.getRateCount()) + ")");
        }
    }

    /**
     * Asks the server to drop this store from favourites. On success it replaces the cart's
     * favourite list with the server's and unchecks the toggle; on failure it only logs, and the
     * button keeps whatever state the tap gave it.
     */
    private void removeFavourite(String storeId) {
        AppUtils.showProgressDialog(this, false);
        ArrayList<String> arrayList = new ArrayList<>();
        // The remove endpoint takes a list of ids; only this one is sent.
        arrayList.add(storeId);
        ApiClient2.getClient().create(ApiInterface.class).removeAsFavouriteStore(ApiClient2.makeGSONRequestBody(new RemoveFavourite(this.session.getSessionToken(), this.session.getUserId(), arrayList))).enqueue(new Callback<SetFavouriteResponse>() {
            @Override
            public void onFailure(Call<SetFavouriteResponse> call, Throwable t) {
                AppUtils.removeProgressDialog();
                AppLog.handleException("STORES_ACTIVITY", t);
            }

            @Override
            public void onResponse(Call<SetFavouriteResponse> call, Response<SetFavouriteResponse> response) {
                AppUtils.removeProgressDialog();
                if (StoreProductActivity.this.apiUtils.isSuccessful(response) && response.body().isSuccess()) {
                    StoreProductActivity.this.cart.getFavouriteStores().clear();
                    StoreProductActivity.this.cart.setFavouriteStores(response.body().getFavouriteStores());
                    // Flipping the flag makes the next tap in onClick call addFavourite.
                    StoreProductActivity.this.store.setFavourite(false);
                    StoreProductActivity.this.favouriteToggle.setChecked(false);
                }
            }
        });
    }

    /**
     * Loads the store's searchable items into the cart and binds the search list. Empty results,
     * failures and error bodies leave the previous list in place.
     */
    private void loadSearchItems(String storeId) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("store_id", storeId);
        } catch (JSONException e) {
            // A JSON error is only logged, and the request still goes out.
            AppLog.handleException("STORES_ACTIVITY", e);
        }
        ApiClient2.getClient().create(ApiInterface.class).search_food_items_by_name(ApiClient2.makeJSONRequestBody(jSONObject)).enqueue(new Callback<searchItemsByNameResponse>() {
            @Override
            public void onFailure(Call<searchItemsByNameResponse> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<searchItemsByNameResponse> call, Response<searchItemsByNameResponse> response) {
                if (response.body() != null && response.body().isSuccess() && !response.body().getFoundItems().isEmpty()) {
                    StoreProductActivity.this.cart.setSearchItems(response.body().getFoundItems());
                    StoreProductActivity.this.setupSearchAdapter();
                }
            }
        });
    }

    /**
     * Loads the store's products for the header list and builds storeItemsAdapter, which the
     * header search field filters. It also overwrites storeProducts.
     */
    private void loadItemsByStore(final String storeId, final boolean isStoreClosed) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("store_id", storeId);
        ApiClient2.getClient().create(ApiInterface.class).search_item_by_store(ApiClient2.makeGSONRequestBody(jsonObject)).enqueue(new Callback<Store_items_response>() {
            @Override
            public void onFailure(Call<Store_items_response> call, Throwable t) {
                AppUtils.removeProgressDialog();
            }

            @Override
            public void onResponse(Call<Store_items_response> call, Response<Store_items_response> response) {
                AppUtils.removeProgressDialog();
                // A successful HTTP status with a null body throws inside the try and is ignored,
                // leaving the header list without an adapter.
                if (response.isSuccessful()) {
                    try {
                        StoreProductActivity.this.storeProducts = response.body().getStore().getProducts();
                        StoreProductActivity.this.storeItemsAdapter = new StoreItemsAdapter(StoreProductActivity.this, StoreProductActivity.this.storeProducts, isStoreClosed, "", response.body().getStore());
                        StoreProductActivity.this.headerRecycler.setAdapter(StoreProductActivity.this.storeItemsAdapter);
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    /**
     * Sends the user id, session token and store id. On success it takes the server's favourite
     * list, marks the store as a favourite and checks the toggle; failures only log.
     */
    private void addFavourite(String storeId) {
        AppUtils.showProgressDialog(this, false);
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("user_id", this.session.getUserId());
            jSONObject.put("server_token", this.session.getSessionToken());
            jSONObject.put("store_id", storeId);
        } catch (JSONException e) {
            AppLog.handleException("STORES_ACTIVITY", e);
        }
        ApiClient2.getClient().create(ApiInterface.class).setFavouriteStore(ApiClient2.makeJSONRequestBody(jSONObject)).enqueue(new Callback<SetFavouriteResponse>() {
            @Override
            public void onFailure(Call<SetFavouriteResponse> call, Throwable t) {
                AppUtils.removeProgressDialog();
                AppLog.handleException("STORES_ACTIVITY", t);
            }

            @Override
            public void onResponse(Call<SetFavouriteResponse> call, Response<SetFavouriteResponse> response) {
                AppUtils.removeProgressDialog();
                if (StoreProductActivity.this.apiUtils.isSuccessful(response) && response.body().isSuccess()) {
                    StoreProductActivity.this.cart.getFavouriteStores().clear();
                    StoreProductActivity.this.cart.setFavouriteStores(response.body().getFavouriteStores());
                    StoreProductActivity.this.store.setFavourite(true);
                    StoreProductActivity.this.favouriteToggle.setChecked(true);
                }
            }
        });
    }

    /**
     * Sets the filter card height to half plus a sixth of the screen height, using integer
     * division: 1920 px gives 960 + 320 = 1280 px. Called from onResume.
     */
    private void adjustHeaderHeight() {
        // window is Context.WINDOW_SERVICE.
        Display defaultDisplay = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        ViewGroup.LayoutParams layoutParams = this.filterCard.getLayoutParams();
        int heightPixels = displayMetrics.heightPixels;
        layoutParams.height = (heightPixels / 2) + (heightPixels / 6);
    }

    /**
     * Stores into extraDeliveryMinutes, not travelMinutes; loadStoreItems reads that field.
     */
    private void setTravelMinutes(double minutes) {
        this.extraDeliveryMinutes = minutes;
    }

    /**
     * Must run before setContentView, because window features have to be requested before content
     * is added; onCreate keeps that order.
     */
    private void setupSharedTransition() {
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().setSharedElementEnterTransition(TransitionInflater.from(this).inflateTransition(R.transition.slide_and_changebounds));
    }

    /**
     * Filters the product list by the trimmed text; does nothing before setupProducts has made an
     * adapter.
     */
    private void filterProducts(CharSequence charSequence) {
        ProductAdapter productAdapter = this.productAdapter;
        if (productAdapter != null) {
            productAdapter.getFilter().filter(charSequence.toString().trim());
        }
    }

    /**
     * Fetches the user's cart, replaces the local cart with it and remembers the first cart
     * store's id, closed flag and city. The progress dialog is removed on every path.
     */
    public void loadCart() {
        AppUtils.showProgressDialog(this, false);
        ApiClient2.getClient().create(ApiInterface.class).getCart(ApiClient2.makeJSONRequestBody(getCommonParams())).enqueue(new Callback<NewCartResponse>() {
            @Override
            public void onFailure(Call<NewCartResponse> call, Throwable t) {
                AppLog.log("ADD_NewCart", t + "11");
                AppUtils.removeProgressDialog();
            }

            @Override
            public void onResponse(Call<NewCartResponse> call, Response<NewCartResponse> response) {
                if (response.body() == null) {
                    AppUtils.removeProgressDialog();
                    return;
                }
                if (response.body().isSuccess()) {
                    AppUtils.removeProgressDialog();
                    StoreProductActivity.this.cart.clearCart();
                    // The city id is blanked before parsing and then set from the first cart
                    // store.
                    CurrentBooking.getInstance().setCityId("");
                    StoreProductActivity.this.apiUtils.parseCart(response);
                    StoreProductActivity.this.cartStores = response.body().getCart().getStores();
                    // Expects at least one store in a successful cart; an empty store list throws
                    // here, after the local cart was already parsed.
                    StoreProductActivity.this.cartStoreId = ((Stores) response.body().getCart().getStores().get(0)).get_id();
                    StoreProductActivity.this.cartStoreClosed = ((Stores) response.body().getCart().getStores().get(0)).isStoreClosed();
                    CurrentBooking.getInstance().setCityId(((Stores) response.body().getCart().getStores().get(0)).getCity_id());
                    return;
                }
                AppUtils.removeProgressDialog();
                // On an unsuccessful body the local cart is still cleared and parsed from that
                // response.
                StoreProductActivity.this.cart.clearCart();
                StoreProductActivity.this.apiUtils.parseCart(response);
            }
        });
    }

    @Override
    protected void onBackNavigation() {
        onBackPressed();
    }

    /**
     * Shows the cart card, the converted total and the item count from the local cart. When
     * products are on screen it also reloads the cart from the server and redraws the list;
     * loadCart does not call back into this method.
     */
    public void refreshCartSummary() {
        double total = this.cart.getCartTotal();
        this.cartTotalAmount = total;
        // An exact zero total hides the cart card.
        if (total == 0.0d) {
            this.cartCard.setVisibility(View.GONE);
        } else {
            this.cartCard.setVisibility(View.VISIBLE);
        }
        // The total is converted by the session currency rate before formatting: 20.0 at rate 1.5
        // shows 30 in decimalFormat's pattern.
        this.cartTotalText.setText(this.session.getCurrency() + "\t" + this.apiUtils.decimalFormat.format(SessionManager.getInstance(this).getCurrencyRate() * this.cartTotalAmount));
        this.cartItemCountText.setText(getResources().getString(R.string.text_cart11) + " " + this.cart.getCartItemCount() + " " + getResources().getString(R.string.text_cart_items));
        if (this.productAdapter != null) {
            loadCart();
            this.productAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the allergies and contact page for the store loaded by loadStoreItems; taps before
     * that response are ignored.
     */
    protected void openAllergiesPage() {
        if (this.storeDetails == null) {
            return;
        }
        Intent intent = new Intent(this, (Class<?>) AllergiesAndContactyActivity.class);
        // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP.
        intent.addFlags(67108864);
        intent.putExtra("store_id", this.storeDetails.get_id());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Passes the parcelled store under STORE_DETAIL; it is null when the intent lacked it.
     */
    public void openReviewPage() {
        Intent intent = new Intent(this, (Class<?>) ReviewActivity.class);
        intent.putExtra("STORE_DETAIL", this.store);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * input_method is Context.INPUT_METHOD_SERVICE; the view supplies the window token.
     */
    public void hideKeyboard(Context context, View view) {
        ((InputMethodManager) context.getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Looks up every view, sets the initial hidden states and installs the header list's layout
     * manager. Must run before bindClickListeners and before any callback touches the views.
     */
    protected void bindViews() {
        this.searchEditText = (MyFontEdittextView) findViewById(R.id.etStoreSearchFoodStores);
        this.searchCard = (CardView) findViewById(R.id.card1);
        this.recentCard = (CardView) findViewById(R.id.card2);
        this.productAppBar = (AppBarLayout) findViewById(R.id.productAppBarLayout);
        this.searchRecycler = (RecyclerView) findViewById(R.id.rcvSearchItems);
        this.collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.productCollapsingToolBar);
        this.productRecycler = (RecyclerView) findViewById(R.id.rcvStoreProduct);
        this.headerRecycler = (RecyclerView) findViewById(R.id.rcvStoreHeader);
        this.pricingText = (MyFontTextView) findViewById(R.id.tvStorePricing);
        this.storeNameTitle = (MyAppTitleFontTextView) findViewById(R.id.tvStoreName);
        this.storeNameTitle = (MyAppTitleFontTextView) findViewById(R.id.tvStoreName);
        this.cartCard = (CardView) findViewById(R.id.card_cart_item);
        this.discountText = (TextView) findViewById(R.id.text_discount);
        this.tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        this.discountPercentText = (MyAppTitleFontTextView) findViewById(R.id.tvStoreDicountPercent);
        this.distanceText = (MyFontTextView) findViewById(R.id.tvstore_distance);
        this.ratingText = (MyFontTextView) findViewById(R.id.tvStoreRating);
        this.approxTimeText = (MyAppTitleFontTextView) findViewById(R.id.tvStoreApproxTime);
        this.storeImage = (ImageView) findViewById(R.id.ivStoreImage);
        this.coverImage = (ImageView) findViewById(R.id.cover_image_url);
        this.closedFrame = (FrameLayout) findViewById(R.id.flStoreClosed);
        this.reopenTimeText = (MyFontTextView) findViewById(R.id.tvStoreReOpenTime);
        this.productSearchEdit = (MyFontEdittextView) findViewById(R.id.etProductSearch);
        this.productAndItemRecycler = (RecyclerView) findViewById(R.id.produdct_and_item_rec);
        this.filterRecycler = (RecyclerView) findViewById(R.id.rcvFilterList);
        CardView cardView = (CardView) findViewById(R.id.cvProductFilter);
        this.filterCard = cardView;
        // The filter card, the filter layout and the clear icon all start hidden.
        cardView.setVisibility(View.GONE);
        this.filterLayout = (LinearLayout) findViewById(R.id.llProductFilter);
        this.storeItemsLayout = (LinearLayout) findViewById(R.id.gotstoreitms);
        this.hideAddressLayout = (LinearLayout) findViewById(R.id.hideAddress);
        this.discountLayout = (LinearLayout) findViewById(R.id.llDiscountx);
        this.offersLayout = (LinearLayout) findViewById(R.id.layout_offers);
        this.allergiesLayout = (LinearLayout) findViewById(R.id.layout_allergies_contact);
        this.entireDiscountLayout = (LinearLayout) findViewById(R.id.llEntireDiscount);
        this.filterLayout.setVisibility(View.GONE);
        this.filterButton = (ImageView) findViewById(R.id.btnFbFilter);
        this.applyFilterButton = (MyFontButton) findViewById(R.id.btnApplyProductFilter);
        ImageView imageView = (ImageView) findViewById(R.id.ivClearDeliveryAddressTextMap);
        this.clearAddressIcon = imageView;
        imageView.setVisibility(View.GONE);
        this.cartTotalText = (MyFontTextView) findViewById(R.id.tvCartTotal);
        this.cartItemCountText = (MyFontTextView) findViewById(R.id.tvItemAmount);
        this.favouriteToggle = (ToggleButton) findViewById(R.id.ivFavourites);
        // The favourite toggle is shown only when the session holds a user id.
        if (TextUtils.isEmpty(this.session.getUserId())) {
            this.favouriteToggle.setVisibility(View.GONE);
        } else {
            this.favouriteToggle.setVisibility(View.VISIBLE);
        }
        this.ratingsCountText = (MyFontTextView) findViewById(R.id.tvRatingsCount);
        this.tagText = (MyFontTextView) findViewById(R.id.tvTag);
        this.deliveryTimeText = (MyFontTextView) findViewById(R.id.tvDeliveryTime);
        this.storeNameText = (MyFontTextView) findViewById(R.id.StoreName);
        this.storeRateText = (MyFontTextView) findViewById(R.id.StoreRate);
        this.productPricingText = (MyFontTextView) findViewById(R.id.tvProductPricing);
        this.oldPriceText = (MyFontTextView) findViewById(R.id.tvitem_oldprice);
        this.storeAddressText = (TextView) findViewById(R.id.StoreAddress);
        this.selectedTitleText = (TextView) findViewById(R.id.tvSelectedTitle);
        // The reversed horizontal manager set here is replaced on the next lines by the vertical
        // one kept in layoutManager, which the scroll listener reads.
        this.headerRecycler.setLayoutManager(new LinearLayoutManager(this, 0, true));
        this.layoutManager = new LinearLayoutManager(getApplicationContext(), 1, false);
        this.headerRecycler.setLayoutManager(this.layoutManager);
    }

    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    @Override
    public void onStatusMessage(String msg, int position) {
    }

    @Override
    public void setProgressVisible(boolean refreshing) {
        if (refreshing) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    /**
     * Stores the number together with its unit. Callers pass metres or kilometres and label them
     * through unit.
     */
    public void setDistance(double distance, String unit) {
        this.distanceKm = Double.valueOf(distance);
        this.distanceUnit = unit;
    }

    /**
     * Routes taps on these views to onClick, which switches on the view id.
     */
    protected void bindClickListeners() {
        this.filterButton.setOnClickListener(this);
        this.filterLayout.setOnClickListener(this);
        this.storeItemsLayout.setOnClickListener(this);
        this.applyFilterButton.setOnClickListener(this);
        this.clearAddressIcon.setOnClickListener(this);
        this.favouriteToggle.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the slide-back animation after the default back handling.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gotstoreitms:
                // Opens the cart when the item-count label has text.
                if (TextUtils.isEmpty(cartItemCountText.getText().toString())) {
                    Toast.makeText(this, "2020", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    goToCartActivity();
                    return;
                }
            case R.id.ivClearDeliveryAddressTextMap:
                // Clears productSearchEdit.
                this.productSearchEdit.getText().clear();
                return;
            case R.id.ivFavourites:
                // The add-or-remove choice follows the store's current favourite flag, which the
                // server callbacks update. Does nothing while this.store is null.
                if (this.store == null) {
                    return;
                }
                if (this.store.isFavourite()) {
                    removeFavourite(this.store.getId());
                    return;
                } else {
                    addFavourite(this.store.getId());
                    return;
                }
            // The search, back and right-icon ids arrive through the toolbar click listener.
            case R.id.ivSearch:
                setSearchBarVisible(true);
                return;
            case R.id.ivToolbarBack:
                onBackNavigation();
                return;
            case R.id.ivToolbarRightIcon2:
                openReviewPage();
                return;
            case R.id.ivToolbarRightIcon3:
                goToCartActivity();
                return;
            default:
                return;
        }
    }

    /**
     * Sets up the window transition, layout, toolbar and views, then loads the store from the
     * intent and refreshes the cart display.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Placed before setContentView, as window features require.
        setupSharedTransition();
        setContentView(R.layout.activity_store_product);
        initToolbar();
        setToolbarShadow(false);
        // Bound before loadStoreFromIntent, which starts the shimmer.
        this.shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_product);
        bindViews();
        bindClickListeners();
        // Created before setupProducts passes it to FilterAdapter.
        this.productList = new ArrayList<>();
        setupAppBarListener();
        setToolbarClickListener(this);
        setSearchIconVisible(false);
        setupCollapsingToolbar();
        this.toolbarTitle.setVisibility(View.GONE);
        // Starts the network requests; every view they touch is bound above.
        loadStoreFromIntent();
        updateCartCount();
        refreshCartSummary();
        // Resets the static list position for this screen.
        listPosition = 0;
        // Clears any schedule time kept in the session.
        this.session.setScheduleTime("");
    }

    @Override
    protected void onPause() {
        // Stops the shimmer animation; onResume does not start it again.
        this.shimmerLayout.stopShimmer();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the cart for refresh, updates the count and measures the filter card again; the
        // product list is redrawn so that cart changes made on other screens show.
        this.cart.setShouldRefresh(true);
        updateCartCount();
        adjustHeaderHeight();
        RecyclerView.Adapter adapter = this.productAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
