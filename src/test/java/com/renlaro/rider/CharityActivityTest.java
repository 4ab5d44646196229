package com.renlaro.rider;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CharityActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    private CharityActivity openAndPick(int position) {
        CharityActivity screen = Robolectric.buildActivity(CharityActivity.class,
                new Intent().putExtra("transferable_pints", 50)).setup().get();
        RecyclerView list = screen.findViewById(R.id.rcvCharityList);
        Ui.await(() -> list.getAdapter().getItemCount() == 2);
        View row = Miles.row(list, position);
        long now = android.os.SystemClock.uptimeMillis();
        // Both touches land 5 pixels inside the row's top-left corner, 50 ms apart, so the list
        // gets a tap on that row.
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, row.getX() + 5, row.getY() + 5, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, row.getX() + 5, row.getY() + 5, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        Ui.await(() -> screen.findViewById(R.id.llDonate).getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void donationToAPickedCharityIsConfirmedAndTakenFromTheMiles() {
        // Signs in a user whose store record holds 300 points; me is that record.
        JsonObject me = Miles.signIn(server.backend, "point:300");
        CharityActivity screen = openAndPick(1);
        assertEquals("Addis Children Fund", Miles.text(screen, R.id.tvCharityName));
        assertEquals("+251911500200", Miles.text(screen, R.id.tvSelectedCharityNo));
        ((android.widget.TextView) screen.findViewById(R.id.edDonatingMiles)).setText("80");
        screen.findViewById(R.id.btnDonateNow).performClick();
        Miles.tap(R.id.btnYes);
        // 300 − 80 = 220 once the backend has applied the donation.
        Ui.await(() -> Miles.points(me) == 220);
        // The message shown after a successful donation is the error_code_473 string.
        Ui.await(() -> screen.getString(R.string.error_code_473).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void donationNeedsAnAmountOfAtLeastTheMinimum() {
        JsonObject me = Miles.signIn(server.backend, "point:300");
        CharityActivity screen = openAndPick(0);
        screen.findViewById(R.id.btnDonateNow).performClick();
        // With no amount typed, the points error is shown.
        assertEquals(screen.getString(R.string.text_points_error), ShadowToast.getTextOfLatestToast());
        ((android.widget.TextView) screen.findViewById(R.id.edDonatingMiles)).setText("30");
        screen.findViewById(R.id.btnDonateNow).performClick();
        // 30 is under the 50 passed in, so the toast names 50 as the transferable amount.
        assertEquals(screen.getString(R.string.text_transfareble_amount) + " 50 " + screen.getString(R.string.text_points),
                ShadowToast.getTextOfLatestToast());
        // Neither attempt reached the backend.
        assertEquals(300, Miles.points(me));
    }
}
