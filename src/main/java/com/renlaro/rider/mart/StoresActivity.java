/*
 * Loads a list of stores from one of two server endpoints, chosen by the "from" intent extra, and
 * shows them in a vertical list and in a text-searchable list. Each load rebuilds allStores from
 * the response, marks every store open or closed against the server time, then rebuilds both
 * adapters over it. Price, delivery-time, distance and cuisine-tag filters run locally from
 * allStores into displayedStores. Sort chips and the sort and cuisine dialogs instead set flags or
 * a cuisine id and reload from the server. An A–Z sort reorders allStores in place and shows it in
 * a horizontal list. onCreate must bind the views and create the lists before the first load,
 * because the network callbacks use both.
 */
package com.renlaro.rider.mart;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.component.TagView;
import com.renlaro.rider.mart.models.datamodels.BrafoLocation;
import com.renlaro.rider.mart.models.datamodels.Deliveries;
import com.renlaro.rider.mart.models.datamodels.EProducts;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.renlaro.rider.mart.models.datamodels.StoreClosedResult;
import com.renlaro.rider.mart.models.responsemodels.CuisineItem;
import com.renlaro.rider.mart.models.responsemodels.CuisinesResponse;
import com.renlaro.rider.mart.models.responsemodels.NewCartResponse;
import com.renlaro.rider.mart.models.responsemodels.StoreResponse;
import com.renlaro.rider.mart.models.responsemodels.StoreTypesList;
import com.renlaro.rider.mart.models.responsemodels.StoreTypesResponse;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import adapters.CuisineAdapter;
import adapters.SearchStoreAdapter;
import adapters.StoreAdapter;
import api.ApiClient2;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import recycler.OnItemClickListener;
import recycler.RecyclerItemTouchListener;
import session.SessionManager;
import util.AppLog;
import util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as a map callback as well: the map field stays null until onMapReady runs, and only
 * setupMap reads it.
 */
public class StoresActivity extends BaseActivity implements OnMapReadyCallback {

    public MyFontTextView sortAzText;
    public MyFontTextView fastDeliveryText;
    public MyFontTextView highRatingText;
    public MyFontTextView applySortText;
    public MyFontTextView clearAllCuisinesText;
    public MyFontTextView cuisineApplyText;
    public MyFontEdittextView storeSearchField;
    ImageView clearSearchIcon;
    /**
     * Holds the delivery time of the last store whose marker info window was drawn, with a
     * trailing space.
     */
    public String deliveryTimeText;
    MyAppTitleFontTextView titleText;
    /**
     * Upper bound in minutes used by applyFilters; 0 means the Apply button treats the time filter
     * as off.
     */
    private int maxDeliveryTime = 0;
    /**
     * Upper bound on Store.getDistance used by applyFilters; 0 means the Apply button treats the
     * distance filter as off.
     */
    private double maxDistance = 0;
    /**
     * Picks the loader in refreshStores; it stays "" when the intent has no extras, which selects
     * the default branch.
     */
    String fromScreen = "";
    /**
     * When true, back navigation opens the home screen instead of playing the slide-out animation.
     */
    private boolean fromFoodNotification = false;
    private SwipeRefreshLayout refreshLayout;
    private StoreAdapter storeAdapter;
    private SearchStoreAdapter searchAdapter;
    /**
     * Master list of the latest load. loadStoresByType assigns a new list on each response, while
     * loadStoreList clears and refills the same list. Filters, search and A–Z sort all read from
     * it.
     */
    private ArrayList<Store> allStores;
    private RecyclerView storesRecycler;
    private RecyclerView horizontalStoresRecycler;
    private RecyclerView headerRecycler;
    private RecyclerView searchRecycler;
    /**
     * updateEmptyState decides between the empty view and the store list from this list's
     * emptiness.
     */
    private ArrayList<Store> storeList;
    private ArrayList<String> tagList;
    private ArrayList<EProducts> products;
    private MyFontButton applyFilterButton, resetFilterButton;
    private LinearLayout emptyLayout, sortsLayout;
    private LinearLayout titleLayout;
    private LinearLayout cuisinesSortLayout, sortByLayout, ratingSortLayout, newMerchantLayout, deliverySortLayout;
    private MyFontEdittextView storeSearchInput;
    private LinearLayout addressLayout;
    private GoogleMap map;
    public int pageIndex = 0;
    public int pageSize = 0;
    public double lastDistance = 0;
    //Cuisines
    private RecyclerView cuisineRecycler;
    private ArrayList<CuisineItem> cuisines;
    private CuisineAdapter cuisineAdapter;
    private ImageView clearCuisinesIcon;
    /**
     * selectedCuisine is a single cuisine id sent with each loadStoresByType request; null sends
     * an empty cuisines array. selectedSortLabel holds the visible text of the last radio button
     * checked in the sort dialog.
     */
    private String selectedCuisine, selectedSortLabel;
    private int maxCuisines = 6;
    /**
     * Price ratings accepted by the price filter; the filter is active only when this list is
     * non-empty.
     */
    private ArrayList<Integer> priceRatingFilters;
    /**
     * Tags matched against each store's famous-product tags; the tag filter is active only when
     * this list is non-empty.
     */
    private ArrayList<String> cuisineTagFilters;
    private TagView tagGroup;
    //Sorts
    private boolean sortByRating = false, newMerchantOnly = false, sortByDeliveryFirst = false;
    private ShimmerFrameLayout shimmerLayout;
    private Handler handler;
    private Deliveries deliveryStore;
    /**
     * Resource id of the highlighted sort chip, or -1 when none is highlighted yet.
     */
    int selectedSortViewId = -1;
    private ArrayList<Store> filteredStores;
    /**
     * Output of applyFilters and the list handed to the store adapter after filtering.
     */
    private ArrayList<Store> displayedStores;
    private float touchStartX = 0f;
    private float touchStartY = 0f;
    private float touchEndX = 0f;
    private float touchEndY = 0f;

