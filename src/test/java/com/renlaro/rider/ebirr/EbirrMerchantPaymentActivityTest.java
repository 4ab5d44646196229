/*
 * Robolectric tests of the merchant payment screen. A payment needs a merchant id that the backend
 * knows, and submitting shows a confirm dialog before anything is paid. The happy path goes
 * verify, then amount and invoice, then submit, then OK in the dialog. It then checks the dialog
 * text, which names the invoice, and the stored balance. The second test covers an empty id and an
 * unknown id.
 */
package com.renlaro.rider.ebirr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EbirrMerchantPaymentActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    /**
     * Signs the wallet in before the screen is built, so the screen starts with a wallet session.
     */
    private EbirrMerchantPaymentActivity open() {
        Wallets.signInWallet(server.backend);
        return Robolectric.buildActivity(EbirrMerchantPaymentActivity.class).setup().get();
    }

    @Test
    public void payAVerifiedMerchantAfterConfirming() {
        EbirrMerchantPaymentActivity activity = open();
        ((EditText) activity.findViewById(R.id.edittext_merchentid)).setText("MR200");
        // The verify click looks up MR200; the test waits until the returned merchant name is
        // shown.
        activity.findViewById(R.id.button_verifyMerchant).performClick();
        TextView name = activity.findViewById(R.id.editText_merchantName);
        Ui.await(() -> "Shola Market".equals(name.getText().toString()));
        EditText amount = activity.findViewById(R.id.edittext_amount);
        // The amount field unlocks only once the merchant is verified.
        assertTrue(amount.isEnabled());
        amount.setText("250");
        ((EditText) activity.findViewById(R.id.edittext_invoiceid)).setText("INV-9");
        activity.findViewById(R.id.button_submit).performClick();
        // Submit does not pay yet; it opens this confirm dialog.
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The message_merchant_pay_confirm format is filled with the amount as typed and the
        // merchant name.
        assertEquals(activity.getString(R.string.message_merchant_pay_confirm, "250", "Shola Market"),
                ((TextView) confirm.findViewById(R.id.displayMsg_txtView)).getText().toString());
        // Only the dialog's OK button sends the payment.
        confirm.findViewById(R.id.ok_btn).performClick();
        Ui.await(() -> Wallets.dialogMessage() != null && Wallets.dialogMessage().contains("invoice INV-9"));
        // 1500.00 less 250 gives 1250.00.
        assertEquals("1250.00", Wallets.balance(server.backend, Wallets.SUBSCRIPTION));
    }

    @Test
    public void merchantIdIsRequiredAndMustBeKnown() {
        EbirrMerchantPaymentActivity activity = open();
        // With an empty merchant id, submit shows the this_field_required toast and opens no
        // dialog.
        activity.findViewById(R.id.button_submit).performClick();
        assertEquals(activity.getString(R.string.this_field_required), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) activity.findViewById(R.id.edittext_merchentid)).setText("MR999");
        activity.findViewById(R.id.button_verifyMerchant).performClick();
        // Verifying an id the backend does not know shows a dialog saying so.
        Ui.await(() -> "No agent or merchant with this id.".equals(Wallets.dialogMessage()));
        // After a failed verify the amount field stays disabled.
        assertTrue(!((EditText) activity.findViewById(R.id.edittext_amount)).isEnabled());
    }
}
