package com.renlaro.rider;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.renlaro.rider.components.ConfirmDialog;
import com.renlaro.rider.components.LoadingDialog;
import com.renlaro.rider.components.PermissionDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

import fragments.BaseFragment;
import network.ApiRequest;
import recycler.ResponseListener;
import session.SessionManager;
import session.Trip;
import util.AppLog;
import util.AppUtils;

/**
 * The base of every ride, account, points and ebirr screen: the store, the toolbar, the loading
 * and notice dialogs, the network/GPS and admin-approval events, and the navigation the screens
 * share. Each hook has a default body, so a screen overrides only the ones it needs.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener,
        ConnectivityReceiver.ConnectivityListener, AdminApprovedReceiver.ApprovalListener {

    /** Request code of the location permission request and of the settings screen opened for it. */
    private static final int LOCATION_PERMISSION_CODE = 2;

    protected final String TAG = getClass().getSimpleName();

    /** The settings and user store. */
    public SessionManager session;

    /** The layout's toolbar ({@code R.id.appToolbar}), set by {@link #initToolbar()}. */
    public Toolbar toolbar;

    private ConnectivityReceiver.ConnectivityListener networkListener;
    private AdminApprovedReceiver.ApprovalListener approvalListener;
    private boolean connected = true;
    private ConnectivityReceiver connectivityReceiver;
    private AdminApprovedReceiver approvalReceiver;

    private LoadingDialog loadingDialog;
    private LoadingDialog progressDialog;
    private Dialog internetDialog;
    private Dialog locationDialog;
    private Dialog permissionDialog;
    private Dialog noticeDialog;
    private Dialog declinedDialog;

    /** Passes the receiver's events to the listener and tells this screen when the network comes or goes. */
    private final ConnectivityReceiver.ConnectivityListener dispatcher = new ConnectivityReceiver.ConnectivityListener() {
        @Override
        public void onConnectivityChanged(boolean isConnected) {
            if (networkListener != null) {
                networkListener.onConnectivityChanged(isConnected);
            }
            if (isConnected && !connected) {
                onNetworkAvailable();
            } else if (!isConnected && connected) {
                onNetworkLost();
            }
            connected = isConnected;
        }

        @Override
        public void onLocationChanged(boolean isEnabled) {
            if (networkListener != null) {
                networkListener.onLocationChanged(isEnabled);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stored language, before the screen's views are made (right to left for Arabic).
        Configuration config = new Configuration(getResources().getConfiguration());
        config.setLocale(new Locale(SessionManager.getLanguageCode()));
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        super.onCreate(savedInstanceState);
        session = SessionManager.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receivers' listeners are static, so the screen in front takes them back on return.
        listenForNetwork();
        listenForApproval();
    }

    private void listenForNetwork() {
        if (networkListener == null) {
            return;
        }
        ConnectivityReceiver.listener = dispatcher;
        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver();
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
            listen(connectivityReceiver, filter, true);
        }
    }

    private void listenForApproval() {
        if (approvalListener == null) {
            return;
        }
        AdminApprovedReceiver.listener = approvalListener;
        if (approvalReceiver == null) {
            approvalReceiver = new AdminApprovedReceiver();
            IntentFilter filter = new IntentFilter("renlaro.client.CLIENT_APPROVED");
            filter.addAction("renlaro.client.CLIENT_DECLINE");
            listen(approvalReceiver, filter, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopListeningForNetwork();
        if (approvalReceiver != null) {
            unregisterReceiver(approvalReceiver);
            approvalReceiver = null;
        }
        if (AdminApprovedReceiver.listener == approvalListener) {
            AdminApprovedReceiver.listener = null;
        }
    }

    private void stopListeningForNetwork() {
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
        if (ConnectivityReceiver.listener == dispatcher) {
            ConnectivityReceiver.listener = null;
        }
    }

    @Override
    protected void onDestroy() {
        dismiss(loadingDialog);
        dismiss(progressDialog);
        dismiss(internetDialog);
        dismiss(locationDialog);
        dismiss(permissionDialog);
        dismiss(noticeDialog);
        dismiss(declinedDialog);
        super.onDestroy();
    }

    // ----- Hooks -----

    /** The reply of a request this screen made, with the request's code. */
    @Override
    public void onResponse(String response, int requestCode) {
    }

    /** Network on or off. */
    @Override
    public void onConnectivityChanged(boolean isConnected) {
    }

    /** Location provider (GPS) on or off. */
    @Override
    public void onLocationChanged(boolean isEnabled) {
    }

    /** The network came back. */
    public void onNetworkAvailable() {
    }

    /** The network went away. */
    public void onNetworkLost() {
    }

    /** The administrator approved the rider. */
    @Override
    public void onApproved() {
    }

    /** The administrator declined the rider. */
    @Override
    public void onDeclined() {
    }

    /** The toolbar's back arrow. */
    protected void onBackNavigation() {
        onBackPressed();
    }

    public void setLoading(boolean isLoading) {
    }

    public void setProgressVisible(boolean isVisible) {
    }

    public void setEmptyVisible(boolean isVisible) {
    }

    public void showErrorState(boolean isVisible) {
    }

    public void setGpsAlertVisible(boolean isVisible) {
    }

    public void onRequestStarted() {
    }

    public void onRequestFinished() {
    }

    public void retry() {
    }

    public void reload() {
    }

    public void onResumeRequested() {
    }

    public void resetState() {
    }

    public void onCancel() {
    }

    public void onErrorDismissed() {
    }

    /** A form dialog was closed without sending: its fields may have left the keyboard open. */
    public void onDialogDismissed() {
        hideKeyboard();
    }

    public void onSessionError() {
    }

    public void showNetworkError() {
    }

    public void showEmptyState() {
    }

    public void showContentLayout() {
    }

    public void hideContentLayout() {
    }

    public void onLocationReady() {
    }

    public void onLocationFailed() {
    }

    /** A message dialog of the screen was closed. */
    public void onMessageDialogClosed() {
    }

    /** A complaint was saved. */
    public void onComplaintAdded() {
    }

    // ----- Listener registration -----

    /** Network and GPS events go to the listener while this screen is in front; null stops them. */
    public void setNetworkListener(ConnectivityReceiver.ConnectivityListener listener) {
        networkListener = listener;
        if (listener == null) {
            stopListeningForNetwork();
        } else {
            listenForNetwork();
        }
    }

    /** Admin approval events go to the listener while this screen is in front. */
    public void registerApprovalListener(AdminApprovedReceiver.ApprovalListener listener) {
        approvalListener = listener;
        listenForApproval();
    }

    // ----- Toolbar -----

    public void initToolbar() {
        toolbar = findViewById(R.id.appToolbar);
        if (toolbar == null) {
            return;
        }
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> onBackNavigation());
    }

    public void setToolbarTitle(String title) {
        TextView titleView = findViewById(R.id.tvToolbarTitle);
        if (titleView != null) {
            titleView.setText(title);
        } else if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    /** An icon at the toolbar's end that runs the listener. */
    public void setToolbarIcon(Drawable icon, View.OnClickListener listener) {
        if (toolbar == null) {
            return;
        }
        ImageView iconView = toolbar.findViewById(R.id.ivToolbarIcon);
        if (iconView == null) {
            iconView = new ImageView(this);
            iconView.setId(R.id.ivToolbarIcon);
            int padding = getResources().getDimensionPixelSize(R.dimen.base_toolbar_item_padding);
            iconView.setPadding(padding, padding, padding, padding);
            toolbar.addView(iconView, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        }
        iconView.setImageDrawable(icon);
        iconView.setOnClickListener(listener);
    }

    /** A text action at the toolbar's end that runs the listener. */
    public void setRightAction(String text, View.OnClickListener listener) {
        if (toolbar == null) {
            return;
        }
        TextView actionView = toolbar.findViewById(R.id.tvToolbarAction);
        if (actionView == null) {
            actionView = new TextView(this);
            actionView.setId(R.id.tvToolbarAction);
            actionView.setGravity(Gravity.CENTER);
            actionView.setTextColor(ContextCompat.getColor(this, R.color.base_toolbar_text));
            int padding = getResources().getDimensionPixelSize(R.dimen.base_toolbar_item_padding);
            actionView.setPadding(padding, 0, padding, 0);
            toolbar.addView(actionView, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        }
        actionView.setText(text);
        actionView.setOnClickListener(listener);
    }

    // ----- Loading and progress -----

    public void showLoading() {
        loadingDialog = showLoadingDialog(loadingDialog);
    }

    public void hideLoading() {
        dismiss(loadingDialog);
    }

    public void showProgressView() {
        progressDialog = showLoadingDialog(progressDialog);
    }

    public void hideProgressView() {
        dismiss(progressDialog);
    }

    /** Shows the dialog (made on first use) unless the screen is closing; returns it. */
    private LoadingDialog showLoadingDialog(LoadingDialog dialog) {
        if (isFinishing()) {
            return dialog;
        }
        if (dialog == null) {
            dialog = new LoadingDialog(this);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return dialog;
    }

    /** Shows or hides the screen's content (the views under the window's content frame). */
    public void showContentViews() {
        setContentVisibility(View.VISIBLE);
    }

    public void hideContentViews() {
        setContentVisibility(View.INVISIBLE);
    }

    private void setContentVisibility(int visibility) {
        ViewGroup content = findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setVisibility(visibility);
        }
    }

    // ----- Notices -----

    public void showInternetDialog() {
        if (isShowing(internetDialog) || isFinishing()) {
            return;
        }
        internetDialog = new ConfirmDialog(this, getString(R.string.base_no_internet_title),
                getString(R.string.base_no_internet_message), getString(R.string.text_settings),
                getString(R.string.text_cancel), false) {
            @Override
            public void onPositiveClick() {
                dismiss();
                openSettings(Settings.ACTION_WIRELESS_SETTINGS);
            }
        };
        internetDialog.show();
    }

    public void hideInternetDialog() {
        dismiss(internetDialog);
    }

    public void showLocationDialog() {
        if (isShowing(locationDialog) || isFinishing()) {
            return;
        }
        locationDialog = new ConfirmDialog(this, getString(R.string.base_location_off_title),
                getString(R.string.base_location_off_message), getString(R.string.text_settings),
                getString(R.string.text_cancel), false) {
            @Override
            public void onPositiveClick() {
                dismiss();
                openSettings(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            }
        };
        locationDialog.show();
    }

    public void hideLocationDialog() {
        dismiss(locationDialog);
    }

    /** Explains why the location permission is needed and asks for it again. */
    public void showPermissionDialog(final Activity activity) {
        if (isShowing(permissionDialog) || activity.isFinishing()) {
            return;
        }
        permissionDialog = new PermissionDialog(activity, getString(R.string.base_location_permission_message),
                getString(R.string.text_cancel), getString(R.string.base_allow)) {
            @Override
            public void onNegativeClick() {
                dismiss();
            }

            @Override
            public void onPositiveClick() {
                dismiss();
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_CODE);
            }
        };
        permissionDialog.show();
    }

    /** Tells that a permission was refused for good and offers the app's settings (reply with the code). */
    public void showPermissionSettingsDialog(final int requestCode) {
        if (isShowing(permissionDialog) || isFinishing()) {
            return;
        }
        permissionDialog = new ConfirmDialog(this, getString(R.string.base_permission_title),
                getString(R.string.base_permission_settings_message), getString(R.string.text_settings),
                getString(R.string.text_cancel), false) {
            @Override
            public void onPositiveClick() {
                dismiss();
                openAppSettings(requestCode);
            }
        };
        permissionDialog.show();
    }

    public void dismissPermissionDialog() {
        dismiss(permissionDialog);
    }

    /** The app's page in the system settings; the screen gets the request code back in onActivityResult. */
    public void openAppSettings(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            AppLog.handleException(TAG, e);
        }
    }

    public void handlePermissionDenied() {
        showNotice(getString(R.string.base_permission_denied));
    }

    public void showEmptyView() {
        showNotice(getString(R.string.base_nothing_to_show));
    }

    public void hideEmptyView() {
        dismiss(noticeDialog);
    }

    public void showErrorView() {
        showNotice(getString(R.string.base_something_went_wrong));
    }

    public void hideErrorView() {
        dismiss(noticeDialog);
    }

    public void showErrorMessage(String message) {
        showNotice(message);
    }

    private void showNotice(String message) {
        if (isFinishing()) {
            return;
        }
        dismiss(noticeDialog);
        noticeDialog = new ConfirmDialog(this, null, message, getString(R.string.text_ok)) {
            @Override
            public void onPositiveClick() {
                dismiss();
            }
        };
        noticeDialog.show();
    }

    // ----- Admin approval -----

    /** The rider was approved: the declined notice, if shown, goes away. */
    public void handleApproved() {
        dismiss(declinedDialog);
    }

    /** The rider was declined: a notice that closes the app. */
    public void handleDeclined() {
        if (isShowing(declinedDialog) || isFinishing()) {
            return;
        }
        declinedDialog = new ConfirmDialog(this, getString(R.string.base_declined_title),
                getString(R.string.base_declined_message), getString(R.string.text_ok), null, false) {
            @Override
            public void onPositiveClick() {
                dismiss();
                finishAffinity();
            }
        };
        declinedDialog.show();
    }

    // ----- Navigation -----

    /** Home after sign-in: the map screen, with the sign-in screens closed. */
    public void goToHomeActivity(Activity activity) {
        Intent intent = new Intent(this, MainDrawerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /** The map screen. */
    public void goToMainActivity() {
        Intent intent = new Intent(this, MainDrawerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /** Closes this screen, sliding back to the one below. */
    public void goToPreviousActivity() {
        navigateBack(this);
    }

    public void navigateBack(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /** The start screen as a new task, the others closed (after a language change). */
    public void restartApp() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /** Builds this screen again, which makes its requests again. */
    public void reloadScreen() {
        recreate();
    }

    /** The start screen (sign in or register), the others closed. */
    public void openLoginScreen() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /** The session is no longer valid: signed out, back to the start screen. */
    public void handleSessionError() {
        completeLogout();
        openLoginScreen();
    }

    /** Clears the signed-in user from the store. */
    public void completeLogout() {
        SessionManager.setSessionToken(null);
        SessionManager.setUserId(null);
        SessionManager.setTripId(null);
        SessionManager.setLoggedIn(false);
    }

    public void openPointsScreen() {
        startScreen(new Intent(this, PointsDisplayActivtiy.class));
    }

    public void openBooking() {
        startScreen(new Intent(this, BookingActivity.class));
    }

    public void openHelp() {
        startScreen(new Intent(this, ContactUsActivity.class));
    }

    public void openMenuOptionTwo() {
        startScreen(new Intent(this, PointsDisplayActivtiy.class));
    }

    public void openMenuOptionThree() {
        startScreen(new Intent(this, FavouriteDriver.class));
    }

    public void openMenuOptionTen() {
        startScreen(new Intent(this, SettingActivity.class));
    }

    /** A tap on a profile field opens the profile form. */
    public void onProfileFieldClicked() {
        startScreen(new Intent(this, EditProfileActivity.class));
    }

    public void onTutorialFinished() {
        SessionManager.setProfileTutorialPending(false);
    }

    /** A scheduled trip of the list: the trip screen shows {@link Trip#getInstance()}. */
    public void handleItemClick() {
        startScreen(new Intent(this, TripBookingDetailActivity.class));
    }

    /** The points-to-cash exchange for the given points and exchange type. */
    public void openCashOut(String points, int type) {
        Intent intent = new Intent(this, ExchangePointsToCashActivity.class);
        try {
            intent.putExtra("point", Integer.parseInt(points.trim()));
        } catch (NumberFormatException e) {
            AppLog.handleException(TAG, e);
        }
        intent.putExtra("type", type);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openSupport() {
        startScreen(new Intent(this, ContactUsActivity.class));
    }

    /** The past trip detail for the trip the history screen loaded ({@link Trip#getInstance()}). */
    public void openTripDetail(Activity activity, boolean animate) {
        Trip trip = Trip.getInstance();
        Intent intent = new Intent(this, TripHistoryDetailActivity.class);
        intent.putExtra("trip_id", trip.getTripId());
        intent.putExtra("user_create_time", trip.getCreatedDate());
        intent.putExtra("currency", SessionManager.getCurrency());
        activity.startActivity(intent);
        if (animate) {
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /** The complaint screen about a trip ("1") or a rude driver ("0"). */
    public void openReportIssue(String type, String providerId, String providerName, String phone, String picture) {
        Intent intent = new Intent(this, MyDriverWasRudelActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("trip_id", getIntent().getStringExtra("trip_id"));
        intent.putExtra("provider_id", providerId);
        intent.putExtra("provider", providerName);
        intent.putExtra("phone", phone);
        intent.putExtra("picture", picture);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /** The privacy policy, or the terms and conditions when terms is true, in the browser. */
    public void openPolicyPage(Boolean terms) {
        openUrl(getString(Boolean.TRUE.equals(terms) ? R.string.base_terms_url : R.string.base_privacy_url));
    }

    /** The app's page in the store. */
    public void openRateApp() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            openUrl("https://play.google.com/store/apps/details?id=" + getPackageName());
        }
    }

    public void openDialer(String number) {
        try {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
        } catch (ActivityNotFoundException e) {
            AppLog.handleException(TAG, e);
        }
    }

    public void addFragment(Fragment fragment, boolean addToBackStack, boolean isAnimated, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (isAnimated) {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.add(R.id.contain_frame, fragment, tag).commitAllowingStateLoss();
    }

    public void replaceFragment(BaseFragment fragment, boolean addToBackStack, boolean isAnimated, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (isAnimated) {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.replace(R.id.contain_frame, fragment, tag).commitAllowingStateLoss();
    }

    // ----- Trip requests -----

    /** Cancels the trip; the reply reaches the listener with code 38. */
    public void cancelTrip(ResponseListener listener, String tripId) {
        JSONObject body = new JSONObject();
        try {
            body.put("trip_id", tripId);
            body.put("user_id", SessionManager.getUserId());
            body.put("token", SessionManager.getSessionToken());
            new ApiRequest(this, "https://api.example/canceltrip", body, 38, listener, "POST");
        } catch (JSONException e) {
            AppLog.handleException(TAG, e);
        }
    }

    /**
     * Asks for the receipt of the activity's trip (its "trip_id" extra) by mail again, behind the
     * progress dialog (cancelable or not); the reply reaches the activity with code 88.
     */
    public void resendReceipt(Activity activity, boolean cancelable) {
        JSONObject body = new JSONObject();
        try {
            body.put("trip_id", activity.getIntent().getStringExtra("trip_id"));
            body.put("user_id", SessionManager.getUserId());
            body.put("token", SessionManager.getSessionToken());
            AppUtils.showProgressDialog(activity, null, cancelable, null);
            new ApiRequest(activity, "https://api.example/resend_receipt", body, 88,
                    activity instanceof ResponseListener ? (ResponseListener) activity : null, "POST");
        } catch (JSONException e) {
            AppLog.handleException(TAG, e);
        }
    }

    // ----- Device and keyboard -----

    public String getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.handleException(TAG, e);
            return "";
        }
    }

    /** This device's id, kept in the store once read. */
    public String getDeviceUniqueId() {
        String deviceId = SessionManager.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = AppUtils.generateUniqueId();
            }
            SessionManager.setDeviceId(deviceId);
        }
        return deviceId;
    }

    public void showSoftKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void toggleSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    // ----- Own use -----

    /** Starts the screen, sliding in from the right. */
    protected void startScreen(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /** Registers the receiver; system broadcasts need it exported, the app's own do not. */
    private void listen(BroadcastReceiver receiver, IntentFilter filter, boolean exported) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, exported ? RECEIVER_EXPORTED : RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    private void openSettings(String action) {
        try {
            startActivity(new Intent(action));
        } catch (ActivityNotFoundException e) {
            AppLog.handleException(TAG, e);
        }
    }

    private void openUrl(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            AppLog.handleException(TAG, e);
        }
    }

    private static boolean isShowing(Dialog dialog) {
        return dialog != null && dialog.isShowing();
    }

    private static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
