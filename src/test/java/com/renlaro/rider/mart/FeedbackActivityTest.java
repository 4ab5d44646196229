/*
 * Tests the feedback screen from two ways in. One is a delivered order rated from the orders list
 * through the order-complete screen. The other is a store rating opened directly with an order id
 * and a store. The feedback helper builds the screen from a given intent, types a review and
 * submits it. Results are read from the backend rule's order and store JSON, which the submit
 * updates in place.
 */
package com.renlaro.rider.mart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;
import com.google.gson.Gson;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    private FeedbackActivity feedback(Intent intent, String review) {
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.etFeedbackReview)).setText(review);
        screen.findViewById(R.id.btnSubmitFeedback).performClick();
        return screen;
    }

    @Test
    public void deliveredOrderRatesItsCourierFromTheOrdersList() {
        MartFixture.signIn(server.backend);
        // The order is seeded with status 25 and provider p1, and it is the first current order
        // the list shows.
        JsonObject order = MartFixture.order(server.backend, "o1", "order_status:25,provider_id:'p1'");
        server.backend.data.getAsJsonArray("providers").get(0).getAsJsonObject().addProperty("rate", 4.5);
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        Ui.await(() -> ((androidx.recyclerview.widget.RecyclerView) orders.findViewById(R.id.rcvCurrentOrder)).getAdapter() != null);
        MartFixture.tap(orders.findViewById(R.id.rcvCurrentOrder), 0);
        OrderCompleteActivity complete = Robolectric.buildActivity(OrderCompleteActivity.class,
                MartFixture.started(orders, OrderCompleteActivity.class)).setup().get();
        Ui.await(() -> complete.findViewById(R.id.ratingBarOrderFeedback) != null);
        RatingBar stars = complete.findViewById(R.id.ratingBarOrderFeedback);
        stars.setRating(4);
        // The listener is called by hand with fromUser true, as a finger would; setRating alone
        // reports the change as not made by the user.
        stars.getOnRatingBarChangeListener().onRatingChanged(stars, 4, true);
        Intent next = MartFixture.started(complete, FeedbackActivity.class);

        FeedbackActivity screen = feedback(next, "Quick and friendly");
        Ui.await(screen::isFinishing);
        // A successful submit finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The stars and review are stored on the order as its rating and review of the provider.
        assertEquals(4, order.get("user_rating_to_provider").getAsDouble(), 0.001);
        assertEquals("Quick and friendly", order.get("user_review_to_provider").getAsString());
    }

    @Test
    public void storeRatingCountsForTheStoreOnceAndNeedsStars() {
        MartFixture.signIn(server.backend);
        JsonObject order = MartFixture.order(server.backend, "o1", "order_status:25");
        // The seeded store JSON is turned into the app's Store model so it can travel as the
        // selected_store extra.
        Store store = new Gson().fromJson(MartFixture.mart(server.backend).getAsJsonArray("stores").get(0), Store.class);
        Intent intent = new Intent().putExtra("order_id", "o1").putExtra("selected_store", store);

        FeedbackActivity unrated = feedback(intent, "no stars");
        // Without a rating extra, submit shows a toast and stores nothing on the order.
        assertEquals(unrated.getString(R.string.msg_plz_give_rating), ShadowToast.getTextOfLatestToast());
        assertFalse(order.has("user_rating_to_store"));

        JsonObject seedStore = MartFixture.mart(server.backend).getAsJsonArray("stores").get(0).getAsJsonObject();
        // The count defaults to 0 when the seeded store has none yet.
        int before = seedStore.has("user_rate_count") ? seedStore.get("user_rate_count").getAsInt() : 0;
        // putExtra changes the intent in place, so the later repeat also carries the 5-star
        // rating.
        FeedbackActivity rated = feedback(intent.putExtra("rating", 5f), "Fresh teff");
        Ui.await(rated::isFinishing);
        assertEquals(before + 1, seedStore.get("user_rate_count").getAsInt());

        FeedbackActivity again = feedback(intent, "twice");
        // A second rating of the same order is refused; the test waits for a toast containing
        // "511".
        Ui.await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("511"));
        assertTrue(!again.isFinishing());
        // The refused repeat leaves the screen open and the store's rating count unchanged.
        assertEquals(before + 1, seedStore.get("user_rate_count").getAsInt());
    }
}
