/*
 * Shows the stores of one ecommerce category, read from the intent, and opens a store's products
 * when a row is tapped. onCreate checks the session, requests the cart, binds views and then calls
 * loadStores, which posts the category id and hands the reply's store array and service list to a
 * ServiceAdapter on the store list. Typing in the search box filters that adapter, and
 * pull-to-refresh or the reset button fetch the list again. A filter panel keeps price,
 * delivery-time, distance and tag choices in fields that filterStores applies to allStores. The
 * MapView gets the activity's lifecycle calls, and its markers carry Store tags that open the
 * store detail screen.
 */
package com.renlaro.rider.mart;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.renlaro.rider.R;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.component.TagView;
import com.renlaro.rider.mart.models.datamodels.EProducts;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.renlaro.rider.mart.models.responsemodels.NewCartResponse;
import com.renlaro.rider.mart.models.responsemodels.StoreResponseJson;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.google.android.gms.maps.MapView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import adapters.ServiceAdapter;
import adapters.StoreAdapter;
import androidx.core.content.ContextCompat;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.GoogleMap;
import api.ApiClient2;
import recycler.OnItemClickListener;
import recycler.RecyclerItemTouchListener;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import util.AppLog;
import util.AppUtils;
import util.HeightAnimation;

/**
 * Implements OnMapReadyCallback so that mapView.getMapAsync(this) in setClickListeners delivers
 * the map to onMapReady, and SwipeRefreshLayout.OnRefreshListener so that pull-to-refresh reaches
 * onRefresh.
 */
