/*
 * Exercises the mart cart screen against the backend rule's in-memory JSON. Most tests sign in,
 * seed one cart line of two 450 items, open the cart and wait for the 940.00 total before acting.
 * They drive the quantity buttons, promo code, pick-up, tip chooser, cash checkbox, slide-to-pay
 * bar and wallet PIN dialog. They then check the shown total and what the backend data recorded:
 * cart quantity, orders, payments and wallet balance. Ui.await polls until asynchronous replies
 * have landed, so each step waits for its visible effect before the next action starts.
 */
package com.renlaro.rider.mart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.renlaro.rider.BackendRule;
import com.renlaro.rider.R;
import com.renlaro.rider.Ui;
import com.renlaro.rider.datepicker.SingleDateAndTimePicker;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import session.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class ECartActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    private ECartActivity open() {
        // setup() runs create, start and resume, so the cart's first server calls are made here
        // and the tests wait on their results.
        return Robolectric.buildActivity(ECartActivity.class).setup().get();
    }

    private static String text(ECartActivity cart, int id) {
        // The total is compared as exact text with its currency and two decimals, for example "ETB
        // 940.00".
        return ((TextView) cart.findViewById(id)).getText().toString();
    }

    /** The view of a row of the cart list (laid out), for clicking its buttons. */
    private static View row(ECartActivity cart, int position) {
        RecyclerView list = cart.findViewById(R.id.rcvBags);
        // The list is measured and laid out by hand at 1080 px wide with unbounded height, so the
        // layout manager creates row views and findViewByPosition returns a view rather than null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void cartShowsItsLinesAndInvoiceAndFollowsAQuantityChange() {
        MartFixture.signIn(server.backend);
        JsonObject stored = MartFixture.cart(server.backend, "{_id:'i1',name:'Teff flour 5 kg',price:450,quantity:2}");
        ECartActivity cart = open();
        // 2 x 450 for the flour, 30 for the motorbike (the store is where the user is), 10 service
        Ui.await(() -> text(cart, R.id.txtTotal).equals("ETB 940.00"));
        View line = row(cart, 0);
        assertEquals("Teff flour 5 kg", ((TextView) line.findViewById(R.id.tvCartItemName)).getText().toString());

        // One click raises the quantity from 2 to 3: 940 + 450 = 1390.
        line.findViewById(R.id.btnCartIncrease).performClick();
        Ui.await(() -> text(cart, R.id.txtTotal).equals("ETB 1390.00"));
        // The JSON returned by MartFixture.cart is the same object the backend updates, so the new
        // quantity is read back from it directly.
        assertEquals(3, stored.getAsJsonArray("stores").get(0).getAsJsonObject().getAsJsonArray("items").get(0)
                .getAsJsonObject().get("quantity").getAsInt());
    }

    @Test
    public void promoCodePickUpAndTheMinimumOrderArePricedByTheServer() {
        MartFixture.signIn(server.backend);
        MartFixture.home(); // the promo code goes with the rider's mart id
        MartFixture.cart(server.backend, "{_id:'i1',name:'Teff flour 5 kg',price:450,quantity:2}");
        ECartActivity cart = open();
        Ui.await(() -> text(cart, R.id.txtTotal).equals("ETB 940.00"));

        // With the field empty, apply only shows the toast and the total stays at 940.00.
        cart.findViewById(R.id.tvPromoCodeApply).performClick();
        assertEquals(cart.getString(R.string.msg_plz_enter_valid_promo_code), ShadowToast.getTextOfLatestToast());
        ((EditText) cart.findViewById(R.id.etPromoCode)).setText(" SAVE10 ");
        // The padded " SAVE10 " still applies and takes the total from 940 to 850.
        cart.findViewById(R.id.tvPromoCodeApply).performClick();
        Ui.await(() -> text(cart, R.id.txtTotal).equals("ETB 850.00"));

        // pick-up: no delivery price, the promo stays
        cart.findViewById(R.id.Pickupself).performClick();
        // Pick-up removes the 30 delivery price and keeps the promo: 850 - 30 = 820.
        Ui.await(() -> text(cart, R.id.txtTotal).equals("ETB 820.00"));
        assertTrue(cart.cart.isUserPickUpOrder());

        // The store's minimum is raised to 1000, above the 820 total, and the next re-price must
        // hide the pay button and show a dialog.
        MartFixture.mart(server.backend).getAsJsonArray("stores").get(0).getAsJsonObject().addProperty("min_order_price", 1000);
        cart.findViewById(R.id.Pickupself).performClick();
        Ui.await(() -> cart.findViewById(R.id.btnProceedToPay).getVisibility() == View.GONE);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogMessage);
        // The dialog text ends with "1000.0", the minimum printed as a double.
        assertTrue(message.getText().toString().endsWith("1000.0"));
    }

    @Test
    public void chosenOrTypedTipIsAddedToTheInvoice() {
        MartFixture.signIn(server.backend);
        SessionManager.setLatitude(9.0150); // about 1.1 km from the store: the delivery fee grows by its distance
        // A 1 km limit on the first delivery service is below the 1.1 km route, which the chooser
        // check at the end relies on.
        MartFixture.mart(server.backend).getAsJsonObject("delivery").getAsJsonArray("services").get(0).getAsJsonObject()
                .addProperty("max_distance", 1);
        MartFixture.cart(server.backend, "{_id:'i1',name:'Teff flour 5 kg',price:450,quantity:2}");
        ECartActivity cart = open();
        // The distance raises the delivery part from 30 to 41.12, so 940 becomes 951.12.
        Ui.await(() -> text(cart, R.id.txtTotal).equals("ETB 951.12"));
        RecyclerView tips = cart.findViewById(R.id.rcvTippayment);
        // The tip at position 1 adds 90: 951.12 + 90 = 1041.12.
        MartFixture.tap(tips, 1);
        // the tip's re-price sends no distance; the fee stays the one the distance gave
        Ui.await(() -> text(cart, R.id.txtTotal).equals("ETB 1041.12"));

        // The tip at position 2 adds nothing, bringing the total back to 951.12.
        MartFixture.tap(tips, 2);
        Ui.await(() -> text(cart, R.id.txtTotal).equals("ETB 951.12"));
        EditText other = cart.findViewById(R.id.othersDescr);
        // The current adapter is kept so the wait below can tell when the empty tip's reply has
        // replaced it.
        RecyclerView.Adapter<?> shown = tips.getAdapter();
        cart.findViewById(R.id.submiting).performClick();
        assertEquals(cart.getString(R.string.text_enter_tip_hint), other.getError().toString());
        // the empty tip is re-priced too: its reply (which swaps the tips' adapter) comes before 25 is sent
        Ui.await(() -> tips.getAdapter() != shown);
        other.setText("25");
        cart.findViewById(R.id.submiting).performClick();
        // The typed tip is added to the distance-based total: 951.12 + 25 = 976.12.
        Ui.await(() -> text(cart, R.id.txtTotal).equals("ETB 976.12"));

        // after those re-prices the chooser still weighs the 1.1 km against the motorbike's 1 km limit
        cart.findViewById(R.id.Choose_DeliveryOrder).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        MartFixture.tap(chooser.findViewById(R.id.rcvDeliveryServices), 0);
        // Confirming a service whose limit is shorter than the route leaves the chooser open, and
        // the newest dialog shows the distance.
        chooser.findViewById(R.id.SelectSrvicesList).performClick();
        assertTrue(chooser.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.distanceValue) != null);
    }


    @Test
    public void serverErrorsTakeTheProgressDialogAwayAndPaymentsTellTheyFailed() {
        MartFixture.signIn(server.backend);
        MartFixture.cart(server.backend, "{_id:'i1',name:'Teff flour 5 kg',price:450,quantity:2}");
        ECartActivity cart = open();
        Ui.await(() -> text(cart, R.id.txtTotal).equals("ETB 940.00"));
        // Every payment, promo and invoice path throws, so each of the following actions gets a
        // failed reply.
        for (String path : new String[]{"/payOrderPayment", "/pay_order_payment_waafi", "/applyPromoCode", "/getDeliveryInvoice"}) {
            server.backend.route(path, call -> {
                throw new IllegalStateException("down"); // the stand-in answers 500
            });
        }

        ((CheckBox) cart.findViewById(R.id.CHECKcashPayment)).setChecked(true);
        ((SeekBar) cart.findViewById(R.id.myseek)).setProgress(100);
        // The wait ends only when MartFixture.busy is false, so the failure path must take the
        // progress dialog down.
        Ui.await(() -> !MartFixture.busy());
        assertEquals(cart.getString(R.string.msg_payment_flied), ShadowToast.getTextOfLatestToast());

        ((SeekBar) cart.findViewById(R.id.myseek)).setProgress(0);
        ((CheckBox) cart.findViewById(R.id.CHECKcashPayment)).setChecked(false);
        // Earlier toasts are cleared so the next check sees only the wallet payment's toast.
        ShadowToast.reset();
        // With cash unticked, sliding to the end opens the wallet dialog rather than paying at
        // once.
        Dialog pay = slideToPay(cart);
        ((EditText) pay.findViewById(R.id.etWPin)).setText("2580");
        pay.findViewById(R.id.btnWYes).performClick();
        Ui.await(() -> !MartFixture.busy());
        assertEquals(cart.getString(R.string.msg_payment_flied), ShadowToast.getTextOfLatestToast());

        ((EditText) cart.findViewById(R.id.etPromoCode)).setText("SAVE10");
        cart.findViewById(R.id.tvPromoCodeApply).performClick();
        // Promo and pick-up re-prices also fail here; these steps only require their progress
        // dialogs to go away.
        Ui.await(() -> !MartFixture.busy());

        cart.findViewById(R.id.Pickupself).performClick();
        Ui.await(() -> !MartFixture.busy());
    }

    @Test
    public void oneSlideToTheEndPaysOnceAndByThePaymentShown() {
        MartFixture.signIn(server.backend);
        MartFixture.cart(server.backend, "{_id:'i1',name:'Teff flour 5 kg',price:450,quantity:2}");
        ECartActivity cart = open();
        Ui.await(() -> text(cart, R.id.txtTotal).equals("ETB 940.00"));
        // This counter records every cash payment request; its reply is a success with nothing
        // paid.
        AtomicInteger cashPayments = new AtomicInteger();
        server.backend.route("/payOrderPayment", call -> {
            cashPayments.incrementAndGet();
            return "{\"success\":true,\"is_payment_paid\":false}";
        });

        // cash ticked, then the label turned to card: the slide pays by card
        ((CheckBox) cart.findViewById(R.id.CHECKcashPayment)).setChecked(true);
        cart.findViewById(R.id.optionpaymentchoose).performClick();
        // Two clicks on the payment option turn the label to card, and the slide pays by that
        // label even though the cash box stays ticked.
        cart.findViewById(R.id.optionpaymentchoose).performClick();
        assertEquals(cart.getString(R.string.text_card), text(cart, R.id.Ebbir));
        Dialog pay = slideToPay(cart);
        assertTrue(pay.findViewById(R.id.etWPin) != null);
        // Declining the wallet dialog sends nothing, so the cash count stays 0.
        pay.findViewById(R.id.btnWNo).performClick();
        assertEquals(0, cashPayments.get());

        // back to cash: a drag passes 96 ... 100 and sends one payment
        cart.findViewById(R.id.optionpaymentchoose).performClick();
        ((CheckBox) cart.findViewById(R.id.CHECKcashPayment)).setChecked(true);
        // Progress steps from 90 to 100, so one drag passes several high values and must still
        // send a single payment.
        for (int progress = 90; progress <= 100; progress++) {
            ((SeekBar) cart.findViewById(R.id.myseek)).setProgress(progress);
        }
        // The reply reports nothing paid, so the payment-failed toast appears.
        Ui.await(() -> cart.getString(R.string.msg_payment_flied).equals(ShadowToast.getTextOfLatestToast()));
        long end = System.currentTimeMillis() + 1000;
        // A further second of wall time gives any duplicate request the chance to reach the
        // counter before it is checked.
        Ui.await(() -> System.currentTimeMillis() > end); // time for any further reply
        assertEquals(1, cashPayments.get());
    }

    /** Slides to pay; without cash the wallet dialog opens, where the PIN is typed. */
    private static Dialog slideToPay(ECartActivity cart) {
        ((SeekBar) cart.findViewById(R.id.myseek)).setProgress(100);
        // The newest dialog is the one the slide opened, and the assertion fails fast if the slide
        // opened nothing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void walletPaymentWithPinPlacesTheOrderAndOpensItsTracking() {
        MartFixture.signIn(server.backend);
        MartFixture.cart(server.backend, "{_id:'i1',name:'Teff flour 5 kg',price:450,quantity:2}");
        ECartActivity cart = open();
        Ui.await(() -> text(cart, R.id.txtTotal).equals("ETB 940.00"));

        Dialog pay = slideToPay(cart);
        ((EditText) pay.findViewById(R.id.etWPin)).setText("258");
        // A three-digit PIN is refused with a toast before any payment is sent.
        pay.findViewById(R.id.btnWYes).performClick();
        assertEquals(cart.getString(R.string.msg_enter_valid_pin), ShadowToast.getTextOfLatestToast());
        ((EditText) pay.findViewById(R.id.etWPin)).setText("2580");
        pay.findViewById(R.id.btnWYes).performClick();

        // This fails unless order tracking was started after the four-digit PIN.
        MartFixture.started(cart, OrderTrackActivity.class);
        JsonObject order = MartFixture.mart(server.backend).getAsJsonArray("orders").get(0).getAsJsonObject();
        // The placed order carries the seeded cart's id and is a delivery order, not a pick-up
        // order.
        assertEquals("c1", order.getAsJsonObject("cart_detail").get("_id").getAsString());
        assertFalse(order.get("is_user_pick_up_order").getAsBoolean());
        JsonObject wallet = server.backend.data.getAsJsonObject("ebirr").getAsJsonArray("wallets").get(0).getAsJsonObject();
        // The wallet starts at 1500, as the wrong-PIN test shows: 1500 - 940 = 560.
        assertEquals("560.00", wallet.get("balance").getAsString());
        // the ebirr mini statement lists the payment
        assertEquals("-940.00", wallet.getAsJsonArray("transactions").get(0).getAsJsonObject().get("amount").getAsString());
        // A placed order empties the in-app cart.
        assertTrue(cart.cart.getCartItems().isEmpty());
    }

    @Test
    public void cashOrderScheduledWithinTwoDaysKeepsItsTime() {
        MartFixture.signIn(server.backend);
        // Cash must be allowed in the session for the cash checkbox to place this order.
        SessionManager.setCashAllowed(true);
        MartFixture.cart(server.backend, "{_id:'i1',name:'Teff flour 5 kg',price:450,quantity:2}");
        ECartActivity cart = open();
        Ui.await(() -> text(cart, R.id.txtTotal).equals("ETB 940.00"));
        cart.findViewById(R.id.orderSchedule).performClick();
        Dialog schedule = ShadowDialog.getLatestDialog();
        // The picker's untouched value is not in the future, so Done is refused with this toast.
        schedule.findViewById(R.id.schedualTimeDone).performClick();
        assertEquals("Invalid selection. Please choose a future date and time.", ShadowToast.getTextOfLatestToast());
        SingleDateAndTimePicker picker = schedule.findViewById(R.id.scheduakDateAndTime);
        ((NumberPicker) picker.getChildAt(0)).setValue(1);
        schedule.findViewById(R.id.schedualTimeDone).performClick();
        // The time shown on the cart is kept and must match the order's stored start time exactly.
        String when = text(cart, R.id.Scheduled_Time_delivery);

        ((CheckBox) cart.findViewById(R.id.CHECKcashPayment)).setChecked(true);
        ((SeekBar) cart.findViewById(R.id.myseek)).setProgress(100);
        // The order is placed asynchronously, so the test waits until the stored orders array has
        // a first element.
        Ui.await(() -> MartFixture.mart(server.backend).toString().contains("\"orders\":[{"));
        JsonObject order = MartFixture.mart(server.backend).getAsJsonArray("orders").get(0).getAsJsonObject();
        assertEquals(when, order.get("schedule_order_start_at").getAsString());
        // The payment record of this order says Cash.
        assertEquals("Cash", MartFixture.mart(server.backend).getAsJsonArray("order_payments").get(0)
                .getAsJsonObject().get("payment").getAsString());
    }

    @Test
    public void wrongPinPlacesNoOrder() {
        MartFixture.signIn(server.backend);
        MartFixture.cart(server.backend, "{_id:'i1',name:'Teff flour 5 kg',price:450,quantity:2}");
        ECartActivity cart = open();
        Ui.await(() -> text(cart, R.id.txtTotal).equals("ETB 940.00"));
        Dialog pay = slideToPay(cart);
        ((EditText) pay.findViewById(R.id.etWPin)).setText("1111");
        // The wrong PIN ends in the payment-failed toast.
        pay.findViewById(R.id.btnWYes).performClick();
        Ui.await(() -> cart.getString(R.string.msg_payment_flied).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(MartFixture.mart(server.backend).toString().contains("\"orders\":[{"));
        // No order was placed and the wallet keeps its full 1500.
        assertEquals("1500.00", server.backend.data.getAsJsonObject("ebirr").getAsJsonArray("wallets").get(0)
                .getAsJsonObject().get("balance").getAsString());
    }
}
