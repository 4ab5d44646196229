/*
 * Exercises the referral entry step: skipping it with no code, applying a friend's code, and the
 * messages shown for a short code, an unknown code and a stale token.
 */
package com.renlaro.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import com.google.gson.JsonObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import session.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class ReferralEnterActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void emptyCodeSkipsToTheMapAndACodeTypedAfterIsSentAsACode() {
        JsonObject me = Miles.signIn(server.backend, "");
        Miles.rider(server.backend, "u8", "911000002");
        ReferralEnterActivity screen = Robolectric.buildActivity(ReferralEnterActivity.class).setup().get();
        // The first click, with the field empty, skips. The code typed afterwards is still sent,
        // and the test waits until the server marks the user as referred and a screen start is
        // queued.
        screen.findViewById(R.id.ivApplyReferralOrSkip).performClick();
        ((TextView) screen.findViewById(R.id.etReferralCode)).setText("911000002");
        screen.findViewById(R.id.ivApplyReferralOrSkip).performClick();
        Ui.await(() -> me.has("is_referred") && shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("u8", me.get("referred_by").getAsString());
        // getNextStartedActivity returns the oldest queued start, which must be the map drawer.
        assertEquals(MainDrawerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aShortCodeIsRefusedAndAnUnknownOneShowsTheServersReason() {
        Miles.signIn(server.backend, "");
        ReferralEnterActivity screen = Robolectric.buildActivity(ReferralEnterActivity.class).setup().get();
        ((TextView) screen.findViewById(R.id.etReferralCode)).setText("1234");
        // Four digits are refused on the device with a toast. An unknown number with a leading 0
        // shows the server's 470 reason inline and leaves the screen open.
        screen.findViewById(R.id.ivApplyReferralOrSkip).performClick();
        assertEquals(screen.getString(R.string.error_referral_invalid), ShadowToast.getTextOfLatestToast());
        ((TextView) screen.findViewById(R.id.etReferralCode)).setText("0911999999");
        screen.findViewById(R.id.ivApplyReferralOrSkip).performClick();
        Ui.await(() -> screen.getString(R.string.error_code_470).equals(Miles.text(screen, R.id.tvInvalidRefferalCode)));
        assertFalse(screen.isFinishing());

        SessionManager.setSessionToken("an-old-token");   // the server refuses it (451): told, not a crash
        // A new screen is built after the token change. Its click, even with the field empty, gets
        // the server's 451 reply shown inline.
        ReferralEnterActivity stale = Robolectric.buildActivity(ReferralEnterActivity.class).setup().get();
        stale.findViewById(R.id.ivApplyReferralOrSkip).performClick();
        Ui.await(() -> stale.getString(R.string.error_code_451).equals(Miles.text(stale, R.id.tvInvalidRefferalCode)));
    }
}
