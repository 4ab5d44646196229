/*
 * Robolectric tests cover the payment-method list. They check that the wallet balance and method
 * rows show, and that a tapped method is sent to the backend and checked. They also check that a
 * refused change moves the check back to the current method. Rows are read through Miles.row,
 * which lays the list out before looking up a position.
 */
package com.renlaro.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import session.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class PaymentMethodsActivtiyTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void methodsListTheChoiceIsSentAndBackReturnsToTheCaller() {
        JsonObject me = Miles.signIn(server.backend, "wallet:'35.5',current_payment_id:'wallet'");
        PaymentMethodsActivtiy screen = Robolectric.buildActivity(PaymentMethodsActivtiy.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvPaymet_methods);
        Ui.await(() -> list.getAdapter() != null);
        // A wallet of '35.5' shows as "ETB 35.50", with the currency from the settings
        // Miles.signIn stores.
        assertEquals("ETB 35.50", Miles.text(screen, R.id.tvfarasbalance));
        assertEquals("Cash", Miles.text(Miles.row(list, 0), R.id.tvDialogItem));
        // Row 1 is checked because the rider's current_payment_id is 'wallet'; row 0 is cash.
        assertTrue(((CheckBox) Miles.row(list, 1).findViewById(R.id.checkBox)).isChecked());
        Miles.row(list, 2).performClick();
        Ui.await(() -> "ebirr".equals(me.get("current_payment_id").getAsString()));
        assertTrue(((CheckBox) Miles.row(list, 2).findViewById(R.id.checkBox)).isChecked());
        assertFalse(((CheckBox) Miles.row(list, 1).findViewById(R.id.checkBox)).isChecked());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // Back finishes the screen with result code 1 for the caller.
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    @Test
    public void aRefusedChoiceShowsTheErrorAndChecksTheCurrentMethodAgain() {
        Miles.signIn(server.backend, "wallet:'35.5',current_payment_id:'wallet'");
        PaymentMethodsActivtiy screen = Robolectric.buildActivity(PaymentMethodsActivtiy.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvPaymet_methods);
        Ui.await(() -> list.getAdapter() != null);
        // A stale token makes the backend refuse the change, so the screen shows the
        // error_code_451 text and re-checks row 1.
        SessionManager.setSessionToken("stale");
        Miles.row(list, 2).performClick();
        Ui.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.error_code_451), ShadowToast.getTextOfLatestToast());
        assertTrue(((CheckBox) Miles.row(list, 1).findViewById(R.id.checkBox)).isChecked());
        assertFalse(((CheckBox) Miles.row(list, 2).findViewById(R.id.checkBox)).isChecked());
    }
}
