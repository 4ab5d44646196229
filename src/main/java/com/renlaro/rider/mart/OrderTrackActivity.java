/*
 * Shows a placed order's tracking screen: the progress steps, the time of each step, the invoice,
 * the store list, the courier's details and a map with the device's position. From the same screen
 * the user can cancel the order, open chat, call the courier or pay again. onCreate binds the
 * views, reads the order from the launching intent and starts the invoice and order detail
 * requests. onResume, regained connectivity and the order-status broadcast refetch the active
 * status, and the higher of its order and delivery status drives the step icons. Replies are
 * stored in shared fields (order, activeOrder, orderPayment, paymentType) that later clicks and
 * dialogs read. Location arrives through LocationHelper once permission is granted and moves a
 * marker whose camera moves are kept from overlapping by cameraBusy.
 */
package com.renlaro.rider.mart;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.renlaro.rider.R;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.models.datamodels.Invoice;
import com.renlaro.rider.mart.models.datamodels.Order;
import com.renlaro.rider.mart.models.datamodels.OrderPayment;
import com.renlaro.rider.mart.models.datamodels.PaymentGateway;
import com.renlaro.rider.mart.models.datamodels.Status;
import com.renlaro.rider.mart.models.responsemodels.ActiveOrderResponse;
import com.renlaro.rider.mart.models.responsemodels.InvoiceResponseNew;
import com.renlaro.rider.mart.models.responsemodels.IsSuccessResponse;
import com.renlaro.rider.mart.models.responsemodels.IsSuccessWaafiResponse;
import com.renlaro.rider.mart.models.responsemodels.OrderResponse;
import com.renlaro.rider.mart.models.responsemodels.PushDataResponse;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import adapters.InvoiceAdapter;
import adapters.OrderStoresAdapter;

import api.ApiFormats;
import api.ApiClient2;

import listeners.LocationListener;

import helper.PermissionManager;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import session.SessionManager;

import androidx.core.content.res.ResourcesCompat;

import util.AppLog;
import util.AppUtils;
import com.bumptech.glide.Glide;
import util.LatLngInterpolator;
import util.LocationHelper;

/**
 * Implements the network listener so the status is refetched when connectivity returns,
 * LocationHelper.ApiCallback for location client events and fixes, and OnMapReadyCallback to
 * receive the map controller that every map method needs.
 */
public class OrderTrackActivity extends BaseActivity implements BaseActivity.NetworkListener, LocationHelper.ApiCallback, OnMapReadyCallback {

    /**
     * Set by openChat to the id of the order whose chat was opened last.
     */
    private String chatOrderId = "";
    private OrderStatusReceiver statusReceiver;
    /**
     * Starts as the parcelable order or a bare order built from push data, and is replaced by the
     * full detail once fetchOrderDetail succeeds. Most refresh paths skip their work when it is
     * null or has an empty id, and onBackPressed goes home instead of back when it is null.
     */
    public Order order;
    public PaymentGateway paymentGateway;
    /**
     * Device position from the last known fix or the latest onLocationChanged update; it is the
     * target passed to moveMarkerTo.
     */
    private LatLng currentLatLng;
    private int requestCode = 100;
    /**
     * Listener stored by registerPermissionCallback; OrderStatusReceiver calls it with whether
     * location is enabled each time the providers change.
     */
    private LocationListener mapReadyCallback;
    private BaseActivity.PermissionReceiver permissionCallback;
    private LocationHelper locationHelper;
    /**
     * Set once the user denies the location request, so checkLocationPermission stops asking for
     * the rest of this activity's life.
     */
    private boolean locationPermissionDenied;
    private LocalBroadcastManager localBroadcastManager;

    MyFontTextView totalText;
    MyFontTextView cashTotal11Text;
    MyFontTextView cashTotalText;
    MyFontTextView orderIdLabel;
    private TextView addressText;
    private TextView quantityText;
    private TextView providerNameText;
    private Location currentLocation = null;
    private ImageView providerImage;
    private GoogleMap googleMapController;

    /**
     * Rating read from the active order in the status 25 branch; a value above zero marks the last
     * step done and opens the completion screen.
     */
    double providerRate;
    private Dialog cancelDialog;
    /**
     * Reason taken from the cancel dialog, either a radio label or the typed text. It is cleared
     * when the dialog is closed with the left button, so a later dialog starts empty.
     */
    private String cancelReason;
    private ImageView deliveryCourierImage;
    Button courierPhoneButton;
    Button closeCourierButton;
    private LinearLayout onTheWayLayout;
    private LinearLayout preparedLayout;
    private LinearLayout doorstepLayout;
    private LinearLayout deliveryCourierLayout;
    private LinearLayout timedDeliveryLayout;
    Button helpButton;
    private LinearLayout acceptedLayout;
    MyFontTextView itemNameText;
    private ObjectAnimator progressAnimator;
    /**
     * Device marker; null until the first position arrives, then moved by animation on every later
     * position.
     */
    private Marker markerRef;
    private TextView acceptedBg;
    private TextView preparedBg;
    private TextView onTheWayBg;
    private Typeface typeface;
    MyFontTextView createTimeText;
    private LinearLayout cashLayout;
    private ImageView orderImage;
    MyFontTextView totalPriceText;
    private ProgressBar progressBar;


    MyFontTextView orderDateText;
    MyFontTextView orderIdText;
    View verticalLine;

    private MyFontTextView orderNumberText, rePayNowText;
    private MyFontTextView paymentMessageText;
    private RecyclerView productList;
    private ImageView acceptedImage;
    TextView firstStepLine;
    TextView secondStepLine;
    TextView thirdStepLine;
    TextView fourthStepLine;
    private ImageView preparedImage;
    private ImageView onTheWayImage;
    private ImageView assignedImage;
    private ImageView doorstepImage;
    private MyFontTextView estTimeText;
    MyFontTextView acceptedText;
    MyFontTextView preparedText;
    MyFontTextView assignedText;
    MyFontTextView doorstepText;
    MyFontTextView onTheWayText;
    private MyFontTextView acceptedDateText;
    private MyFontTextView acceptedTimeText;
    private MyFontTextView orderStatusText;
    private MyFontTextView readyDateText;
    private MyFontTextView readyTimeText;
    private MyFontTextView onTheWayDateText;
    private MyFontTextView assignedDateText;
    private MyFontTextView onTheWayTimeText;
    private MyFontTextView assignedTimeText;
    private MyFontTextView receiveDateText;
    private MyFontTextView receiveTimeText;
    private MyFontTextView confirmationCodeText;
    private MyFontTextView cancelOrderText;
    private LinearLayout acceptedStepLayout;
    private LinearLayout preparedStepLayout;
    private LinearLayout onTheWayStepLayout;
    private LinearLayout readyStepLayout;
    CircleImageView statusImage1;
    CircleImageView statusImage2;
    CircleImageView statusImage3;
    CircleImageView statusImage4;

    /**
     * Invoice rows built from the payment breakdown in fetchInvoice and shown by setupInvoiceList.
     */
    private ArrayList<Invoice> invoiceItems;
    private String currency;
    private OrderPayment orderPayment;

    /**
     * Payment label from the invoice reply; setupInvoiceList compares it with the cash string to
     * decide whether the cash notice appears.
     */
    private String paymentType;

    private RecyclerView invoiceList;
    /**
     * Points the camera is fitted to; updateMapMarker resets it to the delivery address alone
     * before each fit.
     */
    private ArrayList<LatLng> mapPoints;

    /**
     * Delivery price minus cart price from the invoice, worked out in setupInvoiceList.
     */
    private double cashDifference;

    // true while no camera animation is running
    private boolean cameraBusy;
    private Handler uiHandler=new Handler();
    int dummyCounter=0;
    /**
     * Last successful status reply, null until one arrives. The cancel dialog charge, the courier
     * call, the on-the-way click, the confirmation code and the completion screen all read it.
     */
    private ActiveOrderResponse activeOrder;

    MapView mapView;


    /**
     * Any status message passed here is ignored on this screen.
     */
    @Override
    public void onStatusMessage(String messaage, int type) {



    }

