/*
 * Robolectric tests showing that a scanned QR code fills the id field of whichever screen asked
 * for the scan. The scan helper follows the full round trip. It taps the screen's scan icon and
 * catches the request sent to CaptureBarCodeActivity. It points ShadowDeviceCamera at the content
 * and builds the scanner from that request. Once the scanner finishes, the helper hands its result
 * back to the asking screen. The merchantId inside the code goes into the merchant, receiver or
 * agent field, but only when encryptionFlag is "0".
 */
package com.renlaro.rider.ebirr.barcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.TextView;
import com.google.android.gms.vision.barcode.Barcode;
import com.renlaro.rider.AddressParser;
import com.renlaro.rider.BackendRule;
import com.renlaro.rider.R;
import com.renlaro.rider.Ui;
import com.renlaro.rider.ebirr.AppSession;
import com.renlaro.rider.ebirr.EbirrCashoutActivity;
import com.renlaro.rider.ebirr.EbirrMerchantPaymentActivity;
import com.renlaro.rider.ebirr.EbirrSendMoneyActivity;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import stubs.device.ShadowDeviceCamera;

@RunWith(RobolectricTestRunner.class)
public class CaptureBarCodeActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Before
    public void signedInWithCameraAllowed() {
        // The signed-in rider and the AppSession ids are set before any screen is built, because
        // each test builds its screens directly.
        AddressParser.isSuccess("{\"success\":true,\"user\":{\"user_id\":\"u-77\",\"token\":\"t\",\"phone\":\"911223344\"}}", 3);
        AppSession.setSessionId("S-test");
        AppSession.setSubscriptionId("251911223344");
        // Camera access is granted up front, so the scanner can open the camera without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Taps the screen's scan icon, holds the camera to a QR code of this content and hands the scan back. */
    private static Barcode scan(Activity screen, String content) {
        screen.findViewById(R.id.readQRCode_ImgView).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        // The scan icon must launch CaptureBarCodeActivity for a result.
        assertEquals(CaptureBarCodeActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The content is set before the scanner is built, so the frame it reads holds this code.
        ShadowDeviceCamera.pointAt(content);
        CaptureBarCodeActivity scanner = Robolectric.buildActivity(CaptureBarCodeActivity.class, asked.intent).setup().get();
        // The scanner closes itself once it has read a code; waiting for that makes its result
        // available.
        Ui.await(scanner::isFinishing);
        // The scanner's own result code and intent are passed back to the asking screen, as the
        // platform would do.
        shadowOf(screen).receiveResult(asked.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // The scanned barcode travels as the "Barcode" parcelable extra of the result.
        return shadowOf(scanner).getResultIntent().getParcelableExtra("Barcode");
    }

    private static String field(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void scannedCodeFillsTheFieldOfTheScreenThatAsked() {
        Activity merchant = Robolectric.buildActivity(EbirrMerchantPaymentActivity.class).setup().get();
        Barcode code = scan(merchant, "{\"encryptionFlag\":\"0\",\"merchantId\":\"MR200\"}");
        // rawValue keeps the whole JSON, while the field receives only the merchantId value.
        assertEquals("{\"encryptionFlag\":\"0\",\"merchantId\":\"MR200\"}", code.rawValue);
        assertEquals("MR200", field(merchant, R.id.edittext_merchentid));
        // a code ZXing reads only when told the frame is a pure barcode
        ((TextView) merchant.findViewById(R.id.edittext_merchentid)).setText("");
        scan(merchant, "{encryptionFlag:0,merchantId:MR200}");
        assertEquals("MR200", field(merchant, R.id.edittext_merchentid));

        Activity sendMoney = Robolectric.buildActivity(EbirrSendMoneyActivity.class).setup().get();
        // The same merchantId key fills the receiver number on the send-money screen.
        scan(sendMoney, "{\"encryptionFlag\":\"0\",\"merchantId\":\"251922334455\"}");
        assertEquals("251922334455", field(sendMoney, R.id.number_editText));

        Activity cashout = Robolectric.buildActivity(EbirrCashoutActivity.class).setup().get();
        // On the cash-out screen it fills the agent id.
        scan(cashout, "{\"encryptionFlag\":\"0\",\"merchantId\":\"AG300\"}");
        assertEquals("AG300", field(cashout, R.id.edttext_agentid));
    }

    @Test
    public void encryptedCodeLeavesTheFieldEmpty() {
        Activity cashout = Robolectric.buildActivity(EbirrCashoutActivity.class).setup().get();
        // With encryptionFlag "1" the scan comes back, but the agent field is left empty.
        scan(cashout, "{\"encryptionFlag\":\"1\",\"merchantId\":\"AG300\"}");
        assertEquals("", field(cashout, R.id.edttext_agentid));
    }
}
