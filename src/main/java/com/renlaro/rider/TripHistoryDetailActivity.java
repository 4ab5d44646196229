/*
 * Shows one past trip. On creation it reads the trip id, currency and distance unit from the
 * launching intent and posts a trip-detail request, and it fills the screen when onResponse gets
 * request code 19. The map and the trip data arrive separately, so drawRoute is tried both after
 * parsing and in onMapReady, and each path checks for the half it may still lack. Touching the
 * route web view opens a dialog that loads the same map image URL at full width. Rating goes
 * through a feedback dialog whose submit posts request 20, and a successful rating closes the
 * screen.
 */
package com.renlaro.rider;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renlaro.rider.components.CheckInboxDialog;
import com.renlaro.rider.components.CustomEventMapView;
import com.renlaro.rider.components.LoadingDialog;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import network.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

import session.Trip;

import util.AppLog;
import util.AppUtils;
import com.bumptech.glide.Glide;

/**
 * Listens for touches on the route web view so it can open the full map, and gets the Google map
 * through OnMapReadyCallback; clicks and network responses come in through onClick and onResponse.
 */
public class TripHistoryDetailActivity extends BaseActivity implements View.OnTouchListener, OnMapReadyCallback {
    /**
     * Null until onMapReady runs; drawRoute and fitMapToRoute return early while it is null.
     */
    private GoogleMap googleMap;
    private LinearLayout resendReceiptLayout;
    /**
     * Reused for each draw and cleared first, so it holds only the current trip's source and
     * destination.
     */
    private ArrayList<LatLng> routePoints;
    private String tripId;
    private Date startTime, endTime;
    private CustomEventMapView mapView;
    /**
     * Static; cleared when the screen is created and set once this trip is parsed. onClick reads it
     * for the report-issue actions.
     */
    public static Trip tripDetail;
    private TextView costText, destText, sourceText;
    private TextView tripNumberText;
    private String userCreateTime;
    private String currency;
    /**
     * Seeded from the parsed trip, with "0" and "" when the server sends none, and used to prefill
     * the feedback dialog; driverRating must stay a parseable float because showFeedbackDialog and
     * showRatingLabel parse it.
     */
    String driverRating, ratingReview;
    private int distanceUnit;
    private TextView createTimeText, driverNumberText, driverNameText;
    private TextView tripTimeText, distanceText, tripDateText;
    private ImageView driverPhotoView;
    private WebView detailWebView, mapWebView;
    /**
     * fullMapDialog is set to null when its page fails to load, which is how onPageFinished knows
     * not to show it.
     */
    private Dialog fareDialog, fullMapDialog;
    private LinearLayout driverIssueLayout, driverRudeLayout, rateLayout, tripDetailLayout, alreadyRatedLayout;
    private MyFontTextView driverRatingText, youRatedText, rateText;
    private Dialog feedbackDialog;
    private MyFontTextView dialogDriverNameText;
    private MyFontEdittextView feedbackCommentEdit;
    private RatingBar feedbackRatingBar, youRatedBar;
    private MyFontButton submitFeedbackButton;
    private Button reportIssueButton;
    private CheckInboxDialog checkInboxDialog;
    private LoadingDialog loadingDialog;
    /**
     * Empty until the trip detail is parsed; the full-map web view loads whatever it holds when
     * the dialog is built.
     */
    private String mapUrl = "";

    /**
     * Picks a star label from bands that exclude the lower bound and include the upper one. For
     * example, "4.5" gives the five-star text, exactly "4.0" gives four-star, "1.0" gives
     * one-star, and "0" or a negative value gives zero-star. Float.parseFloat throws on a
     * non-numeric string, so callers pass "0" in place of a missing rating.
     */
    private void showRatingLabel(String rating) {
        Float ratingValue = Float.parseFloat(rating);
        if (ratingValue > 4.0f) {
            driverRatingText.setText(getResources().getString(R.string.textfivestar));
        } else if (ratingValue > 3.0f && ratingValue <= 4.0f) {
            driverRatingText.setText(getResources().getString(R.string.textfourstar));
        } else if (ratingValue > 2.0f && ratingValue <= 3.0f) {
            driverRatingText.setText(getResources().getString(R.string.textthreestar));
        } else if (ratingValue > 1.0f && ratingValue <= 2.0f) {
            driverRatingText.setText(getResources().getString(R.string.texttwostar));
        } else if (ratingValue > 0.0f && ratingValue <= 1.0f) {
            driverRatingText.setText(getResources().getString(R.string.textonestar));
        } else {
            driverRatingText.setText(getResources().getString(R.string.textzerostar));
        }
    }

