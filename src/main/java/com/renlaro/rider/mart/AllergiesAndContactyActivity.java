/*
 * Shows a store's name and opening times, read from a store_id extra, above a map that follows the
 * device. onCreate binds views, starts loading the map and posts the store lookup, and onMapReady
 * later supplies the map that every drawing method checks for. onResume checks permission and
 * connects the LocationHelper. Its onConnected starts updates, centres the camera on the last fix
 * and pins the session location, and each later fix in onLocationChanged animates the user marker.
 * A provider-change broadcast goes through LocationReceiver to the registered LocationListener,
 * which opens the location settings dialog with request code 32 when location is off.
 */
package com.renlaro.rider.mart;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.R;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.models.datamodels.Order;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.renlaro.rider.mart.models.responsemodels.ActiveOrderResponse;
import com.renlaro.rider.mart.models.responsemodels.Store_items_response2;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.JsonObject;

import com.google.android.gms.common.ConnectionResult;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.GoogleMap;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import adapters.StoreTimeAdapter;
import api.ApiClient2;
import com.google.android.gms.tasks.OnSuccessListener;
import listeners.LocationListener;
import helper.PermissionManager;
import session.SessionManager;
import util.AppLog;
import util.AppUtils;
import util.LatLngInterpolator;
import util.LocationHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllergiesAndContactyActivity extends BaseActivity implements BaseActivity.NetworkListener,
        LocationHelper.ApiCallback, OnMapReadyCallback {

    ImageView courierImage;
    LinearLayout shopMapLayout, mapClickLayout;
    private Store store;
    public Order order;
    MapView mapView;
    NestedScrollView dragView;
    private ActiveOrderResponse activeOrderResponse;
    private LatLng currentLatLng;
    MyFontTextView createTimeText;
    private int attemptCount = 0;
    int requestCount = 0;
    private LocationHelper locationHelper;
    private Location lastLocation = null;
    private BaseActivity.PermissionReceiver settingsListener;
    /**
     * Gate for animateCamera: false while a camera animation runs and also at start, so the camera
     * does not follow the marker until requestCurrentLocation sets it true.
     */
    private boolean cameraReady;
    private GoogleMap map;
    /**
     * Registered in onCreate for provider-change broadcasts and unregistered in onDestroy.
     */
    private AllergiesAndContactyActivity.LocationReceiver locationReceiver = new AllergiesAndContactyActivity.LocationReceiver();
    private Marker userMarker;
    /**
     * Point list handed to zoomToBounds; created in onCreate and reset to a single point by
     * showUserLocation.
     */
    private ArrayList<LatLng> routePoints;
    private LocationListener locationListener;
    private Handler handler = new Handler();
    private String storeId;
    private RecyclerView invoiceRecycler;
    /**
     * Set once the user refuses the runtime request, so later onResume calls stop asking for the
     * rest of this activity instance.
     */
    private boolean locationPermissionDenied;

    /**
     * Pins the location stored in SessionManager rather than the latest fix, then fits the camera
     * to bounds built from that one point.
     */
    private void showUserLocation() {
        if (map == null) {
            return;
        }
        map.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.user_pin))
                .position(SessionManager.getInstance().getLatLng()));
        // Clearing first keeps the bounds to this one pin, although onConnected and both settings
        // callbacks call this repeatedly.
        routePoints.clear();
        routePoints.add(SessionManager.getInstance().getLatLng());
        zoomToBounds(routePoints);
    }

    /**
     * The first fix creates the marker, centred on the point; each later fix slides it there over
     * 3000 ms through animateMarker, which may also turn the camera.
     */
    private void moveUserMarker(final LatLng target) {
        if (map == null) {
            return;
        }
        if (userMarker == null) {
            userMarker = map.addMarker(new MarkerOptions().position(target).title(getResources().getString(R.string.text_my_location)));
            userMarker.setAnchor(0.5f, 0.5f);
        } else {
            LatLngInterpolator latLngInterpolator = new LatLngInterpolator.Linear();
            animateMarker(userMarker, target, latLngInterpolator);
        }
    }

    private void configureMap() {
        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        // 1 is GoogleMap.MAP_TYPE_NORMAL.
        map.setMapType(1);
    }

    /**
     * Only one camera animation runs at a time: a call while cameraReady is false is dropped, and
     * both finish and cancel reopen the gate. animateMarker calls this on every frame, so the
     * first frame starts a 3000 ms move to zoom 16 with the given bearing and the other frames are
     * skipped until that move ends.
     */
    private void animateCamera(final float bearing, final LatLng latLng) {
        if (cameraReady) {
            cameraReady = false;
        } else {
            return;
        }
        CameraPosition cameraPosition =
                CameraPosition.builder(map.getCameraPosition()).bearing(bearing).target(latLng).zoom(16f).build();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 3000,
                new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        cameraReady = true;
                        AppLog.log("CAMERA12", "FINISH12");
                    }

                    @Override
                    public void onCancel() {
                        cameraReady = true;
                        AppLog.log("CAMERA", "cancelling camera");
                    }
                });
    }

    /**
     * Animates a fraction from 0 to 1 over 3000 ms with linear timing; each frame places the
     * marker at that fraction between the start and the target, using the caller's interpolator.
     */
    private void animateMarker(final Marker marker, final LatLng toPosition, final LatLngInterpolator latLngInterpolator) {
        if (marker != null) {
            final LatLng startPosition = marker.getPosition();
            final LatLng endPosition = new LatLng(toPosition.latitude, toPosition.longitude);
            marker.hideInfoWindow();
            LatLngInterpolator interpolator = new LatLngInterpolator.Spherical();
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.setDuration(3000);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        float v = animation.getAnimatedFraction();
                        LatLng newPosition = latLngInterpolator.interpolate(v, startPosition, endPosition);
                        marker.setPosition(newPosition);
                        marker.setAnchor(0.5f, 0.5f);
                        // The bearing runs from the fixed start to the target, so it is the same
                        // on every frame. When start equals target, computeBearing divides 0 by 0
                        // and yields NaN, which is replaced by 0.
                        Float rotation = (float) computeBearing(startPosition, new LatLng(toPosition.latitude, toPosition.longitude));
                        if (Float.isNaN(rotation)) {
                            rotation = 0f;
                        }
                        // Moves of 5 metres or less only slide the marker; longer ones also ask
                        // the camera to follow with the marker's heading.
                        if (computeDistance(startPosition, toPosition) > 5f) {
                            animateCamera(rotation, newPosition);
                        }
                    } catch (Exception ex) {
                    }
                }
            });

            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * Asks only when fine and coarse location are both missing and the user has not already
     * refused here; the answer arrives in onRequestPermissionsResult under code 2. With either
     * permission already granted it connects the helper directly, which leads to onConnected.
     */
    private void requestLocationPermission() {

        int coarseLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int fineLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        if (coarseLocationPermission != PackageManager.PERMISSION_GRANTED && fineLocationPermission != PackageManager.PERMISSION_GRANTED) {
            if (!locationPermissionDenied) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        2);
            }
        } else {
            locationHelper.connect();
        }
    }

    /**
     * Builds a compass-style bearing from the absolute latitude and longitude gaps and picks the
     * quadrant from the signs of the differences. Example: from (0,0) to (1,1) the first branch
     * gives atan(1/1) = 45°; from (1,0) to (0,1) the second gives (90 − 45) + 90 = 135°. Degrees
     * of latitude and longitude are treated as equal lengths.
     */
    private float computeBearing(LatLng start, LatLng dest) {
        double dLat = Math.abs(start.latitude - dest.latitude);
        double dLong = Math.abs(start.longitude - dest.longitude);

        if (start.latitude < dest.latitude && start.longitude < dest.longitude) {
            return (float) (Math.toDegrees(Math.atan(dLong / dLat)));
        } else if (start.latitude >= dest.latitude && start.longitude < dest.longitude) {
            return (float) ((90 - Math.toDegrees(Math.atan(dLong / dLat))) + 90);
        } else if (start.latitude >= dest.latitude && start.longitude >= dest.longitude) {
            return (float) (Math.toDegrees(Math.atan(dLong / dLat)) + 180);
        } else if ((start.latitude < dest.latitude && start.longitude >= dest.longitude)) {
            return (float) ((90 - Math.toDegrees(Math.atan(dLong / dLat))) + 270);
        }
        // Reached only when a coordinate is NaN, since the four branches cover every ordering of
        // finite values.
        return -1;
    }

    /**
     * Location.distanceTo returns metres; the provider strings are only labels.
     */
    private float computeDistance(LatLng start, LatLng dest) {
        Location startLocation = new Location("start");
        Location endLocation = new Location("end");

        endLocation.setLatitude(dest.latitude);
        endLocation.setLongitude(dest.longitude);

        startLocation.setLatitude(start.latitude);
        startLocation.setLongitude(start.longitude);

        float distance = startLocation.distanceTo(endLocation);
        return distance;
    }

    /**
     * Any extras bundle triggers the lookup, even one without store_id; storeId then stays null
     * and Gson sends it as a JSON null. Exceptions here are dropped.
     */
    private void readStoreIdFromIntent() {
        try {
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().getString("store_id") != null) {
                    storeId = getIntent().getExtras().getString("store_id");
                }
                fetchStoreItems(storeId);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Posts store_id, city and a city_id taken from the cart, or a fixed id when the cart has
     * none. A success flag fills the name text and the opening-times list; the progress dialog is
     * removed on success or on network failure.
     */
    private void fetchStoreItems(String storeId) {
        JsonObject object = new JsonObject();
        object.addProperty("store_id", storeId);
        object.addProperty("city_id", cart.getCityId() != null ? cart.getCityId() : "5c41820cdd96d835665f22f2");
        object.addProperty("city", SessionManager.getInstance().getCity());


        ApiClient2.getClient().create(ApiInterface.class).get_items_by_store_id_contact(ApiClient2.makeGSONRequestBody(object)).enqueue(new Callback<Store_items_response2>() {
            @Override
            public void onResponse(Call<Store_items_response2> call, Response<Store_items_response2> response) {
                if (response.body() != null && response.body().getSuccess()) {
                    AppUtils.removeProgressDialog();
                    store = response.body().getStore();
                    // Relies on bindViews having run, which onCreate ensures by calling it before
                    // readStoreIdFromIntent.
                    createTimeText.setText(store.getName());
                    invoiceRecycler.setAdapter(new StoreTimeAdapter(store.getStoreTime()));
                }

            }

            @Override
            public void onFailure(Call<Store_items_response2> call, Throwable t) {
                AppUtils.removeProgressDialog();
            }
        });

    }

    /**
     * Slides forward to OrderPreparedActivity with the order extra; onBackPressed plays the
     * reverse slide.
     */
    private void openOrderPrepared() {
        Intent intent = new Intent(this, OrderPreparedActivity.class);
        intent.putExtra("order", order);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Must run before onResume, which connects this helper through requestLocationPermission; this
     * activity receives the helper's callbacks.
     */
    private void initLocationHelper() {
        locationHelper = new LocationHelper(AllergiesAndContactyActivity.this);
        locationHelper.setLocationCallback(this);
    }

    /**
     * Stores the listener that LocationReceiver forwards to and registers this activity with the
     * shared PermissionManager.
     */
    public void registerLocationListener(LocationListener listener) {
        locationListener = listener;
        PermissionManager manager = PermissionManager.getInstance();
        manager.register(this);
        manager.setPermissionReceiver(settingsListener);
    }

    protected void onPrepare() {
    }

    /**
     * Does nothing without a map or points. Any exception from the camera move, such as the map
     * view not yet having a size, is swallowed, so the zoom is skipped instead of crashing.
     */
    public void zoomToBounds(List<LatLng> latLngList) {
        try {
            if (map != null && latLngList != null && !latLngList.isEmpty()) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (LatLng latLng : latLngList) {
                    builder.include(latLng);
                }
                final LatLngBounds bounds = builder.build();
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 60));
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onBackNavigation() {
        onBackPressed();
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (isConnected) {
            hideInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onStatusMessage(String message, int statusCode) {

    }

    /**
     * Location turning on or off uses the same dialog as connectivity.
     */
    @Override
    public void onLocationChanged(final boolean enabled) {
        if (enabled) {
            hideInternetDialog();
        } else {

            showInternetDialog();
        }
    }

    @Override
    public void onLocationUnavailable() {
    }

    /**
     * map stays null until this runs, so the methods that draw on it check for that.
     */
    @Override
    public void onMapReady(GoogleMap mapController) {
        map = mapController;
        configureMap();
    }

    /**
     * 32 is the request code passed to checkLocationSettings in onCreate. OK restarts updates behind a
     * progress indicator, and cancel forgets the last fix.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 32) {
            switch (resultCode) {
                case RESULT_OK:
                    AppUtils.showProgressDialog(this, false);
                    locationHelper.startLocationUpdates();
                    break;
                case RESULT_CANCELED:
                    lastLocation = null;
                    break;
                case 2:
                    if (hasPendingOrders()) {
                        cart.getCartItems().isEmpty();
                    }
                    break;
            }
        }
    }

    protected boolean hasPendingOrders() {
        return false;
    }

    /**
     * Plays the reverse of the slide used by openOrderPrepared.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * The order-on-way row takes the larger of the delivery and order statuses; a value outside
     * the four listed codes gets a not-picked-up toast, and the listed codes leave the screen
     * unchanged.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llOrderPrepared:
                openOrderPrepared();
                break;
            case R.id.llOrderOnWay:
                int status;
                if (activeOrderResponse.getDeliveryStatus() < activeOrderResponse.getOrderStatus()) {
                    status = activeOrderResponse.getOrderStatus();
                } else {
                    status = activeOrderResponse.getDeliveryStatus();
                }
                if ((status == 17 || status == 19 || status == 21 || status == 25)) {

                } else {
                    AppUtils.showToast(getResources().getString(R.string.msg_order_not_pickup_at), this);
                }
                break;
        }
    }

    /**
     * Reached after locationHelper.connect. routePoints already exists here because onCreate
     * creates it before onResume connects the helper.
     */
    @Override
    public void onConnected(Bundle bundle) {
        locationHelper.startLocationUpdates();
        requestCurrentLocation();


        showUserLocation();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        AppLog.log(AllergiesAndContactyActivity.class.getSimpleName(), "GoogleClientFlied");
    }

    @Override
    public void onConnectionSuspended(int i) {
        AppLog.log(AllergiesAndContactyActivity.class.getSimpleName(), "GoogleClientSuspended");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_allergies_contacty);
        mapView = findViewById(R.id.mapview);
        dragView = findViewById(R.id.dragview);
        // MapView needs its lifecycle forwarded: onCreate must come before getMapAsync, and
        // onResume, onPause and onDestroy forward the rest.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        // bindViews must run before readStoreIdFromIntent, because the store reply writes into the
        // bound views.
        bindViews();
        onPrepare();
        readStoreIdFromIntent();

        initLocationHelper();
        routePoints = new ArrayList<>();

        mapClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dragView.setVisibility(View.GONE);
            }
        });
        // When providers change to off and no settings dialog is up, the listener marks the dialog
        // as showing and asks for location settings with code 32. Both the success path and the
        // fallback path re-read the last fix, which clears that mark, and re-pin the user.
        registerLocationListener(
                new LocationListener() {
                    @Override
                    public void onLocationStateChanged(boolean enabled) {
                        if (!enabled) {
                            if (!locationHelper.isSettingsDialogShowing()) {
                                locationHelper.setSettingsDialogShowing(true);
                                locationHelper.checkLocationSettings(AllergiesAndContactyActivity.this,
                                        32,
                                        new OnSuccessListener() {
                                            @Override
                                            public void onSuccess(Object result) {
                                                requestCurrentLocation();
                                                showUserLocation();
                                            }
                                        }, new LocationHelper.LocationFallbackCallback() {
                                            @Override
                                            public void onFallback() {
                                                requestCurrentLocation();
                                                showUserLocation();

                                            }
                                        });
                            }
                        }
                    }
                });

        // Provider changes reach LocationReceiver, which forwards them to the listener registered
        // above.
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        PermissionManager manager = PermissionManager.getInstance();
        manager.register(this);
        manager.register(this);
        registerReceiver(locationReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Paired with the single registerReceiver call in onCreate.
        unregisterReceiver(locationReceiver);
        mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Each fix clears any progress dialog shown when updates restarted after the settings dialog,
     * moves the marker and writes the coordinates to SessionManager, which showUserLocation reads.
     */
    @Override
    public void onLocationChanged(Location location) {
        AppLog.log("HOME_FRAGMENT", "GoogleClientLocationChanged");
        AppUtils.removeProgressDialog();
        lastLocation = location;
        currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        moveUserMarker(currentLatLng);
        SessionManager.setLongitude(location.getLongitude());
        SessionManager.setLatitude(location.getLatitude());
    }

    @Override
    public void onPause() {
        // onResume reconnects the helper through requestLocationPermission.
        locationHelper.disconnect();
        mapView.onPause();
        super.onPause();
    }

    /**
     * Code 2 comes from requestLocationPermission. Fine or coarse location is enough. Reconnecting
     * lets the helper pick up the new grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            switch (requestCode) {
                case 2:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                            || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                        locationHelper.disconnect();
                        locationHelper.connect();
                    } else {
                        locationPermissionDenied = true;
                    }
                    break;
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();

        // Runs on every resume, so the helper disconnected in onPause is reconnected here.
        requestLocationPermission();
        setNetworkListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with setNetworkListener(this) in onResume.
        setNetworkListener(null);

    }


    @SuppressLint("NewApi")
    protected void bindViews() {
        courierImage = findViewById(R.id.delivery_courier);
        invoiceRecycler = findViewById(R.id.rcvInvoice);
        createTimeText = findViewById(R.id.creattime);
        mapClickLayout = findViewById(R.id.view_map_click);
        shopMapLayout = findViewById(R.id.viewshop_map);
        shopMapLayout.setVisibility(View.VISIBLE);
        // Sets the layout manager before any adapter arrives from fetchStoreItems.
        invoiceRecycler.setLayoutManager(new LinearLayoutManager(this));

        if (SessionManager.isFoodOrder()) {
            AppLog.log("IsFoodww", "11");
        } else {
            AppLog.log("IsFoodww", "22");
        }


    }

    /**
     * Centres the camera at zoom 16 on the last known fix without animation, then places the
     * marker. cameraReady is held false while moveUserMarker runs and set true afterwards, which
     * first lets animateCamera work. The settings-dialog flag is cleared whether or not a fix came
     * back.
     */
    public void requestCurrentLocation() {
        locationHelper.getLastLocation(
                this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location result) {
                        lastLocation = result;

                        if (lastLocation != null && map != null) {
                            currentLatLng = new
                                    LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                            CameraPosition cameraPosition = new CameraPosition.Builder().
                                    target(currentLatLng).zoom(16f).build();
                            map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                            cameraReady = false;
                            moveUserMarker(currentLatLng);
                            cameraReady = true;
                            locationHelper.setSettingsDialogShowing(false);
                        }
                        locationHelper.setSettingsDialogShowing(false);
                    }
                });
    }

    /**
     * Turns each provider-change broadcast into one onLocationStateChanged call that carries
     * whether location is now on.
     */
    public class LocationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                final String action = intent.getAction();
                switch (action) {
                    case LocationManager.PROVIDERS_CHANGED_ACTION: {
                        if (locationListener != null) {
                            locationListener.onLocationStateChanged(AppUtils.isLocationEnabled(context));
                        }
                    }
                }
            }
        }
    }

}
