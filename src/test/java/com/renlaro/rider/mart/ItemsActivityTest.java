package com.renlaro.rider.mart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
public class ItemsActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void productShowsItsItemsAndAnItemOpensItsPage() {
        MartFixture.signIn(server.backend);
        // a brand or subcategory product opens through the base's openProductDetails
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clearNextStartedActivities();
        home.openProductDetails("p1", "cat1");
        ItemsActivity items = Robolectric.buildActivity(ItemsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView grid = items.findViewById(R.id.rcvStore);
        Ui.await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        shadowOf(items).clearNextStartedActivities();
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.getLayoutManager().findViewByPosition(1).performClick();
        Intent page = shadowOf(items).getNextStartedActivity();
        assertEquals(ItemDetailActivitynew.class.getName(), page.getComponent().getClassName());
        assertEquals("i2", page.getStringExtra("itemId"));
    }
}
