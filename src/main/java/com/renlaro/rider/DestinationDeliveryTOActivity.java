/*
 * Lets the user choose a destination and delivery point, either by picking an autocomplete
 * suggestion or by panning the map under a fixed pin. A lookup of the device's current coordinates
 * starts on create. Each time the camera settles, its centre is reverse geocoded, using the
 * platform Geocoder when present and otherwise a web geocoding request whose reply comes back
 * through onResponse. The resulting text is held as a pending address until confirmPickup commits
 * it, together with selectedLatLng and the locality, country and admin area fields, to the
 * session. A picked suggestion writes its coordinates to the session's three location slots and
 * finishes with result 1. The drag touch listener and the camera-idle listener coordinate through
 * the static dragging flag.
 */
package com.renlaro.rider;

import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renlaro.rider.components.CustomEventMapView;
import com.renlaro.rider.components.MyFontAutocompleteView;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontTextView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.libraries.places.api.model.RectangularBounds;

import adapter.PlacesAutocompleteAdapter;
import network.ApiRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import screens.TripScreen;
import session.SessionManager;
import util.AppLog;
import util.AppUtils;
import util.LocationHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

public class DestinationDeliveryTOActivity extends BaseActivity implements LocationHelper.ApiCallback,
        OnMapReadyCallback {


    private CustomEventMapView mapView;
    private ImageView currentLocationButton, clearPickupButton;
    private FrameLayout dragLocationFrame;
    private LinearLayout pickupLayout;
    private ImageView dragPinImage, backButton;
    private MyFontButton confirmButton;
    private LocationHelper locationHelper;
    private String locality, country, adminArea;
    private Typeface typeface;
    private MyFontTextView pickupAddressText;
    private MyFontAutocompleteView pickupAutoComplete;
    /**
     * True only until the first reverse-geocode result arrives after initPickupFromCurrent. That
     * first result is written straight into the session, and later results are held in
     * pendingAddress.
     */
    private boolean usingCurrentLocation;
    private GoogleMap googleMap;
    private CameraPosition cameraPosition;
    /**
     * Map camera target for moveCameraToLocation. onConnected may overwrite it with the session's
     * saved coordinates.
     */
    private Location lastLocation;
    /**
     * Static, so it is shared by every instance of this activity. The touch listener sets it and
     * the camera-idle listener reads it.
     */
    private static boolean dragging;
    private PlacesAutocompleteAdapter placesAdapter;
    /**
     * Map centre from the last camera-idle event, or the session's coordinates from onConnected.
     * confirmPickup commits it to the session.
     */
    private LatLng selectedLatLng;
    private LinearLayout pickupAddressLayout;
    /**
     * Address text from the map pin that is waiting for confirmation. An empty value means nothing
     * is pending, and confirmPickup clears it after committing.
     */
    private String pendingAddress = "";

    /**
     * Reverse geocodes one LatLng with the platform Geocoder on a background thread, then updates
     * the pickup text and the session on the UI thread.
     */
    private class ReverseGeocodeTask extends AsyncTask<LatLng, Integer, Address> {
        @Override
        protected Address doInBackground(LatLng... param){

            // Results are requested in an en-US locale, so address text comes back in English
            // whatever the device language is.
            Geocoder geocoder1 = new Geocoder(getBaseContext(), new Locale("en", "US"));
            LatLng latLng = param[0];
            try {
                // Asks for at most one match. An empty list and any thrown exception both end in a
                // null result, which onPostExecute ignores.
                List<Address> addresses = geocoder1.getFromLocation(latLng.latitude, latLng.longitude,1);
                if (addresses != null && !addresses.isEmpty()){
                    return addresses.get(0);
                }
            }catch (Exception e){
                AppLog.handleException("MapFragment", e);
            }
            return null;
        }


        @Override
        protected void onPostExecute(Address address) {
            super.onPostExecute(address);
            StringBuilder result=new StringBuilder();
            if (address != null) {
                AppLog.log("PickUp_ADDRESS_2", address.toString());
                if (address.getMaxAddressLineIndex() > 0) {
                    int index = address.getMaxAddressLineIndex();
                    for (int i = 0; i < index; i++) {
                        result.append(address.getAddressLine(i));
                        result.append(",");
                        result.append("\n");
                    }
                    result.append(address.getCountryName());
                } else {
                    result.append(address.getAddressLine(0));
                }

                // Removes the literal "null" that StringBuilder writes for missing lines or
                // country, and the "Unnamed" placeholder text.
                String replace_text_address = result.toString().replace(",null", "").replace("null", "").replace("Unnamed", "");



                if (!TextUtils.isEmpty(replace_text_address)) {
                    // The first result after start commits at once and clears the flag. Later
                    // map-driven results only fill the label and the locality fields until the
                    // user confirms.
                    if (usingCurrentLocation) {
                        setPickupAddress(replace_text_address);
                        usingCurrentLocation = false;
                    } else {
                        pendingAddress = replace_text_address;
                        pickupAddressText.setText(pendingAddress);
                        applyAddress(address);
                    }
                }

                // store the country code;
                SessionManager.getInstance().setCountryCode(address.getCountryCode());
            }
        }
    }



    /**
     * Geocodes the typed suggestion text with the platform Geocoder, used when the adapter offers
     * no coordinates for it. On success it commits the location and finishes; on failure it falls
     * back to the web geocoding request.
     */
    private class GeocodeQueryTask extends AsyncTask<String, Integer, Address> {
        String query = "";

        @Override
        protected Address doInBackground(String... param){

            Geocoder geocoder1 = new Geocoder(getApplicationContext(), new Locale("en", "US"));

            try {

                // Only the first match is used, and only an IOException is caught here.
                List<Address> addresses = geocoder1.getFromLocationName(param[0], 1);
                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);
                    double gpsLat = address.getLatitude();
                    double gpsLong = address.getLongitude();
                    String add_locality = "";
                    String add_country = "";
                    if (session.isAddressSplitEnabled() == true) {
                        if (!(param[0].split(",")[param[0].split(",").length - 1]).isEmpty()) {
                            add_country = param[0].split(",")[param[0].split(",").length - 1];
                        }
                        if (param[0].split(",").length > 1 && !(param[0].split(",")[param[0].split(",").length - 2]).isEmpty()) {
                            add_locality = param[0].split(",")[param[0].split(",").length - 2];
                        }
                    }
                    query = param[0];
                    return addresses.get(0);

                }
            } catch (IOException e1) {
                AppLog.handleException("MapFragment", e1);
            }

            return null;

        }


        @Override
        protected void onPostExecute(Address address) {
            super.onPostExecute(address);
            // Concatenation with "" logs "null" rather than throwing when no address was found.
            AppLog.log("VALID_ADDRESS2", "" + address);
            StringBuilder result = new StringBuilder();
            if (address != null) {

                LatLng latLng = new LatLng(address.getLatitude(), address.getLongitude());

                AppLog.log("AUTO_PICKUP", "" + address.getCountryCode());
                // The same coordinates go into the general, destination and delivery slots of the
                // session.
                session.setLatLng(latLng);
                session.setDestinationLatLng(latLng);
                session.setDeliveryLatLng(latLng);
                if (address.getMaxAddressLineIndex() > 0) {
                    int index = address.getMaxAddressLineIndex();
                    for (int i = 0; i < index; i++) {
                        result.append(address.getAddressLine(i));
                        result.append(",");
                        result.append("\n");
                    }
                    result.append(address.getCountryName());
                } else {
                    result.append(address.getAddressLine(0));
                }
                String replace_text_address = result.toString().replace(",null", "").replace("null", "").replace("Unnamed", "");

                AppLog.log("VALID_ADDRESS", replace_text_address.toString());

                // get the info of the address

                adminArea = address.getSubAdminArea();
                country = address.getCountryName();
                // Locality falls back from locality to sub-admin area, then admin area, then
                // country name. Admin area prefers the sub-admin area and otherwise the admin
                // area. For example, with locality null and sub-admin area "North", both locality
                // and adminArea become "North".
                if (address.getLocality() != null) {
                    locality = address.getLocality();
                } else if (address.getSubAdminArea() != null) {
                    locality = address.getSubAdminArea();
                } else if (address.getAdminArea() != null) {
                    locality = address.getAdminArea();
                } else {
                    locality = country;
                }
                if (adminArea == null)
                    adminArea = address.getAdminArea();


                storeLocationDetails(locality, country, adminArea);

                // store the country code;
                SessionManager.getInstance().setCountryCode(address.getCountryCode());
                // The progress dialog shown by the suggestion click is closed only on this path.
                // On the null path the dialog stays up while the web request runs.
                AppUtils.removeProgressDialog();
                // Result code 1 goes to the caller before the activity closes through
                // onBackPressed.
                finishWithResult(1);
            } else {
                AppLog.log("AUTO_PICKUP", "Else");
                AppUtils.showProgressDialog(DestinationDeliveryTOActivity.this, "", false, null);
                // The typed text is URL-encoded and sent as request 54, which onResponse passes to
                // parseGeocodeResponse.
                geocodeAddress(AppUtils.encodeUrl(pickupAutoComplete.getText().toString()));
            }

            // Re-arms the flag for the configured autocomplete type, so the next suggestion click
            // takes that type's fast path again.
            if (session.getAutocompleteType() == 1) {
                AppUtils.isAutocompleteTypeOne = Boolean.TRUE;
            } else if (session.getAutocompleteType() == 2) {
                AppUtils.isAutocompleteTypeTwo = Boolean.TRUE;
            }
        }
    }


    /**
     * Setup order matters here. initViews must run before mapView.onCreate, mapView.onCreate must
     * run before getMapAsync, and the initial reverse geocode needs pickupAddressText to exist.
     * The autocomplete type flags are armed from the session so that suggestion clicks can use the
     * adapter's coordinates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destination_delivery_toactivity);

        if (session.getAutocompleteType() == 1) {
            AppUtils.isAutocompleteTypeOne = Boolean.TRUE;
        } else if (session.getAutocompleteType() == 2) {

            AppUtils.isAutocompleteTypeTwo = Boolean.TRUE;
        }
        locationHelper = new LocationHelper(this);
        locationHelper.setLocationCallback(this);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto_Bold.ttf");
        initViews();
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        setupDragListener();
        initPickupFromCurrent();
        pickupAutoComplete.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Focus toggles the clear button and switches the input background between its
                // focused and normal drawables.
                if (b) {
                    clearPickupButton.setVisibility(View.VISIBLE);
                    pickupAddressLayout.setBackgroundResource(R.drawable.auto_complete_dest_focused);
                } else {
                    clearPickupButton.setVisibility(View.GONE);
                    pickupAddressLayout.setBackgroundResource(R.drawable.bg_edittext_icon);
                }
            }
        });
        // Puts the cursor after any existing text.
        pickupAutoComplete.setSelection(pickupAutoComplete.getText().length());


    }


    /**
     * Looks up every view and registers this activity as the click handler for the back,
     * current-location, clear, address-text and confirm views. onClick dispatches on the view id.
     */
    private void initViews() {
        mapView = (CustomEventMapView) findViewById(R.id.destinationMapView);
        pickupAutoComplete = (MyFontAutocompleteView) findViewById(R.id.acPickupLocation);
        clearPickupButton = (ImageView) findViewById(R.id.ivClearPickUpTextMap);
        backButton = (ImageView) findViewById(R.id.ivback);
        currentLocationButton = (ImageView) findViewById(R.id.ivCurrentLocation);
        dragLocationFrame = (FrameLayout) findViewById(R.id.frameDragLocation);
        pickupLayout = (LinearLayout) findViewById(R.id.llPickup);
        pickupAddressText = (MyFontTextView) findViewById(R.id.tvPickupAddress);
        dragPinImage = (ImageView) findViewById(R.id.ivDragPin);
        confirmButton = (MyFontButton) findViewById(R.id.btnConfirmAddress);
        pickupAutoComplete.setTypeface(this.typeface);
        clearPickupButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        currentLocationButton.setOnClickListener(this);
        pickupAddressText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        pickupAddressLayout = (LinearLayout) findViewById(R.id.llPickupAddress);
    }


    /**
     * Does nothing until both the map and a location exist. It is called from both onMapReady and
     * onConnected, so whichever arrives second actually moves the camera, at zoom 17.
     */
    private void moveCameraToLocation() {
        if (lastLocation != null && googleMap != null) {
            LatLng myLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            cameraPosition = new CameraPosition.Builder().target(myLatLng).zoom(17).build();
            this.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Parses a web geocoding reply (request 91). A missing formatted_address, lat or lng throws
     * here; the catch below logs it, closes the progress dialog and shows a message.
     */
    private void parseGeocodeResponse(String textResponse) {

        // Unlike ReverseGeocodeTask, this path stores city, country and admin area in the session
        // before checking usingCurrentLocation, so the session is updated even while the text is
        // only pending.
        try {

            HashMap addressMap = AddressParser.parseGeocode(textResponse);

            if (addressMap != null) {
                String formatAddress = addressMap.get("formatted_address").toString();
                double d = Double.parseDouble(addressMap.get("lat").toString());
                double d1 = Double.parseDouble(addressMap.get("lng").toString());
                LatLng latLng = new LatLng(d, d1);
                if (!formatAddress.isEmpty()) {

                    locality = String.valueOf(addressMap.get("locality"));
                    country = String.valueOf(addressMap.get("country"));
                    adminArea = String.valueOf(addressMap.get("administrative_area_level_1"));
                    storeLocationDetails(locality, country, adminArea);
                    AppUtils.removeProgressDialog();
                    if (!TextUtils.isEmpty(formatAddress)) {
                        if (usingCurrentLocation) {
                            setPickupAddress(formatAddress);
                            usingCurrentLocation = false;
                        } else {
                            pendingAddress = formatAddress;
                            pickupAddressText.setText(pendingAddress);
                            adminArea = String.valueOf(addressMap.get("administrative_area_level_1"));
                            country = String.valueOf(addressMap.get("country"));
                            locality = String.valueOf(addressMap.get("locality"));
                        }
                    }

                    // Writes the session's own country code back to it. This reply does not supply
                    // a code.
                    SessionManager.getInstance().setCountryCode(session.getCountryCode());
                } else {
                    AppUtils.showToast("Can't get location please give valid location.", this);
                }

            }
        } catch (RuntimeException e) {
            AppLog.handleException("MapFragment", e);
            AppUtils.removeProgressDialog();
            AppUtils.showToast("Can't get location please give valid location.", this);
        }
    }


    /**
     * Static because it writes the static dragging field.
     */
    private static void setDragging(boolean isDragging) {
        dragging = isDragging;
    }


    /**
     * The formatted text is written both as the session address and as its display text.
     * confirmPickup later checks the session address to decide whether to finish.
     */
    private void setPickupAddress(String address) {
        session.setAddress(AppUtils.formatAddress(address));
        session.setAddressText(AppUtils.formatAddress(address));
        pickupAddressText.setText(session.getAddressText());
    }


    /**
     * Builds the autocomplete adapter once location services connect, so the adapter can be biased
     * by the helper's last location. If the session already holds coordinates, they replace
     * lastLocation and the camera moves there.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        locationHelper.connect();
        lastLocation = locationHelper.getLastLocation();
        placesAdapter = new PlacesAutocompleteAdapter(this);
        setupAutocomplete();
        showPlacesBounds(SessionManager.getInstance().getCountryCode());
        if (session.getLatLng() != null) {
            selectedLatLng = session.getLatLng();
            if (lastLocation == null) {
                // A bare Location is created only to carry the session's latitude and longitude
                // for moveCameraToLocation.
                lastLocation = new Location("");
            }
            lastLocation.setLatitude(selectedLatLng.latitude);
            lastLocation.setLongitude(selectedLatLng.longitude);
            moveCameraToLocation();
        }

    }

    /**
     * The parameter holds a country code that restricts suggestions. The bounds use the same point
     * for both corners, giving a zero-area rectangle at the last known position. Any exception is
     * swallowed, so a failure leaves the adapter unbiased.
     */
    private void showPlacesBounds(String query) {
        try {
            if (placesAdapter != null) {
                Location helperLocation = locationHelper.getLastLocation();
                if (helperLocation != null) {
                    LatLng latLng = new LatLng(helperLocation.getLatitude(), helperLocation.getLongitude());
                    RectangularBounds bounds = RectangularBounds.newInstance(latLng, latLng);
                    placesAdapter.setBounds(bounds);
                }
                placesAdapter.setCountry(query);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shows the session's saved address text, then reverse geocodes the session's current
     * coordinates with usingCurrentLocation set. The result therefore overwrites the session
     * address directly.
     */
    private void initPickupFromCurrent() {
        pickupAddressText.setText(session.getAddressText());
        pickupAutoComplete.setSelection(pickupAutoComplete.getText().length());
        pickupAutoComplete.requestFocus();
        usingCurrentLocation = true;
        if (Geocoder.isPresent()) {
            // Each lookup gets its own single-thread executor, so it is not queued behind other
            // AsyncTasks on the default serial executor.
            new ReverseGeocodeTask().executeOnExecutor(Executors.newSingleThreadExecutor(), session.getCurrentLatLng());
        } else {
            reverseGeocode(session.getCurrentLatLng());
        }
    }

    private void setupMap() {
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.setMapType(1);
        // Marker clicks are always consumed
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            // Returning true stops the map's default marker handling, such as opening an info
            // window or centring on the marker.
            boolean handled = true;

            @Override
            public boolean onMarkerClick(Marker marker) {
                return handled;
            }
        });

        // Reverse geocode the map center once the camera settles, unless the pin is being dragged
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                if (!dragging) {
                    selectedLatLng = googleMap.getCameraPosition().target;
                    if (Geocoder.isPresent()) {
                        new ReverseGeocodeTask().executeOnExecutor(Executors.newSingleThreadExecutor(), selectedLatLng);
                    } else {
                        reverseGeocode(selectedLatLng);
                    }
                }
                // Cleared after every idle event, so the next settle after a drag is geocoded even
                // if ACTION_UP was never seen.
                setDragging(false);
            }
        });
    }

    /**
     * Pushes the three place fields into the session. If a TripScreen instance exists, it is told
     * to refresh its location display.
     */
    private void storeLocationDetails(String locality, String country, String adminArea) {
        AppLog.log("COUNTRY", country);
        session.setCity(locality);
        session.setCountry(country);
        session.setAdminArea(adminArea);
        if (TripScreen.getInstance() != null)
            TripScreen.getInstance().refreshLocation();
    }

    /**
     * Fills only the activity fields, using the same locality and admin-area fallback as
     * GeocodeQueryTask. The session is not touched until confirmPickup. A null address changes
     * nothing.
     */
    private void applyAddress(Address address) {
        if (address != null) {
            AppLog.log("VALID_ADDRESS", address.toString());
            adminArea = address.getSubAdminArea();
            country = address.getCountryName();

            if (address.getLocality() != null) {
                locality = address.getLocality();
            } else if (address.getSubAdminArea() != null) {
                locality = address.getSubAdminArea();
            } else if (address.getAdminArea() != null) {
                locality = address.getAdminArea();
            } else {
                locality = country;
            }
            if (adminArea == null)
                adminArea = address.getAdminArea();

            AppLog.log("MapFragment", "countryName= " + country);
            AppLog.log("MapFragment", "cityName= " + locality);
        }

    }

    /**
     * Web fallback for reverse geocoding when the platform Geocoder is absent. The reply is
     * handled in onResponse as request 91, and any exception while building the request is
     * swallowed.
     */
    private void reverseGeocode(LatLng latLng) {
        try {
            String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latLng.latitude + "," + latLng.longitude + "&key=" + session.getGoogleApiKey();
            new ApiRequest(DestinationDeliveryTOActivity.this, url, null, 91, DestinationDeliveryTOActivity.this, "GET");

        } catch (Exception e) {
        }
    }

    /**
     * The caller must pass an already URL-encoded query. A progress dialog stays up until
     * parseGeocodeResponse closes it.
     */
    private void geocodeAddress(String query) {

        String url = "https://maps.googleapis.com/maps/api/geocode/json?address=" + query + "&key=" + session.getGoogleApiKey();
        new ApiRequest(DestinationDeliveryTOActivity.this, url, null, 54, DestinationDeliveryTOActivity.this, "GET");
        AppUtils.showProgressDialog(this, "", false, null);
    }

    /**
     * The result is set before onBackPressed finishes the activity, so the caller receives it.
     */
    private void finishWithResult(int resultCode) {
        hideKeyboard();
        setResult(resultCode);
        onBackPressed();
    }

    /**
     * Commits a pending map address, if there is one, then finishes whenever the session holds an
     * address, including one committed earlier. The toast appears only when there is neither an
     * address nor coordinates. An empty address with coordinates set does nothing.
     */
    private void confirmPickup() {
        if (!TextUtils.isEmpty(pendingAddress)) {
            setPickupAddress(pendingAddress);
            session.setLatLng(selectedLatLng);
            session.setDestinationLatLng(selectedLatLng);
            session.setDeliveryLatLng(selectedLatLng);
            storeLocationDetails(locality, country, adminArea);
            pendingAddress = "";
        }
        if (!TextUtils.isEmpty(session.getAddress())) {
            finishWithResult(1);

        } else if (TextUtils.isEmpty(session.getAddress()) && session.getLatLng() == null) {
            AppUtils.showToast(getResources().getString(R.string.msg_plz_select_pic_up_add), this);
        }
    }

    /**
     * Uses the autocomplete view's window token, so it works whichever view currently has focus.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(pickupAutoComplete.getWindowToken(), 0);
    }

    /**
     * A suggestion click saves the text as the session address and then resolves its coordinates.
     * With type 1 they come from the adapter's "lat,lng" string, with type 2 from the clicked
     * row's hidden tvPlaceLatLng text, and otherwise or when empty from GeocodeQueryTask.
     */
    private void setupAutocomplete() {
        pickupAutoComplete.setAdapter(placesAdapter);
        pickupAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                setPickupAddress(pickupAutoComplete.getText().toString());
                pickupAutoComplete.setSelection(pickupAutoComplete.getText().length());
                AppUtils.showProgressDialog(DestinationDeliveryTOActivity.this, "", false, null);


                if (AppUtils.isAutocompleteTypeOne == true && session.getAutocompleteType() == 1) {
                    if (!TextUtils.isEmpty(placesAdapter.getLatLngString(pickupAutoComplete.getText().toString()))) {

                        // For example, "12.5,36.8" splits into latitude 12.5 and longitude 36.8.
                        // The text must hold at least two comma-separated numbers, or the indexing
                        // or parsing throws.
                        String[] latLngParts = placesAdapter.getLatLngString(pickupAutoComplete.getText().toString()).split(",");
                        String lat = latLngParts[0];
                        String lng = latLngParts[1];

                        LatLng mDestLatLong = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                        AppLog.log("MapFragment", "dest=" + mDestLatLong.latitude + "," + mDestLatLong.longitude);
                        session.setLatLng(mDestLatLong);
                        session.setDestinationLatLng(mDestLatLong);
                        session.setDeliveryLatLng(mDestLatLong);
                        AppUtils.removeProgressDialog();
                        hideKeyboard();
                        // finishWithResult starts finishing the activity, but the rest of this
                        // callback still runs, so the city and country fields below are stored
                        // too.
                        finishWithResult(1);

                        if (!TextUtils.isEmpty(placesAdapter.getCountryCityString(pickupAutoComplete.getText().toString()))) {
                            // The fields are expected as country, city and then short country
                            // code. For example, "Kenya,Nairobi,KE" gives country Kenya, city and
                            // admin area Nairobi, and code KE.
                            String[] locationParts = placesAdapter.getCountryCityString(pickupAutoComplete.getText().toString()).split(",");
                            String cityA = locationParts[1];
                            String cnryA = locationParts[0];
                            String cshrtnA = locationParts[2];
                            adminArea = cityA;
                            country = cnryA;
                            locality = cityA;
                            storeLocationDetails(locality, country, adminArea);
                            SessionManager.getInstance().setCountryCode(cshrtnA);
                        }
                    } else {
                        new GeocodeQueryTask().execute(pickupAutoComplete.getText().toString());
                    }
                } else if (AppUtils.isAutocompleteTypeTwo == true && session.getAutocompleteType() == 2) {


                    // Type two takes coordinates from a text view inside the clicked suggestion
                    // row, not from the adapter.
                    MyFontTextView placeLatLngView = (MyFontTextView) view.findViewById(R.id.tvPlaceLatLng);

                    if (!TextUtils.isEmpty(placeLatLngView.getText().toString())) {

                        String[] latLngParts = placeLatLngView.getText().toString().split(",");
                        String lat = latLngParts[0];
                        String lng = latLngParts[1];

                        LatLng mDestLatLong = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                        AppLog.log("MapFragment", "dest=" + mDestLatLong.latitude + "," + mDestLatLong.longitude);
                        session.setLatLng(mDestLatLong);
                        session.setDestinationLatLng(mDestLatLong);
                        session.setDeliveryLatLng(mDestLatLong);
                        AppUtils.removeProgressDialog();
                        hideKeyboard();
                        finishWithResult(1);

                        // Place fields for this path are read back from the session rather than
                        // taken from the suggestion.
                        String cityA = SessionManager.getInstance().getCityName();
                        String cnryA = SessionManager.getInstance().getCountryName();
                        String cshrtnA = SessionManager.getInstance().getCityName();
                        adminArea = cityA;
                        country = cnryA;
                        locality = cshrtnA;
                        storeLocationDetails(locality, country, adminArea);
                        SessionManager.getInstance().setCountryCode(SessionManager.getInstance().getCountryCode());

                    } else {
                        new GeocodeQueryTask().execute(pickupAutoComplete.getText().toString());
                    }

                } else {
                    new GeocodeQueryTask().execute(pickupAutoComplete.getText().toString());
                }
            }
        });

        pickupAutoComplete.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Text is being removed: reset the lookup mode flags
                if (after < count) {
                    if (session.getAutocompleteType() == 1) {
                        AppUtils.isAutocompleteTypeOne = Boolean.TRUE;
                        AppUtils.isAutocompleteTypeTwo = Boolean.FALSE;
                    } else if (session.getAutocompleteType() == 2) {
                        AppUtils.isAutocompleteTypeTwo = Boolean.TRUE;
                        AppUtils.isAutocompleteTypeOne = Boolean.FALSE;
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Non-empty text always shows the focused background and the clear button. Empty
                // text hides the button and restores the plain background only when the field is
                // not focused.
                if (charSequence.length() != 0) {
                    pickupAddressLayout.setBackgroundResource(R.drawable.auto_complete_dest_focused);
                    clearPickupButton.setVisibility(View.VISIBLE);
                } else {
                    clearPickupButton.setVisibility(View.GONE);
                    if (!pickupAutoComplete.hasFocus()) {
                        pickupAddressLayout.setBackgroundResource(R.drawable.bg_edittext_icon);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() != 0) {
                    pickupAddressLayout.setBackgroundResource(R.drawable.auto_complete_dest_focused);
                } else {
                    if (!pickupAutoComplete.hasFocus()) {
                        pickupAddressLayout.setBackgroundResource(R.drawable.bg_edittext_icon);
                    }
                }
            }
        });
    }


    /**
     * Forwards to BaseActivity's handler.
     */
    @Override
    public void onApproved() {
        handleApproved();
    }

    @Override
    public void onDeclined() {
        handleDeclined();
    }

    /**
     * Connects the location helper for the visible lifetime. onStop disconnects it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        locationHelper.connect();

    }

    @Override
    protected void onStop() {
        super.onStop();
        locationHelper.disconnect();
    }


    @Override
    public void onLocationChanged(Location location) {

    }


    @Override
    public void onConnectionSuspended(int i) {

    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }


    @Override
    public void onClick(View view) {
        // Clicks on the pickup address text reach the default case and do nothing.
        switch (view.getId()) {

            case R.id.ivback:
                onBackPressed();
                break;
            case R.id.ivCurrentLocation:

                // Recentres on lastLocation. This does nothing if no location has been obtained
                // yet.
                moveCameraToLocation();

                break;

            case R.id.btnConfirmAddress:
                confirmPickup();
                break;
            case R.id.ivClearPickUpTextMap:
                // Clearing the text fires the TextWatcher, which hides the clear button.
                pickupAutoComplete.getText().clear();
                pickupAutoComplete.requestFocus();
                break;
            default:

                break;
        }

    }


    @Override
    public void onBackPressed() {
        // Finishes through the superclass first, then hides the keyboard and applies the fade
        // transition.
        super.onBackPressed();
        hideKeyboard();
        overridePendingTransition(R.anim.fade_in_activity, R.anim.fade_out_activity);
    }


    /**
     * MapView needs each host lifecycle event forwarded to it. This and the three overrides below
     * do that.
     */
    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The map saves its state into the bundle before the superclass saves the activity's
        // state.
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onBackNavigation() {
        hideKeyboard();
        onBackPressed();
    }

    /**
     * Installs listeners before moving the camera, and clears any earlier overlays. The camera
     * moves only if a location is already known.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        AppLog.log("MapFragment", "GoogleMapReady");
        setupMap();
        this.googleMap.clear();
        moveCameraToLocation();
    }


    @Override
    public void onLocationChanged(boolean visibility) {
        if (visibility) {
            hideLocationDialog();
        } else {
            showLocationDialog();
        }
    }


    @Override
    public void onConnectivityChanged(boolean visibility) {
        // true hides the no-connection prompt and false shows it.
        if (visibility) {
            hideInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onResponse(String data, int request) {
        // Empty replies are ignored. Requests 91 (reverse geocoding) and 54 (the typed-address
        // fallback) are handled alike; any other code is dropped.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        switch (request) {
            case 54:
            case 91:
                AppLog.log("GEOCODE_APT_FOR_PICKUP_ADDRESS", data);
                parseGeocodeResponse(data);
                break;
        }
    }

    /**
     * Returning true consumes every touch on the drag frame. ACTION_MOVE marks a drag and
     * ACTION_UP ends it, and other actions leave the flag unchanged.
     */
    public void setupDragListener() {
        // Track dragging so the camera-idle listener skips reverse geocoding meanwhile
        dragLocationFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        AppLog.log("DesonTouch", "up");
                        setDragging(false);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        setDragging(true);
                        AppLog.log("DesonTouch", "down and move");
                        break;
                }
                return true;
            }
        });
    }
}
