/*
 * Builds the order tracking screen from a seeded order passed as a Parcelable. It checks the
 * invoice header, the courier panel, the cancel flow and a status broadcast against that order's
 * status codes. MartFixture.order returns the same JSON record the backend stores. A test can
 * therefore change that record to steer the replies, and read it back to see what the screen's
 * requests did.
 */
package com.renlaro.rider.mart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.gson.JsonObject;
import com.renlaro.rider.BackendRule;
import com.renlaro.rider.R;
import com.renlaro.rider.Ui;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderTrackActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    private ActivityController<OrderTrackActivity> track(JsonObject order) {
        // The order record is turned into the app's Order through Gson and passed under the
        // "order" extra, and setup drives the screen to resumed.
        Intent intent = new Intent().putExtra("order", MartFixture.parcel(order));
        return Robolectric.buildActivity(OrderTrackActivity.class, intent).setup();
    }

    private static String text(OrderTrackActivity track, int id) {
        return ((TextView) track.findViewById(id)).getText().toString();
    }

    @Test
    public void trackingShowsInvoiceStatusAndCourierThenCancels() {
        MartFixture.signIn(server.backend);
        JsonObject order = MartFixture.order(server.backend, "o1", "order_status:3,provider_id:'p1'");
        OrderTrackActivity track = track(order).get();
        // The number ends with "#7", taken from the order's unique_id. The total_order_price of
        // 940 follows the currency as a double, giving "ETB 940.0".
        Ui.await(() -> text(track, R.id.tvOrderNumber).endsWith("#7") && text(track, R.id.txtTotal).equals("ETB 940.0"));
        // The courier name comes from provider p1 in the backend's data, named by the order's
        // provider_id.
        assertEquals("Abebe", text(track, R.id.providerename));
        // the courier panel opens from the courier icon
        track.findViewById(R.id.delivery_courier).performClick();
        // With a provider assigned, the courier icon reveals the panel.
        assertTrue(track.findViewById(R.id.delvcourier).isShown());

        track.findViewById(R.id.llOrderPrepared).performClick();
        // The prepared row opens the status screen, which shows the store-accepted message for
        // this order status.
        Intent prepared = MartFixture.started(track, OrderPreparedActivity.class);
        OrderPreparedActivity preparedScreen = Robolectric.buildActivity(OrderPreparedActivity.class, prepared).setup().get();
        Ui.await(() -> ((TextView) preparedScreen.findViewById(R.id.tvOrderStatusName)).getText().toString()
                .equals(preparedScreen.getString(R.string.msg_store_accepted)));

        track.findViewById(R.id.tvCancelOrder).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogAlertRight).performClick();
        // Confirming with no reason picked is refused with a toast, and the same dialog stays up
        // for a choice.
        assertEquals(track.getString(R.string.msg_plz_give_valid_reason), ShadowToast.getTextOfLatestToast());
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.rbReasonOne)).setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogAlertRight).performClick();
        // A confirmed cancel finishes the screen, and the backend record then holds status 101.
        Ui.await(track::isFinishing);
        assertEquals(101, order.get("order_status").getAsInt());
    }

    @Test
    public void aNewOrderShowsNoCourier() {
        MartFixture.signIn(server.backend);
        // Status 1 and no provider_id.
        OrderTrackActivity track = track(MartFixture.order(server.backend, "o1", "order_status:1")).get();
        Ui.await(() -> text(track, R.id.tvOrderNumber).endsWith("#7"));
        assertFalse(track.findViewById(R.id.delvcourier).isShown());
        track.findViewById(R.id.delivery_courier).performClick();
        // With no courier, the icon only shows a toast, and the panel stays hidden.
        assertEquals("Not Assign Order Delivery", ShadowToast.getTextOfLatestToast());
        assertFalse(track.findViewById(R.id.delvcourier).isShown());
    }

    @Test
    public void anOrderOnItsWayCannotBeCancelled() {
        MartFixture.signIn(server.backend);
        // The backend refuses to cancel this order, which has status 7 and delivery status 13.
        JsonObject order = MartFixture.order(server.backend, "o1", "order_status:7,delivery_status:13,provider_id:'p1'");
        OrderTrackActivity track = track(order).get();
        Ui.await(() -> text(track, R.id.tvOrderNumber).endsWith("#7"));
        track.findViewById(R.id.tvCancelOrder).performClick();
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.rbReasonTwo)).setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogAlertRight).performClick();
        // The refusal shows a toast containing 509, and the record keeps status 7.
        Ui.await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("509"));
        assertEquals(7, order.get("order_status").getAsInt());
    }

    @Test
    public void statusBroadcastStillArrivesAfterTheScreenStoppedOnce() {
        MartFixture.signIn(server.backend);
        JsonObject order = MartFixture.order(server.backend, "o1", "order_status:5,provider_id:'p1'");
        ActivityController<OrderTrackActivity> controller = track(order);
        OrderTrackActivity track = controller.get();
        Ui.await(() -> text(track, R.id.tvOrderNumber).endsWith("#7"));
        // A full stop and restart cycle, so the broadcast below arrives only after the screen has
        // been stopped once.
        controller.pause().stop().restart().start().resume();
        long resumed = System.currentTimeMillis();
        // Lets more than a second of wall-clock time pass after resuming before the status
        // changes.
        Ui.await(() -> System.currentTimeMillis() - resumed > 1000);

        // the courier delivers and the provider has a rating: the completion screen follows the broadcast
        order.addProperty("order_status", 25);
        // Sets a rating on the first provider record before the broadcast.
        server.backend.data.getAsJsonArray("providers").get(0).getAsJsonObject().addProperty("rate", 4.5);
        // The broadcast carries no extras; the new status 25 and the rating are in the backend
        // data changed above.
        LocalBroadcastManager.getInstance(track).sendBroadcast(new Intent("edelivery.ACTION_ORDER_STATUS"));
        Intent next = MartFixture.started(track, OrderCompleteActivity.class);
        // The completion screen is told to go on to the invoice.
        assertTrue(next.getBooleanExtra("GO_TO_INVOICE", false));
    }
}
