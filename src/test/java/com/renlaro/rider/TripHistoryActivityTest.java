/*
 * Tests the trip history screen over three seeded trips of the signed-in rider: two completed
 * trips created in different months and one scheduled trip. The opening list holds only the two
 * completed trips. Choosing a from date and a to date and searching narrows the list to the one
 * trip created in that range, whose row opens the detail screen with its id and currency.
 * Searching with a date missing only shows a toast and leaves the list as it was.
 */
package com.renlaro.rider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TripHistoryActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    private TripHistoryActivity history;
    private RecyclerView list;

    @Before
    public void open() {
        RideFixture.signIn(server.backend);
        RideFixture.trip(server.backend, "h1", "is_trip_completed:1");
        RideFixture.trip(server.backend, "h2", "is_trip_completed:1,user_create_time:'2026-11-02T19:05:00'");
        RideFixture.trip(server.backend, "s1", "is_schedule_trip:1");
        history = Robolectric.buildActivity(TripHistoryActivity.class).setup().get();
        list = history.findViewById(R.id.history_recycler_view);
        Ui.await(() -> list.getAdapter() != null);
    }

    /** Opens the date picker of the row and picks the day. */
    private void pick(int row, int year, int month, int day) {
        history.findViewById(row).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work queued by the picker's button before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tripsOfTheChosenDaysAreListedAndOneOpens() {
        assertEquals(2, list.getAdapter().getItemCount());
        // DatePickerDialog months are zero-based, so month 11 is the twelfth month. The label
        // shows it as 12, with the day unpadded, as the next assertion reads.
        pick(R.id.rlFromDate, 2026, 11, 1);
        pick(R.id.rlToDate, 2026, 11, 12);
        assertEquals("2026-12-1", ((TextView) history.findViewById(R.id.tvFromDate)).getText().toString());
        history.findViewById(R.id.ivSearchHistory).performClick();
        // Of the two completed trips, only h1 was created between the two picked days, so the
        // search leaves one row.
        Ui.await(() -> list.getChildCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        Intent next = shadowOf(history).getNextStartedActivity();
        assertEquals(TripHistoryDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("h1", next.getStringExtra("trip_id"));
        assertEquals("ETB", next.getStringExtra("currency"));
    }

    @Test
    public void searchNeedsBothDates() {
        history.findViewById(R.id.ivSearchHistory).performClick();
        assertEquals(history.getString(R.string.msg_plz_select_valid_date), ShadowToast.getTextOfLatestToast());
        pick(R.id.rlFromDate, 2026, 11, 1);
        history.findViewById(R.id.ivSearchHistory).performClick();
        assertEquals(history.getString(R.string.msg_plz_select_to_date), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
