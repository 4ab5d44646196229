/*
 * Hosts the camera preview surface and lines the overlay up with it. start records the source and
 * overlay. startIfReady opens the camera only once a start was requested and the surface exists,
 * and it is tried from start, from surfaceCreated and from every onLayout, so whichever of these
 * happens last starts the camera. After starting, it tells the overlay the frame size turned to
 * the screen's orientation. onLayout then sizes every child to cover the view at the preview's
 * aspect ratio.
 */
package com.renlaro.rider.ebirr.barcode.ui.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.io.IOException;

/**
 * Shows the camera preview and keeps the overlay in step with it. The camera starts as soon as
 * both a camera source was given and the preview surface exists.
 */
public class CameraSourcePreview extends ViewGroup {

    private static final String TAG = "CameraSourcePreview";

    private final SurfaceView surfaceView;
    /**
     * Set by start and cleared once the camera has started, so later layouts do not start it
     * again.
     */
    private boolean startRequested;
    /**
     * surfaceDestroyed only clears this flag; the camera keeps running until stop is called.
     */
    private boolean surfaceAvailable;
    private CameraSource cameraSource;
    private GraphicOverlay<?> overlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {
                surfaceAvailable = true;
                try {
                    startIfReady();
                } catch (IOException | SecurityException e) {
                    Log.e(TAG, "Could not start camera source.", e);
                }
            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
                surfaceAvailable = false;
            }
        });
        addView(surfaceView);
    }

    public void start(CameraSource cameraSource, GraphicOverlay<?> overlay) throws IOException {
        this.overlay = overlay;
        // A null source stops the source in use before it is replaced.
        if (cameraSource == null) {
            stop();
        }
        this.cameraSource = cameraSource;
        if (cameraSource != null) {
            startRequested = true;
            startIfReady();
        }
    }

    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    public void release() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    private void startIfReady() throws IOException {
        // Both conditions must hold, whichever of the callbacks comes second.
        if (startRequested && surfaceAvailable) {
            cameraSource.start(surfaceView.getHolder());
            if (overlay != null) {
                // The preview size exists here because cameraSource.start has just opened the
                // camera.
                Size size = cameraSource.getPreviewSize();
                int min = Math.min(size.getWidth(), size.getHeight());
                int max = Math.max(size.getWidth(), size.getHeight());
                // the frames are landscape; in portrait the overlay sees them turned
                if (isPortrait()) {
                    overlay.setCameraInfo(min, max, cameraSource.getCameraFacing());
                } else {
                    overlay.setCameraInfo(max, min, cameraSource.getCameraFacing());
                }
                overlay.clear();
            }
            // Cleared after a successful start; if start throws, it stays set and the next layout
            // tries again.
            startRequested = false;
            // A new layout pass runs onLayout with the preview size that is now known.
            requestLayout();
        }
    }

    private boolean isPortrait() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        if (cameraSource != null && cameraSource.getPreviewSize() != null) {
            Size size = cameraSource.getPreviewSize();
            // In portrait the landscape frame stands upright, so width and height swap.
            int previewWidth = isPortrait() ? size.getHeight() : size.getWidth();
            int previewHeight = isPortrait() ? size.getWidth() : size.getHeight();
            // fill the view, keeping the preview's proportions (the overflow is cut off)
            float scale = Math.max((float) width / previewWidth, (float) height / previewHeight);
            // Example: a 1080x1920 portrait view with a 1024x768 preview is treated as 768x1024;
            // the scale is max(1.406, 1.875) = 1.875, the child is 1440x1920, and x =
            // (1080-1440)/2 = -180 centres it with 180 px cut off on each side.
            int childWidth = Math.round(previewWidth * scale);
            int childHeight = Math.round(previewHeight * scale);
            int x = (width - childWidth) / 2;
            int y = (height - childHeight) / 2;
            // Every child gets the same rectangle, so anything added next to the surface stays
            // aligned with the preview.
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).layout(x, y, x + childWidth, y + childHeight);
            }
        } else {
            // Until a preview size exists, children simply fill the view.
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).layout(0, 0, width, height);
            }
        }
        try {
            // Every layout retries the start, covering a source given before the view had its
            // surface.
            startIfReady();
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "Could not start camera source.", e);
        }
    }
}
