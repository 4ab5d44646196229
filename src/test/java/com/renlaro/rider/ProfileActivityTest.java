/*
 * Drives the profile screen under Robolectric against a test backend. Before each test a user is
 * signed in, and the currency is set to ETB with a point rate of 0.5. The tests check the amounts
 * computed from server points, the tutorial that runs only once, where each row navigates, the
 * restart after a language change, and both completed and refused log-outs. Two helpers search the
 * window's views for the tutorial overlay and for its confirm button.
 */
package com.renlaro.rider;

import static com.renlaro.rider.Account.next;
import static com.renlaro.rider.Account.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import com.google.gson.JsonObject;
import java.time.Duration;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import session.SessionManager;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    /**
     * A fresh backend for each test; the user object that signIn returns lives in its data, so
     * edits to that object change what the server answers.
     */
    @Rule
    public BackendRule server = new BackendRule();
    private JsonObject user;

    @Before
    public void signIn() {
        user = Account.signIn(server.backend);
        SessionManager.setCurrency("ETB");
        SessionManager.setPointRate(0.5f);
    }

    private ProfileActivity open() {
        return Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    @Test
    public void showsTheStoredProfileAndThePointsFromTheServer() {
        // Edits take the lock on the backend data, the same monitor the log-out test holds when it
        // reads, because the backend serves this object.
        synchronized (server.backend.data) {
            user.addProperty("point", 30);
            user.addProperty("pending_referral_point", 8);
        }
        ProfileActivity activity = open();
        // Waits for the currency prefix, which marks the server reply as shown: 30 points × 0.5
        // gives ETB 15.00, and 8 pending referral points × 0.5 give ETB 4.00.
        Ui.await(() -> text(activity, R.id.tvtotalPoints).startsWith("ETB"));
        assertEquals("ETB 15.00", text(activity, R.id.tvtotalPoints));
        assertEquals("ETB 4.00", text(activity, R.id.tvReferralCredit));
        // Name, phone and email come from the stored profile, not from the point edits above.
        assertEquals("Hana", text(activity, R.id.tvProfileFirstName));
        assertEquals("Bekele", text(activity, R.id.etProfileLasttName));
        assertEquals("+251 911223344", text(activity, R.id.etProfileContactNumber));
        assertEquals("hana@example.com", text(activity, R.id.etEmail));
    }

    @Test
    public void tutorialRunsOnceOverPointsAndReferral() {
        // The tutorial runs only while this flag is set.
        SessionManager.setProfileTutorialPending(true);
        ProfileActivity activity = open();
        // Two showcase steps, points then referral: each gets one second of main-looper time to
        // appear, and a click on its got-it button dismisses it so the next one can come.
        for (int step = 0; step < 2; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            MaterialShowcaseView item = showcase(activity);
            assertTrue("tutorial step " + (step + 1) + " shows", item != null);
            gotIt(item).performClick();
        }
        // After the second step no overlay is left and the flag is cleared, so a second open shows
        // nothing after the same wait.
        assertNull(showcase(activity));
        assertFalse(SessionManager.isProfileTutorialPending());
        ProfileActivity again = open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(showcase(again));
    }

    @Test
    public void rowsOpenTheirScreensAndPages() {
        ProfileActivity activity = open();
        // Each click is checked through next(activity), which yields the intents started by the
        // screen in order.
        activity.findViewById(R.id.llPoints).performClick();
        assertEquals(PointsDisplayActivtiy.class.getName(), next(activity).getComponent().getClassName());
        activity.findViewById(R.id.llReferral).performClick();
        assertEquals(ReferralDisplayActivtiy.class.getName(), next(activity).getComponent().getClassName());
        activity.findViewById(R.id.llWallet).performClick();
        Intent wallet = next(activity);
        assertEquals(PaymentActivity.class.getName(), wallet.getComponent().getClassName());
        // The wallet screen is told it was opened from inside the drawer.
        assertTrue(wallet.getBooleanExtra("is_click_inside_drawer", false));
        activity.findViewById(R.id.etProfileFirstName).performClick();
        assertEquals(EditProfileActivity.class.getName(), next(activity).getComponent().getClassName());
        // Policy, terms and rate-app rows open by data URI; the rating URI is built from the
        // running package name.
        activity.findViewById(R.id.tvPrivacyPolicy).performClick();
        assertEquals(activity.getString(R.string.base_privacy_url), next(activity).getDataString());
        activity.findViewById(R.id.tvTermsConditions).performClick();
        assertEquals(activity.getString(R.string.base_terms_url), next(activity).getDataString());
        activity.findViewById(R.id.tvRateApp).performClick();
        assertEquals("market://details?id=" + activity.getPackageName(), next(activity).getDataString());
    }

    @Test
    public void changingTheLanguageStoresItAndRestartsTheApp() {
        // Starting from English, the second entry of the language list (index 1) must store ar.
        SessionManager.setLanguageCode("en");
        ProfileActivity activity = open();
        assertEquals("English", text(activity, R.id.tvLanguage));
        activity.findViewById(R.id.ChangeLanguageRaw).performClick();
        Account.pick(1);
        assertEquals("ar", SessionManager.getLanguageCode());
        // The restart must clear the task; a MainActivity built from that same intent must show ar
        // as its locale and a right-to-left layout.
        Intent restart = next(activity);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("ar", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(View.LAYOUT_DIRECTION_RTL, restarted.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void logOutClearsTheUserAndOpensTheStartScreen() {
        ProfileActivity activity = open();
        activity.findViewById(R.id.btnLogOut).performClick();
        // Log-out completes asynchronously, so the test waits for the screen to finish before
        // reading the started intent.
        Ui.await(() -> activity.isFinishing());
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
        assertTrue(SessionManager.getUserId() == null || SessionManager.getUserId().isEmpty());
        assertTrue(SessionManager.getSessionToken() == null || SessionManager.getSessionToken().isEmpty());
        assertFalse("no longer marked as signed in", SessionManager.isLoggedIn());
        // Besides the cleared client session, the server's copy of the user must have lost its
        // token.
        synchronized (server.backend.data) {
            assertFalse("the server forgot the token", user.has("token"));
        }
    }

    @Test
    public void logOutNotConfirmedOrRefusedKeepsTheUser() {
        ProfileActivity activity = open();
        // Answering No in the delete-account dialog only closes it.
        activity.findViewById(R.id.tvDeleteAccount).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A token the server refuses makes log-out show the 451 message and keep the user id, with
        // the screen left open and nothing started.
        SessionManager.setSessionToken("stale");
        activity.findViewById(R.id.btnLogOut).performClick();
        Ui.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.error_code_451), ShadowToast.getTextOfLatestToast());
        assertEquals(RideFixture.USER, SessionManager.getUserId());
        assertFalse(activity.isFinishing());
        assertNull(next(activity));
    }

    /**
     * Looks only at direct children of the decor view and returns the first showcase overlay, or
     * null when none is attached.
     */
    private static MaterialShowcaseView showcase(ProfileActivity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof MaterialShowcaseView) return (MaterialShowcaseView) decor.getChildAt(i);
        }
        return null;
    }

    /**
     * Depth-first search for a Button whose text equals text_got_it, read through that child's own
     * context; returns the first match or null.
     */
    private static View gotIt(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && ((Button) child).getText().toString().equals(
                    child.getContext().getString(R.string.text_got_it))) return child;
            // A nested group is searched once to test for a match and again to return it.
            if (child instanceof ViewGroup && gotIt((ViewGroup) child) != null) return gotIt((ViewGroup) child);
        }
        return null;
    }
}
