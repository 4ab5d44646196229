/*
 * Drives an android.hardware.Camera for scanning. The builder records facing, preview size, frame
 * rate, focus and flash wishes; start opens the first camera with that facing, applies the
 * supported settings closest to the wishes and begins the preview; stop undoes it in reverse.
 * Frames arrive through a preview callback in four NV21 buffers that are reused. FrameProcessor
 * keeps at most one frame waiting, runs the detector on its own thread and hands each buffer back
 * to the camera when the frame is done or replaced. cameraLock guards the camera and thread fields
 * across start, stop, release and doZoom.
 */
package com.renlaro.rider.ebirr.barcode.ui.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Runs the device camera into a preview surface and passes its frames, one at a time on a
 * worker thread, to a detector. A frame that arrives while the detector is busy replaces the one
 * waiting, so the detector always works on the newest picture.
 */
public class CameraSource {

    /**
     * These are Camera.CameraInfo facing values, so a stored facing compares directly with
     * info.facing in openCamera.
     */
    public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    public static final int CAMERA_FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private static final String TAG = "CameraSource";

    private final Context context;
    private final Detector<?> detector;
    private int facing = CAMERA_FACING_BACK;
    /**
     * The requested size and frame rate are only targets; openCamera picks the supported values
     * nearest to them.
     */
    private int requestedWidth = 1024;
    private int requestedHeight = 768;
    private float requestedFps = 30.0f;
    /**
     * focusMode and flashMode stay null unless the builder sets them, and null leaves the camera's
     * own mode.
     */
    private String focusMode;
    private String flashMode;

    private final Object cameraLock = new Object();
    private Camera camera;
    /**
     * Null until the first start, because openCamera sets it. Later it sizes each Frame, the
     * overlay and the preview layout.
     */
    private Size previewSize;
    /**
     * displayDegrees divided by 90, so 0 to 3; it is passed to each Frame as its rotation.
     */
    private int rotation;
    private Thread processingThread;
    private FrameProcessor frameProcessor;

    /** Sets up a camera source for a detector. */
    public static class CameraSourceBuilder {
        /**
         * Setters write straight into this instance, and build returns the same object without
         * making a copy.
         */
        private final CameraSource source;

        public CameraSourceBuilder(Context context, Detector<?> detector) {
            source = new CameraSource(context, detector);
        }

        public CameraSourceBuilder setFacing(int facing) {
            source.facing = facing;
            return this;
        }

        public CameraSourceBuilder setRequestedPreviewSize(int width, int height) {
            source.requestedWidth = width;
            source.requestedHeight = height;
            return this;
        }

        public CameraSourceBuilder setRequestedFps(float fps) {
            source.requestedFps = fps;
            return this;
        }

        /** A Camera.Parameters focus mode, or null for the camera's default. */
        public CameraSourceBuilder setFocusMode(String mode) {
            source.focusMode = mode;
            return this;
        }

        /** A Camera.Parameters flash mode, or null for the camera's default. */
        public CameraSourceBuilder setFlashMode(String mode) {
            source.flashMode = mode;
            return this;
        }

        public CameraSource build() {
            return source;
        }
    }

    private CameraSource(Context context, Detector<?> detector) {
        // Only the application context is kept. Its one use is getting the window service in
        // displayDegrees.
        this.context = context.getApplicationContext();
        this.detector = detector;
    }

    /** Opens the camera and starts its preview on the surface; frames go to the detector. */
    public CameraSource start(SurfaceHolder holder) throws IOException {
        synchronized (cameraLock) {
            // While a camera is open, a second start does nothing and the first surface stays in
            // use.
            if (camera != null) {
                return this;
            }
            // openCamera installs the frame callback before frameProcessor is assigned. A frame
            // arriving in that gap finds null in the callback's check and is not offered.
            camera = openCamera();
            // An IOException from setPreviewDisplay propagates to the caller.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            frameProcessor = new FrameProcessor();
            processingThread = new Thread(frameProcessor, "camera-frames");
            processingThread.start();
        }
        return this;
    }

