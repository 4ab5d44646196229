/*
 * Scans QR codes with the camera and posts each decoded text as a promo voucher id to the
 * voucher-scan endpoint, then shows the server's "state" message in a dialog. The camera only
 * starts through requestCameraPermission. That check runs on every resume, after a permission
 * grant, on return from the app settings screen, and when the result dialog is closed. A
 * successful response sets the session's scan-voucher flag, which onCreate clears each time the
 * screen is created. Closing the result dialog sends the user to the main activity.
 */
package com.renlaro.rider;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renlaro.rider.components.ConfirmDialog;
import com.renlaro.rider.components.MessageDialog;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

import network.ApiRequest;
import util.AppLog;
import util.AppUtils;
import session.SessionManager;

public class ScanActivity extends BaseActivity implements ZXingScannerView.ResultHandler {

    //region Variables
    private ZXingScannerView scannerView;
    /**
     * Kept so that a second rationale dialog is not stacked on an open one; it is reset to null
     * once dismissed.
     */
    private ConfirmDialog permissionDialog;
    /**
     * Kept across results so that a later response rewrites the text of an open dialog instead of
     * opening a second one.
     */
    private MessageDialog voucherDialog;
    //endregion

    //region Override Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_scan));
        // Cleared at creation, so the flag is true only if a scan on this screen succeeds.
        SessionManager.setScanVoucherFlag(false);
        scannerView = (ZXingScannerView) findViewById(R.id.scan);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is not started here; requestCameraPermission starts it only once CAMERA is
        // granted.
        scannerView.setResultHandler(this);
        requestCameraPermission();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released on pause; onResume starts it again through the permission check.
        scannerView.stopCamera();
    }

    @Override
    public void setLoading(boolean loading) {

    }

    @Override
    public void setProgressVisible(boolean loading) {

    }

    @Override
    public void onDeclined() {

    }

    @Override
    public void onApproved() {

    }

    @Override
    public void onBackNavigation() {
        onBackPressed();
    }

    @Override
    public void handleResult(Result rawResult) {
        scanVoucher(rawResult.getText());
    }

    @Override
    public void onResponse(String response, int requestCode) {

        // An empty response only removes the progress dialog shown by scanVoucher; no result
        // dialog appears.
        if (TextUtils.isEmpty(response)) {
            AppUtils.removeProgressDialog();
            return;
        }
        switch (requestCode) {
            // 791 is the request code passed by scanVoucher.
            case 791:
                AppLog.log("USER_PROMO_VOUCHER_SCAN", response);
                handleVoucherResponse(response);
                break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3000 is the code used when the app settings screen is opened. On return the permission
        // is checked again, so a grant made there starts the camera.
        if (requestCode == 3000) {
            requestCameraPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 3000:
                // An empty result array means the request was interrupted. A granted result
                // re-runs the check, which starts the camera; a denial does not ask again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestCameraPermission();
                }
                break;
        }

    }

    //endregion

    //region Helper Method

    private void requestCameraPermission() {
        // There are three outcomes: granted starts the camera; denied with a rationale due shows a
        // dialog that leads to app settings; otherwise the system prompt is raised with code 3000.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {

                // With openSettings set to true, the positive button opens this app's details page
                // instead of asking again.
                showPermissionDialog(this, getResources().getString(R.string.text_camera_permission_msg), getResources().getString(R.string.text_camera_permission), getString(R.string.text_app_setting), true);

            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 3000);
            }
        } else {
            scannerView.startCamera();
        }
    }

    /**
     * This does nothing unless the result dialog is showing. A logged-in user goes to the main
     * activity and this screen finishes; otherwise "FMAP" is stored as the source page and this
     * screen stays on the back stack.
     */
    private void dismissVoucherDialog() {
        if (voucherDialog != null && voucherDialog.isShowing()) {
            voucherDialog.dismiss();
            voucherDialog = null;
            if (SessionManager.isLoggedIn()) {
                goToMainActivity();
                finish();
            } else {
                SessionManager.setFromPage("FMAP");
                goToMainActivity();
            }

        }
    }

    private void handleVoucherResponse(String response) {

        AppUtils.removeProgressDialog();
        try {
            JSONObject jsonObj = new JSONObject(response);
            // A missing or non-boolean "success" or "state" key throws and is only logged, so no
            // dialog is shown.
            boolean isSuccess = jsonObj.getBoolean("success");
            if (isSuccess) {
                SessionManager.setScanVoucherFlag(true);
            }
            // The state text is shown whether or not the scan succeeded.
            showVoucherResult(jsonObj.getString("state"));
        } catch (JSONException e) {
            AppLog.handleException("ScanActivity", e);
        }
    }

    private void scanVoucher(String qrValue) {

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.accumulate("user_id", SessionManager.getUserId());
            jsonObj.accumulate("token", SessionManager.getSessionToken());
            jsonObj.accumulate("promo_voucher_id", qrValue);
            // The progress dialog is not cancelable; it stays until onResponse removes it.
            AppUtils.showProgressDialog(this, getResources().getString(R.string.msg_loading), false, null);
            // The reply comes back through onResponse with request code 791.
            new ApiRequest(this, "https://api.rides.example/user_promo_voucher_scan", jsonObj, 791, this, "POST");

        } catch (JSONException e) {
            AppLog.handleException("PointsExchange", e);
        }
    }

    private void showVoucherResult(String state) {

        // If a result dialog is already open, only its message is replaced.
        if (voucherDialog != null && voucherDialog.isShowing()) {
            voucherDialog.updateMessage(state);
        } else {
            voucherDialog = new MessageDialog(this, state, getResources().getString(R.string.done_text)) {
                @Override
                public void onDoneClicked() {
                    // The dialog is dismissed first, then the permission check runs again to
                    // restart scanning.
                    dismissVoucherDialog();
                    requestCameraPermission();
                }};
            voucherDialog.show();

        }

    }

    public void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    public void showPermissionDialog(final AppCompatActivity activity, String title, String desc, String okDesc, final boolean openSettings) {

        // A dialog that is already showing is kept and this call is ignored.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }

        permissionDialog = new ConfirmDialog(this, desc, title, okDesc) {
            @Override
            public void onPositiveClick() {
                dismissPermissionDialog();
                if (openSettings) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                    // The user's return from settings arrives in onActivityResult under code 3000,
                    // which rechecks the permission.
                    activity.startActivityForResult(intent, 3000);
                } else {
                    requestCameraPermission();
                }

            }

        };

        // Showing a dialog on a finishing activity is skipped; the field still holds the unshown
        // dialog.
        if (!isFinishing())
            this.permissionDialog.show();
    }

    //endregion
}
