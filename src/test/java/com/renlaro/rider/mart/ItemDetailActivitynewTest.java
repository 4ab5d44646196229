/*
 * Opens item i1 through the home screen's item launcher, waits for its name, and then drives the
 * rating dialog. An empty submit is refused with a toast, while a four-star review is counted on
 * the page and stored on the backend's first item.
 */
package com.renlaro.rider.mart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.renlaro.rider.BackendRule;
import com.renlaro.rider.R;
import com.renlaro.rider.Ui;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ItemDetailActivitynewTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void itemPageShowsTheItemAndTakesARating() {
        MartFixture.signIn(server.backend);
        MartFixture.home(); // the rating goes with the rider's mart id
        // a store page opens an item through the base's openItemDetails
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Cleared so that the next started intent is the item page.
        shadowOf(home).clearNextStartedActivities();
        home.openItemDetails("i1");
        ItemDetailActivitynew page = Robolectric.buildActivity(ItemDetailActivitynew.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TextView name = page.findViewById(R.id.tvItemName);
        Ui.await(() -> "Teff flour 5 kg".contentEquals(name.getText()));

        page.findViewById(R.id.tvGiveRate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Submitting before any star is set only shows the prompt toast.
        dialog.findViewById(R.id.btnSubmitRatingReview).performClick();
        assertEquals("Please, give rate", ShadowToast.getTextOfLatestToast());
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) dialog.findViewById(R.id.tvReview)).setText("Fine flour");
        dialog.findViewById(R.id.btnSubmitRatingReview).performClick();
        TextView rates = page.findViewById(R.id.tvTotalRates);
        // The page's total changes only after the submit goes through, so the test waits for it to
        // read 1.
        Ui.await(() -> "1".contentEquals(rates.getText()));
        // The first entry of the backend's items list is checked, and its first review must carry
        // the submitted text.
        JsonObject item = MartFixture.mart(server.backend).getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("Fine flour", item.getAsJsonArray("review").get(0).getAsJsonObject().get("review").getAsString());
    }
}