public class EcommerceStoresActivity extends BaseActivity implements OnMapReadyCallback, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Tag strings picked by the user; a store passes the tag filter when its famous product tags
     * contain at least one of them.
     */
    private ArrayList<String> selectedTags;
    private TagView tagGroup;
    private ImageView categoryFilterIcon;
    private LinearLayout deliveryAddressLayout;
    private ShimmerFrameLayout shimmerView;
    MyAppTitleFontTextView productListTitle;
    public MyFontTextView cartCountText;
    /**
     * Raw JSON from the last reply that had stores; setupStoreList passes both to ServiceAdapter,
     * together with serviceList below.
     */
    private JsonArray storeArray;
    private JsonObject serviceList;
    private String categoryId;
    ImageView clearSearchIcon;
    private GoogleMap mapController;
    /**
     * Written only while an info window is built for a marker whose store has a nonzero delivery
     * time.
     */
    public String deliveryTimeText;
    private MapView mapView;
    private RecyclerView storeRecycler;
    private RecyclerView headerRecycler;
    private StoreAdapter storeListAdapter;
    private ServiceAdapter searchAdapter;
    private ArrayList<Store> allStores;
    private ArrayList<String> storeNames;
    private ArrayList<Store> filteredStores;
    private ArrayList<EProducts> products;
    private ArrayList<Store> fetchedStores;
    /**
     * Price ratings the user allows; an empty list turns the price filter off when Apply is
     * pressed.
     */
    private ArrayList<Integer> priceFilters;
    SwipeRefreshLayout storeRefreshLayout = null;
    /**
     * Zero means off at Apply time. filterStores sets it to Integer.MAX_VALUE when its flag is
     * false, so a later Apply sees a value above zero and passes timeFilter true, which still lets
     * every delivery time through. maxDistance works the same way with Double.MAX_VALUE.
     */
    private int maxDeliveryTime = 0;
    private double maxDistance = 0;
    String selectedFilterText = "";
    /**
     * Read only by onBackPressed, where it chooses between going home and playing the slide-back
     * transition.
     */
    private boolean isSearchMode = false;
    private LinearLayout filterLayout;
    private MyFontTextView priceOneButton;
    private MyFontTextView priceTwoButton;
    private MyFontTextView priceThreeButton;
    private MyFontTextView priceFourButton;
    private MyFontTextView timeThreeButton;
    private MyFontTextView timeOneButton;
    private MyFontTextView timeTwoButton;
    private MyFontTextView distanceOneButton;
    private MyFontTextView distanceTwoButton;
    private MyFontTextView distanceThreeButton;
    private MyFontTextView storeTab;
    private MyFontTextView itemTab;
    private MyFontTextView tagTab;
    private MyFontButton applyFilterButton;
    private MyFontButton resetFilterButton;
    private ImageView clearAddressIcon;
    private MyFontEdittextView searchEditText;
    private LinearLayout emptyLayout;
    private LinearLayout titleLayout;
    private String categoryName = "";
    private LinearLayout categoryFilterLayout;

    // Rebuilds the shown store list from all stores using the active price, time, distance and tag filters
    private void filterStores(boolean priceRatingFilter, boolean timeFilter, boolean distanceFilter
            , boolean tagFilter) {
        // With no stores loaded, filteredStores and the adapter are left as they were.
        if (allStores.isEmpty()) return;
        filteredStores.clear();
        // A filter that is off widens its limit to the type's maximum, so the combined check below
        // passes every store on that axis. For example, filterStores(true, false, false, false)
        // with priceFilters [2] keeps only stores whose price rating is 2.
        if (!timeFilter) {
            maxDeliveryTime = Integer.MAX_VALUE;
        }
        if (!distanceFilter) {
            maxDistance = Double.MAX_VALUE;
        }

        if (priceRatingFilter || timeFilter || distanceFilter || tagFilter) {
            for (Store store : allStores) {
                // Both limits are inclusive: a store exactly at maxDeliveryTime or maxDistance is
                // kept.
                if (store.getDeliveryTime() <= maxDeliveryTime && store.getDistance() <= maxDistance) {
                    if (priceRatingFilter) {
                        if (priceFilters.contains(store.getPriceRating())) {
                            filteredStores.add(store);
                        }
                    } else {
                        filteredStores.add(store);
                    }
                }
            }
            // The tag pass runs on what survived price, time and distance, keeping stores with any
            // selected tag. onClick passes tagFilter only when selectedTags is not empty, since an
            // empty tag list would drop every store here.
            if (tagFilter) {
                ArrayList<Store> newStoreArray;
                newStoreArray = new ArrayList<>();
                for (Store store : filteredStores) {
                    boolean search = false;
                    // The loop keeps going after a match; the result is the same, only the work
                    // grows with the tag count.
                    for (String tagString : selectedTags) {
                        if (store.getFamousProductsTags().contains(tagString)) {
                            search = true;
                        }
                    }
                    if (search) {
                        newStoreArray.add(store);
                    }
                }
                filteredStores.clear();
                filteredStores.addAll(newStoreArray);
            }
        } else {
            // With no filter active, every loaded store is shown again, which undoes an earlier
            // filter.
            filteredStores.addAll(allStores);
        }
        storeListAdapter.updateStores(filteredStores);
        // A full refresh is needed because the list contents were replaced, not edited item by
        // item.
        storeListAdapter.notifyDataSetChanged();
    }

    /**
     * Posts the common session parameters to the cart endpoint. apiUtils.parseCart stores the
     * reply, then updateCartCount refreshes the badge; a failed call is only logged, so the badge
     * keeps its old value. Because enqueue returns at once, the reply is handled only after
     * onCreate has finished binding views.
     */
    private void loadCart() {
        retrofit2.Retrofit retrofit = ApiClient2.getClient();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        Call<NewCartResponse> call = apiInterface.getCart(ApiClient2.makeJSONRequestBody(getCommonParams()));
        call.enqueue(new Callback<NewCartResponse>() {
            @Override
            public void onResponse(Call<NewCartResponse> call, Response<NewCartResponse> response) {
                apiUtils.parseCart(response);
                updateCartCount();
            }

            @Override
            public void onFailure(Call<NewCartResponse> call, Throwable t) {
                AppLog.handleException("HOME_FRAGMENT", t);
            }
        });

    }

    private void loadStores() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The request body is a single field; categoryId is whatever loadIntentExtras read,
            // and it stays null if reading the extras failed before that point.
            jsonObject.put("category_id", categoryId);
        } catch (JSONException e) {
            AppLog.handleException("STORES_ACTIVITY", e);
        }
        Retrofit retrofit = ApiClient2.getClient();
        ApiInterface apiInterface = retrofit.create(ApiInterface.class);
        Call<StoreResponseJson> call = apiInterface.get_ecommerce_stores_list(ApiClient2.makeJSONRequestBody(jsonObject));
        call.enqueue(new Callback<StoreResponseJson>() {
            @Override
            public void onResponse(Call<StoreResponseJson> call, Response<StoreResponseJson> response) {
                // The refresh spinner and the loading placeholder are cleared on every reply and
                // in onFailure.
                storeRefreshLayout.setRefreshing(false);
                shimmerView.stopShimmer();
                shimmerView.setVisibility(View.GONE);
                // Three gates: apiUtils.isSuccessful on the HTTP reply, then the body's success
                // flag, then a non-empty store array. A false success flag shows a toast for the
                // server's error code.
                if (apiUtils.isSuccessful(response)) {
                    if (response.body().isSuccess()) {
                        // An empty e_stores array leaves storeArray, serviceList and the current
                        // adapter untouched, so a refresh that returns nothing keeps the previous
                        // list on screen.
                        if (response.body().getE_stores().size() != 0) {
                            storeArray = response.body().getE_stores();
                            serviceList = response.body().getE_service_list();
                            setupStoreList();
                        }
                    } else {
                        AppUtils.showErrorToast(response.body().getErrorCode(), EcommerceStoresActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<StoreResponseJson> call, Throwable t) {
                AppLog.handleException("STORES_ACTIVITY", t);
                storeRefreshLayout.setRefreshing(false);
                shimmerView.stopShimmer();
                shimmerView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Used by marker taps; the whole Store object travels as the selected_store extra, with the
     * city id taken from the shared cart.
     */
    private void openStoreDetail(Store store) {
        Intent intent = new Intent(EcommerceStoresActivity.this, StoreProductActivity.class);
        intent.putExtra("selected_store", store);
        intent.putExtra("city_id", cart.getCityId());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    private void setupStoreList() {
        // A reload only swaps the adapter: the touch listener added with the first list reads it at tap time.
        boolean reloaded = searchAdapter != null;
        searchAdapter = new ServiceAdapter(this, storeArray, serviceList);
        storeRecycler.setAdapter(searchAdapter);
        if (reloaded) {
            return;
        }

        storeRecycler.addOnItemTouchListener(new RecyclerItemTouchListener(EcommerceStoresActivity.this, storeRecycler, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // As on the mart home: the store's products, due in its kitchen and admin minutes plus the ride at 25 km/h.
                JsonObject store = searchAdapter.getStore(position);
                JsonArray location = store.getAsJsonArray("location");
                // A missing or JSON-null kitchen_time counts as zero. Example: admin_delivery_time
                // 10 and kitchen_time 15 make 25; a 5 km ride adds 5 / 25 * 60 = 12, giving 37.
                double minutes = store.get("admin_delivery_time").getAsInt()
                        + (store.has("kitchen_time") && !store.get("kitchen_time").isJsonNull() ? store.get("kitchen_time").getAsInt() : 0);
                // The ride term is added only when the session has a current position and the
                // store's location has at least two entries, read as latitude then longitude;
                // otherwise only the store's own minutes count.
                if (session.getCurrentLatLng() != null && location != null && location.size() > 1) {
                    minutes += AppUtils.getDistanceBetweenTwoLatLng(new LatLng(location.get(0).getAsDouble(),
                            location.get(1).getAsDouble()), session.getCurrentLatLng(), false) / 25 * 60;
                }
                startActivity(new Intent(EcommerceStoresActivity.this, EProductActivity.class)
                        .putExtra("category_id", store.get("category_id").getAsString())
                        .putExtra("image_url", store.get("image_url").getAsString())
                        .putExtra("name", store.get("name").getAsString())
                        .putExtra("user_rate_count", store.get("user_rate_count").getAsString())
                        .putExtra("time_store", String.valueOf((int) Math.floor(minutes)))
                        .putExtra("storeId", store.get("_id").getAsString()));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

    }


    /**
     * If the intent has no extras, getString throws at once and the catch only logs it, so
     * categoryId stays null and no title is set. A missing categoryName fails at isEmpty after
     * categoryId has already been read.
     */
    private void loadIntentExtras() {
        try {
            if (getIntent() != null) {
                Bundle extras = getIntent().getExtras();
                categoryId = extras.getString("category_id");
                categoryName = extras.getString("categoryName");
                if (!categoryName.isEmpty()) {
                    setToolbarTitle(categoryName);
                } else {
                    setToolbarTitle(getResources().getString(R.string.more_stores));
                }
            }
        } catch (Exception e) {
            AppLog.log("loadExtraData", e.getMessage());
        }

    }

    /**
     * Single entry point for fetching stores, shared by onCreate, pull-to-refresh and the reset
     * button; it does not clear priceFilters, selectedTags or the time and distance limits.
     */
    private void reloadStores() {
        loadStores();
    }

    private void setupMap() {
        mapController.getUiSettings().setZoomControlsEnabled(true);
        mapController.getUiSettings().setCompassEnabled(false);
        mapController.setMapType(1);
        mapController.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                View view = getLayoutInflater().inflate(R.layout.layout_marker_info, null);
                Store store = (Store) marker.getTag();

                TextView title = (MyAppTitleFontTextView) view.findViewById(R.id.title);
                MyFontTextView snippet = (MyFontTextView) view.findViewById(R.id.snippet);
                TextView openTime = (MyFontTextView) view.findViewById(R.id.tvOpen);

                // A marker without a Store tag shows the inflated layout with its default texts.
                if (store != null) {
                    openTime.setText(store.getReOpenTime());
                    title.setText(store.getName());
                    // Stores reporting zero delivery minutes hide the snippet line instead of
                    // showing "0".
                    if (store.getDeliveryTime() == 0) {
                        snippet.setVisibility(View.GONE);
                    } else {
                        snippet.setText(store.getDeliveryTime() + " " + getResources().getString(R.string.unit_mins));
                        deliveryTimeText = store.getDeliveryTime() + " ";
                    }
                }

                return view;
            }
        });

        mapController.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (marker.getTag() != null) {
                    openStoreDetail((Store) marker.getTag());
                }
                // Returning false keeps the map's default marker handling, so the store detail
                // opens and the default behaviour still runs.
                return false;
            }
        });

        // The my-location layer is turned on only if fine or coarse location is granted, because
        // setMyLocationEnabled throws a SecurityException without either. The listeners above are
        // set in both cases.
        if ((ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        mapController.setMyLocationEnabled(true);
        mapController.getUiSettings().setMyLocationButtonEnabled(true);
    }


    private void enableActivityTransitions() {
        // requestFeature must run before setContentView, which is why onCreate calls this right
        // after super.onCreate.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
    }

    @Override
    public void onMapReady(GoogleMap mapController) {
        this.mapController = mapController;
        setupMap();
    }

    private void filterStoresByText(CharSequence s) {
        // Before the first reply that has stores there is no adapter, so typing does nothing; the
        // text is trimmed, so "  pizza " filters as "pizza".
        if (searchAdapter != null) {
            searchAdapter.getFilter().filter(s.toString().trim());
        }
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
    public void onStatusMessage(String storeUid, final int newCartCount) {

    }

    // method for hiding android keyboard
    public void hideKeyboard(Context mContext, View view) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Both branches hide the map. Opening the panel swaps the toolbar's right icon to a cancel
     * icon, and closing it restores the filter icon.
     */
    private void toggleFilterPanel() {
        if (filterLayout.getVisibility() == View.VISIBLE) {
            filterLayout.setVisibility(View.GONE);
            mapView.setVisibility(View.GONE);
            setToolbarRightIcon(R.drawable.filter_store, this);
        } else {
            filterLayout.setVisibility(View.VISIBLE);
            mapView.setVisibility(View.GONE);
            toolbarIcon.setImageDrawable(null);
            setToolbarRightIcon(R.drawable.ic_cancel, this);
        }
    }

    @Override
    protected void onBackNavigation() {
        onBackPressed();
    }

    @Override
    public void setProgressVisible(boolean refreshing) {
        if (refreshing) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is turned off in loadStores on every reply and in onFailure.
        storeRefreshLayout.setRefreshing(true);
        reloadStores();
    }

    /**
     * Must run before setClickListeners, mapView.onCreate and reloadStores, since all of them use
     * the fields it fills. The store list scrolls vertically and the header list horizontally.
     */
    protected void bindViews() {
        mapView = findViewById(R.id.mapViewStore);
        storeRecycler = findViewById(R.id.rcvStore);
        headerRecycler = findViewById(R.id.rcvStoreHeader);
        storeRefreshLayout = findViewById(R.id.srlSelectedStore);
        filterLayout = findViewById(R.id.llSoreFilter);
        priceOneButton = findViewById(R.id.btnPriceOne);
        priceTwoButton = findViewById(R.id.btnPriceTwo);
        priceThreeButton = findViewById(R.id.btnPriceThree);
        searchEditText = findViewById(R.id.etStoreSearchFoodStoresx);
        priceFourButton = findViewById(R.id.btnPriceFour);
        applyFilterButton = findViewById(R.id.btnApplyFilter);
        resetFilterButton = findViewById(R.id.btnResetFilter);
        timeThreeButton = findViewById(R.id.btnTimeThree);
        timeOneButton = findViewById(R.id.btnTimeOne);
        timeTwoButton = findViewById(R.id.btnTimeTwo);
        clearSearchIcon = findViewById(R.id.ivClearSearchText);
        emptyLayout = findViewById(R.id.llEmpty);
        titleLayout = findViewById(R.id.llTitle);
        clearAddressIcon = findViewById(R.id.ivClearDeliveryAddressTextMap);
        distanceOneButton = findViewById(R.id.btnDistanceOne);
        distanceTwoButton = findViewById(R.id.btnDistanceTwo);
        distanceThreeButton = findViewById(R.id.btnDistanceThree);
        cartCountText = findViewById(R.id.tvCartCount);
        // The filter panel and the category filter start hidden; toggleFilterPanel and
        // toggleCategoryFilter flip them.
        filterLayout.setVisibility(View.GONE);
        tagGroup = findViewById(R.id.tag_group);
        categoryFilterIcon = (ImageView) findViewById(R.id.ivCategoryFilterStoreFood);
        categoryFilterLayout = (LinearLayout) findViewById(R.id.llCategoryFilter);
        categoryFilterLayout.setVisibility(View.GONE);

        storeTab = findViewById(R.id.btnStore);
        itemTab = findViewById(R.id.btnItem);
        tagTab = findViewById(R.id.btnTag);
        deliveryAddressLayout = findViewById(R.id.llDeliveryAddress);

        productListTitle = findViewById(R.id.product_list_view_title);
        LinearLayoutManager mLayoutManager =
                new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        storeRecycler.setLayoutManager(new LinearLayoutManager(this));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        headerRecycler.setLayoutManager(layoutManager);
    }


    @Override
    protected void onDestroy() {
        // MapView needs each lifecycle call forwarded from its host; onCreate makes the create
        // call after bindViews, and the other callbacks below forward the rest.
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Shimmer runs only while the screen is in the foreground. loadStores stops it and hides
        // it once the first reply or failure arrives.
        shimmerView.stopShimmer();
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        shimmerView.startShimmer();
        mapView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The activity is finished first; then either home is opened, for search mode, or the
        // slide-back animation replaces the default one.
        super.onBackPressed();
        if (isSearchMode) {
            goToHomeActivity();
        } else {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }


    protected void setClickListeners() {
        categoryFilterIcon.setOnClickListener(this);
        // Registering here makes onMapReady, and so setupMap, run only after the views are bound.
        mapView.getMapAsync(this);
        priceOneButton.setOnClickListener(this);
        priceTwoButton.setOnClickListener(this);
        priceThreeButton.setOnClickListener(this);
        priceFourButton.setOnClickListener(this);
        timeOneButton.setOnClickListener(this);
        timeTwoButton.setOnClickListener(this);
        timeThreeButton.setOnClickListener(this);
        applyFilterButton.setOnClickListener(this);
        resetFilterButton.setOnClickListener(this);
        clearAddressIcon.setOnClickListener(this);
        clearAddressIcon.setVisibility(View.GONE);
        storeTab.setOnClickListener(this);
        itemTab.setOnClickListener(this);
        tagTab.setOnClickListener(this);
        cartCountText.setOnClickListener(this);
        distanceOneButton.setOnClickListener(this);
        distanceTwoButton.setOnClickListener(this);
        distanceThreeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnApplyFilter:
                // The flags are worked out from the current state. For example, priceFilters [1,
                // 2] with both limits at zero and no tags calls filterStores(true, false, false,
                // false), and the panel then closes.
                filterStores(!priceFilters.isEmpty(), maxDeliveryTime > 0, maxDistance > 0, !selectedTags.isEmpty());
                toggleFilterPanel();
                break;
            case R.id.btnResetFilter:
                // Reset only fetches the list again from the server; the chosen filters stay in
                // their fields.
                reloadStores();
                break;
            // The toolbar icon ids reach this switch through setToolbarClickListener(this) in
            // onCreate.
            case R.id.ivToolbarRightIcon3:
                goToCartActivity();
                break;
            case R.id.tvCartCount:
                goToCartActivity();
                break;
            case R.id.ivToolbarRightIcon2:
                toggleFilterPanel();
                break;
            case R.id.ivCategoryFilterStoreFood:
                toggleCategoryFilter();
                break;
        }
    }

    /**
     * Opening shows the layout at once while its height animates toward the map_bound1 dimension.
     * Closing animates toward a height of 1 and hides the layout only in onAnimationEnd, so it
     * stays visible while it collapses.
     */
    public void toggleCategoryFilter() {
        if (categoryFilterLayout.getVisibility() == View.GONE) {
            categoryFilterIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_drop_up_black_24dp));
            Animation a = new HeightAnimation(categoryFilterLayout, getResources().getDimensionPixelSize(R.dimen.map_bound1), categoryFilterLayout.getHeight());
            a.setInterpolator(new LinearInterpolator());
            a.setDuration(300);
            categoryFilterLayout.startAnimation(a);
            categoryFilterLayout.setVisibility(View.VISIBLE);
        } else {
            categoryFilterIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_drop_down_black_24dp));
            Animation a = new HeightAnimation(categoryFilterLayout, 1, categoryFilterLayout.getHeight());
            a.setInterpolator(new LinearInterpolator());
            a.setDuration(300);
            categoryFilterLayout.startAnimation(a);
            // getAnimation returns the animation just started above, so the listener belongs to
            // this collapse.
            categoryFilterLayout.getAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    categoryFilterLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        enableActivityTransitions();
        setContentView(R.layout.activity_ecoomerce_stores);

        // Without a session token the login screen is opened, but setup below still runs to the
        // end.
        if (TextUtils.isEmpty(session.getSessionToken())) {
            goToLogin();
        }
        if (TextUtils.isEmpty(session.getDeviceId())) {
            session.setDeviceId(AppUtils.generateUniqueId());
        }

        initToolbar();
        // The cart request goes out before the views are bound; its reply is handled later on the
        // main thread.
        loadCart();
        bindViews();
        setClickListeners();
        setToolbarClickListener(this);
        setCartIconVisible(true);
        setFilterIconVisible(false);
        loadIntentExtras();
        mapView.onCreate(savedInstanceState);
        // The lists are created before reloadStores and before any filter or text callback can
        // touch them.
        allStores = new ArrayList<>();
        storeNames = new ArrayList<>();
        fetchedStores = new ArrayList<>();
        filteredStores = new ArrayList<>();
        priceFilters = new ArrayList<>();
        selectedTags = new ArrayList<>();
        products = new ArrayList<>();
        // Looked up before reloadStores, because both reply paths of loadStores stop and hide this
        // view.
        shimmerView = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_stores);
        reloadStores();
        storeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimary);
        storeRefreshLayout.setOnRefreshListener(this);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text filter runs on every change, including the empty text set by the clear
                // icon.
                filterStoresByText(s);
                // The clear icon shows only after more than two characters: "ab" hides it and
                // "abc" shows it.
                if (s.length() > 2) {
                    clearSearchIcon.setVisibility(View.VISIBLE);
                } else {
                    clearSearchIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clearSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which resets the adapter filter and
                // hides this icon again.
                searchEditText.setText("");
                hideKeyboard(EcommerceStoresActivity.this, rootView);
            }
        });
    }
}
