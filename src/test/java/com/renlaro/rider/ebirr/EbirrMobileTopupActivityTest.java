/*
 * Robolectric tests of the airtime top-up screen. By default the screen tops up the signed-in
 * wallet's own number, shown prefilled and locked. The friend radio button clears the number so
 * another one can be typed. Each top-up lowers the stored wallet balance and records the amount
 * under the target number in the backend's ebirr airtime map.
 */
package com.renlaro.rider.ebirr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import com.google.gson.JsonObject;
import com.renlaro.rider.BackendRule;
import com.renlaro.rider.R;
import com.renlaro.rider.Ui;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EbirrMobileTopupActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    private EbirrMobileTopupActivity open() {
        Wallets.signInWallet(server.backend);
        return Robolectric.buildActivity(EbirrMobileTopupActivity.class).setup().get();
    }

    @Test
    public void topUpYourselfThenAFriend() {
        EbirrMobileTopupActivity activity = open();
        EditText number = activity.findViewById(R.id.number_editText);
        EditText amount = activity.findViewById(R.id.amount_editTxt);
        // Own-number mode fills in SUBSCRIPTION and disables editing it.
        assertEquals(Wallets.SUBSCRIPTION, number.getText().toString());
        assertFalse(number.isEnabled());
        amount.setText("50");
        activity.findViewById(R.id.payNow_button).performClick();
        // 1500.00 less 50 gives 1450.00.
        Ui.await(() -> Wallets.dialogMessage() != null && Wallets.dialogMessage().contains("New balance ETB 1450.00"));

        // Switching to friend mode empties the number field.
        activity.findViewById(R.id.friendOther_topUp_radioButton).performClick();
        assertEquals("", number.getText().toString());
        number.setText("251955667788");
        amount.setText("20");
        activity.findViewById(R.id.payNow_button).performClick();
        // The second top-up takes 20 more: 1450.00 less 20 gives 1430.00.
        Ui.await(() -> Wallets.dialogMessage() != null && Wallets.dialogMessage().contains("New balance ETB 1430.00"));
        // The backend keeps a map from top-up number to amount, with one entry per number used
        // here.
        JsonObject airtime = server.backend.data.getAsJsonObject("ebirr").getAsJsonObject("airtime");
        assertEquals("50.00", airtime.get(Wallets.SUBSCRIPTION).getAsString());
        assertEquals("20.00", airtime.get("251955667788").getAsString());
    }

    @Test
    public void friendTopUpNeedsANumber() {
        EbirrMobileTopupActivity activity = open();
        activity.findViewById(R.id.friendOther_topUp_radioButton).performClick();
        ((EditText) activity.findViewById(R.id.amount_editTxt)).setText("20");
        activity.findViewById(R.id.payNow_button).performClick();
        // In friend mode an empty number gives the msg_enter_valid_number toast.
        assertEquals(activity.getString(R.string.msg_enter_valid_number), ShadowToast.getTextOfLatestToast());
        // The stored balance stays 1500.00, so nothing was charged.
        assertEquals("1500.00", Wallets.balance(server.backend, Wallets.SUBSCRIPTION));
    }
}
