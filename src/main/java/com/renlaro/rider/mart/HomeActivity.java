/*
 * Builds the mart home screen. On creation it binds the views, starts location tracking and sends
 * requests for categories, ads and the cart, each answered in a Retrofit callback. A successful
 * category response fills the horizontal category row and then requests the store list, whose JSON
 * array backs the vertical store list. Tapping a category either opens its category screen or
 * requests the delivery stores near the saved session position and picks a screen by the
 * delivery's name. Tapping a store computes a straight-line distance and an arrival estimate, then
 * opens its products. The callbacks share state through fields such as storesArray,
 * categoryPosition and estimatedMinutes, so a tap reads whatever the latest response and earlier
 * taps left there.
 */
package com.renlaro.rider.mart;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.renlaro.rider.ConnectivityReceiver;
import com.renlaro.rider.R;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.component.AutoScrollViewPager;
import com.renlaro.rider.mart.models.datamodels.BrafoLocation;
import com.renlaro.rider.mart.models.datamodels.Deliveries;
import com.renlaro.rider.mart.models.datamodels.Distances;
import com.renlaro.rider.mart.models.datamodels.Eadvertises_detail;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.renlaro.rider.mart.models.responsemodels.CategoryListsResponse;
import com.renlaro.rider.mart.models.responsemodels.DeliveryStoreResponse;
import com.renlaro.rider.mart.models.responsemodels.EAdsResponse;
import com.renlaro.rider.mart.models.responsemodels.NewCartResponse;
import com.renlaro.rider.mart.models.responsemodels.StoreResponseJson;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import adapters.CategoryListAdapter;
import adapters.EAdsAdapter;
import adapters.ServiceAdapter;

import api.ApiClient2;

import org.json.JSONException;
import org.json.JSONObject;

import recycler.OnItemClickListener;
import recycler.RecyclerItemTouchListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import session.SessionManager;

import ui.FontUtils;

import util.AppLog;
import util.AppUtils;
import util.KalmanLocationFilter;
import util.LocationHelper;

/**
 * Passed to LocationHelper as its callback in onCreate and initLocationHelper, which is why this
 * activity carries the ApiCallback overrides below.
 */
public class HomeActivity extends BaseActivity implements LocationHelper.ApiCallback {

    private static final String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Static, so the value set by the last delivery routing in loadDeliveryStores can be read from
     * any class and outlives this activity; it is true only for a delivery whose name contains
     * market.
     */
    public static boolean isMarketStore = false;
    ByteArrayOutputStream outputStream;

    private LocationHelper locationHelper;
    private ConnectivityReceiver connectivityReceiver;

