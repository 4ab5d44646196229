/*
 * Robolectric tests of the wallet cash-out screen, run against the backend that BackendRule
 * supplies. Both tests start through openWithAgentVerified, which signs the wallet in, builds the
 * screen, enters agent AG300 and waits for the agent's name to come back. Each test then submits
 * an amount and checks two things: the text of the result dialog and the balance stored for the
 * wallet in the backend data. The assertions show that balance starting at 1500.00.
 */
package com.renlaro.rider.ebirr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;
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
public class EbirrCashoutActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    /**
     * Returns only once the lookup has filled in the agent name. The lookup answers
     * asynchronously, and the callers expect the screen to be in its verified state.
     */
    private EbirrCashoutActivity openWithAgentVerified() {
        Wallets.signInWallet(server.backend);
        EbirrCashoutActivity activity = Robolectric.buildActivity(EbirrCashoutActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edttext_agentid)).setText("AG300");
        activity.findViewById(R.id.button_verifyAgent).performClick();
        TextView agent = activity.findViewById(R.id.editText_agentName);
        Ui.await(() -> "Bole Cash Agent".equals(agent.getText().toString()));
        return activity;
    }

    @Test
    public void withdrawAtAVerifiedAgent() {
        EbirrCashoutActivity activity = openWithAgentVerified();
        EditText amount = activity.findViewById(R.id.edittext_amount);
        // The amount field is enabled only after a successful agent check.
        assertTrue(amount.isEnabled());
        amount.setText("100");
        activity.findViewById(R.id.button_submit).performClick();
        // 1500.00 less the 100 withdrawn gives 1400.00, both in the dialog and in the stored
        // wallet.
        Ui.await(() -> Wallets.dialogMessage() != null && Wallets.dialogMessage().contains("New balance ETB 1400.00"));
        assertEquals("1400.00", Wallets.balance(server.backend, Wallets.SUBSCRIPTION));
    }

    @Test
    public void amountIsRequiredAndMustBeCovered() {
        EbirrCashoutActivity activity = openWithAgentVerified();
        // With no amount entered, submit shows the text_plz_enter_amount toast.
        activity.findViewById(R.id.button_submit).performClick();
        assertEquals(activity.getString(R.string.text_plz_enter_amount), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.edittext_amount)).setText("2000");
        activity.findViewById(R.id.button_submit).performClick();
        // 2000 is more than the 1500.00 balance, so the reply says the balance is too low.
        Ui.await(() -> Wallets.dialogMessage() != null && Wallets.dialogMessage().contains("too low"));
        // The stored balance is unchanged after the refused withdrawal.
        assertEquals("1500.00", Wallets.balance(server.backend, Wallets.SUBSCRIPTION));
    }
}