    /**
     * Rebuilds displayedStores from allStores and pushes it to storeAdapter. Time and distance act
     * as upper limits. Price keeps a store only if its rating is in priceRatingFilters. Tags then
     * keep a store if any chosen tag is among its famous-product tags. Example: time off, distance
     * 5, price [2], no tags. A store at distance 3 with price rating 2 is kept. One at distance 6
     * or with rating 3 is dropped.
     */
    private void applyFilters(boolean priceFilter, boolean timeFilter, boolean distanceFilter, boolean tagFilter) {
        // With nothing loaded, the adapter is left as it is.
        if (allStores.isEmpty())
            return;

        // Cleared first so repeated calls replace the result rather than append to it.
        displayedStores.clear();

        // Turning a limit off overwrites the stored limit with the type's maximum. A later Apply
        // click then sees a value above 0 and passes the filter as on, but with no real bound.
        if (!timeFilter)
            maxDeliveryTime = Integer.MAX_VALUE;
        if (!distanceFilter)
            maxDistance = Double.MAX_VALUE;

        // When no filter is active, every loaded store is shown.
        if (!priceFilter && !timeFilter && !distanceFilter && !tagFilter)
            // display all stores
            displayedStores.addAll(allStores);
        else { // filter stores
            for (Store store : allStores) {
                boolean shouldAddStore = true;
                // The comparisons are strict, so a store exactly at the limit passes; a 30-minute
                // store passes a 30-minute limit.
                if (store.getDeliveryTime() > maxDeliveryTime)
                    shouldAddStore = false;
                if (store.getDistance() > maxDistance)
                    shouldAddStore = false;
                if (shouldAddStore) {
                    if (priceFilter) {
                        if (priceRatingFilters.contains(store.getPriceRating()))
                            displayedStores.add(store);
                    } else {
                        displayedStores.add(store);
                    }
                }
            }
            // Second pass over the survivors of the first pass. Matching is any-of: one shared tag
            // is enough, and an empty tag list on a store never matches.
            if (tagFilter) {
                ArrayList<Store> matchesStore = new ArrayList<>();
                for (Store store : displayedStores) {
                    boolean isMatch = false;
                    for (String string : cuisineTagFilters) {
                        if (store.getFamousProductsTags().contains(string))
                            isMatch = true;
                    }
                    if (isMatch)
                        matchesStore.add(store);
                }
                displayedStores.clear();
                displayedStores.addAll(matchesStore);
            }
        }
        // After an A–Z sort, storeAdapter points at the horizontal list's adapter, so this updates
        // that list.
        storeAdapter.updateStores(displayedStores);
        storeAdapter.notifyDataSetChanged();
    }

    /**
     * Straight-line distance from Location.distanceTo, which returns metres, scaled to kilometres
     * or miles. Example: 2500 m gives 2.5 km, or about 1.553 miles. If either point is null it
     * returns 0.0, which passes any distance limit.
     */
    private double distanceBetween(LatLng a, LatLng b, boolean useKilometers) {
        if (a != null & b != null) {
            Location aLoc = new Location("");
            aLoc.setLatitude(a.latitude);
            aLoc.setLongitude(a.longitude);

            Location bLoc = new Location("");
            bLoc.setLatitude(b.latitude);
            bLoc.setLongitude(b.longitude);
            if (useKilometers)
                return aLoc.distanceTo(bLoc) * 0.001;
            else
                return aLoc.distanceTo(bLoc) * 0.000621371;
        } else
            return 0.0;
    }