    public void stop() {
        synchronized (cameraLock) {
            if (frameProcessor != null) {
                // The processor is told to finish and its thread is joined before the camera is
                // touched, so no detector call is still running while the camera is released.
                frameProcessor.finish();
            }
            if (processingThread != null) {
                try {
                    // Waits for any receiveFrame in progress to return. An interrupt cuts the wait
                    // short, the interrupt flag is restored, and teardown goes on.
                    processingThread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                processingThread = null;
            }
            if (camera != null) {
                camera.stopPreview();
                // Detaching the callback keeps further frames from reaching the processor that has
                // already finished.
                camera.setPreviewCallbackWithBuffer(null);
                try {
                    camera.setPreviewDisplay(null);
                } catch (IOException e) {
                    Log.w(TAG, e);
                }
                camera.release();
                camera = null;
            }
        }
    }

    /** Stops the camera and lets the detector go. */
    public void release() {
        synchronized (cameraLock) {
            // stop runs first, so its join ensures no frame is still being handed to the detector
            // when the detector is released.
            stop();
            detector.release();
        }
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public int getCameraFacing() {
        return facing;
    }

    /**
     * Zooms by a pinch's scale factor (above 1 zooms in). Returns the new zoom level, or 0 when
     * the camera cannot zoom.
     */
    public int doZoom(float scale) {
        synchronized (cameraLock) {
            if (camera == null) {
                return 0;
            }
            Camera.Parameters parameters = camera.getParameters();
            if (!parameters.isZoomSupported()) {
                return 0;
            }
            int maxZoom = parameters.getMaxZoom();
            // The zoom is shifted up by one so that a level of 0 can still be scaled, then shifted
            // back below.
            int zoom = parameters.getZoom() + 1;
            // Example with maxZoom 30 and current zoom 4 (so zoom is 5): scale 1.2 gives 5 + 1.2*3
            // = 8.6, which rounds to 9, giving level 8. Scale 0.5 gives 2.5, which rounds to 3,
            // giving level 2.
            float newZoom = scale > 1 ? zoom + scale * (maxZoom / 10f) : zoom * scale;
            // The level is clamped to 0..maxZoom, so a strong pinch stops at the camera's limits.
            int level = Math.max(0, Math.min(maxZoom, Math.round(newZoom) - 1));
            parameters.setZoom(level);
            camera.setParameters(parameters);
            return level;
        }
    }

    private Camera openCamera() throws IOException {
        int cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Takes the first camera whose facing matches. If none matches, an IOException reaches
        // start's caller.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                break;
            }
        }
        if (cameraId == -1) {
            throw new IOException("No camera facing " + facing);
        }
        Camera opened = Camera.open(cameraId);
        Camera.Parameters parameters = opened.getParameters();

        // The nearest size is the one with the smallest sum of width and height differences. With
        // the default 1024x768, 960x720 (64+48=112) beats 1280x720 (256+48=304).
        Camera.Size size = closestPreviewSize(parameters.getSupportedPreviewSizes());
        previewSize = new Size(size.width, size.height);
        parameters.setPreviewSize(size.width, size.height);
        int[] fpsRange = closestFpsRange(parameters.getSupportedPreviewFpsRange());
        // When the camera lists no ranges, closestFpsRange returns null and the camera's default
        // range is kept.
        if (fpsRange != null) {
            parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
        }
        // NV21 matches the format each Frame is built with in FrameProcessor.run.
        parameters.setPreviewFormat(ImageFormat.NV21);
        // A focus or flash mode the camera does not list is silently skipped, and the default
        // stays.
        if (focusMode != null && parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(focusMode)) {
            parameters.setFocusMode(focusMode);
        }
        if (flashMode != null && parameters.getSupportedFlashModes() != null
                && parameters.getSupportedFlashModes().contains(flashMode)) {
            parameters.setFlashMode(flashMode);
        }
        int degrees = displayDegrees(info);
        // The same degrees turn the on-screen preview and set the picture rotation, while the
        // quarter-turn count goes to the detector.
        rotation = degrees / 90;
        opened.setDisplayOrientation(degrees);
        parameters.setRotation(degrees);
        opened.setParameters(parameters);

        // NV21 has 12 bits per pixel, so 960x720 needs 960*720*12/8 = 1,036,800 bytes plus 1. With
        // four buffers, the camera can keep filling one while one waits and one is in the
        // detector.
        int bufferSize = size.width * size.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8 + 1;
        for (int i = 0; i < 4; i++) {
            opened.addCallbackBuffer(new byte[bufferSize]);
        }
        opened.setPreviewCallbackWithBuffer((data, cam) -> {
            // Reads the field once into a local, so the null check and the offer use the same
            // processor.
            FrameProcessor processor = frameProcessor;
            if (processor != null) {
                processor.offer(data, cam);
            }
        });
        return opened;
    }

