/*
 * Tests the item grid of product p1, reached through the home screen's product launcher, which
 * holds two items: i1 at 450 and i2 at 120. One test taps a row and checks the item page intent.
 * Two tests drive the filter sheet and the sort sheet, checking the grid size, the results label
 * and the loading dialog against each reply.
 */
package com.renlaro.rider.mart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ItemsActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    /** Opens product p1 and waits for its two items; a brand or subcategory product opens through the base's openProductDetails. */
    private ItemsActivity openProductP1() {
        MartFixture.signIn(server.backend);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clearNextStartedActivities();
        home.openProductDetails("p1", "cat1");
        ItemsActivity items = Robolectric.buildActivity(ItemsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView grid = items.findViewById(R.id.rcvStore);
        // The adapter may still be unset when setup returns, hence the null check before the count
        // of 2.
        Ui.await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        return items;
    }

    @Test
    public void productShowsItsItemsAndAnItemOpensItsPage() {
        ItemsActivity items = openProductP1();
        RecyclerView grid = items.findViewById(R.id.rcvStore);
        shadowOf(items).clearNextStartedActivities();
        grid.measure(0, 0);
        // A measure and layout pass is needed before findViewByPosition can return the row to
        // click.
        grid.layout(0, 0, 1080, 1920);
        grid.getLayoutManager().findViewByPosition(1).performClick();
        Intent page = shadowOf(items).getNextStartedActivity();
        assertEquals(ItemDetailActivitynew.class.getName(), page.getComponent().getClassName());
        // Row 1 is item i2, which reaches the page under the itemId extra.
        assertEquals("i2", page.getStringExtra("itemId"));
    }

    @Test
    public void priceRangeAndSortShowTheReplysItemsAndCount() throws ReflectiveOperationException {
        ItemsActivity items = openProductP1();
        RecyclerView grid = items.findViewById(R.id.rcvStore);
        TextView results = items.findViewById(R.id.btnTotalQuantity);

        // prices up to 300 of the product's two (450, 120): the grid holds only the cheaper one
        items.findViewById(R.id.btnfilter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        // the sheet opens with a "Loading..." dialog, which the reply takes away
        Dialog loading = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(loading.isShowing());
        // Drags the upper thumb down to 300, so 120 stays in range and 450 drops out.
        MartFixture.slide(filter.findViewById(R.id.rangeSeekbar), true, 300);
        filter.findViewById(R.id.btnApplyFilter).performClick();
        Ui.await(() -> grid.getAdapter().getItemCount() == 1);
        // The label shows the reply's count followed by " results".
        assertEquals("1 results", results.getText().toString());
        assertFalse(loading.isShowing());

        items.findViewById(R.id.btnSort).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPriceHightoLow).performClick();
        // The sort reply holds both items again, so the earlier limit of 300 is not carried into
        // it.
        Ui.await(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals("2 results", results.getText().toString());
        // Binds a fresh view holder for position 0 instead of laying out the grid; under
        // high-to-low the 450 item must come first.
        RecyclerView.ViewHolder first = grid.getAdapter().createViewHolder(grid, grid.getAdapter().getItemViewType(0));
        grid.getAdapter().bindViewHolder(first, 0);
        assertEquals("Teff flour 5 kg", ((TextView) first.itemView.findViewById(R.id.tvProductName)).getText().toString());
    }

    @Test
    public void filterAppliedAsItOpensKeepsTheItemsInTheSlidersRange() {
        ItemsActivity items = openProductP1();
        RecyclerView grid = items.findViewById(R.id.rcvStore);

        // the slider opens on 1 to 500, which holds both items (450, 120)
        items.findViewById(R.id.btnfilter).performClick();
        Dialog loading = ShadowAlertDialog.getLatestAlertDialog();
        // Applied without touching the slider, so the request uses the range the sheet opened
        // with.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnApplyFilter).performClick();
        // The loading dialog closes once the reply arrives, and the grid then still holds both
        // items.
        Ui.await(() -> !loading.isShowing());
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("2 results", ((TextView) items.findViewById(R.id.btnTotalQuantity)).getText().toString());
    }
}
