/*
 * Robolectric tests drive the signed-in home screen against the backend held by the rule. They
 * check that drawer rows, bottom-navigation items and the points bar start the expected screens.
 * They also check that a running, finished or absent trip decides which fragment the home shows,
 * and how a decline broadcast and the bottom sheet behave. The @Before step signs in, grants
 * location and stores a three-item drawer menu in SessionManager before any test calls open(). A
 * test that needs a different menu or flag overwrites it before opening the home, so the activity
 * reads it at creation.
 */
package com.renlaro.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import session.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class MainDrawerActivityTest {
    /**
     * JUnit builds a new instance of this class for each test, so each test gets its own rule
     * object.
     */
    @Rule
    public BackendRule server = new BackendRule();

    @Before
    public void signIn() {
        RideFixture.signIn(server.backend);
        // Both location permissions are granted before any home is built, because the promotions
        // check later waits for the map fragment's location fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The menu the server's settings gave at sign-in.
        SessionManager.setMenuJson("[{\"id\":\"4\",\"title\":\"Trip history\",\"icon\":\"ic_history\"},"
                + "{\"id\":\"9\",\"title\":\"Emergency contacts\",\"icon\":\"ic_sos\"},"
                + "{\"id\":\"8\",\"title\":\"Promotions\",\"icon\":\"ic_promotion\"}]");
        SessionManager.setMenuOptions("{}");
        SessionManager.setCheckTripStatus(1);
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so views are inflated
     * and can be found right after the call.
     */
    private MainDrawerActivity open() {
        return Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
    }

    @Test
    public void drawerItemsAndBottomNavigationOpenTheirScreens() {
        MainDrawerActivity home = open();
        RecyclerView menu = home.findViewById(R.id.listViewDrawer);
        // The three entries of the stored menu JSON (ids 4, 9 and 8) make three adapter rows, in
        // that order.
        assertEquals(3, menu.getAdapter().getItemCount());
        DrawerLayout drawer = home.findViewById(R.id.DrawerLayout);
        // With animation off the drawer opens at once, but the await still covers the rows being
        // attached, since tapRow needs row 0 on screen.
        drawer.openDrawer(Gravity.START, false);
        Ui.await(() -> drawer.isDrawerOpen(Gravity.START) && menu.getChildCount() == 3);
        RideFixture.tapRow(menu, 0);
        // The tap starts the drawer's closing slide; it ends where Robolectric draws no frames.
        drawer.closeDrawer(Gravity.START, false);
        Ui.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent from the queue, unlike
        // peekNextStartedActivity, so the later null check sees only starts made after this point.
        assertEquals(TripHistoryActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Promotions are asked for where the home's location fix is.
        Ui.await(() -> home.getSupportFragmentManager().findFragmentByTag("MapFragment") != null
                && ((screens.TripScreen) home.getSupportFragmentManager().findFragmentByTag("MapFragment")).userLocationReceived);
        // Closing the drawer without a tap opens nothing.
        drawer.openDrawer(Gravity.START, false);
        Ui.await(() -> drawer.isDrawerOpen(Gravity.START) && menu.getChildCount() == 3);
        drawer.closeDrawer(Gravity.START, false);
        // Idling the main looper runs the work posted by the close, so any start it caused would
        // already be queued when the null check runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).peekNextStartedActivity());
        drawer.openDrawer(Gravity.START, false);
        Ui.await(() -> drawer.isDrawerOpen(Gravity.START) && menu.getChildCount() == 3);
        // Row 2 is the Promotions entry (id 8), the last one in the menu JSON.
        RideFixture.tapRow(menu, 2);
        drawer.closeDrawer(Gravity.START, false);
        Ui.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent promotions = shadowOf(home).getNextStartedActivity();
        assertEquals(PromotionsActivtiy.class.getName(), promotions.getComponent().getClassName());
        // The latitude arrives as a string extra and is parsed, then compared within 0.001 of the
        // expected value.
        assertEquals(9.0108, Double.parseDouble(promotions.getStringExtra("latitude")), 1e-3);

        BottomNavigationView bottom = home.findViewById(R.id.bottom_navigation);
        // The stored menu has no id 6 entry, so the action_ebirr item is absent; the last test
        // shows it present with a menu that holds only id 6.
        assertNull(bottom.getMenu().findItem(R.id.action_ebirr));
        bottom.setSelectedItemId(R.id.action_history);
        // No await is used here: the history start is expected to be queued as soon as the item is
        // selected.
        assertEquals(HistoryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void runningTripShowsTheTripAndIsCancelled() {
        // The backend trip is marked accepted and ongoing with trip_status 6. The returned
        // JsonObject is kept so the cancel's effect on it can be read later.
        JsonObject trip = RideFixture.trip(server.backend, "r1", "is_provider_accepted:1,ongoing_trip_flag:1,trip_status:6");
        MainDrawerActivity home = open();
        Ui.await(() -> home.getSupportFragmentManager().findFragmentByTag("tripFragment") != null);
        // Opening the home with that trip stores the trip id and the provider's name in
        // SessionManager.
        assertEquals("r1", SessionManager.getTripId());
        assertEquals("Abebe Kebede", SessionManager.getProviderName());
        // Audio and notification permissions are granted only after the home was built, just
        // before the call button is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                "android.permission.POST_NOTIFICATIONS");
        home.findViewById(R.id.btnTripCall).performClick();
        Ui.await(() -> "Calling Abebe Kebede".equals(ShadowToast.getTextOfLatestToast()));

        // The scheduled-trips screen shows the trip under way.
        BookingActivity bookings = Robolectric.buildActivity(BookingActivity.class).setup().get();
        // The booking screen is built while the trip is still running, so its ongoing-trip card
        // shows the destination and the started status.
        assertEquals(View.VISIBLE, bookings.findViewById(R.id.cvOngoingTrip).getVisibility());
        assertEquals("Bole Airport", ((TextView) bookings.findViewById(R.id.tvOngoingTripAddress)).getText().toString());
        assertEquals(home.getString(R.string.text_trip_started), ((TextView) bookings.findViewById(R.id.tvOngoingTripStatus)).getText().toString());

        home.findViewById(R.id.btnTripCancel).performClick();
        // The reason dialog spans the screen's width.
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, ShadowDialog.getLatestDialog().getWindow().getAttributes().width);
        // The second reason button completes the cancel, and the home falls back to the map
        // fragment.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnReasonTwo).performClick();
        Ui.await(() -> home.getSupportFragmentManager().findFragmentByTag("MapFragment") != null);
        // The cancel is checked on the backend's copy of the trip: the flag reads "1" and the
        // reason is the text of the second reason string, not an id.
        assertEquals("1", trip.get("is_trip_cancelled").getAsString());
        assertEquals(home.getString(R.string.text_cancel_reason_two), trip.get("cancel_reason").getAsString());
        // Scheduled trips then shows no trip under way.
        BookingActivity after = Robolectric.buildActivity(BookingActivity.class).setup().get();
        // A booking screen built after the cancel hides the ongoing-trip card.
        assertEquals(View.GONE, after.findViewById(R.id.cvOngoingTrip).getVisibility());
    }

    @Test
    public void finishedTripAsksForFeedbackAndNoTripShowsTheMap() {
        // The trip is accepted and completed but not rated, so the home opens on the feedback
        // fragment.
        RideFixture.trip(server.backend, "r2", "is_provider_accepted:1,is_trip_completed:1");
        MainDrawerActivity home = open();
        Ui.await(() -> home.getSupportFragmentManager().findFragmentByTag("FeedbackFragment") != null);

        // Marking the first stored trip as rated changes only what a second home shows; the first
        // activity is left open as it is.
        server.backend.data.getAsJsonArray("trips").get(0).getAsJsonObject().addProperty("is_user_rated", 1);
        MainDrawerActivity again = open();
        Ui.await(() -> again.getSupportFragmentManager().findFragmentByTag("MapFragment") != null);
        assertNull(again.getSupportFragmentManager().findFragmentByTag("tripFragment"));

        // "Where to?" opens the destination screen, which comes up with its pickup and destination rows.
        again.findViewById(R.id.btnWhereTo).performClick();
        Intent where = shadowOf(again).getNextStartedActivity();
        // The intent the home started is passed on unchanged, so the destination screen gets
        // whatever extras the home put in it.
        DestinationSelectionActivity destination = Robolectric.buildActivity(DestinationSelectionActivity.class, where).setup().get();
        assertNotNull(destination.findViewById(R.id.acDestinationLocation));
    }

    @Test
    public void pointsBarShowsWithARouteAndOpensMilesWheelAndScan() {
        JsonArray users = server.backend.data.getAsJsonArray("users");
        // The last user in the store gets 1000 points, which the bar is expected to show as the
        // text "1000".
        users.get(users.size() - 1).getAsJsonObject().addProperty("point", 1000);
        // A destination address is stored in the session before open(), and the test expects that
        // to make the points bar visible.
        SessionManager.setDestinationDisplayAddress("Bole Airport");
        MainDrawerActivity home = open();
        Ui.await(() -> home.findViewById(R.id.llNavPoints).getVisibility() == View.VISIBLE);
        // The bar shows the rider's miles.
        Ui.await(() -> "1000".equals(((TextView) home.findViewById(R.id.tvUserPoints)).getText().toString()));
        // icons[i] must start screens[i], so the two arrays are read pair by pair and must keep
        // the same length and order. The menu image and the points text both open the points
        // screen.
        int[] icons = {R.id.menu_img, R.id.tvUserPoints, R.id.ivOffer, R.id.ivScan};
        Class<?>[] screens = {PointsDisplayActivtiy.class, PointsDisplayActivtiy.class, ShakeActivity.class, ScanActivity.class};
        for (int i = 0; i < icons.length; i++) {
            home.findViewById(icons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void declineBroadcastReachesTheHome() {
        MainDrawerActivity home = open();
        // setPackage makes the broadcast explicit to this app's package, so it reaches the home's
        // receiver.
        home.sendBroadcast(new Intent("renlaro.client.CLIENT_DECLINE").setPackage(home.getPackageName()));
        // Idling delivers the broadcast and shows the notice dialog before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.base_declined_message),
                ((TextView) notice.findViewById(R.id.tvDialogMessage)).getText().toString());
        // Its OK closes the home.
        notice.findViewById(R.id.btnYes).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void bottomSheetOpensAndTheWalletShowsWhenTheMenuHasIt() {
        // The bottom-sheet flag and a menu holding only the Wallet entry (id 6) are set before
        // open(), because the home reads them at creation.
        SessionManager.setBottomSheetEnabled(true);
        SessionManager.setMenuJson("[{\"id\":\"6\",\"title\":\"Wallet\",\"icon\":\"ic_credit_card\"}]");
        MainDrawerActivity home = open();
        assertNotNull(((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).getMenu().findItem(R.id.action_ebirr));
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(home.findViewById(R.id.bottom_sheet));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        // Tapping the sheet icon moves the sheet from collapsed to expanded with no await in
        // between.
        home.findViewById(R.id.ivIconSheet).performClick();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
    }
}
