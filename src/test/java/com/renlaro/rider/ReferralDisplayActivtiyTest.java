/*
 * Checks the referral screen: the credit and code it shows, sharing the code, and entering a
 * friend's code, including refusals made on the device and by the server.
 */
package com.renlaro.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import com.google.gson.JsonObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReferralDisplayActivtiyTest {
    @Rule
    public BackendRule server = new BackendRule();

    /**
     * The share button turns enabled once the screen has loaded its data, so every test starts
     * after that point.
     */
    private ReferralDisplayActivtiy open() {
        ReferralDisplayActivtiy screen = Robolectric.buildActivity(ReferralDisplayActivtiy.class).setup().get();
        Ui.await(() -> screen.findViewById(R.id.btnShareReferralCode).isEnabled());
        return screen;
    }

    @Test
    public void referralShowsCreditSharesTheCodeAndAppliesAFriendsCode() {
        // The second argument overrides fields of the signed-in user: 40 credit and zero points.
        // The friend is a second rider, u8.
        JsonObject me = Miles.signIn(server.backend, "referral_credit:'40',point:0");
        JsonObject friend = Miles.rider(server.backend, "u8", "911000002");
        ReferralDisplayActivtiy screen = open();
        assertEquals("ETB40.00", Miles.text(screen, R.id.tvUserReferralCredit));
        assertEquals(Miles.PHONE, Miles.text(screen, R.id.tvUserReferralCode));
        screen.findViewById(R.id.btnShareReferralCode).performClick();
        // The share goes out as a chooser; the actual send intent is its EXTRA_INTENT, whose text
        // must carry the app link and the user's phone as the code.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://rider.example/app"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(Miles.PHONE));

        assertEquals(View.VISIBLE, screen.findViewById(R.id.llEnterReferral).getVisibility());
        screen.findViewById(R.id.llEnterReferral).performClick();
        // The friend's number with a leading 0 is accepted as his code. After the success dialog
        // the user holds 100 points and the friend 50 pending referral points.
        Miles.fill(R.id.etDialogInput1, "0911000002");
        Miles.tap(R.id.btnYes);
        Ui.await(() -> Miles.dialog().isShowing() && screen.getString(R.string.common_referral_applied).equals(
                Miles.text(Miles.dialog().getWindow().getDecorView(), R.id.tvDialogMessage)));
        assertEquals(100, Miles.points(me));
        assertEquals(50, friend.get("pending_referral_point").getAsInt());
    }

    @Test
    public void aCodeOfTheWrongLengthOrUnknownIsRefused() {
        Miles.signIn(server.backend, "");
        ReferralDisplayActivtiy screen = open();
        screen.findViewById(R.id.llEnterReferral).performClick();
        // Five digits are refused on the device, so the toast is checked with no wait; a
        // nine-digit unknown number reaches the server, whose 470 message shows as a toast.
        Miles.fill(R.id.etDialogInput1, "12345");
        Miles.tap(R.id.btnYes);
        assertEquals(screen.getString(R.string.error_referral_invalid), ShadowToast.getTextOfLatestToast());
        Miles.fill(R.id.etDialogInput1, "911999999");
        Miles.tap(R.id.btnYes);
        Ui.await(() -> screen.getString(R.string.error_code_470).equals(ShadowToast.getTextOfLatestToast()));
    }
}
