/*
 * Runs the mart checkout screen. It collects the customer's contact details and address, measures
 * straight-line distances to the cart's destinations and asks the server for a delivery invoice.
 * It then places the order through an online payment, a cash payment or an order-creation call.
 * onCreate builds the shared lists and adapters, binds views and listeners, and calls
 * populateFields, which starts the first invoice request through handleSelfDelivery. Later choices
 * of delivery service, tip, self-pickup or schedule all go back through fetchDeliveryInvoice,
 * whose response refills the shared service, tip and store-hours lists. The session and cart
 * objects supply the tokens and ids every request sends, and a completed payment clears the cart
 * and opens ThankYouActivity.
 */
package com.renlaro.rider.mart;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.R;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.component.CustomFontCheckBox;
import com.renlaro.rider.mart.models.datamodels.BrafoLocation;
import com.renlaro.rider.mart.models.datamodels.CartProductItems;
import com.renlaro.rider.mart.models.datamodels.CartProducts;
import com.renlaro.rider.mart.models.datamodels.Destination;
import com.renlaro.rider.mart.models.datamodels.Distances;
import com.renlaro.rider.mart.models.datamodels.OrderPayment;
import com.renlaro.rider.mart.models.datamodels.PaymentOptions;
import com.renlaro.rider.mart.models.datamodels.Service;
import com.renlaro.rider.mart.models.datamodels.Specifications;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.renlaro.rider.mart.models.datamodels.StoreClosedResult;
import com.renlaro.rider.mart.models.datamodels.StoreTime;
import com.renlaro.rider.mart.models.datamodels.TipPayemnts;
import com.renlaro.rider.mart.models.datamodels.UserUpdate;
import com.renlaro.rider.mart.models.datamodels.Vehicle;
import com.renlaro.rider.mart.models.responsemodels.InvoiceResponse;
import com.renlaro.rider.mart.models.responsemodels.IsSuccessResponse;
import com.renlaro.rider.mart.models.responsemodels.IsSuccessWaafiResponse;
import com.renlaro.rider.mart.models.responsemodels.UserResponse;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import adapters.ServiceAdapter;
import adapters.InvoiceAdapter;
import adapters.TipPaymentAdapter;

import api.ApiClient2;

import com.renlaro.rider.components.ConfirmDialog;
import dialogs.TwoButtonDialog;

import session.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import recycler.OnItemClickListener;
import recycler.RecyclerItemTouchListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import helper.ScheduleHelper;

import settings.CurrentBooking;

import util.AppLog;
import util.AppUtils;

public class CheckoutActivity extends BaseActivity implements TextView.OnEditorActionListener {
    /**
     * Holds one Distances entry per destination from the last computeDistances run. It stays null
     * until that method runs, and fetchDeliveryInvoice then puts null for it.
     */
    public ArrayList<Distances> distances;
    LinearLayout referPhoneLayout;
    EditText referPhoneInput;
    EditText destinationInput;
    LinearLayout headerLayout;
    AlertDialog progressDialog;
    Button paymentNameButton;
    Button cashPaymentButton;
    /**
     * Elapsed-time ticker. It is replaced each time the start button is pressed and cancelled in
     * onDestroy.
     */
    Timer timer;
    private EditText othersDescrInput;
    private EditText addressInput;
    private EditText mobileInput;
    private EditText countryCodeInput;
    private EditText nameInput;
    private EditText deliveryNoteInput;
    private MyFontButton placeOrderButton;
    private MyAppTitleFontTextView invoiceTotalView;
    private RecyclerView invoiceView;
    private EditText promoInput;
    private MyFontTextView applyPromoButton;
    private ImageView deliveryLocationIcon;
    private ImageView freeShippingIcon;
    private ImageView confirmDetailIcon;
    private MyFontTextView confirmDetailView;
    private MyFontTextView paymentMessageView;
    private ConfirmDialog confirmDialog;
    private MyAppTitleFontTextView scheduleTimeView;
    private MyAppTitleFontTextView scheduleDateView;
    private LinearLayout scheduleOrderLayout;
    private LinearLayout scheduleDateLayout;
    private LinearLayout aspsLayout;
    private CustomFontCheckBox scheduleCheckBox;
    private CustomFontCheckBox aspsCheckBox;
    private CustomFontCheckBox selfDeliveryCheckBox;
    private LinearLayout selfPickupLayout;
    private RecyclerView deliveryServicesView;
    private Button startButton;
    private RecyclerView tipPaymentView;
    private LinearLayout otherDescriptionLayout;
    private Button submitButton;
    private LinearLayout tipPaymentLayout;
    TextView tipAmountLabel;
    private ArrayList<PaymentOptions> paymentOptions;
    List<Service> services;
    List<TipPayemnts> tipPayments;
    TipPaymentAdapter tipPaymentAdapter;
    /**
     * Summed in populateFields from every cart item's quantity. It is never reset, so it grows if
     * populateFields runs again.
     */
    private int selectedServiceIndexDefault = 0;
    private int specificationCount = 0;
    /**
     * Item and specification prices summed by populateFields, each multiplied by quantity. Like
     * the counters above, they are only ever added to.
     */
    private double itemsPrice = 0.0;
    private double specificationsPrice = 0.0;
    /**
     * Opening hours of every store in the last invoice response. They are refilled on each
     * successful response and read by every store-closed check.
     */
    private List<StoreTime> storeTimes = new ArrayList<>();
    private MyFontTextView reopenAtView;
    private LinearLayout deliveryServicesLayout;
    private boolean initialized = true;
    /**
     * Counters shown by timerView. They are not reset when the timer is restarted, so a restart
     * continues from the current value.
     */
    int seconds = 0;
    int minutes = 0;
    int hours = 0;
    TextView timerView;
    /**
     * Server clock string from the last invoice response. It is null until the first one arrives,
     * which is why the as-soon-as-possible click handler checks it before a store-closed check.
     */
    private String serverTime;
    final com.google.gson.Gson gson = new com.google.gson.Gson();
    /**
     * Running totals written by computeDistances and addDistance. totalMinutes is truncated to
     * whole minutes after each addition.
     */
    public int totalMinutes = 0;
    public double totalDistance = 0.0;
    /**
     * Both confirm dialogs set this to 0 before their positive button tests it, and payWithWaafi
     * sends it as "type".
     */
    int paymentType = 0;
    String paymentMethod = "Pay by cash";
    /**
     * Sent as vehicle_id with each invoice request. It is empty until a delivery service item is
     * tapped.
     */
    String vehicleId = "";
    ServiceAdapter deliveryServicesAdapter;
    double tipValue = 0.0;
    int selectedServiceIndex = 0;
    /**
     * Position of the tapped tip. It is -1 until one is tapped, and it is passed to each new
     * TipPaymentAdapter built from an invoice response.
     */
    int selectedTipIndex = -1;
    /**
     * Amount typed for the Other tip, kept as text and sent as tipPaymeny_other_amount with every
     * invoice request. It keeps its last value when another tip is picked.
     */
    String tipOtherAmount = "0";
    private String tipType = "";
    /**
     * Id of the tapped tip, sent as tip_payment_id. It is empty until a tip is tapped.
     */
    private String tipPaymentId = "";
    /**
     * Sums written by showInvoice over all order payments of the last invoice or promo response.
     */
    private double userPayTotal;
    private double orderTotal;
    private double totalDeliveryPrice;
    private double tipTotal;
    private String deliveryPriceMessage;
    private String tipDisplay = "";
    private TipPayemnts otherTip = new TipPayemnts(); //add other  to list so the menu tip
    // will display

