/*
 * Runs the mart cart and checkout screen. It loads the cart from the server and lets the user
 * change quantities, choose self pickup or a delivery vehicle, pick a tip, schedule the order and
 * pay by cash or by a PIN-based mobile payment option. loadCart feeds refreshCartState and then
 * loadDeliveryDistances, which either estimates distance and time to each destination or goes
 * straight to requestDeliveryInvoice. The invoice response refills the shared payment, service and
 * tip lists and decides whether the pay button shows. Dragging the slide bar starts payment, and a
 * paid result leads to createOrder3 and then to order tracking or the orders list, while a map,
 * location helper and a providers-changed receiver keep the marker and the location prompts
 * current.
 */
package com.renlaro.rider.mart;

import static java.lang.Math.abs;
import static java.lang.Math.atan;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.toDegrees;
import static java.lang.Math.toRadians;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlaro.rider.R;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.datepicker.SingleDateAndTimePicker;
import com.renlaro.rider.mart.component.CustomFontCheckBox;
import com.renlaro.rider.mart.models.datamodels.BrafoLocation;
import com.renlaro.rider.mart.models.datamodels.CartOrderNew;
import com.renlaro.rider.mart.models.datamodels.CartProductItems;
import com.renlaro.rider.mart.models.datamodels.CartProducts;
import com.renlaro.rider.mart.models.datamodels.Destination;
import com.renlaro.rider.mart.models.datamodels.Distances;
import com.renlaro.rider.mart.models.datamodels.ItemtoAddCart;
import com.renlaro.rider.mart.models.datamodels.Order;
import com.renlaro.rider.mart.models.datamodels.OrderPayment;
import com.renlaro.rider.mart.models.datamodels.PaymentOptions;
import com.renlaro.rider.mart.models.datamodels.Service;
import com.renlaro.rider.mart.models.datamodels.Specifications;
import com.renlaro.rider.mart.models.datamodels.Store;
import com.renlaro.rider.mart.models.datamodels.StoreClosedResult;
import com.renlaro.rider.mart.models.datamodels.StoreTime;
import com.renlaro.rider.mart.models.datamodels.Stores;
import com.renlaro.rider.mart.models.datamodels.TipPayemnts;
import com.renlaro.rider.mart.models.datamodels.UserUpdate;
import com.renlaro.rider.mart.models.datamodels.Vehicle;
import com.renlaro.rider.mart.models.datamodels.payment_options;
import com.renlaro.rider.mart.models.responsemodels.AddCartResponse;
import com.renlaro.rider.mart.models.responsemodels.InvoiceResponse;
import com.renlaro.rider.mart.models.responsemodels.IsSuccessResponse;
import com.renlaro.rider.mart.models.responsemodels.IsSuccessWaafiResponse;
import com.renlaro.rider.mart.models.responsemodels.NewCartResponse;
import com.renlaro.rider.mart.models.responsemodels.UserResponse;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import adapters.CartAdapter;
import adapters.InvoiceAdapter;
import adapters.ServiceAdapter;
import adapters.TipPaymentAdapter;

import recycler.OnItemClickListener;
import recycler.RecyclerItemTouchListener;

import dialogs.TwoButtonDialog;

import helper.PermissionManager;
import helper.ScheduleHelper;

import listeners.LocationListener;

import api.ApiClient2;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import wrappers.AdapterHost;
import wrappers.ItemAdapterWrapper;

import session.SessionManager;

import settings.CurrentBooking;

import util.AppLog;
import util.AppUtils;
import util.LatLngInterpolator;
import util.LocationHelper;

public class ECartActivity extends BaseActivity implements LocationHelper.ApiCallback, OnMapReadyCallback {
    /**
     * Static, so every instance shares one list. onCreate replaces it with a new empty list, each
     * successful invoice response clears and refills it, and the payment dialog preselects its
     * first entry.
     */
    public static ArrayList<payment_options> paymentOptions;
    public static ArrayList<payment_options> secondaryPaymentOptions;
    private CartAdapter cartAdapter;
    MapView mapView;
    /**
     * Per-destination entries from calculateDistances: each holds the km distance under its
     * duration fields and the minutes under its value field. It is replaced with an empty list
     * when pickup is chosen or there are no destinations.
     */
    public ArrayList<Distances> distanceList;
    public RecyclerView bagsRecycler;
    TextView deliveryTimeText;
    TextView distanceValueText;
    TextView totalText;
    private LinearLayout pickupSelfLayout;
    private MyFontTextView selfPickupText;
    private MyFontTextView deliveryTypeText;
    private MyFontTextView deliveryTypeTextView;
    private LinearLayout deliveryTypeLayout;
    private LinearLayout selfPickupDeliveryLayout;
    private LinearLayout emptyLayout;
    private Button submitButton;
    private LinearLayout scheduleDateLayout;
    private LinearLayout aspsLayout;
    private MyFontButton startShoppingButton;
    private MyFontTextView changeArrowText;
    private MyFontTextView estimatedTimeText, ebbirText;
    private MyFontTextView scheduledTimeText;
    private LinearLayout scheduleLayout;
    private LinearLayout scheduleChangeLayout;
    LinearLayout addressContainer;
    private MyFontTextView paymentChooseText;
    private MyFontTextView customerFullName;
    private MyFontTextView customerCityState;
    private MyFontTextView customerArea;
    private MyFontTextView customerPhone;
    private MyFontTextView changeAddressText;
    private LinearLayout scheduleOrderLayout;
    private LinearLayout otherDescriptionLayout;
    private CustomFontCheckBox selfDeliveryCheckbox;
    LinearLayout orderReferLayout;
    RelativeLayout cartLayoutView;
    private MyFontTextView promoApplyText;
    private MyFontTextView reopenAtText;
    private MyFontTextView confirmDetailText;
    private MyFontTextView paymentMessageText;
    private MyFontTextView cashDescriptionText;
    private MyFontButton selectAddressButton;
    TextView proceedToPayView;
    TextView dialogMessageView;
    TextView yesButtonView;
    Button loginButton;
    /**
     * Cart subtotal copied from the cart by updateTotal, without the currency rate; the payment
     * summary dialog shows this raw value in all three of its amount rows.
     */
    double cartTotal = 0;
    /**
     * Set when a row is tapped in the delivery chooser. vehicleId goes into every later invoice
     * request, and a non-empty vehicleName replaces the first service's name on the delivery type
     * label.
     */
    String vehicleId = "", vehicleName = "";
    /**
     * Limit of the last tapped service, shown with the km unit string in the distance dialog; it
     * stays 0 until a service is tapped.
     */
    int maxDistance = 0;
    int tipCount = 0;
    /**
     * Index of the tapped tip in tipPayments, or -1 before any tap. Each invoice response rebuilds
     * the tip adapter with it, so the highlight survives the refresh.
     */
    int selectedTipIndex = -1;
    /**
     * Raw text typed for the Other tip. It keeps its last value and is sent as the other amount
     * with every later invoice request, not just the one that set it.
     */
    String tipOther = "0";
    /**
     * Type of the chosen tip. The strings Percentage and Other change how the amount label is
     * written, and Other also reveals the custom amount input.
     */
    private String tipType = "";
    private String tipId = "";
    private String tipDisplay = "";
    /**
     * One shared entry for the Other tip. It is reset and appended after the server tips on every
     * invoice response, and the list is cleared first, so each response adds it once.
     */
    private TipPayemnts otherTip = new TipPayemnts();
    final Gson gson = new Gson();
    /**
     * Whole minutes summed by accumulateDistance; the int cast drops the fraction after every
     * addition, not once at the end.
     */
    public int totalTime = 0;
    /**
     * Sum in km of the straight-line distances from the current location to each destination.
     */
    public double totalDistance = 0;
    /**
     * Opening times gathered from every store in the latest invoice response. checkStoreClosed
     * reads them together with serverTime and the cart's time zone.
     */
    private List<StoreTime> storeTimes = new ArrayList<>();
    int orderType = 0;
    String paymentLabel = "Pay by cash";
    private int totalQuantity = 0;
    private int totalSpecCount = 0;
    private double itemPriceSum = 0.0;
    private double specPriceSum = 0.0;
    private Location lastLocation = null;
    /**
     * Compared with maxDistance when the chooser's select button is tapped. For example, 7.4
     * against a limit of 5, with the service's limit flag set, shows the distance dialog instead
     * of applying the vehicle.
     */
    double storeDistance = 0;
    private float distanceOffset = 0.0f;
    List<TipPayemnts> tipPayments;
    LinearLayout tipLayout;
    private TextInputLayout pinLayout;
    TipPaymentAdapter tipAdapter;
    private MyFontEdittextView paymentTypeField;
    /**
     * Server clock string from the last invoice. The ASAP checkbox re-checks closure only when
     * this and the cart time zone are both non-empty.
     */
    private String serverTime;
    private MyFontEdittextView phoneField;
    private String deliveryPriceText;
    private LinearLayout phoneFocusLayout;
    private double userPayTotal;
    private LinearLayout paymentTypeLayout;
    /**
     * Whether the last tapped service enforces maxDistance. It is false until a service is tapped,
     * so an untouched chooser never blocks the select button.
     */
    boolean isMaxDistance;
    private double totalSum;
    private double deliveryTotal;
    /**
     * Set from the first option when the payment dialog opens, and from any option later tapped in
     * the list dialog; it is also copied to CurrentBooking.
     */
    private String selectedPaymentId;
    private double tipTotal;
    /**
     * Name of the chosen payment option. It is shown in the dialog's payment type field and sent
     * as payment_name with the PIN payment.
     */
    private String selectedPaymentName;
    MyFontTextView cashTotalText;
    /**
     * Text read from the PIN field when Yes is tapped; payWithWaafi sends it unchanged as pin.
     */
    private String pinValue;
    private Typeface typeface;
    TextView tipAmountText;
    private CardView firstScheduleCard;
    private CardView secondScheduleCard;
    private CardView tipPaymentCard;
    SingleDateAndTimePicker datePicker;
    MyFontTextView scheduleDoneText;
    MyFontTextView scheduleCancelText;
    private CustomFontCheckBox cashCheckbox;
    MyAppTitleFontTextView deliveryServicesTitle;
    private LinearLayout serviceListLayout;
    private LinearLayout addressLayout;
    LinearLayout deliveryColorLayout;
    private LinearLayout addItemLayout;
    TextView okText;
    private MyFontTextView addItemButton;
    private MyFontTextView selectServicesText;
    private MyFontTextView emptyText;
    private GoogleMap mapController;
    /**
     * Read once from the session in bindViews; when false, the schedule row is hidden.
     */
    private boolean isCashAllowed;
    private MyAppTitleFontTextView scheduleDateTitle;
    private MyAppTitleFontTextView scheduleTimeTitle;
    private LatLng currentLatLng;
    private EditText customerNameField;
    private LocationListener paymentListener;
    private EditText leaveOrderField;
    private LocationHelper locationHelper;
    private MyFontTextView closeDistanceText;
    private EditText customerMobileField;
    MyAppTitleFontTextView cartTotalTextView;
    private EditText customerAddressField;
    /**
     * Guards animateCamera so only one 3-second camera move runs at a time. The finish and cancel
     * callbacks set it back to true.
     */
    private boolean cameraIdle;
    private ArrayList<JsonObject> dummyJsonList;
    private ArrayList<JsonObject> dummyJsonListB;
    private ArrayList<JsonObject> dummyJsonListC;
    private EditText deliveryNoteField;
    /**
     * Created on the first moveMarker call; after that it is only animated to new positions.
     */
    private Marker mapMarker;
    private EditText promoCodeField;
    private BaseActivity.PermissionReceiver locationCallbackState;
    private EditText countryCodeField;
    private TextView detailDeliveryText;
    private EditText othersDescrField;
    private TextView slideText;
    private ImageView locationIcon;
    private MyFontTextView restaurantNameText;
    private ImageView freeShippingIcon;
    EditText lastAddressField;
    private ImageView confirmIcon;
    EditText normalAddressField;
    private ImageView dummyImageView;
    ArrayList<Stores> storesList;
    private CustomFontCheckBox checkboxB;
    private SeekBar slideSeekBar;
    /**
     * Last progress the slide bar listener saw. Payment fires only on the step that crosses 95.
     */
    private int slideProgress = 0;
    JsonObject customerData;
    private CustomFontCheckBox checkboxA;
    private ArrayList<PaymentOptions> paymentOptionList;
    String storeData;
    /**
     * Rebuilt whenever it is null or not showing, so each opening gets fresh views, and pinLayout,
     * paymentTypeField and phoneField point into the newest copy.
     */
    private Dialog paymentDialog;
    String storeId;
    /**
     * Rebuilt on each opening like paymentDialog. The adapter's click handler dismisses it once an
     * option is chosen.
     */
    private Dialog listDialog;
    private boolean isStoreClosed;
    private RecyclerView listRecycler;
    private LinearLayout deliveryServicesLayout;
    private PaymentOptionsAdapter listAdapter;
    public RecyclerView deliveryServicesList;
    private MyAppTitleFontTextView invoiceTotalTitle;
    private EditText pinField;
    private RecyclerView tipRecycler;
    private RecyclerView invoiceRecycler;
    private MyFontButton noButton;
    ServiceAdapter serviceAdapterField;
    private MyFontButton yesButton;
    /**
     * Replaced with a new list at the start of every successful invoice response and cleared by
     * the self-pickup click. The chooser's adapter reads this list directly by position.
     */
    List<Service> deliveryServices;
    private MyAppTitleFontTextView dialogTitle;
    double tipValue = 0.0;
    /**
     * Registered for provider-change broadcasts in onCreate and unregistered in onDestroy.
     */
    private ProvidersChangedReceiver providerReceiver = new ProvidersChangedReceiver();

