/*
 * Runs the rider's home map, swapping three booking layouts in place as the rider moves from
 * "where to?" to a chosen destination to the ride options. Each resume reads the pickup and
 * destination stored in SessionManager, and a non-empty destination moves the screen straight to
 * the options step. Location fixes come from MainDrawerActivity, are written back to
 * SessionManager, and centre the map only once, when the map first becomes ready. Entering the
 * destination step asks the server for the rider's points, and replies with codes 17 and 67 are
 * handled in onResponse.
 */
package screens;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.renlaro.rider.AddressParser;
import com.renlaro.rider.DestinationSelectionActivity;
import com.renlaro.rider.MainDrawerActivity;
import com.renlaro.rider.R;

import org.json.JSONException;
import org.json.JSONObject;

import fragments.BaseFragment;
import network.ApiRequest;
import recycler.ResponseListener;
import session.SessionManager;
import util.AppLog;
import util.AppUtils;

/**
 * The home map of MainDrawerActivity (tag "MapFragment"): the rider's position on the map and the
 * steps of booking a ride, one layout each: home ("where to?"), the chosen destination with its
 * route, and the ride options. The drawer's back handling walks these steps through the static
 * layouts.
 */
public class TripScreen extends BaseFragment implements ResponseListener, MainDrawerActivity.LocationListener, OnMapReadyCallback {
    /**
     * These are reassigned on every onCreateView, so they always refer to the views of the most
     * recently created screen.
     */
    public static View homeLayout, destinationLayout, optionsLayout;

    /**
     * Set in onResume and cleared in onDestroyView, so it is null while no screen has resumed or
     * after its view is gone.
     */
    private static TripScreen instance;

    public View routePanel;
    /**
     * Becomes true after the first non-null location and is never set back to false here.
     */
    public boolean userLocationReceived;

    private MainDrawerActivity activity;
    private MapView mapView;
    private GoogleMap googleMap;
    private TextView cityText, pickupText, destinationText;

