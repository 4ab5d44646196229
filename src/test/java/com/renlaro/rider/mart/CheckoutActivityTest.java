/*
 * Robolectric tests of the mart checkout screen. Each test reaches checkout through the cart:
 * openFromCart seeds one item at 450 × 2, waits for the cart total of ETB 940.00, presses
 * proceed-to-pay and builds checkout from the intent the cart started. payment reads the first
 * stored order payment, which the checkout fills as the invoice changes. The tests cover cash
 * payment while signed out, pick-up with an unconfirmed wallet payment, choosing a delivery
 * service, and the progress dialog going away when the backend fails.
 */
package com.renlaro.rider.mart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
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
import session.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class CheckoutActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    /** The cart screen with its invoice, then its "proceed to pay" opening the checkout. */
    private CheckoutActivity openFromCart() {
        // Two units at 450 give 900 for the items; the cart total of 940.00 adds charges on top of
        // that.
        MartFixture.cart(server.backend, "{_id:'i1',name:'Teff flour 5 kg',price:450,quantity:2}");
        ECartActivity cart = Robolectric.buildActivity(ECartActivity.class).setup().get();
        Ui.await(() -> ((TextView) cart.findViewById(R.id.txtTotal)).getText().toString().equals("ETB 940.00"));
        cart.findViewById(R.id.btnProceedToPay).performClick();
        Intent next = MartFixture.started(cart, CheckoutActivity.class);
        // Checkout is built from the cart's started intent, so it receives whatever the cart put
        // in it.
        return Robolectric.buildActivity(CheckoutActivity.class, next).setup().get();
    }

    private static JsonObject payment(BackendRule server) {
        // Throws if checkout has not yet stored any order payment.
        return MartFixture.mart(server.backend).getAsJsonArray("order_payments").get(0).getAsJsonObject();
    }

    @Test
    public void signedOutUserPaysCashAtCheckoutAndThanksFollow() {
        MartFixture.signIn(server.backend);
        SessionManager.setLoggedIn(false);
        CheckoutActivity checkout = openFromCart();
        RecyclerView invoice = checkout.findViewById(R.id.rcvInvoice);
        Ui.await(() -> invoice.getAdapter() != null && invoice.getAdapter().getItemCount() > 0);
        // While signed out, the place-order button shows the text_login label.
        assertEquals(checkout.getString(R.string.text_login),
                ((TextView) checkout.findViewById(R.id.btnPlaceOrder)).getText().toString());

        checkout.findViewById(R.id.btnPlaceOrder).performClick();
        // Placing the order opens a payment choice dialog; picking cash opens a confirm dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPaymentcash).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnYes).performClick();
        // Confirming starts ThankYouActivity.
        MartFixture.started(checkout, ThankYouActivity.class);
        JsonObject order = MartFixture.mart(server.backend).getAsJsonArray("orders").get(0).getAsJsonObject();
        assertEquals("Cash", payment(server).get("payment").getAsString());
        // The order's total_order_price matches the 940 the cart showed.
        assertEquals(940, order.get("total_order_price").getAsDouble(), 0.001);

        // The thank-you screen is built without an intent and must still show its map view.
        ThankYouActivity thanks = Robolectric.buildActivity(ThankYouActivity.class).setup().get();
        assertTrue(thanks.findViewById(R.id.mapview) != null);
    }

    @Test
    public void pickUpFirstInvoiceAndAWalletPaymentNotConfirmedByPin() {
        MartFixture.signIn(server.backend);
        CheckoutActivity checkout = openFromCart();
        ((CheckBox) checkout.findViewById(R.id.cbSelfDelivery)).setChecked(true);
        // 900 for the items and 10 service, no delivery for a pick-up
        Ui.await(() -> payment(server).get("total").getAsDouble() == 910 && !checkout.isFinishing());

        checkout.findViewById(R.id.btnPlaceOrder).performClick();
        // Confirming here sends the wallet payment without a PIN.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        TextView message = checkout.findViewById(R.id.tvPaymentMessage);
        // The screen shows text_invalid_renlaro_pay_msg, and no orders array is created.
        Ui.await(() -> message.getText().toString().equals(checkout.getString(R.string.text_invalid_renlaro_pay_msg)));
        assertTrue(!MartFixture.mart(server.backend).has("orders"));
    }

    @Test
    public void invoiceListsTheDeliveryServicesAndATappedOneIsPriced() {
        MartFixture.signIn(server.backend);
        CheckoutActivity checkout = openFromCart();
        RecyclerView services = checkout.findViewById(R.id.rcvDeliveryServices);
        // The invoice lists two delivery services.
        Ui.await(() -> services.getAdapter() != null && services.getAdapter().getItemCount() == 2);
        MartFixture.tap(services, 1);
        // Tapping the second row stores vehicle_id v2 on the payment.
        Ui.await(() -> payment(server).has("vehicle_id") && "v2".equals(payment(server).get("vehicle_id").getAsString()));
    }

    @Test
    public void serverErrorsTakeTheProgressDialogAway() {
        MartFixture.signIn(server.backend);
        CheckoutActivity checkout = openFromCart();
        // The test waits for the initial loading to finish before breaking the routes, so only the
        // later actions meet failures.
        Ui.await(() -> !MartFixture.busy() && checkout.findViewById(R.id.btnPlaceOrder).getVisibility() == View.VISIBLE);
        for (String path : new String[]{"/payOrderPayment", "/pay_order_payment_waafi", "/applyPromoCode", "/getDeliveryInvoice"}) {
            // Each of the four routes now throws, which the backend answers with an error status.
            server.backend.route(path, call -> {
                throw new IllegalStateException("down"); // the stand-in answers 500
            });
        }
        checkout.findViewById(R.id.btnPlaceOrder).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // Each action below is followed by a wait for the busy state to clear. The first is the
        // wallet payment.
        Ui.await(() -> !MartFixture.busy());
        SessionManager.setLoggedIn(false);
        // Signing out makes the button offer payment choices, so the cash route is tried next.
        checkout.findViewById(R.id.btnPlaceOrder).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPaymentcash).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        Ui.await(() -> !MartFixture.busy());
        ((EditText) checkout.findViewById(R.id.etPromoCode)).setText("SAVE10");
        // Applying a promo code goes through applyPromoCode.
        checkout.findViewById(R.id.tvPromoCodeApply).performClick();
        Ui.await(() -> !MartFixture.busy());
        ((CheckBox) checkout.findViewById(R.id.cbSelfDelivery)).setChecked(true);
        Ui.await(() -> !MartFixture.busy());
    }

}
