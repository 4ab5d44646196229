/*
 * Robolectric tests of the send-money screen. The receiver's number can come from a contact pick;
 * the test answers that pick itself with a result from DeviceContacts. A receiver lookup must
 * succeed before the amount unlocks. Submit then shows a confirm dialog whose OK button moves the
 * money between the two stored wallets. Each test signs the wallet in itself before calling open,
 * which only builds the screen.
 */
package com.renlaro.rider.ebirr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import stubs.device.DeviceContacts;

@RunWith(RobolectricTestRunner.class)
public class EbirrSendMoneyActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    private EbirrSendMoneyActivity open() {
        return Robolectric.buildActivity(EbirrSendMoneyActivity.class).setup().get();
    }

    @Test
    public void sendMoneyToAContactAfterCheckingTheReceiver() {
        Wallets.signInWallet(server.backend);
        // Contact access is granted before the screen is built, so the add-user icon runs with the
        // permission already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        EbirrSendMoneyActivity activity = open();
        // The sender's own subscription id is shown as the account id.
        assertEquals(Wallets.SUBSCRIPTION, ((TextView) activity.findViewById(R.id.textview_accountid)).getText().toString());

        activity.findViewById(R.id.add_user_imageView).performClick();
        // The icon starts a pick for result. The test reads that request and answers it directly
        // with a picked contact's data.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(DeviceContacts.pick("Dawit", "+251 922-334455")));
        EditText number = activity.findViewById(R.id.number_editText);
        // The contact number "+251 922-334455" reaches the field as digits only: the plus sign,
        // space and dash are gone, leaving 251922334455.
        assertEquals("251922334455", number.getText().toString());

        // This looks up the receiver; the test waits for the returned full name.
        activity.findViewById(R.id.btn_getrecieverinfo).performClick();
        TextView name = activity.findViewById(R.id.edittext_receivername);
        Ui.await(() -> "Dawit Bekele Tadesse".equals(name.getText().toString()));
        EditText amount = activity.findViewById(R.id.edittext_amount);
        assertTrue(amount.isEnabled());
        amount.setText("200");
        ((EditText) activity.findViewById(R.id.edittext_description)).setText("lunch");
        activity.findViewById(R.id.button_submit).performClick();
        // The confirm dialog reuses the message_merchant_pay_confirm format, with the amount and
        // the receiver's name.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.message_merchant_pay_confirm, "200", "Dawit Bekele Tadesse"),
                ((TextView) confirm.findViewById(R.id.displayMsg_txtView)).getText().toString());
        confirm.findViewById(R.id.ok_btn).performClick();
        // The sender goes from 1500.00 to 1300.00 after sending 200.
        Ui.await(() -> Wallets.dialogMessage() != null && Wallets.dialogMessage().contains("New balance ETB 1300.00"));
        assertEquals("1300.00", Wallets.balance(server.backend, Wallets.SUBSCRIPTION));
        // The receiver's stored wallet reads 500.00 after receiving the 200.
        assertEquals("500.00", Wallets.balance(server.backend, "251922334455"));
    }

    @Test
    public void receiverMustBeGivenAndKnown() {
        Wallets.signInWallet(server.backend);
        EbirrSendMoneyActivity activity = open();
        EditText number = activity.findViewById(R.id.number_editText);
        // Looking up with an empty number puts this_field_required on the field as its error and
        // opens no dialog.
        activity.findViewById(R.id.btn_getrecieverinfo).performClick();
        assertEquals(activity.getString(R.string.this_field_required), String.valueOf(number.getError()));
        assertEquals(null, ShadowDialog.getLatestDialog());

        number.setText("251900000000");
        activity.findViewById(R.id.btn_getrecieverinfo).performClick();
        // A number with no wallet gets the text_user_not_exist dialog, and the amount field stays
        // locked.
        Ui.await(() -> activity.getString(R.string.text_user_not_exist).equals(Wallets.dialogMessage()));
        assertTrue(!((EditText) activity.findViewById(R.id.edittext_amount)).isEnabled());
    }
}
