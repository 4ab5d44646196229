/*
 * Covers browsing before the cart. A category screen opened with a category id lists its stores
 * and filters them as the search text changes. After a pull-to-refresh it still opens one product
 * screen for a tapped store, carrying the store id and its due minutes. The product search screen
 * shows results only from three typed letters. Both tests sign in first and wait on RecyclerView
 * adapters that asynchronous replies fill.
 */
package com.renlaro.rider.mart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.renlaro.rider.BackendRule;
import com.renlaro.rider.R;
import com.renlaro.rider.Ui;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EcommerceBrowseTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void categoryListsItsStoresAndTheSearchFiltersThem() {
        MartFixture.signIn(server.backend);
        Intent intent = new Intent().putExtra("category_id", "cat1").putExtra("categoryName", "Groceries");
        EcommerceStoresActivity stores = Robolectric.buildActivity(EcommerceStoresActivity.class,
                intent.setClassName("com.renlaro.rider", EcommerceStoresActivity.class.getName())).setup().get();
        RecyclerView list = stores.findViewById(R.id.rcvStore);
        Ui.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        ((EditText) stores.findViewById(R.id.etStoreSearchFoodStoresx)).setText("yod");
        // "yod" leaves no stores, and "shola" brings the single store back.
        Ui.await(() -> list.getAdapter().getItemCount() == 0);
        ((EditText) stores.findViewById(R.id.etStoreSearchFoodStoresx)).setText("shola");
        Ui.await(() -> list.getAdapter().getItemCount() == 1);
        // a store opens its products as on the mart home, due in its kitchen and admin minutes (5 + 15, no ride from here),
        // once also after the list is pulled down and loaded again
        stores.onRefresh();
        Ui.await(() -> !((SwipeRefreshLayout) stores.findViewById(R.id.srlSelectedStore)).isRefreshing());
        // Launches made during setup and refresh are cleared, so the next started activity is the
        // tap's.
        shadowOf(stores).clearNextStartedActivities();
        MartFixture.tap(list, 0);
        Intent store = shadowOf(stores).getNextStartedActivity();
        assertEquals(EProductActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("s1", store.getStringExtra("storeId"));
        assertEquals("20", store.getStringExtra("time_store"));
        // The queue is empty after one read, so the tap started exactly one activity even after
        // the list was reloaded.
        assertNull(shadowOf(stores).getNextStartedActivity());
        stores.findViewById(R.id.ivToolbarBack).performClick();
        assertTrue(stores.isFinishing());
    }

    @Test
    public void productSearchAsksFromThreeLetters() {
        MartFixture.signIn(server.backend);
        Searchctivity search = Robolectric.buildActivity(Searchctivity.class).setup().get();
        // online, a network change shows no "no internet" dialog
        search.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast before the dialog check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        RecyclerView results = search.findViewById(R.id.rcvSearchItems);
        EditText field = search.findViewById(R.id.etStoreSearchx);
        field.setText("co");
        // Two letters hide the results list.
        Ui.await(() -> results.getVisibility() == View.GONE);
        field.setText("cof");
        // The third letter triggers the search, and one product comes back.
        Ui.await(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 1);
        // The results are also kept in the CurrentBooking singleton, which is read here.
        assertEquals("Coffee beans 1 kg", settings.CurrentBooking.getInstance().getSearchItems().get(0).getName());
    }
}
