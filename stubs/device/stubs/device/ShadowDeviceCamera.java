// Stand-in (stubs/device): the device's camera, which Robolectric does not have (its own shadow has no camera and
// sends no frames). See README.md.
package stubs.device;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.util.Arrays;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCamera;

/**
 * Robolectric shadow: one back camera. While it previews it sends the preview callback a frame (NV21) of what it
 * points at: a QR code that a test or the start command names with {@link #pointAt(String)}, or nothing.
 */
@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {
    private static String scene;
    private static ShadowDeviceCamera previewing;

    /** Points the camera at a QR code holding this text (null: at nothing); a previewing camera sends its frame. */
    public static synchronized void pointAt(String content) {
        scene = content;
        if (previewing != null) {
            previewing.sendFrame();
        }
    }

    @Implementation
    protected static int getNumberOfCameras() {
        return 1;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        synchronized (ShadowDeviceCamera.class) {
            previewing = this;
            sendFrame();
        }
    }

    @Implementation
    @Override
    protected void stopPreview() {
        super.stopPreview();
        synchronized (ShadowDeviceCamera.class) {
            if (previewing == this) {
                previewing = null;
            }
        }
    }

    @Resetter
    public static synchronized void reset() {
        scene = null;
        previewing = null;
    }

    /** The frame of the scene, delivered on the main thread as a camera does on the thread that opened it. */
    private void sendFrame() {
        if (scene == null) {
            return;
        }
        Camera.Size size = getParameters().getPreviewSize();
        byte[] frame = render(scene, size.width, size.height);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (previewing == this && isPreviewing()) {
                invokePreviewCallback(frame);
            }
        });
    }

    /**
     * An NV21 frame: the QR code black on white in the middle of the brightness plane, no colour; a third of the
     * shorter side, as held inside a scanner's viewfinder (which reads only the middle of the picture).
     */
    static byte[] render(String content, int width, int height) {
        byte[] frame = new byte[width * height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8];
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, width * height, (byte) 255);
        int side = Math.min(width, height) / 3;
        try {
            BitMatrix code = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, side, side);
            int left = (width - code.getWidth()) / 2;
            int top = (height - code.getHeight()) / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        frame[(top + y) * width + left + x] = 0;
                    }
                }
            }
        } catch (WriterException e) {
            throw new IllegalArgumentException("cannot draw a QR code of " + content, e);
        }
        return frame;
    }
}
