/*
 * Drives the mart flow end to end under Robolectric against the BackendRule server. The home
 * screen's category list opens SubCategories, whose product row opens ItemsActivity with the
 * product and category ids. Its side category list then retitles the page in place. Each screen is
 * built by hand from the intent the previous one started, since Robolectric records started
 * activities rather than launching them.
 */
package com.renlaro.rider.mart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

@RunWith(RobolectricTestRunner.class)
public class SubCategoriesTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void viewAllOpensTheSubcategoriesAndAProductItsItems() {
        MartFixture.signIn(server.backend);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView categories = home.findViewById(R.id.rcvDeliveryStore);
        // Polls until the adapter exists and holds all 8 rows, since tapping earlier would find no
        // row 4.
        Ui.await(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() == 8);
        // Drops intents started during setup, so the next one read is the one the tap starts.
        shadowOf(home).clearNextStartedActivities();
        MartFixture.tap(categories, 4);
        Ui.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SubCategories.class.getName(), next.getComponent().getClassName());

        // the page opens on the 4th category, Fashion
        SubCategories page = Robolectric.buildActivity(SubCategories.class, next).setup().get();
        RecyclerView products = page.findViewById(R.id.rcvSubProducts);
        Ui.await(() -> products.getAdapter() != null && products.getAdapter().getItemCount() == 1);
        assertEquals("Fashion", ((TextView) page.findViewById(R.id.tvShopByBrands)).getText().toString());
        shadowOf(page).clearNextStartedActivities();
        // Rows only exist after a layout pass: measuring and laying the list out at 1080x1920
        // gives findViewByPosition(0) a view to click instead of null.
        products.measure(0, 0);
        products.layout(0, 0, 1080, 1920);
        products.getLayoutManager().findViewByPosition(0).performClick();
        // Read with no wait, so the click has to start ItemsActivity within performClick.
        Intent items = shadowOf(page).getNextStartedActivity();
        assertEquals(ItemsActivity.class.getName(), items.getComponent().getClassName());
        assertEquals("p4", items.getStringExtra("product_id"));
        assertEquals("cat4", items.getStringExtra("category_id"));

        // the category list beside them, once loaded, is there to pick another
        RecyclerView all = page.findViewById(R.id.rcvAllStoreCategory);
        assertTrue(all.isShown());
        MartFixture.tap(all, 5);
        // The same page only swaps its heading, so the title is read straight after the tap.
        assertEquals("Food delivery", ((TextView) page.findViewById(R.id.tvShopByBrands)).getText().toString());
    }
}
