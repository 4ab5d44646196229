/*
 * Runs a live camera preview with a barcode detector and hands one barcode back to the caller as a
 * "Barcode" intent extra. onCreate checks camera permission and either builds the camera source at
 * once or asks for permission first, in which case the source is built in
 * onRequestPermissionsResult. onResume then starts the preview whenever a source exists. A barcode
 * is returned either when a tracker reports a detection or when the user taps on or near a drawn
 * barcode graphic, and a pinch gesture zooms the camera. The preview is stopped in onPause and
 * released in onDestroy.
 */
package com.renlaro.rider.ebirr.barcode;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.GoogleApiAvailability;

import com.renlaro.rider.R;
import com.renlaro.rider.ebirr.barcode.ui.camera.CameraSourcePreview;
import com.renlaro.rider.ebirr.barcode.ui.camera.GraphicOverlay;
import com.google.android.material.snackbar.Snackbar;

import com.renlaro.rider.ebirr.barcode.ui.camera.CameraSource;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import timber.log.Timber;

import java.io.IOException;

/**
 * Scans barcodes with the camera and returns the detected or tapped barcode as the activity result.
 */
public class CaptureBarCodeActivity extends AppCompatActivity {
    /**
     * Null until permission is granted and startCameraSource runs, and set back to null when
     * starting the preview fails; the zoom listener and startPreview both check for null.
     */
    private CameraSource cameraSource;
    private CameraSourcePreview cameraPreview;
    /**
     * Holds the barcode graphics drawn over the preview, and findBarcodeAt scans them when the
     * user taps.
     */
    private GraphicOverlay<BarcodeGraphic> graphicOverlay;

    /**
     * Builds the detector, its tracker pipeline and the camera source but does not open the
     * preview; startPreview does that on resume.
     */
    @SuppressLint("InlinedApi")
    private void startCameraSource(boolean autoFocus, boolean useFlash)
    {
        Context context = getApplicationContext();

        // A barcode detector is created to track barcodes.  An associated multi-processor instance
        // is set to receive the barcode detection results.  The factory is used by the
        // multi-processor to create a tracker for each barcode.
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context).build();
        BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(graphicOverlay, new BarcodeTracker.BarcodeListener()
        {
            @Override
            public void onBarcodeDetected(Barcode barcode) {
                // The first detection ends the activity with result code 0, which equals
                // Activity.RESULT_CANCELED, so a caller has to look for the extra rather than for
                // RESULT_OK.
                Timber.i("Barcode detected! - " + barcode.displayValue);
                final Intent data = new Intent();
                data.putExtra("Barcode", barcode);
                setResult(0, data);
                finish();
            }
        });
        barcodeDetector.setProcessor(
                new MultiProcessor.Builder<>(barcodeFactory).build());

        // A detector that is not operational only leads to logging and the storage check; the
        // camera source is built either way.
        if (!barcodeDetector.isOperational()) {
            Timber.w("Detector dependencies are not yet available.");

            // Check for low storage.
            IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Passing a null receiver returns the current sticky storage-low broadcast, if one
            // exists, without registering anything, so a non-null result means storage is low
            // right now.
            boolean hasLowStorage = registerReceiver(null, lowStorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show();
                Timber.w(getString(R.string.low_storage_error));
            }
        }

        // Creates the camera source.
        CameraSource.CameraSourceBuilder builder = new CameraSource.CameraSourceBuilder(getApplicationContext(), barcodeDetector)
                .setFacing(0)
                .setRequestedPreviewSize(1600, 1024)
                .setRequestedFps(15.0f);

        // continuous focus only when requested
        builder = builder.setFocusMode(
                autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null);

