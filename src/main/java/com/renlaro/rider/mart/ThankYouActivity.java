/*
 * Shows a map with the rider's own position after an order, and moves a progress bar forward over
 * time. Location arrives through the connect, onConnected, startLocationUpdates and
 * onLocationChanged chain. Each fix is saved to the session and passed to updateMyLocationMarker,
 * which animates the marker and, through the cameraReady flag, the camera. onResume connects or
 * asks for permission, and onPause disconnects, so tracking runs only while the screen is in
 * front. A broadcast receiver reports location providers being turned on or off to a listener,
 * which opens a settings check and then fetches the last known location.
 */
package com.renlaro.rider.mart;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.renlaro.rider.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;

import listeners.LocationListener;
import helper.PermissionManager;
import session.SessionManager;
import util.AppLog;
import util.AppUtils;
import util.LatLngInterpolator;
import util.LocationHelper;

public class ThankYouActivity extends BaseActivity implements LocationHelper.ApiCallback, OnMapReadyCallback {

    MapView mapView;
    Button closeCourierButton, courierPhoneButton;
    private LinearLayout courierLayout;
    private ImageView deliveryCourierImage;
    private LatLng currentLatLng;
    private Location lastLocation = null;
    private LocationHelper locationHelper;
    private boolean locationPermissionDenied;
    private GoogleMap map;
    private Marker myLocationMarker;
    private LocationListener locationListener;
    /**
     * Registered in onCreate and unregistered in onDestroy, so its lifetime matches the activity.
     */
    private LocationProvidersReceiver locationReceiver = new LocationProvidersReceiver();
    private BaseActivity.PermissionReceiver permissionReceiver;
    /**
     * Gates animateCamera so that only one camera animation runs at a time. It starts false and
     * first becomes true in fetchCurrentLocation after a non-null fix.
     */
    private boolean cameraReady;
    /**
     * Written by the worker thread started in onCreate and read on the main thread through handler
     * posts.
     */
    private int progress = 0;
    private ProgressBar progressBar;
    private Handler handler = new Handler();
    /**
     * Volatile because it is set on the main thread in onDestroy and read in the worker thread's
     * loop condition.
     */
    private volatile boolean destroyed;

