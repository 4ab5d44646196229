/*
 * Drives the item page's Buy button and then reads the cart records that the rule's backend keeps,
 * so each check is on what the server stored rather than on the screen. The helper opens an item
 * the way a store page does, and cartStores reads the first cart's stores. One test fills the cart
 * from one store, then buys from another store and answers the replace prompt both ways. The other
 * gives an item a required option and records the add-to-cart request by wrapping the route
 * handler already registered for it.
 */
package com.renlaro.rider.mart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renlaro.rider.BackendRule;
import com.renlaro.rider.R;
import com.renlaro.rider.Ui;
import java.lang.reflect.Field;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.backend.Backend;

/** Buy on the e-commerce item page, and the rule that a required option must be chosen first. */
@RunWith(RobolectricTestRunner.class)
public class ItemBuyTest {
    @Rule
    public BackendRule server = new BackendRule();

    /** The item page as a store page opens it (the base's openItemDetails), once its item has arrived. */
    private ItemDetailActivitynew openItem(String id, String name) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Cleared first so that the next started intent read below is the item page that
        // openItemDetails launches, not something the home screen started during setup.
        shadowOf(home).clearNextStartedActivities();
        home.openItemDetails(id);
        ItemDetailActivitynew page = Robolectric.buildActivity(ItemDetailActivitynew.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TextView shown = page.findViewById(R.id.tvItemName);
        // The name appears only once the item reply is bound, so later clicks act on a loaded
        // page.
        Ui.await(() -> name.contentEquals(shown.getText()));
        // Leaves the page with no pending intents, so a later MartFixture.started call sees only
        // screens started by the Buy tap.
        shadowOf(page).clearNextStartedActivities();
        return page;
    }

    /** The stand-in's own handler of a path, so that a test can see what the page sends and still have it answered. */
    @SuppressWarnings("unchecked")
    private Backend.Route handler(String path) throws ReflectiveOperationException {
        // Reads the private routes map of Backend by reflection and returns the handler now
        // registered for the path, or null if there is none.
        Field routes = Backend.class.getDeclaredField("routes");
        routes.setAccessible(true);
        return ((Map<String, Backend.Route>) routes.get(server.backend)).get(path);
    }

    private JsonArray cartStores() {
        JsonArray carts = MartFixture.mart(server.backend).getAsJsonArray("carts");
        // An absent or empty carts list gives an empty array, so callers can still check its size;
        // otherwise only the first cart's stores are returned.
        return carts == null || carts.size() == 0 ? new JsonArray() : carts.get(0).getAsJsonObject().getAsJsonArray("stores");
    }

    @Test
    public void buyFillsTheCartAndAnotherStoresCartIsClearedOnlyAfterConfirming() {
        MartFixture.signIn(server.backend);
        ItemDetailActivitynew food = openItem("i4", "Doro wat");
        // Item i4 belongs to store s2, and with an empty cart the buy goes straight through to the
        // cart screen.
        food.findViewById(R.id.btnBuy).performClick();
        MartFixture.started(food, ECartActivity.class);
        assertEquals("s2", cartStores().get(0).getAsJsonObject().get("_id").getAsString());

        ItemDetailActivitynew flour = openItem("i1", "Teff flour 5 kg");
        flour.findViewById(R.id.btnBuy).performClick();
        // Item i1 is from store s1 while the cart holds s2, so Buy now asks before replacing the
        // cart.
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btnNo).performClick();
        assertFalse(ask.isShowing());
        // Declining closes the prompt and leaves the s2 cart as it was.
        assertEquals("s2", cartStores().get(0).getAsJsonObject().get("_id").getAsString());

        flour.findViewById(R.id.btnBuy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        MartFixture.started(flour, ECartActivity.class);
        // After confirming, the cart holds store s1 alone, and its line is i1 at a total of 450.
        assertEquals(1, cartStores().size());
        JsonObject store = cartStores().get(0).getAsJsonObject();
        assertEquals("s1", store.get("_id").getAsString());
        JsonObject line = store.getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("i1", line.get("_id").getAsString());
        assertEquals(450, line.get("total_item_price").getAsDouble(), 0.001);
    }

    @Test
    public void buyWaitsForTheRequiredOption() throws ReflectiveOperationException {
        MartFixture.signIn(server.backend);
        // Gives item i2 a required group allowing exactly one choice (range and max_range both 1)
        // before the page opens, so the item reply carries it.
        for (JsonElement e : MartFixture.mart(server.backend).getAsJsonArray("items")) {
            if (e.getAsJsonObject().get("_id").getAsString().equals("i2")) e.getAsJsonObject().add("specifications", JsonParser.parseString(
                    "[{_id:'g1',name:'Roast',is_required:true,range:1,max_range:1,list:[{_id:'o1',name:'Light',price:0,quantity:1},"
                            + "{_id:'o2',name:'Dark',price:10,quantity:1}]}]"));
        }
        ItemDetailActivitynew page = openItem("i2", "Coffee beans 1 kg");
        // Buy answers no tap until the required roast is chosen
        assertFalse(page.findViewById(R.id.btnBuy).performClick());

        RecyclerView options = page.findViewById(R.id.rcvSpecificationItemEcom);
        // The list needs a measure and layout pass before findViewByPosition returns row views.
        options.measure(0, 0);
        options.layout(0, 0, 1080, 2000);
        android.view.ViewGroup group = options.getLayoutManager().findViewByPosition(0).findViewById(R.id.llSpecificationOptions);
        // Child 1 is the second option, which adds 10 to the price.
        group.getChildAt(1).performClick();
        JsonObject[] sent = new JsonObject[1];
        // The handler is taken before the path is routed again, so the wrapper can record the item
        // sent and still hand each call to the earlier handler.
        Backend.Route add = handler("/addItemInCartNew");
        server.backend.route("/addItemInCartNew", call -> {
            sent[0] = call.body.getAsJsonObject("item");
            return add.answer(call);
        });
        page.findViewById(R.id.btnBuy).performClick();
        MartFixture.started(page, ECartActivity.class);
        // the page sends the line's total with its option: 120 + 10
        assertEquals(130, sent[0].get("total_item_price").getAsDouble(), 0.001);
        // The stored line carries the same 130, so the backend kept the price the page sent.
        JsonObject line = cartStores().get(0).getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("i2", line.get("_id").getAsString());
        assertEquals(130, line.get("total_item_price").getAsDouble(), 0.001);
    }
}
