/*
 * Collects a ride's pickup, its destination and up to two stops, writes each choice into the
 * shared session, and reports it with result code 1 through finishWithResult. A typed entry takes
 * its coordinates from the places adapter or the tapped row when the autocomplete source flags
 * match the session type. Otherwise the Android Geocoder runs in an AsyncTask, and if that finds
 * nothing, a Geocoding API request is sent whose reply comes back through onResponse under a
 * request code. In map picker mode the camera idle listener reverse-geocodes the point under the
 * fixed pin for the one row marked as selected. That address waits in a pending field until
 * confirmAddresses copies it into the session. Flags such as pickupGeocoding, stop1Geocoding and
 * closeAfterResult carry state from a request to its later reply, so they must be set before the
 * request goes out.
 */
package com.renlaro.rider;

import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.PlacesAutocompleteAdapter;
import adapter.RecentLocationsAdapter;

import com.renlaro.rider.components.CustomEventMapView;
import com.renlaro.rider.components.MyFontAutocompleteView;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.PlaceNameDialog;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.libraries.places.api.model.RectangularBounds;

import com.google.android.gms.maps.CameraUpdateFactory;

import com.google.android.gms.maps.model.Marker;

import network.ApiRequest;

import screens.TripScreen;

import session.RecentLocation;
import session.SessionManager;

import util.AppLog;
import util.AppUtils;
import util.LocationHelper;
import util.RecentLocationDb;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen where the rider chooses the pickup, the destination and up to two stops.
 * <p>
 * Addresses can be typed (places autocomplete, with Geocoder or the Geocoding API as fallback),
 * taken from recent, home or work locations, or picked by dragging the map under a fixed pin.
 * The chosen values are stored in {@link SessionManager}.
 */
