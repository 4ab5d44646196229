package com.renlaro.rider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.device.ShadowDeviceCamera;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    /**
     * Skips the camera and passes a QR result, with no raw bytes or result points, straight to the
     * screen's result handler.
     */
    private static void scan(ScanActivity screen, String code) {
        screen.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
    }

    @Test
    public void scannedVoucherAddsMilesOnceAndDoneGoesHome() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        JsonObject me = Miles.signIn(server.backend, "point:10");
        ScanActivity screen = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // The camera sees the code; the scanner hands it on.
        ShadowDeviceCamera.pointAt("RIDE-50");
        Ui.await(() -> Miles.dialog() != null && "50 miles were added to your account.".equals(
                Miles.text(Miles.dialog().getWindow().getDecorView(), R.id.tvDialogMessage)));
        assertEquals(60, Miles.points(me));
        // The dialog is kept so that the repeat scan's message is read from this same window.
        android.app.Dialog result = Miles.dialog();
        scan(screen, "RIDE-50");
        Ui.await(() -> "You have already used this voucher.".equals(Miles.text(result.getWindow().getDecorView(), R.id.tvDialogMessage)));
        result.findViewById(R.id.btnYes).performClick();
        assertEquals(MainDrawerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(60, Miles.points(me));
    }

    @Test
    public void withoutCameraPermissionTheScreenAsksForIt() {
        Miles.signIn(server.backend, "");
        ScanActivity screen = Robolectric.buildActivity(ScanActivity.class).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
    }
}