    /**
     * Asks the server for the invoice of the current cart and applies the whole response to the
     * screen. Callers pass the summed time and distance from calculateDistances, or 0 and 0 after
     * tip, service or pickup changes. The vehicle, tip id and Other amount are read from fields,
     * so those choices must be stored before calling. The progress dialog is shown for the call,
     * and each response path removes it.
     */
    private void requestDeliveryInvoice(final double totalTimeValue, final double totalDistanceValue, ArrayList<Distances> list) {
        // Clears the Other-tip input before each request. The submit handler copies the amount
        // into tipOther before calling, so the typed value is not lost.
        this.othersDescrField.getText().clear();
        JSONObject requestData = new JSONObject();
        try {
            // The pickup flag is written to the cart as well as sent, because createOrder3 later
            // reads it back from the cart.
            this.cart.setUserPickUpOrder(this.selfDeliveryCheckbox.isChecked());
            requestData.put("is_user_pick_up_order", this.selfDeliveryCheckbox.isChecked());
            requestData.put("server_token", this.session.getSessionToken());
            requestData.put("order_type", 7);
            requestData.put("total_distance", totalDistanceValue);
            requestData.put("total_time", totalTimeValue);
            requestData.put("cart_id", this.cart.getCartId());
            requestData.put("cart_unique_token", this.session.getCartUniqueToken());
            requestData.put("user_id", this.session.getUserId());
            requestData.put("vehicle_id", this.vehicleId);
            requestData.put("tip_payment_id", this.tipId);
            requestData.put("tipPaymeny_other_amount", this.tipOther);
        } catch (Exception e3) {
            AppLog.handleException("Const.Tag.CHECKOUT_ACTIVITY", e3);
        }
        AppUtils.showProgressDialog(this, false);
        ApiClient2.getClient().create(ApiInterface.class)
                .getDeliveryInvoice(ApiClient2.makeJSONRequestBody(requestData))
                .enqueue(new Callback<InvoiceResponse>() {
                    @Override
                    public void onFailure(Call<InvoiceResponse> call, Throwable t) {
                        AppUtils.removeProgressDialog();
                        AppLog.handleException("Const.Tag.CHECKOUT_ACTIVITY", t);
                    }

                    @Override
                    public void onResponse(Call<InvoiceResponse> call, Response<InvoiceResponse> response) {
                        // On an unsuccessful HTTP response, as judged by apiUtils, only the
                        // progress dialog is removed and the screen keeps its previous state.
                        if (!ECartActivity.this.apiUtils.isSuccessful(response)) {
                            AppUtils.removeProgressDialog();
                        } else {
                            try {
                                AppUtils.removeProgressDialog();
                                // The services list is replaced with a new empty one even when the
                                // body then reports failure.
                                deliveryServices = new ArrayList<>();
                                if (response.body().isSuccess()) {
                                    // storeDistance keeps the distance sent with this request.
                                    // Calls made with 0 leave it unchanged, and the delivery chooser
                                    // compares it against the service's max distance.
                                    if (totalDistanceValue > 0) storeDistance = totalDistanceValue;
                                    List<Double> loc = response.body().getStore().get(0).getLocation();
                                    Double latitude = loc.get(0);
                                    Double longitude = loc.get(1);
                                    // Option, service and tip lists are cleared first, so repeated
                                    // invoice requests do not stack duplicate entries.
                                    paymentOptionList.clear();
                                    paymentOptions.clear();
                                    secondaryPaymentOptions.clear();
                                    deliveryServices.clear();
                                    tipPayments.clear();
                                    paymentOptions.addAll(response.body().getPayment_options());
                                    // The options are also saved in the session in the list's
                                    // string form.
                                    session.setPaymentOptionsJson(response.body().getPayment_options().toString());
                                    deliveryServices.addAll(response.body().getService());
                                    // Totals and invoice rows are refreshed before the service
                                    // label and the tips are rebuilt.
                                    handleInvoiceResponse(response);
                                    // With services available and delivery chosen, the label shows
                                    // the picked vehicle, or the first service when none has been
                                    // picked yet.
                                    if (deliveryServices.size() > 0) {
                                        if (!selfDeliveryCheckbox.isChecked()) {
                                            serviceListLayout.setVisibility(View.VISIBLE);
                                            if (vehicleName.equalsIgnoreCase("")) {
                                                deliveryTypeText.setText(deliveryServices.get(0).getVehicle_name());
                                            } else {
                                                deliveryTypeText.setText(vehicleName);
                                            }
                                        }
                                    }
                                    tipPayments.addAll(response.body().getTip_payemnts());
                                    // The tip type is read from the first server tip, when the
                                    // response carries one.
                                    if (!response.body().getTip_payemnts().isEmpty()) {
                                        tipType = response.body().getTip_payemnts().get(0).getTipPaymentType();
                                    }
                                    // The Other entry is reset with value 0 and type Other. The
                                    // tip click handler checks that type to show the custom amount
                                    // field.
                                    otherTip.setId("Other");
                                    otherTip.settipPaymentStatus(true);
                                    otherTip.setTipPaymentValue(0.0);
                                    otherTip.setTipPaymentType("Other");
                                    tipPayments.add(otherTip);
                                    session.setStoreName(response.body().getStore().get(0).getName());
                                    if (tipPayments.size() > 0) {
                                        // Recreating the adapter with selectedTipIndex keeps the
                                        // user's tip highlighted after each refresh.
                                        tipAdapter = new TipPaymentAdapter(ECartActivity.this, tipPayments, session.getCurrency(), tipPayments.size() > 0 ? selectedTipIndex : -1);
                                        tipLayout.setVisibility(View.VISIBLE);
                                        tipRecycler.setAdapter(tipAdapter);
                                    } else {
                                        tipLayout.setVisibility(View.GONE);
                                        tipRecycler.setVisibility(View.GONE);
                                    }
                                    // The refer-order row follows the response flag on each
                                    // invoice.
                                    if (response.body().isIs_order_refer()) {
                                        orderReferLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        orderReferLayout.setVisibility(View.GONE);
                                    }
                                    List<Vehicle> items = response.body().getVehicleList();
                                    if (items != null && !items.isEmpty()) {
                                        // The delivery price message names the first vehicle in
                                        // the response. With no vehicles the text is empty.
                                        deliveryPriceText = getResources().getString(R.string.msg_delivery_price_confrim, items.get(0).getVehicleName());
                                    } else {
                                        deliveryPriceText = "";
                                    }
                                    storeTimes.clear();
                                    // Times from every store are collected, not just the first,
                                    // before the closure check below.
                                    for (Store store : response.body().getStore()) {
                                        ECartActivity.this.storeTimes.addAll(store.getStoreTime());
                                    }
                                    ECartActivity.this.serverTime = response.body().getServerTime();
                                    // Each order payment sets the free-shipping icon in turn, so
                                    // with several entries the last one decides its visibility.
                                    for (OrderPayment orderPayment : response.body().getOrderPayment()) {
                                        if (orderPayment.isStorePayDeliveryFees()) {
                                            freeShippingIcon.setVisibility(View.VISIBLE);
                                        } else {
                                            freeShippingIcon.setVisibility(View.GONE);
                                        }
                                    }
                                    ArrayList<Store> stores = response.body().getStore();

                                    // Only the first store decides. If it takes scheduled orders,
                                    // the cart's own future-order choice is kept and closure is
                                    // checked at the scheduled time. Otherwise the screen is
                                    // forced to ASAP, the schedule is dropped, the schedule row is
                                    // hidden and closure is checked for now.
                                    boolean isScheduled = stores.get(0).isTakingScheduleOrder();
                                    if (isScheduled) {
                                        setScheduleMode(cart.isFutureOrder());
                                        StoreClosedResult storeClosedResult = AppUtils.checkStoreClosed(ECartActivity.this, ECartActivity.this.storeTimes, ECartActivity.this.serverTime, ECartActivity.this.cart.getTimeZone(), ECartActivity.this.cart.isFutureOrder(), ECartActivity.this.cart.isFutureOrder() ? ECartActivity.this.cart.getSchedule().getScheduleCalendar() : null);
                                        ECartActivity.this.setStoreClosedState(storeClosedResult);
                                    } else {
                                        setScheduleMode(false);
                                        cart.setSchedule(null);
                                        ECartActivity.this.scheduleOrderLayout.setVisibility(View.GONE);
                                        StoreClosedResult storeClosedResult = AppUtils.checkStoreClosed(ECartActivity.this, ECartActivity.this.storeTimes, ECartActivity.this.serverTime, ECartActivity.this.cart.getTimeZone(), false, null);
                                        ECartActivity.this.setStoreClosedState(storeClosedResult);
                                    }
                                    // The radius check runs only when the first store limits
                                    // delivery and the user has not chosen pickup. The distance
                                    // unit comes from the first order payment's mile flag.
                                    if (!stores.get(0).isProvideDeliveryAnywhere()) {
                                        if (!selfDeliveryCheckbox.isChecked()) {
                                            // For example, a radius of 5 against a computed
                                            // distance of 6.2 opens the dialog, while 4.8 does
                                            // not.
                                            if (stores.get(0).getDeliveryRadius() < AppUtils.getDistanceBetweenTwoLatLng(new LatLng(
                                                    stores.get(0).getLocation().get(0),
                                                    stores.get(0).getLocation().get(1)),
                                                    cart.getDeliveryLatLng(),
                                                    response.body().getOrderPayment().get(0).isDistanceUnitMile())) {
                                                String msg = getResources().getString(R.string.msg_delivery_within_radius,
                                                        String.valueOf(stores.get(0).getDeliveryRadius()));
                                                // The left button keeps delivery and only sets the
                                                // confirm icon to a check. The right button switches
                                                // to pickup by checking the self-delivery box.
                                                TwoButtonDialog confirmDialog = new TwoButtonDialog(
                                                        ECartActivity.this,
                                                        ECartActivity.this.getResources().getString(R.string.text_attention),
                                                        msg,
                                                        ECartActivity.this.getResources().getString(R.string.text_change_address),
                                                        ECartActivity.this.getResources().getString(R.string.text_i_ll_pickup)
                                                ) {
                                                    @Override
                                                    public void onClickLeftButton() {
                                                        dismiss();
                                                        ECartActivity.this.confirmIcon.setImageDrawable(AppCompatResources.getDrawable(ECartActivity.this, R.drawable.ic_check_black_24dp));
                                                    }

                                                    @Override
                                                    public void onClickRightButton() {
                                                        dismiss();
                                                        ECartActivity.this.selfDeliveryCheckbox.setChecked(true);
                                                    }
                                                };
                                                confirmDialog.show();
                                                // The pickup button is hidden when the store does
                                                // not offer pickup, leaving only the change-address
                                                // choice.
                                                confirmDialog.rightButton.setVisibility(stores.get(0).isProvidePickupDelivery() ? View.VISIBLE : View.GONE);
                                            }
                                        }
                                    }
                                } else {
                                    // Error code 999 is handed to handleSessionError. Any other
                                    // failure hides the pay button.
                                    if (999 == response.body().getErrorCode()) {
                                        ECartActivity.this.handleSessionError();
                                    } else {
                                        proceedToPayView.setVisibility(View.GONE);
                                        // Code 557 shows the store's minimum order price after the
                                        // currency and a tab. OK leaves the screen; the left
                                        // button has empty text and no action.
                                        if (557 == response.body().getErrorCode()) {
                                            String message = getResources().getString(R.string.msg_minimum_order_amount) + " " + session.getCurrency() + "\t" + response.body().getMinOrderPrice();
                                            (new TwoButtonDialog(ECartActivity.this, ECartActivity.this.getResources().getString(R.string.text_alert), message, "", ECartActivity.this.getResources().getString(R.string.text_ok)) {
                                                @Override
                                                public void onClickLeftButton() {

                                                }

                                                @Override
                                                public void onClickRightButton() {
                                                    dismiss();
                                                    ECartActivity.this.onBackPressed();
                                                }
                                            }).show();
                                        }
                                    }
                                }
                            } catch (Exception e4) {
                                // An exception while applying the body, for example from an empty
                                // store or location list, ends here with only the progress dialog
                                // removed.
                                AppUtils.removeProgressDialog();
                            }

                        }
                    }
                });
    }

    /**
     * Straight-line distance in metres between two points, using the platform's
     * Location.distanceTo. animateMarker uses it to skip camera moves of 5 m or less.
     */
    private float distanceBetween(LatLng start, LatLng end) {
        Location startLoc = new Location("start");
        Location endLoc = new Location("end");
        endLoc.setLatitude(end.latitude);
        endLoc.setLongitude(end.longitude);
        startLoc.setLatitude(start.latitude);
        startLoc.setLongitude(start.longitude);
        return startLoc.distanceTo(endLoc);
    }

