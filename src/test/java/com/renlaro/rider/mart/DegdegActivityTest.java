/*
 * Robolectric test of a courier order that runs from pickup to payment to history. Building the
 * screen immediately starts the destination picker. The test answers that picker itself after
 * storing a drop-off in SessionManager, and then waits for the price. Paying without a recipient
 * is refused. With a delivery type chosen and the recipient filled in, pay asks for a PIN, stores
 * the courier order, takes the fee from the wallet and opens history with the new order listed.
 */
package com.renlaro.rider.mart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.renlaro.rider.BackendRule;
import com.renlaro.rider.DestinationSelectionActivity;
import com.renlaro.rider.HistoryActivity;
import com.renlaro.rider.R;
import com.renlaro.rider.Ui;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import session.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class DegdegActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void courierOrderFromTheDestinationScreenIsPricedPaidWithPinAndListed() {
        MartFixture.signIn(server.backend);
        // The pickup is stored in SessionManager before the screen is built, so the screen starts
        // with it.
        SessionManager.setPickupAddress("Meskel Square, Addis Ababa");
        SessionManager.setPickupLatLng(new LatLng(9.0107, 38.7612));
        DegdegActivity degdeg = Robolectric.buildActivity(DegdegActivity.class).setup().get();
        // The destination picker is started at setup, without any click.
        Intent destination = MartFixture.started(degdeg, DestinationSelectionActivity.class);
        // the destination screen stores the drop-off and answers 1
        SessionManager.setDestinationAddress("Piassa, Addis Ababa");
        SessionManager.setDestinationLatLng(new LatLng(9.0336, 38.7505));
        shadowOf(degdeg).receiveResult(destination, 1, new Intent());
        // motorbike: 30 + 10 per km over the 2.80 km between the two places
        Ui.await(() -> ((TextView) degdeg.findViewById(R.id.tvDeliveryAmount)).getText().toString().equals("ETB58.04"));

        degdeg.findViewById(R.id.btnPay).performClick();
        // With no recipient entered, pay shows the receiverName_error toast.
        assertEquals(degdeg.getString(R.string.receiverName_error), ShadowToast.getTextOfLatestToast());

        degdeg.findViewById(R.id.tvTypeToDeliver).performClick();
        // The second delivery type in the dialog is the one the stored order records as dc2.
        MartFixture.tap(ShadowDialog.getLatestDialog().findViewById(R.id.rcvDeliveryType), 1);
        ((EditText) degdeg.findViewById(R.id.edRecipient)).setText("Dawit Bekele");
        ((EditText) degdeg.findViewById(R.id.edRecipientNumber)).setText("922334455");
        ((EditText) degdeg.findViewById(R.id.edReciptAddressFloor)).setText("2nd floor");
        degdeg.findViewById(R.id.btnPay).performClick();
        // With all fields filled, pay opens a PIN dialog; its yes button sends the order.
        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.etWPin)).setText("2580");
        pin.findViewById(R.id.btnWYes).performClick();

        // After payment the screen opens history.
        Intent history = MartFixture.started(degdeg, HistoryActivity.class);
        HistoryActivity historyScreen = Robolectric.buildActivity(HistoryActivity.class, history).setup().get();
        // The delivery fragment's view exists only after history has loaded, so the test waits for
        // both the view and one listed row.
        Ui.await(() -> historyScreen.deliveryFragment.getView() != null && ((RecyclerView) historyScreen.deliveryFragment
                .getView().findViewById(R.id.rvHistoryList)).getAdapter().getItemCount() == 1);
        JsonObject order = MartFixture.mart(server.backend).getAsJsonArray("degdeg_orders").get(0).getAsJsonObject();
        assertEquals("dc2", order.get("delivery_id").getAsString());
        assertEquals("Dawit Bekele", order.get("receiver_name").getAsString());
        // No photo was attached, so has_image is false.
        assertFalse(order.get("has_image").getAsBoolean());
        // The first stored wallet reads 1441.96, which is 1500.00 less the 58.04 fee.
        assertEquals("1441.96", server.backend.data.getAsJsonObject("ebirr").getAsJsonArray("wallets").get(0)
                .getAsJsonObject().get("balance").getAsString());
    }
}
