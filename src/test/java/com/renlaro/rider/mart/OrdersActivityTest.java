/*
 * Checks the orders screen against a fake backend: seeded orders split into a current list and a
 * history list, a current order opens tracking, and a past order's row opens its detail and a
 * reorder screen. Orders are seeded through MartFixture, the activity is built with Robolectric,
 * and Ui.await polls until both lists fill. Each tap is then checked by the activity it starts,
 * and that activity is built from the started intent to read what it loads.
 */
package com.renlaro.rider.mart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.renlaro.rider.BackendRule;
import com.renlaro.rider.R;
import com.renlaro.rider.Ui;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrdersActivityTest {
    /**
     * Each test gets its own backend, whose data MartFixture seeds before any screen is built.
     */
    @Rule
    public BackendRule server = new BackendRule();

    /**
     * A list with no adapter yet counts as zero rows, so the await below can poll before the first
     * reply has arrived.
     */
    private static int count(OrdersActivity orders, int list) {
        RecyclerView view = orders.findViewById(list);
        return view.getAdapter() == null ? 0 : view.getAdapter().getItemCount();
    }

    private static View row(RecyclerView list, int position) {
        // Robolectric lays nothing out by itself, so the list is measured at 1080 pixels wide with
        // unbounded height and laid out at that size; until then findViewByPosition has no views
        // to return and gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void currentAndPastOrdersOpenTrackingDetailAndReorder() {
        MartFixture.signIn(server.backend);
        MartFixture.order(server.backend, "o1", "order_status:3");
        MartFixture.order(server.backend, "o2", "order_status:25,is_user_rated_to_store:true");
        // Of the three orders the wait below expects one current and one past row: o2 is the past
        // one, as the reorder check shows, and o3 carries another user's id.
        MartFixture.order(server.backend, "o3", "order_status:1,user_id:'someone-else'");
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        Ui.await(() -> count(orders, R.id.rcvCurrentOrder) == 1 && count(orders, R.id.rcvOrderHistory) == 1);

        MartFixture.tap(orders.findViewById(R.id.rcvCurrentOrder), 0);
        MartFixture.started(orders, OrderTrackActivity.class);

        // The past row is laid out once and kept, so the detail and reorder clicks below land on
        // the same row view.
        View past = row(orders.findViewById(R.id.rcvOrderHistory), 0);
        past.findViewById(R.id.llOrderHistory).performClick();
        Intent detail = MartFixture.started(orders, HistoryDetailActivity.class);
        HistoryDetailActivity detailScreen = Robolectric.buildActivity(HistoryDetailActivity.class, detail).setup().get();
        Ui.await(() -> detailScreen.historyResponse != null);
        // The detail screen fetches after setup, so historyResponse is awaited before the seeded
        // order's payment total is read.
        assertEquals(940, detailScreen.historyResponse.getOrderHistoryDetail().getOrderPaymentDetail().getTotal(), 0.001);

        past.findViewById(R.id.tvHistoryReorder).performClick();
        Intent reorder = MartFixture.started(orders, ReorderActivity.class);
        assertEquals("o2", reorder.getStringExtra("order_id"));
        ReorderActivity reorderScreen = Robolectric.buildActivity(ReorderActivity.class, reorder).setup().get();
        // The reorder screen loads its store by itself; the wait ends once the seeded store's name
        // shows.
        Ui.await(() -> ((TextView) reorderScreen.findViewById(R.id.Restaurant_name)).getText().toString().equals("Shola Market"));
    }
}