public class DestinationSelectionActivity extends BaseActivity implements
        LocationHelper.ApiCallback, OnMapReadyCallback {

    // Autocomplete text views
    private MyFontAutocompleteView destAutocomplete;
    private MyFontAutocompleteView pickupAutocomplete;
    private MyFontAutocompleteView stop1Autocomplete;
    private MyFontAutocompleteView stop2Autocomplete;

    // Buttons & icons
    private ImageView clearPickupIcon, clearDestIcon, clearStop1Icon, clearStop2Icon;
    private ImageView currentLocationIcon;
    private ImageView dragPinIcon;
    /**
     * doneButton's visibility also acts as a mode switch. Many handlers set closeAfterResult to
     * true when it is GONE, so the screen closes after one pick. When it is VISIBLE, which happens
     * once a stop row has been shown, they set it to false and the screen stays open for more
     * rows.
     */
    private MyFontButton confirmButton, laterButton, doneButton;

    // Address texts shown in map picker mode
    private MyFontTextView pickupAddressView;
    private MyFontTextView destAddressView;
    private MyFontTextView stop1AddressView;
    private MyFontTextView stop2AddressView;

    // Home, work and recent locations
    private MyFontTextView homeAddressView, workAddressView;
    private RecyclerView recentList;

    // Layouts
    private LinearLayout mainLayout, destinationLayout, pickupAddressLayout;
    private LinearLayout destStop1Layout, destStop2Layout, workLayout, stop2Layout;
    private LinearLayout actionsLayout, pickupLayout, destLayout, stop1Layout;
    /**
     * setLocationLayout's weight sum follows the number of rows on screen: 2 with no stop rows, 3
     * with one, 4 with both. Code that shows or hides a stop row updates it to match.
     */
    private LinearLayout laterLayout, homeLayout, setLocationLayout;

    // Icons
    private ImageView manageStop1Icon, manageStop2Icon, manageStop3Icon;
    private ImageView stop1Icon, stop2Icon;
    private ImageView addLocationIcon;
    /**
     * These are the marker slots beside the rows. showFocusIcon gives the confirm drawable to
     * exactly one slot and clears the rest with resource 0.
     */
    private ImageView confirmIcon1, confirmIcon2, confirmIcon3, confirmIcon4;

    // Drag mode
    private FrameLayout dragFrame;

    // Map
    private CustomEventMapView mapView;
    /**
     * Assigned in onMapReady. animateCameraTo, moveToCurrentLocation and the idle listener all use
     * it, so they depend on the map having been delivered.
     */
    private GoogleMap googleMap;

    /**
     * toggleMapTarget and toggleStopTarget set exactly one of the four selected flags, and
     * showMapPicker(false) clears all of them. The camera idle listener checks them in the order
     * destination, stop 1, stop 2, pickup.
     */
    private boolean pickupSelected; // map picker is editing the pickup
    private boolean destinationSelected; // map picker is editing the destination
    private boolean stop1Selected; // map picker is editing stop 1
    private boolean stop2Selected; // map picker is editing stop 2
    /**
     * Read from the is_need_stops intent extra in restoreAddressFields.
     */
    private boolean needStops; // whether multi-stop trip is needed
    /**
     * Read from the is_add_stop_clicked extra. When it is true, committing a stop 2 sets
     * closeAfterResult so the screen closes.
     */
    private boolean addStopClicked; // whether add stop button was clicked

    /**
     * Set by the camera idle listener from the camera target and copied into the session only by
     * confirmAddresses. They are separate from the positions already stored in the session.
     */
    private LatLng pickupLatLng, destLatLng, stop1LatLng, stop2LatLng; // positions picked on the map

    /**
     * These hold the city, country and state from the most recent geocode, whichever row it was
     * for. storeCountryCity copies them into the session.
     */
    private String countryName;
    private String stateName;
    private String cityName;
    /**
     * The pending fields are filled by reverse-geocode callbacks as the pin moves.
     * confirmAddresses applies each non-empty one to the session and then resets it to empty, so
     * an empty value means there is nothing to apply.
     */
    private String pendingPickupAddress = ""; // pickup address found for the map pin
    private String pendingDestAddress = ""; // destination address found for the map pin
    private String pendingDestName = ""; // destination place name found for the map pin
    private String pendingStop1Address = ""; // stop 1 address found for the map pin
    private String pendingStop2Address = ""; // stop 2 address found for the map pin
    private CameraPosition cameraPosition;
    private Location lastLocation;
    private Typeface boldTypeface; // bold font for the text inputs
    /**
     * Filled by loadRecentLocations; the recent-locations adapter holds this same list and indexes
     * into it on a tap.
     */
    private ArrayList<RecentLocation> recentLocations;
    private PlacesAutocompleteAdapter placesAdapter; // suggestions for the text inputs
    private RecentLocationsAdapter recentAdapter;  // adapter for recent locations list
    /**
     * Created in onCreate. finishWithResult writes the session destination to it on every result.
     */
    public RecentLocationDb recentDb;
    /**
     * Because the field is static, its value is shared by every instance of this screen.
     */
    private static boolean isMapDragging = false; // true while the user is dragging the map
    private boolean pickupNeedsText; // pickup field still has to be filled from the current position
    private PlaceNameDialog addPlaceDialog; // dialog to save home or work
    /**
     * Set only by PickupGeocodeTask's HTTP fallback. It is cleared by the pickup item click and
     * again by onDestinationGeocodeResult when it uses the flag.
     */
    private boolean pickupGeocoding; // next geocode result with code 54 belongs to the pickup
    /**
     * Set true by the stop 1 click and by Stop1GeocodeTask's fallback, and set false by
     * Stop2GeocodeTask's fallback and after use. A code 104 reply therefore goes to whichever stop
     * asked last.
     */
    private boolean stop1Geocoding; // next stop geocode result belongs to stop 1
    /**
     * Read only in finishWithResult. Most handlers assign it just before calling that method, so a
     * handler that does not assign it inherits the last value.
     */
    private boolean closeAfterResult; // close the screen once a result has been set
    /**
     * After restoreAddressFields has placed focus, a value of 3 moves it to the destination, 2 to
     * stop 2, and any other nonzero value to stop 1. A value of 0 keeps the focus already chosen.
     */
    private int stopClicked; // row that was tapped on the previous screen

    // Google Location Services
    private LocationHelper gmsLocationAdapter;

    /**
     * Sets the result, hides the keyboard and shows the form again. Closes the screen when
     * {@link #closeAfterResult} is set.
     */
    private void finishWithResult(int resultCode) {
        // The keyboard is hidden first so it does not stay over the form that is made visible
        // again below.
        hideKeyboard();
        setResult(resultCode);
        // Every result saves the session's current destination locally with the user id, even when
        // the rider edited the pickup or a stop. loadRecentLocations later reads these rows,
        // filtered by that user id.
        recentDb.addRecentLocation(session.getDestinationLatLng(), session.getDestinationAddress(), session.getDestinationName(), session.getUserId());
        mainLayout.setVisibility(View.VISIBLE);
        dragFrame.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        dragFrame.setVisibility(View.GONE);
        // If closeAfterResult is false, the screen stays open with the form showing so other rows
        // can still be edited. The drag frame was hidden just above, so onBackPressed takes its
        // branch that closes the screen.
        if (closeAfterResult) {
            onBackPressed();
        }
    }

    /**
     * Uses the rider's saved home or work place as destination and then calls
     * {@link #finishWithResult(int)}.
     */
    private void applySavedPlace(boolean home) {
        // The saved text is used unchanged as both the stored and the display address, unlike
        // setDestinationText, which formats the display text.
        if (home) {
            session.setDestinationDisplayAddress(session.getHomeAddress());
            session.setDestinationAddress(session.getHomeAddress());
            session.setDestinationLatLng(new LatLng(session.getHomeLatitude(), session.getHomeLongitude()));
        } else {
            session.setDestinationDisplayAddress(session.getWorkAddress());
            session.setDestinationAddress(session.getWorkAddress());
            session.setDestinationLatLng(new LatLng(session.getWorkLatitude(), session.getWorkLongitude()));
        }
        // closeAfterResult is not set here, so whether the screen closes depends on the value an
        // earlier action left.
        finishWithResult(1);
    }

    /**
     * Applies the addresses found for the map pin to the fields and the session. Sets the result
     * when pickup and destination are both known, otherwise warns when the pickup is missing.
     * Always leaves the map picker.
     */
    private void confirmAddresses() {
        // A pending slot is applied only if a reverse geocode filled it. An empty slot leaves that
        // row's session values untouched.
        if (!TextUtils.isEmpty(pendingPickupAddress)) {
            setPickupText(pendingPickupAddress);
            session.setPickupLatLng(pickupLatLng);
            // The city fields are shared by all lookups, so what gets stored here is whatever the
            // most recent geocode produced.
            storeCountryCity(cityName, countryName, stateName);
            pendingPickupAddress = "";
        }
        if (!TextUtils.isEmpty(pendingDestAddress)) {
            setDestinationText(pendingDestAddress, pendingDestName);
            session.setDestinationLatLng(destLatLng);
            pendingDestAddress = "";
            pendingDestName = "";
            // If stop 1 has text, the screen stays open after the destination is applied.
            // Otherwise it is set to close.
            if (!TextUtils.isEmpty(stop1Autocomplete.getText().toString()) && !TextUtils.isEmpty(stop1Autocomplete.getText().toString())) {
                closeAfterResult = false;
            } else {
                closeAfterResult = true;
            }

        }
        if (!TextUtils.isEmpty(pendingStop1Address)) {
            setStop1Text(pendingStop1Address, pendingDestName);
            session.setStop1LatLng(stop1LatLng);
            pendingStop1Address = "";
            // A stop change keeps the screen open. The one exception is stop 2 when the caller
            // came from an add-stop action, where the screen closes.
            closeAfterResult = false;
        }
        if (!TextUtils.isEmpty(pendingStop2Address)) {
            setStop2Text(pendingStop2Address, pendingDestName);
            session.setStop2LatLng(stop2LatLng);
            pendingStop2Address = "";
            closeAfterResult = false;
            if (addStopClicked) {
                closeAfterResult = true;
            }
        }

        // A result needs a pickup and a destination, each with text and coordinates. For example,
        // a destination applied while the pickup is still empty falls to the else branch, which
        // only warns.
        if (!TextUtils.isEmpty(session.getPickupAddress()) && !TextUtils.isEmpty(session.getDestinationAddress()) && session.getPickupLatLng() != null && session.getDestinationLatLng() != null) {
            finishWithResult(1);
        } else {
            // The warning appears only when the pickup has neither text nor coordinates.
            if (TextUtils.isEmpty(session.getPickupAddress()) && session.getPickupLatLng() == null) {
                AppUtils.showToast(getResources().getString(R.string.msg_plz_select_pic_up_add), this);
            }
        }
        // This runs last, so the picker closes even when no result was set. It also returns focus
        // to the row that was being edited and clears the selected flags.
        showMapPicker(false);
    }

    /** Convenience helper to detach the keyboard from the destination field. */
    public void hideKeyboard() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(destAutocomplete.getWindowToken(), 0);
    }

    /** Configures the destination autocomplete list and geocoding fallbacks. */
    private void setupDestinationAutocomplete() {
        // One places adapter serves all four fields. This setup runs from onConnected, right after
        // the adapter is created.
        destAutocomplete.setAdapter(placesAdapter);
        destAutocomplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard();
                AppUtils.showProgressDialog(DestinationSelectionActivity.this, "", false, null);
                // If the stop 2 row shows text but no stop 2 is stored, that text is the earlier
                // destination that restoreAddressFields moved down. It is committed to stop 2
                // before the destination is replaced.
                if (stop2Layout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(session.getStop2DisplayAddress()) && !TextUtils.isEmpty(stop2AddressView.getText().toString())) {
                    session.setStop2LatLng(session.getDestinationLatLng());
                    session.setStop2Address(session.getDestinationAddress());
                    session.setStop2DisplayAddress(session.getDestinationDisplayAddress());
                }
                // The text is stored in the session before its coordinates are known. The branches
                // below supply the coordinates.
                setDestinationText(destAutocomplete.getText().toString(), "");
                destAutocomplete.setSelection(destAutocomplete.getText().length());
                // Coordinates come from one of three sources. Type 1 uses the adapter's cached
                // "lat,lng" for this text. Type 2 uses the coordinates printed in the tapped row.
                // Anything else falls back to a Geocoder lookup.
                if (AppUtils.isAutocompleteTypeOne && session.getAutocompleteType() == 1) {
                    // The adapter maps the chosen text to a "lat,lng" string. For example,
                    // "12.5,77.1" splits into latitude 12.5 and longitude 77.1.
                    if (!TextUtils.isEmpty(placesAdapter.getLatLngString(destAutocomplete.getText().toString()))) {
                        String latitudeLongitudeDestination = placesAdapter.getLatLngString(destAutocomplete.getText().toString());
                        String[] parts = latitudeLongitudeDestination.split(",");
                        LatLng destLatLngConverted = new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
                        AppLog.log("MapFragment", "dest=" + destLatLngConverted.latitude + "," + destLatLngConverted.longitude);
                        session.setDestinationLatLng(destLatLngConverted);
                        AppUtils.removeProgressDialog();
                        // A result is set only once the pickup field has text. The Done button's
                        // visibility decides whether the screen then closes.
                        if (!TextUtils.isEmpty(pickupAutocomplete.getText().toString().trim())) {
                            if (doneButton.getVisibility() == View.GONE) {
                                closeAfterResult = true;
                            } else {
                                closeAfterResult = false;
                            }
                            finishWithResult(1);
                        }
                    }
                } else if (AppUtils.isAutocompleteTypeTwo && session.getAutocompleteType() == 2) {
                    // In type 2 the tapped suggestion row shows its own coordinates in
                    // tvPlaceLatLng, in the same "lat,lng" form.
                    final MyFontTextView tvPlaceName = (MyFontTextView) view.findViewById(R.id.tvPlaceLatLng);
                    String[] parts = tvPlaceName.getText().toString().split(",");
                    LatLng destLatLngConverted = new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
                    AppLog.log("MapFragment", "dest=" + destLatLngConverted.latitude + "," + destLatLngConverted.longitude);
                    AppLog.log("MapFragment", "TTTTTTTTTTTTTTTTTTTTTTTT1=: " + destLatLngConverted.latitude + "," + destLatLngConverted.longitude);
                    session.setDestinationLatLng(destLatLngConverted);
                    AppUtils.removeProgressDialog();
                    if (!TextUtils.isEmpty(pickupAutocomplete.getText().toString().trim())) {
                        if (doneButton.getVisibility() == View.GONE) {
                            closeAfterResult = true;
                        } else {
                            closeAfterResult = false;
                        }
                        finishWithResult(1);
                    }
                } else {
                    // The Geocoder lookup runs off the main thread. It continues in
                    // DestinationGeocodeTask.onPostExecute, which can in turn send an HTTP
                    // request.
                    new DestinationGeocodeTask().execute(destAutocomplete.getText().toString());
                }
            }
        });
        destAutocomplete.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // after < count means characters are being removed; for example, one backspace
                // gives count 1 and after 0. The shared flags are then set from the session type
                // so that only the matching flag is true.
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
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon and the remove-destination icon swap places. Text shows the clear
                // icon; an empty field shows manageStop3Icon.
                if (s.length() != 0) {
                    destinationLayout.setBackgroundResource(R.drawable.auto_complete_dest_focused);
                    clearDestIcon.setVisibility(View.VISIBLE);
                    manageStop3Icon.setVisibility(View.GONE);
                } else {
                    // An empty field keeps the focused background for as long as it still has
                    // focus.
                    if (!destAutocomplete.hasFocus()) {
                        destinationLayout.setBackgroundResource(R.drawable.bg_edittext_icon);
                    }
                    clearDestIcon.setVisibility(View.GONE);
                    manageStop3Icon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() != 0) {
                    destinationLayout.setBackgroundResource(R.drawable.auto_complete_dest_focused);
                } else {
                    if (!destAutocomplete.hasFocus()) {
                        destinationLayout.setBackgroundResource(R.drawable.bg_edittext_icon);
                    }
                }
            }
        });
    }

    /** Hooks up the pickup autocomplete so suggestions update the pickup card. */
    private void setupPickupAutocomplete() {
        pickupAutocomplete.setAdapter(placesAdapter);
        pickupAutocomplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // The pickup text is committed first. Focus then moves to the destination so the
                // rider's next pick goes there.
                setPickupText(pickupAutocomplete.getText().toString());
                pickupAutocomplete.setSelection(pickupAutocomplete.getText().length());
                destAutocomplete.requestFocus();
                showFocusIcon(4);
                // Cleared before any lookup starts. PickupGeocodeTask sets it again when it falls
                // back to the code 54 request, so that reply is stored as the pickup.
                pickupGeocoding = false;
                AppUtils.showProgressDialog(DestinationSelectionActivity.this, "", false, null);
                if (AppUtils.isAutocompleteTypeOne && session.getAutocompleteType() == 1) {
                    if (!TextUtils.isEmpty(placesAdapter.getLatLngString(pickupAutocomplete.getText().toString()))) {
                        String latitudeLongitudeDestination = placesAdapter.getLatLngString(pickupAutocomplete.getText().toString());
                        String[] parts = latitudeLongitudeDestination.split(",");
                        LatLng destLatLngConverted = new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
                        AppLog.log("MapFragment", "dest=" + destLatLngConverted.latitude + "," + destLatLngConverted.longitude);
                        session.setPickupLatLng(destLatLngConverted);
                        AppUtils.removeProgressDialog();
                        // The screen closes only if a destination is already typed. Otherwise the
                        // rider carries on in the destination field, which now has focus.
                        if (!TextUtils.isEmpty(destAutocomplete.getText().toString().trim())) {
                            hideKeyboard();
                            if (doneButton.getVisibility() == View.GONE) {
                                closeAfterResult = true;
                            } else {
                                closeAfterResult = false;
                            }
                            finishWithResult(1);
                        }
                        // The adapter's string is split on commas: index 0 is the country, index 1
                        // is used for both city and state, and index 2 is the country code. It
                        // must therefore have at least three parts.
                        if (!TextUtils.isEmpty(placesAdapter.getCountryCityString(pickupAutocomplete.getText().toString()))) {
                            String[] addressParts = placesAdapter.getCountryCityString(pickupAutocomplete.getText().toString()).split(",");
                            stateName = addressParts[1];
                            countryName = addressParts[0];
                            cityName = addressParts[1];
                            storeCountryCity(cityName, countryName, stateName);
                            SessionManager.getInstance().setCountryCode(addressParts[2]);
                        }
                    } else {
                        // With no cached coordinates, PickupGeocodeTask geocodes the text and may
                        // fall back to the HTTP request.
                        new PickupGeocodeTask().execute(pickupAutocomplete.getText().toString());
                    }
                } else if (AppUtils.isAutocompleteTypeTwo && session.getAutocompleteType() == 2) {
                    // The coordinates shown in the tapped row are used only if that view has text;
                    // an empty view falls back to PickupGeocodeTask.
                    MyFontTextView tvPlaceName = view.findViewById(R.id.tvPlaceLatLng);
                    if (!TextUtils.isEmpty(tvPlaceName.getText().toString())) {
                        String[] parts = tvPlaceName.getText().toString().split(",");
                        LatLng destLatLngConverted = new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
                        AppLog.log("MapFragment", "dest=" + destLatLngConverted.latitude + "," + destLatLngConverted.longitude);
                        session.setPickupLatLng(destLatLngConverted);
                        AppUtils.removeProgressDialog();
                        if (!TextUtils.isEmpty(destAutocomplete.getText().toString().trim())) {
                            hideKeyboard();
                            if (doneButton.getVisibility() == View.GONE) {
                                closeAfterResult = true;
                            } else {
                                closeAfterResult = false;
                            }
                            finishWithResult(1);
                        }
                        // Type 2 rows carry no city data, so the session's own city, country and
                        // code are written back as they are, with the city name also used as the
                        // state.
                        stateName = SessionManager.getInstance().getCityName();
                        countryName = SessionManager.getInstance().getCountryName();
                        cityName = SessionManager.getInstance().getCityName();
                        storeCountryCity(cityName, countryName, stateName);
                        SessionManager.getInstance().setCountryCode(SessionManager.getInstance().getCountryCode());
                    } else {
                        new PickupGeocodeTask().execute(pickupAutocomplete.getText().toString());
                    }
                } else {
                    new PickupGeocodeTask().execute(pickupAutocomplete.getText().toString());
                }
            }
        });

        pickupAutocomplete.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Same reset of the source flags on deletion as in the destination field.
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
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The pickup row has no remove-row icon, only the clear icon.
                if (s.length() != 0) {
                    pickupAddressLayout.setBackgroundResource(R.drawable.auto_complete_dest_focused);
                    clearPickupIcon.setVisibility(View.VISIBLE);
                } else {
                    clearPickupIcon.setVisibility(View.GONE);
                    if (!pickupAutocomplete.hasFocus()) {
                        pickupAddressLayout.setBackgroundResource(R.drawable.bg_edittext_icon);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() != 0) {
                    pickupAddressLayout.setBackgroundResource(R.drawable.auto_complete_dest_focused);
                } else {
                    if (!pickupAutocomplete.hasFocus()) {
                        pickupAddressLayout.setBackgroundResource(R.drawable.bg_edittext_icon);
                    }
                }
            }
        });
    }

    /** Hooks up the first stop field. */
    private void setupStop1Autocomplete() {
        stop1Autocomplete.setAdapter(placesAdapter);
        stop1Autocomplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard();
                AppUtils.showProgressDialog(DestinationSelectionActivity.this, "", false, null);
                // Like the destination, the stop text is stored before its coordinates are
                // resolved.
                setStop1Text(stop1Autocomplete.getText().toString(), "");
                // Stop 1 is marked as the target before any lookup, so a code 104 Geocoding reply
                // reached from this path updates stop 1.
                stop1Geocoding = true;
                if (AppUtils.isAutocompleteTypeOne && session.getAutocompleteType() == 1) {
                    if (!TextUtils.isEmpty(placesAdapter.getLatLngString(stop1Autocomplete.getText().toString()))) {
                        String latitudeLongitudeStop1 = placesAdapter.getLatLngString(stop1Autocomplete.getText().toString());
                        String[] parts = latitudeLongitudeStop1.split(",");
                        LatLng stop1LatLngConverted = new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
                        AppLog.log("MapFragment", "stop1=" + stop1LatLngConverted.latitude + "," + stop1LatLngConverted.longitude);
                        session.setStop1LatLng(stop1LatLngConverted);
                        AppUtils.removeProgressDialog();
                        if (!TextUtils.isEmpty(stop1Autocomplete.getText().toString().trim())) {
                            // If a stop 2 is already stored, the screen stays open. Otherwise
                            // focus moves to a visible stop 2 row. If the stop 2 row is hidden,
                            // the new stop is moved into the stop 2 slot and stop 1 is cleared, so
                            // a single stop is kept as stop 2.
                            if (!TextUtils.isEmpty(session.getStop2DisplayAddress()) && session.getStop2LatLng() != null) {
                                closeAfterResult = false;
                            } else {
                                if (stop2Autocomplete.getVisibility() == View.VISIBLE) {
                                    stop2Autocomplete.requestFocus();
                                    showFocusIcon(3);
                                } else {
                                    session.setStop2Address(session.getStop1Address());
                                    session.setStop2DisplayAddress(session.getStop1DisplayAddress());
                                    session.setStop2LatLng(session.getStop1LatLng());
                                    session.clearStop1();
                                }
                                // The Done button's visibility decides whether the screen closes
                                // once this stop is set.
                                if (doneButton.getVisibility() == View.GONE) {
                                    closeAfterResult = true;
                                } else {
                                    closeAfterResult = false;
                                }
                            }
                            // The result is set even when focus just moved to stop 2;
                            // closeAfterResult alone decides whether the screen stays.
                            finishWithResult(1);
                        }
                    }
                } else if (AppUtils.isAutocompleteTypeTwo && session.getAutocompleteType() == 2) {
                    // Same handling as the type 1 branch, except the coordinates are read from the
                    // tapped row's tvPlaceLatLng text.
                    MyFontTextView tvPlaceName = view.findViewById(R.id.tvPlaceLatLng);
                    String[] parts = tvPlaceName.getText().toString().split(",");
                    LatLng stop1LatLngConverted = new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
                    AppLog.log("MapFragment", "stop1=" + stop1LatLngConverted.latitude + "," + stop1LatLngConverted.longitude);
                    AppLog.log("MapFragment", "TTTTTTTTTTTTTTTTTTTTTTTT2=: " + stop1LatLngConverted.latitude + "," + stop1LatLngConverted.longitude);
                    session.setStop1LatLng(stop1LatLngConverted);
                    AppUtils.removeProgressDialog();
                    if (!TextUtils.isEmpty(stop1Autocomplete.getText().toString().trim())) {
                        if (!TextUtils.isEmpty(session.getStop2DisplayAddress()) && session.getStop2LatLng() != null) {
                            closeAfterResult = false;
                        } else {
                            if (stop2Autocomplete.getVisibility() == View.VISIBLE) {
                                stop2Autocomplete.requestFocus();
                                showFocusIcon(3);
                            } else {
                                session.setStop2Address(session.getStop1Address());
                                session.setStop2DisplayAddress(session.getStop1DisplayAddress());
                                session.setStop2LatLng(session.getStop1LatLng());
                                session.clearStop1();
                            }
                            if (doneButton.getVisibility() == View.GONE) {
                                closeAfterResult = true;
                            } else {
                                closeAfterResult = false;
                            }
                        }
                        finishWithResult(1);
                    }
                } else {
                    // Fallback to the Geocoder. stop1Geocoding is already true, so a later HTTP
                    // reply also lands in stop 1.
                    new Stop1GeocodeTask().execute(stop1Autocomplete.getText().toString());
                }
            }
        });
        stop1Autocomplete.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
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
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    stop1Layout.setBackgroundResource(R.drawable.auto_complete_dest_focused);
                    clearStop1Icon.setVisibility(View.VISIBLE);
                    manageStop1Icon.setVisibility(View.GONE);
                } else {
                    clearStop1Icon.setVisibility(View.GONE);
                    manageStop1Icon.setVisibility(View.VISIBLE);
                    if (!stop1Autocomplete.hasFocus()) {
                        stop1Layout.setBackgroundResource(R.drawable.bg_edittext_icon);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() != 0) {
                    stop1Layout.setBackgroundResource(R.drawable.auto_complete_dest_focused);
                } else {
                    if (!stop1Autocomplete.hasFocus()) {
                        stop1Layout.setBackgroundResource(R.drawable.bg_edittext_icon);
                    }
                }
            }
        });
    }

    /** Hooks up the second stop field. */
    private void setupStop2Autocomplete() {
        stop2Autocomplete.setAdapter(placesAdapter);
        stop2Autocomplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard();
                AppUtils.showProgressDialog(DestinationSelectionActivity.this, "", false, null);
                setStop2Text(stop2Autocomplete.getText().toString(), "");
                if (AppUtils.isAutocompleteTypeOne && session.getAutocompleteType() == 1) {
                    if (!TextUtils.isEmpty(placesAdapter.getLatLngString(stop2Autocomplete.getText().toString()))) {
                        String latitudeLongitudeStop2 = placesAdapter.getLatLngString(stop2Autocomplete.getText().toString());
                        String[] parts = latitudeLongitudeStop2.split(",");
                        LatLng stop2LatLngConverted = new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
                        AppLog.log("MapFragment", "stop2=" + stop2LatLngConverted.latitude + "," + stop2LatLngConverted.longitude);
                        session.setStop2LatLng(stop2LatLngConverted);
                        AppUtils.removeProgressDialog();
                        if (!TextUtils.isEmpty(stop2Autocomplete.getText().toString().trim())) {
                            // Stop 2 keeps the screen open unless the caller came from an add-stop
                            // action.
                            closeAfterResult = false;
                            if (addStopClicked) {
                                closeAfterResult = true;
                            }
                            finishWithResult(1);
                        }
                    }
                } else if (AppUtils.isAutocompleteTypeTwo && session.getAutocompleteType() == 2) {
                    MyFontTextView tvPlaceName = view.findViewById(R.id.tvPlaceLatLng);
                    String[] parts = tvPlaceName.getText().toString().split(",");
                    LatLng stop2LatLngConverted = new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
                    AppLog.log("MapFragment", "TTTTTTTTTTTTTTTTTTTTTTTT3=: " + stop2LatLngConverted.latitude + "," + stop2LatLngConverted.longitude);
                    AppLog.log("MapFragment", "stop2=" + stop2LatLngConverted.latitude + "," + stop2LatLngConverted.longitude);
                    session.setStop2LatLng(stop2LatLngConverted);
                    AppUtils.removeProgressDialog();
                    if (!TextUtils.isEmpty(stop2Autocomplete.getText().toString().trim())) {
                        closeAfterResult = false;
                        if (addStopClicked) {
                            closeAfterResult = true;
                        }
                        finishWithResult(1);
                    }
                } else {
                    // Geocoder fallback. If it fails, Stop2GeocodeTask clears stop1Geocoding
                    // before sending the HTTP request.
                    new Stop2GeocodeTask().execute(stop2Autocomplete.getText().toString());
                }
            }
        });
        stop2Autocomplete.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (after < count) {
                    if (session.getAutocompleteType() == 1) {
                        AppUtils.isAutocompleteTypeOne = Boolean.TRUE;
                        AppUtils.isAutocompleteTypeTwo = Boolean.FALSE;
                    } else if (session.getAutocompleteType() == 2) {
                        AppUtils.isAutocompleteTypeOne = Boolean.FALSE;
                        AppUtils.isAutocompleteTypeTwo = Boolean.TRUE;
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    stop2Layout.setBackgroundResource(R.drawable.auto_complete_dest_focused);
                    clearStop2Icon.setVisibility(View.VISIBLE);
                    manageStop2Icon.setVisibility(View.GONE);
                } else {
                    if (!stop2Autocomplete.hasFocus()) {
                        stop2Layout.setBackgroundResource(R.drawable.bg_edittext_icon);
                    }
                    clearStop2Icon.setVisibility(View.GONE);
                    manageStop2Icon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() != 0) {
                    stop2Layout.setBackgroundResource(R.drawable.auto_complete_dest_focused);
                } else {
                    if (!stop2Autocomplete.hasFocus()) {
                        stop2Layout.setBackgroundResource(R.drawable.bg_edittext_icon);
                    }
                }
            }
        });
    }

    /** Looks up all widgets of the screen and attaches the click listeners. */
    private void bindViews() {
        // Every view is looked up here. All other methods assume bindViews has already run in
        // onCreate.
        mainLayout = findViewById(R.id.llMain);
        mapView = (CustomEventMapView) findViewById(R.id.destinationMapView);
        destAutocomplete = (MyFontAutocompleteView) findViewById(R.id.acDestinationLocation);
        stop1Autocomplete = (MyFontAutocompleteView) findViewById(R.id.acStop1Location);
        stop2Autocomplete = (MyFontAutocompleteView) findViewById(R.id.acStop2Location);
        pickupAutocomplete = (MyFontAutocompleteView) findViewById(R.id.acPickupLocation);
        clearPickupIcon = (ImageView) findViewById(R.id.ivClearPickUpTextMap);
        clearDestIcon = (ImageView) findViewById(R.id.ivClearTextDestMap);
        currentLocationIcon = (ImageView) findViewById(R.id.ivCurrentLocation);
        dragFrame = (FrameLayout) findViewById(R.id.frameDragLocation);
        setLocationLayout = findViewById(R.id.llSetLocation);
        destLayout = findViewById(R.id.llDest);
        destStop1Layout = findViewById(R.id.llDestStop1);
        destStop2Layout = findViewById(R.id.llDestStop2);
        pickupLayout = findViewById(R.id.llPickup);
        laterLayout = findViewById(R.id.llDestinationLater);
        pickupAddressView = (MyFontTextView) findViewById(R.id.tvPickupAddress);
        destAddressView = (MyFontTextView) findViewById(R.id.tvDestinationAddress);
        stop1AddressView = (MyFontTextView) findViewById(R.id.tvStop1Address);
        stop2AddressView = (MyFontTextView) findViewById(R.id.tvStop2Address);
        dragPinIcon = (ImageView) findViewById(R.id.ivDragPin);
        confirmButton = (MyFontButton) findViewById(R.id.btnConfirmAddress);
        laterButton = (MyFontButton) findViewById(R.id.btnDestinationLater);
        homeLayout = findViewById(R.id.llHome);
        workLayout = findViewById(R.id.llWork);
        homeAddressView = (MyFontTextView) findViewById(R.id.tvHomeAddress);
        workAddressView = (MyFontTextView) findViewById(R.id.tvWorkAddress);

        // boldTypeface is loaded in onCreate before this call; all four inputs share it.
        destAutocomplete.setTypeface(boldTypeface);
        stop1Autocomplete.setTypeface(boldTypeface);
        stop2Autocomplete.setTypeface(boldTypeface);
        pickupAutocomplete.setTypeface(boldTypeface);
        // Every clickable view routes to onClick, which dispatches on the view id.
        clearPickupIcon.setOnClickListener(this);
        clearDestIcon.setOnClickListener(this);
        currentLocationIcon.setOnClickListener(this);
        setLocationLayout.setOnClickListener(this);
        laterLayout.setOnClickListener(this);
        pickupAddressView.setOnClickListener(this);
        destAddressView.setOnClickListener(this);
        stop1AddressView.setOnClickListener(this);
        stop2AddressView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        laterButton.setOnClickListener(this);
        homeLayout.setOnClickListener(this);
        workLayout.setOnClickListener(this);
        recentList = (RecyclerView) findViewById(R.id.rvRecentLocations);
        recentList.setLayoutManager(new LinearLayoutManager(this));
        actionsLayout = findViewById(R.id.llactions);
        stop1Layout = findViewById(R.id.llStop1);
        stop2Layout = findViewById(R.id.llStop2);
        addLocationIcon = findViewById(R.id.ivAddLocation);
        manageStop1Icon = findViewById(R.id.ivManageStop1);
        // The tags record the drawable each manage icon shows: add for the two stop icons, close
        // for the destination icon.
        manageStop1Icon.setTag(R.drawable.ic_add);
        manageStop2Icon = findViewById(R.id.ivManageStop2);
        manageStop2Icon.setTag(R.drawable.ic_add);
        manageStop3Icon = findViewById(R.id.ivManageStop3);
        manageStop3Icon.setTag(R.drawable.ic_close);
        stop1Icon = findViewById(R.id.ivstop1);
        stop2Icon = findViewById(R.id.ivstop2);
        clearStop1Icon = (ImageView) findViewById(R.id.ivClearTextStop1);
        clearStop2Icon = (ImageView) findViewById(R.id.ivClearTextStop2);
        confirmIcon1 = findViewById(R.id.ivSetLocation1);
        confirmIcon2 = findViewById(R.id.ivSetLocation2);
        confirmIcon3 = findViewById(R.id.ivSetLocation3);
        confirmIcon4 = findViewById(R.id.ivSetLocation4);
        addLocationIcon.setOnClickListener(this);
        manageStop1Icon.setOnClickListener(this);
        manageStop2Icon.setOnClickListener(this);
        manageStop3Icon.setOnClickListener(this);
        clearStop1Icon.setOnClickListener(this);
        clearStop2Icon.setOnClickListener(this);
        doneButton = (MyFontButton) findViewById(R.id.btnDone);
        doneButton.setOnClickListener(this);
        destinationLayout = findViewById(R.id.llDestination);
        pickupAddressLayout = findViewById(R.id.llPickupAddress);
    }

    /** Animates the camera to the supplied position at zoom 17. */
    private void animateCameraTo(LatLng dest_latLng) {
        // A null target, such as a session position that has not been stored yet, leaves the
        // camera where it is.
        if (dest_latLng != null) {
            cameraPosition = new CameraPosition.Builder()
                    .target(dest_latLng)
                    .zoom(17.0F)         // Sets the zoom
                    .build();             // Creates a CameraPosition from the builder
            // moveCamera jumps to the position without animating.
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /** Centres the camera on the last known location of the rider. */
    private void moveToCurrentLocation() {
        // lastLocation is set in onConnected. If no location fix is known it is null and the
        // camera stays put.
        if (lastLocation != null) {
            LatLng currentLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            cameraPosition = new CameraPosition.Builder()
                    .target(currentLatLng)
                    .zoom(17.0F)         // Sets the zoom
                    .build();             // Creates a CameraPosition from the builder
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Displays a small dialog where the rider can save a favourite address. Uses the supplied flag
     * to update either the "home" or "work" shortcut.
     */
    private void showAddPlaceDialog(final boolean home) {
        hideKeyboard();
        // If a dialog is already on screen it is kept, rather than stacking a second one on top.
        if (addPlaceDialog != null && addPlaceDialog.isShowing()) {
            return;
        }
        addPlaceDialog = new PlaceNameDialog(this, home) {
            @Override
            public void onPlaceNameSaved(String name) {
                // Only the label changes here. This callback does not touch the session's home or
                // work values.
                if (home) {
                    homeAddressView.setText(name);
                } else {
                    workAddressView.setText(name);
                }
                dismissAddPlaceDialog();
            }
        };
        addPlaceDialog.show();
    }

    /** Processes the reverse-geocoded destination returned by the Geocoding API. */
    private void onDestinationAddressFetched(String response) {
        try {
            // AddressParser.parseGeocode turns the JSON reply into a map keyed by
            // formatted_address, lat, lng, locality, country and administrative_area_level_1. A
            // null map is ignored without a message.
            HashMap addressMap = AddressParser.parseGeocode(response);
            if (addressMap != null) {
                // A missing key makes get return null and toString throw. The RuntimeException
                // catch below logs it and the reply is dropped.
                String formF = addressMap.get("formatted_address").toString();
                // throws on invalid coordinates, caught below
                new LatLng(Double.parseDouble(addressMap.get("lat").toString()), Double.parseDouble(addressMap.get("lng").toString()));
                if (!formF.isEmpty()) {
                    // String.valueOf turns a missing part into the text "null" rather than
                    // throwing.
                    cityName = String.valueOf(addressMap.get("locality"));
                    countryName = String.valueOf(addressMap.get("country"));
                    stateName = String.valueOf(addressMap.get("administrative_area_level_1"));
                    storeCountryCity(cityName, countryName, stateName);
                    AppUtils.removeProgressDialog();
                    if (!TextUtils.isEmpty(formF)) {
                        // The address is only parked as pending, with the full address also used
                        // as the name. It reaches the session only when the rider confirms.
                        pendingDestAddress = formF;
                        pendingDestName = formF;
                        destAddressView.setText(formF);
                    } else {
                        pendingDestAddress = "";
                        pendingDestName = "";
                    }
                    // The country code is taken from the user's profile in the session, not from
                    // this reply.
                    SessionManager.getInstance().setCountryCode(session.getUserCountryCode());
                } else {
                    AppUtils.showToast("Can't get location please give valid location.", this);
                }
            }
        } catch (RuntimeException e) {
            AppLog.handleException("MapFragment", e);
        }
    }

    /** Processes the reverse-geocoded pickup returned by the Geocoding API. */
    private void onPickupGeocoded(String response) {
        try {
            HashMap addressMap = AddressParser.parseGeocode(response);
            if (addressMap != null) {
                String formF = addressMap.get("formatted_address").toString();
                // throws on invalid coordinates, caught below
                new LatLng(Double.parseDouble(addressMap.get("lat").toString()), Double.parseDouble(addressMap.get("lng").toString()));
                if (!formF.isEmpty()) {
                    cityName = String.valueOf(addressMap.get("locality"));
                    countryName = String.valueOf(addressMap.get("country"));
                    stateName = String.valueOf(addressMap.get("administrative_area_level_1"));
                    storeCountryCity(cityName, countryName, stateName);
                    AppUtils.removeProgressDialog();
                    if (!TextUtils.isEmpty(formF)) {
                        // restoreAddressFields sets pickupNeedsText when the screen opens with an
                        // empty pickup. The first reply then fills the pickup directly instead of
                        // waiting for a confirm, and the flag is cleared.
                        if (pickupNeedsText) {
                            pickupAutocomplete.setText(AppUtils.formatAddress(formF));
                            setPickupText(formF);
                            pickupNeedsText = false;
                        } else {
                            // In picker mode the reply is only parked. The city fields are
                            // assigned again from the same map, giving the same values as above.
                            pendingPickupAddress = formF;
                            pickupAddressView.setText(pendingPickupAddress);
                            stateName = String.valueOf(addressMap.get("administrative_area_level_1"));
                            countryName = String.valueOf(addressMap.get("country"));
                            cityName = String.valueOf(addressMap.get("locality"));
                        }
                    }
                    SessionManager.getInstance().setCountryCode(session.getUserCountryCode());
                } else {
                    AppUtils.showToast("Can't get location please give valid location.", this);
                }
            }
        } catch (RuntimeException e) {
            AppLog.handleException("MapFragment", e);
        }
    }

    /**
     * Processes the reverse-geocoded first stop returned by the Geocoding API.
     */
    private void onStop1Geocoded(String response) {
        try {
            HashMap addressMap = AddressParser.parseGeocode(response);
            if (addressMap != null) {
                String formF = addressMap.get("formatted_address").toString();
                // throws on invalid coordinates, caught below
                new LatLng(Double.parseDouble(addressMap.get("lat").toString()), Double.parseDouble(addressMap.get("lng").toString()));
                if (!formF.isEmpty()) {
                    cityName = String.valueOf(addressMap.get("locality"));
                    countryName = String.valueOf(addressMap.get("country"));
                    stateName = String.valueOf(addressMap.get("administrative_area_level_1"));
                    storeCountryCity(cityName, countryName, stateName);
                    AppUtils.removeProgressDialog();
                    if (!TextUtils.isEmpty(formF)) {
                        // Same flow as the destination reply, but parked in pendingStop1Address
                        // and shown in the stop 1 header.
                        pendingStop1Address = formF;
                        stop1AddressView.setText(pendingStop1Address);
                    } else {
                        pendingStop1Address = "";
                    }
                    SessionManager.getInstance().setCountryCode(session.getUserCountryCode());
                } else {
                    AppUtils.showToast("Can't get location please give valid location.", this);
                }
            }
        } catch (RuntimeException e) {
            AppLog.handleException("MapFragment", e);
        }
    }

    /**
     * Processes the reverse-geocoded second stop returned by the Geocoding API.
     */
    private void onStop2Geocoded(String response) {
        try {
            HashMap addressMap = AddressParser.parseGeocode(response);
            if (addressMap != null) {
                String formF = addressMap.get("formatted_address").toString();
                // throws on invalid coordinates, caught below
                new LatLng(Double.parseDouble(addressMap.get("lat").toString()), Double.parseDouble(addressMap.get("lng").toString()));
                if (!formF.isEmpty()) {
                    cityName = String.valueOf(addressMap.get("locality"));
                    countryName = String.valueOf(addressMap.get("country"));
                    stateName = String.valueOf(addressMap.get("administrative_area_level_1"));
                    storeCountryCity(cityName, countryName, stateName);
                    AppUtils.removeProgressDialog();
                    if (!TextUtils.isEmpty(formF)) {
                        // Same flow again, parked in pendingStop2Address for confirmAddresses.
                        pendingStop2Address = formF;
                        stop2AddressView.setText(pendingStop2Address);
                    } else {
                        pendingStop2Address = "";
                    }
                    SessionManager.getInstance().setCountryCode(session.getUserCountryCode());
                } else {
                    AppUtils.showToast("Can't get location please give valid location.", this);
                }
            }
        } catch (RuntimeException e) {
            AppLog.handleException("MapFragment", e);
        }
    }

    /**
     * Sends the selected location to the server so it is kept among the rider's locations.
     */
    private void saveRecentLocation(String street_name, String city_state, final double lat, final double lng, String country, String city) {
        final String strName = street_name;
        final String address = city_state;
        final String countryName = country;
        final String cityName = city;
        // The body nests the point as geometry.location.lat and lng. full_name joins street and
        // vicinity with a comma; for example, "Main St" and "Springfield" give "Main St,
        // Springfield".
        JSONObject parameters = new JSONObject();
        try {
            // accumulate on a fresh object works like put here, because each key is added only
            // once.
            parameters.accumulate("user_id", session.getUserId());
            parameters.accumulate("token", session.getSessionToken());
            parameters.accumulate("name", strName);
            parameters.accumulate("vicinity", address);
            JSONObject location = new JSONObject();
            location.accumulate("lat", lat);
            location.accumulate("lng", lng);
            JSONObject geometry = new JSONObject();
            geometry.accumulate("location", location);
            parameters.accumulate("geometry", geometry);
            parameters.accumulate("full_name", strName + ", " + address);
            // trim is called on the country and city, so both arguments must be non-null.
            parameters.accumulate("country_name", countryName.trim());
            parameters.accumulate("city_name", cityName.trim());
            parameters.accumulate("device_type", "android");
            parameters.accumulate("type", 1);
            parameters.accumulate("country_code", SessionManager.getInstance().getCountryCode());
            parameters.accumulate("key", getResources().getString(R.string.GOOGLE_ANDROID_API_KEY));
            // onResponse has no case for 213000, so the server's reply is not acted on by this
            // screen.
            new ApiRequest(this, "https://rider-api.example/save_location", parameters, 213000, this, "POST");
        } catch (JSONException e) {
            AppLog.handleException("ChatsActivity", e);
        }
    }

    /**
     * Adjusts the weight sum to the number of visible rows and marks the row of the given slot.
     * Slots are 1 pickup, 2 stop 1, 3 stop 2 and 4 destination; with fewer visible rows the
     * later slots move up.
     */
    private void showFocusIcon(int position) {
        // With both stop rows visible there are four rows, and slots map one to one onto markers.
        if (stop1Layout.getVisibility() == View.VISIBLE && stop2Layout.getVisibility() == View.VISIBLE) {
            setLocationLayout.setWeightSum(4);
        } else if (stop1Layout.getVisibility() != View.VISIBLE && stop2Layout.getVisibility() != View.VISIBLE) {
            // With no stop rows only pickup and destination are shown, so every slot except 1
            // collapses onto the second marker; for example, slot 4 becomes 2.
            if (position != 1) {
                position = 2;
            }
            setLocationLayout.setWeightSum(2);
        } else {
            // With one stop row, both stop slots use marker 2 and the destination, slot 4, uses
            // marker 3.
            setLocationLayout.setWeightSum(3);
            if (position == 2 || position == 3) {
                position = 2;
            } else if (position == 4) {
                position = 3;
            }
        }
        // Exactly one marker gets the confirm drawable. A position outside 1 to 4 after mapping
        // leaves every marker as it was.
        if (position == 1) {
            confirmIcon1.setImageResource(R.drawable.ic_confirm_map);
            confirmIcon2.setImageResource(0);
            confirmIcon3.setImageResource(0);
            confirmIcon4.setImageResource(0);
        } else if (position == 2) {
            confirmIcon1.setImageResource(0);
            confirmIcon2.setImageResource(R.drawable.ic_confirm_map);
            confirmIcon3.setImageResource(0);
            confirmIcon4.setImageResource(0);
        } else if (position == 3) {
            confirmIcon1.setImageResource(0);
            confirmIcon2.setImageResource(0);
            confirmIcon3.setImageResource(R.drawable.ic_confirm_map);
            confirmIcon4.setImageResource(0);
        } else if (position == 4) {
            confirmIcon1.setImageResource(0);
            confirmIcon2.setImageResource(0);
            confirmIcon3.setImageResource(0);
            confirmIcon4.setImageResource(R.drawable.ic_confirm_map);
        }
    }

    /** Stores the destination in the session and shows it in the destination fields. */
    private void setDestinationText(String mFormattedAddress, String name) {
        // The stored address keeps the raw text, while the display address and the name go through
        // AppUtils.formatAddress.
        session.setDestinationAddress(mFormattedAddress);
        session.setDestinationDisplayAddress(AppUtils.formatAddress(mFormattedAddress));
        session.setDestinationName(AppUtils.formatAddress(name));
        destAddressView.setText(session.getDestinationDisplayAddress());
        // Passing false sets the text without filtering, so the suggestion list does not reopen
        // for the value just committed.
        destAutocomplete.setText(mFormattedAddress, false);
        destAutocomplete.setFocusable(true);
        destAutocomplete.setFocusableInTouchMode(true);
    }

    /**
     * Fallback used when {@link android.location.Geocoder} is not available. Asks the Geocoding
     * API for the address of the destination pin.
     */
    private void requestDestinationAddress(LatLng destLatlng) {
        try {
            // Latitude and longitude are joined with a comma; for example, 12.5 and 77.1 become
            // latlng=12.5,77.1. The reply returns through onResponse under code 92, which calls
            // onDestinationAddressFetched.
            String latLngPart = destLatlng.latitude + "," + destLatlng.longitude + "&key=";
            String final_url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latLngPart + session.getGoogleApiKey();
            new ApiRequest(this, final_url, null, 92, this, "GET");

        } catch (Exception e) {
        }
    }

    /** Moves the draggable pin/camera into pickup or destination edit mode. */
    private void toggleMapTarget(boolean destination) {
        if (destination) {
            // Tapping the row already being edited leaves picker mode and gives focus back to that
            // row's text field.
            if (destinationSelected) {
                showMapPicker(false);
                destAutocomplete.requestFocus();
                showFocusIcon(4);
                return;
            }
            // Only the destination flag stays set, so the camera idle listener fills
            // pendingDestAddress.
            pickupSelected = false;
            destinationSelected = true;
            stop1Selected = false;
            stop2Selected = false;
            // Context.getColor needs API 23. Older devices use the Resources variant.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                destAddressView.setBackgroundColor(getColor(R.color.color_gray_lite));
                pickupAddressView.setBackgroundColor(getColor(R.color.color_white));
            } else {
                destAddressView.setBackgroundColor(getResources().getColor(R.color.color_gray_lite));
                pickupAddressView.setBackgroundColor(getResources().getColor(R.color.color_white));
            }
            dragPinIcon.setImageResource(R.drawable.destination_pin);
            // The camera starts at the stored destination, or at the pickup if there is none. If
            // the pickup is also null, the camera does not move.
            if (session.getDestinationLatLng() != null) {
                animateCameraTo(session.getDestinationLatLng());
            } else {
                animateCameraTo(session.getPickupLatLng());
            }
        } else {
            if (pickupSelected) {
                showMapPicker(false);
                pickupAutocomplete.requestFocus();
                showFocusIcon(1);
                return;
            }
            pickupSelected = true;
            destinationSelected = false;
            stop1Selected = false;
            stop2Selected = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pickupAddressView.setBackgroundColor(getColor(R.color.color_gray_lite));
                destAddressView.setBackgroundColor(getColor(R.color.color_white));
            } else {
                pickupAddressView.setBackgroundColor(getResources().getColor(R.color.color_gray_lite));
                destAddressView.setBackgroundColor(getResources().getColor(R.color.color_white));
            }
            dragPinIcon.setImageResource(R.drawable.user_pin);
            if (session.getPickupLatLng() != null) {
                animateCameraTo(session.getPickupLatLng());
            } else {
                // With no stored pickup, the camera goes to the session's current position.
                animateCameraTo(session.getCurrentLatLng());
            }
        }
    }

    /** HTTP fallback for pickup reverse geocoding. */
    private void requestPickupAddress(LatLng destLatlng) {
        try {
            String latLngPart = destLatlng.latitude + "," + destLatlng.longitude + "&key=";
            String final_url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latLngPart + session.getGoogleApiKey();
            // Same reverse-geocode URL as the destination request. Code 91 routes the reply to
            // onPickupGeocoded.
            new ApiRequest(this, final_url, null, 91, this, "GET");

        } catch (Exception e) {
        }
    }

    /** Stores whether the map is being dragged; while it is, camera idle events are ignored. */
    private static void setMapDragging(boolean map) {
        isMapDragging = map;
    }

    /** HTTP fallback for first stop reverse geocoding. */
    private void requestStop1Address(LatLng destLatlng) {
        try {
            String latLngPart = destLatlng.latitude + "," + destLatlng.longitude + "&key=";
            String final_url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latLngPart + session.getGoogleApiKey();
            // Code 102 routes the reply to onStop1Geocoded.
            new ApiRequest(this, final_url, null, 102, this, "GET");

        } catch (Exception e) {
        }
    }

    /** Moves the draggable pin/camera into stop 1 or stop 2 edit mode. */
    private void toggleStopTarget(boolean stop1) {
        if (stop1) {
            // Mirrors toggleMapTarget for the stop rows. Both stops use the destination pin
            // drawable and fall back to the pickup position.
            if (stop1Selected) {
                showMapPicker(false);
                stop1Autocomplete.requestFocus();
                showFocusIcon(2);
                return;
            }
            pickupSelected = false;
            destinationSelected = false;
            stop1Selected = true;
            stop2Selected = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                stop1AddressView.setBackgroundColor(getColor(R.color.color_gray_lite));
                stop2AddressView.setBackgroundColor(getColor(R.color.color_white));
            } else {
                stop1AddressView.setBackgroundColor(getResources().getColor(R.color.color_gray_lite));
                stop2AddressView.setBackgroundColor(getResources().getColor(R.color.color_white));
            }
            // Only the two stop headers swap backgrounds here; the pickup and destination headers
            // are left as they are.
            dragPinIcon.setImageResource(R.drawable.destination_pin);
            if (session.getStop1LatLng() != null) {
                animateCameraTo(session.getStop1LatLng());
            } else {
                animateCameraTo(session.getPickupLatLng());
            }
        } else {
            if (stop2Selected) {
                showMapPicker(false);
                stop2Autocomplete.requestFocus();
                showFocusIcon(3);
                return;
            }
            pickupSelected = false;
            destinationSelected = false;
            stop1Selected = false;
            stop2Selected = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                stop2AddressView.setBackgroundColor(getColor(R.color.color_gray_lite));
                stop1AddressView.setBackgroundColor(getColor(R.color.color_white));
            } else {
                stop2AddressView.setBackgroundColor(getResources().getColor(R.color.color_gray_lite));
                stop1AddressView.setBackgroundColor(getResources().getColor(R.color.color_white));
            }
            dragPinIcon.setImageResource(R.drawable.destination_pin);
            if (session.getStop2LatLng() != null) {
                animateCameraTo(session.getStop2LatLng());
            } else {
                animateCameraTo(session.getPickupLatLng());
            }
        }
    }

    /** HTTP fallback for second stop reverse geocoding. */
    private void requestStop2Address(LatLng destLatlng) {
        try {
            String latLngPart = destLatlng.latitude + "," + destLatlng.longitude + "&key=";
            String final_url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latLngPart + session.getGoogleApiKey();
            // Code 103 routes the reply to onStop2Geocoded.
            new ApiRequest(this, final_url, null, 103, this, "GET");

        } catch (Exception e) {
        }
    }

    /** Stores the pickup in the session and shows it in the pickup fields. */
    private void setPickupText(String mFormattedAddress) {
        // Unlike the destination, the stored pickup address and its display address are both
        // formatted.
        session.setPickupAddress(AppUtils.formatAddress(mFormattedAddress));
        session.setPickupDisplayAddress(AppUtils.formatAddress(mFormattedAddress));
        pickupAddressView.setText(session.getPickupDisplayAddress());
        // The field first shows the formatted text. If the active source flag matches the session
        // type, the raw text replaces it.
        pickupAutocomplete.setText(AppUtils.formatAddress(mFormattedAddress), false);
        if (AppUtils.isAutocompleteTypeOne && session.getAutocompleteType() == 1) {
            pickupAutocomplete.setText(mFormattedAddress, false);
        } else if (AppUtils.isAutocompleteTypeTwo && session.getAutocompleteType() == 2) {
            pickupAutocomplete.setText(mFormattedAddress, false);
        }
        destAutocomplete.setSelection(destAutocomplete.getText().length());
        pickupAutocomplete.setFocusable(true);
        pickupAutocomplete.setFocusableInTouchMode(true);
    }

    /**
     * Limits the autocomplete suggestions to the last known location and the given country.
     */
    private void updatePlacesFilter(String country) {
        try {
            if (placesAdapter != null) {
                // Both corners are the last known location, so the bounds cover that single point.
                // Any failure, such as having no last location yet, is caught and the filter stays
                // as it was.
                LatLng sw = new LatLng(gmsLocationAdapter.getLastLocation().getLatitude(), gmsLocationAdapter.getLastLocation().getLongitude());
                RectangularBounds bounds = RectangularBounds.newInstance(sw, sw);
                placesAdapter.setBounds(bounds);
                placesAdapter.setCountry(country);
            }
        } catch (Exception e) {
        }
    }

    /** Updates the UI + session when the first stop text changes. */
    private void setStop1Text(String mFormattedAddress, String name) {
        // Stops follow the destination pattern: the raw text is stored and the formatted text is
        // displayed.
        session.setStop1Address(mFormattedAddress);
        session.setStop1DisplayAddress(AppUtils.formatAddress(mFormattedAddress));
        stop1AddressView.setText(session.getStop1DisplayAddress());
        stop1Autocomplete.setText(mFormattedAddress, false);
        stop1Autocomplete.setFocusable(true);
        stop1Autocomplete.setSelection(stop1Autocomplete.getText().length());
        stop1Autocomplete.setFocusableInTouchMode(true);
    }

    /** Updates the UI + session when the second stop value changes. */
    private void setStop2Text(String mFormattedAddress, String name) {
        session.setStop2Address(mFormattedAddress);
        session.setStop2DisplayAddress(AppUtils.formatAddress(mFormattedAddress));
        stop2AddressView.setText(session.getStop2DisplayAddress());

        stop2Autocomplete.setText(mFormattedAddress, false);
        stop2Autocomplete.setFocusable(true);
        stop2Autocomplete.setFocusableInTouchMode(true);
        stop2Autocomplete.setSelection(stop2Autocomplete.getText().length());
    }

    /**
     * Fills the fields from the session, decides which stop rows are visible and which field gets
     * the focus, and looks up the current address when the pickup is still empty.
     */
    private void restoreAddressFields() {
        // Every row is filled from the session's display addresses, so what was chosen on an
        // earlier visit appears again.
        pickupAutocomplete.setText(session.getPickupDisplayAddress());
        pickupAddressView.setText(session.getPickupDisplayAddress());
        destAddressView.setText(session.getDestinationDisplayAddress());
        destAutocomplete.setText(session.getDestinationDisplayAddress());
        stop1AddressView.setText(session.getStop1DisplayAddress());
        stop1Autocomplete.setText(session.getStop1DisplayAddress());
        stop2AddressView.setText(session.getStop2DisplayAddress());
        stop2Autocomplete.setText(session.getStop2DisplayAddress());
        destAutocomplete.setSelection(destAutocomplete.getText().length());
        stop1Autocomplete.setSelection(stop1Autocomplete.getText().length());
        destAutocomplete.setSelection(destAutocomplete.getText().length());
        stop2Autocomplete.setSelection(stop2Autocomplete.getText().length());

        // A stored destination shows the clear icon instead of the remove-destination icon.
        if (!TextUtils.isEmpty(session.getDestinationDisplayAddress())) {
            clearDestIcon.setVisibility(View.VISIBLE);
            manageStop3Icon.setVisibility(View.GONE);
        }
        // An empty pickup gets focus and a lookup of the current position. pickupNeedsText makes
        // that reply write straight into the pickup.
        if (TextUtils.isEmpty(pickupAutocomplete.getText().toString())) {
            pickupAutocomplete.requestFocus();
            showFocusIcon(1);
            pickupNeedsText = true;
            if (Geocoder.isPresent()) {
                // The task gets its own single-thread executor, so it runs without waiting behind
                // AsyncTasks queued on the default serial executor.
                new PickupAddressTask().executeOnExecutor(
                        Executors.newSingleThreadExecutor(), session.getCurrentLatLng()
                );
            } else {
                requestPickupAddress(session.getCurrentLatLng());
            }
        }

        if (!TextUtils.isEmpty(session.getHomeAddress())) {
            homeAddressView.setText(session.getHomeDisplayAddress());
        }
        if (!TextUtils.isEmpty(session.getWorkAddress())) {
            workAddressView.setText(session.getWorkDisplayAddress());
        }

        // Show stop1 if had before
        if (!TextUtils.isEmpty(session.getStop1Address())) {
            // A stored stop 1 shows its row and switches the screen into multi-stop mode: three
            // rows weighted, Done shown, the Later button hidden, and the location title and
            // confirm label set.
            clearStop1Icon.setVisibility(View.VISIBLE);
            manageStop1Icon.setVisibility(View.GONE);
            stop1Icon.setVisibility(View.VISIBLE);
            stop1Layout.setVisibility(View.VISIBLE);
            setLocationLayout.setWeightSum(3);
            destAutocomplete.setHint(getResources().getString(R.string.text_hint_destination));
            setToolbarTitle(getResources().getString(R.string.text_hint_location));
            confirmButton.setText(getResources().getString(R.string.text_confirm_location));
            doneButton.setVisibility(View.VISIBLE);
            laterButton.setVisibility(View.GONE);
            laterLayout.setVisibility(View.VISIBLE);
            stop1Autocomplete.requestFocus();
            showFocusIcon(2);
        }

        // Show stop2 if had before
        if (!TextUtils.isEmpty(session.getStop2Address())) {
            // A stored stop 2 shows its row the same way and takes the focus, because it is
            // handled after stop 1.
            clearStop2Icon.setVisibility(View.VISIBLE);
            manageStop2Icon.setVisibility(View.GONE);
            stop2Icon.setVisibility(View.VISIBLE);
            stop2Layout.setVisibility(View.VISIBLE);
            setLocationLayout.setWeightSum(3);
            doneButton.setVisibility(View.VISIBLE);
            laterButton.setVisibility(View.GONE);
            laterLayout.setVisibility(View.VISIBLE);
            stop2Autocomplete.requestFocus();
            showFocusIcon(3);
        }
        // With both stops stored, all four rows are shown and the add icon is hidden, since no
        // stop slot is free.
        if (!TextUtils.isEmpty(session.getStop1Address()) && !TextUtils.isEmpty(session.getStop2Address())) {
            setLocationLayout.setWeightSum(4);
            addLocationIcon.setVisibility(View.GONE);
        }

        // When an intent is present, its extras bundle must not be null.
        if (getIntent() != null) {
            needStops = getIntent().getExtras().getBoolean("is_need_stops");
            stopClicked = getIntent().getExtras().getInt("stop_clicked", 0);
            addStopClicked = getIntent().getExtras().getBoolean("is_add_stop_clicked");
            AppLog.log("is_add_stop_clicked_1", addStopClicked + "");
            AppLog.log("is_add_stop_clicked_2", needStops + "");
            // If stops are needed and stop 2 is empty, its row is opened for typing. The branch
            // without an add-stop action also clears the field and sets the multi-stop title and
            // buttons.
            if (needStops) {
                if (TextUtils.isEmpty(session.getStop2DisplayAddress()) && !addStopClicked) {
                    AppLog.log("ttttttttttttttttt", "www stop1 " + session.getStop1Address() + " stop2 " + session.getStop2Address());
                    stop2Icon.setVisibility(View.VISIBLE);
                    stop2Layout.setVisibility(View.VISIBLE);
                    stop2Autocomplete.getText().clear();
                    stop2Autocomplete.requestFocus();
                    showFocusIcon(3);
                    setLocationLayout.setWeightSum(3);
                    setToolbarTitle(getResources().getString(R.string.text_hint_location));
                    confirmButton.setText(getResources().getString(R.string.text_confirm_location));
                    doneButton.setVisibility(View.VISIBLE);
                    laterButton.setVisibility(View.GONE);
                    laterLayout.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(session.getStop2DisplayAddress()) && addStopClicked) {
                    AppLog.log("ttttttttttttttttt", "nnn stop1 " + session.getStop1Address() + " stop2 " + session.getStop2Address());
                    stop2Icon.setVisibility(View.VISIBLE);
                    stop2Layout.setVisibility(View.VISIBLE);
                    laterLayout.setVisibility(View.VISIBLE);
                    doneButton.setVisibility(View.VISIBLE);
                    laterButton.setVisibility(View.GONE);
                    stop2Autocomplete.requestFocus();
                    showFocusIcon(3);
                }
            }
        }

        AppLog.log("is_add_stop_clicked_4", session.getTripId());

        // For a new trip, meaning no trip id, with a destination but no stop 2, focus goes to the
        // destination. If stops are needed, the destination text is moved into the stop 2 row
        // while the session still holds it as the destination; the destination click handler later
        // commits it to stop 2.
        if (TextUtils.isEmpty(session.getStop2DisplayAddress()) && !TextUtils.isEmpty(session.getDestinationDisplayAddress()) && !addStopClicked && null == (session.getTripId())) {
            AppLog.log("is_add_stop_clicked_3", needStops + "");
            if (needStops) {
                destAddressView.setText("");
                destAutocomplete.setText("");
                stop2AddressView.setText(session.getDestinationDisplayAddress());
                stop2Autocomplete.setText(session.getDestinationDisplayAddress());
            }
            destAutocomplete.requestFocus();
            showFocusIcon(4);
        } else if (null != (session.getTripId()) && TextUtils.isEmpty(session.getStop2DisplayAddress()) && !TextUtils.isEmpty(session.getStop1DisplayAddress())) {
            // For an existing trip with stop 1 but no stop 2, the lone stop moves into the stop 2
            // slot and the stop 1 row is hidden. This is the same normalisation the stop 1 click
            // applies.
            session.setStop2Address(session.getStop1Address());
            session.setStop2DisplayAddress(session.getStop1DisplayAddress());
            session.setStop2LatLng(session.getStop1LatLng());
            stop1Icon.setVisibility(View.GONE);
            stop1Layout.setVisibility(View.GONE);
            session.clearStop1();
            stop1Autocomplete.getText().clear();
            setLocationLayout.setWeightSum(2);
            session.clearStop1();
            stop2AddressView.setText(session.getStop2DisplayAddress());
            stop2Autocomplete.setText(session.getStop2DisplayAddress());
        }

        // stopClicked overrides all the focus choices made above.
        if (stopClicked != 0) {
            if (stopClicked == 3) {
                destAutocomplete.requestFocus();
                showFocusIcon(4);
            } else if (stopClicked == 2) {
                stop2Autocomplete.requestFocus();
                showFocusIcon(3);
            } else {
                stop1Autocomplete.requestFocus();
                showFocusIcon(2);
            }
        }

        // Backgrounds are synced to whichever field ended up with focus after all the requestFocus
        // calls above.
        if (destAutocomplete.hasFocus()) {
            destinationLayout.setBackgroundResource(R.drawable.auto_complete_dest_focused);
            showFocusIcon(4);
        } else {
            destinationLayout.setBackgroundResource(R.drawable.bg_edittext_icon);
        }
        if (stop1Autocomplete.hasFocus()) {
            stop1Layout.setBackgroundResource(R.drawable.auto_complete_dest_focused);
        } else {
            stop1Layout.setBackgroundResource(R.drawable.bg_edittext_icon);
        }
        if (stop2Autocomplete.hasFocus()) {
            stop2Layout.setBackgroundResource(R.drawable.auto_complete_dest_focused);
        } else {
            stop2Layout.setBackgroundResource(R.drawable.bg_edittext_icon);
        }
    }

    /**
     * Configures the map and looks up the address under the pin for the edited row whenever the
     * camera comes to rest.
     */
    private void setupMapListeners() {
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        // Type 1 is GoogleMap.MAP_TYPE_NORMAL.
        googleMap.setMapType(1);
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            boolean enabled = true;

            @Override
            public boolean onMarkerClick(Marker m) {
                // Returning true consumes marker taps, so the map's default handling of a tap does
                // not run.
                return enabled;
            }
        });

        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // An idle event is ignored while a drag is in progress. The flag is reset after
                // every idle event, so one skipped event does not block later ones.
                if (!isMapDragging) {
                    // Only the row whose selected flag is set gets looked up. With none set, as
                    // outside picker mode, the camera target is ignored.
                    if (destinationSelected) {
                        destLatLng = googleMap.getCameraPosition().target;
                        // Geocoder.isPresent reports whether the platform has a geocoding backend.
                        // Without one, the HTTP request is used.
                        if (Geocoder.isPresent()) {
                            new DestinationAddressTask().executeOnExecutor(
                                    Executors.newSingleThreadExecutor(), destLatLng
                            );
                        } else {
                            requestDestinationAddress(destLatLng);
                        }
                    } else if (stop1Selected) {
                        stop1LatLng = googleMap.getCameraPosition().target;
                        if (Geocoder.isPresent()) {
                            new Stop1AddressTask().executeOnExecutor(
                                    Executors.newSingleThreadExecutor(), stop1LatLng
                            );
                        } else {
                            requestStop1Address(stop1LatLng);
                        }
                    } else if (stop2Selected) {
                        stop2LatLng = googleMap.getCameraPosition().target;
                        if (Geocoder.isPresent()) {
                            new Stop2AddressTask().executeOnExecutor(
                                    Executors.newSingleThreadExecutor(), stop2LatLng
                            );
                        } else {
                            requestStop2Address(stop2LatLng);
                        }
                    } else if (pickupSelected) {
                        pickupLatLng = googleMap.getCameraPosition().target;
                        if (Geocoder.isPresent()) {
                            new PickupAddressTask().executeOnExecutor(
                                    Executors.newSingleThreadExecutor(), pickupLatLng
                            );
                        } else {
                            requestPickupAddress(pickupLatLng);
                        }
                    }
                }
                setMapDragging(false);
            }
        });
    }

    /** Writes city, country and state to the session and refreshes the trip screen. */
    private void storeCountryCity(String cityName,String countryName, String stateName) {
        // The session is written first, then the trip screen is told to refresh.
        AppLog.log("COUNTRY", countryName);
        session.setCityName(cityName);
        session.setCountryName(countryName);
        session.setStateName(stateName);

        // TripScreen is refreshed only if its static instance exists, so this works whether or not
        // that screen is alive.
        if (TripScreen.getInstance() != null) {
            TripScreen.getInstance().refreshCountryCity();
        }
    }

    /** Switches between standard wizard view and full-screen map picker. */
    private void showMapPicker(boolean show) {
        if (show) {
            hideKeyboard();
            // The focused text field decides which row the picker edits and which address header
            // is shown. If no field has focus, no target is set and the pin edits nothing.
            if (pickupAutocomplete.hasFocus()) {
                pickupLayout.setVisibility(View.VISIBLE);
                destLayout.setVisibility(View.GONE);
                destStop1Layout.setVisibility(View.GONE);
                destStop2Layout.setVisibility(View.GONE);
                toggleMapTarget(false);
            } else if (destAutocomplete.hasFocus()) {
                pickupLayout.setVisibility(View.GONE);
                destStop1Layout.setVisibility(View.GONE);
                destStop2Layout.setVisibility(View.GONE);
                destLayout.setVisibility(View.VISIBLE);
                toggleMapTarget(true);
            } else if (stop1Autocomplete.hasFocus()) {
                pickupLayout.setVisibility(View.GONE);
                destStop1Layout.setVisibility(View.VISIBLE);
                destStop2Layout.setVisibility(View.GONE);
                destLayout.setVisibility(View.GONE);
                toggleStopTarget(true);
            } else if (stop2Autocomplete.hasFocus()) {
                pickupLayout.setVisibility(View.GONE);
                destStop1Layout.setVisibility(View.GONE);
                destStop2Layout.setVisibility(View.VISIBLE);
                destLayout.setVisibility(View.GONE);
                toggleStopTarget(false);
            }
            mainLayout.setVisibility(View.GONE);
            dragFrame.setVisibility(View.VISIBLE);
        } else {
            // On leaving the picker, focus returns to the row that was being edited, and only then
            // are all the selected flags cleared.
            mainLayout.setVisibility(View.VISIBLE);
            dragFrame.setVisibility(View.GONE);
            if (pickupSelected) {
                pickupAutocomplete.requestFocus();
                showFocusIcon(1);
            } else if (destinationSelected) {
                destAutocomplete.requestFocus();
                showFocusIcon(4);
            } else if (stop1Selected) {
                stop1Autocomplete.requestFocus();
                showFocusIcon(2);
            } else if (stop2Selected) {
                stop2Autocomplete.requestFocus();
                showFocusIcon(3);
            }
            pickupSelected = false;
            destinationSelected = false;
            stop1Selected = false;
            stop2Selected = false;
        }
    }

    /** Pulls country, city and state from an {@link Address} returned by the Android Geocoder. */
    private void extractAddressParts(Address address) {
        if (address != null) {
            AppLog.log("VALID_ADDRESS", address.toString());
            // The state prefers the sub-admin area and falls back to the admin area. The city
            // falls back from locality to sub-admin area, then admin area, then the country name.
            // For example, an address with only the country "France" gives the city "France".
            stateName = address.getSubAdminArea();
            countryName = address.getCountryName();
            if (address.getLocality() != null) {
                cityName = address.getLocality();
            } else if (address.getSubAdminArea() != null) {
                cityName = address.getSubAdminArea();
            } else if (address.getAdminArea() != null) {
                cityName = address.getAdminArea();
            } else {
                cityName = countryName;
            }

            if (stateName == null) {
                stateName = address.getAdminArea();
            }

            AppLog.log("MapFragment", "countryName= " + countryName);
            AppLog.log("MapFragment", "cityName= " + cityName);
        }
    }

    /** Safely dismisses the add-place dialog instance if it is currently visible. */
    private void dismissAddPlaceDialog() {
        if (addPlaceDialog != null && addPlaceDialog.isShowing()) {
            addPlaceDialog.dismiss();
            // Dropping the reference lets showAddPlaceDialog build a fresh dialog next time.
            addPlaceDialog = null;
        }
    }

    /** Handles a Geocoding API result for the typed pickup or destination. */
    private void onDestinationGeocodeResult(String response) {
        // The progress dialog is removed before parsing, whatever the reply holds.
        AppUtils.removeProgressDialog();
        HashMap addressMap = AddressParser.parseGeocode(response);
        if (addressMap != null) {
            try {
                // Any RuntimeException below, such as a missing key or a bad number, drops the
                // reply and shows a message.
                LatLng destLatLng1 = new LatLng(Double.parseDouble(addressMap.get("lat").toString()), Double.parseDouble(addressMap.get("lng").toString()));
                // country_code must be in the map; without it, the catch below drops the reply.
                SessionManager.getInstance().setCountryCode(addressMap.get("country_code").toString());
                // pickupGeocoding says whether this reply answers PickupGeocodeTask's fallback. It
                // is cleared on use so the next code 54 reply goes to the destination.
                if (pickupGeocoding) {
                    pickupGeocoding = false;
                    session.setPickupLatLng(destLatLng1);
                    String city = String.valueOf(addressMap.get("locality"));
                    String country = String.valueOf(addressMap.get("country"));
                    String state = String.valueOf(addressMap.get("administrative_area_level_1"));
                    // If the level 1 state is empty, the state is taken from
                    // administrative_area_level_2 instead.
                    storeCountryCity(city, country, TextUtils.isEmpty(state) ? String.valueOf(addressMap.get("administrative_area_level_2")) : state);
                    // The pickup reply closes the screen only if a destination is typed and
                    // destLatLng is already known from an earlier reply or pin.
                    if (!TextUtils.isEmpty(destAutocomplete.getText().toString().trim()) && destLatLng != null) {
                        finishWithResult(1);
                    }
                } else {
                    // The destination is kept both in the destLatLng field and in the session.
                    destLatLng = destLatLng1;
                    session.setDestinationLatLng(destLatLng);
                    if (!TextUtils.isEmpty(pickupAutocomplete.getText().toString().trim()) && destLatLng != null) {
                        // shouldSaveLocation decides whether a server copy is sent. The street is
                        // the first comma-separated part of the typed text; for example, "Main St,
                        // Springfield" gives "Main St".
                        if (session.shouldSaveLocation()) {
                            String formF = addressMap.get("formatted_address").toString();
                            String city = String.valueOf(addressMap.get("locality"));
                            String country = String.valueOf(addressMap.get("country"));
                            saveRecentLocation(destAutocomplete.getText().toString().split(",")[0], formF, destLatLng1.latitude, destLatLng1.longitude, country, city);
                        }
                        if (doneButton.getVisibility() == View.GONE) {
                            closeAfterResult = true;
                        } else {
                            closeAfterResult = false;
                        }
                        finishWithResult(1);
                    } else {
                        // With no pickup typed, the stored pickup address is geocoded next, and
                        // that task can close the screen once it resolves.
                        new PickupGeocodeTask().execute(session.getPickupAddress());
                    }
                }
            } catch (RuntimeException e) {
                AppLog.handleException("MapFragment", e);
                AppUtils.showToast("Can't get location please give valid location.", this);
            }
        }
    }

    /** Requests a geocode for the typed pickup or destination text. */
    private void requestDestinationGeocode(String address) {
        final String request_url = "https://maps.googleapis.com/maps/api/geocode/json?address=" + address +
                "&key=" +
                session.getGoogleApiKey();
        // The caller passes text already URL-encoded with AppUtils.encodeUrl. The reply comes back
        // as code 54, and which row it fills depends on pickupGeocoding when it arrives.
        new ApiRequest(this, request_url, null, 54, this, "GET");
        AppUtils.showProgressDialog(this, "", false, null);
    }

    /**
     * Requests a geocode for the typed stop text.
     */
    private void requestStopGeocode(String address) {
        final String request_url = "https://maps.googleapis.com/maps/api/geocode/json?address=" + address +
                "&key=" +
                session.getGoogleApiKey();
        // The reply comes back as code 104, and which stop it fills depends on stop1Geocoding when
        // it arrives.
        new ApiRequest(this, request_url, null, 104, this, "GET");
        AppUtils.showProgressDialog(this, "", false, null);
    }

    /**
     * Parses the Geocoding API result for a stop and stores it in the session.
     */
    private void onStopGeocodeResult(String response) {
        AppUtils.removeProgressDialog();
        HashMap addressMap = AddressParser.parseGeocode(response);
        if (addressMap != null) {
            LatLng stopLatLng1 = new LatLng(Double.parseDouble(addressMap.get("lat").toString()), Double.parseDouble(addressMap.get("lng").toString()));
            SessionManager.getInstance().setCountryCode(addressMap.get("country_code").toString());
            AppLog.log("AUTO_Stop_1", "" + addressMap);
            String formF = addressMap.get("formatted_address").toString();
            String city = String.valueOf(addressMap.get("locality"));
            String country = String.valueOf(addressMap.get("country"));
            String state = String.valueOf(addressMap.get("administrative_area_level_1"));
            // stop1Geocoding picks the row. It is cleared on use so that a later reply goes to
            // stop 2.
            if (stop1Geocoding) {
                stop1Geocoding = false;
                stop1LatLng = stopLatLng1;
                session.setStop1LatLng(stopLatLng1);
                storeCountryCity(city, country, TextUtils.isEmpty(state) ? String.valueOf(addressMap.get("administrative_area_level_2")) : state);
                if (!TextUtils.isEmpty(stop1Autocomplete.getText().toString().trim()) && stop1LatLng != null) {
                    // The result is set before the save request. saveRecentLocation only sends a
                    // request and does not change the result.
                    finishWithResult(1);
                    if (session.shouldSaveLocation()) {
                        saveRecentLocation(stop1Autocomplete.getText().toString().split(",")[0], formF, stopLatLng1.latitude, stopLatLng1.longitude, country, city);
                    }
                }
            } else {
                AppLog.log("MapFragment", "dest=" + stopLatLng1.latitude + "," + stopLatLng1.longitude);
                // Stop 2 is kept in the field and the session without updating city or country,
                // unlike the stop 1 branch.
                stop2LatLng = stopLatLng1;
                session.setStop2LatLng(stopLatLng1);
                if (!TextUtils.isEmpty(stop2Autocomplete.getText().toString().trim()) && stop2LatLng != null) {
                    finishWithResult(1);
                    if (session.shouldSaveLocation()) {
                        saveRecentLocation(stop2Autocomplete.getText().toString().split(",")[0], formF, stopLatLng1.latitude, stopLatLng1.longitude, country, city);
                    }
                }
            }
        }
    }

    /** Loads recently used addresses for the current rider and hooks the adapter to the list view. */
    private void loadRecentLocations() {
        // The list is rebuilt from scratch on every call.
        recentLocations.clear();
        AppLog.log("RecentLocsFromSQLite", String.valueOf(recentDb.getRecentLocations()));
        // Each stored row is a JSON array with latitude, longitude, address, name and user id at
        // indexes 0 to 4.
        if (recentDb.getRecentLocations().length() > 0) {
            for (int i = 0, size = recentDb.getRecentLocations().length(); i < size; i++) {
                try {

                    // Only rows saved for the current user are shown.
                    if (recentDb.getRecentLocations().getJSONArray(i).get(4).toString().equals(session.getUserId())) {
                        RecentLocation recentLocation = new RecentLocation();
                        recentLocation.setLatitude(recentDb.getRecentLocations().getJSONArray(i).get(0).toString());
                        recentLocation.setLongitude(recentDb.getRecentLocations().getJSONArray(i).get(1).toString());
                        recentLocation.setAddress(recentDb.getRecentLocations().getJSONArray(i).get(2).toString());
                        recentLocation.setName(recentDb.getRecentLocations().getJSONArray(i).get(3).toString());
                        recentLocations.add(recentLocation);
                    }
                } catch (JSONException e) {
                    // A malformed row is logged and skipped; the other rows still load.
                    AppLog.handleException("RecentLocationsFromSQLite", e);
                }
            }


            // The adapter is created only when the store has rows. With none, the list gets no
            // adapter.
            recentAdapter = new RecentLocationsAdapter(this, recentLocations) {
                @Override
                public void onLocationSelected(int pos) {
                    // The focused field decides which row the tapped place fills. No geocoding is
                    // needed, because the stored coordinates are used directly.
                    if (pickupAutocomplete.hasFocus()) {
                        setPickupText(recentLocations.get(pos).getAddress().trim());
                        session.setPickupLatLng(new LatLng(Double.parseDouble(recentLocations.get(pos).getLatitude()), Double.parseDouble(recentLocations.get(pos).getLongitude())));
                        if (!TextUtils.isEmpty(destAutocomplete.getText().toString().trim())) {
                            hideKeyboard();
                            if (doneButton.getVisibility() == View.GONE) {
                                closeAfterResult = true;
                            } else {
                                closeAfterResult = false;
                            }
                            finishWithResult(1);
                        } else {
                            destAutocomplete.requestFocus();
                            showFocusIcon(4);
                        }
                    } else if (destAutocomplete.hasFocus()) {
                        // Same commit of a moved-down destination to stop 2 as in the destination
                        // autocomplete click.
                        if (stop2Layout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(session.getStop2DisplayAddress()) && !TextUtils.isEmpty(stop2AddressView.getText().toString())) {
                            session.setStop2LatLng(session.getDestinationLatLng());
                            session.setStop2Address(session.getDestinationAddress());
                            session.setStop2DisplayAddress(session.getDestinationDisplayAddress());
                        }
                        setDestinationText(recentLocations.get(pos).getAddress().trim(), "");
                        session.setDestinationLatLng(new LatLng(Double.parseDouble(recentLocations.get(pos).getLatitude()), Double.parseDouble(recentLocations.get(pos).getLongitude())));

                        destAutocomplete.setSelection(destAutocomplete.getText().length());
                        if (!TextUtils.isEmpty(pickupAutocomplete.getText().toString().trim())) {
                            hideKeyboard();
                            if (doneButton.getVisibility() == View.GONE) {
                                closeAfterResult = true;
                            } else {
                                closeAfterResult = false;
                            }
                            finishWithResult(1);
                        }
                    } else if (stop1Autocomplete.hasFocus()) {
                        // A stop 1 chosen from history keeps the screen open.
                        closeAfterResult = false;
                        setStop1Text(recentLocations.get(pos).getAddress().trim(), "");
                        session.setStop1LatLng(new LatLng(Double.parseDouble(recentLocations.get(pos).getLatitude()), Double.parseDouble(recentLocations.get(pos).getLongitude())));
                        finishWithResult(1);
                    } else if (stop2Autocomplete.hasFocus()) {
                        closeAfterResult = false;
                        setStop2Text(recentLocations.get(pos).getAddress().trim(), "");
                        session.setStop2LatLng(new LatLng(Double.parseDouble(recentLocations.get(pos).getLatitude()), Double.parseDouble(recentLocations.get(pos).getLongitude())));
                        // A stop 2 chosen from history closes the screen only after an add-stop
                        // action.
                        if (addStopClicked) {
                            closeAfterResult = true;
                        }
                        finishWithResult(1);
                    }
                }
            };

            recentList.setAdapter(recentAdapter);
        }
    }

    /** Tracks touches on the drag frame so camera idle events during a drag are ignored. */
    public void setupMapTouch() {
        dragFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_MOVE marks a drag in progress and ACTION_UP ends it. ACTION_DOWN alone
                // changes nothing.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        setMapDragging(true);
                        AppLog.log("DesonTouch", "down and move");
                        break;
                    case MotionEvent.ACTION_UP:
                        AppLog.log("DesonTouch", "up");
                        setMapDragging(false);
                        break;
                }
                // Every touch event on the frame is reported as handled.
                return true;
            }
        });
    }

    @Override
    public void onConnectivityChanged(boolean on) {
        if (on) {
            hideInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    @Override
    public void onResponse(String response, int statusCode) {
        // An empty reply is dropped before dispatch.
        if (TextUtils.isEmpty(response)) return;

        // The request code sent with each call selects the handler. Codes 54 and 104 are lookups
        // of typed text; codes 91, 92, 102 and 103 are reverse lookups for the pickup,
        // destination, stop 1 and stop 2 pins.
        switch (statusCode) {
            case 54:
                AppLog.log("GEOCODE_API_FOR_DESTINATION", response);
                onDestinationGeocodeResult(response);
                break;
            case 91:
                AppLog.log("GEOCODE_APT_FOR_PICKUP_ADDRESS", response);
                onPickupGeocoded(response);
                break;
            case 92:
                AppLog.log("GEOCODE_APT_FOR_DEST_ADDRESS", response);
                onDestinationAddressFetched(response);
                break;
            case 104:
                AppLog.log("GEOCODE_API_FOR_STOPS", response);
                onStopGeocodeResult(response);
                break;
            case 102:
                AppLog.log("GEOCODE_APT_FOR_STOP1_ADDRESS", response);
                onStop1Geocoded(response);
                break;
            case 103:
                AppLog.log("GEOCODE_APT_FOR_STOP2_ADDRESS", response);
                onStop2Geocoded(response);
                break;
        }
    }

    @Override
    public void onLocationChanged(boolean on) {
        if (on) {
            hideLocationDialog();
        } else {
            showLocationDialog();
        }
    }

    @Override
    public void onApproved() {
        handleApproved();
    }

    @Override
    public void onDeclined() {
        handleDeclined();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        AppLog.log("MapFragment", "GoogleMapReady");
        // Listeners are installed before the first camera move, so the idle event it causes is
        // already handled; with no row selected, that event does nothing.
        setupMapListeners();
        this.googleMap.clear();
        moveToCurrentLocation();
    }

    @Override
    public void onBackNavigation() {
        hideKeyboard();
        onBackPressed();

    }

    @Override
    public void onBackPressed() {
        // In picker mode, back only returns to the form. It leaves the selected flags and pending
        // addresses as they are.
        if (dragFrame.getVisibility() == View.VISIBLE) {
            mainLayout.setVisibility(View.VISIBLE);
            dragFrame.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.fade_in_activity, R.anim.fade_out_activity);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clearing a field only empties its text. The session values stay until another pick
            // overwrites them.
            case R.id.ivClearPickUpTextMap:
                pickupAutocomplete.getText().clear();
                pickupAutocomplete.requestFocus();
                showFocusIcon(1);

                break;

            case R.id.ivCurrentLocation:
                moveToCurrentLocation();
                break;

            case R.id.ivClearTextDestMap:
                destAutocomplete.getText().clear();
                destAutocomplete.requestFocus();
                showFocusIcon(4);

                break;

            case R.id.ivClearTextStop1:
                stop1Autocomplete.getText().clear();
                stop1Autocomplete.requestFocus();
                showFocusIcon(2);

                break;

            case R.id.ivClearTextStop2:
                stop2Autocomplete.getText().clear();
                stop2Autocomplete.requestFocus();
                showFocusIcon(3);
                break;

            // Done asks for the screen to close, but a pending stop address inside
            // confirmAddresses can reset closeAfterResult to false.
            case R.id.btnDone:
                closeAfterResult = true;
                confirmAddresses();
                break;

            // Confirm keeps whatever closeAfterResult value was left before it.
            case R.id.btnConfirmAddress:
                confirmAddresses();
                break;

            // Tapping an address header in the picker switches the pin to that row, or leaves the
            // picker if the row is already selected.
            case R.id.tvPickupAddress:
                toggleMapTarget(false);
                break;

            case R.id.tvStop1Address:
                toggleStopTarget(true);
                break;

            case R.id.tvStop2Address:
                toggleStopTarget(false);
                break;

            case R.id.tvDestinationAddress:
                toggleMapTarget(true);
                break;

            // Later closes the screen with a result once the pickup has text or coordinates, even
            // if the destination is still empty.
            case R.id.btnDestinationLater:
            case R.id.llDestinationLater:
                closeAfterResult = true;
                if (!TextUtils.isEmpty(session.getPickupAddress()) || session.getPickupLatLng() != null) {
                    finishWithResult(1);
                } else {
                    AppUtils.showToast(getResources().getString(R.string.msg_plz_select_pic_up_add), this);
                }
                break;

            // Opening the picker clears closeAfterResult. A later confirm then keeps the screen
            // open unless a destination rule sets the flag again.
            case R.id.llSetLocation:
                closeAfterResult = false;
                showMapPicker(true);
                break;

            // If the label still shows the add-home text, no home is saved and the dialog opens.
            // Otherwise the saved home becomes the destination.
            case R.id.llHome:
                if (homeAddressView.getText().toString().equals(getString(R.string.text_add_home))) {
                    showAddPlaceDialog(true);
                } else {
                    applySavedPlace(true);
                }
                break;
            case R.id.llWork:
                if (workAddressView.getText().toString().equals(getString(R.string.text_add_work))) {
                    showAddPlaceDialog(false);
                } else {
                    applySavedPlace(false);
                }
                break;

            case R.id.ivAddLocation:
                AppLog.log("ttttttttttttttttt", "0");
                // Rows are added stop 2 first, then stop 1, so a single added stop sits in the
                // stop 2 slot.
                if (stop2Layout.getVisibility() == View.GONE) {
                    AppLog.log("ttttttttttttttttt", "2");
                    stop2Icon.setVisibility(View.VISIBLE);
                    stop2Layout.setVisibility(View.VISIBLE);
                    setLocationLayout.setWeightSum(3);
                    stop2Autocomplete.getText().clear();
                    stop2Autocomplete.requestFocus();
                    showFocusIcon(3);
                    stop2Autocomplete.setSelection(stop2Autocomplete.getText().length());
                } else if (stop1Layout.getVisibility() == View.GONE) {
                    // Adding stop 1 fills the last free slot, so the add icon is hidden.
                    AppLog.log("ttttttttttttttttt", "1");
                    stop1Icon.setVisibility(View.VISIBLE);
                    stop1Layout.setVisibility(View.VISIBLE);
                    setLocationLayout.setWeightSum(4);
                    stop1Autocomplete.getText().clear();
                    stop1Autocomplete.requestFocus();
                    showFocusIcon(2);
                    stop1Autocomplete.setSelection(stop1Autocomplete.getText().length());
                    addLocationIcon.setVisibility(View.GONE);
                }
                // With both stop rows shown, the weight sum becomes 4 whichever branch ran.
                if (stop1Icon.getVisibility() == View.VISIBLE && stop2Icon.getVisibility() == View.VISIBLE) {
                    setLocationLayout.setWeightSum(4);
                }
                setToolbarTitle(getResources().getString(R.string.text_hint_location));
                confirmButton.setText(getResources().getString(R.string.text_confirm_location));
                doneButton.setVisibility(View.VISIBLE);
                laterButton.setVisibility(View.GONE);
                laterLayout.setVisibility(View.VISIBLE);
                break;

            // Removing stop 1 hides its row and clears its session data and text, then sets a
            // result so the change is reported right away.
            case R.id.ivManageStop1:
                AppLog.log("ttttttttttttttttt", "3 stop1 " + session.getStop1Address() + " stop2 " + session.getStop2Address());
                stop1Icon.setVisibility(View.GONE);
                stop1Layout.setVisibility(View.GONE);
                session.clearStop1();
                stop1Autocomplete.getText().clear();
                // stop1Icon was just hidden, so this condition holds only while the stop 2 row is
                // still shown.
                if (stop1Icon.getVisibility() == View.VISIBLE || stop2Icon.getVisibility() == View.VISIBLE) {
                    setLocationLayout.setWeightSum(3);
                } else {
                    setLocationLayout.setWeightSum(2);
                    destAutocomplete.setHint(getResources().getString(R.string.text_hint_destination));
                    setToolbarTitle(getResources().getString(R.string.text_hint_destination));
                    confirmButton.setText(getResources().getString(R.string.text_confirm));
                    destAutocomplete.requestFocus();
                    showFocusIcon(4);
                    destAutocomplete.setSelection(destAutocomplete.getText().length());
                }
                addLocationIcon.setVisibility(View.VISIBLE);
                finishWithResult(1);
                break;

            case R.id.ivManageStop2:
                AppLog.log("ttttttttttttttttt", "6 stop1 " + session.getStop1Address() + " stop2 " + session.getStop2Address());
                // With both stops stored, removing stop 2 shifts stop 1 into the stop 2 slot and
                // hides the stop 1 row, so the remaining stop stays in stop 2.
                if (!TextUtils.isEmpty(session.getStop2Address()) && !TextUtils.isEmpty(session.getStop1Address())) {
                    AppLog.log("ttttttttttttttttt", "7 " + pendingStop1Address + " ltn " + stop1LatLng);

                    session.clearStop2();
                    session.setStop2Address(session.getStop1Address());
                    session.setStop2LatLng(session.getStop1LatLng());
                    session.setStop2DisplayAddress(session.getStop1DisplayAddress());
                    session.clearStop1();
                    stop1Autocomplete.getText().clear();
                    stop2AddressView.setText(session.getStop2DisplayAddress());
                    stop2Autocomplete.getText().clear();
                    stop2Autocomplete.setText(session.getStop2DisplayAddress());
                    stop2Autocomplete.requestFocus();
                    showFocusIcon(3);
                    stop2Autocomplete.setSelection(stop2Autocomplete.getText().length());
                    stop1Icon.setVisibility(View.GONE);
                    stop1Layout.setVisibility(View.GONE);
                } else {
                    // With at most one stop stored, the stop 2 row itself is hidden and cleared.
                    AppLog.log("ttttttttttttttttt", "8");
                    stop2Icon.setVisibility(View.GONE);
                    stop2Layout.setVisibility(View.GONE);
                    session.clearStop2();
                    stop2Autocomplete.getText().clear();

                }
                if (stop1Icon.getVisibility() == View.VISIBLE || stop2Icon.getVisibility() == View.VISIBLE) {
                    setLocationLayout.setWeightSum(3);
                    AppLog.log("ttttttttttttttttt", "888");
                } else {
                    AppLog.log("ttttttttttttttttt", "999");
                    destAutocomplete.setHint(getResources().getString(R.string.text_hint_destination));
                    setToolbarTitle(getResources().getString(R.string.text_hint_destination));
                    confirmButton.setText(getResources().getString(R.string.text_confirm));
                    setLocationLayout.setWeightSum(2);
                }
                // The add icon comes back because at least one stop slot is now free.
                addLocationIcon.setVisibility(View.VISIBLE);
                finishWithResult(1);
                stop2Autocomplete.requestFocus();
                showFocusIcon(3);
                stop2Autocomplete.setSelection(stop2Autocomplete.getText().length());

                break;


            case R.id.ivManageStop3:
                AppLog.log("ttttttttttttttttt", "9");
                // Removing the destination promotes the last stop: stop 2 if one is stored,
                // otherwise stop 1. That stop becomes the destination and its own slot is cleared.
                if (!TextUtils.isEmpty(session.getStop2Address())) {
                    AppLog.log("ttttttttttttttttt", "10");
                    session.clearDestination();
                    session.setDestinationAddress(session.getStop2Address());
                    session.setDestinationLatLng(session.getStop2LatLng());
                    session.setDestinationDisplayAddress(session.getStop2DisplayAddress());
                    session.clearStop2();
                    stop2Autocomplete.getText().clear();
                    destAddressView.setText(session.getDestinationDisplayAddress());
                    destAutocomplete.getText().clear();
                    destAutocomplete.setText(session.getDestinationDisplayAddress());
                    destAutocomplete.requestFocus();
                    showFocusIcon(3);
                    destAutocomplete.setSelection(destAutocomplete.getText().length());
                    stop2Icon.setVisibility(View.GONE);
                    stop2Layout.setVisibility(View.GONE);
                    setLocationLayout.setWeightSum(3);
                } else if (!TextUtils.isEmpty(session.getStop1Address())) {
                    // Promoting stop 1 leaves no stops, so the single-destination title, hint and
                    // confirm label come back.
                    AppLog.log("ttttttttttttttttt", "11");
                    session.clearDestination();
                    session.setDestinationAddress(session.getStop1Address());
                    session.setDestinationLatLng(session.getStop1LatLng());
                    session.setDestinationDisplayAddress(session.getStop1DisplayAddress());
                    session.clearStop1();
                    stop1Autocomplete.getText().clear();
                    destAddressView.setText(session.getDestinationDisplayAddress());
                    destAutocomplete.getText().clear();
                    destAutocomplete.setText(session.getDestinationDisplayAddress());
                    destAutocomplete.setSelection(destAutocomplete.getText().length());
                    destAutocomplete.requestFocus();
                    showFocusIcon(2);
                    stop1Icon.setVisibility(View.GONE);
                    stop1Layout.setVisibility(View.GONE);
                    setLocationLayout.setWeightSum(2);
                    destAutocomplete.setHint(getResources().getString(R.string.text_hint_destination));
                    setToolbarTitle(getResources().getString(R.string.text_hint_destination));
                    confirmButton.setText(getResources().getString(R.string.text_confirm));
                }

                // Row visibility is then tidied. If both stop rows are still visible, the stop 1
                // row is hidden and three rows remain.
                if (stop2Layout.getVisibility() == View.VISIBLE && stop1Layout.getVisibility() == View.VISIBLE) {
                    AppLog.log("ttttttttttttttttt", "12");
                    destAutocomplete.requestFocus();
                    showFocusIcon(3);
                    destAutocomplete.setSelection(destAutocomplete.getText().length());
                    stop1Icon.setVisibility(View.GONE);
                    stop1Layout.setVisibility(View.GONE);
                    setLocationLayout.setWeightSum(3);

                } else if (stop2Layout.getVisibility() == View.VISIBLE && stop1Layout.getVisibility() == View.GONE) {
                    // If only the stop 2 row is still visible, it is hidden and the screen returns
                    // to the single-destination layout.
                    AppLog.log("ttttttttttttttttt", "13");
                    destAutocomplete.requestFocus();
                    showFocusIcon(2);
                    destAutocomplete.setSelection(destAutocomplete.getText().length());
                    stop2Icon.setVisibility(View.GONE);
                    stop2Layout.setVisibility(View.GONE);
                    setLocationLayout.setWeightSum(2);
                    destAutocomplete.setHint(getResources().getString(R.string.text_hint_destination));
                    setToolbarTitle(getResources().getString(R.string.text_hint_destination));
                    confirmButton.setText(getResources().getString(R.string.text_confirm));
                }
                // Like the other remove actions, this sets a result so the caller sees the change
                // immediately.
                addLocationIcon.setVisibility(View.VISIBLE);
                finishWithResult(1);
                break;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Location updates restart here, and the last known location is saved for
        // moveToCurrentLocation.
        gmsLocationAdapter.startLocationUpdates();
        lastLocation = gmsLocationAdapter.getLastLocation();
        // The autocomplete listeners are attached only after the places adapter is built. Until
        // location services connect, the fields give no suggestions and have no item handling.
        placesAdapter = new PlacesAutocompleteAdapter(this);
        setupPickupAutocomplete();
        setupDestinationAutocomplete();
        setupStop1Autocomplete();
        setupStop2Autocomplete();
        // Suggestions are narrowed to the session's country code and the last known location.
        updatePlacesFilter(SessionManager.getInstance().getCountryCode());
        moveToCurrentLocation();
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destination_selection);
        // Only the flag that matches the session type is raised; the other keeps its previous
        // static value.
        if (session.getAutocompleteType() == 1) {
            AppUtils.isAutocompleteTypeOne = Boolean.TRUE;
        } else if (session.getAutocompleteType() == 2) {
            AppUtils.isAutocompleteTypeTwo = Boolean.TRUE;
        }
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_hint_destination));

        // The LocationHelper reports back to this activity through onConnected, onLocationChanged
        // and the connectivity and approval callbacks.
        gmsLocationAdapter = new LocationHelper(this);
        gmsLocationAdapter.setLocationCallback(this);

        // The font must be loaded before bindViews applies it.
        boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto_Bold.ttf");
        bindViews();
        // The MapView's lifecycle is forwarded from this activity's callbacks, starting with
        // onCreate. getMapAsync later calls onMapReady.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        // A destination-later mode of 0 hides the Later row.
        if (session.getDestinationLaterMode() == 0) {
            laterLayout.setVisibility(View.GONE);
        }
        setupMapTouch();
        // The fields are restored before the focus listeners below are attached. Their
        // requestFocus calls therefore do not trigger those listeners' title and label changes.
        restoreAddressFields();

        // recentDb must exist before loadRecentLocations reads it.
        recentDb = new RecentLocationDb(this);
        recentLocations = new ArrayList<>();
        loadRecentLocations();

        pickupAutocomplete.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the pickup switches the title and the confirm label to the booking
                // text.
                if (hasFocus) {
                    clearPickupIcon.setVisibility(View.VISIBLE);
                    showFocusIcon(1);
                    pickupAddressLayout.setBackgroundResource(R.drawable.auto_complete_dest_focused);
                    setToolbarTitle(getResources().getString(R.string.text_pick_up_location));
                    confirmButton.setText(getResources().getString(R.string.text_book_ride));
                } else {
                    clearPickupIcon.setVisibility(View.GONE);
                    pickupAddressLayout.setBackgroundResource(R.drawable.bg_edittext_icon);
                }
            }
        });

        destAutocomplete.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showFocusIcon(4);
                    destinationLayout.setBackgroundResource(R.drawable.auto_complete_dest_focused);
                    // Focusing the destination picks the multi-stop title and label whenever a
                    // stop row is visible.
                    if (stop1Layout.getVisibility() == View.VISIBLE || stop2Layout.getVisibility() == View.VISIBLE) {
                        confirmButton.setText(getResources().getString(R.string.text_confirm_location));
                        setToolbarTitle(getResources().getString(R.string.text_hint_location));
                    } else {
                        confirmButton.setText(getResources().getString(R.string.text_confirm));
                        setToolbarTitle(getResources().getString(R.string.text_hint_destination));
                    }
                } else {
                    destinationLayout.setBackgroundResource(R.drawable.bg_edittext_icon);
                }
            }
        });

        stop1Autocomplete.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showFocusIcon(2);
                    stop1Layout.setBackgroundResource(R.drawable.auto_complete_dest_focused);
                    setToolbarTitle(getResources().getString(R.string.text_hint_location));
                    confirmButton.setText(getResources().getString(R.string.text_confirm_location));
                } else {
                    stop1Layout.setBackgroundResource(R.drawable.bg_edittext_icon);
                }
            }
        });

        stop2Autocomplete.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showFocusIcon(3);
                    stop2Layout.setBackgroundResource(R.drawable.auto_complete_dest_focused);
                    setToolbarTitle(getResources().getString(R.string.text_hint_location));
                    confirmButton.setText(getResources().getString(R.string.text_confirm_location));
                } else {
                    stop2Layout.setBackgroundResource(R.drawable.bg_edittext_icon);
                }
            }
        });
        // Each cursor is placed at the end of its restored text.
        pickupAutocomplete.setSelection(pickupAutocomplete.getText().length());
        destAutocomplete.setSelection(destAutocomplete.getText().length());
        stop1Autocomplete.setSelection(stop1Autocomplete.getText().length());
        stop2Autocomplete.setSelection(stop2Autocomplete.getText().length());
        // For the Delivery service type, the Later button and adding stops are hidden.
        if (session.getServiceType().equals("Delivery")) {
            laterButton.setVisibility(View.GONE);
            addLocationIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // The map is destroyed before the activity's own teardown.
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On every resume the form slides up from 1000 pixels below over 600 ms.
        Animation animation = new TranslateAnimation(0.0f, 0.0f, 1000.0f, 0.0f);
        animation.setDuration(600);
        animation.setFillAfter(false);
        mainLayout.setAnimation(animation);

        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The map saves its state into the same bundle before the activity does.
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Location updates run only while the screen is visible; onStop stops them.
        gmsLocationAdapter.startLocationUpdates();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gmsLocationAdapter.stopLocationUpdates();
    }

    /**
     * Reverse-geocodes a pin position with the Android Geocoder. It either fills the pickup
     * directly, when pickupNeedsText is set, or parks the address as pending for confirmAddresses.
     */
    private class PickupAddressTask extends AsyncTask<LatLng, Integer, Address> {
        @Override
        protected Address doInBackground(LatLng... params) {
            // The en-US locale makes the Geocoder return English text whatever the device language
            // is.
            Geocoder geocoder = new Geocoder(getBaseContext(), new Locale("en", "US"));
            LatLng latLng = params[0];
            try {
                // At most one result is requested. Any exception, or no match, gives null, and
                // onPostExecute then does nothing.
                List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    return addresses.get(0);
                }
            } catch (Exception e) {
                AppLog.handleException("MapFragment", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Address address) {
            super.onPostExecute(address);
            StringBuilder stringBuilder = new StringBuilder();
            if (address != null) {
                AppLog.log("PickUp_ADDRESS_2", address.toString());
                // getMaxAddressLineIndex is the last line index, and the loop stops before it; the
                // country name is then appended. For example, with max index 1, "A" at index 0 and
                // the country "France", the text is "A,\nFrance". A single line is used as it is.
                if (address.getMaxAddressLineIndex() > 0) {
                    for (int idx = 0; idx < address.getMaxAddressLineIndex(); ++idx) {
                        stringBuilder.append(address.getAddressLine(idx)).append(",").append("\n");
                    }
                    stringBuilder.append(address.getCountryName());
                } else {
                    stringBuilder.append(address.getAddressLine(0));
                }
                // The literal texts "null" and "Unnamed" are stripped; for example, "A,null"
                // becomes "A".
                String formF = stringBuilder.toString()
                        .replace(",null", "")
                        .replace("null", "")
                        .replace("Unnamed", "");
                if (!TextUtils.isEmpty(formF)) {
                    // A pickup that is still empty is filled right away, as in onPickupGeocoded.
                    if (pickupNeedsText) {
                        pickupAutocomplete.setText(AppUtils.formatAddress(formF));
                        setPickupText(formF);
                        pickupNeedsText = false;
                    } else {
                        // In picker mode the address is parked, and the city and country come from
                        // the Address object.
                        pendingPickupAddress = formF;
                        pickupAddressView.setText(pendingPickupAddress);
                        extractAddressParts(address);
                    }
                }
                // The session's country code is updated from this address in both cases.
                SessionManager.getInstance().setCountryCode(address.getCountryCode());
            }
        }
    }

    /**
     * Same reverse lookup as PickupAddressTask, but for the destination pin; only IOException is
     * caught.
     */
    private class DestinationAddressTask extends AsyncTask<LatLng, Integer, Address> {
        @Override
        protected Address doInBackground(LatLng... params) {
            Geocoder geocoder = new Geocoder(getBaseContext(), new Locale("en", "US"));
            LatLng latLng = params[0];
            try {
                List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                if (addresses != null && addresses.size() > 0) {
                    return addresses.get(0);
                }
            } catch (IOException exception) {
                // A failed lookup is logged and returns null, so the pending destination keeps its
                // previous value.
                AppLog.handleException("MapFragment", exception);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Address address) {
            super.onPostExecute(address);
            StringBuilder stringBuilder = new StringBuilder();
            if (address != null) {
                AppLog.log("ADDRESS", address.toString());
                if (address.getMaxAddressLineIndex() > 0) {
                    for (int idx = 0; idx < address.getMaxAddressLineIndex(); ++idx) {
                        stringBuilder.append(address.getAddressLine(idx)).append(",").append("\n");
                    }
                    stringBuilder.append(address.getCountryName());
                } else {
                    stringBuilder.append(address.getAddressLine(0));
                }
                String formF = stringBuilder.toString()
                        .replace(",null", "")
                        .replace("null", "")
                        .replace("Unnamed", "");
                if (!TextUtils.isEmpty(formF)) {
                    pendingDestAddress = formF;
                    // The feature name becomes the pending place name that confirmAddresses passes
                    // to setDestinationText.
                    pendingDestName = address.getFeatureName();
                    destAddressView.setText(formF);
                } else {
                    pendingDestAddress = "";
                    pendingDestName = "";
                }
                SessionManager.getInstance().setCountryCode(address.getCountryCode());
            }
        }
    }

    /**
     * Reverse lookup for the stop 1 pin; it fills only pendingStop1Address and the stop 1 header.
     */
    private class Stop1AddressTask extends AsyncTask<LatLng, Integer, Address> {
        @Override
        protected Address doInBackground(LatLng... params) {
            Geocoder geocoder = new Geocoder(getBaseContext(), new Locale("en", "US"));
            LatLng latLng = params[0];
            try {
                List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                if (addresses != null && addresses.size() > 0) {
                    return addresses.get(0);
                }
            } catch (IOException exception) {
                AppLog.handleException("MapFragment", exception);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Address address) {
            super.onPostExecute(address);
            StringBuilder stringBuilder = new StringBuilder();
            if (address != null) {
                AppLog.log("ADDRESS", address.toString());
                if (address.getMaxAddressLineIndex() > 0) {
                    for (int idx = 0; idx < address.getMaxAddressLineIndex(); ++idx) {
                        stringBuilder.append(address.getAddressLine(idx)).append(",").append("\n");
                    }
                    stringBuilder.append(address.getCountryName());
                } else {
                    stringBuilder.append(address.getAddressLine(0));
                }
                String formF = stringBuilder.toString()
                        .replace(",null", "")
                        .replace("null", "")
                        .replace("Unnamed", "");
                if (!TextUtils.isEmpty(formF)) {
                    // Parked until confirm, like the destination.
                    pendingStop1Address = formF;
                    stop1AddressView.setText(formF);
                } else {
                    pendingStop1Address = "";
                }
                SessionManager.getInstance().setCountryCode(address.getCountryCode());
            }
        }
    }

    /**
     * Reverse lookup for the stop 2 pin; it fills only pendingStop2Address and the stop 2 header.
     */
    private class Stop2AddressTask extends AsyncTask<LatLng, Integer, Address> {
        @Override
        protected Address doInBackground(LatLng... params) {
            Geocoder geocoder = new Geocoder(getBaseContext(), new Locale("en", "US"));
            LatLng latLng = params[0];
            try {
                List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                if (addresses != null && addresses.size() > 0) {
                    return addresses.get(0);
                }
            } catch (IOException exception) {
                AppLog.handleException("MapFragment", exception);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Address address) {
            super.onPostExecute(address);
            StringBuilder stringBuilder = new StringBuilder();
            if (address != null) {
                AppLog.log("ADDRESS", address.toString());
                if (address.getMaxAddressLineIndex() > 0) {
                    for (int idx = 0; idx < address.getMaxAddressLineIndex(); ++idx) {
                        stringBuilder.append(address.getAddressLine(idx)).append(",").append("\n");
                    }
                    stringBuilder.append(address.getCountryName());
                } else {
                    stringBuilder.append(address.getAddressLine(0));
                }
                String formF = stringBuilder.toString()
                        .replace(",null", "")
                        .replace("null", "")
                        .replace("Unnamed", "");
                if (!TextUtils.isEmpty(formF)) {
                    pendingStop2Address = formF;
                    stop2AddressView.setText(formF);
                } else {
                    pendingStop2Address = "";
                }
                SessionManager.getInstance().setCountryCode(address.getCountryCode());
            }
        }
    }

    /**
     * Forward-geocodes the typed pickup with the Android Geocoder. On a match it stores
     * coordinates and city data. With no match it hands over to the HTTP request, marking the
     * reply as the pickup's.
     */
    private class PickupGeocodeTask extends AsyncTask<String, Integer, Address> {
        /**
         * Holds the query of the last successful lookup.
         */
        String lastQuery = "";

        @Override
        protected Address doInBackground(String... params) {
            // Runs on a background thread with the en-US locale, like the reverse tasks.
            Geocoder geocoder = new Geocoder(getApplicationContext(), new Locale("en", "US"));
            try {
                List<Address> addresses = geocoder.getFromLocationName(params[0], 1);
                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);
                    double lat = address.getLatitude();
                    double lng = address.getLongitude();
                    // Before saving, the typed query is split on commas. The last part is the
                    // country, the second-to-last the city, and the first the street; for example,
                    // "Main St, Springfield, USA" gives country " USA", city " Springfield" and
                    // street "Main St". saveRecentLocation trims the first two.
                    if (session.shouldSaveLocation()) {
                        String country = params[0].split(",")[params[0].split(",").length - 1].isEmpty() ?
                                "" : params[0].split(",")[params[0].split(",").length - 1];
                        String city = params[0].split(",")[params[0].split(",").length - 2].isEmpty() ?
                                "" : params[0].split(",")[params[0].split(",").length - 2];
                        saveRecentLocation(
                                params[0].split(",")[0],
                                address.getAddressLine(0),
                                lat,
                                lng,
                                country,
                                city
                        );
                    }
                    lastQuery = params[0];
                    return addresses.get(0);
                }
            } catch (IOException | RuntimeException exception) {
                AppLog.handleException("MapFragment", exception);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Address address) {
            super.onPostExecute(address);
            AppLog.log("VALID_ADDRESS2", "" + address);
            StringBuilder stringBuilder = new StringBuilder();
            if (address != null) {
                // The pickup coordinates are stored straight away; the click handler has already
                // committed the text.
                LatLng pickLatlng = new LatLng(address.getLatitude(), address.getLongitude());
                AppLog.log("AUTO_PICKUP", "" + address.getCountryCode());
                session.setPickupLatLng(pickLatlng);
                if (address.getMaxAddressLineIndex() > 0) {
                    for (int idx = 0; idx < address.getMaxAddressLineIndex(); ++idx) {
                        stringBuilder.append(address.getAddressLine(idx)).append(",").append("\n");
                    }
                    stringBuilder.append(address.getCountryName());
                } else {
                    stringBuilder.append(address.getAddressLine(0));
                }
                // The joined address text is only logged here. The pickup text keeps what the
                // click handler stored.
                AppLog.log("VALID_ADDRESS", stringBuilder.toString()
                        .replace(",null", "")
                        .replace("null", "")
                        .replace("Unnamed", "")
                        .toString());
                // Same city and state fallbacks as extractAddressParts.
                stateName = address.getSubAdminArea();
                countryName = address.getCountryName();
                if (address.getLocality() != null) {
                    cityName = address.getLocality();
                } else if (address.getSubAdminArea() != null) {
                    cityName = address.getSubAdminArea();
                } else if (address.getAdminArea() != null) {
                    cityName = address.getAdminArea();
                } else {
                    cityName = countryName;
                }
                if (stateName == null) {
                    stateName = address.getAdminArea();
                }
                storeCountryCity(cityName, countryName, stateName);
                SessionManager.getInstance().setCountryCode(address.getCountryCode());
                AppUtils.removeProgressDialog();
                // The screen closes only if a destination is already typed.
                if (!TextUtils.isEmpty(destAutocomplete.getText().toString().trim())) {
                    if (doneButton.getVisibility() == View.GONE) {
                        closeAfterResult = true;
                    } else {
                        closeAfterResult = false;
                    }
                    finishWithResult(1);
                }
            } else {
                AppLog.log("AUTO_PICKUP", "Else");
                // With no Geocoder match, pickupGeocoding is raised before the HTTP request so
                // that onDestinationGeocodeResult treats the code 54 reply as the pickup.
                pickupGeocoding = true;
                AppUtils.showProgressDialog(DestinationSelectionActivity.this, "", false, null);
                requestDestinationGeocode(AppUtils.encodeUrl(pickupAutocomplete.getText().toString()));
            }
            // Focus moves to the destination whichever way the lookup went.
            destAutocomplete.requestFocus();
            showFocusIcon(4);
            // The session type's flag is raised again; the other flag is not lowered.
            if (session.getAutocompleteType() == 1) {
                AppUtils.isAutocompleteTypeOne = Boolean.TRUE;
            } else if (session.getAutocompleteType() == 2) {
                AppUtils.isAutocompleteTypeTwo = Boolean.TRUE;
            }
        }
    }

    /**
     * Forward-geocodes the typed destination with the Android Geocoder. With no match it falls
     * back to the code 54 HTTP request.
     */
    private class DestinationGeocodeTask extends AsyncTask<String, Integer, LatLng> {
        @Override
        protected LatLng doInBackground(String... params) {
            Geocoder geocoder = new Geocoder(getApplicationContext(), new Locale("en", "US"));
            try {
                List<Address> addresses = geocoder.getFromLocationName(params[0], 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    double lat = address.getLatitude();
                    double lng = address.getLongitude();
                    if (session.shouldSaveLocation()) {
                        String country = params[0].split(",")[params[0].split(",").length - 1].isEmpty() ?
                                "" : params[0].split(",")[params[0].split(",").length - 1];
                        String city = params[0].split(",")[params[0].split(",").length - 2].isEmpty() ?
                                "" : params[0].split(",")[params[0].split(",").length - 2];
                        saveRecentLocation(
                                params[0].split(",")[0],
                                address.getAddressLine(0),
                                lat,
                                lng,
                                country,
                                city
                        );
                    }
                    // Only the coordinates are returned. The text was already committed by the
                    // click handler.
                    return new LatLng(lat, lng);
                }
            } catch (IOException | RuntimeException exception) {
                AppLog.handleException("MapFragment", exception);
            }
            return null;
        }

        @Override
        protected void onPostExecute(LatLng latLng) {
            super.onPostExecute(latLng);

            AppLog.log("AUTO_DESTINATION", "" + latLng);
            if (latLng != null) {
                AppLog.log("MapFragment", "dest=" + latLng.latitude + "," + latLng.longitude);
                session.setDestinationLatLng(latLng);
                AppUtils.removeProgressDialog();
                // The Done button's visibility decides whether the screen closes.
                if (doneButton.getVisibility() == View.GONE) {
                    closeAfterResult = true;
                } else {
                    closeAfterResult = false;
                }
                finishWithResult(1);
            } else {
                // The HTTP reply is read as the destination as long as pickupGeocoding is false
                // when it arrives.
                requestDestinationGeocode(AppUtils.encodeUrl(destAutocomplete.getText().toString()));
            }
            if (session.getAutocompleteType() == 1) {
                AppUtils.isAutocompleteTypeOne = Boolean.TRUE;
            } else if (session.getAutocompleteType() == 2) {
                AppUtils.isAutocompleteTypeTwo = Boolean.TRUE;
            }
        }
    }

    /**
     * Forward-geocodes the typed stop 1 with the Android Geocoder. With no match it falls back to
     * the code 104 HTTP request.
     */
    private class Stop1GeocodeTask extends AsyncTask<String, Integer, LatLng> {
        @Override
        protected LatLng doInBackground(String... params) {
            Geocoder geocoder = new Geocoder(getApplicationContext(), new Locale("en", "US"));
            try {
                List<Address> addresses = geocoder.getFromLocationName(params[0], 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    double lat = address.getLatitude();
                    double lng = address.getLongitude();
                    if (session.shouldSaveLocation()) {
                        String country = params[0].split(",")[params[0].split(",").length - 1].isEmpty() ?
                                "" : params[0].split(",")[params[0].split(",").length - 1];
                        String city = params[0].split(",")[params[0].split(",").length - 2].isEmpty() ?
                                "" : params[0].split(",")[params[0].split(",").length - 2];
                        saveRecentLocation(
                                params[0].split(",")[0],
                                address.getAddressLine(0),
                                lat,
                                lng,
                                country,
                                city
                        );
                    }
                    return new LatLng(lat, lng);
                }
            } catch (IOException | RuntimeException exception) {
                AppLog.handleException("MapFragment", exception);
            }
            return null;
        }

        @Override
        protected void onPostExecute(LatLng latLng) {
            super.onPostExecute(latLng);
            AppLog.log("AUTO_STOP1", "" + latLng);
            if (latLng != null) {
                AppLog.log("MapFragment", "stop1=" + latLng.latitude + "," + latLng.longitude);
                session.setStop1LatLng(latLng);
                AppUtils.removeProgressDialog();
                // A stop 1 result always keeps the screen open.
                closeAfterResult = false;
                finishWithResult(1);
            } else {
                // stop1Geocoding is set again before the HTTP fallback so the code 104 reply fills
                // stop 1.
                stop1Geocoding = true;
                requestStopGeocode(AppUtils.encodeUrl(stop1Autocomplete.getText().toString()));
            }
            if (session.getAutocompleteType() == 1) {
                AppUtils.isAutocompleteTypeOne = Boolean.TRUE;
            } else if (session.getAutocompleteType() == 2) {
                AppUtils.isAutocompleteTypeTwo = Boolean.TRUE;
            }
        }
    }

    /**
     * Forward-geocodes the typed stop 2. It shares the code 104 fallback with stop 1 and tells the
     * two apart through stop1Geocoding.
     */
    private class Stop2GeocodeTask extends AsyncTask<String, Integer, LatLng> {
        @Override
        protected LatLng doInBackground(String... params) {
            Geocoder geocoder = new Geocoder(getApplicationContext(), new Locale("en", "US"));
            try {
                List<Address> addresses = geocoder.getFromLocationName(params[0], 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    double lat = address.getLatitude();
                    double lng = address.getLongitude();
                    if (session.shouldSaveLocation()) {
                        String country = params[0].split(",")[params[0].split(",").length - 1].isEmpty() ?
                                "" : params[0].split(",")[params[0].split(",").length - 1];
                        String city = params[0].split(",")[params[0].split(",").length - 2].isEmpty() ?
                                "" : params[0].split(",")[params[0].split(",").length - 2];
                        saveRecentLocation(
                                params[0].split(",")[0],
                                address.getAddressLine(0),
                                lat,
                                lng,
                                country,
                                city
                        );
                    }
                    return new LatLng(lat, lng);
                }
            } catch (IOException | RuntimeException exception) {
                AppLog.handleException("MapFragment", exception);
            }
            return null;
        }

        @Override
        protected void onPostExecute(LatLng latLng) {
            super.onPostExecute(latLng);
            AppLog.log("AUTO_STOP2", "" + latLng);
            if (latLng != null) {
                AppLog.log("MapFragment", "stop2=" + latLng.latitude + "," + latLng.longitude);
                session.setStop2LatLng(latLng);
                AppUtils.removeProgressDialog();
                closeAfterResult = false;
                finishWithResult(1);
            } else {
                // Clearing stop1Geocoding routes the code 104 reply to stop 2.
                stop1Geocoding = false;
                requestStopGeocode(AppUtils.encodeUrl(stop2Autocomplete.getText().toString()));
            }
            if (session.getAutocompleteType() == 1) {
                AppUtils.isAutocompleteTypeOne = Boolean.TRUE;
            } else if (session.getAutocompleteType() == 2) {
                AppUtils.isAutocompleteTypeTwo = Boolean.TRUE;
            }
        }
    }
}