        cameraSource = builder
                .setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null)
                .build();
    }

    private static void requestCameraPermission(Activity thisActivity, final String[] permissions, View view) {
        ActivityCompat.requestPermissions(thisActivity, permissions, PERMISSION_REQUEST_CAMERA);
    }

    /**
     * Turns raw screen coordinates into preview frame coordinates by subtracting the overlay's
     * screen position and dividing by its scale factors; for example, a raw x of 500 over an
     * overlay whose left edge is at 100, with a width scale of 2, gives a frame x of 200. It
     * returns false and leaves the activity open when the overlay has no graphics.
     */
    private boolean findBarcodeAt(float x, float y) {
        // Find tap point in preview frame coordinates.
        int[] location = new int[2];
        graphicOverlay.getLocationOnScreen(location);
        x = (x - location[0]) / graphicOverlay.getWidthScaleFactor();
        y = (y - location[1]) / graphicOverlay.getHeightScaleFactor();

        // Find the barcode under the tapped point, else the one whose center is closest to it.
        Barcode best = null;
        float bestDistance = Float.MAX_VALUE;
        for (BarcodeGraphic graphic : graphicOverlay.getGraphics()) {
            Barcode barcode = graphic.getBarcode();
            if (barcode.getBoundingBox().contains((int) x, (int) y)) {
                // Exact hit, no need to keep looking.
                best = barcode;
                break;
            }
            float dx = x - barcode.getBoundingBox().centerX();
            float dy = y - barcode.getBoundingBox().centerY();
            float distance = (dx * dx) + (dy * dy);  // actually squared distance
            // Comparing squared distances picks the same nearest center that true distances would,
            // without taking a square root.
            if (distance < bestDistance) {
                best = barcode;
                bestDistance = distance;
            }
        }

        // The chosen barcode is returned the same way as an automatic detection, which ends the
        // activity.
        if (best != null) {
            final Intent data = new Intent();
            data.putExtra("Barcode", best);
            setResult(0, data);
            finish();
            return true;
        }
        return false;
    }
    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Returns the barcode at or nearest to a confirmed tap, if any.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Falls back to the default tap handling when no barcode graphic is on screen.
            return findBarcodeAt(e.getRawX(), e.getRawY()) || super.onSingleTapConfirmed(e);
        }
    }
    private GestureDetector gestureDetector;

    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Returning false keeps the detector measuring from the start of the gesture, so
            // getScaleFactor in onScaleEnd covers the whole pinch and not only its last step.
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true is required for the detector to keep sending onScale and onScaleEnd
            // for this gesture.
            return true;
        }

        /**
         * Zooms the camera by the final scale factor of the gesture.
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Zoom is skipped while no camera source exists, for example before permission has
            // been granted.
            if (cameraSource != null) {
                cameraSource.doZoom(detector.getScaleFactor());
            }
        }
    }

    private ScaleGestureDetector scaleDetector;
    /**
     * Requests permission straight away when no rationale is due; otherwise it shows a snackbar,
     * and its OK action or a tap on the top layout makes the request.
     */
    private void checkCameraPermission()
    {

        Timber.w("Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
        {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CAMERA);
            return;
        }

        CaptureBarCodeActivity thisActivity = this;

        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                requestCameraPermission(thisActivity, permissions, view);
            }
        };

        View viewLayout = findViewById(R.id.topLayout);
        viewLayout.setOnClickListener(listener);

        // The snackbar is anchored to the overlay and, with LENGTH_INDEFINITE, stays until the
        // user dismisses it.
        Snackbar.make(graphicOverlay, R.string.permission_camera_rationale, Snackbar.LENGTH_INDEFINITE).setAction(R.string.messagebox_ok, listener).show();

    }

    /**
     * Starts or restarts the camera source, if it exists.
     */
    private void startPreview() throws SecurityException {
        // Code 0 means success; any other code shows the Play services error dialog with request
        // code 9001, and the method still goes on to start the preview.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        if (code != 0) {
            Dialog dlg = GoogleApiAvailability.getInstance().getErrorDialog(this, code, 9001);
            dlg.show();
        }

        if (cameraSource != null) {
            try {
                cameraPreview.start(cameraSource, graphicOverlay);
            } catch (IOException e) {
                Timber.e(e, "Unable to start camera source.");
                // After a start failure the source is released and set to null, so later resumes
                // and zoom gestures skip it.
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_bar_code);

        cameraPreview = (CameraSourcePreview) findViewById(R.id.preview);
        graphicOverlay = (GraphicOverlay) findViewById(R.id.graphicOverlay);

        // Camera options come from the launching intent and default to off;
        // onRequestPermissionsResult reads the same two extras again.
        boolean autoFocus = getIntent().getBooleanExtra("AutoFocus",false);
        boolean useFlash = getIntent().getBooleanExtra("UseFlash", false);

        int rc = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (rc == PackageManager.PERMISSION_GRANTED)
        {
            startCameraSource(autoFocus, useFlash);
        }
        else
        {
            checkCameraPermission();
        }

        // Both detectors are created after the permission branch and before any touch can arrive,
        // and onTouchEvent uses both.
        gestureDetector = new GestureDetector(this, new TapListener());
        scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onPause only stops the preview, so onResume can start it again through startPreview; the
        // final release happens here.
        if (cameraPreview != null)
        {
            cameraPreview.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraPreview != null)
        {
            cameraPreview.stop();
        }
    }

    /**
     * Request code shared by both permission request calls and checked first in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CAMERA = 2;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CAMERA) {
            Timber.i("Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty results array counts as a denial; when permission is granted the camera source
        // is built here, and the next startPreview call from onResume opens it.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Timber.i("Camera permission granted - initialize the camera source");
            // we have permission, so create the camerasource
            boolean autoFocus = getIntent().getBooleanExtra("AutoFocus",false);
            boolean useFlash = getIntent().getBooleanExtra("UseFlash", false);
            startCameraSource(autoFocus, useFlash);
            return;
        }

        Timber.e("Permission not granted: results len = " + grantResults.length +
                " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

        // Without camera permission the only dialog button finishes the activity, and no result is
        // set.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                finish();
            }
        };

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.multtracker_Sample))
                .setMessage(R.string.no_camera_permission)
                .setPositiveButton(R.string.messagebox_ok, listener)
                .show();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so the preview starts once a camera source
        // has been built.
        startPreview();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Each detector gets the event before the results are combined, so the tap detector still
        // sees every event during a pinch; writing both calls in one || expression would skip it
        // whenever scaling returned true.
        boolean scaleHandled = scaleDetector.onTouchEvent(e);

        boolean tapHandled = gestureDetector.onTouchEvent(e);

        return scaleHandled || tapHandled || super.onTouchEvent(e);
    }
}
