/*
 * Tests a store's menu screen against a fake backend: the header and tabs, search across the
 * groups, the collapsed toolbar's link to reviews, the favourite toggle, and the
 * allergies-and-contact page. openMenu follows the app's own path, letting HomeActivity build the
 * menu intent and then building StoreProductActivity from it. Each test waits with Ui.await for
 * the backend's replies before reading views. Favourites are checked both in the app's
 * CurrentBooking singleton and in the user record the backend stores.
 */
package com.renlaro.rider.mart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import java.util.ArrayList;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renlaro.rider.BackendRule;
import com.renlaro.rider.R;
import com.renlaro.rider.Ui;
import com.renlaro.rider.mart.models.datamodels.Store;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import settings.CurrentBooking;

@RunWith(RobolectricTestRunner.class)
public class StoreProductActivityTest {
    /**
     * A fresh backend per test, seeded by MartFixture.
     */
    @Rule
    public BackendRule server = new BackendRule();

    /** A store's menu as a store list opens it (the base's openStoreProducts). */
    private StoreProductActivity openMenu(String storeId) {
        // Stays null if no seeded store has the id; the record is turned into the app's Store
        // model through Gson.
        JsonObject record = null;
        for (JsonElement e : MartFixture.mart(server.backend).getAsJsonArray("stores")) {
            if (e.getAsJsonObject().get("_id").getAsString().equals(storeId)) record = e.getAsJsonObject();
        }
        Store store = new Gson().fromJson(record, Store.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Clears what home started during setup, so the next started activity is the menu intent.
        shadowOf(home).clearNextStartedActivities();
        home.openStoreProducts(store, null, null, false);
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(StoreProductActivity.class, intent).setup().get();
    }

    @Test
    public void menuShowsTheStoreAndItsGroupsAndKeepsTheFavourite() {
        MartFixture.signIn(server.backend);
        StoreProductActivity menu = openMenu("s1");
        TabLayout tabs = menu.findViewById(R.id.tabLayout);
        RecyclerView header = menu.findViewById(R.id.rcvStoreHeader);
        // Tabs and header are filled from replies, so both are polled: three tabs and an adapter
        // on the header.
        Ui.await(() -> tabs.getTabCount() == 3 && header.getAdapter() != null);
        assertEquals("Shola Market", ((TextView) menu.findViewById(R.id.StoreName)).getText().toString());
        assertEquals("Pantry", tabs.getTabAt(0).getText().toString());
        assertEquals(3, header.getAdapter().getItemCount());
        // the header: the store's delivery times (seed 20 to 40, the rider at the store) and its address
        assertEquals("Within 40 mins of delivery", ((TextView) menu.findViewById(R.id.tvStoreApproxTime)).getText().toString());
        assertEquals("20 - 40 mins", ((TextView) menu.findViewById(R.id.tvDeliveryTime)).getText().toString());
        assertEquals("Bole Road, Addis Ababa", ((TextView) menu.findViewById(R.id.StoreAddress)).getText().toString());
        // searching by an item's name keeps the group that holds it; the header makes way, and the
        // search field and the group found are on screen
        RecyclerView groups = menu.findViewById(R.id.rcvStoreProduct);
        TextView search = menu.findViewById(R.id.etStoreSearchFoodStores);
        search.setText("mango");
        // Besides one matching group, the wait needs one laid-out child, so the visibility checks
        // below run on a row that is actually attached; getGlobalVisibleRect is true only if part
        // of the view is on screen.
        Ui.await(() -> groups.getAdapter().getItemCount() == 1 && groups.getChildCount() == 1);
        assertTrue(search.isShown());
        assertTrue(search.getGlobalVisibleRect(new Rect()));
        assertTrue(groups.getChildAt(0).getGlobalVisibleRect(new Rect()));
        search.setText("");
        // Clearing the text brings all three groups back.
        Ui.await(() -> groups.getAdapter().getItemCount() == 3);
        // the header scrolled away, the toolbar shows the reviews icon, which opens the reviews
        ((AppBarLayout) menu.findViewById(R.id.productAppBarLayout)).setExpanded(false, false);
        View reviews = menu.findViewById(R.id.ivToolbarRightIcon2);
        Ui.await(() -> reviews.getVisibility() == View.VISIBLE);
        shadowOf(menu).clearNextStartedActivities();
        reviews.performClick();
        Intent review = shadowOf(menu).getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), review.getComponent().getClassName());
        // its overview tab: the store's address and phone
        ReviewActivity overview = Robolectric.buildActivity(ReviewActivity.class, review).setup().get();
        assertEquals("Bole Road, Addis Ababa", ((TextView) overview.findViewById(R.id.tvOverviewAddress)).getText().toString());
        assertEquals("911500100", ((TextView) overview.findViewById(R.id.tvOverviewPhone)).getText().toString());
        // its review tab: the store's rating and how many rated it
        assertEquals("4.5", ((TextView) overview.findViewById(R.id.tvReviewRate)).getText().toString());
        assertEquals("12", ((TextView) overview.findViewById(R.id.tvReviewCount)).getText().toString());

        ToggleButton favourite = menu.findViewById(R.id.ivFavourites);
        // Emptied first so the click adds the store; the wait passes only once the app holds the
        // favourites the server replied with.
        CurrentBooking.getInstance().setFavouriteStores(new ArrayList<>());
        favourite.performClick();
        // the app keeps the favourites the server replies with
        Ui.await(() -> CurrentBooking.getInstance().getFavouriteStores().contains("s1"));
        assertTrue(favourite.isChecked());
        // The backend's stored user record lists s1 as well; the second click clears both.
        assertEquals("s1", user().getAsJsonArray("favourite_stores").get(0).getAsString());
        favourite.performClick();
        Ui.await(() -> CurrentBooking.getInstance().getFavouriteStores().isEmpty());
        assertFalse(favourite.isChecked());
        assertEquals(0, user().getAsJsonArray("favourite_stores").size());
    }

    @Test
    public void allergiesAndContactShowTheStoreAndItsHours() {
        MartFixture.signIn(server.backend);
        // s2's name is awaited because it arrives with the menu's reply.
        StoreProductActivity menu = openMenu("s2");
        // the page opens for the store the menu's reply brought (its name shows)
        Ui.await(() -> ((TextView) menu.findViewById(R.id.StoreName)).getText().toString().equals("Yod Kitchen"));
        shadowOf(menu).clearNextStartedActivities();
        menu.findViewById(R.id.layout_allergies_contact).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(AllergiesAndContactyActivity.class.getName(), next.getComponent().getClassName());
        AllergiesAndContactyActivity contact = Robolectric.buildActivity(AllergiesAndContactyActivity.class, next).setup().get();
        RecyclerView hours = contact.findViewById(R.id.rcvInvoice);
        Ui.await(() -> hours.getAdapter() != null);
        assertEquals("Yod Kitchen", ((TextView) contact.findViewById(R.id.creattime)).getText().toString());
        // The seeded store's hours list has seven rows.
        assertEquals(7, hours.getAdapter().getItemCount());
    }

    /**
     * Scans the backend's users for the fixture's USER; null if none matches, and the last match
     * wins if several do.
     */
    private JsonObject user() {
        JsonObject found = null;
        for (JsonElement e : server.backend.data.getAsJsonArray("users")) {
            if (MartFixture.USER.equals(e.getAsJsonObject().get("user_id").getAsString())) found = e.getAsJsonObject();
        }
        return found;
    }
}