    private RecyclerView deliveryStoreRecycler;
    private RecyclerView dealsRecycler;
    private RecyclerView mobileOffersRecycler;
    private RecyclerView mobileAccRecycler;
    private RecyclerView babyRecycler;
    private RecyclerView healthyRecycler;
    private MyFontTextView storeSearchText;
    private RecyclerView homepageRecycler;
    RecyclerView storeRecycler;
    private RecyclerView popularRecycler;
    private RecyclerView topAdsRecycler;
    /**
     * Asks for one permission and hands the granted flag to handlePermissionResult; it is
     * registered in a field initialiser because registerForActivityResult must be called before
     * the activity is started.
     */
    private ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), HomeActivity::handlePermissionResult);

    private AutoScrollViewPager adsViewPager;

    private LinearLayout emptyLayout;

    private LinearLayout dotsLayout;
    private LinearLayout adsDotsLayout;

    private CategoryListAdapter categoryAdapter;
    private EAdsAdapter adsAdapter;
    private ServiceAdapter serviceAdapter;

    private ArrayList<Store> storeList;

    private List<Eadvertises_detail> adsList;

    private NestedScrollView scrollView;

    private ShimmerFrameLayout categoryShimmer;
    private ShimmerFrameLayout offersShimmer;
    private MyFontTextView cartCountText;

    private Handler handler;


    private int currentPage = 1;
    int selectedCategoryIndex = 0;
    /**
     * Index into cart.getCategoryList() of the last tapped category that is not opened directly;
     * loadDeliveryStores reads it when its response arrives, so it must be set before that request
     * is sent.
     */
    int categoryPosition = 0;

    int totalDistance = 0;

    /**
     * Holds the first fix passed to updateLocation, or the helper's last location after
     * onConnected; updateLocation then overwrites its coordinates with filtered ones.
     */
    private Location currentLocation;
    private KalmanLocationFilter locationFilter;

    TextView dealsOfDayLabel;
    TextView popularLabel;
    TextView mobileDealsLabel;
    TextView mobileAccLabel;
    TextView babyLabel;
    TextView healthyLabel;

    private Typeface typeface;

    private LinearLayout homeLayout;

    private int maxItems = 6;

    /**
     * Set to "View All" when the tapped category is the localised view-all entry and to an empty
     * string otherwise; loadDeliveryStores tests it with contains.
     */
    private String categoryFilter = "";
    /**
     * Set to ECartActivity when the cart counter is tapped, and cleared again in onCreate and
     * onResume.
     */
    private String lastCartSource = "";


    Boolean flag = false;
    private String pendingSearch = "";
    private int retryCount = 0;
    private String sortKey = "";


    Dialog progressDialog = null;


    private Context contextRef = this;
    /**
     * The store list and service map from the last successful store response; the click handler in
     * setupServices indexes storesArray by adapter position, so both fields must come from the
     * same response.
     */
    private JsonArray storesArray;

    private JsonObject serviceListJson;

    private int selectedIndex = 0;
    private LatLng userLatLng = null;

    private String storeType = "";
    /**
     * Kilometres to the store location last handled by calculateStoreDistances.
     */
    private float segmentDistance = 0.0f;

    private float latestDelay = 0.0f;
    private float averageSpeed = 0.0f;
    private float fallbackRange = 0.0f;
    /**
     * Rebuilt by every calculateStoreDistances call, with one entry for each cart location
     * measured without an exception.
     */
    public ArrayList<Distances> distancesList;

    /**
     * totalDistanceMeters and totalDuration are summed by addDistance and never reset in this
     * class, so they grow with each store tap.
     */
    public int totalDistanceMeters = 0;
    public int pendingCount = 0;
    public double totalDuration = 0.0;
    double lastDistanceKm = 0.0;
    /**
     * Travel minutes at 25 km/h from the last distanceBetween call; the store click handler reads
     * it to build the delivery estimate.
     */
    double estimatedMinutes = 0.0;

    /**
     * Written by setDistance: kilometres when the distance is above 1 km and metres otherwise,
     * with distanceUnit naming which one.
     */
    Double distanceValue;
    String distanceUnit;

    /**
     * kitchenTime and adminTime hold the times of the last tapped store; kitchenTime keeps its
     * previous value when the store's kitchen_time is missing or JSON null.
     */
    double kitchenTime;
    double adminTime;
    double deliveryEta;

    double formattedTime;
    private String reservedText = "";
    String fallbackText = null;

    /**
     * Haversine great-circle distance on a sphere of radius 6371000 m, stored three ways:
     * lastDistanceKm, a travel time at a fixed 25 km/h, and a display value with its unit. For 5
     * km the time is 5 / 25 = 0.2 h, which is 12 minutes, and the display call is setDistance(5,
     * "km"); 0.4 km becomes 400 "m".
     */
    private void distanceBetween(double lat1, double lon1, double lat2, double lon2) {
        float radius = 6371000;


        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // The metres are cast to float before the division by 1000f, so the kilometres carry only
        // float precision.
        double distanceKm = (float) (Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 2 * radius) / 1000f;

        // lastDistanceKm is parsed back from the string that AppUtils.formatDecimal returns, so it
        // keeps whatever rounding that formatter applies.
        lastDistanceKm = Double.parseDouble(AppUtils.formatDecimal(distanceKm));

        double distanceKmm = distanceKm;
        double assumedSpeedKmph = 25;
        double timeHours = distanceKmm / assumedSpeedKmph;
        // This local shadows the field of the same name; the setEstimatedMinutes call below is
        // what stores the value.
        double estimatedMinutes = timeHours * 60;

        setEstimatedMinutes(estimatedMinutes);


        // A distance of exactly 1 km takes the metre branch and is shown as 1000 m.
        if (distanceKm > 1) {
            setDistance(distanceKm, "km");
        } else {
            setDistance(distanceKm * 1000, "m");
        }

    }

    /**
     * Measures each location saved in the cart against the session's current position, using the
     * same haversine formula and 25 km/h speed as distanceBetween, and records one Distances entry
     * per location.
     */
    private void calculateStoreDistances() {

        distancesList = new ArrayList<>();
        for (BrafoLocation brafoLocation : cart.getLocations()) {
            // Any exception, such as one caused by a null current position, skips only that
            // location and is logged, and the loop goes on with the rest.
            try {
                double dLat = Math.toRadians(SessionManager.getInstance().getCurrentLatLng().latitude - brafoLocation.getLat());
                double dLon = Math.toRadians(SessionManager.getInstance().getCurrentLatLng().longitude - brafoLocation.getLng());
                double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                        + Math.cos(Math.toRadians(brafoLocation.getLat())) * Math.cos(Math.toRadians(SessionManager.getInstance().getCurrentLatLng().latitude))
                        * Math.sin(dLon / 2) * Math.sin(dLon / 2);
                segmentDistance = (float) (Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 2 * 6371000) / 1000;

                int velocityKmp = 25;

                double hours = segmentDistance / velocityKmp;



                Distances d = new Distances();

                // The entry keeps the kilometres with the unit text "km" and the minutes with
                // "min"; for 2 km that is 2 / 25 h, which is 4.8 minutes.
                d.setDurationText("km");
                d.setDuration(segmentDistance);
                d.setValue(hours * 60);
                d.setText("min");

                // Minutes are passed first and kilometres second: addDistance adds the kilometres
                // to totalDuration and adds the minutes to totalDistanceMeters, truncating to int
                // after the sum.
                addDistance(hours * 60, segmentDistance, d);

            } catch (Exception e) {
                AppLog.log("catch", "" + e.getMessage());
            }

        }


    }

    /**
     * Requests ads with the visibility, type and target flags below and, on a successful response,
     * shows the returned images in a horizontal list at the top; an empty image list leaves that
     * list without an adapter.
     */
    private void loadAds() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("is_ads_visible", true);
            obj.put("ads_type", 1);
            obj.put("ads_for", 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On Android, Retrofit runs onResponse and onFailure on the main thread, so these
        // callbacks can change views directly.
        ApiClient2.getClient().create(ApiInterface.class).getEads(ApiClient2.makeJSONRequestBody(obj)).enqueue(new Callback<EAdsResponse>() {
            @Override
            public void onResponse(Call<EAdsResponse> call, Response<EAdsResponse> response) {

                // Both branches close the progress dialog; onFailure only logs the error.
                if (apiUtils.isSuccessful(response)) {

                    AppUtils.removeProgressDialog();

                    adsList = new ArrayList<>();
                    adsList.clear();

                    adsList = response.body().getImages();

                    if (adsList.size() > 0) {

                        adsAdapter = new EAdsAdapter(adsList, HomeActivity.this);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(HomeActivity.this, LinearLayoutManager.HORIZONTAL, false);
                        topAdsRecycler.setLayoutManager(linearLayoutManager);
                        topAdsRecycler.setAdapter(adsAdapter);
                    }

                } else {
                    AppUtils.removeProgressDialog();
                }
            }

            @Override
            public void onFailure(Call<EAdsResponse> call, Throwable t) {
                AppLog.handleException("HOME_FRAGMENT", t);
            }
        });
    }

    /**
     * Fetches the e-commerce stores with an empty category_id; setupCategoryList starts this
     * request, so it runs after each successful category load.
     */
    private void loadStores() {

        JSONObject obj = new JSONObject();
        try {
            obj.put("category_id", "");
        } catch (JSONException e) {
            AppLog.handleException("STORES_ACTIVITY", e);
        }

        ApiClient2.getClient()
                .create(ApiInterface.class)
                .get_ecommerce_stores_list(ApiClient2.makeJSONRequestBody(obj))
                .enqueue(new Callback<StoreResponseJson>() {
                    @Override
                    public void onResponse(Call<StoreResponseJson> call, Response<StoreResponseJson> response) {

                        // Three early returns keep the previous storesArray: an unsuccessful HTTP
                        // response, a body whose success flag is false (its error code is shown as
                        // a toast), and an empty store array.
                        if (!apiUtils.isSuccessful(response)) return;

                        StoreResponseJson body = response.body();

                        if (!body.isSuccess()) {
                            AppUtils.showErrorToast(body.getErrorCode(), HomeActivity.this);
                            return;
                        }

                        if (body.getE_stores().size() == 0) {
                            return;
                        }

                        storesArray = body.getE_stores();
                        serviceListJson = body.getE_service_list();

                        // setupServices reads storesArray and serviceListJson, so both must be
                        // assigned before it runs.
                        setupServices();
                    }

                    @Override
                    public void onFailure(Call<StoreResponseJson> call, Throwable t) {
                        AppLog.handleException("STORES_ACTIVITY", t);
                    }
                });
    }


    /**
     * Opens the stores screen for the category id, passing the category name as an extra, with a
     * slide-in from the right.
     */
    private void openStoreCategory(String categoryId, String categoryName) {
        startActivity(new Intent(HomeActivity.this, EcommerceStoresActivity.class)
                .putExtra("category_id", categoryId)
                .putExtra("categoryName", categoryName));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    // Opens the product list of the selected store
    private void openProductList(String categoryId, String image, String name, String deliveryTimeMax, String deliveryTime, String userRateCount, String storeId, String time_store) {
        // Every value is passed as a string extra; time_store is the floored delivery estimate
        // built in the store click handler.
        startActivity(new Intent(HomeActivity.this, EProductActivity.class)
                .putExtra("category_id", categoryId)
                .putExtra("image_url", image)
                .putExtra("name", name)
                .putExtra("image_url", image)
                .putExtra("delivery_time_max", deliveryTimeMax)
                .putExtra("delivery_time", deliveryTime)
                .putExtra("user_rate_count", userRateCount)
                .putExtra("time_store", time_store)
                .putExtra("storeId", storeId));

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    /**
     * Called only from distanceBetween.
     */
    public void setDistance(double distance, String unit) {
        this.distanceValue = distance;
        this.distanceUnit = unit;
    }

    /**
     * Replaces the helper created earlier in onCreate with a new one that also reports to this
     * activity, and creates the filter that updateLocation feeds.
     */
    private void initLocationHelper() {
        AppLog.log("locationHelper", "haaaa");
        locationHelper = new LocationHelper(this);
        locationHelper.setLocationCallback(this);
        locationFilter = new KalmanLocationFilter(25);

    }

    /**
     * Shows or hides the category row, requests the store list, then binds the categories. The
     * adapter and its tap listener are created only on the first call; later calls just notify the
     * adapter created then.
     */
    private void setupCategoryList() {
        updateCategoryVisibility();
        loadStores();

        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        } else {
            categoryAdapter = new CategoryListAdapter(cart.getCategoryList(), this);
            deliveryStoreRecycler.setAdapter(categoryAdapter);

            deliveryStoreRecycler.addOnItemTouchListener(new RecyclerItemTouchListener(HomeActivity.this, deliveryStoreRecycler,
                    new OnItemClickListener() {

                        @Override
                        public void onItemClick(View view, int position) {
                            AppLog.log("getCategory_type", "" + cart.getCategoryList().get(position).get_id());
                            // category_type 1 opens the category screen directly. Other types load
                            // the deliveries: the entry whose name equals the localised "view all"
                            // string shows their categories, any other the stores of its own delivery
                            // (all the deliveries when it names none).
                            if (cart.getCategoryList().get(position).getCategory_type() == 1) {
                                openStoreCategory(cart.getCategoryList().get(position).get_id(), cart.getCategoryList().get(position).getCategoryName());
                            } else {
                                // The name is compared with the localised string, so the check
                                // follows the device language; the value stored is the fixed
                                // marker that loadDeliveryStores looks for.
                                categoryFilter = cart.getCategoryList().get(position).getCategoryName().equals(getResources().getString(R.string.text_view_all)) ? "View All" : "";
                                categoryPosition = position;
                                if (!AppUtils.isNetworkAvailable(HomeActivity.this)) {
                                    showInternetDialog();
                                } else {
                                    // Without a saved address and current position nothing
                                    // happens, because the request sends the current coordinates.
                                    if (!TextUtils.isEmpty(SessionManager.getInstance().getAddress()) && SessionManager.getInstance().getCurrentLatLng() != null) {
                                        AppLog.log("View_All", SessionManager.getInstance().getAddress() + "--" + SessionManager.getInstance().getCurrentLatLng());
                                        loadDeliveryStores(SessionManager.getInstance().getCountry());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {

                        }
                    }));
        }
    }

    /**
     * Builds the vertical store list from storesArray and the service map, and does nothing when
     * the array is empty. A tap reads the store's location, times and ids straight from its JSON
     * object at the tapped position, then opens its product list.
     */
    private void setupServices() {

        if (storesArray.size() > 0) {

            try {
                AppLog.log("llServicesllServices", storesArray.size() + "");

                serviceAdapter = new ServiceAdapter(this, storesArray, serviceListJson);

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                storeRecycler.setLayoutManager(linearLayoutManager);
                storeRecycler.setAdapter(serviceAdapter);

                storeRecycler.addOnItemTouchListener(new RecyclerItemTouchListener(HomeActivity.this, storeRecycler,
                        new OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {


                                // The location array is read as latitude then longitude: index 0
                                // goes to setLat and index 1 to setLng.
                                JsonArray locationArray = storesArray.get(position).getAsJsonObject().getAsJsonArray("location");

                                BrafoLocation brafoLocation = new BrafoLocation();
                                if (locationArray.size() > 0) {
                                    brafoLocation.setLat(locationArray.get(0).getAsDouble());
                                    brafoLocation.setLng(locationArray.get(1).getAsDouble());

                                    // calculateStoreDistances runs after saveLocation, so it reads
                                    // the cart locations with this store's position already saved.
                                    cart.saveLocation(brafoLocation);

                                    calculateStoreDistances();

                                }

                                Double storeLat = locationArray.size() > 0 ? locationArray.get(0).getAsDouble() : null;
                                Double storeLng = locationArray.size() > 0 ? locationArray.get(1).getAsDouble() : null;

                                // estimatedMinutes is recomputed only when there is both a store
                                // position and a current position; otherwise the value left by an
                                // earlier tap is used below.
                                if (storeLat != null && SessionManager.getInstance().getCurrentLatLng() != null) {
                                    distanceBetween(storeLat,
                                            storeLng, SessionManager.getInstance().getCurrentLatLng().latitude, SessionManager.getInstance().getCurrentLatLng().longitude);
                                }

                                JsonElement kitchenTimeGetter = storesArray.get(position).getAsJsonObject().get("kitchen_time");

                                if (kitchenTimeGetter != null && !kitchenTimeGetter.isJsonNull()) {
                                    kitchenTime = kitchenTimeGetter.getAsInt();
                                }

                                adminTime = storesArray.get(position).getAsJsonObject().get("admin_delivery_time").getAsInt();

                                // The minutes are formatted by apiUtils.decimalFormat, added to
                                // the kitchen and admin times, then floored. For example, kitchen
                                // 15, admin 10 and a formatted 12.5 give 37.5, which is passed on
                                // as "37".
                                formattedTime = Double.parseDouble(apiUtils.decimalFormat.format(estimatedMinutes));

                                deliveryEta = Double.parseDouble(String.valueOf(kitchenTime + adminTime + formattedTime));
                                int time_store = (int) Math.floor(deliveryEta);
                                openProductList(storesArray.get(position).getAsJsonObject().get("category_id").getAsString(),
                                        storesArray.get(position).getAsJsonObject().get("image_url").getAsString(),
                                        storesArray.get(position).getAsJsonObject().get("name").getAsString(),
                                        storesArray.get(position).getAsJsonObject().get("delivery_time_max").getAsString(),
                                        storesArray.get(position).getAsJsonObject().get("delivery_time").getAsString(),
                                        storesArray.get(position).getAsJsonObject().get("user_rate_count").getAsString(),
                                        storesArray.get(position).getAsJsonObject().get("_id").getAsString(), String.valueOf(time_store));
                            }

                            @Override
                            public void onItemLongClick(View view, int position) {

                            }
                        }));
            } catch (Exception e) {

                // Any exception while building the list is logged, and the store list stays as it
                // was.
                AppLog.log("llServicesllServices", e.getMessage());

            }

        }
    }


    /**
     * Handle permission result
     **/
    private static void handlePermissionResult(Boolean granted) {
        // The result is not acted upon
        granted.booleanValue();
    }

    // Update location and filter data
    private void updateLocation(Location location) {
        // A null fix is ignored.
        if (location == null) return;

        // The first fix becomes currentLocation itself. From then on, that object's latitude,
        // longitude and accuracy are overwritten with the filter output, on the first call as
        // well.
        if (currentLocation == null) {
            currentLocation = location;
        }

        // The filter takes the position, accuracy and fix time, and its smoothed values replace
        // the raw ones.
        locationFilter.update(location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getTime());

        currentLocation.setLatitude(locationFilter.getLatitude());
        currentLocation.setLongitude(locationFilter.getLongitude());
        currentLocation.setAccuracy(locationFilter.getAccuracy());
    }

    private void setEstimatedMinutes(double minutes) {
        this.estimatedMinutes = minutes;
    }

    /**
     * Hides the category row when the cart has no categories, so an empty row takes no space.
     */
    private void updateCategoryVisibility() {

        if (cart.getCategoryList().isEmpty()) {
            deliveryStoreRecycler.setVisibility(View.GONE);
        } else {
            deliveryStoreRecycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds to fields that nothing in this class resets; calculateStoreDistances calls it once for
     * each cart location it measures.
     */
    private void addDistance(double value, double duration, Distances distances) {
        totalDuration = totalDuration + duration;
        totalDistanceMeters = (int) (totalDistanceMeters + value);
        distancesList.add(distances);

    }

    /**
     * The permission dialog appears only when both coarse and fine location are denied; if either
     * is granted, the helper connects at once. onRequestPermissionsResult handles request code 2.
     */
    private void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
            }, 2);
        } else {
            locationHelper.connect();
        }
    }

    /**
     * Loads the cart with the common parameters, lets apiUtils.parseCart handle the response, then
     * refreshes the cart counter whatever the response was.
     */
    private void fetchCart() {
        ApiClient2.getClient().create(ApiInterface.class).getCart(ApiClient2.makeJSONRequestBody(getCommonParams())).enqueue(new Callback<NewCartResponse>() {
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
     * Starts the category shimmer and requests the categories for the session user id. The list is
     * built only when apiUtils.handleCategories accepts the response. Any response stops and hides
     * the shimmer, while a failed call only logs.
     */
    private void loadCategories() {
        categoryShimmer.startShimmer();

        JSONObject obj = new JSONObject();
        try {
            obj.put("user_id", SessionManager.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient2.getClient().create(ApiInterface.class).getECategoryLists(ApiClient2.makeJSONRequestBody(obj)).enqueue(new Callback<CategoryListsResponse>() {
            @Override
            public void onResponse(Call<CategoryListsResponse> call, Response<CategoryListsResponse> response) {

                if (apiUtils.handleCategories(response, true)) setupCategoryList();

                AppUtils.removeProgressDialog();
                categoryShimmer.stopShimmer();
                categoryShimmer.setVisibility(View.GONE);

            }

            @Override
            public void onFailure(Call<CategoryListsResponse> call, Throwable t) {
                AppLog.handleException("HOME_FRAGMENT", t);
            }
        });
    }

    /**
     * Sends the country, the current coordinates and the city; the caller has already checked that
     * the current position is set, since both this request and its response handler read it.
     */
    private void loadDeliveryStores(String country) {

        JSONObject obj = new JSONObject();
        try {
            obj.put("country", country);
            obj.put("latitude", SessionManager.getInstance().getCurrentLatLng().latitude);
            obj.put("longitude", SessionManager.getInstance().getCurrentLatLng().longitude);
            obj.put("city", SessionManager.getInstance().getCity());
        } catch (JSONException e) {
            AppLog.handleException("HOME_FRAGMENT", e);
        }

        ApiClient2.getClient().create(ApiInterface.class).getDeliveryStoreList(ApiClient2.makeJSONRequestBody(obj)).enqueue(new Callback<DeliveryStoreResponse>() {
            @Override
            public void onResponse(Call<DeliveryStoreResponse> call, Response<DeliveryStoreResponse> response) {

                apiUtils.handleDeliveryStores(response);


                BrafoLocation brafoLocation = new BrafoLocation();
                brafoLocation.setLat(SessionManager.getInstance().getCurrentLatLng().latitude);
                brafoLocation.setLng(SessionManager.getInstance().getCurrentLatLng().longitude);
                // The current position is saved as the delivery location on every response, before
                // the deliveries are checked.
                cart.saveDeliveryLocation(brafoLocation);


                AppUtils.removeProgressDialog();

                // With no deliveries, nothing opens.
                if (cart.getDeliveries().size() != 0) {
                    // This path reads the first three deliveries, so it is taken only when there
                    // are at least three.
                    if (categoryFilter.contains("View All") && cart.getDeliveries().size() >= 3) {
                        showDeliveryCategories(cart.getDeliveries().get(0),
                                cart.getDeliveries().get(1),
                                cart.getDeliveries().get(2));

                    } else if (TextUtils.isEmpty(cart.getCategoryList().get(categoryPosition).getCategory_delivery_id())) {
                        // A delivery category of no one delivery lists them all, with their ads.
                        startActivity(new Intent(HomeActivity.this, DeliveriesActivity.class));
                    } else {

                        // The loop does not stop at the first match, so every delivery whose id
                        // equals the category's delivery id is shown.
                        for (Deliveries deliveries : cart.getDeliveries()) {

                            if (deliveries.getId().equals(cart.getCategoryList().get(categoryPosition).getCategory_delivery_id())) {
                                // Names are lower-cased and trimmed, and the checks run in order,
                                // so a name containing both "market" and "food" counts as
                                // Supermarkets; a name matching none of the words becomes Grocers.
                                if (deliveries.getDeliveryName().toLowerCase().trim().contains("market")) {
                                    isMarketStore = true;
                                    storeType = "Supermarkets";
                                } else if (deliveries.getDeliveryName().toLowerCase().trim().contains("food") ||
                                        deliveries.getDeliveryName().toLowerCase().trim().contains("restr")) {
                                    storeType = "Home";
                                    isMarketStore = false;
                                } else if (deliveries.getDeliveryName().toLowerCase().trim().contains("sweet") ||
                                        deliveries.getDeliveryName().toLowerCase().trim().contains("maca")) {
                                    storeType = "Deliveries";
                                    isMarketStore = false;
                                } else {
                                    storeType = "Grocers";
                                    isMarketStore = false;
                                }
                                // showDeliveryStores gets the matched delivery and the storeType
                                // label chosen above.
                                showDeliveryStores(deliveries, storeType);
                            }
                        }
                    }
                }


            }

            @Override
            public void onFailure(Call<DeliveryStoreResponse> call, Throwable t) {

                AppLog.handleException("HOME_FRAGMENT", t);
            }
        });

    }

    protected void setupExtras() {

    }

    @Override
    protected void onBackNavigation() {
        onBackPressed();
    }

    protected void onSetupData() {
    }


    /**
     * A granted location permission hides the internet dialog and a denied one shows it;
     * onLocationChanged(boolean) below does the same with the location result.
     */
    @Override
    public void onPermissionStateChanged(boolean granted) {
        if (granted) {
            hideInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onStatusMessage(String status, int location_operations) {

    }

    @Override
    public void onLocationChanged(boolean success) {
        if (success) {
            hideInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Plays the reverse slide on leaving, mirroring the right-to-left slide used when the store
     * and product screens open.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

    /**
     * Both the cart counter and the third toolbar icon open the cart, and only when the network is
     * up and an address and current position are saved; the counter also records ECartActivity as
     * lastCartSource.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvCartCount:
                lastCartSource = "ECartActivity";
                AppLog.log("ECartActivity112", "12");
                if (!AppUtils.isNetworkAvailable(HomeActivity.this)) {
                    showInternetDialog();
                } else {
                    if (!TextUtils.isEmpty(SessionManager.getInstance().getAddress()) && SessionManager.getInstance().getCurrentLatLng() != null) {
                        goToCartActivity();
                    }
                }
                break;


            case R.id.ivToolbarRightIcon3:
                AppLog.log("ECartActivity112", "12");
                if (!AppUtils.isNetworkAvailable(HomeActivity.this)) {
                    showInternetDialog();
                } else {
                    if (!TextUtils.isEmpty(SessionManager.getInstance().getAddress()) && SessionManager.getInstance().getCurrentLatLng() != null) {
                        goToCartActivity();
                    }
                }
                break;

            default:
                AppLog.log("ECartActivity112", "12hh");
                break;
        }

    }


    /**
     * On connection the helper is connected and its last known location becomes currentLocation,
     * replacing any fix that updateLocation set.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        locationHelper.connect();
        currentLocation = locationHelper.getLastLocation();

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        AppLog.log(HomeActivity.class.getSimpleName(), "GoogleClientFlied");
    }

    @Override
    public void onConnectionSuspended(int i) {
        AppLog.log(HomeActivity.class.getSimpleName(), "GoogleClientSuspended");
    }

    /**
     * setContentView must run before the findViewById calls. Startup goes in this order: views and
     * layout managers, drawer and toolbar, location helper and permission, a location setup prompt
     * when no city is saved, then the category, ads and cart requests and the notification
     * permission check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FontUtils.setDefaultFont(this, "Open Sans", "fonts/inter_medium.ttf");
        setContentView(R.layout.activity_home);
        handler = new Handler();
        lastCartSource = "";


        outputStream = new ByteArrayOutputStream();
        typeface = Typeface.createFromAsset(getApplicationContext().getAssets(),
                "fonts/Exo2-Light.ttf");

        // A device id is generated only when the session has none, so later launches reuse it.
        if (TextUtils.isEmpty(SessionManager.getDeviceId())) {
            SessionManager.setDeviceId(AppUtils.generateUniqueId());
        }

        locationHelper = new LocationHelper(this);
        locationHelper.setLocationCallback(this);

        connectivityReceiver = new ConnectivityReceiver();

        deliveryStoreRecycler = findViewById(R.id.rcvDeliveryStore);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this);
        linearLayoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        // Each later setLayoutManager call replaces the earlier one, so deliveryStoreRecycler ends
        // with linearLayoutManager1 and homepageRecycler with linearLayoutManager2, both
        // horizontal.
        deliveryStoreRecycler.setLayoutManager(linearLayoutManager);

        deliveryStoreRecycler.setHasFixedSize(true);

        deliveryStoreRecycler.setLayoutManager(linearLayoutManager1);
        dealsRecycler = findViewById(R.id.rcvDealsOfDay);
        mobileOffersRecycler = findViewById(R.id.rcvMobileOffers);
        mobileAccRecycler = findViewById(R.id.rcvMobileAcc);
        homepageRecycler = findViewById(R.id.rcvhomepage);
        babyRecycler = findViewById(R.id.rcvBaby);
        storeRecycler = findViewById(R.id.rcvStore);
        popularRecycler = findViewById(R.id.rcvPopularProducts);
        topAdsRecycler = findViewById(R.id.rcvTopAds);
        healthyRecycler = findViewById(R.id.rcvtvHealthyAndBeauty);
        categoryShimmer = findViewById(R.id.shimmer_category);


        offersShimmer = findViewById(R.id.shimmerOffers);
        storeSearchText = findViewById(R.id.etStoreSearchFoodStores);


        LinearLayoutManager linearLayout = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager linearLayout3 = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        dealsRecycler.setLayoutManager(linearLayout);

        // These product lists are laid out in two columns.
        mobileOffersRecycler.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        healthyRecycler.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        babyRecycler.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        mobileAccRecycler.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        popularRecycler.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        homepageRecycler.setHasFixedSize(true);

        homepageRecycler.setLayoutManager(new LinearLayoutManager(this));
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this);
        linearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        homepageRecycler.setLayoutManager(linearLayoutManager);
        homepageRecycler.setHasFixedSize(true);
        homepageRecycler.setLayoutManager(linearLayoutManager2);
        storeRecycler.setLayoutManager(linearLayout3);

        emptyLayout = findViewById(R.id.ivEmpty);
        dealsOfDayLabel = findViewById(R.id.tvDealsOfDay);
        mobileDealsLabel = findViewById(R.id.tvMobileDeals);
        mobileAccLabel = findViewById(R.id.tvMobileAcc);
        popularLabel = findViewById(R.id.tvPopularProducts);
        babyLabel = findViewById(R.id.tvBaby);
        healthyLabel = findViewById(R.id.tvHealthyAndBeauty);
        adsViewPager = findViewById(R.id.vwPagerDealsOfTheDayAds);
        scrollView = findViewById(R.id.nest_scrollview);
        scrollView.setFillViewport(true);
        dotsLayout = findViewById(R.id.llDots);
        adsDotsLayout = findViewById(R.id.llDealsOfTheDayAdsDots);
        homeLayout = findViewById(R.id.layoutHome);
        cartCountText = findViewById(R.id.tvCartCount);
        scrollView.setNestedScrollingEnabled(true);
        setupDrawer();
        applyToolbarStyle(this);

        loadingView.setVisibility(View.GONE);
        setProgressVisible(false);

        setupExtras();


        storeList = new ArrayList<>();
        onSetupData();

        initLocationHelper();
        requestLocationPermission();
        setRefreshEnabled(true);

        // requestLocationSetup runs only while no city is stored in the session;
        // loadDeliveryStores sends that city.
        if (TextUtils.isEmpty(SessionManager.getCity())) {
            requestLocationSetup();
        }

        loadCategories();

        setToolbarTitle(getResources().getString(R.string.feresmart));
        setBackButtonVisible(false);
        loadAds();

        fetchCart();
        checkNotificationPermission();
        storeSearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, Searchctivity.class));
            }
        });

    }

    /**
     * Raw fixes from the helper go through updateLocation to be filtered.
     */
    @Override
    public void onLocationChanged(Location location) {
        updateLocation(location);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Request code 2 is the location request: the helper is reconnected when fine or coarse was
     * granted, at index 0 or 1 in the order requested. Code 2030 asks for storage again while its
     * first result is not granted, 0 being PERMISSION_GRANTED. Empty results, as when a request is
     * cancelled, are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length > 0) {
            switch (requestCode) {
                case 2:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                            || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                        locationHelper.disconnect();
                        locationHelper.connect();
                    }
                    break;
                case 2030:
                    if (grantResults[0] != 0) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 2030);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    /**
     * Refreshes the cart badge and counter each time the screen resumes, so the counter shows the
     * cart as it stands on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateCartBadge(this);
        updateCartCount();
        lastCartSource = "";
    }

    /**
     * The receiver is registered for connectivity and location-provider changes while the activity
     * is started and unregistered in onStop; location permission is checked again on every start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(connectivityReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        requestLocationPermission();
    }

    /**
     * Disconnects the helper while stopped; onStart connects it again through
     * requestLocationPermission.
     */
    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(connectivityReceiver);

        locationHelper.disconnect();
    }

    /**
     * Runs only on Android 13 and later, where POST_NOTIFICATIONS is a runtime permission; the
     * launcher passes its result to handlePermissionResult.
     */
    public void checkNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        }
    }


}
