/*
 * Checks the favourite-driver picker opened at a fixed position. With one favourite seeded,
 * tapping its row finishes the screen with result 1. With none, the empty text shows and the list
 * is hidden.
 */
package com.renlaro.rider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FavouriteDriverTest {
    @Rule
    public BackendRule server = new BackendRule();

    /**
     * Returns the controller after setup, and the tests take the activity from it. The latitude
     * and longitude extras are the screen's position input.
     */
    private ActivityController<FavouriteDriver> open() {
        Intent intent = new Intent().putExtra("latitude", 9.0108).putExtra("longitude", 38.7613);
        return Robolectric.buildActivity(FavouriteDriver.class, intent).setup();
    }

    @Test
    public void favouriteDriverIsPicked() {
        RideFixture.signIn(server.backend);
        // Links user u1 to driver p2, which must show as the only row in the list.
        RideFixture.add(server.backend, "favourite_providers", "{user_id:'u1',provider_id:'p2'}");
        FavouriteDriver screen = open().get();
        RecyclerView list = screen.findViewById(R.id.rvFavoriteList);
        Ui.await(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        Ui.await(screen::isFinishing);
        // Result code 1 is the outcome a chosen favourite returns.
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    @Test
    public void noFavouriteShowsTheEmptyText() {
        RideFixture.signIn(server.backend);
        FavouriteDriver screen = open().get();
        Ui.await(() -> screen.findViewById(R.id.tvNoFavFound).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.rvFavoriteList).getVisibility());
    }
}