    private void updateUserInfoInCart() {
        // Pushes the current delivery address, its coordinates, the cart token and the user id to
        // the server so the cart carries the destination. When CurrentBooking has no LatLng, the
        // location object is sent without coordinates set. The progress dialog is removed on every
        // outcome, and a failure is only logged, with nothing else on screen changing.
        AppUtils.showProgressDialog(this, false);

        UserUpdate u = new UserUpdate();

        Destination d = new Destination();
        d.setAddress(CurrentBooking.getInstance().getDeliveryAddress());

        BrafoLocation l = new BrafoLocation();
        if (CurrentBooking.getInstance().getDeliveryLatLng() != null) {
            l.setLat(CurrentBooking.getInstance().getDeliveryLatLng().latitude);
            l.setLng(CurrentBooking.getInstance().getDeliveryLatLng().longitude);
        }
        d.setLocation(l);
        u.setDestination(d);

        u.setCart_unique_token(session.getCartUniqueToken());
        u.setUser_id(session.getUserId());


        ApiInterface service = ApiClient2.getClient().create(ApiInterface.class);
        Call<UserResponse> call = service.update_user_info_in_cart(ApiClient2.makeGSONRequestBody(u));

        call.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> userResponseCall, Response<UserResponse> response) {
                if (response.body() != null && response.body().isSuccess()) {
                    AppUtils.removeProgressDialog();

                }
                AppUtils.removeProgressDialog();
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                AppUtils.removeProgressDialog();
                AppLog.handleException("Const.Tag.CHECKOUT_ACTIVITY", t);
            }
        });

    }

    /**
     * Switches the form between self-pickup and delivery, then refreshes the invoice. Pickup
     * clears and hides the delivery note, and the location icon is enabled only for delivery while
     * nameInput is enabled. With delivery and at least one destination location, computeDistances
     * measures them and sends the invoice request itself. Otherwise the request goes out at once
     * with zero time and distance and the current distances list, which may still be null.
     */
    private void handleSelfDelivery(boolean isSelfDelivery) {
        if (isSelfDelivery) {
            deliveryNoteInput.getText().clear();
        }

        deliveryNoteInput.setVisibility(isSelfDelivery ? View.GONE : View.VISIBLE);
        deliveryLocationIcon.setEnabled(!isSelfDelivery && nameInput.isEnabled());

        if (!cart.getDestinationLocations().isEmpty() && !isSelfDelivery) {
            computeDistances();
        } else {
            fetchDeliveryInvoice(0, 0, distances);
        }
    }

    /**
     * Asks the server to settle the order payment in cash, sending the cart, user and session ids
     * plus the referral phone and destination text typed on screen. On a paid reply for a
     * logged-in user, the session token is replaced with a fresh id, the session is marked logged
     * out, the cart and its schedule are cleared and ThankYouActivity opens. When the user is not
     * logged in, createOrder2 places the order instead.
     */
    private void payOrderByCash() {
        AppUtils.showProgressDialog(this, false);

        JSONObject json = new JSONObject();
        try {
            json.put("cart_unique_token", session.getCartUniqueToken());
            json.put("cart_id", cart.getCartId());
            json.put("phone", session.getPhone());
            json.put("country_code", session.getCountryPhoneCode());
            json.put("server_token", session.getSessionToken());
            json.put("user_id", session.getUserId());
            json.put("is_payment_mode_waafi", "false");
            json.put("is_payment_mode_cash", true);
            json.put("is_brafo_payment_mode", false);
            json.put("payment_id", 0);
            json.put("order_payment_id", cart.getOrderPaymentId());
            json.put("country_id", cart.getCountryId());
            json.put("order_type", 7);
            // Both values come from free-text fields and are sent exactly as typed, including when
            // empty.
            json.put("referral_phone", referPhoneInput.getText().toString());
            json.put("destination_addresses", destinationInput.getText().toString());
        } catch (JSONException e) {
            AppLog.handleException("Const.Tag.PAYMENT_ACTIVITY", e);
        }

        ApiInterface service = ApiClient2.getClient().create(ApiInterface.class);
        Call<IsSuccessResponse> call = service.payOrderPayment(ApiClient2.makeJSONRequestBody(json));

        call.enqueue(new Callback<IsSuccessResponse>() {
            @Override
            public void onResponse(Call<IsSuccessResponse> isSuccessResponseCall, Response<IsSuccessResponse> response) {
                AppUtils.removeProgressDialog();
                if (apiUtils.isSuccessful(response)) {

                    // Three outcomes follow: paid, accepted but unpaid (a payment-failed toast),
                    // and rejected (the body's error code shown as a toast).
                    if (response.body().isSuccess()) {
                        if (response.body().isPaymentPaid()) {
                            AppUtils.showToast(response.body().getMessage(), CheckoutActivity.this);
                            // Login state decides whether the order still has to be created: only
                            // the logged-out path calls createOrder2.
                            if (session.isLoggedIn()) {
                                session.setSessionToken(AppUtils.generateUniqueId());
                                session.setLoggedIn(false);
                                cart.clearCart();
                                cart.setSchedule(null);

                                openThankYou();
                            } else {
                                createOrder2(true);
                            }
                        } else {
                            AppUtils.showToast(getResources().getString(R.string.msg_payment_flied), CheckoutActivity.this);
                        }

                    } else {
                        AppUtils.showErrorToast(response.body().getErrorCode(), CheckoutActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                AppUtils.removeProgressDialog();
                AppLog.handleException("Const.Tag.PAYMENT_ACTIVITY", t);
            }
        });
    }

    /**
     * Creates the order for the current cart, sending the session's name and phone as the delivery
     * contact and the cart's pick-up flag, with order_start_at fixed at 0. On success it resets
     * the session token, marks the session logged out, clears the cart and schedule and opens
     * ThankYouActivity. An unsuccessful body shows its error code as a toast.
     */
    private void createOrder2(boolean isCashOrder) {
        AppUtils.showProgressDialog(this, false);

        JSONObject json = new JSONObject();

        try {
            json.put("server_token", session.getSessionToken());
            json.put("user_id", session.getUserId());
            json.put("cart_id", cart.getCartId());
            json.put("cart_unique_token", session.getCartUniqueToken());
            // The name is built as first name, a space, then last name, so the separating space is
            // always present even when one part is empty.
            json.put("delivery_user_name",
                    session.getFirstName() + " " + session.getLastName());
            json.put("delivery_user_phone", session.getPhone());
            json.put("is_user_pick_up_order",
                    cart.isUserPickUpOrder());
            json.put("order_start_at", 0);

        } catch (JSONException e) {
            AppLog.handleException("PaymentActivity.class.getName()", e);
        }

        ApiInterface service = ApiClient2.getClient().create(ApiInterface.class);
        Call<IsSuccessResponse> call;
        call = service.createOrder(ApiClient2.makeJSONRequestBody(json));

        call.enqueue(new Callback<IsSuccessResponse>() {
            @Override
            public void onResponse(Call<IsSuccessResponse> isSuccessResponseCall, Response<IsSuccessResponse> response) {
                AppUtils.removeProgressDialog();
                if (apiUtils.isSuccessful(response)) {
                    if (response.body().isSuccess()) {
                        AppUtils.showToast(response.body().getMessage(), CheckoutActivity.this);
                        session.setSessionToken(AppUtils.generateUniqueId());
                        session.setLoggedIn(false);
                        cart.clearCart();
                        cart.setSchedule(null);

                        openThankYou();
                    } else {
                        AppUtils.showErrorToast(response.body().getErrorCode(), CheckoutActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                AppUtils.removeProgressDialog();
                AppLog.handleException("Const.Tag.PAYMENT_ACTIVITY", t);
            }
        });
    }

    /**
     * Requests the delivery invoice and then refreshes the service, tip, referral, schedule,
     * open-hours and delivery-radius UI from the response. time and distance are the totals sent
     * to the server. Only the first element of distance2 is sent, when there is one.
     */
    private void fetchDeliveryInvoice(double time, double distance, ArrayList<Distances> distance2) {

        JSONObject json = new JSONObject();
        try {
            // The cart's pick-up flag is updated from the checkbox before the request, so
            // createOrder2 later sends the same choice the invoice was priced with.
            cart.setUserPickUpOrder(selfDeliveryCheckBox.isChecked());
            json.put("is_user_pick_up_order", selfDeliveryCheckBox.isChecked());
            json.put("server_token", session.getSessionToken());
            json.put("order_type", 7);
            json.put("total_distance", distance);
            json.put("total_time", time);
            json.put("cart_id", cart.getCartId());
            // For a null or empty list, null is put. org.json's put removes the key when the value
            // is null, so the field is then absent from the request.
            json.put("distances", distance2 != null && !distance2.isEmpty() ? distance2.get(0) : null);
            json.put("cart_unique_token", session.getCartUniqueToken());
            json.put("user_id", session.getUserId());
            json.put("vehicle_id", vehicleId);
            json.put("tip_payment_id", tipPaymentId);
            json.put("tipPaymeny_other_amount", tipOtherAmount);


        } catch (JSONException e) {

        }
        // The dialog is shown after the body is built. It is removed first thing in both
        // callbacks, and again in the catch below.
        AppUtils.showProgressDialog(this, false);
        ApiInterface service = ApiClient2.getClient().create(ApiInterface.class);
        Call<InvoiceResponse> call = service.getDeliveryInvoice(ApiClient2.makeJSONRequestBody(json));
        call.enqueue(new Callback<InvoiceResponse>() {
            @Override
            public void onResponse(Call<InvoiceResponse> invoiceServiceCall, Response<InvoiceResponse> response) {
                AppUtils.removeProgressDialog();
                if (apiUtils.isSuccessful(response)) {
                    try {


                        if (response.body().isSuccess()) {
                            // A successful invoice re-shows the place-order button, which the
                            // error branch hides. The store-closed check further down can hide it
                            // again.
                            placeOrderButton.setVisibility(View.VISIBLE);

                            // All three shared lists are cleared before refilling, so repeated
                            // requests never accumulate entries. services is the same list object
                            // deliveryServicesAdapter was built with.
                            paymentOptions.clear();
                            services.clear();
                            tipPayments.clear();
                            paymentOptions.addAll(response.body().getPayments());
                            services.addAll(response.body().getService());

                            /////////populate delivery services begin ///////////////////
                            if (services.size() > 0) {
                                // The services adapter is set again so the RecyclerView rebinds to
                                // the refilled list. An empty service list leaves the layout's
                                // visibility as it was.
                                deliveryServicesLayout.setVisibility(View.VISIBLE);
                                deliveryServicesView.setAdapter(deliveryServicesAdapter);
                            }
                            //populate delivery services end ///////////////////////
                            /////////populate delivery tips  begin ///////////////////
                            tipPayments.addAll(response.body().getTip_payemnts());
                            // tipType starts as the first server tip's type, when the response
                            // carries one.
                            if (!response.body().getTip_payemnts().isEmpty()) {
                                tipType = response.body().getTip_payemnts().get(0).getTipPaymentType();
                            }
                            // The single otherTip instance is reset and appended after each
                            // refill, so the Other choice sits at the end, at position
                            // tipPayments.size() - 1.
                            otherTip.setId("Other");
                            otherTip.settipPaymentStatus(true);
                            otherTip.setTipPaymentValue(0.0);
                            otherTip.setTipPaymentType("Other");
                            tipPayments.add(otherTip);

                            if (tipPayments.size() > 0) {
                                // A new adapter is built on each response and given
                                // selectedTipIndex, so it receives the earlier tap's position.
                                // Before any tap that position is -1.
                                tipPaymentAdapter = new TipPaymentAdapter(CheckoutActivity.this, tipPayments, session.getCurrency(), tipPayments.size() > 0 ? selectedTipIndex : -1);
                                tipPaymentLayout.setVisibility(View.VISIBLE);
                                tipPaymentView.setVisibility(View.VISIBLE);
                                tipPaymentView.setAdapter(tipPaymentAdapter);

                            } else {
                                tipPaymentLayout.setVisibility(View.GONE);
                                tipPaymentView.setVisibility(View.GONE);
                            }
                            //populate delivery tips end ///////////////////////

                            if (response.body().isIs_order_refer()) {
                                referPhoneLayout.setVisibility(View.VISIBLE);
                            } else {
                                referPhoneLayout.setVisibility(View.GONE);
                            }
                            // Only the first vehicle's name goes into deliveryPriceMessage. With
                            // no vehicles the message is empty.
                            List<Vehicle> vehicleList = response.body().getVehicleList();
                            if (vehicleList != null && !vehicleList.isEmpty()) {
                                String vehicleName = vehicleList.get(0).getVehicleName();
                                deliveryPriceMessage = getResources().getString(R.string.msg_delivery_price_confrim, vehicleName);

                            } else {
                                deliveryPriceMessage = "";
                            }

                            showInvoice(response);

                            // Store hours are rebuilt from every store in the response, while the
                            // schedule and radius checks below read only the first store.
                            storeTimes.clear();

                            for (Store store : response.body().getStore()) {
                                storeTimes.addAll(store.getStoreTime());
                            }
                            serverTime = response.body().getServerTime();

                            // Each order payment overwrites the icon's visibility, so the last one
                            // in the list decides whether the free-shipping icon shows.
                            for (OrderPayment orderPayment : response.body().getOrderPayment()) {
                                if (orderPayment.isStorePayDeliveryFees()) {
                                    freeShippingIcon.setVisibility(View.VISIBLE);
                                } else {
                                    freeShippingIcon.setVisibility(View.GONE);
                                }
                            }

                            final ArrayList<Store> storeResponseList = response.body().getStore();

                            // Index 0 is read without a size check, so an empty store list throws
                            // and the catch at the end only logs it. When the store takes
                            // scheduled orders, the cart's future-order state is kept and the
                            // closed check uses the schedule calendar. Otherwise the schedule is
                            // dropped and only the selected date is checked.
                            if (storeResponseList.get(0).isTakingScheduleOrder()) {
                                setScheduleMode(cart.isFutureOrder());

                                applyStoreClosedState(AppUtils.checkStoreClosed(
                                        CheckoutActivity.this, storeTimes,
                                        serverTime,
                                        cart.getSelectedDate(),
                                        cart.isFutureOrder(),
                                        cart.isFutureOrder() ?
                                                cart.getSchedule().getScheduleCalendar() : null));
                            } else {
                                setScheduleMode(false);
                                cart.setSchedule(null);
                                scheduleOrderLayout.setVisibility(View.GONE);

                                applyStoreClosedState(AppUtils.checkStoreClosed(
                                        CheckoutActivity.this, storeTimes,
                                        serverTime,
                                        cart.getSelectedDate(),
                                        false, null));
                            }

                            // The radius check runs only for delivery from a store that does not
                            // deliver anywhere. The store location is read as index 0 latitude and
                            // index 1 longitude, and the first order payment's mile flag is passed
                            // for the unit. Example: a radius of 5 and a computed distance of 6.2
                            // shows the dialog, while 4.8 does not.
                            if (!storeResponseList.get(0).isProvideDeliveryAnywhere()
                                    && !selfDeliveryCheckBox.isChecked()) {

                                // Only setDeliveryRadius is initialised on this line;
                                // distanceInUnits is assigned below.
                                double distanceInUnits,
                                        setDeliveryRadius = storeResponseList.get(0).getDeliveryRadius();

                                LatLng storeLocation = new LatLng(
                                        storeResponseList.get(0).getLocation().get(0),
                                        storeResponseList.get(0).getLocation().get(1));

                                distanceInUnits = AppUtils.getDistanceBetweenTwoLatLng(
                                        storeLocation, cart.getDeliveryLatLng(),
                                        response.body().getOrderPayment().get(0).isDistanceUnitMile());

                                if (setDeliveryRadius < distanceInUnits) {
                                    String mes = getResources().getString(
                                            R.string.msg_delivery_within_radius,
                                            String.valueOf(storeResponseList.get(0).getDeliveryRadius())
                                    );

                                    TwoButtonDialog dialog = new TwoButtonDialog(CheckoutActivity.this, getResources().getString(R.string.text_attention),
                                            mes, getResources().getString(R.string.text_change_address), getResources().getString(R.string.text_i_ll_pickup)) {
                                        // Change address unlocks the form and sets the confirm
                                        // icon to a check mark so the details can be edited and
                                        // saved again.
                                        @Override
                                        public void onClickLeftButton() {
                                            dismiss();
                                            setAddressEditable(true);

                                            confirmDetailIcon.setImageDrawable(AppCompatResources.getDrawable(CheckoutActivity.this, R.drawable.ic_check_black_24dp));
                                        }

                                        @Override
                                        public void onClickRightButton() {
                                            dismiss();
                                            selfDeliveryCheckBox.setChecked(true);
                                        }
                                    };
                                    dialog.show();

                                    // The pickup button's visibility is set after show(), from the
                                    // first store's pickup flag. Without pickup, only the
                                    // change-address button remains.
                                    if (storeResponseList.get(0).isProvidePickupDelivery()) {
                                        dialog.rightButton.setVisibility(View.VISIBLE);
                                    } else {
                                        dialog.rightButton.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } else {
                            // Error 999 goes to handleSessionError. Every other error hides the
                            // place-order button first.
                            if (999 == response.body().getErrorCode()) {
                                handleSessionError();
                            } else {

                                placeOrderButton.setVisibility(View.GONE);
                                if (557 == response.body().getErrorCode()) {

                                    // The message joins the minimum-order text, the currency, a
                                    // tab and the server's minimum price. The left label is empty
                                    // and its handler does nothing, so OK is the only action wired
                                    // here, and it closes the dialog and goes back.
                                    String message = getResources().getString(R.string.msg_minimum_order_amount) + " " +
                                            session.getCurrency()
                                            + "\t" + response.body().getMinOrderPrice();
                                    TwoButtonDialog dialog = new TwoButtonDialog(CheckoutActivity.this,
                                            getResources().getString(R.string.text_alert),
                                            message,
                                            "", getResources().getString(R.string.text_ok)) {
                                        @Override
                                        public void onClickLeftButton() {

                                        }

                                        @Override
                                        public void onClickRightButton() {
                                            dismiss();

                                            CheckoutActivity.this.onBackPressed();
                                        }
                                    };
                                    dialog.show();

                                } else {
                                    AppUtils.showErrorToast(response.body().getErrorCode(), CheckoutActivity.this);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Any exception while applying the response, such as an empty store list,
                        // is logged. The screen is left as far as the updates had got.
                        AppUtils.removeProgressDialog();
                        AppLog.handleException("Const.Tag.CHECKOUT_ACTIVITY", ex);
                    }
                }
            }

            @Override
            public void onFailure(Call<InvoiceResponse> call, Throwable t) {
                AppUtils.removeProgressDialog();
                AppLog.handleException("Const.Tag.CHECKOUT_ACTIVITY", t);
            }
        });
    }

    /**
     * Applies a promo code to the order payment identified by the cart's order payment unique id.
     * Callers pass a trimmed, non-empty code. A successful reply only rebuilds the invoice list
     * and totals through showInvoice, leaving services, tips and store state as they were.
     */
    private void applyPromoCode2(String promoCode) {
        AppUtils.showProgressDialog(this, false);

        JSONObject json = new JSONObject();
        try {
            json.put("server_token", session.getSessionToken());
            json.put("user_id", session.getUserId());
            json.put("order_payment_id", cart.getOrderPaymentUniqueId());
            json.put("promo_code_name", promoCode);
        } catch (JSONException e) {
            AppLog.handleException("Const.Tag.CHECKOUT_ACTIVITY", e);
        }

        ApiInterface service = ApiClient2.getClient().create(ApiInterface.class);
        Call<InvoiceResponse> call = service.applyPromoCode(ApiClient2.makeJSONRequestBody(json));

        call.enqueue(new Callback<InvoiceResponse>() {
            @Override
            public void onResponse(Call<InvoiceResponse> invoiceServiceCall, Response<InvoiceResponse> response) {
                AppUtils.removeProgressDialog();
                if (apiUtils.isSuccessful(response)) {
                    if (response.body().isSuccess()) {
                        showInvoice(response);
                    } else {
                        AppUtils.showErrorToast(response.body().getErrorCode(), CheckoutActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<InvoiceResponse> call, Throwable t) {
                AppUtils.removeProgressDialog();
                AppLog.handleException("Const.Tag.CHECKOUT_ACTIVITY", t);
            }
        });
    }

    /**
     * Fills the form from the session, totals the cart, then starts the first invoice request.
     * Logged-in users get their name and phone filled and a pay label on the place-order button,
     * while others get a login label. The address comes from SessionManager's stored address.
     */
    private void populateFields() {

        if (isLoggedIn()) {
            nameInput.setText(session.getFirstName() + " " + session.getLastName());
            mobileInput.setText(session.getPhone());
            placeOrderButton.setText(getResources().getString(R.string.text_pay_now));
        } else {
            placeOrderButton.setText(getResources().getString(R.string.text_login));
        }

        countryCodeInput.setText(session.getCountryPhoneCode());
        addressInput.setText(SessionManager.getInstance().getAddress());

        // Each item adds price times quantity: price 2.5 with quantity 3 adds 7.5 to itemsPrice.
        // Specification totals are scaled the same way, and specificationCount counts every option
        // in every specification list. Nothing here is reset, so a second call would double these
        // values; onCreate calls this method once.
        for (CartProducts afcSection : cart.getCartProducts()) {
            for (CartProductItems afcItem : afcSection.getItems()) {
                itemsPrice += afcItem.getItemPrice() * afcItem.getQuantity();
                specificationsPrice += afcItem.getTotalSpecificationPrice() * afcItem.getQuantity();
                selectedServiceIndexDefault += afcItem.getQuantity();

                for (Specifications specs : afcItem.getSpecifications()) {
                    specificationCount += specs.getList().size();
                }
            }
        }

        // This call triggers the first fetchDeliveryInvoice, either directly or through
        // computeDistances.
        handleSelfDelivery(selfDeliveryCheckBox.isChecked());

    }

    @Override
    protected void onBackNavigation() {
        onBackPressed();
    }

    /**
     * Looks up the form's views and must run before bindListeners and populateFields, which use
     * them. It ends by locking the form through setAddressEditable(false), which reads
     * selfDeliveryCheckBox, so that box must be found first.
     */
    protected void bindViews() {
        nameInput = findViewById(R.id.etCustomerName);
        mobileInput = findViewById(R.id.etCustomerMobile);
        addressInput = findViewById(R.id.etCustomerDeliveryAddress);
        deliveryNoteInput = findViewById(R.id.etDeliveryAddressNote);
        placeOrderButton = findViewById(R.id.btnPlaceOrder);
        invoiceTotalView = findViewById(R.id.tvInvoiceOderTotal);
        invoiceView = findViewById(R.id.rcvInvoice);
        promoInput = findViewById(R.id.etPromoCode);
        applyPromoButton = findViewById(R.id.tvPromoCodeApply);
        deliveryLocationIcon = findViewById(R.id.ivDeliveryLocation);
        reopenAtView = findViewById(R.id.tvReopenAt);
        freeShippingIcon = findViewById(R.id.ivFreeShipping);
        selfDeliveryCheckBox = findViewById(R.id.cbSelfDelivery);
        TextView tagTwoView = findViewById(R.id.tag2);
        TextView tagOneView = findViewById(R.id.tag1);
        aspsLayout = findViewById(R.id.llAsps);
        scheduleDateLayout = findViewById(R.id.llScheduleDate);
        scheduleOrderLayout = findViewById(R.id.llScheduleOrder);
        scheduleDateView = findViewById(R.id.tvScheduleDate);
        scheduleTimeView = findViewById(R.id.tvScheduleTime);
        countryCodeInput = findViewById(R.id.etCustomerCountryCode);
        confirmDetailIcon = findViewById(R.id.ivConfirmDetail);
        confirmDetailView = findViewById(R.id.tvConfirmDetail);
        paymentMessageView = findViewById(R.id.tvPaymentMessage);
        scheduleCheckBox = findViewById(R.id.cbScheduleOrder);
        aspsCheckBox = findViewById(R.id.cbAsps);
        // Caps input in the mobile field at 15 characters.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(15);
        mobileInput.setFilters(FilterArray);
        selfPickupLayout = findViewById(R.id.llSelfPickupDelivery);
        deliveryServicesView = findViewById(R.id.rcvDeliveryServices);
        tipPaymentView = findViewById(R.id.rcvTippayment);
        submitButton = findViewById(R.id.submiting);
        deliveryServicesLayout = findViewById(R.id.llDeliveryServices);
        tipPaymentLayout = findViewById(R.id.llTip_payment);
        othersDescrInput = findViewById(R.id.othersDescr);
        // Each RecyclerView gets its own horizontal LinearLayoutManager, because a layout manager
        // can be attached to only one RecyclerView at a time.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        deliveryServicesView.setLayoutManager(layoutManager);
        tipPaymentView.setLayoutManager(layoutManager2);

        setAddressEditable(false);
    }

    /**
     * Checks name, then mobile, then address, and stops at the first failure, which gets an inline
     * error and focus. The name must be non-blank after trimming and the mobile must match
     * Android's Patterns.PHONE after trimming. The address only has to be non-empty, so a value of
     * only spaces passes. Returns true only when all three checks pass.
     */
    protected boolean validateInputs() {
        final String errorMessage;

        if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
            errorMessage = getString(R.string.msg_please_enter_valid_name);

            nameInput.setError(errorMessage);
            nameInput.requestFocus();
        } else if (!Patterns.PHONE.matcher(mobileInput.getText().toString().trim()).matches()) {
            errorMessage = getString(R.string.msg_please_enter_valid_mobile_number);

            mobileInput.setError(errorMessage);
            mobileInput.requestFocus();
        } else if (TextUtils.isEmpty(addressInput.getText().toString())) {
            errorMessage = getString(R.string.msg_plz_enter_valid_place_address);

            addressInput.setError(errorMessage);
            addressInput.requestFocus();
        } else {
            // input is valid
            errorMessage = null;
        }

        return TextUtils.isEmpty(errorMessage);
    }

    @Override
    public void onLoginStatusChanged(boolean isLoggedIn) {
        // Calls showLoggedInState or showLoggedOutState according to the new status.
        if (isLoggedIn) {
            showLoggedInState();
        } else {
            showLoggedOutState();
        }
    }

    @Override
    public void onStatusMessage(String searchKey, int notificationCount) {
        // not used in this activity
    }

    @Override
    public void onConnectivityChanged(boolean isOnline) {
        // Connectivity reuses the same two states: online shows the logged-in state and offline
        // shows the logged-out state.
        if (isOnline) {
            showLoggedInState();
        } else {
            showLoggedOutState();
        }
    }

    /**
     * Wires click, editor and checkbox listeners; onClick and onEditorAction then dispatch on the
     * view id. The promo field and button are enabled from the login status at the moment this
     * runs.
     */
    protected void bindListeners() {


        applyPromoButton.setEnabled(isLoggedIn());


        promoInput.setEnabled(isLoggedIn());

        placeOrderButton.setOnClickListener(this);
        applyPromoButton.setOnClickListener(this);
        promoInput.setOnEditorActionListener(this);
        deliveryLocationIcon.setOnClickListener(this);
        scheduleDateView.setOnClickListener(this);
        scheduleTimeView.setOnClickListener(this);


        // This listener also fires when code calls setChecked, as the radius dialog does, so every
        // change of the box refreshes the invoice.
        selfDeliveryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                handleSelfDelivery(isChecked);
            }
        });

        confirmDetailIcon.setOnClickListener(this);
        confirmDetailView.setOnClickListener(this);
        aspsCheckBox.setOnClickListener(this);
        scheduleCheckBox.setOnClickListener(this);
        addressInput.setOnClickListener(this);
    }

    /**
     * Locks or unlocks the contact form. Name, country code, mobile and note follow the flag
     * directly. The location icon and address field are enabled only when editable and self-pickup
     * is off, and the second setEnabled on the icon overrides the first. Example: editable with
     * pickup checked leaves the name editable but the address and icon disabled.
     */
    private void setAddressEditable(boolean isEditable) {
        nameInput.setFocusableInTouchMode(isEditable);
        countryCodeInput.setFocusableInTouchMode(isEditable);
        mobileInput.setFocusableInTouchMode(isEditable);
        deliveryNoteInput.setFocusableInTouchMode(isEditable);

        nameInput.setEnabled(isEditable);
        countryCodeInput.setEnabled(isEditable);
        mobileInput.setEnabled(isEditable);
        deliveryNoteInput.setEnabled(isEditable);

        deliveryLocationIcon.setEnabled(isEditable);
        deliveryLocationIcon.setEnabled(!selfDeliveryCheckBox.isChecked() && isEditable);
        addressInput.setEnabled(!selfDeliveryCheckBox.isChecked() && isEditable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 2 with RESULT_OK is handled. If the form still validates and the cart
        // has destination addresses, the address field shows the cart's delivery address and the
        // form locks. Any other result leaves the screen unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    if (validateInputs()) {
                        if (!cart.getDestinationAddresses().isEmpty()) {
                            addressInput.setText(cart.getDeliveryAddress());
                            setAddressEditable(false);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Plays the reverse slide after the default back handling.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops its task from posting updates to this activity after it is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvPromoCodeApply:
                // Blank promo text is rejected with a toast before any request is made. The same
                // check runs from the keyboard's done action.
                if (TextUtils.isEmpty(promoInput.getText().toString().trim())) {
                    AppUtils.showToast(getResources().getString(R.string.msg_plz_enter_valid_promo_code), this);
                } else {
                    applyPromoCode2(promoInput.getText().toString().trim());
                }
                break;
            case R.id.btnPlaceOrder:

                // Logged-in users go straight to the online payment confirmation. Everyone else
                // first chooses between online and cash.
                if (session.isLoggedIn()) {
                    confirmOnlinePayment();

                } else {
                    showPaymentChoice();
                }
                break;

            case R.id.cbScheduleOrder:
                // A fresh ScheduleHelper in the booking's time zone replaces any earlier schedule.
                // The cart then decides, through isFutureOrder, whether schedule mode turns on.
                ScheduleHelper scheduleDelivery = new ScheduleHelper(CurrentBooking.getInstance().getTimeZone());
                cart.setSchedule(scheduleDelivery);

                setScheduleMode(cart.isFutureOrder());
                break;
            case R.id.cbAsps:
                // Choosing as soon as possible drops the schedule. The store-closed state is
                // rechecked only when a server time from an invoice and a selected date both
                // exist.
                setScheduleMode(false);

                if (!TextUtils.isEmpty(serverTime) && !TextUtils.isEmpty(cart.getSelectedDate())) {
                    applyStoreClosedState(AppUtils.checkStoreClosed(
                            this, storeTimes, serverTime,
                            cart.getSelectedDate(),
                            false, null));
                }
                break;

            case R.id.tvScheduleDate:
                pickScheduleDate();
                break;
            case R.id.tvScheduleTime:
                pickScheduleTime();
                break;
            case R.id.tvConfirmDetail:
                // The confirm-details link toggles. While the form is editable, it validates,
                // locks the form, relabels itself and sends the details to the server. While the
                // form is locked, it unlocks it and relabels itself as save.
                if (nameInput.isEnabled()) {
                    if (validateInputs()) {
                        setAddressEditable(false);
                        confirmDetailView.setText(getResources().getString(R.string.text_change_address));
                        updateUserInfoInCart();

                    }
                } else {
                    confirmDetailView.setText(getResources().getString(R.string.text_save_address));
                    setAddressEditable(true);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the screen in order: header views, then the shared lists and services adapter,
        // then bindViews, bindListeners and populateFields. The lists must exist before
        // populateFields, because it starts the invoice request whose response clears and refills
        // them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        // init toolbar and views
        initToolbar();
        loadingView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        timerView = findViewById(R.id.timerValue);
        tipAmountLabel = findViewById(R.id.lblTipAmount);
        startButton = findViewById(R.id.startButton);
        referPhoneLayout = findViewById(R.id.lay_order_referphone);
        headerLayout = findViewById(R.id.lay_header);
        referPhoneInput = findViewById(R.id.tvorder_referphone);
        destinationInput = findViewById(R.id.etXafadda);
        otherDescriptionLayout = findViewById(R.id.iD_otherDESCR);
        // init member variables
        paymentOptions = new ArrayList<>();
        services = new ArrayList<>();
        deliveryServicesAdapter = new ServiceAdapter(this, services);
        tipPayments = new ArrayList<>();
        bindViews();
        bindListeners();


        populateFields();
        initialized = true;

        // A non-cancelable availability dialog kept in progressDialog. The payment confirm dialogs
        // dismiss it after their positive action.
        AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(this);
        alertDialogBuilder2.setTitle("");
        alertDialogBuilder2.setMessage(getResources().getString(R.string.text_checking_availability));
        alertDialogBuilder2.setCancelable(false);
        progressDialog = alertDialogBuilder2.create();


        // Each start press cancels the current Timer and creates a new one, because a cancelled
        // java.util.Timer cannot take new tasks.
        timer = new Timer();
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timer.cancel();
                timer = new Timer();
                // Ticks once a second, starting at once, on the timer's own thread. runOnUiThread
                // moves each update to the main thread, where views may be touched.
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // When the counter reaches 60, it rolls over into minutes, and
                                // minutes roll over into hours.
                                seconds++;
                                if (seconds == 60) {
                                    seconds = 0;
                                    minutes++;
                                    if (minutes == 60) {
                                        minutes = 0;
                                        hours++;
                                    }
                                }
                                // Each part is zero-padded to two digits. For example, 1 hour, 5
                                // minutes and 9 seconds shows 01:05:09, and the tick after
                                // 00:59:59 shows 01:00:00.
                                timerView.setText(String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                            }
                        });
                    }
                }, 0, 1000);
            }
        });
        deliveryServicesView.setAdapter(deliveryServicesAdapter);
        deliveryServicesView.addOnItemTouchListener(
                new RecyclerItemTouchListener(
                        this, deliveryServicesView, new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        // Tapping a service selects its vehicle and re-prices the order. The
                        // adapter is set again so the list rebinds.
                        deliveryServicesView.setAdapter(deliveryServicesAdapter);
                        selectedServiceIndex = position;
                        vehicleId = services.get(selectedServiceIndex).getVehicle_id();
                        // The invoice is re-requested with zero time and distance, but with the
                        // last distances list, whose first entry is sent.
                        fetchDeliveryInvoice(0, 0, distances);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }

                }));

        // Starts as an empty tip adapter with position 0; the first invoice response replaces it.
        tipPaymentAdapter = new TipPaymentAdapter(this, tipPayments, session.getCurrency(), 0);

        tipPaymentView.setAdapter(tipPaymentAdapter);
        tipPaymentView.addOnItemTouchListener(
                new RecyclerItemTouchListener(
                        this, tipPaymentView, new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Selecting a tip rebuilds the adapter around the tapped position, records
                        // the tip's value, id and type, and re-prices. Percentage tips show as the
                        // value followed by %, and other tips as currency, a tab and the value.
                        // For example, a 10.0 percentage shows 10.0%.
                        tipPaymentAdapter = new TipPaymentAdapter(
                                CheckoutActivity.this, tipPayments,
                                session.getCurrency(),
                                position);
                        tipPaymentView.setAdapter(tipPaymentAdapter);
                        selectedTipIndex = position;
                        tipValue = tipPayments.get(position).getTipPaymentValue();
                        tipPaymentId = tipPayments.get(position).getId();
                        tipType = tipPayments.get(position).getTipPaymentType();
                        otherDescriptionLayout.setVisibility(View.GONE);
                        if (Objects.equals(tipType, "Percentage")) {
                            tipAmountLabel.setText(tipPayments.get(position).getTipPaymentValue().toString() + "%");
                            tipDisplay = tipPayments.get(position).getTipPaymentValue().toString() + "%";
                        } else {
                            tipAmountLabel.setText(session.getCurrency() + "\t" + tipPayments.get(position).getTipPaymentValue().toString());
                            tipDisplay = session.getCurrency() + "\t" + tipPayments.get(position).getTipPaymentValue().toString();
                        }


                        // The request is queued before the Other handling below, so it carries the
                        // last tipOtherAmount until a new amount is submitted.
                        fetchDeliveryInvoice(0, 0, distances);

                        // For the appended Other entry, the label is replaced and the amount box
                        // appears. The amount itself comes from the submit button below.
                        if (Objects.equals(tipType, "Other")) {
                            tipAmountLabel.setText("Other");
                            otherDescriptionLayout.setVisibility(View.VISIBLE);

                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }

                }));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rejects an empty amount and the exact text 0. Other forms such as 00 or 0.0 pass
                // this string check.
                if (TextUtils.isEmpty(othersDescrInput.getText().toString())) {
                    String errorMessage = getString(R.string.text_enter_tip_hint);
                    othersDescrInput.setError(errorMessage);
                    return;
                }

                if (othersDescrInput.getText().toString().equals("0")) {
                    String errorMessage = getString(R.string.text_0);
                    othersDescrInput.setError(errorMessage);
                    return;
                }
                // When Other was the last tapped tip, tipType is Other, so the currency branch
                // formats the label.
                if (Objects.equals(tipType, "Percentage")) {
                    tipAmountLabel.setText(othersDescrInput.getText().toString() + "%");
                } else {
                    tipAmountLabel.setText(session.getCurrency() + "\t" + othersDescrInput.getText().toString());
                }
                // The typed text is stored as it is and sent with the next invoice request, which
                // follows at once.
                tipOtherAmount = othersDescrInput.getText().toString();
                fetchDeliveryInvoice(0, 0, distances);
            }
        });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (v.getId()) {
            case R.id.etPromoCode:
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        if (TextUtils.isEmpty(promoInput.getText().toString().trim())) {
                            AppUtils.showToast(getResources().getString(R.string.msg_plz_enter_valid_promo_code), this);
                        } else {
                            applyPromoCode2(promoInput.getText().toString().trim());
                        }
                        return true;

                    default:
                        break;
                }
                break;
        }

        return false;
    }

    /**
     * Adds one destination to the running totals. totalMinutes is truncated after each addition:
     * two legs of 7.2 minutes give (int)(0 + 7.2) = 7 and then (int)(7 + 7.2) = 14, not 14.4.
     */
    private void addDistance(double time, double distance, Distances element) {

        totalDistance = totalDistance + distance;
        totalMinutes = (int) (totalMinutes + time);
        distances.add(element);
    }

    /**
     * Starts the online payment. It shows a check-your-phone message, then posts the cart, user
     * and session ids with payment_id 1, the referral and destination text, and paymentType as
     * type. Only a reply with both success and paid flags completes: logged-in users get a new
     * session token, a logged-out session, a cleared cart and ThankYouActivity, while others go
     * through createOrder2(false). Any other reply replaces the message with the invalid-payment
     * text, and a failed call leaves the check-your-phone message shown.
     */
    private void payWithWaafi() {
        paymentMessageView.setVisibility(View.VISIBLE);
        paymentMessageView.setText(getResources().getString(R.string.text_check_your_phone_for_confirmation));

        AppUtils.showProgressDialog(this, false);
        JSONObject json = new JSONObject();
        try {
            json.put("cart_unique_token", session.getCartUniqueToken());
            json.put("cart_id", cart.getCartId());
            json.put("phone", session.getPhone());
            json.put("country_code", session.getCountryPhoneCode());
            json.put("server_token", session.getSessionToken());
            json.put("user_id", session.getUserId());
            json.put("is_payment_mode_cash", false);
            json.put("is_brafo_payment_mode", true);
            json.put("payment_id", 1);
            json.put("order_payment_id", cart.getOrderPaymentId());
            json.put("country_id", cart.getCountryId());
            json.put("order_type", 7);
            json.put("referral_phone", referPhoneInput.getText().toString());
            json.put("destination_addresses", destinationInput.getText().toString());
            json.put("type", paymentType);
        } catch (JSONException e) {
            AppLog.handleException("Const.Tag.PAYMENT_ACTIVITY", e);
        }

        ApiInterface service = ApiClient2.getClient().create(ApiInterface.class);
        Call<IsSuccessWaafiResponse> call = service.pay_order_payment_waafi(ApiClient2.makeJSONRequestBody(json));

        call.enqueue(new Callback<IsSuccessWaafiResponse>() {
            @Override
            public void onResponse(Call<IsSuccessWaafiResponse> isSuccessResponseCall, Response<IsSuccessWaafiResponse> response) {
                AppUtils.removeProgressDialog();
                if (apiUtils.isSuccessful(response)) {

                    if (response.body().isSuccess() && response.body().isPaymentPaid()) {
                        if (session.isLoggedIn()) {
                            session.setSessionToken(AppUtils.generateUniqueId());
                            session.setLoggedIn(false);
                            cart.clearCart();
                            cart.setSchedule(null);

                            openThankYou();
                        } else {
                            createOrder2(false);
                        }
                    } else {
                        paymentMessageView.setText(getResources().getString(R.string.text_invalid_renlaro_pay_msg));
                    }
                }
            }

            @Override
            public void onFailure(Call<IsSuccessWaafiResponse> call, Throwable t) {
                AppLog.handleException("Const.Tag.PAYMENT_ACTIVITY", t);
                AppUtils.removeProgressDialog();

            }
        });
    }

    /**
     * Opens ThankYouActivity with clear-top and clear-task flags and finishes this activity. The
     * forward slide animation is applied after the finish call.
     */
    private void openThankYou() {
        Intent intent = new Intent(this, ThankYouActivity.class);


        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Rebuilds the invoice list from the response's order payments and recomputes the four totals
     * from scratch. The totals are reset to 0 and summed across all payments; for example, user
     * payments of 10 and 5 give a userPayTotal of 15. A new layout manager is set on every call.
     */
    private void showInvoice(Response<InvoiceResponse> response) {

        ArrayList<OrderPayment> orderPayments = response.body().getOrderPayment();
        session.getCurrency();

        invoiceView.setLayoutManager(new LinearLayoutManager(this));
        invoiceView.setNestedScrollingEnabled(false);
        invoiceView.setAdapter(new InvoiceAdapter(
                apiUtils.getInvoiceItems(orderPayments, session.getCurrency(), true)));

        userPayTotal = 0;
        orderTotal = 0;
        totalDeliveryPrice = 0;
        tipTotal = 0;
        for (OrderPayment orderPayment : orderPayments) {
            userPayTotal = userPayTotal + orderPayment.getUserPayPayment();
            orderTotal = orderTotal + orderPayment.getTotal();
            totalDeliveryPrice = totalDeliveryPrice + orderPayment.getTotalDeliveryPrice();
            tipTotal = tipTotal + orderPayment.getTip_payment();


        }
    }

    /**
     * While the store is closed, hides the place-order button and shows the reopen time; when
     * open, it reverses both. Callers run it again after every date, time or mode change.
     */
    private void applyStoreClosedState(StoreClosedResult result) {
        if (result.isStoreClosed()) {
            placeOrderButton.setVisibility(View.GONE);
            reopenAtView.setVisibility(View.VISIBLE);
            reopenAtView.setText(result.getReOpenAt());
        } else {
            placeOrderButton.setVisibility(View.VISIBLE);
            reopenAtView.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the two checkboxes opposite. Schedule mode needs cart.getSchedule() to be non-null,
     * because it reads the stored date and time and shows prompts when they are empty. Leaving
     * schedule mode sets the cart's schedule to null.
     */
    private void setScheduleMode(boolean isScheduleMode) {
        if (isScheduleMode) {

            scheduleCheckBox.setChecked(true);
            scheduleDateLayout.setVisibility(View.VISIBLE);
            aspsCheckBox.setChecked(false);

            if (!TextUtils.isEmpty(cart.getSchedule().getScheduleDate())) {
                scheduleDateView.setText(cart.getSchedule().getScheduleDate());
            } else {
                scheduleDateView.setText(getResources().getString(R.string.text_schedule_a_date));
            }

            if (!TextUtils.isEmpty(cart.getSchedule().getScheduleTime())) {
                scheduleTimeView.setText(cart.getSchedule().getScheduleTime());
            } else {
                scheduleTimeView.setText(getResources().getString(R.string.text_set_time));
            }
        } else {

            aspsCheckBox.setChecked(true);
            scheduleCheckBox.setChecked(false);


            scheduleDateLayout.setVisibility(View.GONE);
            cart.setSchedule(null);
        }
    }

    private void pickScheduleDate() {
        // Opens the date picker only for a future order. After a pick, the label and the
        // store-closed state use the schedule's calendar; serverTime may still be null if no
        // invoice has arrived yet.
        if (cart.isFutureOrder()) {
            cart.getSchedule().openDatePicker(this,
                    new ScheduleHelper.OnDateSelectedListener() {
                        @Override
                        public void onDateSelected(Calendar calendar) {
                            scheduleDateView.setText(cart.getSchedule().getScheduleDate());

                            applyStoreClosedState(AppUtils.checkStoreClosed(
                                    CheckoutActivity.this,
                                    storeTimes,
                                    serverTime,
                                    cart.getSelectedDate(),
                                    cart.isFutureOrder(),
                                    cart.getSchedule().getScheduleCalendar()));
                        }
                    });
        }
    }

    private void pickScheduleTime() {
        // Same flow as pickScheduleDate, for the time. Both pass the full schedule calendar, so a
        // new time is checked together with the chosen date.
        if (cart.isFutureOrder()) {
            cart.getSchedule().openTimePicker(this,
                    new ScheduleHelper.OnTimeSelectedListener() {
                        @Override
                        public void onTimeSelected(Calendar calendar) {
                            scheduleTimeView.setText(cart.getSchedule().getScheduleTime());

                            applyStoreClosedState(AppUtils.checkStoreClosed(
                                    CheckoutActivity.this,
                                    storeTimes,
                                    serverTime,
                                    cart.getSelectedDate(),
                                    cart.isFutureOrder(),
                                    cart.getSchedule().getScheduleCalendar()));
                        }
                    });
        }
    }

    /**
     * Shows the logged-out payment choice as a full-width dialog with a transparent background.
     * The online button opens the online confirm and closes this dialog. The cash button opens the
     * cash confirm and leaves this dialog open behind it.
     */
    private void showPaymentChoice() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_choss_payment_option);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        paymentNameButton = dialog.findViewById(R.id.tvPaymentName);
        paymentNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmOnlinePayment();
                dialog.dismiss();
            }
        });
        cashPaymentButton = dialog.findViewById(R.id.tvPaymentcash);

        cashPaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCashConfirm();
            }
        });
        dialog.show();


    }

    /**
     * Asks for confirmation of a cash payment. The two confirm methods share the confirmDialog
     * field, so a confirm already showing from either one blocks a second. paymentType is set to 0
     * just before, so the positive button reaches payOrderByCash.
     */
    private void showCashConfirm() {
        paymentType = 0;
        getResources().getString(R.string.text_brafo_pay);

        if (confirmDialog != null && confirmDialog.isShowing()) return;

        confirmDialog = new ConfirmDialog(this,
                getResources().getString(R.string.text_verify_payment),
                getResources().getString(R.string.msg_are_you_sure_payment_Cash),
                getResources().getString(R.string.text_yes),
                getResources().getString(R.string.text_no)) {
            @Override
            public void onNegativeClick() {
                confirmDialog.dismiss();
            }

            @Override
            public void onPositiveClick() {
                confirmDialog.dismiss();

                if (paymentType == 0) {
                    payOrderByCash();
                }
                // progressDialog is created in onCreate, so it is never null here.
                progressDialog.dismiss();

            }
        };

        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    /**
     * Same guard and paymentType reset as showCashConfirm, but the positive button calls
     * payWithWaafi, which sends paymentType 0 as its type.
     */
    private void confirmOnlinePayment() {


        paymentType = 0;
        getResources().getString(R.string.text_brafo_pay);

        if (confirmDialog != null && confirmDialog.isShowing()) return;

        confirmDialog = new ConfirmDialog(this,
                getResources().getString(R.string.text_verify_payment),
                getResources().getString(R.string.msg_are_you_sure_payment),
                getResources().getString(R.string.text_yes),
                getResources().getString(R.string.text_no)) {
            @Override
            public void onNegativeClick() {
                confirmDialog.dismiss();
            }

            @Override
            public void onPositiveClick() {
                confirmDialog.dismiss();
                if (paymentType == 0) {
                    payWithWaafi();
                }
                progressDialog.dismiss();
            }
        };
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }

    }

    /**
     * Measures the straight-line distance from the session's stored LatLng to each cart
     * destination, then sends the invoice request after the last one. The totals and the distances
     * list are rebuilt on every run.
     */
    private void computeDistances() {
        int size = cart.getDestinationLocations().size();

        // totals are summed over this run only
        totalMinutes = 0;
        totalDistance = 0.0;
        distances = new ArrayList<>();

        int index = 0;
        for (BrafoLocation location : cart.getDestinationLocations()) {
            index += 1;
            try {
                // Differences are taken as session point minus destination. The order does not
                // change the haversine result, because the sines are squared.
                double dLat = Math.toRadians(SessionManager.getInstance().getLatLng().latitude - location.getLat());
                double dLon = Math.toRadians(SessionManager.getInstance().getLatLng().longitude - location.getLng());

                double lat1 = Math.toRadians(location.getLat());
                double lat2 = Math.toRadians(SessionManager.getInstance().getLatLng().latitude);

                // haversine formula
                double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                        Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
                double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

                // With the radius in metres, distance is in metres, and the variable meters holds
                // it divided by 1000, which is kilometres. For example, c = 0.001 gives 6371 m,
                // stored as 6.371.
                final float Radius = 6371000;
                float distance = (float) (Radius * c);
                double meters = distance / 1000.0F;

                // Travel time assumes 25 per hour: minutes = km / 25 * 60, so 10 km gives 24
                // minutes. Each Distances entry stores the distance as duration, the minutes as
                // value, and the labels km and min.
                int kph = 25;
                String durationText = "km";
                double duration = meters;
                double time = (duration / kph) * 60;
                String text = "min";
                Distances element = new Distances();
                element.setDurationText(durationText);
                element.setDuration(duration);
                element.setValue(time);
                element.setText(text);

                addDistance(time, duration, element);

                // The request goes out only from the iteration that reaches the last location. If
                // that iteration throws, the exception is caught and logged, and no request is
                // sent.
                if (index == size) {
                    fetchDeliveryInvoice(totalMinutes, totalDistance, distances);
                }
            } catch (Exception e) {
                AppLog.log("catch", "" + e);
            }
        }
    }
}