    /**
     * Moves the marker from where it is to destination over 3000 ms on a linear time curve,
     * placing it on each frame with latLngInterpolator at the animated fraction. The camera
     * follows only when the whole hop is longer than 5 m, and it is turned to the bearing from the
     * start to the destination, which stays the same for the whole hop. A null marker does
     * nothing.
     */
    private void animateMarker(final Marker marker, final LatLng destination, final LatLngInterpolator latLngInterpolator) {
        if (marker != null) {
            final LatLng startPosition = marker.getPosition();
            final LatLng endPosition = new LatLng(destination.latitude,destination.longitude);
            float startRotation = marker.getRotation();
            final LatLngInterpolator latLngInterpolator1 = new LatLngInterpolator.Spherical();
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.setDuration(3000); // duration 3 second
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The try covers the whole frame; an exception drops that frame's work and the
                    // following frames still run.
                    try {
                        float v = animation.getAnimatedFraction();
                        LatLng newPosition = latLngInterpolator.interpolate(v, startPosition, endPosition);
                        marker.setPosition(newPosition);

                        marker.setAnchor(0.5f,0.5f);

                        // computeBearing gives NaN when start and destination coincide, because
                        // both differences are 0 and 0/0 is NaN; the check below turns that into a
                        // heading of 0.
                        Float rotation = OrderTrackActivity.this.computeBearing(startPosition, new LatLng(destination.latitude,destination.longitude));

                        if (Float.isNaN(rotation))
                            rotation = 0f;

                        // Distance in metres from the fixed start to the destination, not from the
                        // current frame, so the camera decision is the same on every frame of one
                        // hop.
                        Float distance = OrderTrackActivity.this.computeDistance(startPosition, destination);


                        if (distance > 5) {
                            final float finalRotation = rotation;
                            // animateCamera acts only while cameraBusy is true and clears it for
                            // its own 3000 ms move, so the frames that arrive during that move do
                            // not restart the camera.
                            OrderTrackActivity.this.animateCamera(finalRotation, newPosition);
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

    // Request body as text without the session token, for logging
    private String toLoggableString(JSONObject params) {
        try {
            // The copy is made by reparsing the text, so removing the token leaves params
            // untouched for the request that follows. If the text cannot be parsed, the log line
            // is an empty string.
            JSONObject copy = new JSONObject(params.toString());
            copy.remove("server_token");
            return copy.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Sends a cancel request for the current order with order_status 101 and the given reason. A
     * successful reply calls onBackPressed; a reply flagged unsuccessful shows its error code and
     * stays; a network failure removes the progress dialog and also calls onBackPressed. order
     * must be set before this runs.
     */
    private void cancelOrder2(String reseion) {
        AppUtils.showProgressDialog(this,false);
        JSONObject params = new JSONObject();
        try {
            params.put("server_token", session.getSessionToken());
            params.put("user_id", session.getUserId());
            params.put("order_id", order.getId());
            params.put("order_status", 101);
            params.put("cancel_reason", reseion);
        } catch (JSONException e) {
            AppLog.handleException("ORDER_TRACK_ACTIVITY", e);
        }
        AppLog.log("CancelOrder__", toLoggableString(params));
        Call<IsSuccessResponse> call = ApiClient2.getClient().create(ApiInterface.class).cancelOrder(ApiClient2.makeJSONRequestBody(params));
        call.enqueue(new Callback<IsSuccessResponse>() {
            @Override
            public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                if (apiUtils.isSuccessful(response)) {
                    AppUtils.removeProgressDialog();
                    if (response.body().isSuccess()) {
                        onBackPressed();
                    } else {
                        AppUtils.showErrorToast(response.body().getErrorCode(),OrderTrackActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                AppUtils.removeProgressDialog();
                onBackPressed();
                AppLog.handleException("ORDER_TRACK_ACTIVITY", t);
            }
        });
    }
    /**
     * Paints the five tracking steps (accepted, prepared, assigned, on the way, doorstep) for one
     * status value. Each case puts ic_checkmark on the steps before the one reached and ic_checks
     * on the reached step, and never resets a view, so a later call with a lower value keeps the
     * marks already drawn. Values without a case, such as 9 or 17, change nothing.
     */
    @SuppressLint("ResourceAsColor")
    private void updateOrderStatusUi(int orderStatus) {

        switch (orderStatus) {
            case 1: {
                acceptedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checks, null));
                acceptedText.setText(session.getStoreName() + "\t" + getString(R.string.text_has_confirmed_your_order));

                break;
            }
            case 3: {
                acceptedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                firstStepLine.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                preparedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checks, null));
                break;
            }
            case 5: {
                acceptedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                firstStepLine.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                preparedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                preparedText.setText(getString(R.string.text_your_order_is_ready));
                secondStepLine.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                acceptedText.setText(session.getStoreName() + "\t" + getString(R.string.text_has_confirmed_your_order));
                break;
            }
            case 7: {
                onTheWayText.setText(getString(R.string.text_courier_way_to_Store) + session.getStoreName());
                acceptedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                firstStepLine.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                preparedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                secondStepLine.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                preparedText.setText(getString(R.string.text_your_order_is_ready));
                assignedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checks, null));
                break;
            }
            case 13: {
                acceptedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                firstStepLine.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                preparedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                secondStepLine.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                assignedText.setText(getString(R.string.text_courier_has_beed_assigned));
                assignedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                thirdStepLine.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                onTheWayImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checks, null));
                break;
            }
            case 1000: {
                acceptedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                firstStepLine.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                preparedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                secondStepLine.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                assignedText.setText(getString(R.string.text_courier_has_beed_assigned));
                onTheWayText.setText(getString(R.string.text_courier_has_pickup_your_order));
                assignedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                thirdStepLine.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                onTheWayImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checks, null));

                break;
            }
            case 25: {
                acceptedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                firstStepLine.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                preparedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                secondStepLine.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                assignedText.setText(getString(R.string.text_courier_has_beed_assigned));
                onTheWayText.setText(getString(R.string.text_courier_has_pickup_your_order));
                assignedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                thirdStepLine.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                doorstepText.setText(getString(R.string.text_courier_has_arrived_your_order));
                onTheWayImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                doorstepImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checks, null));
                // The rate is turned into text and parsed back as a double. A rate of 0 leaves the
                // doorstep step open with ic_checks; a rate such as 4.5 marks every step done and
                // opens OrderCompleteActivity with both flags true.
                providerRate = Double.parseDouble("" + activeOrder.getProviderRate());
                if (providerRate > 0.0) {
                    acceptedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                    firstStepLine.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                    preparedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                    secondStepLine.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                    assignedText.setText(getString(R.string.text_courier_has_beed_assigned));
                    onTheWayText.setText(getString(R.string.text_courier_has_pickup_your_order));
                    assignedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                    thirdStepLine.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                    doorstepText.setText(getString(R.string.text_courier_has_complete_order));

                    onTheWayImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                    doorstepImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                    openOrderComplete(true, true);
                }
                break;
            }
            case 21: {
                acceptedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                firstStepLine.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                preparedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                secondStepLine.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                assignedText.setText(getString(R.string.text_courier_has_beed_assigned));
                onTheWayText.setText(getString(R.string.text_courier_has_pickup_your_order));
                assignedImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                thirdStepLine.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                onTheWayImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checkmark, null));
                fourthStepLine.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.selector_circle_shape_green, null));
                doorstepImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_checks, null));
                break;
            }

            case 103:
            // Both values leave the screen through onBackPressed instead of drawing a step.
            case 104: {
                onBackPressed();
                break;
            }
            default: {
                break;
            }
        }


    }
    /**
     * Either coarse or fine permission is enough to connect. Otherwise both are requested under
     * code 2, which onRequestPermissionsResult answers, unless they were denied on this screen.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationHelper.connect();
        } else if (!locationPermissionDenied) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    2);
        }
    }

    /**
     * Toolbar back goes through onBackPressed, so the same back-or-home rule applies.
     */
    @Override
    protected void onBackNavigation() {
        onBackPressed();
    }

    /**
     * Places the order for the current cart with order_start_at 0. On success a fresh cart token
     * is generated and the cart is emptied, so the next cart is not tied to this one. gotoThanks
     * chooses the thank-you screen over the payment success dialog. A network failure writes a
     * log entry and removes the progress dialog.
     */
    private void createOrder4(final boolean gotoThanks) {
        AppUtils.showProgressDialog(this,false);
        JSONObject params = new JSONObject();
        try {
            params.put("server_token", session.getSessionToken());
            params.put("user_id", session.getUserId());
            params.put("cart_id", cart.getCartId());
            params.put("cart_unique_token", session.getCartUniqueToken());
            params.put("delivery_user_name", session.getFirstName() + " " + session.getLastName());
            params.put("delivery_user_phone", session.getPhone());
            params.put("is_user_pick_up_order", cart.isUserPickUpOrder());
            params.put("order_start_at", 0);
        } catch (JSONException e) {
            AppLog.handleException(OrderTrackActivity.class.getName(), e);
        }
        AppLog.log("CREATE_ORDER", toLoggableString(params));
        Call<IsSuccessResponse> call = ApiClient2.getClient().create(ApiInterface.class).createOrder(ApiClient2.makeJSONRequestBody(params));
        call.enqueue(new Callback<IsSuccessResponse>() {
            @Override
            public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                if (apiUtils.isSuccessful(response)) {
                    AppUtils.removeProgressDialog();
                    if (response.body().isSuccess()) {
                        AppUtils.showToast(response.body().getMessage(), OrderTrackActivity.this);
                        // The session token and count are reset along with the cart object, so the
                        // session and the cart both show an empty cart after the order is placed.
                        session.setCartUniqueToken(AppUtils.generateUniqueId());
                        session.setCartCount(0);
                        cart.clearCart();
                        cart.setCartDetail(null);

                        if (gotoThanks) {
                            openThankYou();

                        } else {
                            showPaymentSuccess();
                        }

                    } else {
                        AppUtils.showErrorToast(response.body().getErrorCode(),OrderTrackActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                AppLog.handleException("PAYMENT_ACTIVITY", t);
                AppUtils.removeProgressDialog();
            }
        });
    }
    /**
     * Turns the absolute latitude and longitude differences into a heading from 0 to 360 degrees,
     * choosing the quadrant from the direction each coordinate moves. Start (0,0) to (1,1) takes
     * the first branch: atan(1) gives 45. Start (1,0) to (0,1) takes the second: 90-45+90 = 135.
     * Start (0,0) to (0,1) also takes the second, where 1/0 is infinity and atan gives 90, so
     * 90-90+90 = 90. Degrees of latitude and longitude are treated as equal lengths.
     */
    private float computeBearing(LatLng start, LatLng dest) {
        double lat = Math.abs(start.latitude - dest.latitude);
        double lng = Math.abs(start.longitude - dest.longitude);
        if (start.latitude < dest.latitude && start.longitude < dest.longitude) {
            return (float) (Math.toDegrees(Math.atan(lng / lat)));
        } else if (start.latitude >= dest.latitude && start.longitude < dest.longitude) {
            return (float) ((90 - Math.toDegrees(Math.atan(lng / lat))) + 90);
        } else if (start.latitude >= dest.latitude && start.longitude >= dest.longitude) {
            return (float) (Math.toDegrees(Math.atan(lng / lat)) + 180);
        } else if ((start.latitude < dest.latitude && start.longitude >= dest.longitude)) {
            return (float) ((90 - Math.toDegrees(Math.atan(lng / lat))) + 270);
        }
        return -1;
    }
    /**
     * Walks the delivery status entries first and the order status entries after them, writing
     * each matching entry's time into its row. A later entry overwrites an earlier one for the
     * same row, so an order entry wins over a delivery entry that fills the same row. Codes 1 and
     * 3 fill the accepted row, 9 and 11 the assigned row, 13, 15, 17 and 19 the on-the-way row,
     * and 21 or 23 the receive row; other codes are skipped, and empty lists write nothing.
     */
    private void showStatusDates(ActiveOrderResponse activeOrderResponse) {
        List<Status> statusList = new ArrayList<>();
        statusList.addAll(activeOrderResponse.getDeliveryStatusDetails());
        statusList.addAll(activeOrderResponse.getOrderStatusDetails());
        for (Status status : statusList) {
            if (3 == status.getStatus() ||
                    1 == status.getStatus()) {
                setDateTexts(acceptedDateText, acceptedTimeText, status.getDate());
            }
            // Entries at status 5 or 7 fill the ready row.
            if (7 == status.getStatus() ||
                    5 == status.getStatus()) {
                setDateTexts(readyDateText, readyTimeText, status.getDate());
            }
            if (11 == status.getStatus() ||
                    9 == status.getStatus()) {
                setDateTexts(assignedDateText, assignedTimeText, status.getDate());
            }
            if (13 == status.getStatus() ||
                    15 == status.getStatus() ||
                    17 == status.getStatus() ||
                    19 == status.getStatus()) {
                setDateTexts(onTheWayDateText, onTheWayTimeText, status.getDate());
            }
            if (21 == status.getStatus()) {
                setDateTexts(receiveDateText, receiveTimeText, status.getDate());
            }
            if (23 == status.getStatus()) {
                setDateTexts(receiveDateText, receiveTimeText, status.getDate());
            }
        }
    }
    /**
     * Straight-line distance in metres between the two points through Location.distanceTo; the two
     * provider names are only labels for the temporary Location objects.
     */
    private float computeDistance(LatLng frombikeLocation, LatLng currentLatLng) {

        Location startPoint = new Location("start");
        Location endPoint = new Location("end");
        double d3 = currentLatLng.latitude;
        double d2 = currentLatLng.longitude;
        endPoint.setLatitude(d3);
        endPoint.setLongitude(d2);
        startPoint.setLatitude(frombikeLocation.latitude);
        startPoint.setLongitude(frombikeLocation.longitude);

        return startPoint.distanceTo(endPoint);
    }
    /**
     * Takes the order from the "order" parcelable when present. Otherwise it builds a bare Order
     * holding only the id and store name from the push_data1 JSON. The store name also goes into
     * appPrefs because the step texts read it from there. With no extras nothing is fetched and
     * order keeps its previous value. Any exception, including unreadable push JSON, is logged.
     */
    private void loadOrderFromIntent() {
        try {
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().get("order") != null) {
                    order = getIntent().getExtras().getParcelable("order");
                }
                else{
                    String push_data = getIntent().getExtras().getString("push_data1");
                    PushDataResponse p = new Gson().fromJson(push_data, PushDataResponse.class);
                    order = new Order();
                    order.setId(p.getOrderId());
                    order.setStoreName(p.getStoreName());
                    session.setStoreName(p.getStoreName());
                }
                // The invoice and the order detail are requested together without waiting on each
                // other, so their replies may arrive in either order and each writes its own
                // views.
                fetchInvoice(order.getId());
                fetchOrderDetail(order);
            }
        } catch (Exception e) {
            AppLog.handleException("ORDER_TRACK_ACTIVITY", e);
        }
    }
    /**
     * Posts the user, token and order id. On success it replaces order with the returned detail
     * and fills the store list; a reply flagged unsuccessful shows its error code and leaves order
     * as it was.
     */
    private void fetchOrderDetail(final Order orderToFetch) {
        AppUtils.showProgressDialog(this,false);
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", session.getUserId());
            params.put("server_token", session.getSessionToken());
            params.put("order_id", orderToFetch.getId());
        } catch (JSONException e) {
            AppLog.handleException("STORES_ACTIVITY", e);
        }
        AppLog.log("ORDER_detail_api", toLoggableString(params));
        Call<OrderResponse> call = ApiClient2.getClient().create(ApiInterface.class).getOrderDetail(ApiClient2.makeJSONRequestBody(params));
        call.enqueue(new Callback<OrderResponse>() {
            @Override
            public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                // Removed before the reply is checked, so the dialog goes away on every reply,
                // successful or not.
                AppUtils.removeProgressDialog();
                if (apiUtils.isSuccessful(response)) {
                    if (response.body().isSuccess()) {
                        // The fetched order replaces the field, so later reads see the full
                        // detail. The store name is copied from the order passed in, and the
                        // currency comes from the order's city.
                        order = response.body().getOrder();
                        order.setStoreName(orderToFetch.getStoreName());
                        session.setStoreName(orderToFetch.getStoreName());
                        order.setCurrency(order.getCity().getCity_currency());
                        AppLog.log("getCity_currency", "" + order.getCity().getCity_currency());
                        loadStores(order);
                    } else {
                        AppUtils.showErrorToast(response.body().getErrorCode(),OrderTrackActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<OrderResponse> call, Throwable t) {
                AppLog.handleException("STORES_ACTIVITY", t);
                AppUtils.removeProgressDialog();
            }
        });
    }
    /**
     * Loads the payment breakdown for orderId. A successful reply stores the payment label, the
     * payment object and the currency, builds the invoice rows and fills the invoice views through
     * setupInvoiceList, which reads those fields. A reply flagged unsuccessful shows its error
     * code; a network failure is logged.
     */
    private void fetchInvoice(String orderId)
    {
        AppUtils.showProgressDialog(this, false);
        JSONObject params = new JSONObject();

        try {
            params.put("server_token", session.getSessionToken());
            params.put("user_id", session.getUserId());
            params.put("order_id", orderId);

        } catch (JSONException e) {
            AppLog.handleException("ORDER_TRACK_ACTIVITY", e);
        }
        Call<InvoiceResponseNew> call = ApiClient2.getClient().create(ApiInterface.class).getInvoice(ApiClient2.makeJSONRequestBody(params));
        call.enqueue(new Callback<InvoiceResponseNew>() {
            @Override
            public void onResponse(Call<InvoiceResponseNew> call, Response<InvoiceResponseNew> response) {
                AppUtils.removeProgressDialog();
                // The success flag is checked only after the HTTP check, so the else branch below
                // handles replies that arrived but report failure.
                if (apiUtils.isSuccessful(response) && response.body().isSuccess()) {
                    paymentType = response.body().getPayment();

                    orderPayment = response.body().getOrderPayment();
                    currency = response.body().getCurrency();

                    invoiceItems = apiUtils.getInvoiceItems(response.body().getOrderPayment(), currency, false);

                    Log.d( "invoiceArrayList" , new Gson().toJson(response.body().getOrderPayment()));
                    Log.d( "getTotal" , new Gson().toJson(response.body().getOrderPayment().getTotal()));
                    Log.d( "getTotalDeliveryPrice" , new Gson().toJson(response.body().getOrderPayment().getTotalDeliveryPrice()));
                    Log.d( "getTotalCartPrice" , new Gson().toJson(response.body().getOrderPayment().getTotalCartPrice()));
                    setupInvoiceList();

                } else if (apiUtils.isSuccessful(response)) {
                    AppUtils.showErrorToast(response.body().getErrorCode(), OrderTrackActivity.this);
                }
            }

            @Override
            public void onFailure(Call<InvoiceResponseNew> call, Throwable t) {
                AppLog.handleException("InvoiceFragment", t);
                AppUtils.removeProgressDialog();
            }
        });
    }

    /**
     * Refreshes the screen from the active status of orderId: order number, total, courier name
     * and photo, creation time, repay label, step icons, confirmation row and step times. It reads
     * order for the currency, total and creation time, so order must already be set. It is called
     * from onResume, onNetworkAvailable and the status broadcast, each time only when order has an
     * id.
     */
    private void fetchActiveOrderStatus(String orderId) {
        AppUtils.showProgressDialog(this,false);

        JSONObject params = new JSONObject();
        try {
            params.put("server_token", session.getSessionToken());
            params.put("user_id", session.getUserId());
            params.put("order_id", orderId);
        } catch (JSONException e) {
            AppLog.handleException("ORDER_TRACK_ACTIVITY", e);
        }
        Call<ActiveOrderResponse> call = ApiClient2.getClient().create(ApiInterface.class).getActiveOrderStatus(ApiClient2.makeJSONRequestBody(params));
        call.enqueue(new Callback<ActiveOrderResponse>() {
            @Override
            public void onResponse(Call<ActiveOrderResponse> call, Response<ActiveOrderResponse> response) {
                AppUtils.removeProgressDialog();


                if (apiUtils.isSuccessful(response)) {
                    AppUtils.removeProgressDialog();
                    if (response.body().isSuccess()) {
                        // Kept so that later clicks, the cancel dialog and the completion screen
                        // read the latest reply.
                        activeOrder = response.body();

                        String orderNumberString = getResources().getString(R.string.text_order_number) + " #" + activeOrder.getUniqueId();
                        activeOrder.getCurrency();
                        orderIdLabel.setText("Order #" + activeOrder.getUniqueId());

                        // setupInvoiceList also writes this view, so the text left on screen
                        // depends on which of the two replies arrives last.
                        totalPriceText.setText(order.getCurrency() + ApiFormats.getInstance().decimalFormat.format(order.getOrderTotalPrice()));

                        String orderDate=activeOrder.getOrderStatusDetails().get(0).getDate().toString();


                        orderNumberText.setText(orderNumberString);
                        orderIdLabel.setText("Order#"+activeOrder.getUniqueId());

                        providerNameText.setText(activeOrder.getProviderFirstName());

                        RequestOptions options = new RequestOptions()
                                .centerCrop()
                                .placeholder(R.drawable.ic_no_image)
                                .error(R.drawable.ic_no_image);
                        // Glide shows ic_no_image while loading and when the image fails, cropped
                        // to fill the view.
                        Glide.with(OrderTrackActivity.this)
                                .load(activeOrder.getProviderImage())
                                .apply(options)
                                .into(providerImage);


                        TimeZone tz = TimeZone.getTimeZone("UTC");
                        // The trailing Z is matched as a literal, not as a zone, so the timestamp
                        // is read in UTC, set below. A parse failure leaves
                        // orderDateText as it was.
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        // Only df is given UTC, so the time prints in the device's default zone; a
                        // stamp at 14:05 UTC shows as 17:05 on a device at UTC+3.
                        DateFormat timeformat = new SimpleDateFormat("HH:mm", new Locale("en"));
                        df.setTimeZone(tz);
                        Date createdDate = null;

                        if (order.getCreatedAt() != null) {
                            try {
                                createdDate = df.parse(order.getCreatedAt());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if (createdDate != null) {
                                orderDateText.setText(timeformat.format(createdDate));
                            }
                        }
                        rePayNowText.setText("pay now :"+order.getCurrency() + ApiFormats.getInstance().decimalFormat.format(order.getOrderTotalPrice()));
                        int orderStatus;
                        // The higher of the two numbers is used: delivery 13 with order 5 gives
                        // 13, and on a tie the delivery value is taken, which is the same number.
                        if (activeOrder.getDeliveryStatus() < activeOrder.getOrderStatus()) {
                            orderStatus = activeOrder.getOrderStatus();
                        }
                        else {
                            orderStatus = activeOrder.getDeliveryStatus();
                        }
                        // The three redraws always run in this order; if updateOrderStatusUi calls
                        // onBackPressed or opens the completion screen, the confirmation row and
                        // step times are still set afterwards.
                        updateOrderStatusUi(orderStatus);
                        updateConfirmationUi(activeOrder.isUserPickUpOrder(), activeOrder.isConfirmationCodeRequiredAtCompleteDelivery());
                        showStatusDates(activeOrder);

                    } else {
                        AppUtils.showErrorToast(response.body().getErrorCode(), OrderTrackActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<ActiveOrderResponse> call, Throwable t) {
                AppUtils.removeProgressDialog();
                AppLog.handleException("ORDER_TRACK_ACTIVITY", t);
            }
        });
    }
    /**
     * Opens the chat for the current order and records its id in chatOrderId; order must be set.
     */
    private void openChat() {
        chatOrderId = order.getId();
        Intent intent = new Intent(this, ChatsDetailActivity.class);
        intent.putExtra("order_id", order.getId());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Sends the last status reply under the order key, not the order object, together with the
     * order id and the two flags.
     */
    private void openOrderComplete(boolean gotoinvoice, boolean gotohome) {
        Intent intent = new Intent(this, OrderCompleteActivity.class);
        intent.putExtra("order", activeOrder);
        intent.putExtra("order_id", order.getId());
        intent.putExtra("GO_TO_INVOICE", gotoinvoice);
        intent.putExtra("GO_TO_HOME", gotohome);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    /**
     * Unlike openOrderComplete, this passes the order object itself under the order key.
     */
    private void openOrderPrepared() {
        Intent intent = new Intent(this, OrderPreparedActivity.class);
        intent.putExtra("order", order);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    private void openThankYou() {
        startActivity(new Intent(this, ThankYouActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Only builds the helper and sets this activity as its callback. The connection starts later
     * from checkLocationPermission or the permission result, and both need this object, so it must
     * be built before onResume.
     */
    private void connectLocationClient() {
        locationHelper = new LocationHelper(this);
        locationHelper.setLocationCallback(this);
    }
    /**
     * Drops the user pin at the session's delivery address and fits the camera to that point.
     * googleMapController must already be set by onMapReady.
     */
    private void updateMapMarker() {
        googleMapController.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.user_pin)).position(SessionManager.getInstance().getDeliveryLatLng()));
        // Cleared first so the camera is fitted to the delivery address alone, not to points from
        // earlier calls.
        this.mapPoints.clear();
        this.mapPoints.add(SessionManager.getInstance().getDeliveryLatLng());
        fitMapToPoints(this.mapPoints);
    }
    /**
     * Builds and shows the cancel dialog unless one is already showing. Picking reason one or two
     * copies its radio label into cancelReason; picking the third reveals a text box. The right
     * button needs a non-empty reason: it then calls cancelOrder2 and closes, otherwise it shows a
     * toast and stays open. When isOrderCharged is true the charge from activeOrder is shown, so
     * activeOrder must be set.
     */
    private void showCancelDialog(boolean isOrderCharged) {
        if (cancelDialog != null && cancelDialog.isShowing()) {
            return;
        }
        cancelDialog = new Dialog(this);
        cancelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cancelDialog.setContentView(R.layout.dialog_cancel_order);
        final MyFontTextView tvCharge = (MyFontTextView) cancelDialog.findViewById(R.id.tvCharge);
        final MyFontTextView tvCancelMessage = (MyFontTextView) cancelDialog.findViewById(R.id.tvCancelMessage);
        final RadioButton rbReason1 = (RadioButton) cancelDialog.findViewById(R.id.rbReasonOne);
        final RadioButton rbReason2 = (RadioButton) cancelDialog.findViewById(R.id.rbReasonTwo);
        final RadioButton rbReason3 = (RadioButton) cancelDialog.findViewById(R.id.rbReasonOthers);
        final RadioGroup radioGroup = (RadioGroup) cancelDialog.findViewById(R.id.radioGroup);
        final MyFontEdittextView etReason = (MyFontEdittextView) cancelDialog.findViewById(R.id.etOthersReason);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbReasonOne:
                        etReason.setVisibility(View.GONE);
                        cancelReason = rbReason1.getText().toString();
                        break;
                    case R.id.rbReasonTwo:
                        etReason.setVisibility(View.GONE);
                        cancelReason = rbReason2.getText().toString();
                        break;
                    case R.id.rbReasonOthers:
                        etReason.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }

            }
        });

        cancelDialog.findViewById(R.id.btnDialogAlertRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rbReason3.isChecked()) {
                    // Read when the button is pressed, so edits made after picking the third
                    // option are used.
                    cancelReason = etReason.getText().toString();
                }
                if (!TextUtils.isEmpty(cancelReason)) {
                    cancelOrder2(cancelReason);
                    cancelDialog.dismiss();
                } else {
                    AppUtils.showToast(getResources().getString(R.string.msg_plz_give_valid_reason), OrderTrackActivity.this);
                }
            }
        });

        cancelDialog.findViewById(R.id.btnDialogAlertLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDialog.dismiss();
                // Clearing the reason stops a later dialog from reusing the earlier choice.
                cancelReason = "";
            }
        });

        // The width is set before show so the dialog opens full width; setCancelable(false) leaves
        // the two buttons as the only way to close it.
        cancelDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        cancelDialog.setCancelable(false);
        cancelDialog.show();
        if (isOrderCharged) {
            tvCharge.setText(activeOrder.getCurrency() + activeOrder.getOrderCancellationCharge());
            tvCharge.setVisibility(View.VISIBLE);
            tvCancelMessage.setVisibility(View.VISIBLE);
        } else {
            tvCancelMessage.setVisibility(View.GONE);
            tvCharge.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only when paymentGateway is set. It shows a note to check the phone, posts the cart,
     * phone, gateway flags and order_type 7, and moves on only when the reply is both successful
     * and paid. With delivery type 2 it resets the session cart and opens the thank-you screen;
     * with any other type it places the order through createOrder4(false), which ends in the
     * payment success dialog. An unpaid reply or a network failure replaces the note with the
     * invalid-payment message.
     */
    private void payWithWaafi() {

        if (paymentGateway != null) {

            AppLog.log("PaymentResponse","payOrderPaymentByWaafi");
            paymentMessageText.setVisibility(View.VISIBLE);
            paymentMessageText.setText(getResources().getString(R.string.text_check_your_phone_for_confirmation));

            AppUtils.showProgressDialog(this,false);
            JSONObject params = new JSONObject();
            try {

                params.put("cart_unique_token", session.getCartUniqueToken());
                params.put("cart_id", cart.getCartId());
                params.put("phone", session.getPhone());
                params.put("country_code", session.getCountryPhoneCode());
                params.put("server_token", session.getSessionToken());
                params.put("user_id", session.getUserId());
                params.put("is_payment_mode_cash", paymentGateway.isPaymentModeCash());
                params.put("is_brafo_payment_mode", paymentGateway.isPaymentModeBrafo());
                params.put("payment_id", paymentGateway.getId());
                params.put("order_payment_id", cart.getOrderPaymentId());
                params.put("country_id", cart.getCountryId());
                params.put("order_type", 7);
            } catch (JSONException e) {
                AppLog.handleException("PAYMENT_ACTIVITY", e);
            }
            Call<IsSuccessWaafiResponse> call = ApiClient2.getClient().create(ApiInterface.class).pay_order_payment_waafi(ApiClient2.makeJSONRequestBody(params));
            call.enqueue(new retrofit2.Callback<IsSuccessWaafiResponse>() {
                @Override
                public void onResponse(Call<IsSuccessWaafiResponse> call, Response<IsSuccessWaafiResponse> response) {
                    if (apiUtils.isSuccessful(response)) {
                        AppUtils.removeProgressDialog();
                        if (response.body().isSuccess() && response.body().isPaymentPaid()) {

                            // Type 2 does not call createOrder4 and only resets the cart locally
                            // before thanking the user.
                            if (session.getDeliveryType() == 2) {

                                session.setCartUniqueToken(AppUtils.generateUniqueId());
                                session.setCartCount(0);
                                cart.clearCart();
                                cart.setCartDetail(null);
                                openThankYou();

                            } else {

                                createOrder4(false);
                            }

                        } else {
                            paymentMessageText.setText(getResources().getString(R.string.text_invalid_renlaro_pay_msg));
                        }
                    }
                }
                @Override
                public void onFailure(Call<IsSuccessWaafiResponse> call, Throwable t) {
                    AppUtils.removeProgressDialog();
                    paymentMessageText.setText(getResources().getString(R.string.text_invalid_renlaro_pay_msg));
                    AppLog.handleException("PAYMENT_ACTIVITY", t);
                }
            });
        }

    }

    /**
     * Parses dateString with apiUtils.dateFormat, writes the month and day in US English into
     * dateTV and the apiUtils.timeFormat time into timeTV, then hides the date and shows the time.
     * A string that does not parse is logged and both views stay as they were.
     */
    private void setDateTexts(MyFontTextView dateTV, MyFontTextView timeTV, String dateString) {
        try {
            DateFormat df = new SimpleDateFormat("MMM dd", Locale.US);
            Date date1 = apiUtils.dateFormat.parse(dateString);
            dateTV.setText(df.format(date1));
            timeTV.setText(apiUtils.timeFormat.format(date1));
            dateTV.setVisibility(View.GONE);
            timeTV.setVisibility(View.VISIBLE);

        } catch (ParseException e) {
            AppLog.handleException(OrderTrackActivity.class.getSimpleName(), e);
        }
    }
    /**
     * Fills the invoice rows and totals from the fields fetchInvoice has just set. cashDifference
     * is delivery price minus cart price, so 5.0 delivery and 2.0 cart put 3.0 into
     * totalPriceText. The two total lines use the session currency, not the currency from the
     * invoice reply.
     */
    private void setupInvoiceList() {
        invoiceList.setLayoutManager(new LinearLayoutManager(this));
        invoiceList.setAdapter(new InvoiceAdapter(invoiceItems));

        cashDifference=orderPayment.getTotalDeliveryPrice()-orderPayment.getTotalCartPrice();
        Log.d("TotalCartProce",cashDifference+"TotalCartProce");
        totalPriceText.setText(cashDifference+"");
        totalText.setText(session.getCurrency() + " " + orderPayment.getTotalOrderPrice());
        cashTotalText.setText(session.getCurrency() + " " + orderPayment.getTotalOrderPrice());
        quantityText.setText(orderPayment.getquantityt()+" X");


        // The label is compared with the localized cash string, so the cash notice appears only
        // when the reply uses exactly that wording; otherwise the layout's visibility is left
        // unchanged.
        if(paymentType.equals(getResources().getString(R.string.text_cash))){
            cashLayout.setVisibility(View.VISIBLE);
            cashTotal11Text.setText(getResources().getText(R.string.text_CashDesxcript1)+" " +
                    "" + session.getCurrency() + " "+ orderPayment.getTotalOrderPrice()+" " +
                    "" + getResources().getText(R.string.text_Cash_DesxcriptTow));
        }
        // The address comes from the session, not from the order.
        addressText.setText(SessionManager.getInstance().getAddress());


    }
    /**
     * The first position creates a centred marker and returns without animating; every later
     * position animates the existing marker there over 3000 ms with LatLngInterpolator.Linear.
     */
    private void moveMarkerTo(LatLng currentLatLng) {
        if (this.markerRef == null) {
            this.markerRef = this.googleMapController.addMarker(new MarkerOptions().position(currentLatLng).title(getResources().getString(R.string.text_my_location)));
            markerRef.setAnchor(0.5f,0.5f);
            return;
        }
        animateMarker(markerRef, currentLatLng,new LatLngInterpolator.Linear());
    }
    /**
     * Shows the stores in the order's cart with the session currency. Any exception, such as a
     * missing cart detail, is dropped and the list stays as it was.
     */
    private void loadStores(Order order  ) {
        try {
            productList.setLayoutManager(new LinearLayoutManager(this));
            OrderStoresAdapter orderStoresAdapter = new OrderStoresAdapter(this, order.getCartDetail().getStores(), session.getCurrency() + " ", true);
            productList.setAdapter(orderStoresAdapter);

        } catch (Exception e) {
        }
    }
    /**
     * Map type 1 is GoogleMap.MAP_TYPE_NORMAL. It runs once, from onMapReady, after the controller
     * is stored.
     */
    private void configureMap() {

        googleMapController.getUiSettings().setMyLocationButtonEnabled(true);
        googleMapController.getUiSettings().setMapToolbarEnabled(false);
        googleMapController.setMapType(1);
    }

    /**
     * Inflates against the content view only to get layout parameters, without attaching to it.
     * The dialog cannot be closed by back or an outside tap; Next closes it and opens the
     * thank-you screen.
     */
    private void showPaymentSuccess() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        final ViewGroup nullParent = (ViewGroup) findViewById(android.R.id.content);
        View paymentSuccessLayout = LayoutInflater.from(this).inflate(R.layout.payment_success_layout, nullParent, false);
        b.setView(paymentSuccessLayout);
        b.setCancelable(false);
        MyFontTextView tvMessage = (MyFontTextView) paymentSuccessLayout.findViewById(R.id.tvSuccessMsg);
        MyFontButton btnNext = (MyFontButton) paymentSuccessLayout.findViewById(R.id.btnNext);
        final AlertDialog dialog = b.create();

        dialog.show();

        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                dialog.dismiss();
                openThankYou();
            }
        });
    }


    /**
     * Turns the camera to bearing at zoom 16, centred on location, over 3000 ms, keeping the
     * current tilt because the builder starts from the current position. cameraBusy is false while
     * the move runs and set true again when it finishes or is cancelled, so calls in that window
     * do nothing.
     */
    private void animateCamera(float bearing, LatLng location) {
        if (cameraBusy) {
            cameraBusy = false;

            CameraPosition cameraPosition = CameraPosition.builder(googleMapController.getCameraPosition())
                    .bearing(bearing)
                    .target(location)
                    .zoom(16.0f)
                    .build();
            this.googleMapController.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 3000, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    cameraBusy = true;
                    AppLog.log("CAMERA12", "FINISH12");
                }

                @Override
                public void onCancel() {

                    cameraBusy = true;
                    AppLog.log("CAMERA", "cancelling camera");
                }
            });
        }

    }


    /**
     * Shows the confirmation code in red inside the HTML text when the order needs one and hides
     * that row otherwise; it reads activeOrder, so it runs only after a status reply. Pickup
     * orders hide the on-the-way row, and llDeliveryTime is hidden in both branches.
     */
    private void updateConfirmationUi(boolean isPickUp, boolean isConfirmationCodeRequiredAtCompleteDelivery) {

        if (isConfirmationCodeRequiredAtCompleteDelivery) {
            findViewById(R.id.tvComfimationCode).setVisibility(View.VISIBLE);
            confirmationCodeText.setText(Html.fromHtml(getResources().getString(R.string.text_order_confirmation_code) + " <font color=#FF0000>" + activeOrder.getConfirmationCode() + "</font>"));
        } else {
            findViewById(R.id.tvComfimationCode).setVisibility(View.GONE);
        }

        if (isPickUp) {
            onTheWayLayout.setVisibility(View.GONE);
            findViewById(R.id.llDeliveryTime).setVisibility(View.GONE);
        } else {
            onTheWayLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.llDeliveryTime).setVisibility(View.GONE);
        }
    }

    /**
     * Both loading callbacks map to the same show and hide calls.
     */
    @Override
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    @Override
    public void setProgressVisible(boolean visible) {
        if (visible) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    /**
     * Refetches the status when connectivity returns, provided order has an id; the listener is
     * set in onResume and cleared in onStop.
     */
    @Override
    public void onNetworkAvailable() {
        if (order != null && !TextUtils.isEmpty(order.getId()))
            fetchActiveOrderStatus(order.getId());
    }

    /**
     * Looks up each view this screen writes to and applies typeface, so onCreate loads the
     * typeface before calling it. It must run before bindClickListeners and before any reply
     * arrives, since both use these fields. progressAnimator moves progressBar's progress from 0
     * to 100; its duration and cancel behaviour are set in onCreate.
     */
    @SuppressLint({"NewApi", "ObjectAnimatorBinding"})
    protected void bindViews() {
        orderNumberText = (MyFontTextView) findViewById(R.id.tvOrderNumber);
        rePayNowText = (MyFontTextView) findViewById(R.id.btnRePayNow);
        paymentMessageText = (MyFontTextView) findViewById(R.id.tvPaymentMessage);
        productList = (RecyclerView) findViewById(R.id.rcvOrderProductItem);
        acceptedImage = (ImageView) findViewById(R.id.ivOrderAccepted);
        firstStepLine=(TextView)findViewById(R.id.layout_vertical1);
        thirdStepLine=(TextView)findViewById(R.id.layout_vertical3);
        fourthStepLine=(TextView)findViewById(R.id.layout_vertical4);
        secondStepLine=(TextView)findViewById(R.id.layout_vertical2);
        preparedImage = (ImageView) findViewById(R.id.ivOrderPrepared);
        onTheWayImage = (ImageView) findViewById(R.id.ivOrderOnWay);
        assignedImage = (ImageView) findViewById(R.id.ivOrderAssigned);
        doorstepImage = (ImageView) findViewById(R.id.ivOrderOnDoorstep);

        deliveryCourierImage = (ImageView) findViewById(R.id.delivery_courier);
        providerImage = (ImageView) findViewById(R.id.ivProviderImage);
        deliveryCourierLayout = (LinearLayout) findViewById(R.id.delvcourier);
        verticalLine = (View)findViewById(R.id.layout_vertical);
        timedDeliveryLayout = (LinearLayout) findViewById(R.id.timed_elivery);
        // The timed-delivery panel starts visible; onClick swaps it with the courier panel and
        // back.
        timedDeliveryLayout.setVisibility(View.VISIBLE);
        helpButton = (Button) findViewById(R.id.btnGoHelp);
        orderImage = (ImageView)findViewById(R.id.img_order);
        courierPhoneButton = (Button) findViewById(R.id.courierPhone);
        closeCourierButton = (Button) findViewById(R.id.closecurior);
        doorstepLayout = (LinearLayout) findViewById(R.id.llOrderOnDoorstep);
        preparedLayout = (LinearLayout) findViewById(R.id.llOrderPrepared);
        onTheWayLayout = (LinearLayout) findViewById(R.id.llOrderOnWay);
        itemNameText=(MyFontTextView)findViewById(R.id.itemname);
        itemNameText.setTypeface(typeface);
        acceptedText = (MyFontTextView) findViewById(R.id.tvWaitingAccept);
        acceptedText.setTypeface(typeface);
        preparedText = (MyFontTextView) findViewById(R.id.tvOrderPrepared);
        preparedText.setTypeface(typeface);
        assignedText = (MyFontTextView) findViewById(R.id.tvOrderAssigned);
        assignedText.setTypeface(typeface);
        doorstepText = (MyFontTextView) findViewById(R.id.tvOrderOnDoorstep);
        doorstepText.setTypeface(typeface);
        onTheWayText = (MyFontTextView) findViewById(R.id.tvOrderOnWayText);
        onTheWayText.setTypeface(typeface);
        // The store name comes from the session; loadOrderFromIntent and fetchOrderDetail update
        // it later, and updateOrderStatusUi rewrites this text for status 7.
        String mStrStore=session.getStoreName();
        String Storecourier=getString(R.string.text_courier_way_to_Store);
        onTheWayText.setText(Storecourier+" "+mStrStore );
        quantityText=(TextView)findViewById(R.id.quentyt);
        addressText=(TextView)findViewById(R.id.addressdelv);
        providerNameText=(TextView)findViewById(R.id.providerename);
        orderIdLabel = (MyFontTextView) findViewById(R.id.orderID);
        estTimeText = (MyFontTextView) findViewById(R.id.tvEstTime);
        acceptedLayout = (LinearLayout) findViewById(R.id.llOrderAccepted);
        acceptedDateText = (MyFontTextView) findViewById(R.id.tvOrderAcceptedDate);
        acceptedTimeText = (MyFontTextView) findViewById(R.id.tvOrderAcceptedTime);
        orderStatusText = (MyFontTextView) findViewById(R.id.tvOrderstatus);
        readyDateText = (MyFontTextView) findViewById(R.id.tvOrderReadyDate);
        readyTimeText = (MyFontTextView) findViewById(R.id.tvOrderReadyTime);
        onTheWayDateText = (MyFontTextView) findViewById(R.id.tvOrderOnTheWayDate);
        assignedDateText = (MyFontTextView) findViewById(R.id.tvOrderAssignedDate);
        onTheWayTimeText = (MyFontTextView) findViewById(R.id.tvOrderOnTheWayTime);
        assignedTimeText = (MyFontTextView) findViewById(R.id.tvOrderAssignedTime);
        receiveDateText = (MyFontTextView) findViewById(R.id.tvOrderReceiveDate);
        receiveTimeText = (MyFontTextView) findViewById(R.id.tvOrderReceiveTime);
        confirmationCodeText = (MyFontTextView) findViewById(R.id.tvComfimationCode);
        cancelOrderText = (MyFontTextView) findViewById(R.id.tvCancelOrder);
        orderDateText = (MyFontTextView) findViewById(R.id.tvOrder_date);
        orderIdText = (MyFontTextView) findViewById(R.id.tvOrder_id);
        totalPriceText = (MyFontTextView) findViewById(R.id.Totalprice);
        totalPriceText.setTypeface(typeface);
        statusImage1 = (CircleImageView) findViewById(R.id.img_statuse1);
        statusImage2 = (CircleImageView) findViewById(R.id.img_statuse2);
        statusImage3 = (CircleImageView) findViewById(R.id.img_statuse3);
        statusImage4 = (CircleImageView) findViewById(R.id.img_statuse4);
        acceptedStepLayout = (LinearLayout) findViewById(R.id.layout_OrderAccepted);
        preparedStepLayout = (LinearLayout) findViewById(R.id.layout_OrderPrepared);
        onTheWayStepLayout = (LinearLayout) findViewById(R.id.layout_OrderOntheway);
        readyStepLayout = (LinearLayout) findViewById(R.id.layout_OrderReady);
        createTimeText=(MyFontTextView)findViewById(R.id.creattime);
        createTimeText.setText(session.getOrderCreateTime());
        cashTotal11Text=(MyFontTextView)findViewById(R.id.cashTotal11);
        cashLayout=(LinearLayout)findViewById(R.id.llCashTex);
        acceptedBg = (TextView) findViewById(R.id.aceptedbg);
        preparedBg = (TextView) findViewById(R.id.prapared_bg);
        onTheWayBg = (TextView) findViewById(R.id.orntheway_bg);
        onTheWayBg = (TextView) findViewById(R.id.orntheway_bg);
        invoiceList = (RecyclerView) findViewById(R.id.rcvInvoice);
        totalText = (MyFontTextView) findViewById(R.id.txtTotal);
        cashTotalText = (MyFontTextView) findViewById(R.id.cashTotal);
        cashTotal11Text = (MyFontTextView) findViewById(R.id.cashTotal11);
        progressBar = (ProgressBar) findViewById(R.id.progressBar );
        progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", 0, 100);

        if(session.isFoodOrder()){
            AppLog.log("IsFoodww","11");
        } else {
            AppLog.log("IsFoodww","22");
        }
    }



    protected boolean isCourierTracking() {
        return false;
    }

    /**
     * Asks LocationHelper for the last known fix. With a fix it jumps the camera to it at zoom 16
     * and places or animates the device marker. cameraBusy is held false during moveMarkerTo so
     * any animateCamera reached during that call does nothing, then set true so later updates can
     * move the camera. With or without a fix the settings-dialog flag is cleared.
     */
    public void requestCurrentLocation() {
        this.locationHelper.getLastLocation(this, new com.google.android.gms.tasks.OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location result) {
                OrderTrackActivity.this.currentLocation =result;
                if (OrderTrackActivity.this.currentLocation != null) {
                    OrderTrackActivity.this.currentLatLng = new LatLng(OrderTrackActivity.this.currentLocation.getLatitude(), OrderTrackActivity.this.currentLocation.getLongitude());
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(currentLatLng).zoom(16.0f).build();
                    OrderTrackActivity.this.googleMapController.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    OrderTrackActivity.this.cameraBusy = false;
                    OrderTrackActivity.this.moveMarkerTo(OrderTrackActivity.this.currentLatLng);
                    OrderTrackActivity.this.cameraBusy = true;
                    OrderTrackActivity.this.locationHelper.setSettingsDialogShowing(false);
                }
                OrderTrackActivity.this.locationHelper.setSettingsDialogShowing(false);
            }
        });
    }

    /**
     * Stores the map controller; updateMapMarker, moveMarkerTo, animateCamera and
     * requestCurrentLocation use it, and fitMapToPoints skips its work until it is set.
     */
    @Override
    public void onMapReady(GoogleMap googleMapController) {
        this.googleMapController = googleMapController;
        configureMap();
    }

    /**
     * Keeps the listener that OrderStatusReceiver calls on provider changes, registers this
     * activity with PermissionManager and passes it the permissionCallback field.
     */
    public void registerPermissionCallback(LocationListener listener) {
        this.mapReadyCallback = listener;
        PermissionManager manager = PermissionManager.getInstance();
        manager.register(this);
        if (manager != null) {
            manager.setPermissionReceiver(permissionCallback);
        }
    }

    /**
     * Code 32 is the request code onCreate passes to checkLocationSettings. Accepting restarts
     * location updates behind a progress dialog; cancelling clears currentLocation.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 32) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    AppUtils.showProgressDialog(this, false);
                    this.locationHelper.startLocationUpdates();
                    break;
                case Activity.RESULT_CANCELED:
                    this.currentLocation = null;
                    break;
                default:
                    if (resultCode == 2 && isCourierTracking()) {
                        this.cart.getCartProducts().isEmpty();
                    }
                    break;
            }
        }
    }

    /**
     * With an order it goes back normally with the reverse slide; with none, as when the intent
     * had no extras, it goes to the home screen.
     */
    @Override
    public void onBackPressed() {
        if (order != null) {
            super.onBackPressed();
            this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        else
            goToHomeActivity();
    }

    /**
     * Handles the targets registered in bindClickListeners. tvGetCode and llOrderAccepted are
     * registered but reach the default branch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closecurior:
                deliveryCourierLayout.setVisibility(View.GONE);
                timedDeliveryLayout.setVisibility(View.VISIBLE);
                break;

            // activeOrder must be set here; ACTION_DIAL opens the dialer with the number filled in
            // and does not place the call.
            case R.id.courierPhone:
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + activeOrder.getProviderPhone()));
                startActivity(callIntent);
                break;
            case R.id.delivery_courier:
                // The courier panel opens only after a status reply with a non-empty courier
                // phone; otherwise a toast is shown and the panels stay as they are.
                if(activeOrder == null || activeOrder.getProviderPhone().isEmpty()) {
                    Toast.makeText(this, "Not Assign Order Delivery", Toast.LENGTH_SHORT).show();
                    break;
                }
                timedDeliveryLayout.setVisibility(View.GONE);
                deliveryCourierLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.llOrderOnWay: {

                // Same higher-of-two rule as in fetchActiveOrderStatus, and activeOrder must be
                // set. Status 17, 19, 21 or 25 passes without a message; any other value shows the
                // not-picked-up toast. No screen is opened either way.
                int orderStatus;
                if (activeOrder.getDeliveryStatus() < activeOrder.getOrderStatus()) {
                    orderStatus = activeOrder.getOrderStatus();
                }
                else{
                    orderStatus=activeOrder.getDeliveryStatus();
                }

                if(orderStatus != 17 && orderStatus != 19 &&
                        orderStatus != 21 && orderStatus != 25){
                    AppUtils.showToast(getResources().getString(R.string.msg_order_not_pickup_at), OrderTrackActivity.this);
                }
                break;
            }
            case R.id.llOrderPrepared: {
                openOrderPrepared();
                break;
            }
            case R.id.tvCancelOrder: {
                // The charge line appears when the cancellation charge is above zero; before any
                // status reply the click does nothing.
                if (activeOrder != null)
                    showCancelDialog(activeOrder.getOrderCancellationCharge() > 0);
                break;
            }
            case R.id.btnGoHelp:
                openChat();
                break;
            default:
                break;
        }
    }

    /**
     * Once LocationHelper connects it starts updates, fetches the last fix and drops the delivery
     * pin; the map must already be ready for the pin.
     */
    @Override
    public void onConnected(Bundle bundle) {
        this.locationHelper.startLocationUpdates();
        requestCurrentLocation();
        updateMapMarker();
    }

    /**
     * Failure and suspension are only logged; nothing reconnects here, though the next onResume
     * calls connect again through checkLocationPermission.
     */
    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {

        AppLog.log(OrderTrackActivity.class.getSimpleName(), "GoogleClientFlied");

    }

    @Override
    public void onConnectionSuspended(int i) {

        AppLog.log(OrderTrackActivity.class.getSimpleName(), "GoogleClientSuspended");

    }

    /**
     * The order of steps matters: the typeface is loaded before bindViews applies it, views are
     * bound before the click listeners and before loadOrderFromIntent starts requests whose
     * replies write to them, and locationHelper exists before the permission callback that uses
     * it. The map controller arrives later in onMapReady.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_track_mart);
        typeface= Typeface.createFromAsset(getAssets(), "fonts/inter_medium.ttf");
        initToolbar();

        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);

        mapView = (MapView) findViewById(R.id.mapview);
        // MapView needs each lifecycle call forwarded; onResume, onPause and onDestroy forward
        // theirs below.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        bindViews();
        bindClickListeners();
        loadOrderFromIntent();
        connectLocationClient();
        this.mapPoints = new ArrayList<>();

        // Cancelling the progress animation hides the bar; finishing it leaves the bar visible.
        this.progressAnimator.setDuration(7000);
        this.progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                progressBar.setVisibility(View.GONE);
            }
        });

        rePayNowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payWithWaafi();

            }
        });

        // Runs when the receiver reports location off and no settings dialog is already showing,
        // and sets the helper's flag so only one check runs at a time. The result of request code
        // 32 comes back in onActivityResult. Success and the fallback both fetch the last fix and
        // drop the delivery pin.
        registerPermissionCallback(new LocationListener() {
            @Override
            public void onLocationStateChanged(boolean isLocationPermissionGranted) {
                if (!isLocationPermissionGranted && !OrderTrackActivity.this.locationHelper.isSettingsDialogShowing()) {
                    OrderTrackActivity.this.locationHelper.setSettingsDialogShowing(true);
                    OrderTrackActivity.this.locationHelper.checkLocationSettings(OrderTrackActivity.this, 32, new com.google.android.gms.tasks.OnSuccessListener() {
                        @Override
                        public void onSuccess(Object obj) {
                            OrderTrackActivity.this.requestCurrentLocation();
                            OrderTrackActivity.this.updateMapMarker();
                        }
                    }, new LocationHelper.LocationFallbackCallback() {
                        @Override
                        public void onFallback() {
                            OrderTrackActivity.this.requestCurrentLocation();
                            OrderTrackActivity.this.updateMapMarker();
                        }
                    });
                }
            }
        });
        // The local manager receives both actions when they are sent through it; the system
        // registration below covers provider changes sent by the platform. onDestroy removes both
        // registrations.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        statusReceiver = new OrderStatusReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        intentFilter.addAction("edelivery.ACTION_ORDER_STATUS");
        PermissionManager manager = PermissionManager.getInstance();
        manager.register(this);
        manager.register(this);
        localBroadcastManager.registerReceiver(statusReceiver, intentFilter);
        registerReceiver(statusReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

    }

    /**
     * Routes two actions. A provider change passes whether location is on to mapReadyCallback. The
     * order-status action reloads the order and refetches its status; loadOrderFromIntent reads
     * the activity's own starting intent, not this broadcast, so the order id stays the same.
     */
    public class OrderStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                switch (action) {
                    case LocationManager.PROVIDERS_CHANGED_ACTION:
                        if (OrderTrackActivity.this.mapReadyCallback != null) {
                            OrderTrackActivity.this.mapReadyCallback.onLocationStateChanged(AppUtils.isLocationEnabled(context));
                        }
                        break;
                    case "edelivery.ACTION_ORDER_STATUS":

                        loadOrderFromIntent();
                        setNetworkListener(OrderTrackActivity.this);
                        if (order != null && !TextUtils.isEmpty(order.getId()))
                            fetchActiveOrderStatus(order.getId());
                        break;
                    default:
                        break;
                }
            }
        }
    }
    /**
     * Both registrations of statusReceiver are removed before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        mapView.onDestroy();
        localBroadcastManager.unregisterReceiver(statusReceiver);
        unregisterReceiver(statusReceiver);
        super.onDestroy();
    }
    /**
     * Each update moves the device marker and stores the new coordinates in the session.
     */
    @Override
    public void onLocationChanged(Location location) {
        AppLog.log("HOME_FRAGMENT", "GoogleClientLocationChanged");
        this.currentLocation = location;
        this.currentLatLng = new LatLng(this.currentLocation.getLatitude(), this.currentLocation.getLongitude());
        moveMarkerTo(this.currentLatLng);
        session.setLongitude(location.getLongitude());
        session.setLatitude(location.getLatitude());
    }
    /**
     * Disconnects location so updates stop while the screen is hidden; onResume reconnects through
     * checkLocationPermission.
     */
    @Override
    public void onPause() {
        locationHelper.disconnect();
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Either result, fine or coarse location, is enough. A denial is not asked again.
        if (grantResults.length > 0 && requestCode == 2) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                // A fresh grant builds the location request before connecting, while the
                // already-granted path in checkLocationPermission calls connect alone.
                this.locationHelper.createLocationRequest();
                this.locationHelper.connect();
            } else {
                locationPermissionDenied = true;
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Each resume reconnects location when permission allows, listens for connectivity and
     * refreshes the status, so coming back from chat or another screen shows the current steps.
     */
    @Override
    protected void onResume() {

        super.onResume();
        mapView.onResume();
        checkLocationPermission();
        setNetworkListener(this);
        if (order != null && !TextUtils.isEmpty(order.getId()))
            fetchActiveOrderStatus(order.getId());

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Clearing the listener stops connectivity callbacks while the screen is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        setNetworkListener(null);
    }

    /**
     * Every target routes to this activity's onClick; bindViews must have run first so the fields
     * are set.
     */
    protected void bindClickListeners() {
        findViewById(R.id.tvGetCode).setOnClickListener(this);
        onTheWayLayout.setOnClickListener(this);
        preparedLayout.setOnClickListener(this);
        acceptedLayout.setOnClickListener(this);
        cancelOrderText.setOnClickListener(this);
        deliveryCourierImage.setOnClickListener(this);
        courierPhoneButton.setOnClickListener(this);
        closeCourierButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
    }

    /**
     * Moves the camera without animation to bounds that hold every point, with 60 px padding. It
     * does nothing when the map is not ready or the list is null or empty, and an exception from
     * the camera move is dropped, leaving the camera where it was.
     */
    public void fitMapToPoints(List<LatLng> mapPoints) {
        try {
            if (this.googleMapController != null && mapPoints != null) {
                if (!mapPoints.isEmpty()) {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (LatLng point : mapPoints) {
                        builder.include(point);
                    }
                    LatLngBounds latLngBounds = builder.build();
                    this.googleMapController.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 60));
                    return;
                }
            }
        } catch (Exception e) {
        }
    }
}
