/*
 * Exercises the item page where a rider picks options, quantity and a note before adding an item
 * to the cart, against a fake backend whose JSON the tests edit in place. Most tests reach the
 * page as the app does, from the home screen through a store's menu to a tap on the item, via
 * openCoffeeBeans after seeding the item's option groups; one opens it from a cart line instead.
 * Each test then taps controls, reads the shown totals, and checks the cart JSON the backend
 * stored or the activity the page starts. Backend routes are replaced mid-test so the add, cart
 * refresh and clear calls fail in turn.
 */
package com.renlaro.rider.mart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renlaro.rider.BackendRule;
import com.renlaro.rider.R;
import com.renlaro.rider.Ui;
import com.renlaro.rider.mart.models.datamodels.Store;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import session.SessionManager;

/** An item's options and add to cart, reached from a store's menu. */
@RunWith(RobolectricTestRunner.class)
public class ProductSpecificationActivityTest {
    /**
     * A fresh backend per test; the seed edits below change only this test's data.
     */
    @Rule
    public BackendRule server = new BackendRule();

    /**
     * Lays the list out at a fixed 1080-pixel width so its layout manager holds row views; before
     * a layout findViewByPosition returns null.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.getLayoutManager().findViewByPosition(position);
    }


    /** Adds to the cart and, asked whether to clear another store's cart, answers OK. */
    private static void addAndClearTheCart(ProductSpecificationActivity page) {
        // The clear-the-cart question appears only after the add is answered, so the latest dialog
        // is polled until it has its yes button and is showing before that button is clicked.
        page.findViewById(R.id.llAddToCart).performClick();
        Ui.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnYes) != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
    }

    /**
     * The coffee beans' page (store s1) with the given options, opened from its store's menu, as a store list
     * opens it; its first group (Pantry) lists the coffee beans second.
     */
    private ProductSpecificationActivity openCoffeeBeans(String specifications) {
        // Scans the seeded stores for s1; store stays null if no record has that id.
        JsonObject store = null;
        for (JsonElement e : MartFixture.mart(server.backend).getAsJsonArray("stores")) {
            if (e.getAsJsonObject().get("_id").getAsString().equals("s1")) store = e.getAsJsonObject();
        }
        for (JsonElement e : MartFixture.mart(server.backend).getAsJsonArray("items")) {
            // The option groups are written onto seeded item i2 before any screen loads, so both
            // the menu and the item page read them from the backend. JsonParser.parseString is
            // lenient, which is why the callers' strings can use single quotes and unquoted keys.
            if (e.getAsJsonObject().get("_id").getAsString().equals("i2")) e.getAsJsonObject().add("specifications", JsonParser.parseString(specifications));
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Clears whatever the home screen started during setup, so the next started activity read
        // below is the menu opened by openStoreProducts.
        shadowOf(home).clearNextStartedActivities();
        home.openStoreProducts(new Gson().fromJson(store, Store.class), null, null, false);
        StoreProductActivity menu = Robolectric.buildActivity(StoreProductActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView groups = menu.findViewById(R.id.rcvStoreProduct);
        // The menu's groups come from a backend reply, so the list is polled until it has rows.
        Ui.await(() -> groups.getAdapter() != null && groups.getAdapter().getItemCount() > 0);
        // Row 0 is the Pantry group and its items are children of llProductGroupItems; the
        // assertion guards the seed order so the click below hits the coffee beans and not a
        // neighbour.
        ViewGroup items = row(groups, 0).findViewById(R.id.llProductGroupItems);
        assertTrue(((TextView) items.getChildAt(1)).getText().toString().startsWith("Coffee beans 1 kg"));
        shadowOf(menu).clearNextStartedActivities();
        items.getChildAt(1).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(ProductSpecificationActivity.class.getName(), next.getComponent().getClassName());
        ProductSpecificationActivity page = Robolectric.buildActivity(ProductSpecificationActivity.class, next).setup().get();
        // Cleared so each test sees only the activities started by its own taps on the page.
        shadowOf(page).clearNextStartedActivities();
        return page;
    }

    @Test
    public void optionsQuantityAndNoteGoIntoTheCartWithinTheGroupsMaximum() {
        MartFixture.signIn(server.backend);
        // The Extras group allows up to two choices (max_range 2) out of three options, so the
        // loop below tries all three.
        ProductSpecificationActivity page = openCoffeeBeans("[{_id:'g1',name:'Extras',range:0,max_range:2,list:[{_id:'o1',name:'Milk',price:5,quantity:1},"
                + "{_id:'o2',name:'Cardamom',price:10,quantity:1},{_id:'o3',name:'Honey',price:15,quantity:1}]}]");
        assertEquals("Coffee beans 1 kg", ((TextView) page.findViewById(R.id.tvCollapsingProductName)).getText().toString());
        page.findViewById(R.id.btnIncrease).performClick();
        assertEquals("2", ((TextView) page.findViewById(R.id.tvItemQuantity)).getText().toString());
        RecyclerView options = page.findViewById(R.id.rcvSpecificationItem);
        // The row is looked up again for every tap rather than kept, so each click lands on the
        // view laid out at that moment.
        for (int i = 0; i < 3; i++) {
            ((ViewGroup) row(options, 0).findViewById(R.id.llSpecificationOptions)).getChildAt(i).performClick();
        }
        ViewGroup extras = row(options, 0).findViewById(R.id.llSpecificationOptions);
        // at most two extras: the third tap is refused
        assertTrue(((CheckedTextView) extras.getChildAt(1)).isChecked());
        assertFalse(((CheckedTextView) extras.getChildAt(2)).isChecked());
        // Quantity 2 at 120 gives 240, plus Milk 5 and Cardamom 10 once each gives 255.00;
        // endsWith ignores whatever currency prefix the text carries.
        assertTrue(((TextView) page.findViewById(R.id.tvItemAmount)).getText().toString().endsWith("255.00"));
        ((EditText) page.findViewById(R.id.etAddNote)).setText("Ground fine");

        shadowOf(page).clearNextStartedActivities();
        // With no other store's cart there is no question: a single click adds and opens the cart.
        page.findViewById(R.id.llAddToCart).performClick();
        MartFixture.started(page, ECartActivity.class);
        // Reads the backend's first cart, its first store and that store's first line, which must
        // be the coffee beans with the page's quantity, note and options.
        JsonObject line = MartFixture.mart(server.backend).getAsJsonArray("carts").get(0).getAsJsonObject()
                .getAsJsonArray("stores").get(0).getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("i2", line.get("_id").getAsString());
        assertEquals(2, line.get("quantity").getAsInt());
        assertEquals("Ground fine", line.get("order_item_description").getAsString());
        // Two options, not three: the refused third tap never reaches the cart.
        assertEquals(2, line.getAsJsonArray("specification").size());
    }

    @Test
    public void aCartLineOpensInEditModeAndAddingReplacesIt() {
        MartFixture.signIn(server.backend);
        // as the settings reply (seed "settings") leaves it: an item of the cart's own store is added without asking
        SessionManager.setStoreCheckRequired(true);
        for (JsonElement e : MartFixture.mart(server.backend).getAsJsonArray("items")) {
            if (e.getAsJsonObject().get("_id").getAsString().equals("i2")) e.getAsJsonObject().add("specifications", JsonParser.parseString(
                    "[{_id:'g1',name:'Extras',range:0,max_range:2,list:[{_id:'o1',name:'Milk',price:5,quantity:1},"
                            + "{_id:'o2',name:'Cardamom',price:10,quantity:1}]}]"));
        }
        // Seeds a cart of one store with two lines; the coffee line at index 1 carries Cardamom
        // and the note "Whole". The returned object is kept so the edited line can be read after
        // the add.
        JsonObject stored = MartFixture.cart(server.backend, "{_id:'i1',name:'Teff flour 5 kg',price:450,quantity:1}",
                "{_id:'i2',name:'Coffee beans 1 kg',price:120,quantity:1,order_item_description:'Whole',"
                        + "specification:[{_id:'o2',name:'Cardamom',price:10,quantity:1,is_default_selected:true}]}");
        ECartActivity cart = Robolectric.buildActivity(ECartActivity.class).setup().get();
        RecyclerView lines = cart.findViewById(R.id.rcvBags);
        Ui.await(() -> lines.getAdapter() != null && lines.getAdapter().getItemCount() == 2);
        shadowOf(cart).clearNextStartedActivities();
        // Tapping the second line opens the item page for that line rather than for a fresh item.
        row(lines, 1).performClick();

        // the line's quantity, note and option come back on the item's page
        ProductSpecificationActivity page = Robolectric.buildActivity(ProductSpecificationActivity.class,
                MartFixture.started(cart, ProductSpecificationActivity.class)).setup().get();
        EditText note = page.findViewById(R.id.etAddNote);
        assertEquals("1", ((TextView) page.findViewById(R.id.tvItemQuantity)).getText().toString());
        assertEquals("Whole", note.getText().toString());
        ViewGroup extras = row(page.findViewById(R.id.rcvSpecificationItem), 0).findViewById(R.id.llSpecificationOptions);
        assertFalse(((CheckedTextView) extras.getChildAt(0)).isChecked());
        assertTrue(((CheckedTextView) extras.getChildAt(1)).isChecked());
        // the line's total with its option: 120 + 10
        assertTrue(((TextView) page.findViewById(R.id.tvItemAmount)).getText().toString().endsWith("130.00"));
        // Quantity and note are both changed before the add, so the reopened cart shows whether
        // the line was replaced (still two rows) and updated.
        page.findViewById(R.id.btnIncrease).performClick();
        note.setText("Ground fine");
        shadowOf(page).clearNextStartedActivities();
        page.findViewById(R.id.llAddToCart).performClick();

        // The cart is rebuilt from the intent the page started, so it loads the cart afresh from
        // the backend.
        ECartActivity updated = Robolectric.buildActivity(ECartActivity.class, MartFixture.started(page, ECartActivity.class)).setup().get();
        RecyclerView shown = updated.findViewById(R.id.rcvBags);
        Ui.await(() -> shown.getAdapter() != null && shown.getAdapter().getItemCount() == 2);
        View line = row(shown, 1);
        assertEquals("Coffee beans 1 kg", ((TextView) line.findViewById(R.id.tvCartItemName)).getText().toString());
        assertEquals("2", ((TextView) line.findViewById(R.id.tvCartItemQuantity)).getText().toString());
        // 120 x 2 + 10 cardamom, an option counting once per line as on the item's page
        assertTrue(((TextView) page.findViewById(R.id.tvItemAmount)).getText().toString().endsWith("250.00"));
        // The cart row shows the same 250.00 as the page, with no prefix, since equality is exact
        // here.
        assertEquals("250.00", ((TextView) line.findViewById(R.id.tvCartItemPrice)).getText().toString());
        // The object kept from seeding is read again: the check relies on the backend updating
        // that same line, still at index 1, in place.
        JsonObject edited = stored.getAsJsonArray("stores").get(0).getAsJsonObject().getAsJsonArray("items").get(1).getAsJsonObject();
        assertEquals("Ground fine", edited.get("order_item_description").getAsString());
    }

    @Test
    public void theTotalIsShownInTheRidersCurrencyLikeThePrice() {
        MartFixture.signIn(server.backend);
        // Set before the page opens so the rate applies from its first render; the empty option
        // list "[]" leaves the total equal to one unit's price.
        SessionManager.setCurrencyRate(2);
        ProductSpecificationActivity page = openCoffeeBeans("[]");
        // 120 at a rate of 2, for the price and for the total of one
        assertTrue(((TextView) page.findViewById(R.id.tvgPrice)).getText().toString().endsWith("240.00"));
        assertTrue(((TextView) page.findViewById(R.id.tvItemAmount)).getText().toString().endsWith("240.00"));
    }

    @Test
    public void addToCartFailuresCloseTheProgressAndLetTheRiderTryAgain() {
        MartFixture.signIn(server.backend);
        ProductSpecificationActivity page = openCoffeeBeans("[]");
        // the server answers with an error status (no body)
        server.backend.route("/addItemInCartNew", call -> {
            throw new IllegalStateException("down");
        });
        page.findViewById(R.id.llAddToCart).performClick();
        // The wait ends only once the progress shown for the add is gone.
        Ui.await(() -> !MartFixture.busy());
        // the add fails on the way (an unreadable reply): the cart is not opened
        server.backend.route("/addItemInCartNew", call -> "not json");
        page.findViewById(R.id.llAddToCart).performClick();
        Ui.await(() -> !MartFixture.busy());
        // Nothing has been started since openCoffeeBeans cleared the list, and neither failed add
        // opened the cart.
        assertNull(shadowOf(page).getNextStartedActivity());

        // the add goes through but the cart's refresh fails: a second add is still sent
        int[] adds = new int[1];
        server.backend.route("/addItemInCartNew", call -> {
            adds[0]++;
            return "{\"success\":true,\"cart_id\":\"c9\"}";
        });
        // The add now succeeds while the cart refresh that follows it fails.
        server.backend.route("/getCart", call -> "not json");
        page.findViewById(R.id.llAddToCart).performClick();
        Ui.await(() -> adds[0] == 1 && !MartFixture.busy());
        page.findViewById(R.id.llAddToCart).performClick();
        // The second send, counted as 2, shows the page still accepts adds after a failed refresh.
        Ui.await(() -> adds[0] == 2 && !MartFixture.busy());

        // another store's cart: cancelling the question, or a clear that fails (with an error status, then on
        // the way), leaves no progress on screen
        server.backend.route("/addItemInCartNew", call -> "{\"success\":false,\"error_code\":6780}");
        server.backend.route("/clearCart", call -> {
            throw new IllegalStateException("down");
        });
        page.findViewById(R.id.llAddToCart).performClick();
        Ui.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnNo) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        // Checked at once, without waiting: cancelling must drop the progress straight away.
        assertFalse(MartFixture.busy());
        // The first clear fails with an error status, the second (after the route change) with an
        // unreadable reply; each must end with no progress shown.
        addAndClearTheCart(page);
        Ui.await(() -> !MartFixture.busy());
        server.backend.route("/clearCart", call -> "not json");
        addAndClearTheCart(page);
        Ui.await(() -> !MartFixture.busy());
    }

    @Test
    public void anOptionIsChargedOnceWhenAnotherStoresCartIsClearedFirst() {
        MartFixture.signIn(server.backend);
        // A single option priced 5 with a quantity of 2.
        ProductSpecificationActivity page = openCoffeeBeans("[{_id:'g1',name:'Extras',range:0,max_range:2,"
                + "list:[{_id:'o1',name:'Double shot',price:5,quantity:2}]}]");
        // meanwhile the cart has got an item of store s2 (from another device)
        MartFixture.cart(server.backend, "{_id:'i4',name:'Doro wat',price:250,quantity:1}")
                .getAsJsonArray("stores").get(0).getAsJsonObject().addProperty("_id", "s2");
        RecyclerView options = page.findViewById(R.id.rcvSpecificationItem);
        ((ViewGroup) row(options, 0).findViewById(R.id.llSpecificationOptions)).getChildAt(0).performClick();
        // 120 + 5 x 2
        assertTrue(((TextView) page.findViewById(R.id.tvItemAmount)).getText().toString().endsWith("130.00"));
        // Because the cart is s2's, the add asks first; yes clears it, and the item is then added
        // and the cart opened.
        addAndClearTheCart(page);
        MartFixture.started(page, ECartActivity.class);
        JsonObject store = MartFixture.mart(server.backend).getAsJsonArray("carts").get(0).getAsJsonObject()
                .getAsJsonArray("stores").get(0).getAsJsonObject();
        // After the clear the only store in the cart is s1.
        assertEquals("s1", store.get("_id").getAsString());
        JsonObject option = store.getAsJsonArray("items").get(0).getAsJsonObject().getAsJsonArray("specification").get(0).getAsJsonObject();
        // The stored option price is 10, which is 5 x 2, the option's price times its quantity.
        assertEquals(10, option.get("price").getAsDouble(), 0.001);
        // the page still counts the option at 5 a piece: 120 x 2 + 5 x 2
        page.findViewById(R.id.btnIncrease).performClick();
        assertTrue(((TextView) page.findViewById(R.id.tvItemAmount)).getText().toString().endsWith("250.00"));
    }
}
