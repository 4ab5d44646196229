/*
 * Robolectric test of the wallet mini statement. It appends twelve dated transactions to the
 * signed-in wallet's stored history before the screen is built. It then checks that the list holds
 * only ten rows and that the newest entry comes first.
 */
package com.renlaro.rider.ebirr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renlaro.rider.BackendRule;
import com.renlaro.rider.R;
import com.renlaro.rider.Ui;
import java.time.Duration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EbirrStatementActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void miniStatementListsTheLatestTenNewestFirst() {
        Wallets.signInWallet(server.backend);
        // These entries go into the backend's own transactions array, so the statement request
        // returns them.
        JsonArray history = Wallets.wallet(server.backend, Wallets.SUBSCRIPTION).getAsJsonArray("transactions");
        for (int i = 1; i <= 12; i++) {
            JsonObject entry = new JsonObject();
            entry.addProperty("transactionId", "T" + i);
            // The day part is 10 + i, from 11 for the first entry to 22 for the twelfth, so a
            // higher i is always a later date.
            entry.addProperty("transactionDate", "2026-12-" + (10 + i) + " 09:00");
            entry.addProperty("description", "Airtime " + i);
            // Entry i has amount -i, for example "-12.00" for the twelfth.
            entry.addProperty("amount", "-" + i + ".00");
            history.add(entry);
        }
        EbirrStatementActivity activity = Robolectric.buildActivity(EbirrStatementActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.mmt_account_recyclerView);
        // The adapter is set only once the statement reply has arrived.
        Ui.await(() -> list.getAdapter() != null);
        // Twelve entries are stored but only ten are listed.
        assertEquals(10, list.getAdapter().getItemCount());
        // Running the main looper for 100 ms lets the RecyclerView lay out its rows; before that,
        // findViewByPosition has no row to return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView first = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.tvStatementDescription);
        // Position 0 holds entry 12, the latest date, which shows the list is newest first.
        assertEquals("Airtime 12", first.getText().toString());
        TextView amount = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.tvStatementAmount);
        assertEquals("-12.00", amount.getText().toString());
    }
}
