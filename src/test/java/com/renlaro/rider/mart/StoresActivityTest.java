/*
 * Tests the store list that the mart home opens for a delivery category: listing, the rating
 * filter, sort choices, search and pull-to-refresh, all against a fake backend seeded per test.
 * open() signs in, waits for the home's eight categories, taps one, and builds StoresActivity from
 * the intent home started. Stores added with store() before open() are in the first load; one
 * added after it shows only on a reload. Opening supermarkets sets the static
 * HomeActivity.isMarketStore, which is reset after each test.
 */
package com.renlaro.rider.mart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import adapters.StoreAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renlaro.rider.BackendRule;
import com.renlaro.rider.R;
import com.renlaro.rider.Ui;
import java.lang.reflect.Method;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StoresActivityTest {
    /**
     * A fresh backend per test; store() edits only this test's seed.
     */
    @Rule
    public BackendRule server = new BackendRule();

    /** The stores of a delivery type, as the mart home opens them: a tap on the seed's category 5 (Food delivery) or 6 (Supermarket delivery). */
    private StoresActivity open(int category) {
        MartFixture.signIn(server.backend);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView categories = home.findViewById(R.id.rcvDeliveryStore);
        // The categories come from a reply; tapping before all eight show would find no row.
        Ui.await(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 8);
        shadowOf(home).clearNextStartedActivities();
        MartFixture.tap(categories, category);
        // peek leaves the intent in place, so getNextStartedActivity below still returns it.
        Ui.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(StoresActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @After
    public void noMarketLeftOver() {
        // A static field: without this reset a supermarket test would leave it set for the next
        // test.
        HomeActivity.isMarketStore = false;
    }

    @Test
    public void supermarketsListTheirStoresAndAStoreOpensItsMenu() {
        StoresActivity stores = open(6);
        assertTrue(HomeActivity.isMarketStore);
        RecyclerView list = stores.findViewById(R.id.rcvStore);
        Ui.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        shadowOf(stores).clearNextStartedActivities();
        MartFixture.tap(list, 0);
        Intent menu = shadowOf(stores).getNextStartedActivity();
        assertEquals(StoreProductActivity.class.getName(), menu.getComponent().getClassName());
        // STORE_DETAIL carries the store's id, and store_data marks the menu as opened from a
        // store list.
        assertEquals("s1", menu.getStringExtra("STORE_DETAIL"));
        assertTrue(menu.getStringExtra("store_data").contains("\"from\":\"store\""));

        stores.findViewById(R.id.ivToolbarBack).performClick();
        assertTrue(stores.isFinishing());
    }

    @Test
    public void foodStoresFollowTheRatingFilter() {
        StoresActivity stores = open(5);
        // Food stores show in rcvStoreserach on first load; the seed has one, Yod Kitchen.
        RecyclerView found = stores.findViewById(R.id.rcvStoreserach);
        Ui.await(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1);
        // Yod Kitchen is rated 3.8: "rating" keeps the stores rated 4 and up
        stores.findViewById(R.id.sortRatingll).performClick();
        Ui.await(() -> found.getAdapter().getItemCount() == 0);
    }

    /** Adds a store like the seed store of the given id under another id, name and longest delivery time. */
    private void store(String like, String id, String name, int deliveryMinutes) {
        // The copy is a deep copy, so the seed store is untouched, and it joins the same array the
        // backend serves; nothing is added if no store has the id like.
        for (JsonElement e : MartFixture.mart(server.backend).getAsJsonArray("stores")) {
            if (e.getAsJsonObject().get("_id").getAsString().equals(like)) {
                JsonObject copy = e.getAsJsonObject().deepCopy();
                copy.addProperty("_id", id);
                copy.addProperty("name", name);
                copy.addProperty("delivery_time_max", deliveryMinutes);
                MartFixture.mart(server.backend).getAsJsonArray("stores").add(copy);
                return;
            }
        }
    }

    private static String name(RecyclerView list, int position) {
        // Reads names from the adapter's store list rather than from row views, so no layout is
        // needed.
        return ((StoreAdapter) list.getAdapter()).getStores().get(position).getName();
    }

    /** Picks a choice of the "Sort by" sheet and applies it. */
    private static void sortBy(StoresActivity stores, int choice) {
        stores.findViewById(R.id.sortbysll).performClick();
        // The sheet opened by the click is the latest dialog; a choice is checked, then applied
        // with LLSortByStores.
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((RadioButton) sheet.findViewById(choice)).setChecked(true);
        sheet.findViewById(R.id.LLSortByStores).performClick();
    }

    @Test
    public void sortByFirstDeliveryReloadsAndAToZSortsTheShownStores() {
        // Two more food stores at 25 and 20 minutes, making three with Yod Kitchen.
        store("s2", "s3", "Kaldi's Cafe", 25);
        store("s2", "s4", "Abay Grill", 20);
        StoresActivity stores = open(5);
        RecyclerView list = stores.findViewById(R.id.rcvStore);
        Ui.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // first delivery: the stores that deliver within 30 minutes (Yod Kitchen takes up to 50)
        sortBy(stores, R.id.check_first_delivry);
        Ui.await(() -> list.getAdapter().getItemCount() == 2);
        // Kaldi's Cafe (25 minutes) comes before Abay Grill (20), so this choice filters without
        // ordering by time.
        assertEquals("Kaldi's Cafe", name(list, 0));
        // the list loaded again: one tap opens the store's menu once
        shadowOf(stores).clearNextStartedActivities();
        MartFixture.tap(list, 0);
        assertEquals("s3", shadowOf(stores).getNextStartedActivity().getStringExtra("STORE_DETAIL"));
        // A second started activity would mean the reload left the tap opening the menu twice.
        assertNull(shadowOf(stores).getNextStartedActivity());

        sortBy(stores, R.id.check_S_A_Z);
        // A-Z shows its own list, sorted by name, of the two stores still shown.
        RecyclerView sorted = stores.findViewById(R.id.local_Storega_StoreDate_Rec);
        assertEquals(View.VISIBLE, sorted.getVisibility());
        assertEquals("Abay Grill", name(sorted, 0));
        assertEquals("Kaldi's Cafe", name(sorted, 1));
        // sorted again, a tap on the A-Z list opens the menu once too
        sortBy(stores, R.id.check_S_A_Z);
        shadowOf(stores).clearNextStartedActivities();
        MartFixture.tap(sorted, 0);
        assertEquals("s4", shadowOf(stores).getNextStartedActivity().getStringExtra("STORE_DETAIL"));
        assertNull(shadowOf(stores).getNextStartedActivity());
    }

    @Test
    public void searchShowsTheStoresNamedAndClearingBringsTheListBack() {
        // A second supermarket, so the list starts with two stores.
        store("s1", "s5", "Bole Bakery", 40);
        StoresActivity stores = open(6);
        RecyclerView list = stores.findViewById(R.id.rcvStore);
        RecyclerView found = stores.findViewById(R.id.rcvStoreserach);
        Ui.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        ((EditText) stores.findViewById(R.id.etStoreSearchFoodStores)).setText("bak");
        Ui.await(() -> found.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, found.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        // The search list is laid out at 1080 pixels so its first row can be read.
        found.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        found.layout(0, 0, 1080, found.getMeasuredHeight());
        assertEquals("Bole Bakery", ((TextView) found.getLayoutManager().findViewByPosition(0).findViewById(R.id.tvStoreName)).getText().toString());

        ((EditText) stores.findViewById(R.id.etStoreSearchFoodStores)).setText("");
        // Clearing the text swaps the lists back at once, with no wait.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, found.getVisibility());
    }

    @Test
    public void pullingTheListDownLoadsItAgain() throws Exception {
        StoresActivity stores = open(6);
        RecyclerView list = stores.findViewById(R.id.rcvStore);
        Ui.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // Added after the first load, so only a reload can show it.
        store("s1", "s5", "Bole Bakery", 40);
        // a finger pulling the list down from its top
        SwipeRefreshLayout pull = stores.findViewById(R.id.srlSelectedStore);
        long t = SystemClock.uptimeMillis();
        // One gesture: down at y 5, a move every 40 pixels down to 400, then up at 400, all
        // sharing the down time t.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
        for (int y = 40; y <= 400; y += 40) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue(pull.isRefreshing());
        // Robolectric draws no frames: the spinner's settle animation is ended as its last frame ends it
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(pull.getChildAt(1));
        // The reload brings in the added store, giving two rows, and the spinner stops.
        Ui.await(() -> list.getAdapter().getItemCount() == 2);
        assertFalse(pull.isRefreshing());
    }
}