    /**
     * Sends the common request parameters to the cart endpoint, lets apiUtils parse the reply,
     * then refreshes the toolbar cart badge. A failure is only logged, so the badge keeps its
     * previous count.
     */
    private void fetchCart() {
        // The common parameters are built before the call is queued, so they reflect the session
        // state at that moment.
        Call<NewCartResponse> call = ApiClient2.getClient().create(ApiInterface.class).getCart(ApiClient2.makeJSONRequestBody(getCommonParams()));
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

    /**
     * Requests stores grouped by type for the current country, city and location, together with
     * the sort flags and cuisine. type is sent as given; callers here pass 1 or 3. On success it
     * flattens every group into allStores, computes each store's closed state, currency and price
     * label, then rebuilds the list and search adapters. Every outcome hides the shimmer.
     */
    private void loadStoresByType(int type) {
        // Success and failure both remove this progress dialog; an exception while building the
        // request does not.
        AppUtils.showProgressDialog(this, false);
        try {
            JSONObject obj = new JSONObject();
            obj.put("country", SessionManager.getInstance().getCountry());
            obj.put("latitude", SessionManager.getInstance().getCurrentLatLng().latitude);
            obj.put("longitude", SessionManager.getInstance().getCurrentLatLng().longitude);
            obj.put("city", SessionManager.getInstance().getCity());
            obj.put("type", type);
            obj.put("rating", sortByRating);
            obj.put("delivery_time", sortByDeliveryFirst);
            obj.put("newMerchants", newMerchantOnly);
            JSONArray jsonArray = new JSONArray();
            // When selectedCuisine is null, the array holds a single null and prints as "[null]".
            // The check below then sends an empty array instead.
            jsonArray.put(selectedCuisine);
            if (jsonArray.length() > 0 && !jsonArray.toString().contains("null"))
                obj.put("cuisines", jsonArray);
            else
                obj.put("cuisines", new JSONArray());
            Log.d("requestApi", obj.toString());
            ApiClient2.getClient().create(ApiInterface.class).getSelectedStoreList(ApiClient2.makeJSONRequestBody(obj)).enqueue(new Callback<StoreTypesResponse>() {
                @Override
                public void onResponse(Call<StoreTypesResponse> call, Response<StoreTypesResponse> response) {
                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                    AppUtils.removeProgressDialog();
                    refreshLayout.setRefreshing(false);
                    // A fresh list is assigned on every response, even a failed one, so the
                    // previous stores are dropped when this reply carries none.
                    allStores = new ArrayList<>();
                    allStores.clear();
                    if (response.isSuccessful()) {
                        // The sort bar appears on any successful HTTP status, even if the body
                        // later reports failure.
                        sortsLayout.setVisibility(View.VISIBLE);
                        if (response.body() != null && response.body().isSuccess()) {
                            if (response.body().getStores() != null) {
                                for (StoreTypesList storeTypes : response.body().getStores()) {
                                    for (Store store : storeTypes.getStores()) {
                                        // Open or closed is judged against the server's clock. The
                                        // time zone is the current booking's when one is set,
                                        // otherwise the session default.
                                        StoreClosedResult data = AppUtils.checkStoreClosed(StoresActivity.this, store.getStoreTime(), response.body().getServerTime(), (settings.CurrentBooking.getInstance().getTimeZone() != null ? settings.CurrentBooking.getInstance().getTimeZone() : SessionManager.getInstance().getDefaultTimeZone()), false, null);
                                        store.setStoreClosed(data.isStoreClosed());
                                        store.setReOpenTime(data.getReOpenAt());
                                        store.setCurrency(session.getCurrency());
                                        // The price-and-tag label is derived from the tags, price
                                        // rating and the currency set just above, so the currency
                                        // must be set first.
                                        store.setPriceRattingAndTag(AppUtils.getPriceRatingAndTag(store.getFamousProductsTags(), store.getPriceRating(), store.getCurrency()));
                                        allStores.add(store);
                                    }
                                }
                                // The list adapter is built before the search adapter; both take
                                // the newly filled allStores.
                                setupStoreList();

                                showSearchResults();
                            }
                        } else {
                            shimmerLayout.stopShimmer();
                            shimmerLayout.setVisibility(View.GONE);
                        }
                    } else {
                        shimmerLayout.stopShimmer();
                        shimmerLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(Call<StoreTypesResponse> call, Throwable t) {
                    AppLog.handleException("STORES_ACTIVITY", t);
                    AppUtils.removeProgressDialog();
                    refreshLayout.setRefreshing(false);
                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            AppLog.handleException("STORES_ACTIVITY", e);
            shimmerLayout.stopShimmer();
            shimmerLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Requests the store list for the delivery category passed in the intent, with the city and
     * current location. It needs deliveryStore to be set by readIntentExtras. Each returned store
     * gets its closed state, a distance in kilometres from the cart's delivery point and a price
     * label. For a future order, only stores that take scheduled orders are kept.
     */
    private void loadStoreList() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("city", SessionManager.getInstance().getCity());
            obj.put("store_delivery_id", deliveryStore.getId());
            // The cart token is sent as the literal text "null", not a JSON null.
            obj.put("cart_unique_token", "null");
            obj.put("latitude", SessionManager.getInstance().getCurrentLatLng().latitude);
            obj.put("longitude", SessionManager.getInstance().getCurrentLatLng().longitude);
        } catch (JSONException e) {
            AppLog.handleException("STORES_ACTIVITY", e);
        }
        Call<StoreResponse> call = ApiClient2.getClient().create(ApiInterface.class).get_store_list(ApiClient2.makeJSONRequestBody(obj));
        call.enqueue(new Callback<StoreResponse>() {
            @Override
            public void onResponse(Call<StoreResponse> call, Response<StoreResponse> response) {
                // The existing list object is emptied in place rather than replaced, before the
                // response is checked.
                allStores.clear();
                refreshLayout.setRefreshing(false);
                addressLayout.setVisibility(View.GONE);
                if (apiUtils.isSuccessful(response)) {
                    if (response.body().isSuccess()) {
                        if (response.body().getStores() != null) {
                            if (!response.body().getStores().isEmpty()) {
                                // The filter icon and the delivery address row appear only when at
                                // least one store came back.
                                setToolbarRightIcon(com.renlaro.rider.R.drawable.filter_store, StoresActivity.this);
                                addressLayout.setVisibility(View.VISIBLE);
                            } else
                                addressLayout.setVisibility(View.GONE);
                            for (Store store : response.body().getStores()) {
                                StoreClosedResult data = AppUtils.checkStoreClosed(StoresActivity.this, store.getStoreTime(), response.body().getServerTime(), SessionManager.getInstance().getDefaultTimeZone(), false, null);
                                store.setStoreClosed(data.isStoreClosed());
                                store.setReOpenTime(data.getReOpenAt());
                                // Without a delivery location, distance is left unset, so the
                                // distance filter compares against whatever default the store
                                // holds.
                                if (cart.getDeliveryLatLng() != null)
                                    store.setDistance(distanceBetween(cart.getDeliveryLatLng(), new LatLng(store.getLocation().get(0), store.getLocation().get(1)), true));
                                // Unlike loadStoresByType, which uses the session currency, this
                                // path fixes the currency symbol.
                                store.setCurrency("$");
                                store.setPriceRattingAndTag(AppUtils.getPriceRatingAndTag(store.getFamousProductsTags(), store.getPriceRating(), store.getCurrency()));
                                // A future order keeps only stores that take scheduled orders; an
                                // immediate order keeps all of them.
                                if (cart.isFutureOrder()) {
                                    if (store.isTakingScheduleOrder())
                                        allStores.add(store);
                                } else
                                    allStores.add(store);
                            }
                            setupStoreList();
                            showSearchResults();
                        }
                    } else {
                        // A body that reports failure shows the empty state and an error toast
                        // built from its error code.
                        updateEmptyState();
                        AppUtils.showErrorToast(response.body().getErrorCode(), StoresActivity.this);
                    }
                }
                // The search input is cleared after every response that reaches this callback,
                // whatever its outcome.
                storeSearchInput.getText().clear();
            }

            @Override
            public void onFailure(Call<StoreResponse> call, Throwable t) {
                AppLog.handleException("STORES_ACTIVITY", t);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Rebuilds the search adapter over the current allStores; any text filter applied to the old
     * adapter is lost. A tapped result copies its closed and busy state to the cart before opening
     * the store. It passes the search text along only when the adapter filters by item and the
     * input is non-empty.
     */
    private void showSearchResults() {
        searchAdapter = new SearchStoreAdapter(StoresActivity.this, allStores, searchRecycler) {
            @Override
            public void onStoreSelected(View view, int position) {
                Store store = searchAdapter.getStores().get(position);
                // the adapter's own selection state
                cart.setStoreClosed(store.isStoreClosed());
                cart.setStoreBusy(store.is_store_busy());
                if (TextUtils.equals(searchAdapter.getFilterBy(), getResources().getString(com.renlaro.rider.R.string.text_item)) && !TextUtils.isEmpty(
                        storeSearchInput.getText().toString())) {
                    openStoreProducts(store, view, storeSearchInput.getText().toString(), false);
                } else {
                    openStoreProducts(store, view, null, false);
                }
            }
        };
        searchRecycler.setAdapter(searchAdapter);
    }

    /**
     * Reads the delivery category, the source screen and the notification flag from the launching
     * intent. With no extras, all three keep their defaults.
     */
    private void readIntentExtras() {
        if (getIntent().getExtras() != null) {
            deliveryStore = (Deliveries) getIntent().getExtras().getParcelable("delivery_store");
            fromScreen = getIntent().getExtras().getString("from");
            fromFoodNotification = getIntent().getExtras().getBoolean("isFoodNotification");
        }
    }

    /**
     * Chooses the loader from fromScreen. "Deliveries" and "Supermarkets" use the
     * delivery-category list. "show_all" shows the recommended title and requests type 3. Any
     * other value, including "", requests type 1. "Gas" starts the refresh spinner without loading
     * anything.
     */
    private void refreshStores() {
        refreshLayout.setRefreshing(true);
        AppLog.log("SERVER_ZONE", fromScreen);

        if (fromScreen.equals("Deliveries")) {
            loadStoreList();
        } else if (fromScreen.equals("Food")) {
            loadStoresByType(1);
        } else if (fromScreen.equals("Supermarkets")) {
            loadStoreList();
        } else if (fromScreen.equals("Gas")) {
            // nothing is loaded here
        } else if (fromScreen.equals("show_all")) {
            titleLayout.setVisibility(View.VISIBLE);
            titleText.setText(com.renlaro.rider.R.string.recommended_stores);
            loadStoresByType(3);
        } else {
            loadStoresByType(1);
        }
    }

    @Override
    protected void onBackNavigation() {
        onBackPressed();
    }

    /**
     * Looks up every view this activity uses outside the dialogs and gives the search list a
     * vertical layout and the header list a horizontal one. It must run after setContentView and
     * before any load, because the callbacks touch these fields. The main list gets its layout
     * manager later, in setupStoreList.
     */
    protected void bindViews() {
        storesRecycler = findViewById(com.renlaro.rider.R.id.rcvStore);
        horizontalStoresRecycler = findViewById(com.renlaro.rider.R.id.local_Storega_StoreDate_Rec);
        searchRecycler = findViewById(com.renlaro.rider.R.id.rcvStoreserach);
        refreshLayout = findViewById(com.renlaro.rider.R.id.srlSelectedStore);
        headerRecycler = findViewById(com.renlaro.rider.R.id.rcvStoreHeader);
        applyFilterButton = findViewById(com.renlaro.rider.R.id.btnApplyFilter);
        resetFilterButton = findViewById(com.renlaro.rider.R.id.btnResetFilter);
        emptyLayout = findViewById(com.renlaro.rider.R.id.llEmpty);
        titleLayout = findViewById(com.renlaro.rider.R.id.llTitle);
        storeSearchInput = findViewById(com.renlaro.rider.R.id.etStoreSearchFoodStoresx);
        tagGroup = findViewById(com.renlaro.rider.R.id.tag_group);
        clearSearchIcon = findViewById(com.renlaro.rider.R.id.ivClearSearchTextx);
        storeSearchField = findViewById(com.renlaro.rider.R.id.etStoreSearchFoodStores);
        addressLayout = findViewById(com.renlaro.rider.R.id.llDeliveryAddress);
        titleText = findViewById(com.renlaro.rider.R.id.product_list_view_title);
        searchRecycler.setLayoutManager(new LinearLayoutManager(this));
        LinearLayoutManager headerLayoutManager = new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.HORIZONTAL, false);
        headerRecycler.setLayoutManager(headerLayoutManager);
        cuisinesSortLayout = findViewById(com.renlaro.rider.R.id.sortCusinesll);
        sortByLayout = findViewById(com.renlaro.rider.R.id.sortbysll);
        ratingSortLayout = findViewById(com.renlaro.rider.R.id.sortRatingll);
        newMerchantLayout = findViewById(com.renlaro.rider.R.id.newMerchant);
        deliverySortLayout = findViewById(com.renlaro.rider.R.id.sortFirsDeloveryll);
        sortsLayout = findViewById(com.renlaro.rider.R.id.showSortsStore);
    }

    /**
     * Each chip un-highlights the chip chosen before it, records itself in selectedSortViewId and
     * turns green. The cuisine chip fetches cuisines and opens their dialog. The rating,
     * new-merchant and fast-delivery chips set their flag and reload with type 1, whatever screen
     * this was opened from. The sort-by chip opens the sort dialog.
     */
    protected void setupSortListeners() {
        findViewById(com.renlaro.rider.R.id.sortCusinesll).setOnClickListener((View v) -> {
            if (selectedSortViewId != -1) {
                findViewById(selectedSortViewId).setBackgroundResource(com.renlaro.rider.R.drawable.round_app_tip_color);
            }
            selectedSortViewId = com.renlaro.rider.R.id.sortCusinesll;
            findViewById(com.renlaro.rider.R.id.sortCusinesll).setBackgroundResource(com.renlaro.rider.R.drawable.greenround);
            loadCuisines();
        });
        findViewById(com.renlaro.rider.R.id.sortRatingll).setOnClickListener((View v) -> {
            if (selectedSortViewId != -1) {
                findViewById(selectedSortViewId).setBackgroundResource(com.renlaro.rider.R.drawable.round_app_tip_color);
            }
            selectedSortViewId = com.renlaro.rider.R.id.sortRatingll;
            findViewById(com.renlaro.rider.R.id.sortRatingll).setBackgroundResource(com.renlaro.rider.R.drawable.greenround);
            sortByRating = true;
            loadStoresByType(1);
        });
        findViewById(com.renlaro.rider.R.id.newMerchant).setOnClickListener((View v) -> {
            if (selectedSortViewId != -1) {
                findViewById(selectedSortViewId).setBackgroundResource(com.renlaro.rider.R.drawable.round_app_tip_color);
            }
            selectedSortViewId = com.renlaro.rider.R.id.newMerchant;
            findViewById(com.renlaro.rider.R.id.newMerchant).setBackgroundResource(com.renlaro.rider.R.drawable.greenround);
            newMerchantOnly = true;
            loadStoresByType(1);
        });
        findViewById(com.renlaro.rider.R.id.sortFirsDeloveryll).setOnClickListener((View v) -> {
            if (selectedSortViewId != -1) {
                findViewById(selectedSortViewId).setBackgroundResource(com.renlaro.rider.R.drawable.round_app_tip_color);
            }
            selectedSortViewId = com.renlaro.rider.R.id.sortFirsDeloveryll;
            findViewById(com.renlaro.rider.R.id.sortFirsDeloveryll).setBackgroundResource(com.renlaro.rider.R.drawable.greenround);
            sortByDeliveryFirst = true;
            loadStoresByType(1);
        });
        findViewById(com.renlaro.rider.R.id.sortbysll).setOnClickListener((View v) -> {
            if (selectedSortViewId != -1) {
                findViewById(selectedSortViewId).setBackgroundResource(com.renlaro.rider.R.drawable.textboxbg);
            }
            selectedSortViewId = com.renlaro.rider.R.id.sortbysll;
            findViewById(com.renlaro.rider.R.id.sortbysll).setBackgroundResource(com.renlaro.rider.R.drawable.greenround);
            showSortDialog();
        });
    }

    @Override
    public void setProgressVisible(boolean busy) {
        if (busy)
            showProgressView();
        else
            hideProgressView();
    }

    @Override
    public void onStatusMessage(String title, int count) {

    }

    @Override
    public void setLoading(boolean busy) {
        if (busy)
            showProgressView();
        else
            hideProgressView();
    }

    @Override
    public void onMapReady(GoogleMap controller) {
        map = controller;
        setupMap();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (fromFoodNotification)
            goToHomeActivity();
        else
            overridePendingTransition(com.renlaro.rider.R.anim.slide_in_left, com.renlaro.rider.R.anim.slide_out_right);
    }

    /**
     * Turns on zoom controls, turns off the compass and sets the map type. It installs info-window
     * contents that show a store's name, reopening time and delivery time, and enables the
     * my-location layer when a location permission is granted.
     */
    private void setupMap() {
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setCompassEnabled(false);
        map.setMapType(1);

        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default window frame, so the Maps library asks
                // getInfoContents for the inner view.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                View view = getLayoutInflater().inflate(com.renlaro.rider.R.layout.layout_marker_info, null);
                // A marker's tag must be a Store or null; with null the layout is shown without
                // text.
                Store store = (Store) marker.getTag();
                MyAppTitleFontTextView title = view.findViewById(com.renlaro.rider.R.id.title);
                MyFontTextView snippet = view.findViewById(com.renlaro.rider.R.id.snippet);
                MyFontTextView tvOpen = view.findViewById(com.renlaro.rider.R.id.tvOpen);
                if (store != null) {
                    tvOpen.setText(store.getReOpenTime());
                    title.setText(store.getName());
                    // A delivery time of 0 hides the snippet. Otherwise, for example, 25 is shown
                    // as "25 " followed by the unit_mins string.
                    if (store.getDeliveryTime() == 0) {
                        snippet.setVisibility(View.GONE);
                    } else {
                        snippet.setText(store.getDeliveryTime() + " " + getResources().getString(com.renlaro.rider.R.string.unit_mins));
                        deliveryTimeText = store.getDeliveryTime() + " ";
                    }
                }
                return view;
            }
        });
        // Either fine or coarse location permission is enough; the my-location layer requires one
        // of them.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(true);
        } else
            return;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.renlaro.rider.R.id.btnApplyFilter:
                applyFilters(!priceRatingFilters.isEmpty(), maxDeliveryTime > 0, maxDistance > 0, !cuisineTagFilters.isEmpty());
                storeSearchInput.getText().clear();
                break;
            case com.renlaro.rider.R.id.btnResetFilter:
                refreshStores();
                break;
            case com.renlaro.rider.R.id.ivToolbarRightIcon3:
            case com.renlaro.rider.R.id.tvCartCount:
                goToCartActivity();
                break;
            // Clearing the address field also passes an empty query to the search filter.
            case com.renlaro.rider.R.id.ivClearDeliveryAddressTextMap:
                storeSearchInput.getText().clear();
                filterSearch(storeSearchInput.getText().toString());
                break;
            case com.renlaro.rider.R.id.sortCusinesll:
                loadCuisines();
                break;
            case com.renlaro.rider.R.id.sortbysll:
                showSortDialog();
                break;
            case com.renlaro.rider.R.id.newMerchant:
                newMerchantOnly = true;
                loadStoresByType(1);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableWindowFeature();
        setContentView(com.renlaro.rider.R.layout.activity_stores);
        // A missing session token opens login, but the rest of onCreate still runs.
        if (TextUtils.isEmpty(session.getSessionToken()))
            goToLogin();
        // An empty device token is replaced with a newly generated unique id.
        if (TextUtils.isEmpty(session.getDeviceToken()))
            session.setDeviceToken(AppUtils.generateUniqueId());
        readIntentExtras();
        fetchCart();
        setToolbarTitle("Restaurants");
        handler = new Handler();
        bindViews();
        setupSortListeners();
        initToolbar();
        refreshLayout.setRefreshing(true);
        setToolbarClickListener(StoresActivity.this);
        setToolbarIconVisible(false);
        setCartIconVisible(true);
        toolbarTitle.setText(" " + getResources().getString(com.renlaro.rider.R.string.all_resturents));
        filteredStores = new ArrayList<>();
        tagList = new ArrayList<>();
        storeList = new ArrayList<>();
        allStores = new ArrayList<>();
        displayedStores = new ArrayList<>();
        priceRatingFilters = new ArrayList<>();
        cuisineTagFilters = new ArrayList<>();
        products = new ArrayList<>();

        // Bound before refreshStores, because a failure while building the request hides the
        // shimmer synchronously.
        shimmerLayout = findViewById(com.renlaro.rider.R.id.shimmer_view_stores);

        if (SessionManager.getInstance().getCurrentLatLng() != null) {
            refreshStores();
        } else
            AppUtils.showToast(getResources().getString(com.renlaro.rider.R.string.text_connectng), this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshStores();
            }
        });

        // Typing switches between the search results and the main list. Non-empty text filters the
        // search adapter. Empty text rebuilds the search adapter over allStores, which drops the
        // old filter.
        storeSearchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    filterSearch(s);
                    searchRecycler.setVisibility(View.VISIBLE);
                    storesRecycler.setVisibility(View.GONE);
                    clearSearchIcon.setVisibility(View.VISIBLE);
                } else {
                    searchRecycler.setVisibility(View.GONE);
                    storesRecycler.setVisibility(View.VISIBLE);
                    clearSearchIcon.setVisibility(View.GONE);
                    showSearchResults();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // setText("") also triggers the watcher's empty branch, so the search adapter is rebuilt
        // twice per clear.
        clearSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storeSearchField.setText("");
                showSearchResults();
                clearSearchIcon.setVisibility(View.GONE);
            }
        });

    }

