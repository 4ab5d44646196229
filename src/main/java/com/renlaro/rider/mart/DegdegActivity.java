/*
 * Runs a parcel delivery order screen. It sends the user to destination selection on start, then
 * loads delivery categories and a price for the stored pickup, destination and vehicle. It
 * collects sender, recipient, item type, an optional photo and a payment choice, and posts the
 * order as a multipart form. State passes between steps through fields: vehicleId and serviceName
 * come from the vehicle dialog; deliveryTypes, selectedTypeIndex, isTypeSelected and
 * commentRequired come from the category request and the type dialog; paymentId, paymentName and
 * pin come from the payment dialog. Pickup and destination are read from the shared SessionManager
 * rather than from the form, and a successful post replaces this screen with the history screen.
 */
package com.renlaro.rider.mart;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renlaro.rider.DestinationSelectionActivity;
import com.renlaro.rider.HistoryActivity;
import com.renlaro.rider.R;
import com.renlaro.rider.components.CustomEventMapView;
import com.renlaro.rider.components.MyAppTitleFontTextView;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.mart.models.datamodels.BrafoLocation;
import com.renlaro.rider.mart.models.datamodels.Delivery_types;
import com.renlaro.rider.mart.models.datamodels.PaymentOptions;
import com.renlaro.rider.mart.models.datamodels.payment_options;
import com.renlaro.rider.mart.models.responsemodels.InvoiceResponse;
import com.renlaro.rider.mart.models.responsemodels.ServiceItem;
import com.renlaro.rider.mart.models.responsemodels.ServicesResponse;
import com.renlaro.rider.mart.parser.ApiInterface;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import adapters.DeliveryTypesAdapter;
import adapters.VehicleTypesAdapter;
import api.ApiClient2;
import files.FileHelper;
import files.ImageCompressor;
import okhttp3.MultipartBody;
import recycler.OnItemClickListener;
import recycler.RecyclerItemTouchListener;
import session.SessionManager;
import settings.CurrentBooking;
import util.AppLog;
import util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives map readiness through OnMapReadyCallback, and its onClick dispatches the views that
 * were given this activity as their listener, including views inside the delivery dialog.
 */
public class DegdegActivity extends BaseActivity implements com.google.android.gms.maps.OnMapReadyCallback {

    /**
     * Request code for the gallery pick; onActivityResult switches on it, so it must differ from
     * the camera code and from the destination request code 1002.
     */
    private static final int REQUEST_CODE_OPEN_GALLERY = 1;
    /**
     * Used both for the camera permission request and for the capture intent, so
     * onRequestPermissionsResult and onActivityResult each route this code back into the camera
     * flow.
     */
    private static final int REQUEST_CODE_OPEN_CAMERA = 2;
    private Dialog paymentDialog, listDialog;
    private PaymentOptionsAdapter paymentAdapter;
    private RecyclerView rvVehicles;
    /**
     * Target URI of the last camera capture or gallery pick; it is kept in a field because a
     * capture given EXTRA_OUTPUT writes its image to this URI instead of returning it in the
     * result intent.
     */
    private Uri imageUri;

    private MyFontButton btnNo, btnYes, btnSend, btnPay;
    private MyFontEdittextView etPaymentType, edPhone, edAddress, edAddressFloor, edRecipientFloor, edSenderNumber,
            edSenderName, edSenderNote, edRecipientNote,
            edRecipientAddress, edRecipientNumber, edRecipient, etDescription;
    private TextInputLayout tilDescription, tilPin;
    private MyFontTextView tvWhereToGo, tvTypeToDeliver, tvUploadPicture, tvSelectedVehicle;
    private LinearLayout llPaymentType, llSelectVehicle, llPaymentOptions, layoutSenderBody, layoutRecipientBody, llPhoneFocus, cvDetail, llResents, llPoints;
    private ImageView ivSenderToggle, ivRecipientToggle, ivProfileImage;
    private com.google.android.gms.maps.model.Marker locationController;
    private CustomEventMapView mapView;
    private MyAppTitleFontTextView tvDialogMessage, tvTitle, tvAmount;
    private com.google.android.gms.maps.GoogleMap mapController;
    private CameraPosition cameraPosition;
    private FrameLayout flMap;
    private CoordinatorLayout corPickup;
    private VehicleTypesAdapter vehicleAdapter;
    private FileHelper fileHelper;
    /**
     * Path of the image to upload: first the picked file, then the compressed copy once
     * ImageCompressor reports back; createOrder attaches a file part only when this is non-empty.
     */
    String imagePath;
    /**
     * Services for the city, replaced on each vehicle-type response and read by list position in
     * the vehicle dialog.
     */
    private ArrayList<ServiceItem> serviceList;
    /**
     * Chosen payment option, set to the first option each time the PIN dialog opens and changed by
     * a pick in the payment list; createOrder sends payment_id only when paymentId is non-null.
     */
    private String paymentId, paymentName;
    private ArrayList<PaymentOptions> paymentOptionList;
    private RecyclerView rvDeliveries,rvDeliveryTypes, rvDialogList;
    /**
     * Passed to the payment list adapter as the same list instance, so selection flags set by the
     * adapter are the ones showPinDialog resets. loadPaymentOptions fills it asynchronously, so it
     * can still be empty when the PIN dialog first opens.
     */
    private ArrayList<payment_options> paymentOptions;
    // Default vehicles_id until a vehicle type is picked
    private String vehicleId = "5e06ff3c7f52ef439b452e95";
    /**
     * Name of the picked service, sent as service_type_name and shown in tvSelectedVehicle; it
     * stays null until a vehicle is picked.
     */
    private String serviceName;
    /**
     * Null whenever no delivery-type dialog is open; dismissDeliveryDialog resets it so the next
     * showDeliveryDialog builds a fresh dialog.
     */
    private Dialog deliveryDialog = null;
    ImageView ivCloseDialog;
    /**
     * Delivery categories from fetchCategories, cleared and refilled on each successful response
     * and read through selectedTypeIndex wherever a type is needed.
     */
    private ArrayList<Delivery_types> deliveryTypes;
    private DeliveryTypesAdapter deliveryAdapter;
    /**
     * True when the picked type has a null id, which makes validateReceiver demand a description.
     */
    private boolean commentRequired;
    /**
     * Set only by a pick in the delivery-type dialog and reset by fetchCategories.
     * validateReceiver refuses the order while it is false, so createOrder is not reached through
     * the pay button before a type from the current list has been picked.
     */
    private boolean isTypeSelected = false;
    /**
     * Position in deliveryTypes of the last picked type; it is 0 until a pick, so code that reads
     * it before a pick sees the first entry.
     */
    private int selectedTypeIndex = 0;
    private boolean isReady = false;
    private EditText etPin;
    /**
     * errorMessage carries the text of the last failed validation to the pay button's toast; pin
     * holds the PIN text captured when the PIN dialog is confirmed and is sent as the pin part.
     */
    String errorMessage = null, pin;
    /**
     * Taken from Is_delivery_Free_Service in the category response; when true, the pay button
     * posts the order straight away without the PIN dialog.
     */
    boolean isDeliveryFree;
    /**
     * Price from the category response. It keeps its previous value when a response has no amount
     * key, and it is sent formatted as the amount part.
     */
    double amount = 0;
    int pendingAttempts = 0;