    /**
     * Called on every animator frame from animateMarker, but it starts a new 3000 ms move at zoom
     * 16 only when no earlier move is still running. Both onFinish and onCancel reopen the gate,
     * so an interrupted animation does not block later ones.
     */
    private void animateCamera(float bearing, LatLng endPosition) {
        if (cameraReady) {
            cameraReady = false;
            CameraPosition cameraPosition =
                    CameraPosition
                            .builder(map.getCameraPosition())
                            .bearing(bearing)
                            .target(endPosition)
                            .zoom(16f).build();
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
    }

    /**
     * Slides the marker from its current position to toPosition over 3 seconds with a linear time
     * curve. Each frame asks latLngInterpolator for the point at the animated fraction, between 0
     * and 1.
     */
    private void animateMarker(final Marker marker, final LatLng toPosition, final LatLngInterpolator latLngInterpolator) {
        if (marker != null) {
            final LatLng startPosition = marker.getPosition();
            final LatLng endPosition = new LatLng(toPosition.latitude, toPosition.longitude);

            float startRotation = marker.getRotation();

            new LatLngInterpolator.Spherical();

            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.setDuration(3000); // duration 3 second
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        float v = animation.getAnimatedFraction();
                        LatLng newPosition = latLngInterpolator.interpolate(v, startPosition, endPosition);
                        marker.setPosition(newPosition);
                        marker.setAnchor(0.5f, 0.5f);
                        // The bearing is measured from the fixed start point to the target, so it
                        // is the same on every frame.
                        Float bearing = computeBearing(startPosition, new LatLng(toPosition.latitude, toPosition.longitude));
                        // computeBearing returns NaN when start and target are equal, because
                        // atan(0/0) is NaN. That NaN is replaced by 0 here.
                        bearing = Float.isNaN(bearing) ? 0 : bearing;
                        // Location.distanceTo gives metres, so the camera follows only when the
                        // marker moves more than 5 m in total.
                        float distance = computeDistance(startPosition, toPosition);
                        if (distance > 5) {
                            animateCamera(bearing, newPosition);
                        }

                    } catch (Exception ex) {
                    }
                }
            });

            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * A request is made only when both coarse and fine are denied, and not after a denial on this
     * screen. Either grant is enough to connect. Request code 2 identifies the result.
     */
    private void requestLocationPermission() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            if (!locationPermissionDenied) {
                androidx.core.app.ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        2);
            }
        } else {
            locationHelper.connect();
        }
    }

    // Bearing in degrees from start to end, worked out per quadrant
    private float computeBearing(LatLng start, LatLng end) {
        // Each branch takes atan of dlon/dlat, the angle away from north–south, and places it in
        // its quadrant on a 0–360 compass. For example, from (0,0) to (1,1) gives atan(1) = 45, so
        // 45°. From (1,0) to (0,1) gives 90 − 45 + 90 = 135°.
        double dlat = Math.abs(start.latitude - end.latitude);
        double dlon = Math.abs(start.longitude - end.longitude);
        // Stays -1 only if no branch matches. The four branches together cover every ordering of
        // the coordinates, but NaN coordinates would fail every comparison.
        float degrees = -1;


        if ((start.latitude < end.latitude) && (start.longitude < end.longitude)) {
            degrees = (float) (Math.toDegrees(Math.atan(dlon / dlat)));

        } else if ((start.latitude >= end.latitude) && (start.longitude < end.longitude)) {

            degrees = (float) ((90 - Math.toDegrees(Math.atan(dlon / dlat))) + 90);

        } else if ((start.latitude >= end.latitude) && (start.longitude >= end.longitude)) {

            degrees = (float) (Math.toDegrees(Math.atan(dlon / dlat)) + 180);

        } else if ((start.latitude < end.latitude) && (start.longitude >= end.longitude)) {

            degrees = (float) ((90 - Math.toDegrees(Math.atan(dlon / dlat))) + 270);

        }
        return degrees;
    }

    /**
     * Builds two throwaway Location objects so that Android's distanceTo can work out the distance
     * in metres between two LatLng points.
     */
    private float computeDistance(LatLng start, LatLng end) {
        Location startLocation = new Location("start");
        Location endLocation = new Location("end");
        endLocation.setLatitude(end.latitude);
        endLocation.setLongitude(end.longitude);
        startLocation.setLatitude(start.latitude);
        startLocation.setLongitude(start.longitude);

        return startLocation.distanceTo(endLocation);
    }

    /**
     * The helper reports back through this activity's ApiCallback methods: onConnected,
     * onLocationChanged and the connection failure callbacks.
     */
    private void initLocationHelper() {
        locationHelper = new LocationHelper(this);
        locationHelper.setLocationCallback(this);
    }

    @Override
    protected void onBackNavigation() {
        onBackPressed();
    }

    @Override
    public void onLocationChanged(boolean isEnabled) {
        if (isEnabled) {
            hideLocationDialog();
        } else {
            showLocationDialog();
        }
    }

    @Override
    public void onStatusMessage(String msg, int errorCode) {

    }

    @Override
    public void onPermissionStateChanged(boolean isEnabled) {
        if (isEnabled) {
            hideLocationDialog();
        } else {
            showLocationDialog();
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Requires SessionManager to already hold a current LatLng, because getCurrentLatLng() is
        // dereferenced directly.
        LatLng latLng = new LatLng(SessionManager.getInstance().getCurrentLatLng().latitude,
                SessionManager.getInstance().getCurrentLatLng().longitude);
        // Until this assignment, updateMyLocationMarker returns without doing anything and
        // fetchCurrentLocation skips the camera move.
        this.map = map;
        setupMapSettings();
    }

    @Override
    public void onBackPressed() {
        goToPreviousActivity();
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Continuous updates feed onLocationChanged(Location). The one-off fetch centres the
        // camera straight away and turns on cameraReady.
        locationHelper.startLocationUpdates();
        fetchCurrentLocation();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mapView = (MapView) findViewById(R.id.mapview);
        // The MapView needs its lifecycle methods forwarded: onCreate here, and onResume, onPause
        // and onDestroy in the matching callbacks.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        initLocationHelper();
        progressBar.setProgressTintList(ColorStateList.valueOf(Color.BLACK));
        // Advance the progress bar from a background thread
        new Thread(new Runnable() {
            public void run() {
                // 200 steps of 150 ms each take about 30 seconds. The loop also ends early once
                // onDestroy sets destroyed.
                while (progress < 200 && !destroyed) {
                    progress += 1;
                    // Update the progress bar
                    handler.post(new Runnable() {
                        public void run() {
                            progressBar.setProgress(progress);
                        }
                    });
                    try {
                        // Sleep for 150 milliseconds.
                        // Just to display the progress slowly
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        initToolbar();
        initViews();
        setupExtras();
        // A unique id is created only when the session has none, so the same id is kept on later
        // launches.
        if (TextUtils.isEmpty(session.getUniqueId()))
            session.setUniqueId(AppUtils.generateUniqueId());

        setLocationListener(new LocationListener() {
            @Override
            public void onLocationStateChanged(boolean isEnabled) {
                // The settings-dialog flag stops repeated provider broadcasts from opening
                // overlapping settings checks. fetchCurrentLocation clears the flag again.
                if (!isEnabled && !locationHelper.isSettingsDialogShowing()) {
                    locationHelper.setSettingsDialogShowing(true);
                    // Request code 32 tags this settings check. Both the success path and the
                    // fallback path end in fetchCurrentLocation.
                    locationHelper.checkLocationSettings(ThankYouActivity.this, 32,
                            new OnSuccessListener() {
                                @Override
                                public void onSuccess(Object o) {
                                    fetchCurrentLocation();

                                }
                            }, new LocationHelper.LocationFallbackCallback() {
                                @Override
                                public void onFallback() {
                                    fetchCurrentLocation();

                                }
                            });
                }
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        // This is the same action string as LocationManager.PROVIDERS_CHANGED_ACTION, which the
        // receiver matches.
        intentFilter.addAction("android.location.PROVIDERS_CHANGED");

        PermissionManager permissionManager = PermissionManager.getInstance();
        permissionManager.register(ThankYouActivity.this);
        permissionManager.register(ThankYouActivity.this);
        registerReceiver(locationReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        // Unregisters the receiver registered at the end of onCreate. This balances that single
        // registration.
        unregisterReceiver(locationReceiver);
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        AppLog.log("HOME_FRAGMENT", "GoogleClientLocationChanged");
        // Saves the fix in the fields and the session, so other code can read the newest
        // coordinates.
        lastLocation = location;
        currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        updateMyLocationMarker(currentLatLng);
        session.setLongitude(location.getLongitude());
        session.setLatitude(location.getLatitude());
    }

    private void updateMyLocationMarker(LatLng currentLatLng) {
        // The first fix places the marker directly, and later fixes animate it. Nothing is done
        // until map has been set by onMapReady.
        if (map == null) return;
        if (myLocationMarker == null) {
            // The marker's anchor is set to the centre here, and on every animation frame, so the
            // icon sits centred on the coordinate.
            myLocationMarker = map.addMarker(new MarkerOptions()
                    .position(currentLatLng)
                    .title(getResources().getString(R.string.text_my_location)));
            myLocationMarker.setAnchor(0.5f, 0.5f);
        } else animateMarker(myLocationMarker, currentLatLng, new LatLngInterpolator.Linear());
    }

    @Override
    public void onPause() {
        // Pairs with the connect in onResume. Location updates stop whenever the screen is not in
        // front.
        locationHelper.disconnect();
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant connects in onResume. A denial is remembered, so onResume does not ask again.
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
                && (grantResults.length < 2 || grantResults[1] != PackageManager.PERMISSION_GRANTED)) {
            locationPermissionDenied = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Runs on every resume. It either connects the helper or, if neither permission is held
        // and none was denied here, asks for them.
        requestLocationPermission();

    }

    private void setupMapSettings() {
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    protected void initViews() {
        deliveryCourierImage = (ImageView) findViewById(R.id.delivery_courier);
        courierLayout = (LinearLayout) findViewById(R.id.delvcourier);
        courierPhoneButton = (Button) findViewById(R.id.courierPhone);
        closeCourierButton = (Button) findViewById(R.id.closecurior);
        mapView = (MapView) findViewById(R.id.mapview);
    }

    public void fetchCurrentLocation() {
        locationHelper.getLastLocation(this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // Even a null location is stored in lastLocation, which overwrites any earlier
                // fix.
                lastLocation = location;
                if (lastLocation != null) {
                    currentLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(currentLatLng)
                            .zoom(16f)
                            .build();
                    if (map != null)
                        map.moveCamera(CameraUpdateFactory
                                .newCameraPosition(cameraPosition));
                    // cameraReady ends true after the first marker placement. This lets later
                    // animateMarker frames start camera moves.
                    cameraReady = false;

                    updateMyLocationMarker(currentLatLng);
                    cameraReady = true;
                    locationHelper.setSettingsDialogShowing(false);
                }
                // Cleared whether or not a location came back, so a later provider-off broadcast
                // can start another settings check.
                locationHelper.setSettingsDialogShowing(false);
            }
        });

    }

    public void setLocationListener(LocationListener listener) {
        this.locationListener = listener;
        PermissionManager permissionManager = PermissionManager.getInstance();
        permissionManager.register(this);
        // Hands the permissionReceiver field to the PermissionManager singleton. That field is
        // never assigned in this class.
        permissionManager.setPermissionReceiver(permissionReceiver);
    }

    protected void setupExtras() {

    }

    public class LocationProvidersReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // Only the providers-changed action is handled. The listener gets the current
                // enabled state from AppUtils rather than from the intent's data.
                switch (action) {
                    case LocationManager.PROVIDERS_CHANGED_ACTION:
                        if (locationListener != null)
                            locationListener.onLocationStateChanged(AppUtils.isLocationEnabled(context));
                }
            }
        }
    }

}
