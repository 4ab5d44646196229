package com.renlaro.rider.mart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.renlaro.rider.BackendRule;
import com.renlaro.rider.R;
import com.renlaro.rider.Ui;
import com.renlaro.rider.mart.models.datamodels.Deliveries;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoresActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    /** The stores of a delivery type, as the deliveries page opens them (the base's showDeliveryStores). */
    private StoresActivity open(String deliveryId, String name) {
        MartFixture.signIn(server.backend);
        Deliveries delivery = new Gson().fromJson("{_id:'" + deliveryId + "',delivery_name:'" + name + "'}", Deliveries.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clearNextStartedActivities();
        home.showDeliveryStores(delivery, name);
        return Robolectric.buildActivity(StoresActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void supermarketsListTheirStoresAndAStoreOpensItsMenu() {
        StoresActivity stores = open("d2", "Supermarkets");
        RecyclerView list = stores.findViewById(R.id.rcvStore);
        Ui.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        shadowOf(stores).clearNextStartedActivities();
        MartFixture.tap(list, 0);
        Intent menu = shadowOf(stores).getNextStartedActivity();
        assertEquals(StoreProductActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("s1", menu.getStringExtra("STORE_DETAIL"));
        assertTrue(menu.getStringExtra("store_data").contains("\"from\":\"store\""));
    }

    @Test
    public void foodStoresFollowTheRatingFilter() {
        StoresActivity stores = open("d1", "Food");
        RecyclerView found = stores.findViewById(R.id.rcvStoreserach);
        Ui.await(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1);
        // Yod Kitchen is rated 3.8: "rating" keeps the stores rated 4 and up
        stores.findViewById(R.id.sortRatingll).performClick();
        Ui.await(() -> found.getAdapter().getItemCount() == 0);
    }
}