    // Haversine distance (km) from the current location to each destination; time assumes 25 km/h.
    private void calculateDistances() {
        // The invoice request is sent from inside the loop when the counter reaches the list size,
        // so it carries the totals of every destination.
        final int size = cart.getDestinationLocations().size();
        int iterator = 0;
        // Totals and the list are reset first, so repeated calls do not add onto earlier results.
        this.totalDistance = 0;
        this.totalTime = 0;
        distanceList = new ArrayList<>();
        for (BrafoLocation bf : cart.getDestinationLocations()) {
            ++iterator;
            try {
                // The Earth radius is in metres, and the result below is divided by 1000 to get
                // km.
                final double earthRadius = 6.371E06;
                double latDelta = Math.toRadians(SessionManager.getInstance().getCurrentLatLng().latitude - bf.getLat());
                double lonDelta = Math.toRadians(SessionManager.getInstance().getCurrentLatLng().longitude - bf.getLng());
                double a = sin(latDelta / 2) * sin(latDelta / 2) + cos(toRadians(bf.getLat())) * cos(toRadians(SessionManager.getInstance().getCurrentLatLng().latitude))
                        * sin(lonDelta / 2) * sin(lonDelta / 2);
                double c = 2 * atan2(sqrt(a), sqrt(1 - a));
                // For example, a central angle c of 0.001 radians gives 6371 m, so about 6.37 km,
                // and at 25 km/h about 15.3 minutes.
                double distance = (float) (c * earthRadius) / 1000.0f;
                Distances distances = new Distances();
                // The km label and the distance go into the duration fields; the min label and the
                // minutes go into the text and value fields.
                distances.setDurationText("km");
                distances.setDuration(distance);
                distances.setText("min");
                double speed = 25;
                double duration = (distance / speed) * 60;
                distances.setValue(duration);
                accumulateDistance(duration, distance, distances);
                if (iterator == size) {
                    requestDeliveryInvoice(totalTime, totalDistance, distanceList);
                }
            } catch (Exception e2) {
                // A failing entry is logged and adds nothing to the totals.
                AppLog.log("catch", "" + e2);
            }
        }
    }


    private void refreshItemCount() {
        countCartItems();
    }

    /**
     * Opens tracking for the new order with clear-top and clear-task flags, so this screen and
     * earlier ones leave the back stack. The order travels as the order extra.
     */
    private void openOrderTrack(Order order) {

        final Intent orderTrackIntent = new Intent(ECartActivity.this, OrderTrackActivity.class);
        orderTrackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        orderTrackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        orderTrackIntent.putExtra("order", order);
        ECartActivity.this.startActivity(orderTrackIntent);
        ECartActivity.this.finish();
        ECartActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Must run before onResume, which calls checkLocationPermission and so uses the helper.
     */
    private void initLocationHelper() {
        this.locationHelper = new LocationHelper(this);
        this.locationHelper.setLocationCallback(this);
    }

    /**
     * Rebuilds the cart adapter from the cart's items and the store list on every call, wraps it
     * for the recycler, then refreshes the shown total.
     */
    private void setupCartList() {
        this.bagsRecycler.setLayoutManager(new LinearLayoutManager(this));
        this.cartAdapter = new CartAdapter(this, this.cart.getCartItems(), this.storesList) {
        };
        ItemAdapterWrapper wrapper = new ItemAdapterWrapper(this.cartAdapter);
        this.bagsRecycler.setAdapter(new AdapterHost(wrapper));
        updateTotal();
    }

    /**
     * Shows the address block and the pay button only when the session holds an address; with
     * none, both are hidden. Runs from onStart, onResume and refreshCartState.
     */
    private void showAddress() {
        if (SessionManager.getInstance().getAddress() != null) {
            this.addressLayout.setVisibility(View.VISIBLE);
            this.proceedToPayView.setVisibility(View.VISIBLE);
            this.customerFullName.setText(this.session.getFirstName() + " " + this.session.getLastName());
            this.customerPhone.setText(this.session.getCountryPhoneCode() + this.session.getPhone());
            this.customerArea.setText(SessionManager.getInstance().getAddress());
        } else {
            this.addressLayout.setVisibility(View.GONE);
            this.proceedToPayView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the customer fields from the session and sets the pay button text by login state. It
     * also adds the cart's item price, spec price, quantity and spec choice counts onto running
     * fields. For example, an item priced 4 with specs worth 1 at quantity 3 adds 12, 3 and 3.
     */
    private void fillCustomerForm() {
        if (isLoggedIn()) {
            this.customerNameField.setText(this.session.getFirstName() + " " + this.session.getLastName());
            this.customerMobileField.setText(this.session.getPhone());
            this.proceedToPayView.setText(getResources().getString(R.string.text_pay_now));
        } else {
            this.proceedToPayView.setText(getResources().getString(R.string.text_login));
        }
        this.countryCodeField.setText(this.session.getCountryPhoneCode());
        this.customerAddressField.setText(SessionManager.getInstance().getAddress());

        for (CartProducts product : cart.getCartProducts()) {
            for (CartProductItems p1 : product.getItems()) {
                itemPriceSum += p1.getItemPrice() * p1.getQuantity();
                specPriceSum += p1.getTotalSpecificationPrice() * p1.getQuantity();
                totalQuantity += p1.getQuantity();
                for (Specifications p2 : p1.getSpecifications()) {
                    totalSpecCount += p2.getList().size();
                }
            }
        }
    }

    /**
     * Reads the store JSON extra and starts the first cart load. It runs before bindViews in
     * onCreate, but Retrofit delivers the cart callback on the main thread after onCreate returns,
     * so the views it touches are bound by then.
     */
    private void setupToolbar() {
        if (getIntent().getExtras() != null) {
            this.storeData = getIntent().getStringExtra("store_data");
            new JsonParser()
                    .parse(storeData)
                    .getAsJsonObject();
        }
        this.toolbarTitle.setText("Cart");
        this.loadCart();
    }


    /**
     * Does nothing unless the cart holds a future order. After a date is picked, the title shows
     * it and closure is re-checked for the scheduled moment.
     */
    private void pickScheduleDate() {
        if (cart.isFutureOrder()) {
            cart.getSchedule().openDatePicker(this, new ScheduleHelper.OnDateSelectedListener() {
                @Override
                public void onDateSelected(Calendar calendar) {
                    scheduleDateTitle.setText(ECartActivity.this.cart.getSchedule().getScheduleDate());
                    StoreClosedResult storeClosedResult = AppUtils.checkStoreClosed(ECartActivity.this, ECartActivity.this.storeTimes, ECartActivity.this.serverTime, ECartActivity.this.cart.getTimeZone(), ECartActivity.this.cart.isFutureOrder(), ECartActivity.this.cart.getSchedule().getScheduleCalendar());
                    ECartActivity.this.setStoreClosedState(storeClosedResult);
                }
            });
        }
    }


    /**
     * Shows the payment options full width at the bottom of the screen with dividers between rows.
     * A tap in the adapter records the choice and closes this dialog.
     */
    private void showPaymentOptionsDialog(ArrayList<payment_options> paymentOptions) {
        if (listDialog == null || !listDialog.isShowing()) {
            listDialog = new Dialog(this);
            listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            listDialog.setContentView(R.layout.dialog_list);

            listRecycler = listDialog.findViewById(R.id.rcvDailog);
            listRecycler.setLayoutManager(new LinearLayoutManager(this));
            listRecycler.addItemDecoration(new DividerItemDecoration(this, 1));
            listAdapter = new PaymentOptionsAdapter(this, paymentOptions);
            listRecycler.setAdapter(listAdapter);

            listDialog.findViewById(R.id.btncancel).setOnClickListener(v -> {
                if (listDialog != null) listDialog.dismiss();
            });
            WindowManager.LayoutParams layoutParams = listDialog.getWindow().getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            listDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            listDialog.getWindow().setGravity(Gravity.BOTTOM);
            listDialog.getWindow().setAttributes(layoutParams);
            listDialog.setCancelable(true);
            if (!listDialog.isShowing()) {
                listDialog.show();
            }
        }
    }

    /**
     * Same flow as pickScheduleDate, but for the time. The chosen time is shown and closure is
     * re-checked for the new scheduled moment.
     */
    private void pickScheduleTime() {
        if (cart.isFutureOrder()) {
            cart.getSchedule().openTimePicker(this, new ScheduleHelper.OnTimeSelectedListener() {
                @Override
                public void onTimeSelected(Calendar calendar) {
                    scheduleTimeTitle.setText(ECartActivity.this.cart.getSchedule().getScheduleTime());
                    StoreClosedResult storeClosedResult = AppUtils.checkStoreClosed(ECartActivity.this, ECartActivity.this.storeTimes,
                            ECartActivity.this.serverTime, ECartActivity.this.cart.getTimeZone(), ECartActivity.this.cart.isFutureOrder(), ECartActivity.this.cart.getSchedule().getScheduleCalendar());
                    ECartActivity.this.setStoreClosedState(storeClosedResult);
                }
            });
        }
    }

    /**
     * Builds the PIN payment dialog. The first option is preselected and the user's phone is
     * filled in but disabled until the phone row is tapped. Back and outside taps cannot close it;
     * No closes it and resets the slide bar to 0.
     */
    private void showPaymentDialog() {
        if (paymentDialog == null || !paymentDialog.isShowing()) {
            paymentDialog = new Dialog(this);
            paymentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            paymentDialog.setContentView(R.layout.dialog_payment);
            pinLayout = paymentDialog.findViewById(R.id.tilPin);
            paymentTypeField = paymentDialog.findViewById(R.id.etpaymentType);
            phoneField = paymentDialog.findViewById(R.id.currentphoneuser);
            phoneFocusLayout = paymentDialog.findViewById(R.id.phoneFocusDesaple);
            paymentTypeLayout = paymentDialog.findViewById(R.id.llpaymenttype);

            // With an empty option list, nothing is preselected and selectedPaymentId keeps its
            // earlier value.
            if (paymentOptions.size() > 0) {
                for (int i2 = 0; i2 < paymentOptions.size(); i2++) {
                    paymentOptions.get(i2).setSelected(false);
                }
                paymentOptions.get(0).setSelected(true);
                selectedPaymentId = paymentOptions.get(0).getId();
                CurrentBooking.getInstance().setPaymentId(selectedPaymentId);
                selectedPaymentName = paymentOptions.get(0).getName();
                paymentTypeField.setText(selectedPaymentName);
                phoneField.setEnabled(false);
                phoneField.setText(session.getPhone());

                // Tapping the row around the phone field unlocks it for editing and gives it
                // focus, so another number can be sent with the payment.
                phoneFocusLayout.setOnClickListener(v -> {
                    ECartActivity.this.phoneField.setBackground(ECartActivity.this.getResources().getDrawable(R.drawable.bg_color_affter));
                    ECartActivity.this.phoneField.requestFocus();
                    ECartActivity.this.phoneField.setEnabled(true);
                });
            }

            // The payment type row opens the option list over this dialog; the adapter writes the
            // choice back into paymentTypeField.
            paymentTypeLayout.setOnClickListener(v -> {
                showPaymentOptionsDialog(paymentOptions);
            });
            pinField = paymentDialog.findViewById(R.id.etWPin);
            noButton = paymentDialog.findViewById(R.id.btnWNo);
            yesButton = paymentDialog.findViewById(R.id.btnWYes);
            dialogTitle = paymentDialog.findViewById(R.id.tvDialogMessageEnable);

            yesButton.setOnClickListener(v -> {
                pinValue = pinField.getText().toString();
                if (pinLayout.getVisibility() != View.GONE) {
                    if (TextUtils.isEmpty(pinValue)) {
                        AppUtils.showToast(ECartActivity.this.getString(R.string.msg_enter_valid_pin), ECartActivity.this);
                        pinField.requestFocus();
                    } else if (!TextUtils.isEmpty(pinValue)) {
                        int pinLength = pinField.getText().toString().trim().length();
                        // Accepts exactly four characters after trimming; 3 or 5 characters show
                        // the invalid-PIN toast and keep the dialog open.
                        if (!(pinLength > 4 || pinLength < 4)) {
                            payWithWaafi();
                            paymentDialog.dismiss();
                        } else {
                            AppUtils.showToast(getString(R.string.msg_enter_valid_pin), ECartActivity.this);
                            pinField.requestFocus();
                        }
                    }
                }
            });
            noButton.setOnClickListener(v -> {
                if (paymentDialog != null) {
                    paymentDialog.dismiss();
                    slideSeekBar.setProgress(0);
                }
            });

            // Full width, content height, centred and on a transparent background so the layout's
            // own shape shows.
            WindowManager.LayoutParams layoutParams = this.paymentDialog.getWindow().getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            this.paymentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.paymentDialog.getWindow().setGravity(Gravity.CENTER);
            this.paymentDialog.getWindow().setAttributes(layoutParams);
            this.paymentDialog.setCancelable(false);
            if (!this.paymentDialog.isShowing()) {
                this.paymentDialog.show();
            }
        }
    }

    /**
     * Pays the cart in cash. Paid success creates the order and clears the cart. A network failure
     * shows the cash alert. The schedule label's text is sent as the start time, and the note and
     * address fields as kitchen detail and addresses.
     */
    private void payWithCash() {
        AppUtils.showProgressDialog(this, false);
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("cart_unique_token", session.getCartUniqueToken());
            requestData.put("cart_id", cart.getCartId());
            requestData.put("phone", session.getPhone());
            requestData.put("country_code", session.getCountryPhoneCode());
            requestData.put("server_token", session.getSessionToken());
            requestData.put("user_id", session.getUserId());
            requestData.put("is_payment_mode_waafi", "false");
            requestData.put("is_payment_mode_cash", true);
            requestData.put("is_brafo_payment_mode", false);
            requestData.put("payment_id", 0);
            requestData.put("order_payment_id", cart.getOrderPaymentId());
            requestData.put("country_id", cart.getCountryId());
            requestData.put("order_type", 7);
            requestData.put("order_Kitchen_detail", leaveOrderField.getText().toString());
            requestData.put("last_address", lastAddressField.getText().toString());
            requestData.put("normal_address", normalAddressField.getText().toString());
            requestData.put("schedule_order_start_at", scheduledTimeText.getText());

        } catch (JSONException e2) {
            AppLog.handleException("PAYMENT_ACTIVITY", e2);
        }
        ApiClient2.getClient()
                .create(ApiInterface.class)
                .payOrderPayment(ApiClient2.makeJSONRequestBody(requestData))
                .enqueue(new Callback<IsSuccessResponse>() {
                    @Override
                    public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                        AppLog.handleException("PAYMENT_ACTIVITY", t);
                        ECartActivity.this.showCashAlert();
                        AppUtils.removeProgressDialog();
                    }

                    @Override
                    public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                        if (apiUtils.isSuccessful(response)) {
                            AppUtils.removeProgressDialog();

                            if (response.body().isSuccess()) {
                                if (response.body().isPaymentPaid()) {
                                    AppUtils.showToast(response.body().getMessage(), ECartActivity.this);
                                    // createOrder3 builds its request from the cart before it
                                    // returns, so clearing the cart just after still sends the
                                    // order with the cart id.
                                    createOrder3(true);
                                    // Cart cleanup runs only when the session marks the cart
                                    // filled.
                                    if (session.isCartFilled()) {
                                        session.setLastOrderTime(AppUtils.getCurrentTime());
                                        session.setCartFilled(false);
                                        cart.clearCart();
                                        cart.setSchedule(null);
                                    }
                                } else {
                                    AppUtils.showToast(
                                            ECartActivity.this.getResources().getString(R.string.msg_payment_flied),
                                            ECartActivity.this);
                                }
                            }
                        } else {
                            // An unsuccessful HTTP response shows both a fixed cash message and
                            // the generic payment-failed toast.
                            Toast.makeText(ECartActivity.this, "Sorry! Cash orders are not accepted right now", 0).show();
                            AppUtils.showToast(getResources().getString(R.string.msg_payment_flied), ECartActivity.this);
                            AppUtils.removeProgressDialog();
                        }
                    }
                });
    }

