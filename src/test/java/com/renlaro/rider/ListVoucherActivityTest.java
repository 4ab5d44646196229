/*
 * Checks the voucher list. Two vouchers are seeded straight into the backend, one with 3 attempts
 * and one with 1. The first voucher's retry is disabled. The second shows its PIN masked after the
 * first seven digits until show card is pressed. Retrying it dials a USSD string, records a second
 * attempt and returns to the miles screen.
 */
package com.renlaro.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListVoucherActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void voucherListMasksPinsRetriesUpToThreeTimesAndDialsWithThePhone() {
        Miles.signIn(server.backend, "");
        JsonArray vouchers = JsonParser.parseString("[{user_id:'u7',voucherPin:'11112222333344',batchValue:100,total_attempt:3},"
                + "{user_id:'u7',voucherPin:'55556666777788',batchValue:200,total_attempt:1}]").getAsJsonArray();
        // The array object is kept so the test can watch total_attempt change in place after the
        // retry.
        server.backend.data.add("vouchers", vouchers);
        ListVoucherActivity screen = Robolectric.buildActivity(ListVoucherActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rcvListCards);
        Ui.await(() -> list.getAdapter() != null);
        // The voucher at 3 attempts has retry disabled, while the one at 1 attempt can still
        // retry.
        assertFalse(Miles.row(list, 0).findViewById(R.id.btnRetry).isEnabled());
        assertTrue(Miles.row(list, 1).findViewById(R.id.btnRetry).isEnabled());
        // 14 digits are shown as the first 7 followed by 7 stars.
        assertEquals("5555666*******", Miles.text(Miles.row(list, 1), R.id.tvVoucherPin));
        Miles.row(list, 1).findViewById(R.id.btnShowCard).performClick();
        assertEquals("55556666777788", Miles.text(Miles.row(list, 1), R.id.tvVoucherPin));

        Miles.row(list, 1).findViewById(R.id.btnRetry).performClick();
        Miles.tap(R.id.btnYes);
        Intent dial = shadowOf(screen).getNextStartedActivity();
        // The expected URI is the short code, the full PIN, '*', the rider's phone and the encoded
        // '#'. Turning %2A back into '*' makes the check pass whether or not the star was encoded.
        assertEquals("tel:" + screen.getString(R.string.ussd_short_code) + "55556666777788*" + Miles.PHONE + "%23",
                dial.getData().toString().replace("%2A", "*"));
        // The retry raises the stored attempts from 1 to 2.
        Ui.await(() -> ((JsonObject) vouchers.get(1)).get("total_attempt").getAsInt() == 2);
        Ui.await(() -> { Intent next = shadowOf(screen).getNextStartedActivity();
            return next != null && PointsDisplayActivtiy.class.getName().equals(next.getComponent().getClassName()); });
    }

    @Test
    public void noVouchersShowsTheEmptyNotice() {
        Miles.signIn(server.backend, "");
        ListVoucherActivity screen = Robolectric.buildActivity(ListVoucherActivity.class).setup().get();
        Ui.await(() -> screen.findViewById(R.id.llNoMobileCards).getVisibility() == View.VISIBLE);
    }
}