    private void enableWindowFeature() {
        // Window features must be requested before setContentView, which is why onCreate calls
        // this first.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
    }

    /**
     * Does nothing until a load has created the search adapter. The query is trimmed, so "  pizza
     * " filters for "pizza".
     */
    private void filterSearch(CharSequence text) {
        AppLog.log("SERVER_ZONE1--", " Min");
        if (searchAdapter != null) {
            searchAdapter.getFilter().filter(text.toString().trim());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // The adapter exists only after the first non-empty load, hence the null check before
        // releasing it.
        if (storeAdapter != null) {
            storeAdapter.release();
        }
        super.onStop();
    }

    /**
     * With an empty storeList it shows the empty view and hides both lists. Otherwise it shows the
     * main list and rebuilds the search adapter. The header list is hidden in both cases.
     */
    private void updateEmptyState() {
        if (storeList.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            storesRecycler.setVisibility(View.GONE);
            headerRecycler.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            storesRecycler.setVisibility(View.VISIBLE);
            headerRecycler.setVisibility(View.GONE);
            showSearchResults();
        }
    }

    /**
     * Opens a full-screen cuisine picker over the cuisines list, which loadCuisines must fill
     * first. Tapping a row only records selectedCuisine. Apply reloads with it, "clear all" resets
     * it to null and reloads, and the close icon dismisses with the choice kept.
     */
    private void showCuisinesDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(com.renlaro.rider.R.layout.dialogcuisinesist);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cuisineRecycler = dialog.findViewById(com.renlaro.rider.R.id.rcvCuisinesby);
        clearCuisinesIcon = dialog.findViewById(com.renlaro.rider.R.id.clear_cusines);
        clearAllCuisinesText = dialog.findViewById(com.renlaro.rider.R.id.clearsAllCusines);

        // shownCuisines mirrors what the adapter currently shows, so a tap position maps to the
        // right item after filtering. Example: with cuisines A, B, C and a search matching only C,
        // position 0 gives C's id.
        List<CuisineItem> shownCuisines = new ArrayList<>(cuisines);
        EditText searchEditText = dialog.findViewById(com.renlaro.rider.R.id.searchEditText);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String searchText = s.toString().toLowerCase();

                List<CuisineItem> filteredList = new ArrayList<>();
                for (CuisineItem cuisine : cuisines) {
                    // The match is a case-insensitive substring test, so an empty search keeps
                    // every cuisine.
                    if (cuisine.getTitle().toLowerCase().contains(searchText)) {
                        filteredList.add(cuisine);
                    }
                }

                shownCuisines.clear();
                shownCuisines.addAll(filteredList);
                if (cuisineAdapter != null)
                    cuisineAdapter.updateList(filteredList);
            }
        });

        cuisineApplyText = dialog.findViewById(com.renlaro.rider.R.id.callApiStoreByCuisines);
        // With no cuisines, the list is hidden and no adapter or tap listener is attached.
        if (cuisines.size() > 0) {
            Log.d("cuisineListSS", new Gson().toJson(cuisines));
            cuisineAdapter = new CuisineAdapter(StoresActivity.this, cuisines);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            cuisineRecycler.setLayoutManager(layoutManager);
            cuisineRecycler.addOnItemTouchListener(new RecyclerItemTouchListener(StoresActivity.this, cuisineRecycler, new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    CuisineItem cuisineParse = shownCuisines.get(position);
                    selectedCuisine = cuisineParse.getId();
                }

                @Override
                public void onItemLongClick(View view, int position) {
                    cuisineRecycler.setFocusable(false);
                }
            }));
            cuisineRecycler.setAdapter(cuisineAdapter);
        } else
            cuisineRecycler.setVisibility(View.GONE);

        if (cuisineApplyText != null) {
            cuisineApplyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadStoresByType(1);
                    dialog.dismiss();
                }
            });
        }

        clearCuisinesIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        clearAllCuisinesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCuisine = null;
                loadStoresByType(1);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Opens a bottom sheet with three choices that the listeners keep mutually exclusive by
     * unchecking the other two. selectedSortLabel is a field, so a label chosen in an earlier
     * dialog still applies if Apply is pressed without a new choice. A–Z sorts locally; every
     * other outcome reloads from the server.
     */
    private void showSortDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(com.renlaro.rider.R.layout.dialog_sort_store);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        int aDefault = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setLayout(aDefault,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        sortAzText = dialog.findViewById(com.renlaro.rider.R.id.txt_sort_stor_a_z);
        highRatingText = dialog.findViewById(com.renlaro.rider.R.id.txt_H_Rating);
        fastDeliveryText = dialog.findViewById(com.renlaro.rider.R.id.txt_fast_delicery);
        applySortText = dialog.findViewById(com.renlaro.rider.R.id.LLSortByStores);
        // The close-icon field is shared with the cuisine dialog; each dialog reassigns it before
        // adding its own listener.
        clearCuisinesIcon = dialog.findViewById(com.renlaro.rider.R.id.clear_cusines);
        RadioButton checkAz = dialog.findViewById(com.renlaro.rider.R.id.check_S_A_Z);
        RadioButton checkRating = dialog.findViewById(com.renlaro.rider.R.id.check_H_r);
        RadioButton checkDelivery = dialog.findViewById(com.renlaro.rider.R.id.check_first_delivry);

        checkAz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The label is read from the visible text and compared with string resources
                    // on Apply, so the text and the resources must stay identical.
                    selectedSortLabel = sortAzText.getText().toString();
                    checkRating.setChecked(false);
                    checkDelivery.setChecked(false);
                }
            }
        });

        checkRating.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedSortLabel = highRatingText.getText().toString();
                    checkAz.setChecked(false);
                    checkDelivery.setChecked(false);
                }
            }
        });

        checkDelivery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedSortLabel = fastDeliveryText.getText().toString();
                    checkAz.setChecked(false);
                    checkRating.setChecked(false);
                }
            }
        });

        applySortText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(selectedSortLabel) && selectedSortLabel.equals(getResources().getString(com.renlaro.rider.R.string.text_Sort_a_z)))
                    sortStoresByName();
                else if (!TextUtils.isEmpty(selectedSortLabel) && selectedSortLabel.equals(getResources().getString(com.renlaro.rider.R.string.text_HighRating))) {
                    loadStoresByType(1);
                    sortByRating = true;
                } else if (!TextUtils.isEmpty(selectedSortLabel) && selectedSortLabel.equals(getResources().getString(com.renlaro.rider.R.string.text_firstDelivery))) {
                    sortByDeliveryFirst = true;
                }
                // Every outcome other than A–Z, including no choice, ends in a reload. The rating
                // or fast-delivery flag set just above is therefore included in this request.
                if (!getResources().getString(com.renlaro.rider.R.string.text_Sort_a_z).equals(selectedSortLabel))
                    loadStoresByType(1);
                dialog.dismiss();
            }
        });

        clearCuisinesIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * With stores present, it hides the shimmer and builds a new vertical adapter over allStores.
     * The tap listener is attached only once. A tap copies the store's closed and busy state to
     * the cart and its scheduled-order setting to the session, then opens the store. The search
     * text is passed only when filtering by item. With no stores, it just hides the shimmer and
     * the previous adapter stays in place.
     */
    private void setupStoreList() {
        if (allStores.size() > 0) {
            shimmerLayout.stopShimmer();
            shimmerLayout.setVisibility(View.GONE);
            storeAdapter = new StoreAdapter(allStores, StoresActivity.this) {
                @Override
                public void onStoreSelected(View view, int position) {

                }
            };
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            storesRecycler.setLayoutManager(layoutManager);
            // A reload only swaps the adapter: the touch listener added with the first list reads it at tap time.
            boolean reloaded = storesRecycler.getAdapter() != null;
            storesRecycler.setAdapter(storeAdapter);
            if (reloaded) {
                return;
            }
            storesRecycler.addOnItemTouchListener(new RecyclerItemTouchListener(StoresActivity.this, storesRecycler, new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    BrafoLocation brafoLocation = new BrafoLocation();
                    // The tap is ignored when the store at that position in allStores has no
                    // location.
                    if (allStores.get(position).getLocation().size() > 0) {
                        Store store = storeAdapter.getStores().get(position);
                        cart.setStoreClosed(store.isStoreClosed());
                        cart.setStoreBusy(store.is_store_busy());

                        double delivery_time = store.getadmin_delivery_time();
                        delivery_time = Math.floor(delivery_time);

                        session.setTakingScheduleOrder(store.isTakingScheduleOrder());

                        if (TextUtils.equals(storeAdapter.getFilterBy(), getResources().getString(com.renlaro.rider.R.string.text_item)) && !TextUtils.isEmpty(
                                storeSearchInput.getText().toString())) {
                            openStoreProducts(store, view, storeSearchInput.getText().toString(), false);
                        } else {
                            openStoreProducts(store, view, null, false);
                        }
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {
                    storesRecycler.setFocusable(false);
                }
            }));
        } else {
            shimmerLayout.stopShimmer();
            shimmerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sorts allStores in place by name, ignoring case, so "apple", "Banana", "cafe" keep that
     * order. It then shows them in a horizontal list with a new adapter. Because this replaces the
     * shared storeAdapter field, later taps, filters and onStop on the vertical list also go
     * through this adapter.
     */
    private void sortStoresByName() {
        horizontalStoresRecycler.setVisibility(View.VISIBLE);
        Collections.sort(allStores, new Comparator<Store>() {
            @Override
            public int compare(Store store1, Store store2) {

                return store1.getName().compareToIgnoreCase(store2.getName());
            }
        });

        storeAdapter = new StoreAdapter(allStores, StoresActivity.this) {
            @Override
            public void onStoreSelected(View view, int position) {

            }
        };
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        horizontalStoresRecycler.setLayoutManager(layoutManager);
        // A new sort only swaps the adapter: the touch listener added with the first sort reads it at tap time.
        boolean sortedBefore = horizontalStoresRecycler.getAdapter() != null;
        horizontalStoresRecycler.setAdapter(storeAdapter);
        if (sortedBefore) {
            return;
        }
        horizontalStoresRecycler.addOnItemTouchListener(new RecyclerItemTouchListener(StoresActivity.this, horizontalStoresRecycler, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                BrafoLocation brafoLocation = new BrafoLocation();
                if (allStores.get(position).getLocation().size() > 0) {
                    Store store = storeAdapter.getStores().get(position);
                    cart.setStoreClosed(store.isStoreClosed());
                    cart.setStoreBusy(store.is_store_busy());

                    double delivery_time = store.getadmin_delivery_time();
                    delivery_time = Math.floor(delivery_time);

                    session.setTakingScheduleOrder(store.isTakingScheduleOrder());

                    if (TextUtils.equals(storeAdapter.getFilterBy(), getResources().getString(com.renlaro.rider.R.string.text_item)) && !TextUtils.isEmpty(
                            storeSearchInput.getText().toString())) {
                        openStoreProducts(store, view, storeSearchInput.getText().toString(), false);
                    } else {
                        openStoreProducts(store, view, null, false);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                horizontalStoresRecycler.setFocusable(false);
            }
        }));
    }

    /**
     * Posts an empty JSON body to the cuisine endpoint. A successful reply replaces cuisines and
     * opens the picker, even when the list is empty. A failed or unsuccessful reply only logs or
     * does nothing, and no dialog is shown.
     */
    public void loadCuisines() {
        JSONObject object = new JSONObject();
        Call<CuisinesResponse> call = ApiClient2.getClient().create(ApiInterface.class).GetCusinesList(
                ApiClient2.makeJSONRequestBody(object));
        call.enqueue(new Callback<CuisinesResponse>() {
            @Override
            public void onResponse(Call<CuisinesResponse> call, Response<CuisinesResponse> response) {
                // A new list is assigned on every response, so a dialog built from an earlier list
                // keeps its own copy.
                cuisines = new ArrayList<>();
                cuisines.clear();
                if (response.body() != null && response.body().isSuccess()) {
                    if (response.body().getCuisines() != null) {
                        cuisines.addAll(response.body().getCuisines());
                    }
                    showCuisinesDialog();
                }
            }

            @Override
            public void onFailure(Call<CuisinesResponse> call, Throwable t) {
                AppLog.handleException(HomeActivity.class.getName(), t);
            }
        });

    }
}