    public static TripScreen getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trip_screen, container, false);
        // The screen must be hosted by MainDrawerActivity, because the cast throws
        // ClassCastException for any other activity.
        activity = (MainDrawerActivity) requireActivity();
        homeLayout = view.findViewById(R.id.llTripHome);
        destinationLayout = view.findViewById(R.id.llTripDestination);
        optionsLayout = view.findViewById(R.id.llTripOptions);
        routePanel = view.findViewById(R.id.llRoutePanel);
        cityText = view.findViewById(R.id.tvTripCity);
        pickupText = view.findViewById(R.id.tvTripPickup);
        destinationText = view.findViewById(R.id.tvTripDestination);
        view.findViewById(R.id.btnWhereTo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, DestinationSelectionActivity.class).putExtra("is_need_stops", false));
            }
        });
        view.findViewById(R.id.btnTripMart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, com.renlaro.rider.mart.HomeActivity.class));
            }
        });
        view.findViewById(R.id.btnTripDelivery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, com.renlaro.rider.mart.DegdegActivity.class));
            }
        });
        view.findViewById(R.id.btnTripBook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openBooking();
            }
        });
        // MapView needs its host's lifecycle calls forwarded (onCreate here, then onResume,
        // onPause and onDestroy below), or the map does not draw.
        mapView = view.findViewById(R.id.tripMapView);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        // Called here as well as in refreshLocation so the city label is filled before the first
        // resume.
        refreshCountryCity();
        return view;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        updateUserLocation(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registered on every resume, so getInstance returns whichever screen resumed last.
        instance = this;
        mapView.onResume();
        activity.tripScreenShown = false;
        // From here on, the activity reports location fixes to onLocationUpdated until
        // onDestroyView unregisters this screen.
        activity.setLocationListener(this);
        refreshLocation();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // A newer screen may already have replaced instance, so only this screen's own
        // registration is cleared.
        if (instance == this) {
            instance = null;
        }
        activity.setLocationListener(null);
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onLocationUpdated(Location location) {
        // Passing false stores the new position without moving the camera, so a rider who panned
        // the map is not pulled back.
        updateUserLocation(false);
    }

    /** Shows the rider's last known position; moveCamera also centres the map on it. */
    public void updateUserLocation(boolean moveCamera) {
        // This is null until the activity has its first fix, and then nothing is stored.
        Location location = MainDrawerActivity.currentLocation;
        if (location == null) {
            return;
        }
        SessionManager.setLatitude(location.getLatitude());
        SessionManager.setLongitude(location.getLongitude());
        // Also stored as the selected point (SessionManager.setLatLng), so the current position
        // becomes the chosen one on every fix.
        SessionManager.setLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
        userLocationReceived = true;
        // googleMap stays null until onMapReady, so fixes that arrive earlier are only saved;
        // onMapReady then centres the map on them.
        if (googleMap != null && moveCamera) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15f));
        }
    }

    public void setHomeMode(boolean home) {
        // Leaving home mode hides the layout and leaves the toolbar as it is; only entering home
        // mode resets the toolbar's back mode.
        homeLayout.setVisibility(home ? View.VISIBLE : View.GONE);
        if (home) {
            activity.setToolbarBackMode(false);
        }
    }

    public void setDestinationMode(boolean destination) {
        destinationLayout.setVisibility(destination ? View.VISIBLE : View.GONE);
        routePanel.setVisibility(destination ? View.VISIBLE : View.GONE);
        activity.navPointsLayout.setVisibility(destination ? View.VISIBLE : View.GONE);
        // Turning destination mode off does not show the home layout, so callers pair it with
        // setHomeMode(true), as handleBackNavigation does.
        if (destination) {
            homeLayout.setVisibility(View.GONE);
            activity.setToolbarBackMode(true);
            // The points are fetched again every time destination mode is entered, including on
            // each resume with a stored destination.
            fetchPoints();
        }
    }

    /** The rider's miles for the points bar; the reply comes back under code 67. */
    private void fetchPoints() {
        JSONObject json = new JSONObject();
        try {
            json.accumulate("user_id", SessionManager.getUserId());
            json.accumulate("token", SessionManager.getSessionToken());
            new ApiRequest(activity, "https://api.ridehail.example/points", json, 67, this, "POST");
        } catch (JSONException e) {
            AppLog.handleException("TripScreen", e);
        }
    }

    public void showOptionsLayout(boolean show) {
        optionsLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** One step back: options, then destination; at home nothing is left to undo. */
    public void handleBackNavigation(boolean closeAll) {
        // With the options visible and closeAll false, one step back only hides the options.
        // Otherwise, for example with closeAll true, the screen goes straight back to home.
        if (optionsLayout.getVisibility() == View.VISIBLE && !closeAll) {
            showOptionsLayout(false);
        } else {
            showOptionsLayout(false);
            setDestinationMode(false);
            setHomeMode(true);
        }
    }

    /** Shows the pickup and destination stored by the destination screens. */
    public void refreshLocation() {
        String pickup = SessionManager.getPickupDisplayAddress();
        String destination = SessionManager.getDestinationDisplayAddress();
        pickupText.setText(pickup);
        destinationText.setText(destination);
        // An empty destination leaves the layouts as they are, so clearing the destination
        // elsewhere does not by itself bring back the home layout.
        if (!TextUtils.isEmpty(destination)) {
            setDestinationMode(true);
            showOptionsLayout(true);
        }
        refreshCountryCity();
    }

    /** Shows the city and country the rider is in. */
    public void refreshCountryCity() {
        String city = SessionManager.getCityName();
        String country = SessionManager.getCountryName();
        // City "Addis Ababa" with country "Ethiopia" shows "Addis Ababa, Ethiopia"; with no
        // country it shows "Addis Ababa".
        cityText.setText(TextUtils.isEmpty(country) ? city : city + ", " + country);
    }

    /**
     * The trip-status poll (code 17) while the map is shown: an active trip hands over to the provider check.
     * The points reply (code 67) fills the points bar.
     */
    @Override
    public void onResponse(String response, int requestCode) {
        // isAdded guards against replies that arrive after the screen has left its activity. For
        // code 17, the provider check starts only when parseTripStatus returns true.
        if (requestCode == 17 && !TextUtils.isEmpty(response) && isAdded() && AddressParser.parseTripStatus(response)) {
            activity.fetchProviderInfo(activity);
        } else if (requestCode == 67 && !TextUtils.isEmpty(response) && isAdded()) {
            try {
                // A reply without a numeric "point" throws JSONException, which is logged, and the
                // points bar keeps its old text.
                activity.userPointsText.setText(AppUtils.formatNumber(new JSONObject(response).getDouble("point")));
            } catch (JSONException e) {
                AppLog.handleException("TripScreen", e);
            }
        }
    }
}
