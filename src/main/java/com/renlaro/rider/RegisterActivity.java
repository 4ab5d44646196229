/*
 * Runs the rider's phone-number screen, which signs a user in or registers a new one by switching
 * a single layout between three steps: number entry, code entry, and a form that asks for the name
 * first and the email second. Clicks and server replies move it from step to step: requestOtp,
 * then handleVerificationResponse, then verifyOtp (fed by typed or SMS codes), then
 * handleOtpCheckResponse, which either signs in or opens the form whose submission registers the
 * user. Replies reach onResponse, which routes them by the integer code each request was created
 * with. The country and dialing code come from the mobile network, from a reverse-geocoded device
 * location or from the picker, and are kept in fields that later requests read. Receivers and the
 * location client are attached and released in paired lifecycle callbacks.
 */
package com.renlaro.rider;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renlaro.rider.components.ConfirmDialog;
import com.renlaro.rider.components.MyFontButton;
import com.renlaro.rider.components.MyFontEdittextView;
import com.renlaro.rider.components.MyFontTextView;
import com.renlaro.rider.components.NameDialog;
import com.renlaro.rider.components.OtpView;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import com.renlaro.rider.AdminApprovedReceiver.ApprovalListener;
import com.renlaro.rider.ConnectivityReceiver.ConnectivityListener;

import session.Country;

import network.ApiFormRequest;
import network.ApiRequest;

import sms.SmsBroadcastReceiver;

import util.AppLog;
import util.AppUtils;
import util.CountryPicker;
import util.LocationHelper;
import session.SessionManager;

/**
 * <h1>RegisterActivity</h1>
 * this class register users details and user mobile
 * <p>
 */