    /**
     * Sends user id, session token and trip id as a JSON body. The request code 19 is what
     * onResponse switches on to reach handleTripDetailResponse, which removes the progress dialog
     * opened here.
     */
    private void requestTripDetail(String tripId) {
        JSONObject params = new JSONObject();
        try {
            params.accumulate("user_id", session.getUserId());
            params.accumulate("token", session.getSessionToken());
            params.accumulate("trip_id", tripId);
            new ApiRequest(this, "https://api.ride-service.example/usertripdetail", params, 19, this, "POST");

            AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_waiting_for_detail_history), false, null);
        } catch (JSONException e) {
            AppLog.handleException("HistoryDetailActivity", e);
        }

    }

    /**
     * Moves one calendar day back from now, rolling over month and year boundaries as needed, and
     * formats it with the same dateFormat used for trip dates, so setDateLabel can compare plain
     * strings.
     */
    private String getYesterdayDate() {

        Calendar calendar = Calendar.getInstance();

        calendar.add(Calendar.DATE, -1);

        return AddressParser.dateFormat.format(calendar.getTime());
    }

    /**
     * Sends the dialog's review text and float star rating with request code 20. onClick calls it
     * only when the rating bar is above zero.
     */
    private void submitRating() {
        JSONObject params = new JSONObject();

        try {
            params.accumulate("user_id", session.getUserId());
            params.accumulate("trip_id", tripId);
            params.accumulate("review", feedbackCommentEdit.getText().toString());
            params.accumulate("rating", feedbackRatingBar.getRating());
            params.accumulate("token", session.getSessionToken());

            new ApiRequest(this, "https://api.ride-service.example/usergiverating", params, 20, this, "POST");

            AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_waiting_for_ratting), false, null);
        } catch (JSONException e) {
            AppLog.handleException("FeedbackFragment", e);
        }
    }

    /**
     * Parses the response before dismissing the feedback dialog, so unparseable JSON leaves the
     * dialog open. After parsing, the dialog is closed on both outcomes. Success hides the rate
     * row and finishes the activity, and failure shows the server's message while staying on this
     * screen.
     */
    private void handleRatingResponse(String response) {
        AppUtils.removeProgressDialog();
        try {

            JSONObject responseObj = new JSONObject(response);

            feedbackDialog.dismiss();

            if (responseObj.getBoolean("success")) {
                AppUtils.showToast(getResources().getString(R.string.text_succesfully_rated), TripHistoryDetailActivity.this);
                rateLayout.setVisibility(View.GONE);
                finish();

            } else {
                AppUtils.showToast(responseObj.getString("message_code_"), TripHistoryDetailActivity.this);
            }

        } catch (JSONException e) {
            AppLog.handleException("HistoryDetailActivity", e);
        }

    }

    /**
     * Fills every detail view from the parsed trip. The cost shown is total times currency rate
     * with the currency string in front: a total of 10 at rate 1.5 passes 15.0 to formatDecimal.
     * The rating bar, label and rate row come next, then the date label. The progress dialog is
     * removed on every outcome that gets past JSON parsing, and the route is drawn last.
     */
    private void handleTripDetailResponse(String response) {

        try {
            JSONObject responseObj = new JSONObject(response);
            if (responseObj.getBoolean("success")) {

                // Kept in the static field so onMapReady and the report-issue clicks can reach the
                // trip after this handler returns.
                tripDetail = AddressParser.parseTripDetail(response);
                costText.setText(currency + AppUtils.formatDecimal((tripDetail.getTotal() * tripDetail.getCurrencyRate())));
                destText.setText(tripDetail.getDestinationAddress().trim());
                sourceText.setText(tripDetail.getSourceAddress().trim());

                tripTimeText.setText(tripDetail.getTotalTime() + " " + getResources().getString(R.string.text_unit_mins));
                distanceText.setText(tripDetail.getTotalDistance() + " " + AppUtils.getUnitText(this, distanceUnit));
                // An inner try, so a trip date that fails to parse skips only the create-time text
                // and the rest of the screen still fills in.
                try {
                    Date todayDate = new Date();
                    Date tripDate = AddressParser.dateFormat.parse(tripDetail.getTripDate());
                    String finalDate = AppUtils.getDatePartText(this, Integer.valueOf(AddressParser.datePartFormat.format(tripDate)));

                    createTimeText.setText(finalDate + " " + AddressParser.displayFormat.format(tripDate));
                } catch (ParseException e) {
                    AppLog.handleException(TAG, e);
                }

                driverNumberText.setText(tripDetail.getCountryPhoneCode() + tripDetail.getPhone());
                driverNameText.setText(tripDetail.getFirstName() + " " + tripDetail.getLastName());
                tripNumberText.setText(getResources().getString(R.string.text_trip_number) + tripDetail.getTripNumber());

                // Loads the driver photo at 200 by 200 and shows the ellipse drawable both while
                // loading and on error.
                Glide.with(this).load(tripDetail.getPicture()).override(200, 200).placeholder(R.drawable.ellipse).error(R.drawable.ellipse).into(driverPhotoView);

                // The same URL is saved for the full-map dialog and loaded into the small inline
                // web view.
                mapUrl = tripDetail.getMapImageUrl();
                detailWebView.loadUrl(tripDetail.getMapImageUrl());
                // A missing rating is treated as "0", so parseFloat never sees null here.
                youRatedBar.setRating(Float.parseFloat(tripDetail.getRating() != null ? tripDetail.getRating() : "0"));
                driverRating = tripDetail.getRating() != null ? tripDetail.getRating() : "0";
                ratingReview = tripDetail.getReview() != null ? tripDetail.getReview() : "";

                showRatingLabel(driverRating);

                // The rate row appears only when neither side has rated. Otherwise it is hidden,
                // and the report button appears when the user has not rated. For example, provider
                // flag 1 with user flag 0 hides the row and shows the button.
                if (tripDetail.getIsProviderRated() == 0 && tripDetail.getIsUserRated() == 0) {
                    rateLayout.setVisibility(View.VISIBLE);
                } else {
                    rateLayout.setVisibility(View.GONE);
                    if (tripDetail.getIsUserRated() == 0)
                        reportIssueButton.setVisibility(View.VISIBLE);
                }
                // Shown only for flag 1; this code never hides the row, so any other value keeps
                // the layout's initial visibility.
                if (tripDetail.getIsReceiptAvailable() == 1) {
                    resendReceiptLayout.setVisibility(View.VISIBLE);
                }

                setDateLabel(tripDetail.getTripDate());
                AppUtils.removeProgressDialog();
                // Does nothing if the map is not ready yet; onMapReady draws the route later
                // because tripDetail is now set.
                drawRoute();
            } else {
                AppUtils.removeProgressDialog();
            }

        } catch (JSONException e) {
            AppUtils.removeProgressDialog();
            AppLog.handleException("HistoryDetailActivity", e);
        }

    }

    /**
     * Touches on the inline web view go to onTouch, which opens the full map. Pinch zoom is
     * enabled without on-screen buttons, and the page starts at 100 percent scale.
     */
    private void setupWebView() {
        detailWebView = findViewById(R.id.webView);
        detailWebView.setOnTouchListener(this);
        detailWebView.getSettings().setDisplayZoomControls(false);
        detailWebView.getSettings().setBuiltInZoomControls(true);
        detailWebView.setInitialScale(100);
        detailWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                AppUtils.showToast(error + "", TripHistoryDetailActivity.this);
            }

        });
    }

    /**
     * Must run after the dialog's content view is set, because the web view is looked up inside
     * the dialog. The dialog is shown only once the page finishes loading. On a load error it is
     * dismissed and cleared so that a later onPageFinished cannot show it.
     */
    private void setupMapWebView() {
        mapWebView = fullMapDialog.findViewById(R.id.webViewMap);
        mapWebView.getSettings().setDisplayZoomControls(false);
        mapWebView.getSettings().setBuiltInZoomControls(true);
        mapWebView.setInitialScale(100);
        mapWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // the dialog is cleared when loading failed
                if (fullMapDialog != null) {
                    fullMapDialog.show();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                AppUtils.showToast(error + "", TripHistoryDetailActivity.this);
                if (fullMapDialog != null) {
                    fullMapDialog.dismiss();
                    fullMapDialog = null;
                }
            }
        });
        mapWebView.loadUrl(mapUrl);
    }

    /**
     * Places the source and destination markers and fits the camera to just those two points. It
     * needs tripDetail to be set; both callers reach it only after the trip has been parsed.
     */
    private void drawRoute() {
        if (googleMap == null) return;
        googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.source_dot_new)).position(tripDetail.getSourceLatLng()));
        googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.dest_dot_new)).position(tripDetail.getDestinationLatLng()));
        routePoints.clear();
        routePoints.add(tripDetail.getSourceLatLng());
        routePoints.add(tripDetail.getDestinationLatLng());
        fitMapToRoute(routePoints);
    }

    /**
     * Does nothing while a feedback dialog is already showing. Otherwise it builds a new dialog
     * and rebinds the rating bar and comment fields, which onClick and submitRating then read. The
     * dialog is prefilled with the last known rating and review.
     */
    private void showFeedbackDialog() {
        if (feedbackDialog != null && feedbackDialog.isShowing()) {
            return;
        }
        feedbackDialog = new Dialog(this);
        feedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        feedbackDialog.setContentView(R.layout.dialog_feedback_history);


        dialogDriverNameText = feedbackDialog.findViewById(R.id.tvDriverNameDialog);
        feedbackRatingBar = feedbackDialog.findViewById(R.id.feedbackDialogRatingBar);
        feedbackRatingBar.setRating(Float.parseFloat(driverRating));
        feedbackCommentEdit = feedbackDialog.findViewById(R.id.etDialogComment);
        feedbackCommentEdit.setText(ratingReview);
        // Puts the cursor after the prefilled review so typing appends to it.
        feedbackCommentEdit.setSelection(feedbackCommentEdit.getText().length());
        submitFeedbackButton = feedbackDialog.findViewById(R.id.btnDialogSubmitFeedback);
        // The submit click is handled by this activity's onClick under the dialog's submit button
        // id.
        submitFeedbackButton.setOnClickListener(this);

        dialogDriverNameText.setText(driverNameText.getText().toString());

        // The window is widened to match the parent and given a transparent background, so only
        // the dialog layout's own drawing shows.
        WindowManager.LayoutParams lp = feedbackDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        feedbackDialog.getWindow().setAttributes(lp);
        feedbackDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        feedbackDialog.show();
    }

    /**
     * Builds the dialog and starts the page load but does not show the dialog; onPageFinished does
     * that. A dialog that is already visible is left alone.
     */
    private void showFullMapDialog() {
        if (fullMapDialog != null && fullMapDialog.isShowing()) {
            return;
        }
        fullMapDialog = new Dialog(this);
        fullMapDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fullMapDialog.setContentView(R.layout.dialog_full_map_history);
        setupMapWebView();

        // These window settings are applied right after the asynchronous load starts, so they are
        // in place before onPageFinished shows the dialog.
        WindowManager.LayoutParams lp = fullMapDialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        fullMapDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        fullMapDialog.getWindow().setAttributes(lp);
    }

    /**
     * Compares the raw trip date string with today's and yesterday's strings from the same
     * dateFormat, so "Today" or "Yesterday" appears only when the server string matches that
     * format exactly. Any other date is parsed and shown as date-part text plus the display
     * format; a parse failure leaves the label unchanged.
     */
    private void setDateLabel(String date) {

        try {
            Date todayDate = new Date();
            String todayStrDate = AddressParser.dateFormat.format(todayDate);
            AppLog.log("DATE", todayStrDate);
            if (date.equals(todayStrDate)) {
                tripDateText.setText(getResources().getString(R.string.text_today));
                return;
            }
            if (date.equals(getYesterdayDate())) {
                tripDateText.setText(getResources().getString(R.string.text_yesterday));
                return;
            }
            Date tripDate = AddressParser.dateFormat.parse(date);
            String finalDate = AppUtils.getDatePartText(this, Integer.valueOf(AddressParser.datePartFormat.format(tripDate)));
            tripDateText.setText(finalDate + " " + AddressParser.displayFormat.format(tripDate));
        } catch (ParseException e) {
            AppLog.handleException("HistoryDetailActivity", e);
        }

    }

    private void setupMapUi() {
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.setMapType(1);
    }

    /**
     * Clears the static tripDetail before requesting the map, so onMapReady cannot draw a trip
     * left over from an earlier screen. mapView.onCreate has to run before getMapAsync, and every
     * view has to be bound before requestTripDetail because the response handler writes to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_history_detail);
        routePoints = new ArrayList<>();
        tripDetail = null;
        mapView = findViewById(R.id.ceHistory_mapview);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        startTime = new Date();
        endTime = new Date();
        initToolbar();

        setToolbarTitle(getResources().getString(R.string.text_trip_history_detail));
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tripId = bundle.getString("trip_id");
            userCreateTime = bundle.getString("user_create_time");
            currency = bundle.getString("currency");
            // Bundle.getInt returns 0 when "unit" is absent.
            distanceUnit = bundle.getInt("unit");
        }
        costText = findViewById(R.id.tvHistoryDetailCost);
        destText = findViewById(R.id.tvFareDest);
        tripTimeText = findViewById(R.id.tvHistoryDetailTripTime);
        distanceText = findViewById(R.id.tvHistoryDetailDistance);
        createTimeText = findViewById(R.id.tvHistoryTripCreateTime);
        driverNumberText = findViewById(R.id.tvHistoryDetailDriverNumber);
        sourceText = findViewById(R.id.tvFareSrc);
        tripDateText = findViewById(R.id.tvHistoryDetailDate);
        driverRatingText = findViewById(R.id.tvDiriverValue);
        youRatedText = findViewById(R.id.tvYouRated);
        reportIssueButton = findViewById(R.id.btnReportAnIssueDone);
        driverNameText = findViewById(R.id.tvHistoryDetailDriverName);
        driverPhotoView = findViewById(R.id.ivHistoryDetailPhotoDialog);
        tripNumberText = findViewById(R.id.tvHistoryTripNumber);
        resendReceiptLayout = findViewById(R.id.llResendReceipt);
        resendReceiptLayout.setOnClickListener(this);
        driverIssueLayout = findViewById(R.id.llIsseWithMyTrip);
        driverIssueLayout.setOnClickListener(this);
        driverRudeLayout = findViewById(R.id.llMyDriverWasRude);
        driverRudeLayout.setOnClickListener(this);

        rateLayout = findViewById(R.id.llHistoryRate);
        tripDetailLayout = findViewById(R.id.lltripdetail);
        alreadyRatedLayout = findViewById(R.id.lluserAllReadyRated);
        rateText = findViewById(R.id.tvHistoryDetailRate);
        youRatedBar = findViewById(R.id.ratingBarYouRated);
        rateLayout.setOnClickListener(this);

        // Removes any click listener from the read-only rating bar.
        youRatedBar.setOnClickListener(null);
        reportIssueButton.setOnClickListener(this);
        tripNumberText.setOnClickListener(this);
        setupWebView();
        requestTripDetail(tripId);
    }

    /**
     * The lifecycle callbacks that follow forward to the MapView, which a MapView needs in order
     * to work. onDestroy and onSaveInstanceState forward before calling super.
     */
    @Override
    protected void onDestroy() {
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
        setNetworkListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Both this callback and onResumeRequested refresh the screen through the base class's
     * reloadScreen.
     */
    @Override
    public void reload() {
        reloadScreen();
    }

    @Override
    public void onResumeRequested() {
        reloadScreen();
    }

    /**
     * Clears the map and applies UI settings, then draws only if the trip has already been parsed;
     * this covers a trip response that arrives before the map is ready.
     */
    @Override
    public void onMapReady(GoogleMap mapController) {
        googleMap = mapController;
        AppLog.log("MapFragment", "GoogleMapReady");
        setupMapUi();
        googleMap.clear();
        if (tripDetail != null) {
            drawRoute();
        }
    }

    @Override
    public void onBackNavigation() {
        onBackPressed();
    }

    /**
     * Builds bounds that contain every point and moves the camera with 60 pixels of padding; with
     * the two route points this frames the source and destination together. A null or empty list
     * returns without moving. If the camera update throws, the camera keeps its current position.
     */
    public void fitMapToRoute(List<LatLng> points) {

        try {
            if (googleMap == null || points == null || points.isEmpty()) return;

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng point : points) {
                builder.include(point);
            }

            LatLngBounds bounds = builder.build();
            int padding = 60;

            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
        } catch (Exception e) {

        }

    }

    /**
     * Plays a slide-in-left, slide-out-right animation after leaving.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Dispatches on view id. The report-issue rows check for null because they can be tapped
     * before the trip detail arrives. They pass "1" for a trip issue and "0" for a rude driver,
     * together with the driver's id, name, phone and picture.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDialogSubmitFeedback:
                // A rating of 0 means no star was chosen, so a prompt toast is shown in place of a
                // request.
                if (feedbackRatingBar.getRating() != 0) {
                    submitRating();
                } else {
                    AppUtils.showToast(getResources().getString(R.string.msg_give_ratting), TripHistoryDetailActivity.this);
                }
                break;
            case R.id.btnReportAnIssueDone:
                // Opens the same feedback dialog as the rate row and also hides the rate row.
                showFeedbackDialog();
                rateLayout.setVisibility(View.GONE);
                break;
            case R.id.llHistoryRate:
                showFeedbackDialog();
                break;
            case R.id.ivFareBack:
                fareDialog.dismiss();
                break;
            case R.id.llIsseWithMyTrip:
                if (tripDetail == null) break;
                openReportIssue("1", tripDetail.getProviderId(), tripDetail.getFirstName() + " " + tripDetail.getLastName(), tripDetail.getPhone(), tripDetail.getPicture());
                break;
            case R.id.llMyDriverWasRude:
                if (tripDetail == null) break;
                openReportIssue("0", tripDetail.getProviderId(), tripDetail.getFirstName() + " " + tripDetail.getLastName(), tripDetail.getPhone(), tripDetail.getPicture());
                break;
            case R.id.llResendReceipt:
                resendReceipt(this, false);
                break;
            default:
                break;
        }
    }

    /**
     * Reacts only to ACTION_DOWN, and returns false so the web view still receives the gesture for
     * scrolling and zooming.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            showFullMapDialog();
        }
        return false;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so neither reaches the handlers. Request codes
     * with no case are ignored.
     */
    @Override
    public void onResponse(String response, int request) {
        if (TextUtils.isEmpty(response)) return;
        switch (request) {
            // trip detail request
            case 19:
                AppLog.log("USER_TRIP_DETAIL", response);
                handleTripDetailResponse(response);
                break;
            // rating request
            case 20:
                AppLog.log("USER_GIVE_RATING", response);
                handleRatingResponse(response);
                break;
            // resend receipt request
            case 88:
                AppLog.log("resend_receipt", response);
                try {
                    JSONObject responseJson = new JSONObject(response);
                    // The progress dialog is removed on both outcomes; success shows the
                    // check-inbox dialog and failure shows the loading dialog.
                    if (responseJson.getBoolean("success")) {
                        AppUtils.removeProgressDialog();
                        showCheckInboxDialog();
                    } else {
                        AppUtils.removeProgressDialog();
                        showLoadingDialog();
                    }
                } catch (JSONException e) {
                    AppLog.handleException("MainDrawerActivity", e);
                }
                break;
        }
    }

    /**
     * A bound location service hides the location dialog; otherwise the dialog is shown.
     */
    @Override
    public void onLocationChanged(boolean isServiceBound) {
        if (isServiceBound)
            hideLocationDialog();
        else
            showLocationDialog();
    }

    /**
     * Shows the no-internet dialog while offline and hides it once connected.
     */
    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (isConnected)
            hideInternetDialog();
        else
            showInternetDialog();
    }

    /**
     * Clears the reference only when the dialog was showing, so a later showCheckInboxDialog
     * builds a new one.
     */
    protected void dismissCheckInboxDialog() {
        if (checkInboxDialog != null && checkInboxDialog.isShowing()) {
            checkInboxDialog.dismiss();
            checkInboxDialog = null;
        }
    }

    /**
     * Overrides cancel so that closing the dialog goes through dismissCheckInboxDialog and the
     * field is cleared. A dialog already on screen is not duplicated.
     */
    public void showCheckInboxDialog() {
        if (checkInboxDialog != null && checkInboxDialog.isShowing()) {
            return;
        }
        checkInboxDialog = new CheckInboxDialog(this, getResources().getString(R.string.text_check_inbox)) {
            @Override
            public void cancel() {
                dismissCheckInboxDialog();
            }
        };
        checkInboxDialog.show();
    }

    /**
     * Returns while one is showing; otherwise creates and shows a new anonymous LoadingDialog.
     */
    public void showLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing())
            return;

        loadingDialog = new LoadingDialog(this) {};
        loadingDialog.show();
    }
}
