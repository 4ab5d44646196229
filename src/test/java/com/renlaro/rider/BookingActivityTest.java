package com.renlaro.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import session.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class BookingActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    /**
     * The s1 record in the backend store: changing it changes what the backend answers, and
     * reading it shows what the backend wrote.
     */
    private JsonObject scheduled;

    @Before
    public void signIn() {
        RideFixture.signIn(server.backend);
        scheduled = RideFixture.trip(server.backend, "s1", "is_schedule_trip:1");
        RideFixture.trip(server.backend, "h1", "is_trip_completed:1");
    }

    /** The scheduled-trip list, and the detail screen its first row opens. */
    private TripBookingDetailActivity openFirstTrip() {
        BookingActivity list = Robolectric.buildActivity(BookingActivity.class).setup().get();
        RecyclerView trips = list.findViewById(R.id.rcvBooking);
        // Waits for the adapter and for at least one laid-out row, since tapRow needs a row view
        // to tap.
        Ui.await(() -> trips.getAdapter() != null && trips.getChildCount() > 0);
        // Only s1 is listed; the completed h1 is left out.
        assertEquals(1, trips.getAdapter().getItemCount());
        assertEquals(View.GONE, list.findViewById(R.id.tvNoItemBooking).getVisibility());
        RideFixture.tapRow(trips, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(TripBookingDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen is built with the list's own intent, so it gets whatever trip data the
        // list put in it.
        return Robolectric.buildActivity(TripBookingDetailActivity.class, next).setup().get();
    }

    @Test
    public void scheduledTripIsShownAndCancelled() {
        TripBookingDetailActivity detail = openFirstTrip();
        Ui.await(() -> "Bole Airport".equals(((TextView) detail.findViewById(R.id.tvFareDest)).getText().toString()));
        // The trip time is shown as the date, a comma, then the time.
        assertEquals("2026-12-10, 08:30", ((TextView) detail.findViewById(R.id.tvHistoryTripCreateTime)).getText().toString());
        detail.findViewById(R.id.tvToolbarAction).performClick();
        Ui.await(detail::isFinishing);
        // The cancel reached the backend: s1 is now marked cancelled.
        assertEquals("1", scheduled.get("is_trip_cancelled").getAsString());
    }

    @Test
    public void cancelOfATripNoLongerPendingShowsTheErrorAndCallDials() {
        TripBookingDetailActivity detail = openFirstTrip();
        // Marks s1 completed in the store after the screen has shown it, so the screen still
        // offers the cancel but the backend turns it down.
        scheduled.addProperty("is_trip_completed", 1);
        detail.findViewById(R.id.tvToolbarAction).performClick();
        Ui.await(() -> ShadowToast.getLatestToast() != null);
        // The toast carries the backend's error code 411, and the screen stays open.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("411"));
        assertFalse(detail.isFinishing());

        // The company's number is the call centre's from the settings, not the rider's own.
        SessionManager.setPhone("911223344");
        SessionManager.setCallCenterNumber("+251911000100");
        detail.findViewById(R.id.llCallCompany).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent holds the call-centre number set just before, not the phone set on the
        // line above.
        assertEquals("tel:+251911000100", dial.getDataString());
    }

    @Test
    public void noScheduledTripShowsTheEmptyText() {
        // With s1 cancelled before the list opens, no scheduled trip is left to show.
        scheduled.addProperty("is_trip_cancelled", 1);
        BookingActivity list = Robolectric.buildActivity(BookingActivity.class).setup().get();
        Ui.await(() -> list.findViewById(R.id.tvNoItemBooking).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.rcvBooking).getVisibility());
    }

    @Test
    public void declineBroadcastReachesTheOpenScreen() {
        BookingActivity list = Robolectric.buildActivity(BookingActivity.class).setup().get();
        // Sent only to this app's package; the open list receives it and shows the declined
        // notice.
        list.sendBroadcast(new Intent("renlaro.client.CLIENT_DECLINE").setPackage(list.getPackageName()));
        // Runs the main looper so the queued broadcast is delivered before the dialog is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(list.getString(R.string.base_declined_message),
                ((TextView) notice.findViewById(R.id.tvDialogMessage)).getText().toString());
    }
}