    /**
     * Pays with the option chosen in the payment dialog, sending the phone typed there, the PIN
     * and the option's name. When the body reports success and paid, the order is created; if the
     * session marks the cart filled, the cart is cleared and the orders screen opens.
     */
    private void payWithWaafi() {
        AppUtils.showProgressDialog(this, false);
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("cart_unique_token", session.getCartUniqueToken());
            requestData.put("cart_id", cart.getCartId());
            requestData.put("phone", phoneField.getText().toString());
            requestData.put("country_code", session.getCountryPhoneCode());
            requestData.put("server_token", session.getSessionToken());
            requestData.put("user_id", session.getUserId());
            requestData.put("is_payment_mode_cash", false);
            requestData.put("is_brafo_payment_mode", true);
            requestData.put("payment_id", 1);
            requestData.put("payment_name", selectedPaymentName);
            requestData.put("order_payment_id", cart.getOrderPaymentId());
            requestData.put("pin", pinValue);
            requestData.put("country_id", cart.getCountryId());
            requestData.put("order_type", 7);
            requestData.put("order_Kitchen_detail", leaveOrderField.getText().toString());
            requestData.put("last_address", lastAddressField.getText().toString());
            requestData.put("normal_address", normalAddressField.getText().toString());
            requestData.put("schedule_order_start_at", scheduledTimeText.getText());
            requestData.put("type", orderType);
        } catch (JSONException e2) {
            AppLog.handleException("Const.Tag.PAYMENT_ACTIVITY", e2);
        }
        ApiClient2.getClient()
                .create(ApiInterface.class)
                .pay_order_payment_waafi(ApiClient2.makeJSONRequestBody(requestData))
                .enqueue(new Callback<IsSuccessWaafiResponse>() {
                    @Override
                    public void onFailure(Call<IsSuccessWaafiResponse> call, Throwable t) {
                        AppLog.handleException("Const.Tag.PAYMENT_ACTIVITY", t);
                        AppUtils.removeProgressDialog();
                    }

                    @Override
                    public void onResponse(Call<IsSuccessWaafiResponse> call, Response<IsSuccessWaafiResponse> response) {
                        if (ECartActivity.this.apiUtils.isSuccessful(response)) {
                            AppUtils.removeProgressDialog();
                            if (response.body().isSuccess() && response.body().isPaymentPaid()) {
                                createOrder3(false);
                                if (session.isCartFilled()) {
                                    session.setLastOrderTime(AppUtils.getCurrentTime());
                                    session.setCartFilled(false);
                                    cart.clearCart();
                                    cart.setSchedule(null);
                                    openOrders();
                                }
                            } else {
                                AppUtils.showToast(getResources().getString(R.string.msg_payment_flied), ECartActivity.this);
                            }
                        } else {
                            AppUtils.removeProgressDialog();
                            AppUtils.showToast(getResources().getString(R.string.msg_payment_flied), ECartActivity.this);
                        }
                    }
                });
    }

    /**
     * Sends the promo code with the mart user id and the order payment's unique id. Success
     * refreshes only totals and invoice rows through handleInvoiceResponse, leaving services, tips
     * and schedule as they were. Errors show a toast chosen by error code.
     */
    private void applyPromoCode3(String promoCode) {
        AppUtils.showProgressDialog(this, false);
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("server_token", this.session.getSessionToken());
            requestData.put("user_id", this.session.getMartUserId());
            requestData.put("order_payment_id", this.cart.getOrderPaymentUniqueId());
            requestData.put("promo_code_name", promoCode);
        } catch (Exception e2) {
            AppLog.handleException("Const.Tag.CHECKOUT_ACTIVITY", e2);
        }
        ApiClient2.getClient()
                .create(ApiInterface.class)
                .applyPromoCode(ApiClient2.makeJSONRequestBody(requestData))
                .enqueue(new Callback<InvoiceResponse>() {
                    @Override
                    public void onFailure(Call<InvoiceResponse> call, Throwable t) {
                        AppUtils.removeProgressDialog();
                        AppLog.handleException("Const.Tag.CHECKOUT_ACTIVITY", t);
                    }

                    @Override
                    public void onResponse(Call<InvoiceResponse> call, Response<InvoiceResponse> response) {
                        if (apiUtils.isSuccessful(response)) {
                            AppUtils.removeProgressDialog();
                            if (response.body().isSuccess()) {
                                ECartActivity.this.handleInvoiceResponse(response);
                            } else {
                                AppUtils.showErrorToast(response.body().getErrorCode(), ECartActivity.this);
                            }
                        } else {
                            AppUtils.removeProgressDialog();
                        }
                    }
                });
    }

    /**
     * For example, durations of 12.6 and 7.8 minutes give (int) 12.6 = 12, then (int) (12 + 7.8) =
     * 19, because fractions are dropped at each step.
     */
    private void accumulateDistance(double duration, double distance, Distances distanceObj) {
        this.totalDistance += distance;
        this.totalTime = (int) (this.totalTime + duration);
        this.distanceList.add(distanceObj);
    }

    /**
     * Asks the server to remove the item. It reloads the cart on success and also after a network
     * failure, so the list matches the server either way.
     */
    private void removeItemFromCart(ItemtoAddCart item) {
        AppUtils.showProgressDialog(this, false);
        CartOrderNew cartUpdateRequest = new CartOrderNew();
        cartUpdateRequest.setCart_unique_token(session.getCartUniqueToken());
        cartUpdateRequest.setServerToken(session.getSessionToken());
        cartUpdateRequest.setItem(item);
        ApiClient2.getClient()
                .create(ApiInterface.class)
                .new_remove_item_from_cart(ApiClient2.makeGSONRequestBody(cartUpdateRequest))
                .enqueue(new Callback<AddCartResponse>() {
                    @Override
                    public void onFailure(Call<AddCartResponse> call, Throwable t) {
                        AppUtils.removeProgressDialog();
                        AppLog.handleException("PRODUCT_SPE_ACTIVITY", t);
                        ECartActivity.this.loadCart();
                    }

                    @Override
                    public void onResponse(Call<AddCartResponse> call, Response<AddCartResponse> response) {
                        if (response.body().isSuccess()) {
                            AppLog.log("REMOVe_ITEM_CART_ERROR", String.valueOf(response.body().getMessage()));
                            AppUtils.removeProgressDialog();
                            ECartActivity.this.loadCart();
                        }
                        AppUtils.removeProgressDialog();
                    }
                });
    }

    /**
     * Shown when the cash payment call fails. Its button turns cash off, so the next full slide
     * opens the payment dialog instead of retrying cash.
     */
    private void showCashAlert() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_cash_allert);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(-1, -2);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.yesButtonView = dialog.findViewById(R.id.btnYes);
        this.yesButtonView.setTypeface(this.typeface);
        this.dialogMessageView = dialog.findViewById(R.id.tvDialogMessage);
        this.dialogMessageView.setTypeface(this.typeface);
        this.yesButtonView.setOnClickListener(v -> {
            ECartActivity.this.cashCheckbox.setChecked(false);
            ECartActivity.this.slideSeekBar.setProgress(3);
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Tells the user the chosen service reaches only maxDistance. For example, a limit of 5
     * appears as 5 followed by the km unit string between the two message parts.
     */
    private void showDistanceDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_distance_services);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(-1, -2);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        closeDistanceText = dialog.findViewById(R.id.closeErrrdistance);
        closeDistanceText.setTypeface(this.typeface);
        distanceValueText = dialog.findViewById(R.id.distanceValue);
        distanceValueText.setTypeface(this.typeface);
        distanceValueText.setText((getResources().getString(R.string.text_DistanceOne) + " " + this.maxDistance + getResources().getString(R.string.text_unit_km) + " " + getResources().getString(R.string.text_DistanceTow)));
        closeDistanceText.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }


    /**
     * Fills the invoice list and the totals from the response's order payments. The visible totals
     * use the first entry, while the four sums add every entry; totals of 30 and 12 show 30 on
     * screen but set totalSum to 42.
     */
    private void handleInvoiceResponse(Response<InvoiceResponse> response) {
        ArrayList<OrderPayment> stores = response.body().getOrderPayment();
        session.getCurrency();
        invoiceRecycler.setLayoutManager(new LinearLayoutManager(this));
        invoiceRecycler.setNestedScrollingEnabled(false);
        if (stores.size() != 0) {
            this.apiUtils.getInvoiceItems(stores, this.session.getCurrency(), true);
            this.totalText.setText(this.session.getCurrency() + " " + (AppUtils.formatDecimal(stores.get(0).getTotal())));
            this.cashTotalText.setText(this.session.getCurrency() + " " + (AppUtils.formatDecimal(stores.get(0).getTotal())));

        }
        invoiceRecycler.setAdapter(new InvoiceAdapter(this.apiUtils.getInvoiceItems(stores, this.session.getCurrency(), true)));
        // The sums restart at zero, so each response replaces the previous totals instead of
        // adding to them.
        userPayTotal = 0.0f;
        totalSum = 0.0f;
        deliveryTotal = 0.0f;
        tipTotal = 0.0f;
        for (OrderPayment orderPayment : stores) {
            userPayTotal += orderPayment.getUserPayPayment();
            totalSum += orderPayment.getTotal();
            deliveryTotal += orderPayment.getTotalDeliveryPrice();
            tipTotal += orderPayment.getTip_payment();
        }
    }

    /**
     * Lets the user pick a delivery moment from now up to two days ahead. Done validates the pick,
     * writes it to the scheduled-time label that payments and order creation send, and closes the
     * dialog; a rejected pick leaves the dialog open.
     */
    private void showScheduleDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_date_time_schedual);
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(-1, -2);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        datePicker = dialog.findViewById(R.id.scheduakDateAndTime);
        Log.d("scheduakDateAndTime", "" + datePicker);
        this.scheduleDoneText = dialog.findViewById(R.id.schedualTimeDone);
        this.scheduleCancelText = dialog.findViewById(R.id.schedualTimeCansel);
        this.scheduleDoneText.setOnClickListener(v -> {
            // The cards are swapped before validation, so a rejected pick swaps them too.
            this.firstScheduleCard.setVisibility(View.GONE);
            this.secondScheduleCard.setVisibility(View.VISIBLE);
            Date selectedDate = datePicker.getDate();
            Date currentDate = new Date();
            if (selectedDate.before(currentDate)) {
                Toast.makeText(this, "Invalid selection. Please choose a future date and time.", Toast.LENGTH_SHORT).show();
                return;
            }

            long diffMillis = selectedDate.getTime() - new Date().getTime();
            // toDays truncates: 2 days and 23 hours counts as 2 and passes, while 3 full days is
            // rejected.
            if (TimeUnit.MILLISECONDS.toDays(diffMillis) > 2) {
                Toast.makeText(this, "Please select a date within the next two days.", Toast.LENGTH_SHORT).show();
                return;
            }
            LocalDateTime selectedDateTime = null;
            DateTimeFormatter formatter = null;
            String scheduledText = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                selectedDateTime = selectedDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime();
                // The pattern gives day, full month name, year and 12-hour time with an AM/PM
                // marker, in the device's time zone.
                formatter = DateTimeFormatter.ofPattern("dd MMMM yyyy h:mm a");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                scheduledText = selectedDateTime.format(formatter);
            }
            this.scheduledTimeText.setText(scheduledText);
            Toast.makeText(this, scheduledText, Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        });

        Calendar calEnd = Calendar.getInstance();
        datePicker.setMinDate(calEnd.getTime());
        // Calendar field 5 is DATE, so the picker's maximum is two days after the current moment.
        calEnd.add(5, 2);
        Date maxDate = calEnd.getTime();
        datePicker.setMaxDate(maxDate);
        this.scheduleCancelText.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }


    /**
     * The first call adds the marker at the point and centres its anchor. Later calls animate the
     * existing marker there.
     */
    private void moveMarker(LatLng location) {
        if (this.mapMarker == null) {
            this.mapMarker = this.mapController.addMarker(new MarkerOptions()
                    .position(location)
                    .title(getResources().getString(R.string.text_my_location)));
            this.mapMarker.setAnchor(0.5f, 0.5f);
            return;
        }
        animateMarker(this.mapMarker, location, new LatLngInterpolator.Linear());
    }

    /**
     * Lists the delivery services from the last invoice. Tapping a row only records its vehicle
     * and distance limit. The select button then either shows the distance dialog and leaves the
     * chooser open, or requests a fresh invoice for that vehicle and closes.
     */
    private void showDeliveryChooser() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_choose_delivery);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setLayout(-1, -2);
        window.setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        selectServicesText = dialog.findViewById(R.id.SelectSrvicesList);
        dummyImageView = dialog.findViewById(R.id.clear_Delivery_Choose);
        deliveryServicesList = dialog.findViewById(R.id.rcvDeliveryServices);
        Log.d("Dialogservices", new Gson().toJson(storeDistance));
        serviceAdapterField = new ServiceAdapter(this, this.deliveryServices);
        deliveryServicesList.setAdapter(serviceAdapterField);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, 1, false);
        deliveryServicesList.setLayoutManager(layoutManager);
        deliveryServicesList.addOnItemTouchListener(new RecyclerItemTouchListener(this, deliveryServicesList, new OnItemClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
            }

            @Override
            public void onItemClick(View view, int position) {
                // Rows index straight into deliveryServices, so the adapter and this lookup must
                // keep reading the same list.
                Service service = deliveryServices.get(position);
                vehicleId = service.getVehicle_id();
                maxDistance = service.getmax_distance();
                isMaxDistance = service.isis_max_distance();
                vehicleName = service.getVehicle_name();
            }
        }));
        selectServicesText.setOnClickListener(v -> {
            Log.d("StoreDistance", "" + Math.floor(storeDistance));
            Log.d("ssssddddd", new Gson().toJson(isMaxDistance));
            if (storeDistance >= maxDistance && isMaxDistance) {
                showDistanceDialog();
                return;
            }
            // Zeros are sent for time and distance; storeDistance keeps its earlier value because
            // a zero distance does not replace it.
            requestDeliveryInvoice(0, 0, distanceList);
            dialog.dismiss();
        });
        dummyImageView.setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Needs mapController, so it runs only from onMapReady. Map type 1 is the normal road map.
     */
    private void initMap() {
        this.mapController.getUiSettings().setMyLocationButtonEnabled(true);
        this.mapController.getUiSettings().setMapToolbarEnabled(false);
        this.mapController.setMapType(1);
    }

    /**
     * Moves the camera to the point at zoom 16 over 3000 ms with the given bearing. While one move
     * runs, later calls are ignored.
     */
    private void animateCamera(float bearing, LatLng location) {
        if (this.cameraIdle) {
            this.cameraIdle = false;
            CameraPosition position = CameraPosition.builder(this.mapController.getCameraPosition())
                    .bearing(bearing)
                    .target(location)
                    .zoom(16.0f)
                    .build();
            this.mapController.animateCamera(CameraUpdateFactory.newCameraPosition(position),
                    3000,
                    new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            cameraIdle = true;
                            AppLog.log("CAMERA12", "FINISH12");
                        }

                        @Override
                        public void onCancel() {
                            cameraIdle = true;
                            AppLog.log("CAMERA", "cancelling camera");
                        }
                    });
        }
    }

    /**
     * When the store is closed, the pay button is hidden and the reopen time shown. When open, the
     * pay button is shown and the reopen text hidden.
     */
    private void setStoreClosedState(StoreClosedResult storeClosedResult) {
        if (storeClosedResult.isStoreClosed()) {
            proceedToPayView.setVisibility(View.GONE);
            this.reopenAtText.setVisibility(View.VISIBLE);
            this.reopenAtText.setText(storeClosedResult.getReOpenAt());
            return;
        }
        proceedToPayView.setVisibility(View.VISIBLE);
        this.reopenAtText.setVisibility(View.GONE);
    }

    /**
     * With no items, the empty layout replaces the list and address, and the cart count and filled
     * flag are reset. Otherwise the list and address show and the adapter is rebuilt.
     */
    private void refreshCartState() {
        if (cart.getCartItems().isEmpty()) {
            session.setCartCount(0);
            this.emptyLayout.setVisibility(View.VISIBLE);
            this.bagsRecycler.setVisibility(View.GONE);
            this.addressLayout.setVisibility(View.GONE);
            session.setCartCount(0);
            this.session.setCartFilled(false);
            return;
        }
        this.emptyLayout.setVisibility(View.GONE);
        this.bagsRecycler.setVisibility(View.VISIBLE);
        showAddress();
        setupCartList();
    }

    /**
     * checkboxA marks a scheduled order and checkboxB ASAP, and they are always set as a pair. In
     * scheduled mode cart.getSchedule() must be non-null, and a blank date or time shows a prompt
     * string. Turning scheduling off also drops the schedule.
     */
    private void setScheduleMode(boolean scheduled) {
        if (scheduled) {
            this.checkboxA.setChecked(scheduled);
            this.scheduleDateLayout.setVisibility(View.VISIBLE);
            this.checkboxB.setChecked(!scheduled);
            if (!TextUtils.isEmpty(this.cart.getSchedule().getScheduleDate())) {
                this.scheduleDateTitle.setText(this.cart.getSchedule().getScheduleDate());
            } else {
                this.scheduleDateTitle.setText(getResources().getString(R.string.text_schedule_a_date));
            }
            if (!TextUtils.isEmpty(this.cart.getSchedule().getScheduleTime())) {
                this.scheduleTimeTitle.setText(this.cart.getSchedule().getScheduleTime());
            } else {
                this.scheduleTimeTitle.setText(getResources().getString(R.string.text_set_time));
            }
        } else {
            this.checkboxB.setChecked(true);
            this.checkboxA.setChecked(false);
            this.scheduleDateLayout.setVisibility(View.GONE);
            this.cart.setSchedule(null);
        }
    }

    /**
     * Sends the changed item with the cart token and session token. On success the new cart id is
     * stored and the cart reloaded, which re-runs the distance and invoice flow.
     */
    private void updateItemQuantity(ItemtoAddCart item, boolean openServicesDialogAfterResponse) {
        AppUtils.showProgressDialog(this, false);
        CartOrderNew cartUpdateRequest = new CartOrderNew();
        cartUpdateRequest.setCart_unique_token(session.getCartUniqueToken());
        cartUpdateRequest.setServerToken(session.getSessionToken());
        cartUpdateRequest.setItem(item);
        ApiClient2.getClient()
                .create(ApiInterface.class)
                .new_update_item_quantity(ApiClient2.makeGSONRequestBody(cartUpdateRequest))
                .enqueue(new Callback<AddCartResponse>() {
                    @Override
                    public void onFailure(Call<AddCartResponse> call, Throwable t) {
                        AppLog.handleException("PRODUCT_SPE_ACTIVITY", t);
                    }

                    @Override
                    public void onResponse(Call<AddCartResponse> call, Response<AddCartResponse> response) {
                        if (response.body().isSuccess()) {
                            AppUtils.removeProgressDialog();
                            cart.setCartId(response.body().getCartId());
                            loadCart();
                        }
                        AppUtils.removeProgressDialog();
                    }
                });
    }

    /**
     * Sends the delivery address and point with the cart token and user id. When the booking has a
     * delivery LatLng, its coordinates override those taken from the destination list. An
     * exception while building is ignored and the request still goes out.
     */
    private void updateUserInfoInCart() {
        UserUpdate updateRequest = new UserUpdate();
        try {
            AppUtils.showProgressDialog(this, false);
            Destination newDestination = new Destination();
            newDestination.setAddress(CurrentBooking.getInstance().getDeliveryAddress());
            BrafoLocation locationPoint = new BrafoLocation();
            locationPoint.setLat(CurrentBooking.getInstance().getDestinationLocations().get(0).getLat());
            locationPoint.setLng(CurrentBooking.getInstance().getDestinationLocations().get(1).getLng());
            if (CurrentBooking.getInstance().getDeliveryLatLng() != null) {
                locationPoint.setLat(CurrentBooking.getInstance().getDeliveryLatLng().latitude);
                locationPoint.setLng(CurrentBooking.getInstance().getDeliveryLatLng().longitude);
            }
            newDestination.setLocation(locationPoint);
            updateRequest.setDestination(newDestination);
            updateRequest.setCart_unique_token(session.getCartUniqueToken());
            updateRequest.setUser_id(session.getUserId());
        } catch (Exception e2) {
        }

        ApiClient2.getClient()
                .create(ApiInterface.class)
                .update_user_info_in_cart(ApiClient2.makeGSONRequestBody(updateRequest))
                .enqueue(new Callback<UserResponse>() {
                    @Override
                    public void onFailure(Call<UserResponse> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                        if (response.body().isSuccess()) {
                            AppUtils.removeProgressDialog();
                        }
                        AppUtils.removeProgressDialog();
                    }
                });
    }

    /**
     * Moves the marker from its current position to the target over 3 s with a linear
     * interpolator. On each frame the marker steps along. If the whole move exceeds 5 m, the
     * camera follows with the start-to-target bearing, which stays the same for the whole run.
     */
    private void animateMarker(final Marker marker, final LatLng toPosition, final LatLngInterpolator latLngInterpolator) {
        if (marker != null) {
            final LatLng startPosition = marker.getPosition();
            final LatLng endPosition = new LatLng(toPosition.latitude, toPosition.longitude);
            marker.getRotation();

            new LatLngInterpolator.LinearFixed();
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            valueAnimator.setDuration(3000L);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        float v = animation.getAnimatedFraction();
                        LatLng newPosition = latLngInterpolator.interpolate(v, startPosition, endPosition);
                        marker.setPosition(newPosition);
                        marker.setAnchor(0.5f, 0.5f);
                        float bearing = computeBearing(startPosition, new LatLng(toPosition.latitude, toPosition.longitude));
                        // Start and target points that coincide make computeBearing divide 0 by 0,
                        // which gives NaN, so 0 is used.
                        if (Float.isNaN(bearing)) {
                            bearing = 0.0f;
                        }
                        if (distanceBetween(startPosition, toPosition) > 5.0f) {
                            animateCamera(bearing, newPosition);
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
     * Self pickup clears and hides the delivery note and disables the location icon. With pickup
     * or no destinations, the invoice is requested with zero time and distance; otherwise
     * distances are computed first and that path sends the request.
     */
    private void loadDeliveryDistances(boolean selfDelivery) {
        if (selfDelivery) {
            this.deliveryNoteField.getText().clear();
        }
        this.deliveryNoteField.setVisibility(selfDelivery ? View.GONE : View.VISIBLE);
        this.locationIcon.setEnabled(!selfDelivery && this.customerNameField.isEnabled());
        if (cart.getDestinationLocations().isEmpty() || selfDelivery) {
            requestDeliveryInvoice(0, 0, distanceList = new ArrayList<>());
        } else {
            calculateDistances();
        }
    }

    /**
     * 0 is PERMISSION_GRANTED, and either coarse or fine access is enough to connect. Otherwise
     * both are requested with code 2, which onRequestPermissionsResult handles.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == 0 || ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0) {
            this.locationHelper.connect();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 2);
        }
    }

    /**
     * Creates the order from the paid cart, sending the session's name and phone as delivery
     * contact, the pickup flag stored on the cart and the scheduled label text. On success the
     * cart is cleared and tracking opens for the returned order; otherwise an error toast chosen
     * by code is shown.
     */
    private void createOrder3(boolean isInvoiceNeeded) {
        AppUtils.showProgressDialog(this, false);
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("server_token", this.session.getSessionToken());
            requestData.put("user_id", this.session.getUserId());
            requestData.put("cart_id", this.cart.getCartId());
            requestData.put("cart_unique_token", this.session.getCartUniqueToken());
            requestData.put("delivery_user_name", this.session.getFirstName() + " " + this.session.getLastName());
            requestData.put("delivery_user_phone", this.session.getPhone());
            requestData.put("is_user_pick_up_order", this.cart.isUserPickUpOrder());
            requestData.put("order_start_at", 0);
            requestData.put("schedule_order_start_at", this.scheduledTimeText.getText());

        } catch (Exception e3) {
            AppLog.handleException("PaymentActivity.class.getName()", e3);
        }

        ApiClient2.getClient()
                .create(ApiInterface.class)
                .createOrder(ApiClient2.makeJSONRequestBody(requestData))
                .enqueue(new Callback<IsSuccessResponse>() {
                    @Override
                    public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                        AppLog.handleException("Const.Tag.PAYMENT_ACTIVITY", t);
                    }

                    @Override
                    public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                        if (ECartActivity.this.apiUtils.isSuccessful(response)) {
                            AppUtils.removeProgressDialog();

                            if (response.body().isSuccess()) {
                                AppUtils.showToast(response.body().getMessage(), ECartActivity.this);
                                ECartActivity.this.session.setStoreName(response.body().getOrder().getStoreName());
                                ECartActivity.this.session.setCartFilled(false);
                                cart.clearCart();
                                cart.setSchedule(null);
                                openOrderTrack(response.body().getOrder());
                                return;
                            }
                            AppUtils.showErrorToast(response.body().getErrorCode(), ECartActivity.this);
                        }

                    }
                });
    }

    // Bearing in degrees from one point to another, worked out per quadrant; -1 if none matches.
    private float computeBearing(LatLng from, LatLng target) {
        // Equal latitudes make the division below infinite and atan 90. Moving east on the same
        // latitude therefore takes the second branch: 90 - 90 + 90 = 90.
        double fLatitude = abs(from.latitude - target.latitude);
        double fLongitude = abs(from.longitude - target.longitude);
        float degree = -1.0f;
        // For example, from (0,0) to (1,1) gives atan(1) = 45. From (1,0) to (0,1) falls in the
        // second branch: 90 - 45 + 90 = 135.
        if (from.latitude < target.latitude && from.longitude < target.longitude) {
            degree = (float) toDegrees(atan(fLongitude / fLatitude));
        } else if (from.latitude >= target.latitude && from.longitude < target.longitude) {
            degree = (float) ((90 - toDegrees(atan(fLongitude / fLatitude))) + 90);
        } else if (from.latitude >= target.latitude && from.longitude >= target.longitude) {
            degree = (float) (toDegrees(atan(fLongitude / fLatitude)) + 180);
        } else if (from.latitude < target.latitude && from.longitude >= target.longitude) {
            degree = (float) ((90 - toDegrees(atan(fLongitude / fLatitude))) + 270);
        }
        return degree;
    }

    /**
     * Counts item lines across all products, not quantities: two lines with quantity 3 each count
     * as 2.
     */
    private int countCartItems() {
        int itemsSum = 0;
        for (CartProducts product : cart.getCartProducts()) {
            itemsSum += product.getItems().size();
        }
        return itemsSum;
    }

    /**
     * Fetches the cart and rebuilds local state. On a success body, the first store supplies
     * storeId, the closed flag and the booking's city id; otherwise the response is still parsed
     * into the emptied cart. Both paths refresh the cart view and then start the distance and
     * invoice flow with the current pickup choice.
     */
    public void loadCart() {
        AppUtils.showProgressDialog(this, false);
        ApiClient2.getClient()
                .create(ApiInterface.class)
                .getCart(ApiClient2.makeJSONRequestBody(getCommonParams()))
                .enqueue(new Callback<NewCartResponse>() {
                    @Override
                    public void onFailure(Call<NewCartResponse> call, Throwable t) {
                        AppLog.log("ADD_NewCart", t + "11");
                        AppUtils.removeProgressDialog();
                    }

                    @Override
                    public void onResponse(Call<NewCartResponse> call, Response<NewCartResponse> response) {
                        if (response.body().isSuccess()) {
                            AppUtils.removeProgressDialog();
                            cart.clearCart();
                            // The city id is blanked before parsing, so a value from an earlier
                            // cart cannot outlive this response.
                            CurrentBooking.getInstance().setCityId("");
                            apiUtils.parseCart(response);
                            storesList = response.body().getCart().getStores();
                            storeId = response.body().getCart().getStores().get(0).get_id();
                            isStoreClosed = response.body().getCart().getStores().get(0).isStoreClosed();
                            CurrentBooking.getInstance().setCityId(response.body().getCart().getStores().get(0).getCity_id());
                            refreshCartState();
                        } else {
                            AppUtils.removeProgressDialog();
                            cart.clearCart();
                            apiUtils.parseCart(response);
                            refreshCartState();
                        }
                        loadDeliveryDistances(selfDeliveryCheckbox.isChecked());
                    }
                });
    }

    /**
     * Binds views and sets fonts, the estimated time label, the 15-character mobile limit, the
     * slide-to-pay listener and a horizontal tip list. setupListeners and fillCustomerForm use
     * these views, so this must run first.
     */
    protected void bindViews() {
        this.pickupSelfLayout = (LinearLayout) findViewById(R.id.Pickupself);
        this.selfPickupText = (MyFontTextView) findViewById(R.id.textSelfPickup);
        this.serviceListLayout = (LinearLayout) findViewById(R.id.listServiceDelivery);
        this.deliveryTypeLayout = (LinearLayout) findViewById(R.id.llDeliveryServicesType);
        this.deliveryTypeText = (MyFontTextView) findViewById(R.id.Choose_DeliveryOrder);
        this.deliveryTypeTextView = (MyFontTextView) findViewById(R.id.deliverytype);
        this.bagsRecycler = (RecyclerView) findViewById(R.id.rcvBags);
        this.loginButton = (Button) findViewById(R.id.btnLoginToProceed);
        this.startShoppingButton = (MyFontButton) findViewById(R.id.btnStartShopping);
        this.proceedToPayView = (TextView) findViewById(R.id.btnProceedToPay);
        this.lastAddressField = (EditText) findViewById(R.id.last_address);
        this.lastAddressField.setTypeface(this.typeface);
        this.normalAddressField = (EditText) findViewById(R.id.normal_address);
        this.normalAddressField.setTypeface(this.typeface);
        this.cartLayoutView = (RelativeLayout) findViewById(R.id.cartLayout);
        this.changeArrowText = (MyFontTextView) findViewById(R.id.btnChangeArrow);
        this.scheduledTimeText = (MyFontTextView) findViewById(R.id.Scheduled_Time_delivery);
        this.estimatedTimeText = (MyFontTextView) findViewById(R.id.Staimated_Time_delivery);
        String estimatedTimeString = this.session.getEstimatedTime();
        if (estimatedTimeString != null) {
            // For example, a stored estimate of 42.7 is floored to 42 and shown as Within 42 min;
            // a null estimate leaves the label with null text.
            estimatedTimeString = String.valueOf((int) Math.floor(Double.parseDouble(estimatedTimeString)));
            this.estimatedTimeText.setText("Within " + estimatedTimeString + " min");
        } else {
            this.estimatedTimeText.setText(estimatedTimeString);
        }
        this.selectAddressButton = (MyFontButton) findViewById(R.id.btnSelectAddress);
        this.emptyLayout = (LinearLayout) findViewById(R.id.llEmpty);
        this.firstScheduleCard = (CardView) findViewById(R.id.firsSchedula);
        this.tipPaymentCard = (CardView) findViewById(R.id.Card_View_tip_paymant);
        this.secondScheduleCard = (CardView) findViewById(R.id.SecondSchedula);
        this.addressLayout = (LinearLayout) findViewById(R.id.llAddress);
        this.addItemLayout = (LinearLayout) findViewById(R.id.LayoutAddItem);
        this.emptyText = (MyFontTextView) findViewById(R.id.tvEmpty);
        this.addItemButton = (MyFontTextView) findViewById(R.id.btnAddItem);
        this.addItemButton.setTypeface(this.typeface);
        this.cartTotalTextView = (MyAppTitleFontTextView) findViewById(R.id.tvCartTotal);
        this.customerFullName = (MyFontTextView) findViewById(R.id.tvCustomerFullName);
        this.customerCityState = (MyFontTextView) findViewById(R.id.tvCustomerCityState);
        this.customerArea = (MyFontTextView) findViewById(R.id.tvCustomerArea);
        this.customerPhone = (MyFontTextView) findViewById(R.id.tvCustomerPhone);
        this.changeAddressText = (MyFontTextView) findViewById(R.id.tvChangeAddress);
        this.deliveryColorLayout = (LinearLayout) findViewById(R.id.deliverycolorbg);
        this.slideText = (TextView) findViewById(R.id.slideText);
        this.slideText.setText(getResources().getString(R.string.place_order));
        this.deliveryServicesLayout = (LinearLayout) findViewById(R.id.llDeliveryServices);
        this.okText = (TextView) findViewById(R.id.ok);
        this.addressContainer = (LinearLayout) findViewById(R.id.lladresss);
        this.tipLayout = (LinearLayout) findViewById(R.id.lay_header);
        this.otherDescriptionLayout = (LinearLayout) findViewById(R.id.iD_otherDESCR);
        this.scheduleLayout = (LinearLayout) findViewById(R.id.orderSchedule);
        this.scheduleChangeLayout = (LinearLayout) findViewById(R.id.orderSchedule_change);
        this.tipAmountText = (TextView) findViewById(R.id.lblTipAmount);
        this.cashCheckbox = (CustomFontCheckBox) findViewById(R.id.CHECKcashPayment);
        this.customerNameField = (EditText) findViewById(R.id.etCustomerName);
        this.leaveOrderField = (EditText) findViewById(R.id.leave_order);
        this.leaveOrderField.setTypeface(this.typeface);
        this.customerMobileField = (EditText) findViewById(R.id.etCustomerMobile);
        this.customerAddressField = (EditText) findViewById(R.id.etCustomerDeliveryAddress);
        this.customerAddressField.setTypeface(this.typeface);
        this.deliveryTimeText = (TextView) findViewById(R.id.deliveryTime);
        this.totalText = (TextView) findViewById(R.id.txtTotal);
        this.totalText.setTypeface(this.typeface);
        this.cashDescriptionText = (MyFontTextView) findViewById(R.id.txcashdescription);
        this.cashDescriptionText.setTypeface(this.typeface);
        this.cashTotalText = (MyFontTextView) findViewById(R.id.cashtotal);
        this.cashTotalText.setTypeface(this.typeface);
        this.deliveryNoteField = (EditText) findViewById(R.id.etDeliveryAddressNote);
        this.deliveryServicesTitle = (MyAppTitleFontTextView) findViewById(R.id.deliveryservices);
        this.invoiceTotalTitle = (MyAppTitleFontTextView) findViewById(R.id.tvInvoiceOderTotal);
        this.invoiceRecycler = (RecyclerView) findViewById(R.id.rcvInvoice);
        this.promoCodeField = (EditText) findViewById(R.id.etPromoCode);
        this.promoApplyText = (MyFontTextView) findViewById(R.id.tvPromoCodeApply);
        this.locationIcon = (ImageView) findViewById(R.id.ivDeliveryLocation);
        this.reopenAtText = (MyFontTextView) findViewById(R.id.tvReopenAt);
        this.freeShippingIcon = (ImageView) findViewById(R.id.ivFreeShipping);
        this.selfDeliveryCheckbox = (CustomFontCheckBox) findViewById(R.id.cbSelfDelivery);
        this.aspsLayout = (LinearLayout) findViewById(R.id.llAsps);
        this.scheduleDateLayout = (LinearLayout) findViewById(R.id.llScheduleDate);
        this.scheduleOrderLayout = (LinearLayout) findViewById(R.id.llScheduleOrder);
        this.scheduleDateTitle = (MyAppTitleFontTextView) findViewById(R.id.tvScheduleDate);
        this.scheduleTimeTitle = (MyAppTitleFontTextView) findViewById(R.id.tvScheduleTime);
        this.countryCodeField = (EditText) findViewById(R.id.etCustomerCountryCode);
        this.confirmIcon = (ImageView) findViewById(R.id.ivConfirmDetail);
        this.confirmDetailText = (MyFontTextView) findViewById(R.id.tvConfirmDetail);
        this.paymentMessageText = (MyFontTextView) findViewById(R.id.tvPaymentMessage);
        this.checkboxA = (CustomFontCheckBox) findViewById(R.id.cbScheduleOrder);
        this.checkboxB = (CustomFontCheckBox) findViewById(R.id.cbAsps);
        InputFilter[] filterArray = new InputFilter[]{new InputFilter.LengthFilter(15)};
        this.customerMobileField.setFilters(filterArray);
        this.selfPickupDeliveryLayout = (LinearLayout) findViewById(R.id.llSelfPickupDelivery);
        this.detailDeliveryText = (TextView) findViewById(R.id.detailDelivery);
        this.tipRecycler = (RecyclerView) findViewById(R.id.rcvTippayment);
        this.submitButton = (Button) findViewById(R.id.submiting);
        // deliveryServicesLayout is looked up a second time with the same id, so it holds the same
        // view as before.
        this.deliveryServicesLayout = (LinearLayout) findViewById(R.id.llDeliveryServices);
        this.othersDescrField = (EditText) findViewById(R.id.othersDescr);
        this.restaurantNameText = (MyFontTextView) findViewById(R.id.tvRestaurantname);
        this.ebbirText = (MyFontTextView) findViewById(R.id.Ebbir);
        this.isCashAllowed = this.session.isCashAllowed();
        if (!this.isCashAllowed) {
            this.scheduleLayout.setVisibility(View.GONE);
        }
        this.paymentChooseText = (MyFontTextView) findViewById(R.id.optionpaymentchoose);
        this.slideSeekBar = (SeekBar) findViewById(R.id.myseek);
        this.slideSeekBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {
                // Payment fires as soon as the thumb passes 95. showCashAlert sets progress to 3
                // and the No button sets it to 0, both below the threshold, so resetting the
                // slider never triggers a payment.
                // It fires once per pass: the further steps of the same drag (96 to 100) pay nothing.
                if (progress > 95 && slideProgress <= 95) {
                    seekBar.setThumb(ECartActivity.this.getResources().getDrawable(R.drawable.ic_checkconfirm));
                    // Choosing card hides the cash checkbox and unchecks it, so this routing follows
                    // the payment shown.
                    if (ECartActivity.this.cashCheckbox.isChecked()) {
                        ECartActivity.this.payWithCash();
                    } else {
                        ECartActivity.this.showPaymentDialog();
                    }
                }
                slideProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing at 98 or below snaps the bar to 0 and restores the arrow thumb. A
                // release at 99 or 100 leaves the confirm thumb showing.
                if (seekBar.getProgress() <= 98) {
                    seekBar.setProgress(0);
                    seekBar.setThumb(ECartActivity.this.getResources().getDrawable(R.drawable.ic_arrowrightslidebtn));
                }
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Orientation 0 is horizontal, so tips scroll sideways.
        linearLayoutManager.setOrientation(0);
        this.tipRecycler.setLayoutManager(linearLayoutManager);
    }

    /**
     * Returns false here, so the address-edit branches that test it are skipped; subclasses may
     * override it.
     */
    protected boolean isAddressChangeAllowed() {
        return false;
    }

    /**
     * Uses the platform back behaviour with a slide-out-to-the-right transition.
     */
    @Override
    protected void onBackNavigation() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * For example, a cart total of 20 with a currency rate of 1.5 shows the currency followed by
     * 30 in apiUtils' decimal format; cartTotal itself stays 20.
     */
    public void updateTotal() {
        this.cartTotal = cart.getCartTotal();
        cart.setCartTotal(this.cartTotal);
        this.cartTotalTextView.setText(this.session.getCurrency()
                + apiUtils.decimalFormat.format(SessionManager.getInstance(this).getCurrencyRate() * this.cartTotal));
        refreshItemCount();
    }

    /**
     * Moves the camera straight to the last known location at zoom 16 and places or animates the
     * marker there; with no location nothing moves. In both cases the settings-dialog flag is
     * cleared so a later loss of location can prompt again.
     */
    public void moveToCurrentLocation() {
        this.locationHelper.getLastLocation(this, new com.google.android.gms.tasks.OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                ECartActivity.this.lastLocation = location;
                if (ECartActivity.this.lastLocation != null) {
                    ECartActivity.this.currentLatLng = new LatLng(ECartActivity.this.lastLocation.getLatitude(), ECartActivity.this.lastLocation.getLongitude());
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(ECartActivity.this.currentLatLng)
                            .zoom(16.0f)
                            .build();
                    ECartActivity.this.mapController.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    ECartActivity.this.cameraIdle = false;
                    ECartActivity.this.moveMarker(ECartActivity.this.currentLatLng);
                    ECartActivity.this.cameraIdle = true;
                    ECartActivity.this.locationHelper.setSettingsDialogShowing(false);
                }
                ECartActivity.this.locationHelper.setSettingsDialogShowing(false);
            }
        });
    }

    /**
     * Only acts above 1, so the last unit is removed through removeItem instead. The list is
     * redrawn before the server call, and the call's success reloads the cart.
     */
    public void decreaseQuantity(ItemtoAddCart cartProductItem) {
        int quantity = cartProductItem.getQuantity();
        if (quantity > 1) {
            quantity--;
            cartProductItem.setQuantity(quantity);
            this.cartAdapter.notifyDataSetChanged();
            updateItemQuantity(cartProductItem, false);
            updateTotal();
        }
    }

    /**
     * For example, price 10, quantity becoming 3 and a 20 percent promotion give (10 - 10 × 20 ×
     * 0.01) × 3 = 24; without the promotion the line total is 30.
     */
    public void increaseQuantity(ItemtoAddCart item, Stores store) {
        item.setQuantity(item.getQuantity() + 1);
        this.storeId = item.getStoreId();
        item.setTotal_item_price(item.getQuantity() * item.getPrice());
        if (item.isIs_promotion_available() && item.getPromotion() > 0) {
            item.setTotal_item_price((item.getPrice() - ((item.getPrice() * ((double) item.getPromotion())) * 0.01d)) * ((double) item.getQuantity()));
        }
        updateItemQuantity(item, false);
        updateTotal();
    }

    /**
     * Delegates to removeItemFromCart, which shows progress and reloads the cart afterwards.
     */
    public void removeItem(ItemtoAddCart item) {
        removeItemFromCart(item);
    }

    /**
     * Handles only code 32, the location-settings request. -1 (RESULT_OK) shows progress and
     * starts updates; 0 (RESULT_CANCELED) forgets the last location.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 32) {
            return;
        }
        if (resultCode == -1) {
            AppUtils.showProgressDialog(this, false);
            this.locationHelper.startLocationUpdates();
        } else if (resultCode == 0) {
            this.lastLocation = null;
        } else if (resultCode == 2 && isAddressChangeAllowed() && !this.cart.getDestinationAddresses().isEmpty()) {
            this.customerAddressField.setText(this.cart.getDeliveryAddress());
        }
    }

    /**
     * Starts location updates once the helper connects, and recentres only if a location was
     * already received.
     */
    @Override
    public void onConnected(Bundle bundle) {
        this.locationHelper.startLocationUpdates();
        if (this.lastLocation != null) {
            moveToCurrentLocation();
        }
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
        AppLog.log(ECartActivity.class.getSimpleName(), "GoogleClientFlied");
    }

    @Override
    public void onConnectionSuspended(int i4) {
        AppLog.log(ECartActivity.class.getSimpleName(), "GoogleClientSuspended");
    }

    /**
     * Order matters here. The map view gets onCreate and an async map request, the lists are
     * allocated before setupToolbar starts the cart load, and bindViews runs before setupListeners
     * and fillCustomerForm, which use the bound views. The static payment lists are replaced here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecart);
        this.mapView = findViewById(R.id.mapview);
        this.mapView.onCreate(savedInstanceState);
        this.mapView.getMapAsync(this);
        this.typeface = Typeface.createFromAsset(getAssets(), "fonts/inter.ttf");
        initToolbar();
        setBackButtonVisible(true);
        this.toolbarBackButton.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_backarrow));
        this.dummyJsonList = new ArrayList<>();
        this.dummyJsonListB = new ArrayList<>();
        this.dummyJsonListC = new ArrayList<>();
        this.storesList = new ArrayList<>();
        this.customerData = new JsonObject();
        this.paymentOptionList = new ArrayList<>();
        paymentOptions = new ArrayList<>();
        secondaryPaymentOptions = new ArrayList<>();
        this.tipPayments = new ArrayList<>();
        // When location is off at start, the location dialog is shown before the cart loads.
        if (!AppUtils.isLocationEnabled(this)) {
            showLocationDialog();
        }
        setupToolbar();
        bindViews();
        setupListeners();
        initLocationHelper();
        refreshItemCount();
        fillCustomerForm();
        this.cartLayoutView.setVisibility(View.GONE);
        // An initial empty tip adapter with selection 0; each invoice response replaces it.
        this.tipAdapter = new TipPaymentAdapter(this, this.tipPayments, this.session.getCurrency(), 0);
        this.tipRecycler.setAdapter(this.tipAdapter);
        this.tipRecycler.addOnItemTouchListener(new RecyclerItemTouchListener(this, this.tipRecycler, new OnItemClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
            }

            @Override
            public void onItemClick(View view, int position) {
                // A new adapter with the tapped position marks the selection. The tip's id and
                // type are stored before the invoice is requested, so the request carries them.
                tipAdapter = new TipPaymentAdapter(ECartActivity.this, tipPayments, session.getCurrency(), position);
                tipRecycler.setAdapter(tipAdapter);
                selectedTipIndex = position;
                tipValue = tipPayments.get(position).getTipPaymentValue();
                tipId = tipPayments.get(position).getId();
                tipType = tipPayments.get(position).getTipPaymentType();
                otherDescriptionLayout.setVisibility(View.GONE);
                // For example, a percentage tip of 10.0 shows 10.0%, while other types show the
                // currency, a tab and the value.
                if (Objects.equals(tipType, "Percentage")) {
                    tipAmountText.setText(tipPayments.get(position).getTipPaymentValue().toString() + "%");
                    tipDisplay = tipPayments.get(position).getTipPaymentValue().toString() + "%";
                } else {
                    tipAmountText.setText(session.getCurrency() + "\t" + tipPayments.get(position).getTipPaymentValue().toString());
                    tipDisplay = session.getCurrency() + "\t" + tipPayments.get(position).getTipPaymentValue().toString();
                }
                requestDeliveryInvoice(0, 0, distanceList);
                // Other reveals its input after the request, which carries the id Other and the
                // last submitted tipOther.
                if (Objects.equals(tipType, "Other")) {
                    tipAmountText.setText("Other");
                    otherDescriptionLayout.setVisibility(View.VISIBLE);
                }
            }
        }));
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(ECartActivity.this.othersDescrField.getText().toString())) {
                    String o3qw = ECartActivity.this.getString(R.string.text_enter_tip_hint);
                    ECartActivity.this.othersDescrField.setError(o3qw);
                }
                if (ECartActivity.this.othersDescrField.getText().toString().equals("0")) {
                    String o0qw = ECartActivity.this.getString(R.string.text_0);
                    ECartActivity.this.othersDescrField.setError(o0qw);
                }
                if (Objects.equals(ECartActivity.this.tipType, "Percentage")) {
                    ECartActivity.this.tipAmountText.setText(ECartActivity.this.othersDescrField.getText().toString() + "%");
                } else {
                    ECartActivity.this.tipAmountText.setText(ECartActivity.this.session.getCurrency() + "\t" + ECartActivity.this.othersDescrField.getText().toString());
                }
                // The amount is stored before requestDeliveryInvoice clears the field, so the
                // request carries it.
                ECartActivity.this.tipOther = ECartActivity.this.othersDescrField.getText().toString();
                ECartActivity.this.requestDeliveryInvoice(0, 0, ECartActivity.this.distanceList);
                ECartActivity.this.othersDescrField.getText().clear();
            }
        });
        // ProvidersChangedReceiver calls this listener, which opens the location settings prompt
        // when location turns off.
        setPaymentListener(new LocationListener() {
            @Override
            public void onLocationStateChanged(boolean isLocationEnabled) {
                if (!isLocationEnabled) {
                    // The isSettingsDialogShowing flag keeps a single location-settings prompt open at a
                    // time. Both the result and fallback paths recenter only when a location is
                    // already known.
                    if (!ECartActivity.this.locationHelper.isSettingsDialogShowing()) {
                        ECartActivity.this.locationHelper.setSettingsDialogShowing(true);
                        ECartActivity.this.locationHelper.checkLocationSettings(ECartActivity.this, 32, new com.google.android.gms.tasks.OnSuccessListener() {
                            @Override
                            public void onSuccess(Object result) {
                                if (ECartActivity.this.lastLocation != null) {
                                    ECartActivity.this.moveToCurrentLocation();
                                }
                            }
                        }, new LocationHelper.LocationFallbackCallback() {
                            @Override
                            public void onFallback() {
                                if (ECartActivity.this.lastLocation != null) {
                                    ECartActivity.this.moveToCurrentLocation();
                                }
                            }
                        });
                    }
                }
            }
        });
        // Listens for PROVIDERS_CHANGED broadcasts; the receiver is removed in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.location.PROVIDERS_CHANGED");
        PermissionManager manager = PermissionManager.getInstance();
        manager.register(this);
        manager.register(this);
        registerReceiver(this.providerReceiver, filter);
    }

    /**
     * The map is usable only from here. initMap, moveMarker and the camera code all rely on
     * mapController being set.
     */
    @Override
    public void onMapReady(GoogleMap mapController2) {
        this.mapController = mapController2;
        initMap();
    }

    /**
     * Unregisters the provider receiver added in onCreate and forwards destroy to the map view
     * before the base class.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(this.providerReceiver);
        this.mapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Each update moves or animates the marker and saves the coordinates to the session.
     */
    @Override
    public void onLocationChanged(Location location) {
        AppLog.log("HOME_FRAGMENT", "GoogleClientLocationChanged");
        this.lastLocation = location;
        this.currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        moveMarker(this.currentLatLng);
        this.session.setLongitude(location.getLongitude());
        this.session.setLatitude(location.getLatitude());
    }

    /**
     * The map view is paused before the base class, as MapView requires lifecycle forwarding.
     */
    @Override
    public void onPause() {
        this.mapView.onPause();
        super.onPause();
    }

    /**
     * Acts only on code 2 with at least one result. Only the first entry, fine location, decides
     * whether to build the request and connect.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && requestCode == 2) {
            boolean granted = true;
            if (grantResults[0] != 0) {
                granted = false;
            }
            if (granted) {
                this.locationHelper.createLocationRequest();
                this.locationHelper.connect();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Each return to the screen refreshes the total, checks permission (connecting the helper when
     * granted) and redraws the address block.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.mapView.onResume();
        updateTotal();
        checkLocationPermission();
        showAddress();
    }

    /**
     * Redraws the address block so a change made on another screen shows on return.
     */
    @Override
    protected void onStart() {
        super.onStart();
        showAddress();
    }

    /**
     * Shows or hides the location dialog by the reported location state.
     */
    @Override
    public void onConnectivityChanged(boolean isLocationEnabled) {
        if (isLocationEnabled) {
            hideLocationDialog();
        } else {
            showLocationDialog();
        }
    }

    /**
     * Stores the listener that ProvidersChangedReceiver calls and registers this screen with the
     * PermissionManager singleton.
     */
    public void setPaymentListener(LocationListener locationListener) {
        this.paymentListener = locationListener;
        PermissionManager manager = PermissionManager.getInstance();
        manager.register(this);
        manager.setPermissionReceiver(this.locationCallbackState);
    }

    @Override
    public void onStatusMessage(String message, int errorCode) {
    }

    /**
     * Same handling as onConnectivityChanged: the location dialog follows the reported state.
     */
    @Override
    public void onLocationChanged(boolean isLocationEnabled) {
        if (isLocationEnabled) {
            hideLocationDialog();
        } else {
            showLocationDialog();
        }
    }

    /**
     * Routes clicks of these views to onClick; each id handled there needs its view registered
     * here.
     */
    protected void setupListeners() {
        this.selectAddressButton.setOnClickListener(this);
        this.proceedToPayView.setOnClickListener(this);
        this.loginButton.setOnClickListener(this);
        this.startShoppingButton.setOnClickListener(this);
        this.changeArrowText.setOnClickListener(this);
        this.changeAddressText.setOnClickListener(this);
        this.addItemButton.setOnClickListener(this);
        this.deliveryServicesTitle.setOnClickListener(this);
        this.pickupSelfLayout.setOnClickListener(this);
        this.deliveryTypeLayout.setOnClickListener(this);
        this.deliveryTypeText.setOnClickListener(this);
        this.okText.setOnClickListener(this);
        this.detailDeliveryText.setOnClickListener(this);
        this.paymentChooseText.setOnClickListener(this);
        this.scheduleLayout.setOnClickListener(this);
        this.scheduleChangeLayout.setOnClickListener(this);
        this.promoApplyText.setOnClickListener(this);
        this.checkboxA.setOnClickListener(this);
        this.checkboxB.setOnClickListener(this);
        this.scheduleDateTitle.setOnClickListener(this);
        this.scheduleTimeTitle.setOnClickListener(this);
    }

    /**
     * Dispatches every registered click by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.Choose_DeliveryOrder:
                showDeliveryChooser();
                return;
            case R.id.Pickupself:
                // Switching to pickup hides the service list and tip card, highlights the pickup
                // option, checks self-delivery, clears the services and asks for an invoice with
                // the pickup flag.
                this.serviceListLayout.setVisibility(View.GONE);
                this.tipPaymentCard.setVisibility(View.GONE);
                this.deliveryTypeLayout.setBackground(null);
                this.deliveryTypeTextView.setTextColor(getResources().getColor(R.color.btn_secondary_color));
                this.pickupSelfLayout.setBackground(getResources().getDrawable(R.drawable.textboxbg));
                this.selfPickupText.setTextColor(getResources().getColor(R.color.new_green));
                this.selfDeliveryCheckbox.setChecked(true);
                this.deliveryServices.clear();
                this.deliveryTypeTextView.setTextColor(getResources().getColor(R.color.btn_secondary_color));
                requestDeliveryInvoice(0, 0, this.distanceList);
                // falls through: the address container is hidden as well
            case R.id.ok:
                this.addressContainer.setVisibility(View.GONE);
                return;
            case R.id.btnChangeArrow:
                showPaymentSummary();
                return;
            case R.id.btnProceedToPay:
                // Opens checkout on top of this screen, leaving the cart in the back stack.
                startActivity(new Intent(this, CheckoutActivity.class));
                return;
            case R.id.btnLoginToProceed:
                // Records this screen under the key Page with a synchronous commit before login
                // opens.
                SharedPreferences.Editor editor = this.getSharedPreferences("Page", 0).edit();
                editor.putString("Page", "ECartActivity");
                editor.commit();
                this.goToLogin();
                return;
            case R.id.btnStartShopping:
                // Sets the current page to FMAP before going to the home screen.
                this.session.setCurrentPage("FMAP");
                this.goToHomeActivity();
                return;
            case R.id.cbAsps:
                this.setScheduleMode(false);
                // Closure is re-checked for now only once an invoice has supplied server time and
                // the cart has a time zone.
                if (!TextUtils.isEmpty(this.serverTime) && !TextUtils.isEmpty(this.cart.getTimeZone())) {
                    StoreClosedResult storeClosedResult = AppUtils.checkStoreClosed(this, this.storeTimes, this.serverTime, this.cart.getTimeZone(), false, null);
                    this.setStoreClosedState(storeClosedResult);
                    return;
                }
                return;
            case R.id.cbScheduleOrder:
                // Attaches a new schedule in the booking's time zone; the mode then follows
                // cart.isFutureOrder().
                ScheduleHelper dateTimeData = new ScheduleHelper(CurrentBooking.getInstance().getTimeZone());
                this.cart.setSchedule(dateTimeData);
                this.setScheduleMode(this.cart.isFutureOrder());
                return;
            case R.id.detailDelivery:
                ShareCompat.IntentBuilder.from(this)
                        .setType("text/plain")
                        .setChooserTitle("Chooser title")
                        .setText("http://play.google.com/store/apps/details?id=" + getPackageName())
                        .startChooser();
                return;
            case R.id.ivToolbarBack:
                this.onBackNavigation();
                return;
            case R.id.llDeliveryServicesType:
                // loadCart ends in its own invoice request once the cart returns, so this path
                // sends two invoice requests.
                this.serviceListLayout.setVisibility(View.VISIBLE);
                this.tipPaymentCard.setVisibility(View.VISIBLE);
                this.selfPickupText.setTextColor(getResources().getColor(R.color.btn_secondary_color));
                this.deliveryTypeTextView.setTextColor(getResources().getColor(R.color.app_primary_color));
                this.pickupSelfLayout.setBackground(null);
                this.selfDeliveryCheckbox.setChecked(false);
                this.loadCart();
                this.deliveryTypeLayout.setBackground(getResources().getDrawable(R.drawable.textboxbg));
                this.requestDeliveryInvoice(0, 0, this.distanceList);
                return;
            case R.id.optionpaymentchoose:
                // The flag is true while the label reads the cash string. The click then switches
                // to card, unchecking and hiding cash so the slide bar opens the payment dialog.
                boolean isCardSelected = this.ebbirText.getText().equals(getResources().getText(R.string.text_cash));
                try {
                    if (isCardSelected) {
                        this.ebbirText.setText(getResources().getText(R.string.text_card));
                        this.cashCheckbox.setChecked(false);
                        this.cashDescriptionText.setVisibility(View.GONE);
                        this.cashCheckbox.setVisibility(View.GONE);
                    } else {
                        this.ebbirText.setText(getResources().getText(R.string.text_cash));
                        this.cashCheckbox.setVisibility(View.VISIBLE);
                        this.cashDescriptionText.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e2) {
                }
                return;
            case R.id.orderSchedule:
                this.showScheduleDialog();
                return;
            case R.id.orderSchedule_change:
                this.showScheduleDialog();
                return;
            case R.id.tvConfirmDetail:
                // While the name field is editable and address change is allowed, the label flips
                // to change-address and the address is sent to the cart. Otherwise the label reads
                // save-address.
                if (this.customerNameField.isEnabled()) {
                    if (this.isAddressChangeAllowed()) {
                        this.confirmDetailText.setText(getResources().getString(R.string.text_change_address));
                        this.updateUserInfoInCart();
                    }
                    return;
                }
                this.confirmDetailText.setText(getResources().getString(R.string.text_save_address));
                return;
            case R.id.tvPromoCodeApply:
                // A blank code, after trimming, shows a toast and sends nothing.
                if (TextUtils.isEmpty(this.promoCodeField.getText().toString().trim())) {
                    AppUtils.showToast(this.getResources().getString(R.string.msg_plz_enter_valid_promo_code), this);
                    return;
                }
                this.applyPromoCode3(this.promoCodeField.getText().toString().trim());
                return;
            case R.id.tvScheduleDate:
                this.pickScheduleDate();
                return;
            case R.id.tvScheduleTime:
                this.pickScheduleTime();
                return;
            default:
                return;
        }
    }

    /**
     * Bottom dialog showing cartTotal in the bag, AP and total rows. Logged-out users see the
     * login button in place of the pay button. The layout params are applied last, after the
     * dialog is shown.
     */
    public void showPaymentSummary() {
        final Dialog dialog = new Dialog(this);
        final Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.payment_summary);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        LinearLayout closeView = dialog.findViewById(R.id.llCloseDialog);
        MyFontTextView bagAmountTextView = dialog.findViewById(R.id.tvBagAmount);
        MyFontTextView apAmountTextView = dialog.findViewById(R.id.tvAPAmount);
        MyFontTextView totalAmountTextView = dialog.findViewById(R.id.tvTotal);
        Button proceedToPayButton = dialog.findViewById(R.id.btnProceedToPay);
        MyFontButton loginButton = dialog.findViewById(R.id.btnLoginToProceed);
        MyFontTextView changeArrowButton = dialog.findViewById(R.id.btnChangeArrow);

        bagAmountTextView.setText(session.getCurrency() + "\t" + apiUtils.decimalFormat.format(cartTotal));
        apAmountTextView.setText(session.getCurrency() + "\t" + apiUtils.decimalFormat.format(cartTotal));
        totalAmountTextView.setText(this.getResources().getString(R.string.text_total) + " " + session.getCurrency() + "\t" + apiUtils.decimalFormat.format(cartTotal));

        if (!isLoggedIn()) {
            proceedToPayButton.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
        } else {
            proceedToPayButton.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
        }
        changeArrowButton.setOnClickListener(v -> dialog.dismiss());
        loginButton.setOnClickListener(v -> {
        });
        closeView.setOnClickListener(v -> dialog.dismiss());
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Opens the orders list with clear-top and clear-task flags, then finishes this screen with a
     * slide transition.
     */
    public void openOrders() {
        Intent ordersIntent = new Intent(ECartActivity.this, OrdersActivity.class);
        ordersIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ordersIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(ordersIntent);
        this.finish();
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Uses the platform back behaviour with a slide-out-to-the-right transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    /**
     * Forwards provider changes to paymentListener with the current location state. Null intents,
     * other actions and a missing listener are ignored.
     */
    public class ProvidersChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("android.location.PROVIDERS_CHANGED") && ECartActivity.this.paymentListener != null) {
                    ECartActivity.this.paymentListener.onLocationStateChanged(AppUtils.isLocationEnabled(context));
                }
            }
        }
    }


    /**
     * Lists payment options in the option dialog and keeps one selected. It works on the list it
     * is given, so a selection changes the shared entries the payment dialog reads.
     */
    public class PaymentOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<payment_options> paymentItems;
        private ECartActivity activity;

        public PaymentOptionsAdapter(ECartActivity activity, ArrayList<payment_options> paymentOptions) {
            this.activity = activity;
            this.paymentItems = paymentOptions;
        }

        @Override
        public PaymentOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_dailog_list, parent, false);
            return new PaymentOptionViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return this.paymentItems.size();
        }

        /**
         * Shows the option name and checks the row for the selected entry. Any exception is
         * printed and the row is left as it was.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                payment_options paymentOption = this.paymentItems.get(position);
                PaymentOptionViewHolder optionViewHolder = (PaymentOptionViewHolder) holder;
                optionViewHolder.optionText.setText(paymentOption.getName());
                if (paymentOption.getSelected()) {
                    optionViewHolder.optionText.setChecked(true);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }

        }

        protected class PaymentOptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            CheckedTextView optionText;
            LinearLayout optionContainer;

            public PaymentOptionViewHolder(View itemView) {
                super(itemView);
                optionText = itemView.findViewById(R.id.tvDialogItem);
                optionContainer = itemView.findViewById(R.id.llDailogItem);
                optionContainer.setOnClickListener(this);
            }

            /**
             * Clears every entry, then marks the tapped one and copies its id and name into the
             * activity and CurrentBooking. It shows the PIN field unless the option's is_ussd is
             * 1, then closes the list and redraws.
             */
            @Override
            public void onClick(View v) {
                int optionViewId = v.getId();
                if (optionViewId == R.id.llDailogItem) {
                    int position = getBindingAdapterPosition();
                    for (int index = 0; index < PaymentOptionsAdapter.this.paymentItems.size(); index++) {
                        PaymentOptionsAdapter.this.paymentItems.get(index).setSelected(false);
                    }
                    PaymentOptionsAdapter.this.paymentItems.get(position).setSelected(true);
                    ECartActivity.this.selectedPaymentId = PaymentOptionsAdapter.this.paymentItems.get(position).getId();
                    CurrentBooking.getInstance().setPaymentId(ECartActivity.this.selectedPaymentId);
                    ECartActivity.this.selectedPaymentName = PaymentOptionsAdapter.this.paymentItems.get(position).getName();
                    ECartActivity.this.paymentTypeField.setText(ECartActivity.this.selectedPaymentName);
                    if (PaymentOptionsAdapter.this.paymentItems.get(position).getIs_ussd() == 1) {
                        ECartActivity.this.pinLayout.setVisibility(View.GONE);
                    } else {
                        ECartActivity.this.pinLayout.setVisibility(View.VISIBLE);
                    }

                    if (ECartActivity.this.listDialog != null && ECartActivity.this.listDialog.isShowing()) {
                        ECartActivity.this.listDialog.dismiss();
                    }

                    PaymentOptionsAdapter.this.notifyDataSetChanged();
                }
            }
        }
    }
}
