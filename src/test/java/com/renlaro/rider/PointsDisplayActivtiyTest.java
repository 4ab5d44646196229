/*
 * Robolectric tests cover the miles screen opened from the profile. It shows points and pending
 * miles, lists six tiles, and opens the cash-out and charity screens or a transfer dialog. A
 * transfer is sent after a confirm, and bad transfer input is refused with toasts. The voucher
 * history reveals, dials and retries a card. open() waits until the points text is no longer "0",
 * and tile() finds a tile through Miles.row, which lays the list out first.
 */
package com.renlaro.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PointsDisplayActivtiyTest {
    @Rule
    public BackendRule server = new BackendRule();

    private PointsDisplayActivtiy open() {
        PointsDisplayActivtiy screen = Robolectric.buildActivity(PointsDisplayActivtiy.class).setup().get();
        // Each test signs in with 500 points, so a "0" means the backend's value has not been
        // shown yet.
        Ui.await(() -> !"0".equals(Miles.text(screen, R.id.tvUserpoints)));
        return screen;
    }

    private static View tile(PointsDisplayActivtiy screen, int position) {
        return Miles.row(screen.findViewById(R.id.miles_recycler_view), position);
    }

    @Test
    public void profilePointsRowOpensMilesWhoseTilesDoWhatTheySay() {
        Miles.signIn(server.backend, "point:500,pending_point:20");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.llPoints).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(PointsDisplayActivtiy.class.getName(), next.getComponent().getClassName());

        PointsDisplayActivtiy screen = open();
        assertEquals("500", Miles.text(screen, R.id.tvUserpoints));
        assertEquals("20", Miles.text(screen, R.id.tvPendingMiles));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llPendingMiles).getVisibility());
        // The tile order matters to the rest of the test: index 1 is history, 2 cash out, 3
        // transfer and 4 donate.
        String[] labels = {"Mobile cards", "History", "Cash out", "Transfer", "Donate", "Free trips"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], labelOf(screen, i));
        }
        tile(screen, 2).findViewById(R.id.llmilesList).performClick();
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ExchangePointsToCashActivity.class.getName(), next.getComponent().getClassName());
        // The cash-out screen gets the full 500 points as an int extra.
        assertEquals(500, next.getIntExtra("point", 0));
        tile(screen, 3).findViewById(R.id.llmilesList).performClick();
        assertTrue(Miles.dialog().isShowing());
        assertEquals(screen.getString(R.string.text_transfer), Miles.text(Miles.dialog().getWindow().getDecorView(), R.id.tvDialogTitle));
        // btnNo closes the transfer dialog before the next tile is tapped.
        Miles.tap(R.id.btnNo);
        tile(screen, 4).findViewById(R.id.llmilesList).performClick();
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CharityActivity.class.getName(), next.getComponent().getClassName());
        // With 500 points, the charity screen gets 50 under "transferable_pints".
        assertEquals(50, next.getIntExtra("transferable_pints", 0));
    }

    private static String labelOf(PointsDisplayActivtiy screen, int position) {
        return Miles.text(tile(screen, position), R.id.tv_title_name);
    }

    @Test
    public void transferSendsMilesToTheNumberAfterConfirming() {
        JsonObject me = Miles.signIn(server.backend, "point:500");
        JsonObject friend = Miles.rider(server.backend, "u8", "911000002");
        PointsDisplayActivtiy screen = open();
        screen.findViewById(R.id.btnTransferPoints).performClick();
        // The number is typed with a leading 0, but the success toast names it without the 0, as
        // it is stored.
        Miles.fill(R.id.etDialogInput1, "0911000002");
        Miles.fill(R.id.etDialogInput2, "120");
        Miles.tap(R.id.btnYes);
        // The first yes opens a confirmation that names the typed number; the second yes sends the
        // miles.
        assertTrue(Miles.text(Miles.dialog().getWindow().getDecorView(), R.id.tvDialogMessage).contains("0911000002"));
        Miles.tap(R.id.btnYes);
        Ui.await(() -> "120 miles were sent to 911000002.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(120, Miles.points(friend));
        // 500 minus 120 leaves 380, and the friend goes from 0 to 120.
        assertEquals(380, Miles.points(me));
    }

    @Test
    public void transferChecksNumberAndAmountBeforeAsking() {
        JsonObject me = Miles.signIn(server.backend, "point:500");
        Miles.rider(server.backend, "u8", "911000002");
        PointsDisplayActivtiy screen = open();
        tile(screen, 3).findViewById(R.id.llmilesList).performClick();
        // Each case is a number, an amount and the expected toast, run in order on the same
        // dialog. An empty number, an empty amount, the rider's own number, a short number, and 40
        // below the 50 transferable each stop the transfer.
        String[][] cases = {
                {"", "100", screen.getString(R.string.msg_enter_number)},
                {"0911000002", "", screen.getString(R.string.text_points_error)},
                {"0" + Miles.PHONE, "100", screen.getString(R.string.text_transfer_self_error)},
                {"09110002", "100", screen.getString(R.string.msg_enter_valid_number)},
                {"0911000002", "40", screen.getString(R.string.text_transfareble_amount) + " 50 " + screen.getString(R.string.text_points)}};
        for (String[] c : cases) {
            Miles.fill(R.id.etDialogInput1, c[0]);
            Miles.fill(R.id.etDialogInput2, c[1]);
            Miles.tap(R.id.btnYes);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // After every refusal the dialog is still open, the points stay at 500 and no
        // point_transfers list exists in the store.
        assertTrue(Miles.dialog().findViewById(R.id.etDialogInput1) != null);
        assertEquals(500, Miles.points(me));
        assertTrue(server.backend.data.getAsJsonArray("point_transfers") == null);
    }

    @Test
    public void voucherHistoryMasksPinShowsAndDialsItAndCountsARetry() {
        Miles.signIn(server.backend, "point:500");
        // The pin has 14 digits; the history is expected to show the first 7 and mask the other 7
        // with asterisks.
        JsonObject voucher = JsonParser.parseString("{user_id:'u7',voucherPin:'12345678901234',batchValue:100,total_attempt:0,"
                + "short_code:'805'}").getAsJsonObject();
        // add puts a fresh vouchers array into the store holding only this voucher.
        server.backend.data.add("vouchers", new com.google.gson.JsonArray());
        server.backend.data.getAsJsonArray("vouchers").add(voucher);
        PointsDisplayActivtiy screen = open();
        tile(screen, 1).findViewById(R.id.llmilesList).performClick();
        Ui.await(() -> Miles.dialog() != null && Miles.dialog().findViewById(R.id.rcvListCards) != null);
        RecyclerView cards = Miles.dialog().findViewById(R.id.rcvListCards);
        assertEquals("1234567*******", Miles.text(Miles.row(cards, 0), R.id.tvVoucherPin));
        assertEquals("100 " + screen.getString(R.string.text_feres_miles), Miles.text(Miles.row(cards, 0), R.id.tvMiles));
        Miles.row(cards, 0).findViewById(R.id.btnShowCard).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial string is *, the short code, *, the pin and #, with # encoded as %23 in the tel
        // URI.
        assertEquals("tel:*805*12345678901234%23", dial.getData().toString());
        // After the card is shown, the pin appears in full.
        assertEquals("12345678901234", Miles.text(Miles.row(cards, 0), R.id.tvVoucherPin));
        Miles.row(cards, 0).findViewById(R.id.btnRetry).performClick();
        // Retry counts one attempt on the backend voucher, and the yes that follows dials again.
        Ui.await(() -> voucher.get("total_attempt").getAsInt() == 1);
        Miles.tap(R.id.btnYes);
        assertEquals("tel:*805*12345678901234%23", shadowOf(screen).getNextStartedActivity().getData().toString());
        // Exactly one start follows the retry.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
