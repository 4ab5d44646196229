/*
 * Enters the mart from the map screen's mart button, then checks the mart home's category, ad and
 * store lists once they have loaded. Rows are then tapped to check which screen and extra each one
 * launches. The delivery category's screen is built, and its list is counted.
 */
package com.renlaro.rider.mart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import com.renlaro.rider.BackendRule;
import com.renlaro.rider.MainDrawerActivity;
import com.renlaro.rider.R;
import com.renlaro.rider.Ui;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import session.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class MartHomeTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void homeShowsCategoriesAdsAndStoresAndOpensThem() {
        MartFixture.signIn(server.backend);
        // the way in: the ride home's map screen (the page the app left it on) has the mart button
        SessionManager.setFromPage("FMAP");
        // Granted before the activity is built, so setup runs with location access already
        // allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MainDrawerActivity ride = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        // The mart button may not exist right after setup, so the test waits for the view before
        // clicking it.
        Ui.await(() -> ride.findViewById(R.id.btnTripMart) != null);
        ride.findViewById(R.id.btnTripMart).performClick();
        Intent mart = shadowOf(ride).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), mart.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, mart).setup().get();
        RecyclerView categories = home.findViewById(R.id.rcvDeliveryStore);
        RecyclerView stores = home.findViewById(R.id.rcvStore);
        RecyclerView ads = home.findViewById(R.id.rcvTopAds);
        Ui.await(() -> stores.getAdapter() != null && stores.getAdapter().getItemCount() == 2);
        // Eight category rows; the last one (position 7) is the delivery category tapped below.
        assertEquals(8, categories.getAdapter().getItemCount());
        Ui.await(() -> ads.getAdapter() != null);
        assertEquals(1, ads.getAdapter().getItemCount());
        // no grey placeholder block stays between the ads and the stores
        assertFalse(home.findViewById(R.id.shimmerOffers).isShown());

        shadowOf(home).clearNextStartedActivities();
        // MartFixture.tap sends real down and up touch events, because these rows react to a touch
        // listener rather than to performClick.
        MartFixture.tap(categories, 1);
        Intent category = shadowOf(home).getNextStartedActivity();
        assertEquals(EcommerceStoresActivity.class.getName(), category.getComponent().getClassName());
        // Row 1 is category cat2.
        assertEquals("cat2", category.getStringExtra("category_id"));

        MartFixture.tap(stores, 0);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(EProductActivity.class.getName(), store.getComponent().getClassName());
        // Store row 0 is store s1, passed as storeId.
        assertEquals("s1", store.getStringExtra("storeId"));

        // the delivery category of no one delivery lists them all, once they are loaded
        MartFixture.tap(categories, 7);
        // started skips any other intents the home sent before the deliveries screen.
        Intent all = MartFixture.started(home, DeliveriesActivity.class);
        DeliveriesActivity deliveries = Robolectric.buildActivity(DeliveriesActivity.class, all).setup().get();
        // Three deliveries are listed as soon as the screen is set up.
        assertEquals(3, ((RecyclerView) deliveries.findViewById(R.id.rcvDeliveries)).getAdapter().getItemCount());
    }
}
