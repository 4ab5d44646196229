/*
 * Shows a two-column grid of items that loads in pages, fetched from the server either for a
 * product id or for a name search passed in the launching intent. onCreate reads the intent, binds
 * views and starts one request. Every request callback refills the shared items list and then
 * calls updateViewState, which switches between the empty layout and the grid and rebuilds the
 * adapter through setupPagination. The sort sheet and the price filter dialog send their own
 * requests for the same productId and feed the same lists, and swipe-to-refresh repeats the first
 * request. Once the Google map is ready, it builds marker info windows from Store tags and opens a
 * store's products on tap.
 */
package com.renlaro.rider.mart;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.renlaro.rider.R;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.component.TagView;
import com.renlaro.rider.mart.models.datamodels.Item;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.renlaro.rider.mart.models.responsemodels.EItemsResponse;
import com.renlaro.rider.mart.parser.ApiInterface;

import java.util.ArrayList;

import adapters.ProductItemAdapter;
import api.ApiClient2;
import listeners.OnLoadMoreListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import util.AppLog;
import util.AppUtils;

/**
 * Gets the map through onMapReady. Retrofit enqueue callbacks and the Handler's delayed runnables
 * all run on the main thread, so the list fields are shared without locking.
 */
public class ItemsActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Size of the first page. setupPagination shows the first pageSize items, and lists shorter
     * than this are shown whole at once. Being public and static, a change applies to every
     * instance.
     */
    public static int pageSize = 6;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout filterLayout;
    private MyFontTextView priceOneText;
    private MyFontTextView priceTwoText;
    private MyFontTextView priceThreeText;
    private MyFontTextView priceFourText;
    private MyFontTextView timeThreeText;
    private MyFontTextView timeOneText;
    private MyFontTextView timeTwoText;
    private MyFontTextView distanceOneText;
    private MyFontTextView distanceTwoText;
    private MyFontTextView distanceThreeText;
    private ImageView categoryFilterIcon;
    private MyFontTextView storeTabText;
    private MyFontTextView itemTabText;
    private MyFontTextView tagTabText;
    private MyFontTextView emptyText;
    private RecyclerView storeRecyclerView;
    private MyFontButton resetFilterButton;
    private MyFontButton applyFilterButton;
    private MyFontButton totalQuantityButton;
    private TextView sortButton;
    private TextView filterButton;
    private String searchName;
    private ImageView clearSearchIcon;
    private MyFontEdittextView searchEditText;
    private LinearLayout emptyLayout;
    private LinearLayout categoryFilterLayout;
    private TagView tagGroup;
    private LinearLayout filterSortLayout;
    private FrameLayout contentFrame;
    /**
     * Only this list, filteredStores, the four item lists and the two id and name lists are
     * created in onCreate; the store lists are not read by any of the shown methods.
     */
    private ArrayList<Store> stores;
    private ArrayList<Store> filteredStores;
    /**
     * Full result of the latest request. Each successful response clears and refills it, and
     * whether it is empty alone decides between the grid and the empty layout.
     */
    private ArrayList<Item> items;
    private ArrayList<Item> filteredItems;
    /**
     * The leading part of items that the grid currently shows, plus one null loading row while a
     * load-more step is pending. The adapter and onItemClick index into this list, not into items.
     */
    private ArrayList<Item> displayedItems;
    private ProductItemAdapter productAdapter;
    /**
     * Runs the delayed load-more step. updateViewState empties its queue so a pending step cannot
     * append to a list that has just been rebuilt.
     */
    private Handler handler;
    /**
     * Number of items each load-more step appends after the first page.
     */
    private int loadStep = 6;
    private int sortOrder = 0;
    private double amount = 0.0;
    private ArrayList<Integer> selectedIds;
    private ArrayList<String> categoryNames;
    /**
     * Written by the price slider listener and read when the filter is applied. They are passed to
     * fetchItemsByPriceRange in the order max, then min.
     */
    int minPrice = 0;
    int maxPrice = 0;
    //Map
    private GoogleMap map;

    /**
     * Toolbar back goes through onBackPressed so that the notification case and the slide
     * animation still apply.
     */
    @Override
    protected void onBackNavigation() {
        onBackPressed();
    }


    /**
     * true hides the internet dialog and false shows it. onLocationChanged below drives the same
     * dialog in the same way.
     */
    @Override
    public void onConnectivityChanged(boolean selected) {
        if (selected) {
            hideInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onStatusMessage(String addressText, int position) {

    }

    @Override
    public void onLocationChanged(boolean selected) {
        if (selected) {
            hideInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    /**
     * Keeps the map and configures it. setupMap dereferences map, so it may only run after this
     * callback has stored it.
     */
    @Override
    public void onMapReady(GoogleMap mapCtrl) {
        map = mapCtrl;
        setupMap();

    }

    /**
     * Set from the launching intent only when no name extra is given. When true, back navigation
     * opens the home screen instead of playing the slide animation.
     */
    private boolean fromNotification = false;

    /**
     * Sent as product_id by the product, sort and price-range requests. It stays unset when the
     * activity is opened with a name search.
     */
    private String productId;
    private ShimmerFrameLayout shimmerView;


    /**
     * Order matters. Extras must be read before loadItems chooses a request, views must be bound
     * before listeners are attached, and the lists and handler must exist before any callback or
     * updateViewState touches them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items);
        readIntentExtras();
        bindViews();
        initToolbar();
        setupListeners();
        stores = new ArrayList<>();
        filteredStores = new ArrayList<>();
        items = new ArrayList<>();
        filteredItems = new ArrayList<>();
        displayedItems = new ArrayList<>();
        handler = new Handler();
        selectedIds = new ArrayList<>();
        categoryNames = new ArrayList<>();
        refreshLayout.setRefreshing(true);
        loadItems();
        setPriceLabels();
        updateCartCount();
        // The session keeps the cart count as a string. The empty check keeps parseInt from
        // throwing on "", and a count of 0 leaves the badge as it is. For example, "3" sets the
        // badge to 3.
        if (!(session.getCartCount()).equals("") && Integer.parseInt(session.getCartCount()) != 0) {
            setCartCount(Integer.parseInt(session.getCartCount()));
        }
    }

    /**
     * Posts {"product_id": id}. On a parsed, successful response it copies the returned items into
     * items, and updateViewState then pages them.
     */
    public void fetchItemsByProduct(String productId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("product_id", productId);
        } catch (JSONException e) {
            AppLog.handleException("STORES_ACTIVITY", e);
        }
        retrofit2.Call<EItemsResponse> call = ApiClient2.getClient().create(ApiInterface.class).getEItemsList(ApiClient2.makeJSONRequestBody(obj));
        call.enqueue(new retrofit2.Callback<EItemsResponse>() {

            @Override
            public void onFailure(Call<EItemsResponse> call, Throwable t) {
                // items is left untouched, so updateViewState rebuilds the first page from the
                // previous results, or shows the empty layout if there were none.
                displayedItems.clear();
                updateViewState();
            }

            @Override
            public void onResponse(Call<EItemsResponse> call, Response<EItemsResponse> response) {
                // Both lists are cleared before the body is parsed, so a rejected response ends in
                // the empty state rather than with stale rows.
                items.clear();
                displayedItems.clear();

                // apiUtils.parseItems gates every read of the body; when it returns false, the
                // body is not touched.
                if (apiUtils.parseItems(response)) {
                    if (response.body().getSuccess()) {
                        shimmerView.stopShimmer();
                        shimmerView.setVisibility(View.GONE);
                        if (response.body().getItems() != null) {
                            if (!response.body().getItems().isEmpty()) {
                                for (Item item : response.body().getItems()) {
                                    items.add(item);
                                }

                                // The label text comes from the session's result count, not from
                                // the response. The button is set to GONE in both branches.
                                if (session.getResultCount() > 0) {
                                    totalQuantityButton.setVisibility(View.GONE);
                                    totalQuantityButton.setText(session.getResultCount() + " " + getResources().getString(R.string.text_results));
                                } else {
                                    totalQuantityButton.setVisibility(View.GONE);
                                }
                            }
                            updateViewState();
                        }
                    } else {
                        updateViewState();
                    }
                } else {
                    updateViewState();
                }
            }
        });

    }

    /**
     * An empty searchName means product mode, and any other name runs a name search instead, so
     * only one of the two requests runs per load.
     */
    private void loadItems() {
        refreshLayout.setRefreshing(true);
        if (searchName.isEmpty()) {
            fetchItemsByProduct(productId);
        } else {
            searchItemsByName(searchName);
        }
    }

    /**
     * Same flow as the product request but keyed by "name". An empty or null item list still
     * reaches updateViewState, which then shows the empty layout.
     */
    private void searchItemsByName(String name) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", name);
        } catch (JSONException e) {
            AppLog.handleException("STORES_ACTIVITY", e);
        }

        retrofit2.Call<EItemsResponse> call = ApiClient2.getClient().create(ApiInterface.class).search_all_items_detail_by_name(ApiClient2.makeJSONRequestBody(obj));
        call.enqueue(new retrofit2.Callback<EItemsResponse>() {

            @Override
            public void onFailure(Call<EItemsResponse> call, Throwable t) {
                displayedItems.clear();
                updateViewState();
            }

            @Override
            public void onResponse(Call<EItemsResponse> call, Response<EItemsResponse> response) {
                items.clear();
                displayedItems.clear();
                if (apiUtils.parseItems(response)) {
                    if (response.body().getSuccess()) {
                        shimmerView.stopShimmer();
                        shimmerView.setVisibility(View.GONE);
                        if (response.body().getItems() != null) {
                            if (!response.body().getItems().isEmpty()) {
                                for (Item item : response.body().getItems()) {
                                    items.add(item);
                                }

                                if (session.getResultCount() > 0) {
                                    totalQuantityButton.setVisibility(View.GONE);
                                    totalQuantityButton.setText(session.getResultCount() + " " + getResources().getString(R.string.text_results));
                                } else {
                                    totalQuantityButton.setVisibility(View.GONE);
                                }
                                updateViewState();
                            } else {
                                updateViewState();
                            }
                        } else {
                            updateViewState();
                        }
                    } else {
                        updateViewState();
                    }
                } else {
                    // A rejected response also removes any open progress dialog.
                    updateViewState();
                    AppUtils.removeProgressDialog();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Restarts the shimmer that onPause stopped, then redraws every row of the current
        // adapter, if one has been built.
        super.onResume();
        if (shimmerView != null) {
            shimmerView.startShimmer();
        }
        updateCartCount();

        if (productAdapter != null) {
            productAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onPause() {
        if (shimmerView != null) {
            shimmerView.stopShimmer();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The cart badge is refreshed here only once an adapter exists. The string-to-int guard is the
     * same as in onCreate.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (productAdapter != null) {
            productAdapter.notifyDataSetChanged();
            if (!(session.getCartCount()).equals("") && Integer.parseInt(session.getCartCount()) != 0) {
                setCartCount(Integer.parseInt(session.getCartCount()));
            }
        }
    }

    @Override
    protected void onStop() {
        if (productAdapter != null)
            productAdapter.stopListening();
        super.onStop();
    }

    /**
     * super runs first. When the screen was opened from a notification, the home screen is then
     * started; otherwise the close uses the slide-right animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (fromNotification) {
            goToHomeActivity();
        } else {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    /**
     * Builds four price tiers by repeating the session currency sign. With "$", the labels read $,
     * $$, $$$ and $$$$.
     */
    private void setPriceLabels() {
        priceOneText.setText(session.getCurrencySign());
        priceTwoText.setText(session.getCurrencySign() + session.getCurrencySign());
        priceThreeText.setText(session.getCurrencySign() + session.getCurrencySign() + session.getCurrencySign());
        priceFourText.setText(session.getCurrencySign() + session.getCurrencySign() + session.getCurrencySign() + session.getCurrencySign());
    }


    private void setupMap() {
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.setMapType(1);


        // Returning null from getInfoWindow makes the map draw its default frame around the view
        // from getInfoContents.
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(final Marker map_marker) {

                View v = getLayoutInflater().inflate(R.layout.layout_marker_info, null);

                // Markers carry their Store in the tag. An untagged marker gets the inflated
                // layout with its default texts.
                Store parkingLot = (Store) map_marker.getTag();

                MyAppTitleFontTextView txtTitle = v.findViewById(R.id.title);
                MyFontTextView txtSubTitle = v.findViewById(R.id.snippet);
                MyFontTextView txtOpenTime = v.findViewById(R.id.tvOpen);
                if (parkingLot != null) {
                    txtOpenTime.setText(parkingLot.getReOpenTime());
                    txtTitle.setText(parkingLot.getName());
                    // A delivery time of 0 hides the subtitle. Otherwise, for example, 25 is shown
                    // as 25 followed by the minutes unit string.
                    if (parkingLot.getDeliveryTime() == 0) {
                        txtSubTitle.setVisibility(View.GONE);
                    } else {
                        txtSubTitle.setText(parkingLot.getDeliveryTime() + " " + getResources().getString(R.string.unit_mins));
                    }
                }

                return v;
            }
        });

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker map_marker) {
                // Only tagged markers open a store screen. Returning false keeps the map's default
                // marker handling as well.
                if (map_marker.getTag() != null) {
                    openStoreProducts((Store) map_marker.getTag());
                }
                return false;
            }
        });

        // If neither location permission is granted, the my-location layer and its button stay
        // off. setMyLocationEnabled needs one of the two permissions.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        map.setMyLocationEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(true);
    }

    /**
     * Only the clear-search icon and the cart icon are handled here. Clicks from the other views
     * registered with this listener, such as the price and tab labels, have no effect in this
     * method.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivClearDeliveryAddressTextMap) {
            // The field is cleared first, so filtering with its now-empty text resets the
            // adapter's filter.
            searchEditText.getText().clear();
            applySearchQuery(searchEditText.getText().toString());
        } else if (v.getId() == R.id.ivToolbarRightIcon3) {
            goToCartActivity();
        }
    }


    /**
     * Opens a dialog anchored to the bottom with a price slider. Apply requests items in the
     * chosen range for the current productId.
     */
    private void showFilterDialog() {
        Dialog dialog = new Dialog(this);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_items_filter);

        // wlp is the window's own attributes object. It is edited here and pushed back with
        // setAttributes after show, so the full width and bottom gravity take effect.
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        wlp.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        wlp.gravity = Gravity.BOTTOM | Gravity.END;

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout dialog_layout_main = (LinearLayout) dialog.findViewById(R.id.llSoreFilter);
        MyFontTextView minusText = (MyFontTextView) dialog.findViewById(R.id.txtprice);
        Button applyFilterButton = (Button) dialog.findViewById(R.id.btnApplyFilter);
        RangeSeekBar seekbar = (RangeSeekBar) dialog.findViewById(R.id.rangeSeekbar);
        MyFontTextView txtSortPrice1 = (MyFontTextView) dialog.findViewById(R.id.tvPriceHightoLow);
        ListView categoryListview = (ListView) dialog.findViewById(R.id.rcvitemscategory);
        ImageView imgClose = (ImageView) dialog.findViewById(R.id.ivClose);

        final TextView TextViewMin = (TextView) dialog.findViewById(R.id.TextViewMin);
        final TextView TextViewMax = (TextView) dialog.findViewById(R.id.TextViewMax);
        final RecyclerView categoryRv = (RecyclerView) dialog.findViewById(R.id.rcvitemscategory1);
        categoryRv.setHasFixedSize(true);
        categoryRv.setLayoutManager(new GridLayoutManager(this, 3));

        // The progress dialog opens together with the filter dialog. It is removed on cancel or
        // when the price request ends; dismiss after apply does not fire onCancel, so the progress
        // stays until the response arrives.
        AppUtils.showProgressDialog(this, false);

        // The price slider spans 0 to 500 with the lower thumb starting at 1. The minPrice and
        // maxPrice fields start from the slider's selected values.
        seekbar.setRangeValues(0, 500);
        seekbar.setSelectedMinValue(1);
        minPrice = (Integer) seekbar.getSelectedMinValue();
        maxPrice = (Integer) seekbar.getSelectedMaxValue();
        seekbar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                // Any exception from the Integer casts or label updates is swallowed, which leaves
                // the fields at their last values. The labels use a literal dollar sign rather
                // than the session currency sign.
                try {
                    Number minPrice = bar.getSelectedMinValue();
                    Number maxPrice = bar.getSelectedMaxValue();

                    ItemsActivity.this.minPrice = (Integer) minPrice;
                    ItemsActivity.this.maxPrice = (Integer) maxPrice;

                    TextViewMin.setText("$" + String.valueOf(minPrice));
                    TextViewMax.setText("$" + String.valueOf(maxPrice));
                } catch (Exception e) {

                }

            }
        });

        applyFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchItemsByPriceRange(productId, maxPrice, minPrice);
                dialog.dismiss();
            }
        });

        // Tapping the outer layout cancels the dialog, which runs onCancel and removes the
        // progress dialog.
        dialog_layout_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                AppUtils.removeProgressDialog();
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(wlp);
    }

    /**
     * Posts product_id, max_price and min_price. For example, a slider set to 20 and 150 sends
     * min_price 20 and max_price 150.
     */
    private void fetchItemsByPriceRange(String product_id, int maxPrice, int minPrice) {
        JSONObject obj = new JSONObject();
        try {
            AppLog.log("product_idxx", product_id);
            obj.put("product_id", product_id);
            obj.put("max_price", maxPrice);
            obj.put("min_price", minPrice);
        } catch (JSONException e) {
            AppLog.handleException("STORES_ACTIVITY", e);
        }
        retrofit2.Call<EItemsResponse> call = ApiClient2.getClient().create(ApiInterface.class).get_item_by_price_range(ApiClient2.makeJSONRequestBody(obj));
        call.enqueue(new retrofit2.Callback<EItemsResponse>() {

            @Override
            public void onFailure(Call<EItemsResponse> call, Throwable t) {
                // A failure only removes the progress dialog; the grid keeps what it was showing.
                AppUtils.removeProgressDialog();
            }

            @Override
            public void onResponse(Call<EItemsResponse> call, Response<EItemsResponse> response) {
                AppUtils.removeProgressDialog();
                // Both lists are cleared before the response is read, as in the sort request.
                displayedItems.clear();
                items.clear();
                if (apiUtils.parseItems(response)) {
                    if (response.body().getSuccess()) {
                        if (response.body().getItems() != null) {
                            if (!response.body().getItems().isEmpty()) {
                                // Items are copied only when the session's result count is
                                // positive. With a count of 0, items stays empty and
                                // updateViewState shows the empty layout.
                                if (session.getResultCount() > 0) {
                                    for (Item item : response.body().getItems()) {
                                        items.add(item);
                                    }

                                    totalQuantityButton.setVisibility(View.GONE);
                                    totalQuantityButton.setText(session.getResultCount() + " " + getResources().getString(R.string.text_results));
                                } else {
                                    totalQuantityButton.setVisibility(View.GONE);
                                }
                                // Passes the current cart contents to the existing adapter before
                                // updateViewState builds the grid again from items.
                                productAdapter.updateCartData(cart.getCartItems());
                            }
                            updateViewState();
                        } else {
                            updateViewState();
                        }
                    } else {
                        updateViewState();
                    }
                } else {
                    AppUtils.removeProgressDialog();
                    updateViewState();
                }
            }
        });
    }

    /**
     * Each of the three labels sends a sort code and closes the sheet: 0 for tvNew, 1 for
     * tvPriceLowtoHigh and 2 for tvPriceHightoLow.
     */
    private void showSortSheet() {

        Dialog dialog = new Dialog(this);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.mart_bottom_sheet);


        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        wlp.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        wlp.gravity = Gravity.BOTTOM | Gravity.END;

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The dialog is shown before its views are looked up. The edited layout params are applied
        // at the end.
        dialog.show();

        LinearLayout dialog_layout_main = (LinearLayout) dialog.findViewById(R.id.llCloseDialog);
        MyFontTextView txtSortPrice = (MyFontTextView) dialog.findViewById(R.id.tvNew);
        MyFontTextView txtSortPrice1 = (MyFontTextView) dialog.findViewById(R.id.tvPriceLowtoHigh);
        MyFontTextView txtSortPrice2 = (MyFontTextView) dialog.findViewById(R.id.tvPriceHightoLow);
        ImageView imgClose = (ImageView) dialog.findViewById(R.id.ivClose);

        txtSortPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchItemsBySort(productId, 0);
                dialog.dismiss();
            }
        });

        txtSortPrice1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchItemsBySort(productId, 1);
                dialog.dismiss();
            }
        });

        txtSortPrice2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchItemsBySort(productId, 2);
                dialog.dismiss();
            }
        });

        dialog_layout_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setAttributes(wlp);
    }

    /**
     * Posts the code under "ddSort" with the product id. The items are kept in the order the
     * server returns them.
     */
    private void fetchItemsBySort(String productId, int orderBy) {
        JSONObject obj = new JSONObject();
        try {
            AppLog.log("product_idxx", productId);
            obj.put("product_id", productId);
            obj.put("ddSort", orderBy);
        } catch (JSONException e) {
            AppLog.handleException("STORES_ACTIVITY", e);
        }
        retrofit2.Call<EItemsResponse> call = ApiClient2.getClient().create(ApiInterface.class).get_item_by_sort(ApiClient2.makeJSONRequestBody(obj));
        call.enqueue(new retrofit2.Callback<EItemsResponse>() {

            // A failure changes nothing: the lists, the grid and any progress state stay as they
            // were.
            @Override
            public void onFailure(Call<EItemsResponse> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<EItemsResponse> call, Response<EItemsResponse> response) {
                // Same flow as the price-range request: both lists are cleared before the
                // response is read.
                items.clear();
                displayedItems.clear();
                if (apiUtils.parseItems(response)) {
                    if (response.body().getSuccess()) {
                        if (response.body().getItems() != null) {
                            if (!response.body().getItems().isEmpty()) {
                                // Same rule as the price-range request: with a result count of 0,
                                // nothing is copied and the empty layout follows.
                                if (session.getResultCount() > 0) {
                                    for (Item item : response.body().getItems()) {
                                        items.add(item);
                                    }

                                    totalQuantityButton.setVisibility(View.GONE);
                                    totalQuantityButton.setText(session.getResultCount() + " " + getResources().getString(R.string.text_results));
                                } else {
                                    totalQuantityButton.setVisibility(View.GONE);
                                }
                                productAdapter.updateCartData(cart.getCartItems());
                            }
                            updateViewState();
                        } else {
                            updateViewState();
                        }
                    } else {
                        updateViewState();
                    }
                } else {
                    AppUtils.removeProgressDialog();
                    updateViewState();
                }
            }
        });
    }

    /**
     * Passes the whole Store as an extra, which the putExtra overload needs to be Parcelable or
     * Serializable, then plays the slide-left animation.
     */
    private void openStoreProducts(Store store) {
        Intent intent = new Intent(this, StoreProductActivity.class);
        intent.putExtra("selected_store", store);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * A name extra wins: it selects search mode and leaves productId and fromNotification unset.
     * Without it, searchName becomes "" and product mode is used. When there are no extras at all,
     * none of the three fields is set.
     */
    private void readIntentExtras() {
        if (getIntent().getExtras() != null) {
            if (getIntent().getStringExtra("name") != null) {
                searchName = getIntent().getStringExtra("name");
            } else {
                searchName = "";
                productId = getIntent().getStringExtra("product_id");
                fromNotification = getIntent().getBooleanExtra("isProductNotification", false);
            }
        }
    }

    /**
     * The filter panel and the category filter start hidden. The shimmer starts here so
     * placeholders animate until the first updateViewState stops them.
     */
    protected void bindViews() {
        storeRecyclerView = (RecyclerView) findViewById(R.id.rcvStore);
        refreshLayout = findViewById(R.id.srlSelectedStore);
        filterLayout = (LinearLayout) findViewById(R.id.llSoreFilter);
        priceOneText = (MyFontTextView) findViewById(R.id.btnPriceOne);
        priceTwoText = (MyFontTextView) findViewById(R.id.btnPriceTwo);
        priceThreeText = (MyFontTextView) findViewById(R.id.btnPriceThree);
        priceFourText = (MyFontTextView) findViewById(R.id.btnPriceFour);
        applyFilterButton = (MyFontButton) findViewById(R.id.btnApplyFilter);
        resetFilterButton = (MyFontButton) findViewById(R.id.btnResetFilter);
        timeThreeText = (MyFontTextView) findViewById(R.id.btnTimeThree);
        timeOneText = (MyFontTextView) findViewById(R.id.btnTimeOne);
        timeTwoText = (MyFontTextView) findViewById(R.id.btnTimeTwo);
        sortButton = findViewById(R.id.btnSort);
        filterButton = findViewById(R.id.btnfilter);
        emptyLayout = (LinearLayout) findViewById(R.id.llEmpty);
        contentFrame = (FrameLayout) findViewById(R.id.frameLayout);
        filterSortLayout = (LinearLayout) findViewById(R.id.llFilterandSort);
        searchEditText = (MyFontEdittextView) findViewById(R.id.etStoreSearch);
        clearSearchIcon = (ImageView) findViewById(R.id.ivClearDeliveryAddressTextMap);
        distanceOneText = (MyFontTextView) findViewById(R.id.btnDistanceOne);
        distanceTwoText = (MyFontTextView) findViewById(R.id.btnDistanceTwo);
        distanceThreeText = (MyFontTextView) findViewById(R.id.btnDistanceThree);
        totalQuantityButton = (MyFontButton) findViewById(R.id.btnTotalQuantity);
        filterLayout.setVisibility(View.GONE);

        tagGroup = findViewById(R.id.tag_group);
        categoryFilterIcon = findViewById(R.id.ivCategoryFilter);
        categoryFilterLayout = findViewById(R.id.llCategoryFilter);
        categoryFilterLayout.setVisibility(View.GONE);
        storeTabText = (MyFontTextView) findViewById(R.id.btnStore);
        itemTabText = (MyFontTextView) findViewById(R.id.btnItem);
        tagTabText = (MyFontTextView) findViewById(R.id.btnTag);
        emptyText = (MyFontTextView) findViewById(R.id.tvEmpty);

        shimmerView = findViewById(R.id.shimmer_view);
        shimmerView.setVisibility(View.VISIBLE);
        shimmerView.startShimmer();

    }

    /**
     * Many views share this activity's onClick, while the search, sort and filter buttons get
     * their own listeners.
     */
    protected void setupListeners() {
        categoryFilterIcon.setOnClickListener(this);
        clearSearchIcon.setOnClickListener(this);
        // A swipe repeats the same request that onCreate made, using the same searchName and
        // productId.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadItems();
            }
        });
        priceOneText.setOnClickListener(this);
        priceTwoText.setOnClickListener(this);
        priceThreeText.setOnClickListener(this);
        priceFourText.setOnClickListener(this);
        timeOneText.setOnClickListener(this);
        timeTwoText.setOnClickListener(this);
        timeThreeText.setOnClickListener(this);
        applyFilterButton.setOnClickListener(this);
        resetFilterButton.setOnClickListener(this);

        storeTabText.setOnClickListener(this);
        itemTabText.setOnClickListener(this);
        tagTabText.setOnClickListener(this);

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ItemsActivity.this, Searchctivity.class));
            }
        });
        distanceOneText.setOnClickListener(this);
        distanceTwoText.setOnClickListener(this);
        distanceThreeText.setOnClickListener(this);

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortSheet();
            }
        });
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });
    }

    /**
     * Filters the adapter's rows by the trimmed text. Before the first adapter exists, it does
     * nothing.
     */
    private void applySearchQuery(CharSequence query) {
        if (productAdapter != null) {
            productAdapter.getFilter().filter(query.toString().trim());
        }
    }

    /**
     * Common end of every request: it cancels pending load-more steps, stops the shimmer and the
     * refresh spinner, then shows either the empty layout or the grid. The grid branch appends to
     * displayedItems, so callers clear it first.
     */
    private void updateViewState() {
        handler.removeCallbacksAndMessages(null);
        shimmerView.stopShimmer();
        shimmerView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        if (items.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            filterSortLayout.setVisibility(View.GONE);
            contentFrame.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            contentFrame.setVisibility(View.VISIBLE);
            filterSortLayout.setVisibility(View.VISIBLE);
            setupPagination();
        }
    }

    /**
     * Worked example with pageSize 6: with 10 items, the first loop adds items 0 to 5 and the
     * second loop is skipped. With 4 items, the first loop adds nothing and the second adds all
     * four.
     */
    private void setupPagination() {
        for (int i = 0; i < pageSize; i++) {
            // Checked on each pass so that get(i) never runs past a list shorter than pageSize.
            if (items.size() >= pageSize) {
                displayedItems.add(items.get(i));
            }
        }

        if (items.size() < pageSize) {
            for (int i = 0; i < items.size(); i++) {
                displayedItems.add(items.get(i));
            }
        }
        // A new grid manager and a new adapter are created on every call, replacing any earlier
        // adapter and its load-more listener.
        storeRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        productAdapter = new ProductItemAdapter(this, displayedItems, items, storeRecyclerView) {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes displayedItems, the list the grid draws, and the item's id is
                // passed on.
                openItemDetails(displayedItems.get(position).getId());
            }
        };
        productAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // null entry stands for the loading row
                displayedItems.add(null);
                // The placeholder goes at the end so the adapter can draw a loading row while the
                // delayed step waits.
                productAdapter.notifyItemInserted(displayedItems.size() - 1);
                // After 2000 ms, the loading row is removed and the next batch is appended.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        displayedItems.remove(displayedItems.size() - 1);
                        // After the removal, the old last index equals the new size, so that is
                        // the position reported as removed.
                        productAdapter.notifyItemRemoved(displayedItems.size());
                        //Generating more data
                        int index = displayedItems.size();
                        // Example: with 10 items and 6 shown, index is 6 and end is 12, capped to
                        // 10, so items 6 to 9 are appended.
                        int end = index + loadStep;
                        if (end > items.size()) {
                            end = items.size();
                        }
                        // With fewer than pageSize items, this block is skipped and nothing is
                        // appended.
                        if (items.size() >= pageSize) {
                            for (int i = index; i < end; i++) {
                                if (items.size() >= end) {
                                    displayedItems.add(items.get(i));
                                    productAdapter.notifyItemInserted(displayedItems.size() - 1);
                                }
                            }
                            productAdapter.setLoaded();
                        }
                    }
                }, 2000);
            }
        });
        // The adapter is attached only after its load-more listener is in place.
        storeRecyclerView.setAdapter(productAdapter);
    }

}
