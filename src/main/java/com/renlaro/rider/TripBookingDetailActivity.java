/*
 * Shows one pre-booked trip held in the shared Trip instance as text fields plus a map with source
 * and destination markers, and lets the rider cancel it or call the call centre. onCreate binds
 * the views, wires the cancel and call actions, and starts the asynchronous map load. onMapReady
 * stores the map, sets its UI options and fills the text fields. The markers and camera fit wait
 * for the map-loaded callback. A cancel goes through cancelTrip with the trip id; its reply
 * reaches onResponse under tag 38, where a success flag closes the screen and anything else shows
 * an error toast.
 */
package com.renlaro.rider;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaro.rider.components.CustomEventMapView;
import com.renlaro.rider.components.MyFontTextView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import session.Trip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import util.AppLog;
import util.AppUtils;
import session.SessionManager;

public class TripBookingDetailActivity
        extends BaseActivity implements OnMapReadyCallback {

    private CustomEventMapView mapView;
    private GoogleMap mapController;
    private TextView fareSrcView,
    		fareDestView, historyDateView, createTimeView,
    		companyNameView, serviceTypeView;
    private LinearLayout callCompanyLayout;
    private ArrayList<LatLng> routePoints;
    private ImageView callCompanyIcon;
    /**
     * Every displayed value is read from this object, so the screen reflects whatever
     * Trip.getInstance returned when the activity was constructed.
     */
    Trip trip;

    public TripBookingDetailActivity() {
        new Trip();
        trip = Trip.getInstance();
    }
    
    /**
     * Steps run in order inside one try, so the first failure stops the rest. For example, a null
     * destination address makes trim throw after the service type is set, and the source and
     * created time stay unset; the exception is only logged. Created date and time are joined as
     * "date, time".
     */
    private void showTripDetails() {
    	try {
            serviceTypeView.setText(trip.getServiceType());
    		fareDestView.setText(trip.getDestinationAddress().trim());
    		fareSrcView.setText(trip.getSourceAddress().trim());
    		createTimeView.setText(String.format("%s, %s", trip.getCreatedDate(), trip.getCreatedTime()));
    	} catch (Exception e) {
    		AppLog.handleException("HistoryDetailActivity", e);
    	}
    }

    /**
     * Expects a JSON body with a boolean "success". True leaves the screen through
     * goToPreviousActivity; false shows a toast built from the "error_code" string. Malformed JSON
     * or a missing key throws JSONException, which is logged, and the screen stays open.
     */
    private void handleCancelResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.getBoolean("success")) {
                goToPreviousActivity();
            } else {
                AppUtils.showErrorToast(object.getString("error_code"), this);
            }
        } catch (JSONException e) {
            AppLog.handleException("BookingActivity", e);
        }
    }

    /**
     * The same two coordinates are both marked and appended to routePoints, which is never
     * cleared. A second call would append duplicates, but the bounds and camera result would not
     * change.
     */
    private void addRouteMarkers() {
        mapController.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.source_dot_new)).position(trip.getSourceLatLng()));
        mapController.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.dest_dot_new)).position(trip.getDestinationLatLng()));
        routePoints.add(trip.getSourceLatLng());
        routePoints.add(trip.getDestinationLatLng());
        zoomToRoute(routePoints);
    }

    /**
     * The text fields are filled here, so they stay empty until the map is ready.
     */
    private void configureMap() {
        mapController.getUiSettings().setMyLocationButtonEnabled(true);
        mapController.getUiSettings().setMapToolbarEnabled(false);
        mapController.getUiSettings().setCompassEnabled(false);
        mapController.getUiSettings().setZoomControlsEnabled(false);
        mapController.setMapType(1);

        showTripDetails();
    }

    /**
     * Returns without moving the camera if the map is not ready or there are no points. Otherwise
     * it builds the smallest bounds holding every point and fits them with 60 px of padding. Any
     * exception, such as a bounds update issued before the map has a size, is swallowed and the
     * camera stays where it was.
     */
    public void zoomToRoute(List<LatLng> mMarkerPoints) {
        try {
            if (mapController == null || mMarkerPoints == null || mMarkerPoints.isEmpty()) return;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng point : mMarkerPoints) {
                builder.include(point);
            }
            final LatLngBounds bounds = builder.build();
            mapController.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 60));
        } catch (Exception e) {
        }

    }
    
    @Override
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    /**
     * Only tag 38, the cancel reply, is handled; empty bodies and other tags are dropped.
     */
    @Override
    public void onResponse(String response, int statusCode) {
        if (TextUtils.isEmpty(response)) return;
        if (statusCode == 38) {
            AppLog.log("CANCEL_SCHEDULED_TRIP", response);
            handleCancelResponse(response);
        }
    }
    
    @Override
    public void setProgressVisible(boolean isRefreshing) {
        if (isRefreshing) {
            showProgressView();
        } else {
            hideProgressView();
        }
    }

    @Override
    public void onDeclined() {
        handleDeclined();
    }

    @Override
    public void onApproved() {
        handleApproved();
    }

    @Override
    public void onMapReady(GoogleMap controller) {
        // Stored first because configureMap and the later zoomToRoute read the field rather than
        // the parameter.
        mapController = controller;
        AppLog.log("MapFragment", "GoogleMapReady");
        configureMap();
        // Markers and the bounds camera update are deferred until the map has finished loading,
        // when its size is known.
        controller.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                addRouteMarkers();
            }
        });
        mapController.clear();
    }
    
    
    @Override
    public void onBackNavigation() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * The company name, icon and their layout all open the dialer. ACTION_DIAL only pre-fills the
     * number from SessionManager and does not place the call.
     */
    @Override
    public void onClick(View v) {
    	int id = v.getId();
    	if (id == R.id.ivCallCompany || id == R.id.llCallCompany
    			|| id == R.id.tvCompanyName) {
		    Intent i = new Intent(Intent.ACTION_DIAL);
	        i.setData(Uri.parse("tel:"+SessionManager.getCallCenterNumber()));
	        startActivity(i);
		}
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_booking_detail);        
        routePoints = new ArrayList<>();
        mapView = findViewById(R.id.ceHistory_mapview);
        // MapView needs the saved state forwarded before the async map request, and every later
        // lifecycle callback forwarded too.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);        
        
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_Preorder_detail));        
        fareDestView = (TextView)findViewById(R.id.tvFareDest);
      	createTimeView = (MyFontTextView)findViewById(R.id.tvHistoryTripCreateTime);
        fareSrcView = (TextView)findViewById(R.id.tvFareSrc);
        historyDateView = (MyFontTextView)findViewById(R.id.tvHistoryDetailDate);
        
        // The toolbar's right action cancels this trip; the reply arrives in onResponse.
        setRightAction(getResources().getString(R.string.text_cancel), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelTrip(TripBookingDetailActivity.this, trip.getTripId());
			}
		});
        serviceTypeView =  (TextView)findViewById(R.id.tvServiceType);
        callCompanyLayout = (LinearLayout)findViewById(R.id.llCallCompany);
        companyNameView = (TextView)findViewById(R.id.tvCompanyName);
        callCompanyIcon = (ImageView)findViewById(R.id.ivCallCompany);
        
   
        callCompanyLayout.setOnClickListener(this);
        companyNameView.setOnClickListener(this);
        callCompanyIcon.setOnClickListener(this);
       
    }

    @Override
    protected void onDestroy() {
        // The map view is torn down before the activity's own destroy runs.
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Registered again on each resume, so approval callbacks reach this screen whenever it is
        // in front.
        registerApprovalListener(TripBookingDetailActivity.this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The map writes its state into the same bundle before the superclass saves the rest.
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }
}
