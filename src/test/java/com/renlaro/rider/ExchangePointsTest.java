/*
 * Tests exchanging miles for free-ride offers. openFromMiles opens the miles screen, presses
 * exchange once the balance has loaded, and builds the offers screen from the intent that press
 * started, so the extras come from the miles screen itself. With 300 miles, offer 1 costs 200 and
 * is exchanged, leaving 100. Offer 2 costs more than the balance and is refused on the device.
 */
package com.renlaro.rider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExchangePointsTest {
    @Rule
    public BackendRule server = new BackendRule();

    private ExchangePoints openFromMiles() {
        PointsDisplayActivtiy miles = Robolectric.buildActivity(PointsDisplayActivtiy.class).setup().get();
        // The balance text must move off 0 before exchange is pressed, so the signed-in balance is
        // what gets handed on.
        Ui.await(() -> !"0".equals(Miles.text(miles, R.id.tvUserpoints)));
        miles.findViewById(R.id.btnpointsExchange).performClick();
        Intent next = shadowOf(miles).getNextStartedActivity();
        return Robolectric.buildActivity(ExchangePoints.class, next).setup().get();
    }

    @Test
    public void exchangeButtonListsFreeRideOffersAndExchangesOne() {
        JsonObject me = Miles.signIn(server.backend, "point:300");
        ExchangePoints screen = openFromMiles();
        RecyclerView offers = screen.findViewById(R.id.points_Exchange_recycler_view);
        assertEquals(3, offers.getAdapter().getItemCount());
        assertEquals("200", Miles.text(Miles.row(offers, 1), R.id.tvExchangeValue));
        assertEquals(screen.getString(R.string.text_you_wilget) + " ETB100.00", Miles.text(Miles.row(offers, 1), R.id.tvExchangeOffer));
        // Tapping the row and then confirming with yes sends the exchange. The toast and the
        // stored balance of 300 - 200 = 100 confirm it.
        Miles.row(offers, 1).findViewById(R.id.llExchangePoints).performClick();
        Miles.tap(R.id.btnYes);
        Ui.await(() -> "200 miles were exchanged for a free ride.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(100, Miles.points(me));
        // After a successful exchange the screen goes back to the miles display.
        assertEquals(PointsDisplayActivtiy.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offerAboveTheBalanceIsRefusedOnTheDevice() {
        JsonObject me = Miles.signIn(server.backend, "point:300");
        ExchangePoints screen = openFromMiles();
        Miles.row(screen.findViewById(R.id.points_Exchange_recycler_view), 2).findViewById(R.id.llExchangePoints).performClick();
        Miles.tap(R.id.btnYes);
        // The refusal appears as error_code_78 in the dialog, and the backend balance stays at
        // 300.
        assertEquals(screen.getString(R.string.error_code_78), Miles.text(Miles.dialog().getWindow().getDecorView(), R.id.tvDialogMessage));
        assertEquals(300, Miles.points(me));
    }
}
