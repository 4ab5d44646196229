/*
 * Tests the offers screen's paging, sorting and filtering. The seeded offers come as a first page
 * of 10 and a second of 2. A drag to the end loads the second page, and a sort or filter starts
 * again from the first page. Before each test the static sort field is reset and the rider signs
 * in. Helpers open the filter dialog, read a row's text by binding a fresh view holder, and drag
 * the list with synthesized touch events.
 */
package com.renlaro.rider.mart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.renlaro.rider.BackendRule;
import com.renlaro.rider.R;
import com.renlaro.rider.Ui;
import java.lang.reflect.Field;
import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EcommerceOffersTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Before
    public void newProcess() throws ReflectiveOperationException {
        // the chosen sort lives in a static field for the life of the process: each test starts as a fresh app
        Field sort = Ecommerce_offers.class.getDeclaredField("sortOrder");
        sort.setAccessible(true);
        // Writing 0 to the private static field restores the starting sort; without it, a sort
        // chosen in one test would reorder the next test's first page.
        sort.setInt(null, 0);
        MartFixture.signIn(server.backend);
    }

    @Test
    public void homeAdOpensOffersAndScrollingToTheEndLoadsTheNextPage() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView ads = home.findViewById(R.id.rcvTopAds);
        Ui.await(() -> ads.getAdapter() != null && ads.getAdapter().getItemCount() == 1);
        shadowOf(home).clearNextStartedActivities();
        MartFixture.tap(ads, 0);
        // Tapping the single top ad opens the offers screen for that ad's product.
        Intent open = MartFixture.started(home, Ecommerce_offers.class);
        assertEquals("p1", open.getStringExtra("product_id"));

        Ecommerce_offers offers = Robolectric.buildActivity(Ecommerce_offers.class, open).setup().get();
        RecyclerView list = offers.findViewById(R.id.rcv_Ecommerce_offers);
        Ui.await(() -> list.getAdapter() != null);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Coffee beans 1 kg", row(list, 0, R.id.tvProductName));
        // Prices are shown as the raw double text, so 99 reads "99.0".
        assertEquals("99.0", row(list, 0, R.id.tvProductPrice));
        assertEquals(View.VISIBLE, offers.findViewById(R.id.llFilterandSort).getVisibility());

        drag(list, 1);
        // The drag to the end fetches page two, taking the list from 10 to 12 rows.
        Ui.await(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("Bluetooth speaker", row(list, 11, R.id.tvProductName));

        // all pages are shown: scrolling back from the end asks for no further page
        drag(list, -1);
        // No progress dialog is showing, so no page request was started.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Idling flushes anything posted by the drag, and the count is still 12.
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void sortChoicesReorderFromTheFirstPage() {
        Ecommerce_offers offers = Robolectric.buildActivity(Ecommerce_offers.class).setup().get();
        RecyclerView list = offers.findViewById(R.id.rcv_Ecommerce_offers);
        Ui.await(() -> list.getAdapter() != null);
        // Both pages are loaded first, so the sort's drop back to 10 rows shows it restarted from
        // page one.
        drag(list, 1);
        Ui.await(() -> list.getAdapter().getItemCount() == 12);

        offers.findViewById(R.id.btnSort).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPriceHightoLow).performClick();
        // Price high to low puts the dearest offers first and the cheapest last.
        Ui.await(() -> list.getAdapter().getItemCount() == 10 && "Bluetooth speaker".equals(row(list, 0, R.id.tvProductName)));
        assertEquals("Headphones", row(list, 1, R.id.tvProductName));
        assertEquals("Coffee beans 1 kg", row(list, 9, R.id.tvProductName));

        offers.findViewById(R.id.btnSort).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPopular).performClick();
        // Popular puts a different pair of offers first and again shows one page of 10.
        Ui.await(() -> list.getAdapter().getItemCount() > 0 && "Mango juice 1 l".equals(row(list, 0, R.id.tvProductName)));
        assertEquals("Sparkling water 6 pack", row(list, 1, R.id.tvProductName));
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void priceRangeAndCategoryFilterTheOffers() throws ReflectiveOperationException {
        Ecommerce_offers offers = Robolectric.buildActivity(Ecommerce_offers.class).setup().get();
        RecyclerView list = offers.findViewById(R.id.rcv_Ecommerce_offers);
        Ui.await(() -> list.getAdapter() != null);

        // the bar spans the offers' prices: up to 1500, the lower thumb at the cheapest (45)
        Dialog filter = openFilter(offers);
        RangeSeekBar<?> bar = filter.findViewById(R.id.rangeSeekbar);
        assertEquals(1500, bar.getAbsoluteMaxValue().intValue());
        // The upper thumb (true) is moved to 400, and the max label follows it as "$400".
        MartFixture.slide(bar, true, 400);
        assertEquals("$400", ((TextView) filter.findViewById(R.id.TextViewMax)).getText().toString());
        filter.findViewById(R.id.btnApplyFilter).performClick();
        // Nine offers cost at most 400, and the loop checks each shown price against that bound.
        Ui.await(() -> list.getAdapter().getItemCount() == 9);
        for (int i = 0; i < 9; i++) assertTrue(Double.parseDouble(row(list, i, R.id.tvProductPrice)) <= 400);

        // only categories that have offers are offered; picking one drops the price range
        filter = openFilter(offers);
        ListView categories = filter.findViewById(R.id.rcvitemscategory);
        Ui.await(() -> categories.getAdapter() != null);
        // Only two categories are listed, and the second is Electronics.
        assertEquals(2, categories.getAdapter().getCount());
        assertEquals("Electronics", ((TextView) categories.getAdapter().getView(1, null, categories).findViewById(R.id.tvMartName)).getText().toString());
        categories.performItemClick(categories.getAdapter().getView(1, null, categories), 1, 1);
        // Picking Electronics shows its 5 offers with no price bound applied.
        Ui.await(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("Headphones", row(list, 0, R.id.tvProductName));
        assertEquals("Bluetooth speaker", row(list, 4, R.id.tvProductName));
    }

    @Test
    public void aPriceRangeWithNoOffersHidesSortAndFilter() throws ReflectiveOperationException {
        Ecommerce_offers offers = Robolectric.buildActivity(Ecommerce_offers.class).setup().get();
        RecyclerView list = offers.findViewById(R.id.rcv_Ecommerce_offers);
        Ui.await(() -> list.getAdapter() != null);
        Dialog filter = openFilter(offers);
        RangeSeekBar<?> bar = filter.findViewById(R.id.rangeSeekbar);
        // Lower thumb at 1250 and upper at 1400 leave no offers in between.
        MartFixture.slide(bar, false, 1250);
        MartFixture.slide(bar, true, 1400);
        filter.findViewById(R.id.btnApplyFilter).performClick();
        // An empty result hides the sort and filter bar and leaves the list with no rows.
        Ui.await(() -> offers.findViewById(R.id.llFilterandSort).getVisibility() == View.GONE);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /**
     * Clicks filter and returns the newest dialog, which is the one the click opened.
     */
    private static Dialog openFilter(Ecommerce_offers offers) {
        offers.findViewById(R.id.btnfilter).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** The text a row of the list shows in the given view. */
    private static String row(RecyclerView list, int position, int view) {
        // A detached holder of view type 0 is created and bound, so any position can be read
        // without laying out the list; every row is read as view type 0.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(view)).getText().toString();
    }

    /** A finger drags the list to its end (1) or back to its start (-1). */
    private static void drag(RecyclerView list, int way) {
        float x = list.getWidth() / 2f;
        // The finger starts 5 px from the bottom to drag toward the end, or 5 px from the top to
        // drag back.
        float y = way > 0 ? list.getHeight() - 5 : 5;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 31; i++) {
            // Thirty moves, each 40 ms and 150 px further (4500 px at the last move), are followed
            // by an up at 4650 px; for way 1 the finger moves up and the list scrolls toward its
            // end.
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 40, i > 30 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, y - way * i * 150, 0));
        }
    }
}
