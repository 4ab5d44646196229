/*
 * Opens the promotions screen at a fixed Ethiopian location whose city varies, then checks what
 * the screen shows for a city with a promotion and for one without.
 */
package com.renlaro.rider;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromotionsActivtiyTest {
    @Rule
    public BackendRule server = new BackendRule();

    private PromotionsActivtiy open(String city) {
        // City and sub-admin city get the same value; the coordinates are passed as strings.
        Intent place = new Intent().putExtra("country", "Ethiopia").putExtra("city", city).putExtra("subAdminCity", city)
                .putExtra("latitude", "9.0107").putExtra("longitude", "38.7612");
        return Robolectric.buildActivity(PromotionsActivtiy.class, place).setup().get();
    }

    @Test
    public void promotionOfTheCityShowsItsDiscountTripsAndExpiry() {
        Miles.signIn(server.backend, "");
        PromotionsActivtiy screen = open("Addis Ababa");
        // Waits because the figures come from the backend; the discount line must equal the bonus
        // prefix string formatted with 15.00% and the discount word.
        Ui.await(() -> !Miles.text(screen, R.id.tvTripsleft).isEmpty());
        assertEquals("3/5", Miles.text(screen, R.id.tvTripsleft));
        assertEquals("ETB 60", Miles.text(screen, R.id.tvMaxPromo));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llExpiryDate).getVisibility());
        assertEquals(screen.getString(R.string.text_bonus_prefix, "15.00%", screen.getString(R.string.text_discount_prefix)),
                Miles.text(screen, R.id.tvDiscountApplied));
    }

    @Test
    public void elsewhereTheCountryOfferShowsAndNoPromotionRows() {
        Miles.signIn(server.backend, "");
        PromotionsActivtiy screen = open("Adama");
        // For Adama the country-wide 5% offer shows, the trips row is gone, and the submit button
        // finishes the screen.
        Ui.await(() -> !Miles.text(screen, R.id.tvRideDiscountValue).isEmpty());
        assertEquals("5%", Miles.text(screen, R.id.tvRideDiscountValue));
        assertEquals(View.GONE, screen.findViewById(R.id.llTripsLeft).getVisibility());
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals(true, screen.isFinishing());
    }
}
