/*
 * Robolectric tests cover the wallet screen: showing the balance, turning wallet use off on the
 * backend, and topping up after a PIN. They also check that a short or wrong PIN is refused and
 * that a rider without a wallet can register one. Each dialog flow fills inputs on the top dialog
 * and taps its yes button twice; the second tap answers the confirmation the first one brings up.
 */
package com.renlaro.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.appcompat.widget.SwitchCompat;
import com.google.gson.JsonObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    private PaymentActivity open() {
        PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        // The balance is read only once its text contains a dot, which means the loaded, formatted
        // amount is in place.
        Ui.await(() -> Miles.text(screen, R.id.tvWalletAmount).contains("."));
        return screen;
    }

    @Test
    public void walletShowsBalanceSwitchesUseAndTopsUpFromEbirr() {
        // the rider's number holds the seed's ebirr wallet: an ebirr user
        JsonObject me = Miles.signIn(server.backend, "wallet:'20',is_use_wallet:1");
        PaymentActivity screen = open();
        // A wallet of '20' is shown with two decimals after the currency, ending in " 20.00".
        assertTrue(Miles.text(screen, R.id.tvWalletAmount).endsWith(" 20.00"));
        SwitchCompat use = screen.findViewById(R.id.switchWalletUsed);
        assertTrue(use.isChecked());
        use.performClick();
        // Switching use off writes is_use_wallet 0 to the rider on the backend and reveals the
        // add-wallet section.
        Ui.await(() -> me.get("is_use_wallet").getAsInt() == 0
                && screen.findViewById(R.id.llAddWallet).getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.btnAddWalletAmount).performClick();
        Miles.fill(R.id.etDialogInput1, "2580");
        Miles.fill(R.id.etDialogInput2, "100");
        Miles.tap(R.id.btnYes);
        Miles.tap(R.id.btnYes);
        Ui.await(() -> screen.getString(R.string.text_wallet_recharge_suucess).equals(
                Miles.text(Miles.dialog().getWindow().getDecorView(), R.id.tvDialogMessage)));
        // 20 held plus 100 topped up gives 120 on the backend rider.
        assertEquals("120", me.get("wallet").getAsString());
        // the ebirr mini statement lists the top-up
        assertEquals("-100.00", server.backend.data.getAsJsonObject("ebirr").getAsJsonArray("wallets").get(0).getAsJsonObject()
                .getAsJsonArray("transactions").get(0).getAsJsonObject().get("amount").getAsString());
    }

    @Test
    public void topUpNeedsAFourDigitPinAndTheRightOne() {
        JsonObject me = Miles.signIn(server.backend, "");
        PaymentActivity screen = open();
        screen.findViewById(R.id.btnAddWalletAmount).performClick();
        // Three PIN digits are refused with a toast before anything is sent, and the dialog stays
        // up for the next fill.
        Miles.fill(R.id.etDialogInput1, "258");
        Miles.fill(R.id.etDialogInput2, "100");
        Miles.tap(R.id.btnYes);
        assertEquals(screen.getString(R.string.msg_enter_valid_pin), ShadowToast.getTextOfLatestToast());
        Miles.fill(R.id.etDialogInput1, "1111");
        Miles.tap(R.id.btnYes);
        Miles.tap(R.id.btnYes);
        Ui.await(() -> "Wrong PIN.".equals(Miles.text(Miles.dialog().getWindow().getDecorView(), R.id.tvDialogMessage)));
        // After a wrong PIN the rider has no wallet field at all.
        assertTrue(!me.has("wallet"));
    }

    @Test
    public void riderWithoutEbirrRegistersAWallet() {
        JsonObject me = Miles.signIn(server.backend, "is_ebirr_user:0");
        // Removing the first seeded wallet leaves this rider with none, so the register section
        // shows.
        server.backend.data.getAsJsonObject("ebirr").getAsJsonArray("wallets").remove(0);
        PaymentActivity screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llRegisterEBirr).getVisibility());
        screen.findViewById(R.id.btnRegisterEbirr).performClick();
        Miles.fill(R.id.etDialogInput1, "Hana");
        Miles.tap(R.id.btnYes);
        // Only a first name is filled, so the screen asks for the middle name.
        assertEquals(screen.getString(R.string.msg_enter_mname), ShadowToast.getTextOfLatestToast());
        Miles.fill(R.id.etDialogInput2, "Girma");
        Miles.fill(R.id.etDialogInput3, "Bekele");
        Miles.tap(R.id.btnYes);
        Miles.tap(R.id.btnYes);
        Ui.await(() -> me.get("is_ebirr_user").getAsInt() == 1);
    }
}
