package util;

import android.app.Activity;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * The device's location through the fused location provider. connect() reads the last known
 * location and then tells the callback onConnected; startLocationUpdates() connects first when
 * needed and then reports each new location to onLocationChanged. Both may be called again while
 * connected: nothing is started twice.
 */
public class LocationHelper {

    private static final String TAG = "LocationHelper";
    private static final long UPDATE_INTERVAL = 5000;
    private static final long FASTEST_UPDATE_INTERVAL = 2000;

    /** What a screen is told about the location client. */
    public interface ApiCallback {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);

        void onConnectionFailed(ConnectionResult connectionResult);

        void onLocationChanged(Location location);
    }

    /** Run when the location settings cannot be turned on from the app. */
    public interface LocationFallbackCallback {
        void onFallback();
    }

    private final Activity activity;
    private final FusedLocationProviderClient client;
    private LocationRequest locationRequest;
    private ApiCallback callback;
    private Location lastLocation;
    private boolean connected;
    private boolean connecting;
    private boolean updatesWanted;
    private boolean updating;
    private boolean settingsDialogShowing;

    private final LocationCallback updateCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            Location location = result.getLastLocation();
            if (location != null) {
                lastLocation = location;
                if (callback != null) {
                    callback.onLocationChanged(location);
                }
            }
        }
    };

    public LocationHelper(Activity activity) {
        this.activity = activity;
        this.client = LocationServices.getFusedLocationProviderClient(activity);
        createLocationRequest();
    }

    public void setLocationCallback(ApiCallback callback) {
        this.callback = callback;
    }

    /** A new request for frequent, accurate locations (after the location permission was granted). */
    public void createLocationRequest() {
        locationRequest = LocationRequest.create()
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_UPDATE_INTERVAL)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    public void connect() {
        if (connected || connecting) {
            return;
        }
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (status != ConnectionResult.SUCCESS) {
            if (callback != null) {
                callback.onConnectionFailed(new ConnectionResult(status));
            }
            return;
        }
        connecting = true;
        try {
            client.getLastLocation()
                    .addOnSuccessListener(activity, location -> {
                        if (location != null) {
                            lastLocation = location;
                        }
                        if (connecting) {
                            onClientConnected();
                        }
                    })
                    .addOnFailureListener(activity, e -> {
                        if (connecting) {
                            onClientFailed(e);
                        }
                    });
        } catch (SecurityException e) {
            onClientFailed(e);
        }
    }

    private void onClientConnected() {
        connecting = false;
        connected = true;
        if (updatesWanted) {
            requestUpdates();
        }
        if (callback != null) {
            callback.onConnected(null);
        }
    }

    private void onClientFailed(Exception e) {
        Log.w(TAG, e);
        connecting = false;
        if (callback != null) {
            callback.onConnectionFailed(new ConnectionResult(ConnectionResult.INTERNAL_ERROR));
        }
    }

    public void disconnect() {
        stopLocationUpdates();
        connected = false;
        connecting = false;
    }

    /** The last location known, or null before the first one. */
    public Location getLastLocation() {
        return lastLocation;
    }

    /** Asks the provider for its last location now and hands it (possibly null) to the listener. */
    public void getLastLocation(Activity activity, OnSuccessListener<Location> listener) {
        try {
            client.getLastLocation().addOnSuccessListener(activity, location -> {
                if (location != null) {
                    lastLocation = location;
                }
                listener.onSuccess(location);
            }).addOnFailureListener(activity, e -> {
                Log.w(TAG, e);
                listener.onSuccess(null);
            });
        } catch (SecurityException e) {
            Log.w(TAG, e);
            listener.onSuccess(null);
        }
    }

    public void startLocationUpdates() {
        updatesWanted = true;
        if (!connected) {
            connect();
        } else {
            requestUpdates();
        }
    }

    private void requestUpdates() {
        if (updating) {
            return;
        }
        try {
            client.requestLocationUpdates(locationRequest, updateCallback, Looper.getMainLooper());
            updating = true;
        } catch (SecurityException e) {
            Log.w(TAG, e);
        }
    }

    public void stopLocationUpdates() {
        updatesWanted = false;
        if (updating) {
            updating = false;
            try {
                client.removeLocationUpdates(updateCallback);
            } catch (RuntimeException e) {
                // no Play services on this device
                Log.w(TAG, e);
            }
        }
    }

    /** Whether the "turn on location" question is on screen, so it is not asked twice. */
    public boolean isSettingsDialogShowing() {
        return settingsDialogShowing;
    }

    public void setSettingsDialogShowing(boolean showing) {
        this.settingsDialogShowing = showing;
    }

    /**
     * Checks that the location settings allow this helper's request. When they do, onEnabled
     * runs; when the user can turn them on, the system asks them and the answer comes back to
     * the activity's onActivityResult with requestCode; otherwise the fallback runs.
     */
    public void checkLocationSettings(Activity activity, int requestCode, OnSuccessListener<LocationSettingsResponse> onEnabled, LocationFallbackCallback fallback) {
        LocationSettingsRequest request = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .setAlwaysShow(true)
                .build();
        try {
            LocationServices.getSettingsClient(activity).checkLocationSettings(request)
                    .addOnSuccessListener(activity, onEnabled)
                    .addOnFailureListener(activity, e -> {
                        if (e instanceof ResolvableApiException) {
                            try {
                                ((ResolvableApiException) e).startResolutionForResult(activity, requestCode);
                                return;
                            } catch (IntentSender.SendIntentException sendException) {
                                Log.w(TAG, sendException);
                            }
                        }
                        fallback.onFallback();
                    });
        } catch (RuntimeException e) {
            // no settings client on this device
            Log.w(TAG, e);
            fallback.onFallback();
        }
    }
}