    private Camera.Size closestPreviewSize(List<Camera.Size> sizes) {
        // Starts from the first entry, so the camera must report at least one preview size. When
        // differences tie, the earlier size is kept.
        Camera.Size best = sizes.get(0);
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int diff = Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    private int[] closestFpsRange(List<int[]> ranges) {
        if (ranges == null) {
            return null;
        }
        // Camera fps ranges are in thousandths, so 30 fps becomes 30000. Against it, [30000,
        // 30000] scores 0 and [15000, 30000] scores 15000.
        int wanted = (int) (requestedFps * 1000);
        int[] best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (int[] range : ranges) {
            int diff = Math.abs(wanted - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                    + Math.abs(wanted - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            if (diff < bestDiff) {
                best = range;
                bestDiff = diff;
            }
        }
        return best;
    }

    /** The turn the preview needs so that it stands upright on the screen. */
    private int displayDegrees(Camera.CameraInfo info) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screen = 0;
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                screen = 90;
                break;
            case Surface.ROTATION_180:
                screen = 180;
                break;
            case Surface.ROTATION_270:
                screen = 270;
                break;
            default:
                break;
        }
        if (info.facing == CAMERA_FACING_FRONT) {
            // The front camera's preview is mirrored, so its turn runs the other way. Example: a
            // front sensor at 270 with the screen at 0 gives 360 - 270 = 90. A back sensor at 90
            // with the screen at 90 gives 0.
            return (360 - (info.orientation + screen) % 360) % 360;
        }
        return (info.orientation - screen + 360) % 360;
    }

    /** Hands the newest frame to the detector on its own thread. */
    private class FrameProcessor implements Runnable {
        /**
         * Guards active, pending and pendingCamera between the camera's callback and the
         * processing thread.
         */
        private final Object lock = new Object();
        private final long start = SystemClock.elapsedRealtime();
        private boolean active = true;
        /**
         * Holds at most one frame waiting for the detector; null when there is none.
         */
        private byte[] pending;
        private Camera pendingCamera;
        private int frameId;

        void offer(byte[] data, Camera cam) {
            synchronized (lock) {
                // The frame being replaced goes back to the camera to be refilled. Without this,
                // the four buffers would run out and the camera would stop delivering frames.
                if (pending != null && pendingCamera != null) {
                    pendingCamera.addCallbackBuffer(pending);
                }
                pending = data;
                pendingCamera = cam;
                lock.notifyAll();
            }
        }

        void finish() {
            synchronized (lock) {
                // notifyAll wakes run even while it waits with no frame, so it can see active is
                // false and return.
                active = false;
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            while (true) {
                byte[] data;
                Camera cam;
                Frame frame;
                synchronized (lock) {
                    // The loop re-checks after every wake-up, so a wake-up that brings neither a
                    // frame nor finish just waits again.
                    while (active && pending == null) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    // finish takes priority, so a frame still pending at that moment is not passed
                    // to the detector.
                    if (!active) {
                        return;
                    }
                    data = pending;
                    cam = pendingCamera;
                    // Clearing pending before leaving the lock lets offer store the next frame
                    // while the detector works, without returning this frame's buffer, which is
                    // still in use.
                    pending = null;
                    frame = new Frame.Builder()
                            .setImageData(ByteBuffer.wrap(data), previewSize.getWidth(), previewSize.getHeight(), ImageFormat.NV21)
                            .setId(frameId++)
                            .setTimestampMillis(SystemClock.elapsedRealtime() - start)
                            .setRotation(rotation)
                            .build();
                }
                try {
                    // Runs outside the lock, so the camera callback is never blocked by a slow
                    // detector.
                    detector.receiveFrame(frame);
                } catch (RuntimeException e) {
                    // A detector failure only skips that frame; the thread keeps running.
                    Log.e(TAG, "Detector failed on a frame", e);
                } finally {
                    // The buffer goes back to the camera whether or not the detector succeeded.
                    cam.addCallbackBuffer(data);
                }
            }
        }
    }
}