public class RegisterActivity extends BaseActivity implements ConnectivityListener,
        LocationHelper.ApiCallback, TextView.OnEditorActionListener, ApprovalListener, OtpView.OnOtpCompletionListener, SmsBroadcastReceiver.SmsListener {

    /**
     * Registered in onStart for both the connectivity and location-provider broadcasts and
     * unregistered once in onStop.
     */
    public ConnectivityReceiver connectivityReceiver;
    /**
     * Views
     */
    public MyFontEdittextView firstNameInput, middleNameInput, lastNameInput, emailInput;
    /**
     * Holds the local number, which may start with 0; every request strips one leading 0 before
     * sending, and several methods read charAt(0), so they expect the field to be non-empty.
     */
    public EditText contactNumberInput;
    /**
     * To get details or location from google map
     */
    private Location lastLocation;
    private MyFontButton nextButton;
    private MyFontTextView termsText, resendCodeText, troubleText, resendSecondsText, requestAgainText;
    private MyFontTextView codeSentText, phoneVerifyText;
    private LinearLayout phoneNoLayout, registerLayout, loginLayout, otpLayout, firstNameLayout, lastNameLayout, emailLayout;
    private ImageView sendOtpButton;
    private OtpView otpView;
    private SmsBroadcastReceiver smsReceiver;
    private TextView loginTypeText, countryCodeText;
    private ImageView countryFlagView, chooseFlagView, otpLogo;

    private Uri picUri;
    /**
     * To get current location
     */
    private LocationHelper locationClient;
    /**
     * To get details from google map
     */
    private String cityName, countryName;
    private String socialUniqueId;
    private String pictureData = "";
    private String sessionToken = "";
    /**
     * Never reassigned in the code shown, so sendRegistration always receives "manual" through
     * submitRegistration.
     */
    private String loginType = "manual";
    private String mobileNumber;
    /**
     * Starts empty; onConnected geocodes the device location only while it is still empty, so a
     * country found from the network or picked by hand is not overwritten.
     */
    private String countryIsdCode = "";
    private String pendingMessage = "";
    private String pendingNumber = null;
    /**
     * Set when the verification reply reports no success in sign-up mode; handleOtpCheckResponse
     * then signs in instead of opening the registration form.
     */
    private boolean isExistingUser = false;
    private boolean isCodeResent = false;
    /**
     * Once an SMS code has been verified this stays true until "request again" resets it, and the
     * delayed check in onOtpCompleted skips typed codes meanwhile.
     */
    private boolean isOtpReceivedBySms = false;
    /**
     * After the first successful verification request the send button no longer sends; the
     * request-again link calls requestOtp directly and bypasses this flag.
     */
    private boolean isOtpRequested = false;
    /**
     * Chooses whether a verified number goes through code entry or straight to the form; read from
     * the session here and re-read when the settings reply arrives.
     */
    private boolean isSignUpMode;
    /**
     * Flag to check if there are unsaved changes
     * true if there are unsaved
     * false if there are no unsaved changes
     */
    private boolean hasUnsavedChanges;

    /**
     * To check min Phone number length
     */
    private int minPhoneLength = 9;
    /**
     * Together with minPhoneLength this gives an accepted length of 9 to 10 characters, which
     * matches the input filters: 9 without a leading 0 and 10 with one.
     */
    private int maxPhoneLength = 10;
    private Dialog progressDialog;
    private NameDialog nameDialog;

    /**
     * Set up views, listeners and the mobile number step
     *
     * @param savedInstanceState saves the previous state instance
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        isSignUpMode = SessionManager.isSignUpEnabled();

        /**
         * Initialize locationClient
         */
        locationClient = new LocationHelper(this);
        // The callback must be set before onStart calls connect, so that onConnected,
        // onConnectionSuspended and onConnectionFailed reach this activity.
        locationClient.setLocationCallback(this);
        /**
         * Set all Views and listeners
         */
        countryFlagView = findViewById(R.id.ivCountryFlag);
        countryFlagView.setOnClickListener(this);
        otpLogo = findViewById(R.id.ivOtpLogo);
        // The alternate brand only swaps the logo shown on the code-entry step.
        if (AppUtils.isAlternateBrand()) {
            otpLogo.setImageResource(R.mipmap.ic_launcher_feres);
        }
        chooseFlagView = findViewById(R.id.ivChooseflag);
        chooseFlagView.setOnClickListener(this);
        firstNameInput = findViewById(R.id.etFirstName);
        middleNameInput = findViewById(R.id.etMiddleName);
        lastNameInput = findViewById(R.id.etLastName);
        emailInput = findViewById(R.id.etEmail);
        contactNumberInput = findViewById(R.id.etContactNumber);
        connectivityReceiver = new ConnectivityReceiver();
        resendCodeText = findViewById(R.id.resned_code);
        troubleText = findViewById(R.id.habvingtrouble);
        requestAgainText = findViewById(R.id.reuestAgain);
        requestAgainText.setOnClickListener(this);
        resendSecondsText = findViewById(R.id.resend_seconds);
        nextButton = findViewById(R.id.bntGoTollfinshRegister);
        nextButton.setOnClickListener(this);
        lastNameLayout = findViewById(R.id.llLasttName);
        firstNameLayout = findViewById(R.id.llRFirstName);
        emailLayout = findViewById(R.id.llREmail);
        countryCodeText = findViewById(R.id.tvCountryCode);
        countryCodeText.setOnClickListener(this);
        otpLayout = findViewById(R.id.llOtp);
        otpView = findViewById(R.id.otp_view);
        otpView.setOtpCompletionListener(this);
        loginTypeText = findViewById(R.id.tvLoginType);
        phoneNoLayout = findViewById(R.id.llPhoneNo);
        registerLayout = findViewById(R.id.llregister);
        loginLayout = findViewById(R.id.llLogin);
        sendOtpButton = findViewById(R.id.ivSendOtp);
        sendOtpButton.setOnClickListener(this);
        phoneVerifyText = findViewById(R.id.tvPhoneNumberVerify);
        codeSentText = findViewById(R.id.textcodesent);

        /**
         * Set font for all text
         */
        Typeface tfBold = Typeface.createFromAsset(getAssets(), "fonts/openSans_bold.ttf");
        Typeface tfRegular = Typeface.createFromAsset(getAssets(), "fonts/openSans_regular.ttf");
        phoneVerifyText.setTypeface(tfRegular);
        codeSentText.setTypeface(tfRegular);
        resendCodeText.setTypeface(tfRegular);
        troubleText.setTypeface(tfRegular);
        requestAgainText.setTypeface(tfRegular);
        resendSecondsText.setTypeface(tfBold);

        /**
         * Entry point: show mobile number input layout
         */
        loginTypeText.setText(getResources().getString(R.string.text_enter_mobile_number));
        phoneNoLayout.setVisibility(View.VISIBLE);
        sendOtpButton.setVisibility(View.VISIBLE);
        registerLayout.setVisibility(View.GONE);
        otpLayout.setVisibility(View.GONE);

        /**
         * Detect country from the mobile network
         */
        detectCountryFromNetwork();

        /**
         * Retrieve SMS code
         */
        startSmsListener();
        // Built here but registered only in onResume and unregistered in onPause, so SMS codes are
        // delivered to onSmsReceived only while the screen is in the foreground.
        smsReceiver = new SmsBroadcastReceiver(this, "");

        contactNumberInput.requestFocus();
        // The length filter is replaced on every change, based on the first character.
        // "0912345678" may grow to 10 characters, while "912345678" is capped at 9, matching the
        // range validatePhoneNumber checks.
        contactNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                /**
                 * Restrict input based on first digit
                 */
                if (!s.toString().startsWith("0")) {
                    contactNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
                } else {
                    contactNumberInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        termsText = findViewById(R.id.tvTerms);

        /**
         * Text with hyperlinks
         */
        String rawText = getResources().getString(R.string.text_terms_and_policy);
        String termsLink = getResources().getString(R.string.title_terms_condition);
        String privacyLink = getResources().getString(R.string.title_privacy_policy);

        // The two link titles are first inserted into the placeholder sentence; Linkify below then
        // finds those same titles in the shown text.
        termsText.setText(String.format(rawText, termsLink, privacyLink));
        termsText.setMovementMethod(LinkMovementMethod.getInstance());

        // Each title is compiled as a pattern, and Linkify turns its matches into links whose URI
        // is the given scheme followed by the matched text. The movement method set above makes
        // these links clickable.
        Pattern termsPattern = Pattern.compile(termsLink);
        Linkify.addLinks(termsText, termsPattern, "terms:");

        Pattern privacyPattern = Pattern.compile(privacyLink);
        Linkify.addLinks(termsText, privacyPattern, "privacy:");

        // The settings reply brings the sign-up mode; a signed-in user is not asked for the number
        // again: the reply asks for a real name or goes home.
        requestSettings();

    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        // Only the done key on the last-name field is handled. It scrolls the terms into view and
        // moves to the number field; any other action returns false so the default handling runs.
        if (view.getId() == R.id.etLastName && actionId == EditorInfo.IME_ACTION_DONE) {
            /**
             * Scroll the terms text into view
             */
            termsText.getParent().requestChildFocus(termsText, termsText);
            /**
             * Move focus to the contact number field
             */
            contactNumberInput.requestFocus();
            return true;
        }
        return false;
    }

    /**
     * Start listening for SMS code
     */
    private void startSmsListener() {
        // Starts the SMS Retriever; a matching message later arrives as the SMS_RETRIEVED_ACTION
        // broadcast that smsReceiver filters in onResume. Both listeners below only log, so a
        // failed start is silent and the code can still be typed.
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                /**
                 * Successfully started retriever, expect broadcast intent
                 */
                AppLog.log("startSMSListener", "Success");
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                /**
                 * Failed to start retriever
                 */
                AppLog.log("startSMSListener", "Failure");
            }
        });
    }

    /**
     * This is used to send registered request to server
     */
    private void sendRegistration(String loginBy) {
        // Sends the registration form. Names are trimmed but the email is not, phone drops one
        // leading 0, and "number" carries mobileNumber, which verifyOtp set to the verified code.
        // The progress dialog appears before the request, and the reply returns as code 2 to
        // handleRegisterResponse.
        AppLog.log("Registration", "Register valid");
        HashMap<String, String> postDataParams = new HashMap<>();

        try {
            postDataParams.put("first_name", firstNameInput.getText().toString().trim());
            postDataParams.put("last_name", lastNameInput.getText().toString().trim());
            postDataParams.put("number", mobileNumber);
            postDataParams.put("social_unique_id", "");
            postDataParams.put("email", emailInput.getText().toString());
            // charAt(0) throws on an empty number field; the catch below then logs the exception,
            // and neither the dialog nor the request is made.
            if (TextUtils.equals(String.valueOf(contactNumberInput.getText().toString().charAt(0)), "0")) {
                postDataParams.put("phone", contactNumberInput.getText().toString().
                        substring(1));
            } else {
                postDataParams.put("phone", contactNumberInput.getText().toString());
            }
            postDataParams.put("device_type", "android");
            postDataParams.put("device_token", SessionManager.getDeviceToken());
            postDataParams.put("zipcode", "");
            postDataParams.put("address", "");
            postDataParams.put("country_phone_code", countryCodeText.getText().toString());
            postDataParams.put("device_timezone", AppUtils.getDeviceTimezone());
            postDataParams.put("city", "");
            postDataParams.put("country", countryName);
            postDataParams.put("login_by", loginBy);
            postDataParams.put("pictureData", pictureData);
            postDataParams.put("app_version", getAppVersion());
            postDataParams.put("device_id", getDeviceUniqueId());
            AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_waiting_for_registering), false, null);
            new ApiFormRequest(this, "https://api.example/userregister", postDataParams, 2, this, null);
        } catch (Exception e) {
            AppLog.handleException("RegisterActivity", e);
        }
    }


    /**
     * Start the 20-second countdown
     */
    private void startResendTimer() {
        // Counts 20 seconds in one-second ticks. Each tick hides the request-again and trouble
        // texts and shows the remaining whole seconds: 15400 ms left shows 15. onFinish swaps the
        // visibilities back so the code can be requested again.
        new CountDownTimer(20000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                requestAgainText.setVisibility(View.GONE);
                troubleText.setVisibility(View.GONE);

                resendCodeText.setVisibility(View.VISIBLE);
                resendSecondsText.setVisibility(View.VISIBLE);

                long secondsRemaining = millisUntilFinished / 1000;
                resendSecondsText.setText(String.valueOf(secondsRemaining));

                resendSecondsText.setEnabled(false);
                resendSecondsText.setClickable(false);
            }

            @Override
            public void onFinish() {
                requestAgainText.setVisibility(View.VISIBLE);
                troubleText.setVisibility(View.VISIBLE);

                resendCodeText.setVisibility(View.GONE);
                resendSecondsText.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * To get a service response of google map
     *
     * @param response Response of google map
     */
    private void handleGeocodeResponse(String response) {

        // Handles the HTTP geocode reply (code 91). A non-empty formatted_address lets the country
        // select the flag and dialing code. If the key is missing, get returns null, toString
        // throws, and the RuntimeException catch logs it.
        try {

            /**
             * To get details from google service
             */
            HashMap cityMap = AddressParser.parseGeocode(response);
            if (cityMap != null) {
                if (!cityMap.get("formatted_address").toString().isEmpty()) {
                    countryName = String.valueOf(cityMap.get("country"));
                    cityName = String.valueOf(cityMap.get("locality"));
                    selectCountryByName(countryName);
                    AppUtils.removeProgressDialog();
                } else {
                    AppUtils.showToast("Can't get location please give valid location.", this);
                }
            } else if (AppUtils.isAlternateBrand()) {
                selectCountryByName("Ethiopia");
            }

        } catch (RuntimeException e) {

            /**
             * Print logs if RuntimeException occurs
             */
            AppLog.handleException("MapFragment", e);
        }
    }

    /**
     * Sign in using the phone number.
     *
     * @param loginBy login type
     */
    private void signInWithPhone(String loginBy) {

        // Builds a request only for "manual"; any other login type sends nothing. The reply comes
        // back as code 3 to handleLoginResponse.
        AppLog.log("SignInActivity", "SingIn valid");
        JSONObject postDataParams = new JSONObject();

        if (loginBy.equalsIgnoreCase("manual")) {
            try {
                if (TextUtils.equals(String.valueOf(contactNumberInput.getText().toString().charAt(0)), "0")) {
                    postDataParams.accumulate("phone", contactNumberInput.getText().toString().
                            substring(1));
                } else {
                    postDataParams.accumulate("phone", contactNumberInput.getText().toString());
                }
                postDataParams.accumulate("device_type", "android");
                postDataParams.accumulate("device_token", SessionManager.getDeviceToken());
                postDataParams.accumulate("login_by", loginBy);
                postDataParams.accumulate("number", mobileNumber);
                postDataParams.accumulate("app_version", getAppVersion());
                postDataParams.accumulate("device_id", getDeviceUniqueId());
                // Sign-in sends the stored countryIsdCode, while sendRegistration sends the text
                // shown in countryCodeText; every setter shown writes the same phone code to both.
                postDataParams.accumulate("country_phone_code", countryIsdCode);
                AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_waiting_for_sing_in), false, null);
                new ApiRequest(this, "https://api.example/userslogin", postDataParams, 3, this, "POST");
            } catch (JSONException e) {
                AppLog.handleException("SignInActivity", e);
            }
        }
    }

    /**
     * Update rider profile details
     */
    private void updateProfile(String firstName, String Email) {
        // Sends the name-dialog values with an empty last name. Phone, user id, dialing code and
        // token come from the session, and the reply returns as code 12 to
        // handleUpdateProfileResponse.
        HashMap<String, String> postDataParams = new HashMap<>();
        try {
            postDataParams.put("first_name", firstName);
            postDataParams.put("last_name", "");
            postDataParams.put("email", Email);
            postDataParams.put("phone", SessionManager.getPhone());
            postDataParams.put("user_id", SessionManager.getUserId());
            postDataParams.put("pictureData", pictureData);
            postDataParams.put("country_phone_code", SessionManager.getCountryPhoneCode());
            postDataParams.put("token", SessionManager.getSessionToken());
            new ApiFormRequest(this, "https://api.example/userupdate", postDataParams, 12, this, null);
            AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_waiting_for_update_profile), false, null);
        } catch (Exception e) {
            AppLog.handleException("ProfileActivity", e);
        }
    }

    /**
     * This is used to validate all most all fields
     *
     * @return boolean True or False
     */
    private boolean validateRegistrationForm() {
        // Checks run in order and stop at the first failure, so only one toast shows. A
        // whitespace-only first name is cleared, a full name equal to the placeholder user string
        // is rejected, and the email is checked only when not empty.
        String errorMsg = null;

        if (TextUtils.isEmpty(firstNameInput.getText().toString().trim())) {
            if (firstNameInput.getText().toString().length() > 0) {
                firstNameInput.getText().clear();
            }
            errorMsg = getString(R.string.msg_enter_name);
            firstNameInput.requestFocus();
        } else if (TextUtils.isEmpty(lastNameInput.getText().toString().trim())) {
            errorMsg = getString(R.string.msg_enter_lname);
            lastNameInput.requestFocus();
        } else if (TextUtils.equals(firstNameInput.getText().toString().trim() + " " +
                        lastNameInput.getText().toString().trim(),
                getResources().getString(R.string.feres_user))) {
            errorMsg = getString(R.string.msg_name_not_same_to_feres_user);
            firstNameInput.requestFocus();
        } else if (!emailInput.getText().toString().isEmpty() && !AppUtils.
                isValidEmail(emailInput.getText().toString().trim())) {
            errorMsg = getString(R.string.msg_enter_valid_email);
            emailInput.requestFocus();
        }

        if (errorMsg != null) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Verify OTP
     *
     * @param otp code
     */
    private void verifyOtp(String otp, String Phone, String isdCode) {
        // Stores the code in mobileNumber, which later sign-in and registration requests send as
        // "number". The phone and dialing code are passed in already stripped, and the reply
        // returns as code 333.
        mobileNumber = otp;
        JSONObject postDataParams = new JSONObject();
        try {
            postDataParams.accumulate("phone", Phone);
            postDataParams.accumulate("country_phone_code", isdCode);
            postDataParams.accumulate("otp", otp);
            postDataParams.accumulate("type", 1);
            new ApiRequest(this, "https://api.example/check_user_otp", postDataParams, 333, this, "POST");
            AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
        } catch (JSONException e) {
            AppLog.handleException("SignInActivity", e);
        }
    }

    /**
     * Geocode to get formatted address
     *
     * @param latLng latitude, longitude
     */
    private void reverseGeocodeLocation(LatLng latLng) {
        try {
            // Builds the "lat,lng" query with the key parameter appended from the session. The GET
            // carries no body and shows no dialog, which is why onResponse skips dialog removal
            // for code 91 on empty replies.
            String latCommaLng = latLng.latitude + "," + latLng.longitude + "&key=";
            final String GEOCODE_URL = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latCommaLng
                    + SessionManager.getGoogleApiKey();
            new ApiRequest(this, GEOCODE_URL, null, 91, this, "GET");
        } catch (Exception e) {
            Log.d("DESTINATIONNOTSET", "" + e.getMessage());
        }
    }

    /**
     * Request get_setting_detail
     */
    private void requestSettings() {
        // Sends the session user id and token; no progress dialog is shown for this request.
        JSONObject postDataParams = new JSONObject();
        try {
            postDataParams.accumulate("user_id", SessionManager.getUserId());
            postDataParams.accumulate("token", SessionManager.getSessionToken());
            // Response code 40 routes the answer to handleSettingsResponse.
            new ApiRequest(this, "https://api.example/get_setting_detail", postDataParams, 40, this, "POST");
        } catch (JSONException e) {
            AppLog.handleException("RegisterActivity", e);
        }
    }

    /**
     * Request OTP
     */
    private void requestOtp() {

        // Sends the number without one leading 0 plus the dialing code; type 1 matches the check
        // request in verifyOtp. The reply comes back as code 401 to handleVerificationResponse.
        JSONObject postDataParams = new JSONObject();
        try {
            /**
             * Put mobile number and type to get OTP
             */
            if (TextUtils.equals(String.valueOf(contactNumberInput.getText().toString().charAt(0)), "0")) {
                postDataParams.accumulate("phone", contactNumberInput.getText().toString().substring(1));
            } else {
                postDataParams.accumulate("phone", contactNumberInput.getText().toString());
            }
            postDataParams.accumulate("country_phone_code", countryIsdCode);
            postDataParams.accumulate("type", 1);
            new ApiRequest(this, "https://api.example/verification", postDataParams, 401, this, "POST");
            AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
        } catch (JSONException e) {
            AppLog.handleException("SignInActivity", e);
        }
    }

    /**
     * Request location permission, or connect the location client when it is granted
     */
    private void requestLocationPermission() {
        // Asks only when neither coarse nor fine location is granted, since either one is enough
        // to connect. Request code 2 is matched again in onRequestPermissionsResult and
        // onActivityResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,}, 2);
        } else {
            locationClient.connect();
        }
    }

    /**
     * Submit registration form
     */
    private void submitRegistration() {
        // socialUniqueId is cleared, but sendRegistration always sends an empty social_unique_id
        // of its own.
        if (validateRegistrationForm()) {
            socialUniqueId = "";
            sendRegistration(loginType);
        }
    }

    /**
     * Hide keyboard helper
     */
    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Dispose progress dialog safely
     */
    private void dismissProgressDialog() {
        // The field is nulled after dismissing, so a second call does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Dispose name dialog safely
     */
    private void dismissNameDialog() {
        if (nameDialog != null && nameDialog.isShowing()) {
            nameDialog.dismiss();
            nameDialog = null;
        }
    }

    /**
     * Handle the check_user_otp response
     */
    private void handleOtpCheckResponse(String response) {
        try {
            // The dialog is removed before parsing. A correct code either signs an existing user
            // in, or opens the first form step with the email hidden and the button labeled
            // text_next, which onClick uses as its step marker. A wrong code clears the entry for
            // a retry.
            AppUtils.removeProgressDialog();
            JSONObject object = new JSONObject(response);
            if (object.getBoolean("success")) {
                if (isExistingUser) {
                    signInWithPhone("manual");
                } else {
                    otpLayout.setVisibility(View.GONE);
                    registerLayout.setVisibility(View.VISIBLE);
                    emailLayout.setVisibility(View.GONE);
                    nextButton.setText(getResources().getString(R.string.text_next));
                    firstNameInput.requestFocus();
                    hasUnsavedChanges = true;
                    sendOtpButton.setVisibility(View.GONE);
                }
            } else {
                AppUtils.showToast(getResources().getString(R.string.msg_otp_wrong), this);
                otpView.setText("");
            }
        } catch (JSONException e) {
            AppLog.handleException("CHECK_USER_OTP", e);
        }
    }

    /**
     * Select country from list by “name” string
     */
    private void selectCountryByName(String countryName) {
        // Compares names by uppercasing both, and the first match wins. The canonical list name is
        // stored in the field, which the parameter shadows. The number is cleared because its
        // valid form depends on the country. With no match, nothing changes.
        for (Country country : Country.getCountryList()) {
            if (country.getName().toUpperCase()
                    .equals(countryName.toUpperCase().toString())) {
                countryIsdCode = country.getPhoneCode();
                RegisterActivity.this.countryName = country.getName();
                countryCodeText.setText(country.getPhoneCode());
                contactNumberInput.getText().clear();
                countryFlagView.setImageResource(country.getFlagResource());
                AppLog.log("MYCOUNTRY", country.getName());
                break;
            }
        }
    }

    /**
     * Handle login_res
     */
    private void handleLoginResponse(String response, int responseType) {
        // AddressParser.isSuccess decides the outcome. On success the keyboard is hidden, the
        // language code is set to "ar" for one specific stored dialing code, and the user goes
        // home; on failure only the dialog is removed.
        if (AddressParser.isSuccess(response, responseType)) {
            AppUtils.removeProgressDialog();
            hideKeyboard();
            if (SessionManager.getCountryPhoneCode().equals("+249")) {
                SessionManager.setLanguageCode("ar");
            }
            goToHomeActivity(this);
        } else {
            AppUtils.removeProgressDialog();
            AppLog.log("RegisterActivity", "LogIn Failed");
        }
    }

    /**
     * Handle register_res
     */
    private void handleRegisterResponse(String response, int responseType) {
        // On success the user is marked logged in, and the referral screen opens as a new task
        // that clears the back stack, so Back cannot return here.
        if (AddressParser.isSuccess(response, responseType)) {
            AppUtils.removeProgressDialog();
            dismissProgressDialog();
            SessionManager.setLoggedIn(true);
            if (SessionManager.getCountryPhoneCode().equals("+249")) {
                SessionManager.setLanguageCode("ar");
            }
            startActivity(new Intent(this, ReferralEnterActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        } else {
            AppUtils.removeProgressDialog();
        }
    }

    /**
     * Handle update_profile_res
     */
    private void handleUpdateProfileResponse(String response, int responseType) {
        // The name dialog is closed only after the server accepts the update; on failure it stays
        // open for another try.
        if (AddressParser.isSuccess(response, responseType)) {
            AppUtils.removeProgressDialog();
            dismissNameDialog();
            goToMainActivity();
            finish();
        } else {
            AppUtils.removeProgressDialog();
        }
    }

    /**
     * Detect and set country from mobile operator network
     */
    private void detectCountryFromNetwork() {
        // The network ISO code is usually lower case, so both sides are uppercased: "us" matches
        // "US". Without a network the code is empty and the loop is skipped, leaving
        // countryIsdCode empty for location-based detection in onConnected.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = tm.getNetworkCountryIso();
        if (!TextUtils.isEmpty(countryCode)) {
            for (Country country : Country.getCountryList()) {
                if (country.getIsoCode().toUpperCase().equals(countryCode.toUpperCase().toString())) {
                    countryIsdCode = country.getPhoneCode();
                    countryName = country.getName();
                    countryCodeText.setText(country.getPhoneCode());
                    contactNumberInput.getText().clear();
                    countryFlagView.setImageResource(country.getFlagResource());
                    AppLog.log("MYCOUNTRY_1", country.getName());
                    break;
                }
            }
        }
    }

    /**
     * Handle verification / verification_res
     */
    private void handleVerificationResponse(String response) {
        // Four outcomes. Success in sign-up mode shows code entry for a new user. Failure in
        // sign-up mode shows code entry and marks an existing user. Success without sign-up mode
        // skips the code and opens the form. Failure without sign-up mode signs in at once, and
        // that request shows its own dialog.
        try {
            JSONObject object = new JSONObject(response);
            if (object.getBoolean("success")) {
                AppUtils.removeProgressDialog();
                if (isSignUpMode) {
                    startResendTimer();
                    isOtpRequested = true;
                    otpLayout.setVisibility(View.VISIBLE);
                    otpView.requestFocus();
                    loginTypeText.setVisibility(View.GONE);
                    phoneNoLayout.setVisibility(View.VISIBLE);
                    sendOtpButton.setVisibility(View.GONE);
                    registerLayout.setVisibility(View.GONE);
                    loginLayout.setVisibility(View.GONE);
                } else {
                    otpLayout.setVisibility(View.GONE);
                    sendOtpButton.setVisibility(View.GONE);
                    loginTypeText.setVisibility(View.GONE);
                    phoneNoLayout.setVisibility(View.GONE);
                    registerLayout.setVisibility(View.VISIBLE);
                    firstNameInput.requestFocus();
                    loginLayout.setVisibility(View.GONE);
                    emailLayout.setVisibility(View.GONE);
                    nextButton.setText(getResources().getString(R.string.text_next));
                }
            } else if (isSignUpMode) {
                isExistingUser = true;
                AppUtils.removeProgressDialog();
                startResendTimer();
                isOtpRequested = true;
                otpLayout.setVisibility(View.VISIBLE);
                otpView.requestFocus();
                loginTypeText.setVisibility(View.GONE);
                phoneNoLayout.setVisibility(View.VISIBLE);
                sendOtpButton.setVisibility(View.GONE);
                registerLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.GONE);
            } else {
                signInWithPhone("manual");
            }
        } catch (JSONException e) {
            AppLog.handleException("RegisterActivity", e);
        }
    }

    /**
     * Show name dialog
     */
    private void showNameDialog() {
        // Validates the raw, untrimmed name and email. The name must be non-empty and differ from
        // the placeholder, and the email is checked only when given. Only valid input calls
        // updateProfile; the dialog stays open until the success reply closes it.
        nameDialog = new NameDialog(this,
                getResources().getString(R.string.text_add_your_details),
                getResources().getString(R.string.text_add),
                getResources().getString(R.string.text_name)) {
            @Override
            public void onAddClicked(EditText nameInput, EditText emailInput) {
                String errorMsg = null;
                if (TextUtils.isEmpty(nameInput.getText().toString())) {
                    errorMsg = RegisterActivity.this.getString(R.string.msg_enter_name);
                    Toast.makeText(RegisterActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    nameInput.requestFocus();
                } else if (TextUtils.equals(nameInput.getText().toString(),
                        RegisterActivity.this.getResources().getString(R.string.feres_user))) {
                    errorMsg = RegisterActivity.this.getString(R.string.msg_name_not_same_to_feres_user);
                    Toast.makeText(RegisterActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    nameInput.requestFocus();
                } else if (!emailInput.getText().toString().isEmpty() && !AppUtils.
                        isValidEmail(emailInput.getText().toString())) {
                    errorMsg = RegisterActivity.this.getString(R.string.msg_enter_valid_email);
                    Toast.makeText(RegisterActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    emailInput.requestFocus();
                }

                if (errorMsg == null) {
                    updateProfile(nameInput.getText().toString(), emailInput.getText().toString());
                }
            }
        };
        // Showing a dialog on a finishing activity can fail because its window is going away.
        if (!isFinishing()) {
            nameDialog.show();
        }
    }

    /**
     * Confirm discard changes dialog
     */
    private void confirmDiscardChanges() {
        // Yes clears the unsaved flag, returns to the previous screen and finishes; No only closes
        // the dialog.
        new ConfirmDialog(this,
                getResources().getString(R.string.msg_are_you_sure),
                getResources().getString(R.string.msg_not_save),
                getResources().getString(R.string.text_yes),
                getResources().getString(R.string.text_no),
                false) {
            @Override
            public void onNegativeClick() {
                dismiss();
            }

            @Override
            public void onPositiveClick() {
                dismiss();
                hasUnsavedChanges = false;
                goToPreviousActivity();
                finish();
            }
        }.show();
    }

    /**
     * Handle get_setting_detail callback
     */
    public void handleSettingsResponse(String response) {
        // The JSON is parsed first so that error_code can be read in the failure branch. A user
        // who is not logged in stays on the number step. A logged-in user whose stored full name
        // equals the placeholder gets the name dialog; any other goes to the main screen.
        try {
            JSONObject object = new JSONObject(response);
            if (AddressParser.isSettingsValid(response)) {
                isSignUpMode = SessionManager.isSignUpEnabled();
                // Not signed in: the number step stays.
                if (!SessionManager.isLoggedIn()) {
                    return;
                }
                /**
                 * Ask for a real name while the default placeholder name is set
                 */
                if (TextUtils.equals(SessionManager.getFirstName() + " " + SessionManager.getLastName(),
                        getString(R.string.feres_user))) {
                    otpLayout.setVisibility(View.GONE);
                    showNameDialog();
                } else {
                    goToMainActivity();
                }
            } else {
                AppUtils.showErrorToast(object.getString("error_code"), this);
            }
        } catch (JSONException e) {
            AppLog.handleException(RegisterActivity.class.getName(), e);
        }
    }

    /**
     * Connection change callback
     */
    @Override
    public void onConnectivityChanged(boolean connected) {
        // Shows or hides the base activity's no-internet dialog.
        if (connected) {
            hideInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    /**
     * Location enabled/disabled callback
     */
    @Override
    public void onLocationChanged(boolean enabled) {
        // Shows or hides the base activity's location dialog when providers change.
        if (enabled) {
            hideLocationDialog();
        } else {
            showLocationDialog();
        }
    }

    /**
     * OTP completion callback from view
     */
    @Override
    public void onOtpCompleted(String otpcode) {
        // Waits one second so that an SMS arriving along with the typed code can set
        // isOtpReceivedBySms first, letting just one verification go out. It reads otpView at run
        // time rather than the otpcode argument.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (!isOtpReceivedBySms) {
                    verifyOtp(otpView.getText().toString(), TextUtils.equals(String.
                            valueOf(contactNumberInput.getText().toString().charAt(0)), "0") ?
                            contactNumberInput.getText().toString().substring(1) :
                            contactNumberInput.getText().toString(), countryIsdCode);
                }
            }
        }, 1000);
    }

    /**
     * SMS received callback
     */
    @Override
    public void onSmsReceived(String message) {
        // The code is extracted from the message and verified with the number stripped of one
        // leading 0, the same way as typed codes.
        verifyOtp(SmsBroadcastReceiver.extractCode(message), TextUtils.equals(String.
                valueOf(contactNumberInput.getText().toString().charAt(0)), "0") ?
                contactNumberInput.getText().toString().substring(1) :
                contactNumberInput.getText().toString(), countryIsdCode);
        // Set after verifyOtp is called, so a pending onOtpCompleted runnable sees it; it stays
        // true until the code is requested again, and manual entries until then are not verified.
        isOtpReceivedBySms = true;
    }

    /**
     * Forward approval to the base activity
     */
    @Override
    public void onApproved() {
        handleApproved();
    }

    /**
     * Forward decline to the base activity
     */
    @Override
    public void onDeclined() {
        handleDeclined();
    }

    /**
     * Back navigation callback
     */
    @Override
    public void onBackNavigation() {
        onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Connects when request 2 got any grant, whether coarse or fine.
        if (requestCode == 2 && hasAnyGrant(grantResults)) {
            locationClient.connect();
        }
    }

    /**
     * An empty result array, as when the request is cancelled, returns false, so nothing connects.
     */
    private boolean hasAnyGrant(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Case 2 re-checks permissions and connects if they are granted. Case 1203 copies the
        // country extras; a null intent throws and is caught, and a missing flag gives resource 0.
        // Case 1994 fills the number from a Credential.
        switch (requestCode) {
            case 2:
                requestLocationPermission();
                break;

            case 1203:
                try {
                    countryIsdCode = data.getStringExtra("KEY_COUNTRY_ISD_CODE");
                    countryName = data.getStringExtra("KEY_COUNTRY_NAME");
                    countryCodeText.setText(data.getStringExtra("KEY_COUNTRY_ISD_CODE"));
                    countryFlagView.setImageResource(data. getIntExtra("KEY_COUNTRY_FLAG", 0));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                break;

            case 1994:
                if (resultCode == RESULT_OK) {
                    Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                    if (credential != null) {
                        String phoneNumber = credential.getId();
                        // Drops the first four characters of the credential id: "+123456789012"
                        // becomes "456789012".
                        String phone = phoneNumber.substring(4);
                        contactNumberInput.setText(phone);
                    }
                } else {
                    contactNumberInput.requestFocus();
                }
                break;

        }
    }

    /**
     * Step back from the email field, confirm leaving the form, or close the app
     */
    @Override
    public void onBackPressed() {
        // On the email step, Back returns to the name step. On the name step it asks before
        // discarding. Elsewhere it closes every activity in this task.
        if (registerLayout.getVisibility() == View.VISIBLE) {
            if (emailLayout.getVisibility() == View.VISIBLE) {
                lastNameLayout.setVisibility(View.VISIBLE);
                firstNameLayout.setVisibility(View.VISIBLE);
                nextButton.setText(getResources().getString(R.string.text_next));
                emailLayout.setVisibility(View.GONE);
            } else {
                confirmDiscardChanges();
            }
        } else {
            AppLog.log("MYBACK", "2");
            finishAffinity();
        }
    }

    /**
     * Handle clicks on the register button, country picker, send OTP and request again
     *
     * @param view clicked view
     */
    @Override
    public void onClick(View view) {
        // The register button's label acts as the step marker. text_next validates the names and
        // moves to the email step. Any other label submits the form, which runs validation again.
        switch (view.getId()) {
            case R.id.bntGoTollfinshRegister:
                if (nextButton.getText().toString().equals(getResources().getString(R.string.text_next))) {
                    if (validateRegistrationForm()) {
                        lastNameLayout.setVisibility(View.GONE);
                        firstNameLayout.setVisibility(View.GONE);
                        nextButton.setText(getResources().getString(R.string.done_text));
                        emailLayout.setVisibility(View.VISIBLE);
                        emailInput.requestFocus();
                        showSoftKeyboard(emailInput);
                    }
                    break;
                }
                submitRegistration();
                break;
            case R.id.ivChooseflag:
            case R.id.ivCountryFlag:
            case R.id.tvCountryCode:
                new CountryPicker(this).setTitle("").show();
                break;
            case R.id.ivSendOtp:
                // Sends only for a valid number that was not already sent. The label joins the
                // shown dialing code and the stripped number: "+1" and "0912345678" give "+1
                // 912345678".
                if (validatePhoneNumber() && !isOtpRequested) {
                    requestOtp();
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    String phone = TextUtils.equals(String.valueOf(contactNumberInput.getText().toString().charAt(0)),
                            "0") ? contactNumberInput.getText().toString().substring(1)
                            : contactNumberInput.getText().toString();
                    phoneVerifyText.setText(countryCodeText.getText().toString() + " " + phone);
                }
                break;
            case R.id.reuestAgain:
                // Resets the SMS flag so typed codes are verified again, requests a new code and
                // clears the entry; the countdown restarts when the verification reply succeeds.
                isOtpReceivedBySms = false;
                requestOtp();
                otpView.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * This callback is invoked when the Google Play services is connected then get location
     *
     * @param connectionHint interface for receiving callbacks when clients are disconnected
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        // Geocodes only when no country code is known yet. If the platform Geocoder is present, a
        // background task does the work; otherwise the HTTP geocode request is used, with its
        // reply arriving as code 91.
        AppLog.log("RegisterActivity", "GoogleApiClient is Connected Successfully");
        lastLocation = locationClient.getLastLocation();
        if (lastLocation != null) {
            if (TextUtils.isEmpty(countryIsdCode)) {
                if (Geocoder.isPresent()) {
                    new ReverseGeocodeTask().execute();
                } else {
                    reverseGeocodeLocation(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
                }
            }
        }
    }

    /**
     * This callback is invoked when the Google Play services is connection suspended
     *
     * @param cause is interface for receiving callbacks when clients are disconnected
     */
    @Override
    public void onConnectionSuspended(int cause) {
        AppLog.log("RegisterActivity", "GoogleApiClient is Connection Suspended ");
    }

    /**
     * This callback is invoked when the Google Play services is connection failed
     *
     * @param result is interface for receiving callbacks when client are failed to connect
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        AppLog.log("RegisterActivity", "GoogleApiClient is Failed to Connect ");
    }

    /**
     * Called when the location has changed.
     *
     * @param location the new location
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    /**
     * this function Dispatch onPause() to fragments
     */
    @Override
    protected void onPause() {
        // Pairs with the registration in onResume.
        super.onPause();
        /**
         * To unregister SMS receiver
         */
        unregisterReceiver(smsReceiver);
    }

    /**
     * Restore the picture uri saved before the activity was destroyed
     *
     * @param savedInstanceState saved state of the activity
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the picture uri saved in onSaveInstanceState.
        picUri = savedInstanceState.getParcelable("picUri");
    }

    /**
     * Register the SMS receiver and the listeners
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(smsReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION));
        setNetworkListener(this);
        registerApprovalListener(this);

    }

    /**
     * This is used to save the image picture uri when the activity is destroyed
     *
     * @param outState image save Instance
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("picUri", picUri);
        super.onSaveInstanceState(outState);
    }

    /**
     * this function Dispatch onStart() to fragments
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The same receiver is registered twice with different filters; the single unregister in
        // onStop removes both registrations.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(connectivityReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        // Runs on every start, and the location client it may connect is disconnected in onStop.
        requestLocationPermission();
    }

    /**
     * this function Dispatch onStop() to fragments
     */
    @Override
    protected void onStop() {
        super.onStop();
        locationClient.disconnect();
        unregisterReceiver(connectivityReceiver);
        AppLog.log("RegisterActivity", "GoogleApiClient is Disconnected");
    }

    /**
     * Below function to handle service response
     *
     * @param response     service response
     * @param responseCode Request code
     */
    @Override
    public void onResponse(String response, int responseCode) {

        // An empty or null response is dropped before dispatch, so no handler or error toast runs
        // for it; the progress dialog is removed unless the request showed none (40, 91).
        if (TextUtils.isEmpty(response)) { if (responseCode != 40 && responseCode != 91) AppUtils.removeProgressDialog(); return; }

        // Each case matches the code a request was created with: 2 register, 3 sign-in, 12 profile
        // update, 40 settings, 333 code check, 91 geocode, 401 verification. Other codes are
        // ignored.
        switch (responseCode) {
            case 2:
                AppLog.log("REGISTER_API", response);
                handleRegisterResponse(response, responseCode);
                break;
            case 3:
                AppLog.log("LOGIN_RES", response);
                handleLoginResponse(response, responseCode);
                break;
            case 12:
                AppLog.log("UP_DATE_PROFILE", response);
                handleUpdateProfileResponse(response, responseCode);
                break;
            case 40:
                AppLog.log("GET_SETTING_DETAIL", response);
                handleSettingsResponse(response);
                break;
            case 333:
                AppLog.log("CHECK_USER_OTP", response);
                handleOtpCheckResponse(response);
                break;
            case 91:
                AppLog.log("GEOCODE_APT_FOR_PICKUP_ADDRESS", response);
                handleGeocodeResponse(response);
                break;
            case 401:
                AppLog.log("VERIFICATION", response);
                handleVerificationResponse(response);
                break;

        }
    }

    /**
     * Validate mobile number fields
     *
     * @return boolean True or False
     */
    protected boolean validatePhoneNumber() {
        // The first check catches whitespace-only input. The length check counts a leading 0, so
        // "91234567" (8 characters) fails, while "912345678" and "0912345678" pass.
        String errorMsg = null;

        if (TextUtils.isEmpty(contactNumberInput.getText().toString().trim())) {
            errorMsg = getString(R.string.msg_enter_number);
            contactNumberInput.requestFocus();
        } else if (TextUtils.isEmpty(contactNumberInput.getText().toString())) {
            errorMsg = getString(R.string.msg_enter_number);
            contactNumberInput.requestFocus();
        } else if (!TextUtils.isEmpty(contactNumberInput.getText().toString())) {
            int length = contactNumberInput.getText().toString().length();
            if (length > maxPhoneLength || length < minPhoneLength) {
                errorMsg = getString(R.string.msg_enter_valid_number);
                contactNumberInput.requestFocus();
            }
        }

        if (errorMsg != null) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * ReverseGeocodeTask class to get city and country details from lat, long
     */
    protected class ReverseGeocodeTask extends AsyncTask<String, Void, Address> {

        @Override
        protected Address doInBackground(String... params) {
            // Uses a fixed US locale so names do not vary with the device language, and asks for
            // one result only. It reads lastLocation, which onConnected set before starting the
            // task.
            Geocoder geocoder = new Geocoder(RegisterActivity.this, Locale.US);
            try {
                List<Address> addressList = geocoder.getFromLocation(
                        lastLocation.getLatitude(), lastLocation.getLongitude(), 1);
                if (addressList != null && !addressList.isEmpty()) {
                    return addressList.get(0);
                }
            } catch (IOException e) {
                AppLog.handleException("RegisterActivity", e);
                // publishProgress only triggers onProgressUpdate, which does nothing beyond the
                // base call; the method then returns null.
                publishProgress();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Address address) {
            // Runs on the main thread, so selectCountryByName can update views. The city falls
            // back from locality to sub-admin area to admin area.
            if (address != null) {
                countryName = address.getCountryName();
                countryName = address.getCountryName();
                if (countryName != null) {
                    selectCountryByName(countryName);
                }
                if (address.getLocality() != null) {
                    cityName = address.getLocality();
                } else if (address.getSubAdminArea() != null) {
                    cityName = address.getSubAdminArea();
                } else {
                    cityName = address.getAdminArea();
                }
                AppLog.log("RegisterActivity", "countryName= " + countryName);
                AppLog.log("RegisterActivity", "cityName= " + cityName);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }
}
