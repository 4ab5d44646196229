package com.renlaro.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.renlaro.rider.components.CheckInboxDialog;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TripHistoryDetailActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    private JsonObject trip;

    @Before
    public void signIn() {
        RideFixture.signIn(server.backend);
        // Not rated yet: the server sends no "rating".
        trip = RideFixture.trip(server.backend, "h1", "is_trip_completed:1,is_receipt_available:1,map_image:''");
    }

    /** The detail screen as the history list opens it, once the trip's detail has arrived. */
    private TripHistoryDetailActivity open() {
        // The extras match what the history list sends: trip id, currency and unit. The driver's
        // name comes only from the server's reply, so waiting on it shows the reply was applied.
        Intent intent = new Intent().putExtra("trip_id", "h1").putExtra("currency", "ETB").putExtra("unit", 1);
        TripHistoryDetailActivity detail = Robolectric.buildActivity(TripHistoryDetailActivity.class, intent).setup().get();
        TextView driver = detail.findViewById(R.id.tvHistoryDetailDriverName);
        Ui.await(() -> driver.getText().toString().equals("Abebe Kebede"));
        return detail;
    }

    /**
     * Fills in the feedback dialog and submits it, returning the dialog so callers can check
     * whether it stayed open.
     */
    private Dialog rate(TripHistoryDetailActivity detail, float stars, String review) {
        detail.findViewById(R.id.llHistoryRate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.feedbackDialogRatingBar)).setRating(stars);
        ((EditText) dialog.findViewById(R.id.etDialogComment)).setText(review);
        dialog.findViewById(R.id.btnDialogSubmitFeedback).performClick();
        return dialog;
    }

    @Test
    public void unratedTripIsShownAndRated() {
        TripHistoryDetailActivity detail = open();
        assertEquals("Bole Airport", ((TextView) detail.findViewById(R.id.tvFareDest)).getText().toString());
        // The driver's number is shown as the country code followed by the phone, both from the
        // seeded provider p1.
        assertEquals("+251911000001", ((TextView) detail.findViewById(R.id.tvHistoryDetailDriverNumber)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.llHistoryRate).getVisibility());
        rate(detail, 4, "Smooth ride");
        Ui.await(detail::isFinishing);
        assertEquals(detail.getString(R.string.text_succesfully_rated), ShadowToast.getTextOfLatestToast());
        // The rating and the review reach the server's copy of the trip, which the fixture
        // returned as trip.
        assertEquals(4.0, trip.get("rating").getAsDouble(), 0);
        assertEquals("Smooth ride", trip.get("review").getAsString());
    }

    @Test
    public void noStarsIsAMessageAndTheServerRefusesASecondRating() {
        TripHistoryDetailActivity detail = open();
        Dialog dialog = rate(detail, 0, "");
        assertEquals(detail.getString(R.string.msg_give_ratting), ShadowToast.getTextOfLatestToast());
        // With no stars, the dialog stays open and only a toast is shown.
        assertTrue(dialog.isShowing());

        // Marking the server's trip as already rated makes the next submit come back refused. The
        // screen then closes the dialog, reports the refusal in a toast and does not finish.
        trip.addProperty("is_user_rated", 1);
        ((RatingBar) dialog.findViewById(R.id.feedbackDialogRatingBar)).setRating(5);
        dialog.findViewById(R.id.btnDialogSubmitFeedback).performClick();
        Ui.await(() -> !dialog.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("415"));
        assertFalse(detail.isFinishing());
    }

    @Test
    public void receiptIsSentAgainAndARudeDriverIsReported() {
        TripHistoryDetailActivity detail = open();
        detail.findViewById(R.id.llResendReceipt).performClick();
        // The resend request puts a message into the backend's outbox. The first entry must name
        // trip h1, and the check-inbox dialog follows.
        Ui.await(() -> !server.backend.outbox.isEmpty());
        assertTrue(server.backend.outbox.get(0).startsWith("receipt of trip h1"));
        Ui.await(() -> ShadowDialog.getLatestDialog() instanceof CheckInboxDialog);

        detail.findViewById(R.id.llMyDriverWasRude).performClick();
        Intent report = shadowOf(detail).getNextStartedActivity();
        assertEquals(MyDriverWasRudelActivity.class.getName(), report.getComponent().getClassName());
        // The report screen gets type 0, the trip id and the driver's name as extras.
        assertEquals("0", report.getStringExtra("type"));
        assertEquals("h1", report.getStringExtra("trip_id"));
        assertEquals("Abebe Kebede", report.getStringExtra("provider"));
    }

    @Test
    public void lostConnectionBroadcastShowsTheNotice() {
        TripHistoryDetailActivity detail = open();
        ConnectivityManager cm = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the connectivity broadcast makes the screen show its no-internet
        // dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        detail.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(detail.getString(R.string.base_no_internet_message),
                ((TextView) notice.findViewById(R.id.tvDialogMessage)).getText().toString());
    }
}