    /**
     * Opens any app that can return an image; the picked URI comes back in onActivityResult under
     * REQUEST_CODE_OPEN_GALLERY.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void pickImageFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Launching the Intent
        startActivityForResult(intent, REQUEST_CODE_OPEN_GALLERY);
    }


    /**
     * Closes the delivery-type dialog and drops the reference; when no dialog is showing it does
     * nothing, so order and type handlers can call it without checking first.
     */
    private void dismissDeliveryDialog() {
        if (deliveryDialog != null && deliveryDialog.isShowing()) {
            deliveryDialog.dismiss();
            deliveryDialog = null;
        }
    }

    /**
     * Builds a multipart form from the session's pickup and destination, the user's prefs, and the
     * form fields, then posts the order. isPaymentEnabled is sent as "type", and every caller passes
     * 3. A successful response closes this screen and opens the history screen.
     */
    private void createOrder(int isPaymentEnabled) {
        AppUtils.showProgressDialog(DegdegActivity.this, false);
        // Coordinates come from SessionManager, not from the address fields, so editing edAddress
        // or edRecipientAddress does not move the order's points; both LatLng getters must return
        // non-null here.
        BrafoLocation loc = new BrafoLocation();
        loc.setLatitude(SessionManager.getInstance().getPickupLatLng().latitude);
        loc.setLongitude(SessionManager.getInstance().getPickupLatLng().longitude);

        BrafoLocation destination = new BrafoLocation();
        destination.setLatitude(SessionManager.getInstance().getDestinationLatLng().latitude);
        destination.setLongitude(SessionManager.getInstance().getDestinationLatLng().longitude);
        // Raw map from part name to request body; a later put under the same key replaces the
        // earlier one, and the phone part depends on that.
        HashMap param = new HashMap<>();
        param.put("user_id", ApiClient2.makeTextRequestBody(session.getUserId()));
        param.put("server_token", ApiClient2.makeTextRequestBody(session.getSessionToken()));
        if (isDeliveryFree)
            param.put("phone", ApiClient2.makeTextRequestBody(session.getPhone()));

        // edPhone lives in the PIN dialog, so it is null until showPinDialog has run once; when it
        // exists, its text replaces the session phone put above. Example: a free order from a user
        // who never opened the PIN dialog sends the session phone, while one who opened it sends
        // the dialog's phone text.
        if (edPhone != null)
            param.put("phone", ApiClient2.makeTextRequestBody(edPhone.getText() != null ? edPhone.getText().toString() : ""));
        if (paymentId != null)
            param.put("payment_id", ApiClient2.makeTextRequestBody(paymentId));

        // vehicleId keeps its field default when no vehicle was picked, and on the free path
        // serviceName, paymentName and pin can still be null at this point.
        param.put("vehicles_id", ApiClient2.makeTextRequestBody(vehicleId));
        param.put("service_type_name", ApiClient2.makeTextRequestBody(serviceName));
        param.put("payment_name", ApiClient2.makeTextRequestBody(paymentName));
        param.put("pin", ApiClient2.makeTextRequestBody(this.pin));

        param.put("type", ApiClient2.makeTextRequestBody(String.valueOf(isPaymentEnabled)));
        param.put("amount", ApiClient2.makeTextRequestBody(AppUtils.formatDecimal(amount)));

        // etDescription exists here because the pay button passes validateReceiver only after a
        // type pick, and a pick needs the delivery dialog that creates this field.
        param.put("description", ApiClient2.makeTextRequestBody(etDescription.getText().toString()));
        // Sender name and phone are taken from the session, matching the locked sender fields
        // filled in initViews; only the sender floor and note come from the form.
        param.put("sender_name", ApiClient2.makeTextRequestBody(session.getFirstName() + " " + session.getLastName()));
        param.put("sender_phone", ApiClient2.makeTextRequestBody(session.getPhone()));
        param.put("sender_floor", ApiClient2.makeTextRequestBody(edAddressFloor.getText().toString()));
        param.put("sender_note_driver", ApiClient2.makeTextRequestBody(edSenderNote.getText().toString()));

        param.put("receiver_name", ApiClient2.makeTextRequestBody(edRecipient.getText().toString()));
        param.put("receiver_phone", ApiClient2.makeTextRequestBody(edRecipientNumber.getText().toString()));
        param.put("receiver_floor", ApiClient2.makeTextRequestBody(edRecipientFloor.getText().toString()));
        param.put("receiver_note_driver", ApiClient2.makeTextRequestBody(""));

        // Addresses and coordinates travel as separate text parts, with the coordinates copied
        // through the BrafoLocation objects built above.
        param.put("source_address", ApiClient2.makeTextRequestBody(SessionManager.getInstance().getPickupAddress()));
        param.put("Source_latitude", ApiClient2.makeTextRequestBody(loc.getLatitude()));
        param.put("Source_longitude", ApiClient2.makeTextRequestBody(loc.getLongitude()));

        param.put("destination_addresses", ApiClient2.makeTextRequestBody(SessionManager.getInstance().getDestinationAddress()));
        param.put("Destination_latitude", ApiClient2.makeTextRequestBody(destination.getLatitude()));
        param.put("Destination_longitude", ApiClient2.makeTextRequestBody(destination.getLongitude()));

        param.put("city_id", ApiClient2.makeTextRequestBody(session.getCityId()));

        // A type whose id is the text "null" is sent with a null delivery_id part, and any other
        // id is sent as given; the entry is read at selectedTypeIndex.
        if (TextUtils.equals(deliveryTypes.get(selectedTypeIndex).get_id(), "null"))
            param.put("delivery_id", null);
        else
            param.put("delivery_id", ApiClient2.makeTextRequestBody(deliveryTypes.get(selectedTypeIndex).get_id()));

        ApiInterface apiInterface = ApiClient2.getClient().create(ApiInterface.class);

        Call<JsonObject> call;
        // The file part is named image_url and built from imagePath; with no image the same
        // endpoint is called with null for the file part.
        if (!TextUtils.isEmpty(imagePath)) {
            MultipartBody.Part image = ApiClient2.makeMultipartRequestBody(this, imagePath, "image_url");
            call = apiInterface.create_deg_deg_orderNew(image, param);
        } else {
            call = apiInterface.create_deg_deg_orderNew(null, param);
        }
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                AppUtils.removeProgressDialog();
                // A body with success true closes the type dialog and moves to the history screen;
                // otherwise the failure toast shows and this screen stays open, so the user can
                // submit again.
                if (response.body() != null && response.body().get("success").getAsBoolean()) {
                    dismissDeliveryDialog();
                    openHistory("from");
                } else {
                    Toast.makeText(DegdegActivity.this, getResources().getString(R.string.text_wallet_recharge_failed), Toast.LENGTH_SHORT).show();
                    dismissDeliveryDialog();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                AppLog.handleException("HOME_FRAGMENT", t);
                AppUtils.removeProgressDialog();
            }
        });

    }

    /**
     * If a pickup marker exists, it is moved to the session pickup; otherwise the map's own
     * location layer is enabled instead.
     */
    private void moveToCurrentLocation() {
        if (locationController != null) {
            locationController.setPosition(SessionManager.getInstance().getPickupLatLng());
        } else {
            requestLocation(true);
        }

    }

    /**
     * Handles an order result that arrives as a raw JSON string through onResponse. A body that
     * cannot be parsed, or that has no success key, throws JSONException inside the try and is
     * treated the same as a failed order: toast and closed type dialog.
     */
    private void handlePaymentResponse(String response, int type) {
        AppUtils.removeProgressDialog();
        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean success = jsonObject.getBoolean("success");
            if (success) {
                dismissDeliveryDialog();
                openHistory("from");
            } else {
                Toast.makeText(this, getResources().getString(R.string.text_wallet_recharge_failed), Toast.LENGTH_SHORT).show();
                dismissDeliveryDialog();
            }
        } catch (Exception e) {
            AppLog.handleException("HOME_FRAGMENT", e);
            Toast.makeText(this, getResources().getString(R.string.text_wallet_recharge_failed), Toast.LENGTH_SHORT).show();
            dismissDeliveryDialog();
        }
    }

    /**
     * Asks the server for the city's services and, when the response succeeds with a service list,
     * opens the vehicle dialog; a failed or empty-bodied response only removes the progress
     * dialog.
     */
    private void fetchVehicleTypes() {
        AppUtils.showProgressDialog(DegdegActivity.this, false);
            JSONObject jsonObject = new JSONObject();
            try {
                // A JSONException here is logged and the request is still sent with whatever the
                // object holds.
                jsonObject.put("city_id", session.getCityId());
            } catch (JSONException e) {
                AppLog.handleException("HOME_FRAGMENT", e);
            }
            ApiInterface apiInterface = ApiClient2.getClient().create(ApiInterface.class);
            Call<ServicesResponse> call = apiInterface.get_city_services(ApiClient2.makeJSONRequestBody(jsonObject));
            call.enqueue(new Callback<ServicesResponse>() {
                @Override
                public void onResponse(Call<ServicesResponse> call, Response<ServicesResponse> response) {
                    serviceList = new ArrayList<>();
                    serviceList.clear();
                    if (response.body() != null && response.body().isSuccess()) {
                        AppUtils.removeProgressDialog();
                        // When the services array is null, no dialog opens even though the request
                        // succeeded, and serviceList stays empty.
                        if (response.body().getServices() != null) {
                            serviceList.addAll(response.body().getServices());
                            Log.d("servicesList", new Gson().toJson(serviceList));
                            showVehicleDialog();
                        }
                    } else {
                        AppUtils.removeProgressDialog();
                    }

                }

                @Override
                public void onFailure(Call<ServicesResponse> call, Throwable t) {
                    AppLog.handleException("HOME_FRAGMENT", t);
                    AppUtils.removeProgressDialog();
                }
            });

    }

    /**
     * Builds a new bottom dialog from serviceList each time it is called; an empty list hides the
     * list view but still shows the dialog.
     */
    private void showVehicleDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_vichcle_type);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // rvVehicles is reassigned to the new dialog's list, so the field refers to the most
        // recently built vehicle dialog.
        rvVehicles = dialog.findViewById(R.id.rcvVichleList);

        if (serviceList.size() > 0) {
            Log.d("cuisineListSS", new Gson().toJson(serviceList));
            vehicleAdapter = new VehicleTypesAdapter(this, serviceList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            rvVehicles.setLayoutManager(layoutManager);

            // Picking a service stores its id and name, shows the name, and refetches categories
            // and price for that vehicle before closing the dialog; a successful refetch also
            // clears any delivery type picked before.
            rvVehicles.addOnItemTouchListener(new RecyclerItemTouchListener(this, rvVehicles, new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    serviceName = "";
                    ServiceItem vh = serviceList.get(position);
                    vehicleId = vh.getId();
                    serviceName = vh.getServiceName();
                    tvSelectedVehicle.setText(serviceName);
                    fetchCategories();

                    dialog.dismiss();


                }

                @Override
                public void onItemLongClick(View view, int position) {
                    rvVehicles.setFocusable(false);

                }
            }));
            rvVehicles.setAdapter(vehicleAdapter);

        } else {
            rvVehicles.setVisibility(View.GONE);
        }
        dialog.show();

    }

    /**
     * Opens destination selection only when the network is available and the session holds a
     * pickup address with both coordinates non-zero. When offline it only hides the progress view,
     * and with no valid pickup it does nothing. The result comes back to onActivityResult under
     * request code 1002.
     */
    private void openDestinationSelection() {
        if (!AppUtils.isNetworkAvailable(DegdegActivity.this)) {
            hideProgressView();
        } else {
            SessionManager.getInstance().refresh();
            if (SessionManager.getInstance().getPickupAddress() != null && !SessionManager.getInstance().getPickupAddress().equals("") && SessionManager.getInstance().getPickupLatLng() != null && SessionManager.getInstance().getPickupLatLng().latitude != 0 && SessionManager.getInstance().getPickupLatLng().longitude != 0) {
                Intent intent = new Intent(this, DestinationSelectionActivity.class);
                intent.putExtra("from", true);
                intent.putExtra("is_delivery", true);
                intent.putExtra("is_need_stops", false);
                startActivityForResult(intent, 1002);
                overridePendingTransition(R.anim.fade_in_activity, R.anim.slide_up);
            }
        }
    }

    /**
     * Opens the history screen with the given from extra and finishes this activity, so back
     * navigation does not return to the submitted form.
     */
    private void openHistory(String from) {
        Intent it = new Intent(this, HistoryActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        it.putExtra("from", from);
        startActivity(it);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Shows the delivery-type list, returning at once if one is already open. The dialog is not
     * cancelable, so it closes only through the close icon, the send button or a pick of a type
     * that has an id, and each of these goes through dismissDeliveryDialog.
     */
    private void showDeliveryDialog() {
        if (deliveryDialog != null && deliveryDialog.isShowing()) {
            return;
        }

        deliveryDialog = new Dialog(this);
        deliveryDialog.setContentView(R.layout.dialog_deg_deg_delivery_layout);
        // The views are looked up again for each new dialog, so tilDescription, btnSend and
        // etDescription refer to the current dialog; validateReceiver and createOrder read
        // etDescription from here.
        ivCloseDialog = deliveryDialog.findViewById(R.id.ivCloseTripDialog);
        tilDescription = deliveryDialog.findViewById(R.id.tildesciption);
        rvDeliveryTypes = deliveryDialog.findViewById(R.id.rcvDeliveryType);
        btnSend = deliveryDialog.findViewById(R.id.btnsend);
        etDescription = deliveryDialog.findViewById(R.id.etdescription);

        // Both buttons route to this activity's onClick, which writes the type label before
        // closing the dialog.
        ivCloseDialog.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        deliveryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        deliveryDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        deliveryDialog.setCancelable(false);

        // The adapter wraps deliveryTypes itself, so clearing or refilling that list in
        // fetchCategories changes what this dialog shows once it is notified.
        deliveryAdapter = new DeliveryTypesAdapter(this, deliveryTypes);
        final LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this);
        horizontalLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rvDeliveryTypes.setLayoutManager(horizontalLayoutManager);
        rvDeliveryTypes.addOnItemTouchListener(new RecyclerItemTouchListener(this, rvDeliveryTypes, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Selection is kept as flags on the items: all are cleared, then the picked one is
                // set, so at most one item is flagged afterwards.
                for (int i = 0; i < deliveryTypes.size(); i++) deliveryTypes.get(i).setIs_selected(false);
                deliveryTypes.get(position).setIs_selected(true);

                deliveryAdapter.notifyDataSetChanged();
                isTypeSelected = true;
                selectedTypeIndex = position;

                // A type without id needs a description typed by the user
                if (TextUtils.equals(deliveryTypes.get(position).get_id(), null)) {
                    // The dialog stays open with the list hidden and the description field shown;
                    // the send or close button then writes the label, as "Other (text)" when the
                    // type is named Other.
                    commentRequired = true;
                    rvDeliveryTypes.setVisibility(View.GONE);
                    tilDescription.setVisibility(View.VISIBLE);
                    btnSend.setVisibility(View.VISIBLE);
                } else {
                    // A type with an id closes the dialog at once and shows its name; the
                    // description is cleared so createOrder does not send text typed for an
                    // earlier pick.
                    commentRequired = false;
                    tilDescription.setVisibility(View.GONE);
                    btnSend.setVisibility(View.GONE);
                    rvDeliveryTypes.setVisibility(View.VISIBLE);
                    etDescription.getText().clear();
                    dismissDeliveryDialog();
                    tvTypeToDeliver.setText(deliveryTypes.get(selectedTypeIndex).getDeliveries_name());
                }

            }

            @Override
            public void onItemLongClick(View view, int position) {
            }

        }));
        rvDeliveryTypes.setAdapter(deliveryAdapter);
        // The dialog is shown only while the activity is not finishing, since showing a window for
        // a finishing activity can fail.
        if (!DegdegActivity.this.isFinishing()) {
            deliveryDialog.show();
        }
    }

    /**
     * Offers two items, where index 0 starts the camera and index 1 the gallery; both results come
     * back through onActivityResult.
     */
    private void showImagePickerDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

        builder.setTitle("Choose Picture")
                .setItems(new CharSequence[]{"Take Photo", "Choose from Gallery"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {
                                openCamera();
                            }
                            break;
                            case 1: {
                                pickImageFromGallery();
                            }
                            break;
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();

    }

    /**
     * Lists payment options in a bottom dialog and returns at once if the list is already open.
     * The caller passes the paymentOptions instance itself, so the adapter's selection changes are
     * seen by the PIN dialog.
     */
    private void showPaymentOptionsList(ArrayList paymentOptionsArrayList) {
        if (listDialog != null && listDialog.isShowing()) {
            return;
        }
        listDialog = new Dialog(this);
        listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        listDialog.setContentView(R.layout.dialog_list);
        rvDialogList = listDialog.findViewById(R.id.rcvDailog);
        rvDialogList.setLayoutManager(new LinearLayoutManager(this));
        rvDialogList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        paymentAdapter = new PaymentOptionsAdapter(this, paymentOptionsArrayList);
        rvDialogList.setAdapter(paymentAdapter);


        listDialog.findViewById(R.id.btncancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listDialog != null)
                    listDialog.dismiss();
            }
        });

        // Width and height are applied through the window attributes after the content is set, so
        // the dialog spans the screen width at the bottom.
        WindowManager.LayoutParams lp = listDialog.getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        listDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        listDialog.getWindow().setGravity(Gravity.BOTTOM);
        listDialog.getWindow().setAttributes(lp);
        listDialog.setCancelable(true);
        if (!listDialog.isShowing()) {
            listDialog.show();
        }
    }

    /**
     * Opens the payment confirmation dialog, returning if it is already showing. Each new dialog
     * resets the choice to the first payment option and copies its id and name into paymentId,
     * paymentName and CurrentBooking; with no options loaded yet these keep their old values and
     * the phone field is not prefilled.
     */
    private void showPinDialog() {
        if (paymentDialog != null && paymentDialog.isShowing()) {
            return;
        }
        paymentDialog = new Dialog(this);
        paymentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        paymentDialog.setContentView(R.layout.dialog_payment);
        tilPin = (TextInputLayout) paymentDialog.findViewById(R.id.tilPin);
        etPaymentType = (MyFontEdittextView) paymentDialog.findViewById(R.id.etpaymentType);
        edPhone = (MyFontEdittextView) paymentDialog.findViewById(R.id.currentphoneuser);

        llPhoneFocus = paymentDialog.findViewById(R.id.phoneFocusDesaple);
        llPaymentType = (LinearLayout) paymentDialog.findViewById(R.id.llpaymenttype);

        if (paymentOptions.size() > 0) {
            for (int i = 0; i < paymentOptions.size(); i++)
                paymentOptions.get(i).setSelected(false);
            paymentOptions.get(0).setSelected(true);

            paymentId = paymentOptions.get(0).getId();
            CurrentBooking.getInstance().setPaymentId(paymentId);
            paymentName = paymentOptions.get(0).getName();
            etPaymentType.setText(paymentName);
            // The phone starts as the locked session phone; tapping the focus area unlocks it, and
            // whatever it then holds is sent as phone by createOrder.
            edPhone.setEnabled(false);
            edPhone.setText(session.getPhone());
            llPhoneFocus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    edPhone.setBackground(getResources().getDrawable(R.drawable.bg_color_affter));
                    edPhone.requestFocus();
                    edPhone.setEnabled(true);
                }
            });
        }

        // The payment list changes paymentId, paymentName and the PIN field's visibility in place;
        // those values are read only when Yes is pressed. The PIN field's visibility changes only
        // on a pick from that list.
        llPaymentType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPaymentOptionsList(paymentOptions);
            }
        });

        etPin = paymentDialog.findViewById(R.id.etWPin);
        btnNo = paymentDialog.findViewById(R.id.btnWNo);
        btnYes = paymentDialog.findViewById(R.id.btnWYes);
        tvDialogMessage = paymentDialog.findViewById(R.id.tvDialogMessageEnable);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pin = etPin.getText().toString();
                // The PIN is checked only while the PIN field is visible. A USSD option hides
                // that field, and the order is then sent without a PIN check.
                if (tilPin.getVisibility() != View.GONE) {
                    if (TextUtils.isEmpty(pin)) {
                        AppUtils.showToast(getString(R.string.msg_enter_valid_pin), DegdegActivity.this);
                        etPin.requestFocus();
                    } else {
                        if (!TextUtils.isEmpty(pin)) {
                            // The length is measured after trimming, and the check passes only
                            // when it is exactly 4. Example: "1234" posts the order, while "123"
                            // or "12345" shows the invalid PIN toast and refocuses the field.
                            int receiverPhoneSize = etPin.getText().toString().trim().length();
                            if (((receiverPhoneSize <= 4) && (receiverPhoneSize >= 4))) {
                                // createOrder reads the dialog's phone and the captured pin while
                                // building its form, before the call is queued, so dismissing the
                                // dialog right after does not lose them.
                                createOrder(3);
                                paymentDialog.dismiss();
                            } else {
                                AppUtils.showToast(getString(R.string.msg_enter_valid_pin), DegdegActivity.this);
                                etPin.requestFocus();
                            }

                        }
                    }
                } else {
                    createOrder(3);
                    paymentDialog.dismiss();
                }
            }
        });

        // No closes the dialog without posting; the next opening builds a new dialog and resets
        // the payment choice to the first option.
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (paymentDialog != null)
                    paymentDialog.dismiss();
            }
        });


        WindowManager.LayoutParams lp = paymentDialog.getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        paymentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        paymentDialog.getWindow().setGravity(Gravity.CENTER);
        paymentDialog.getWindow().setAttributes(lp);
        // Not cancelable, so Yes or No is the only way out of the dialog.
        paymentDialog.setCancelable(false);
        if (!paymentDialog.isShowing()) {
            paymentDialog.show();
        }
    }

    /**
     * Resolves the URI to a file, stores its path in imagePath, then hands that path to
     * ImageCompressor; its callback replaces imagePath with the compressed path and loads the
     * preview from the original URI.
     */
    private void processImage(Uri resultUri) {
        try {
            File actualImage = FileHelper.getFileFromUri(this, getContentResolver(), resultUri);
            // requireNonNull turns an unresolved file into an exception, which the outer catch
            // prints, leaving imagePath unchanged.
            imagePath = Objects.requireNonNull(actualImage).getPath();
            new ImageCompressor(this).setCallback(new ImageCompressor.Callback() {
                @Override
                public void onCompressed(String compressPath) {
                    imagePath = compressPath;
                    try {
                        Glide.with(DegdegActivity.this).load(resultUri).placeholder(R.drawable.ic_add_image).into(ivProfileImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).execute(imagePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Turns on the map's location layer when either location permission is granted while keeping
     * the built-in location button hidden; without permission it does nothing, and any exception
     * from the map is ignored.
     */
    private void requestLocation(boolean enableMoveCamera) {
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            ) {
                if (enableMoveCamera) {
                    mapController.setMyLocationEnabled(enableMoveCamera);
                    mapController.getUiSettings().setMyLocationButtonEnabled(false);

                } else {
                    mapController.setMyLocationEnabled(enableMoveCamera);
                    mapController.getUiSettings().setMyLocationButtonEnabled(false);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Configures the ready map; mapController must already be set, which onMapReady does before
     * calling this.
     */
    private void setupMap() {

        mapController.getUiSettings().setMyLocationButtonEnabled(true);
        mapController.getUiSettings().setCompassEnabled(false);
        mapController.setMapType(1);


        // Returning true marks each marker click as consumed, so the map skips its default marker
        // behaviour.
        mapController.setOnMarkerClickListener(new com.google.android.gms.maps.GoogleMap.OnMarkerClickListener() {

            boolean check=true;
            @Override
            public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
                return check;
            }
        });

    }

    /**
     * Without camera permission it asks for it under REQUEST_CODE_OPEN_CAMERA and stops;
     * onRequestPermissionsResult calls this method again once the permission is granted. With
     * permission it creates a file and asks the camera app to write the photo into it.
     */
    private void openCamera() {
        if (ContextCompat.checkSelfPermission(DegdegActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(DegdegActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_OPEN_CAMERA);
        } else {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File cameraFile = fileHelper.createImageFile();
            // From Android N a plain file URI passed to another app is rejected, so a FileProvider
            // content URI with read and write grants is used; the package name serves as the
            // authority and must match the app's declared provider.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(this, getPackageName(), cameraFile);
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                imageUri = Uri.fromFile(cameraFile);
            }
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(cameraIntent, REQUEST_CODE_OPEN_CAMERA);
        }
    }

    /**
     * Toolbar back goes through onBackPressed, so it uses the same exit animation as the system
     * back key.
     */
    @Override
    protected void onBackNavigation() {
        onBackPressed();
    }

    /**
     * Posts the user, vehicle, addresses and coordinates. On success it replaces the delivery
     * types, resets any picked type and its label, and updates amount and isDeliveryFree. It runs
     * after destination selection and after each vehicle pick, so each successful response
     * requires a new type pick.
     */
    public void fetchCategories() {
        AppUtils.showProgressDialog(DegdegActivity.this, false);
        JSONObject mParams = new JSONObject();
        try {
            mParams.put("user_id", session.getUserId());
            mParams.put("server_token", session.getSessionToken());
            // The value put here is replaced below by the pickup address, since JSONObject keeps
            // one value per key.
            mParams.put("source_address", session.getSessionToken());
            mParams.put("vehicles_id", vehicleId);
            BrafoLocation loc = new BrafoLocation();
            loc.setLatitude(SessionManager.getInstance().getPickupLatLng().latitude);
            loc.setLongitude(SessionManager.getInstance().getPickupLatLng().longitude);

            BrafoLocation destination = new BrafoLocation();
            destination.setLatitude(SessionManager.getInstance().getDestinationLatLng().latitude);
            destination.setLongitude(SessionManager.getInstance().getDestinationLatLng().longitude);
            mParams.put("source_address", SessionManager.getInstance().getPickupAddress());
            mParams.put("sourceLocation", loc);
            mParams.put("destination_addresses", SessionManager.getInstance().getDestinationAddress());
            mParams.put("destinationLocation", destination);
            // The session token is kept out of the log
            JSONObject loggedParams = new JSONObject(mParams.toString());
            loggedParams.remove("server_token");
            Log.d("DESTINATION_LOCATION", new Gson().toJson(loggedParams));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiInterface apiInterface = ApiClient2.getClient().create(ApiInterface.class);
        apiInterface.getDegDegCategory(mParams).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                AppUtils.removeProgressDialog();
                if (response.body() != null && response.body().get("success").getAsBoolean()) {
                    // The old types are cleared and the pick state reset before parsing, so
                    // selectedTypeIndex cannot point at an entry of the previous list.
                    deliveryTypes.clear();
                    isTypeSelected = false;
                    selectedTypeIndex = 0;
                    commentRequired = false;
                    tvTypeToDeliver.setText("");
                    JsonObject jsonObject = response.body();
                    // apiUtils is given deliveryTypes to fill from the
                    // degdeg_category_and_deliveries array of the response.
                    apiUtils.parseDeliveryTypes(response.body().getAsJsonArray("degdeg_category_and_deliveries"), deliveryTypes);
                    if (jsonObject.has("amount")) {
                        amount = jsonObject.get("amount").getAsDouble();
                    }
                    Log.d("DaMOUNTSSS", new Gson().toJson(jsonObject));
                    // The label is rewritten even when the response had no amount key, in which
                    // case it shows the amount kept from before.
                    tvAmount.setText(session.getCurrency() + AppUtils.formatDecimal(amount));

                    if (jsonObject.has("Is_delivery_Free_Service"))
                        isDeliveryFree = jsonObject.get("Is_delivery_Free_Service").getAsBoolean();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                AppLog.handleException("HOME_FRAGMENT", t);
                AppUtils.removeProgressDialog();
            }
        });

    }

    /**
     * Binds the form views and prefills them from the session: the sender name and number are
     * copied in and locked, and the pickup address fills the sender address. The destination
     * address fills the recipient address, falling back to the pickup address when no destination
     * is stored. isEmpty is called on both session addresses directly, so those getters must not
     * return null here.
     */
    protected void initViews() {
        ivProfileImage = findViewById(R.id.ivProfileImage);
        tvUploadPicture = findViewById(R.id.tvUploadPicture);
        tvUploadPicture.setOnClickListener(this);
        edRecipient = findViewById(R.id.edRecipient);
        llPaymentOptions = findViewById(R.id.callapsepayment);
        layoutSenderBody = findViewById(R.id.layout_sender_body);
        layoutRecipientBody = findViewById(R.id.layout_recipt_body);
        ivSenderToggle = findViewById(R.id.callapseSender);
        ivRecipientToggle = findViewById(R.id.callapseRecipient);
        edRecipientNumber = findViewById(R.id.edRecipientNumber);
        edRecipientAddress = findViewById(R.id.edReciptAddress);
        edAddress = findViewById(R.id.edAddress);
        edAddressFloor = findViewById(R.id.edAddressFloor);
        edRecipientFloor = findViewById(R.id.edReciptAddressFloor);
        edRecipientNote = findViewById(R.id.edReciptnotrDriver);
        edSenderNote = findViewById(R.id.ednotrDriver);
        edSenderName = findViewById(R.id.edSenderName);
        edSenderNumber = findViewById(R.id.edSenderNumber);
        tvAmount = findViewById(R.id.tvDeliveryAmount);
        edSenderName.setText(session.getFirstName() + " " + session.getLastName());
        edSenderName.setEnabled(false);
        edSenderNumber.setText(session.getPhone());
        edSenderNumber.setEnabled(false);
        rvDeliveries = findViewById(R.id.rcvDegDegDeliveries);
        rvDeliveries.setLayoutManager(new LinearLayoutManager(this));
        tvTitle = findViewById(R.id.tvDegDegTitle);
        tvTitle.setText(getResources().getString(R.string.text_service_delivery));
        mapView = findViewById(R.id.mapView);
        tvWhereToGo = findViewById(R.id.tvWhereToGo);
        tvTypeToDeliver = findViewById(R.id.tvTypeToDeliver);
        tvSelectedVehicle = findViewById(R.id.selectedVehicles);
        llSelectVehicle = findViewById(R.id.selectTypeVichicle);
        btnPay = findViewById(R.id.btnPay);
        corPickup = findViewById(R.id.corpickup);
        flMap = findViewById(R.id.flMap);
        cvDetail = findViewById(R.id.cvDetail);
        corPickup.setVisibility(View.VISIBLE);
        llPoints = findViewById(R.id.llPoints);
        llResents = findViewById(R.id.llresents);
        llResents.setOnClickListener(this);
        tvTypeToDeliver.setOnClickListener(this);
        btnPay.setOnClickListener(this);
        tvWhereToGo.setText(getResources().getString(R.string.text_where_to_deliver));
        if (!SessionManager.getInstance().getPickupAddress().isEmpty()) {
            edAddress.setText(SessionManager.getInstance().getPickupAddress());
            edAddressFloor.requestFocus();
        } else {
            edAddress.requestFocus();
        }
        if (!SessionManager.getInstance().getDestinationAddress().isEmpty()) {
            edRecipientAddress.setText(SessionManager.getInstance().getDestinationAddress());
        } else {
            if (!SessionManager.getInstance().getPickupAddress().isEmpty()) {
                edRecipientAddress.setText(SessionManager.getInstance().getPickupAddress());
            }
        }

    }

    /**
     * Checks recipient fields in order and stops at the first failure, storing its message in
     * errorMessage and focusing the field. The phone must be 9 or 10 characters, matching the
     * input filter set in onCreate; for example, "612345678" passes and "61234567" fails. A type
     * must be picked, and a description is needed only for a type that requires one. On failure
     * the result is whether errorMessage is empty.
     */
    protected boolean validateReceiver() {
        if (TextUtils.isEmpty(edRecipient.getText().toString())) {
            errorMessage = getResources().getString(R.string.receiverName_error);
            edRecipient.requestFocus();
        } else if (TextUtils.isEmpty(edRecipientNumber.getText().toString())) {
            errorMessage = getResources().getString(R.string.receiverPhone_error);
            edRecipientNumber.requestFocus();
        } else if (!(edRecipientNumber.getText().toString().length() <= 10 && edRecipientNumber.getText().toString().length() >= 9)) {
            errorMessage = getResources().getString(R.string.msg_please_enter_valid_phone);
            edRecipientNumber.requestFocus();
        } else if (TextUtils.isEmpty(edRecipientAddress.getText().toString())) {
            errorMessage = getResources().getString(R.string.address);
            edRecipientAddress.requestFocus();
        } else if (TextUtils.isEmpty(edRecipientFloor.getText().toString())) {
            errorMessage = getResources().getString(R.string.address);
            edRecipientFloor.requestFocus();
        } else if (!isTypeSelected) {
            errorMessage = getResources().getString(R.string.text_what_to_deliver);
        } else if (commentRequired && TextUtils.isEmpty(etDescription.getText().toString())) {
            errorMessage = getResources().getString(R.string.text_comment);
            etDescription.requestFocus();
        } else {
            return true;
        }
        return TextUtils.isEmpty(errorMessage);
    }

    /**
     * Checks the sender fields in the same first-failure style; name and number are locked copies
     * of session data from initViews, so those checks fail only when the session lacks them, and
     * only the sender address is edited freely.
     */
    protected boolean validateSender() {
        if (TextUtils.isEmpty(edSenderName.getText().toString())) {
            errorMessage = getResources().getString(R.string.sender_name);
            edSenderName.requestFocus();
        } else if (TextUtils.isEmpty(edSenderNumber.getText().toString())) {
            errorMessage = getResources().getString(R.string.sender_phone);
            edSenderNumber.requestFocus();
        } else if (!(edSenderNumber.getText().toString().length() <= 10 && edSenderNumber.getText().toString().length() >= 9)) {
            errorMessage = getResources().getString(R.string.msg_please_enter_valid_phone);
            edSenderNumber.requestFocus();
        } else if (TextUtils.isEmpty(edAddress.getText().toString())) {
            errorMessage = getResources().getString(R.string.address);
            edAddress.requestFocus();
        } else {
            return true;
        }
        return TextUtils.isEmpty(errorMessage);
    }

    /**
     * Moves the pickup marker (or enables the location layer) and jumps the camera straight to the
     * session pickup at zoom 18; with no stored pickup nothing moves. mapController must already
     * be set, which onMapReady ensures.
     */
    public void moveCameraToPickup(boolean animatedMove) {
        LatLng latLng = null;

        if (SessionManager.getInstance().getPickupLatLng() != null) {
            latLng = new LatLng(SessionManager.getInstance().getPickupLatLng().latitude, SessionManager.getInstance().getPickupLatLng().longitude);
            moveToCurrentLocation();
            cameraPosition = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(18)
                    .build();
            mapController.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Stores the controller before anything reads it; errors during setup or clearing are
     * swallowed, and the camera move to the pickup runs afterwards in either case.
     */
    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap controller) {
        try {
            mapController = controller;
            AppLog.log("MapFragment", "GoogleMapReady");
            setupMap();

            mapController.clear();
        } catch (Exception ignored) {
        }
        moveCameraToPickup(false);
    }

    /**
     * Registers this activity for the two toggles and the vehicle selector; onCreate later
     * replaces both toggle listeners with its own, so only the vehicle selector keeps this one.
     */
    protected void setClickListeners() {
        ivSenderToggle.setOnClickListener(this);
        ivRecipientToggle.setOnClickListener(this);
        llSelectVehicle.setOnClickListener(this);
    }

    /**
     * Routes results by request code. Camera results are used only on RESULT_OK and when a capture
     * URI exists, and gallery results whenever data is returned. Destination results with result
     * code 1 reveal the form and fetch categories for the new route. Any other destination result
     * and any unknown request code close the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_OPEN_CAMERA:
                if (imageUri != null && resultCode == RESULT_OK)
                    processImage(imageUri);

                break;
            case REQUEST_CODE_OPEN_GALLERY:
                if (data != null) {
                    imageUri = data.getData();
                    processImage(imageUri);
                }
                break;
            case 1002:
                // Result code 1 means a destination was chosen: the detail card replaces the map,
                // and the pickup address is read again from the session before categories are
                // fetched.
                if (resultCode == 1) {
                    cvDetail.setVisibility(View.VISIBLE);
                    flMap.setVisibility(View.GONE);
                    if (!SessionManager.getInstance().getPickupAddress().isEmpty()) {
                        edAddress.setText(SessionManager.getInstance().getPickupAddress());
                        edAddressFloor.requestFocus();
                    } else {
                        edAddress.requestFocus();
                    }
                    fetchCategories();
                } else
                    onBackPressed();
                break;
            default:
                onBackPressed();
                break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

    }

    /**
     * Handles clicks for views that registered this activity as their listener, including the
     * delivery dialog's send and close buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selectTypeVichicle:
                fetchVehicleTypes();
                break;
            case R.id.btnsend:
            case R.id.ivCloseTripDialog:
                // A type named exactly "Other" gets the description in brackets, for example
                // "Other (books)"; any other type shows just its name.
                if (deliveryTypes.get(selectedTypeIndex).getDeliveries_name().equals("Other")) {
                    tvTypeToDeliver.setText(deliveryTypes.get(selectedTypeIndex).getDeliveries_name() + " (" + etDescription.getText().toString() + ")");
                } else {
                    tvTypeToDeliver.setText(deliveryTypes.get(selectedTypeIndex).getDeliveries_name());
                }
                dismissDeliveryDialog();
                break;
            case R.id.tvUploadPicture:
                showImagePickerDialog();
                break;
            case R.id.tvTypeToDeliver:
                // The type dialog opens only once categories have loaded; before that, a toast
                // says there is nothing to deliver.
                if (deliveryTypes.size() > 0) {
                    if (deliveryAdapter != null) {
                        deliveryAdapter.notifyDataSetChanged();
                    }
                    showDeliveryDialog();
                } else {
                    AppUtils.showToast(getString(R.string.text_no_items_to_deliver), DegdegActivity.this);
                }

                break;
            case R.id.llPoints:
            case R.id.llresents:
                openDestinationSelection();
                break;
            case R.id.btnPay:
                // The recipient form is validated first; a free delivery posts at once, otherwise
                // the PIN dialog collects the payment choice and posts from its Yes button.
                if (validateReceiver()) {
                    Log.d("hasDelovery", "" + isDeliveryFree);
                    if (isDeliveryFree) {
                        createOrder(3);
                    } else {
                        showPinDialog();
                    }
                } else {
                    AppUtils.showToast(errorMessage, DegdegActivity.this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Order matters here: views are bound before listeners are set, and mapView.onCreate runs
     * before getMapAsync as MapView requires. Destination selection starts right away, and its
     * result arrives later through onActivityResult, after deliveryTypes has been created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_degdeg);
        initToolbar();
        setBackButtonVisible(true);
        initViews();
        setClickListeners();
        paymentOptionList = new ArrayList<>();
        paymentOptions = new ArrayList<>();
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        openDestinationSelection();
        fileHelper = new FileHelper(this);
        loadPaymentOptions();
        deliveryTypes = new ArrayList<>();
        edRecipientNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Numbers starting with 0 allow one more digit
                if (!s.toString().startsWith("0")) {
                    // Example: "612" limits the field to 9 characters and "0612" to 10, so either
                    // form fits the 9 to 10 range validateReceiver accepts.
                    edRecipientNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
                } else {
                    edRecipientNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Replaces the listener from setClickListeners. The recipient section opens only after
        // validateSender passes; opening it hides the sender section and shows the payment area,
        // and a second tap reverses that.
        ivRecipientToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateSender()) {
                    if (layoutRecipientBody.getVisibility() == View.GONE) {
                        layoutSenderBody.setVisibility(View.GONE);
                        llPaymentOptions.setVisibility(View.VISIBLE);
                        layoutRecipientBody.setVisibility(View.VISIBLE);
                    } else {
                        layoutSenderBody.setVisibility(View.VISIBLE);
                        llPaymentOptions.setVisibility(View.GONE);
                        layoutRecipientBody.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Toggles only the sender section, without validation and without touching the recipient
        // or payment sections.
        ivSenderToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layoutSenderBody.getVisibility() == View.VISIBLE) {
                    layoutSenderBody.setVisibility(View.GONE);

                } else {
                    layoutSenderBody.setVisibility(View.VISIBLE);

                }
            }
        });

    }

    /**
     * MapView must receive the host's lifecycle calls: it is torn down before the activity on
     * destroy and paused after it on pause.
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

    /**
     * A granted result for the camera code retries openCamera and one for the gallery code retries
     * the picker; a denial or an empty result does nothing.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_OPEN_GALLERY) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                pickImageFromGallery();
        } else if (requestCode == REQUEST_CODE_OPEN_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                openCamera();

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * The map saves its state into the same bundle before the activity writes its own state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Maps the loading flag onto the shared progress view; setProgressVisible below does the same.
     */
    @Override
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            showProgressView();
        } else {
            hideProgressView();
        }
    }

    /**
     * Receives string results: empty results are dropped, request code 1 is handled as an order
     * response, and other codes are ignored.
     */
    @Override
    public void onResponse(String result, int reqCode) {
        if (TextUtils.isEmpty(result)) return;
        switch (reqCode) {
            case 1:
                AppLog.log("CREATDEDEGDEG", result);
                handlePaymentResponse(result, reqCode);
                break;
        }
    }

    @Override
    public void setProgressVisible(boolean isLoading) {
        if (isLoading) {
            showProgressView();
        } else {
            hideProgressView();
        }
    }

    /**
     * Fetches payment options with an empty JSON body and appends them to paymentOptions; the list
     * is not cleared first. A failure is only logged, leaving the list as it was, which with no
     * earlier load means the PIN dialog has no default option.
     */
    public void loadPaymentOptions() {
        JSONObject jsonObject = new JSONObject();
        ApiInterface apiInterface = ApiClient2.getClient().create(ApiInterface.class);
        Call<InvoiceResponse> call = apiInterface.GetPaymentOptions(ApiClient2.makeJSONRequestBody(jsonObject));
        call.enqueue(new Callback<InvoiceResponse>() {
            @Override
            public void onResponse(Call<InvoiceResponse> call, Response<InvoiceResponse> response) {
                if (response.body() != null) {
                    paymentOptions.addAll(response.body().getPayment_options());
                }
            }

            @Override
            public void onFailure(Call<InvoiceResponse> call, Throwable t) {
                AppLog.handleException(HomeActivity.class.getName(), t);
            }
        });
    }

    /**
     * Adapter for the payment list dialog. It holds the caller's list, not a copy, and its clicks
     * write the picked option back into the activity's paymentId, paymentName, CurrentBooking and
     * PIN field visibility.
     */
    public class PaymentOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private DegdegActivity activity;
        private ArrayList<payment_options> payments;

        public PaymentOptionsAdapter(DegdegActivity context, ArrayList<payment_options> paymentOptions) {
            activity = context;
            payments = paymentOptions;
        }

        @Override
        public PaymentOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dailog_list, parent, false);
            return new PaymentOptionViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return payments.size();
        }

        /**
         * Sets the option name and checks the row when the option's selected flag is set; an
         * exception during binding is printed and the row keeps its inflated state.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {
                payment_options plan = payments.get(position);
                PaymentOptionViewHolder vh = (PaymentOptionViewHolder) holder;
                vh.checkedText.setText(plan.getName());
                if (plan.getSelected()) {
                    vh.checkedText.setChecked(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected class PaymentOptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            CheckedTextView checkedText;
            LinearLayout llItem;

            public PaymentOptionViewHolder(View itemView) {
                super(itemView);
                checkedText = itemView.findViewById(R.id.tvDialogItem);
                llItem = itemView.findViewById(R.id.llDailogItem);
                llItem.setOnClickListener(this);
            }

            /**
             * getBindingAdapterPosition gives the row's current position in this adapter, so the
             * flag, id and name all come from the same option.
             */
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.llDailogItem) {
                    int position = getBindingAdapterPosition();
                    for (int i = 0; i < payments.size(); i++)
                        payments.get(i).setSelected(false);
                    payments.get(position).setSelected(true);
                    paymentId = payments.get(position).getId();
                    CurrentBooking.getInstance().setPaymentId(paymentId);
                    paymentName = payments.get(position).getName();
                    etPaymentType.setText(paymentName);
                    // USSD payments need no PIN
                    if (payments.get(position).getIs_ussd() == 1) tilPin.setVisibility(View.GONE);
                    else tilPin.setVisibility(View.VISIBLE);
                    if (listDialog != null && listDialog.isShowing()) listDialog.dismiss();
                    notifyDataSetChanged();
                }
            }
        }
    }


}
