/*
 * Checks the trip history screen. It opens on page 0, lists a seeded completed trip, hides the
 * empty text, and moves the pager when a tab is clicked. With the from extra set to degdeg it
 * opens on page 3 instead.
 */
package com.renlaro.rider;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void taxiTabListsPastTripsAndTabsSwitch() {
        RideFixture.signIn(server.backend);
        // One completed trip must show as exactly one row on the first page.
        RideFixture.trip(server.backend, "h1", "is_trip_completed:1");
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ViewPager pager = history.findViewById(R.id.historyPager);
        assertEquals(0, pager.getCurrentItem());
        RecyclerView trips = history.findViewById(R.id.rvHistoryList);
        Ui.await(() -> trips.getAdapter() != null && trips.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, history.findViewById(R.id.tvHistoryEmpty).getVisibility());
        ((com.google.android.material.tabs.TabLayout) history.findViewById(R.id.histortyTabs)).getTabAt(1).view.performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void deliveryTabWhenAskedFor() {
        RideFixture.signIn(server.backend);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class,
                new Intent().putExtra("from", "degdeg")).setup().get();
        // The from extra alone decides the starting page; no trip is seeded here.
        assertEquals(3, ((ViewPager) history.findViewById(R.id.historyPager)).getCurrentItem());
    }
}
