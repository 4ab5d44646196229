package com.renlaro.rider.ebirr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renlaro.rider.AddressParser;
import com.renlaro.rider.BackendRule;
import com.renlaro.rider.MainDrawerActivity;
import com.renlaro.rider.R;
import com.renlaro.rider.Ui;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EbirrActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    private EbirrActivity open() {
        return Robolectric.buildActivity(EbirrActivity.class).setup().get();
    }

    private static String text(EbirrActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homeItemOpensWalletWithGreetingAndPaymentOptionToChoose() {
        Wallets.signInRider(server.backend);
        // the settings as the app stores a settings reply: the seed's, with a menu that has the wallet item
        JsonObject settings = server.backend.data.getAsJsonObject("settings");
        settings.add("menu", JsonParser.parseString("[{\"id\":\"4\",\"title\":\"Wallet\",\"icon\":\"ic_credit_card\"}]"));
        // The return value is not used; the call is made for the settings it leaves behind for the
        // home screen.
        AddressParser.isSettingsValid("{\"success\":true,\"setting\":" + settings + "}");
        MainDrawerActivity home = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        BottomNavigationView menu = home.findViewById(R.id.bottom_navigation);
        menu.findViewById(R.id.action_ebirr).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(EbirrActivity.class.getName(), next.getComponent().getClassName());

        EbirrActivity wallet = Robolectric.buildActivity(EbirrActivity.class, next).setup().get();
        assertTrue(text(wallet, R.id.label_user_greeting).endsWith(" Hana"));
        assertEquals("Telebirr", text(wallet, R.id.payment_type));
        wallet.findViewById(R.id.payment_type).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        RecyclerView rows = list.findViewById(R.id.rcvDailog);
        // The dialog's list is not laid out on its own here. Measuring it and laying it out in a
        // 400 by 400 box creates the row views, without which findViewByPosition returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 400, 400);
        rows.getLayoutManager().findViewByPosition(1).findViewById(R.id.llDailogItem).performClick();
        // Choosing row 1 replaces the default option in the label and closes the list.
        assertEquals("CBE Birr", text(wallet, R.id.payment_type));
        assertFalse(list.isShowing());
        wallet.findViewById(R.id.payment_type).performClick();
        rows = ShadowDialog.getLatestDialog().findViewById(R.id.rcvDailog);
        rows.measure(0, 0);
        rows.layout(0, 0, 400, 400);
        // Reopening the list shows the chosen row as checked, so the choice outlives the dialog.
        assertTrue(((CheckedTextView) rows.getLayoutManager().findViewByPosition(1).findViewById(R.id.tvDialogItem)).isChecked());
    }

    @Test
    public void registerWithTheThreeNamesAfterConfirming() {
        Wallets.signInRider(server.backend, "933445566");
        EbirrActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llRegisterEBirr).getVisibility());
        activity.findViewById(R.id.btnRegisterEbirr).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.etDialogInput1)).setText("Meron");
        ((EditText) form.findViewById(R.id.etDialogInput3)).setText("Haile");
        form.findViewById(R.id.btnYes).performClick();
        // With the middle name empty, the form stays open and only a toast is shown.
        assertEquals(activity.getString(R.string.msg_enter_mname), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());

        ((EditText) form.findViewById(R.id.etDialogInput2)).setText("Tsegaye");
        form.findViewById(R.id.btnYes).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertFalse(form.isShowing());
        // Until the confirmation is accepted, no wallet exists under the phone number with 251 in
        // front, which is the key the server files it under.
        assertNull(Wallets.wallet(server.backend, "251933445566"));
        confirm.findViewById(R.id.btnYes).performClick();
        // The wait ends on the success dialog's message. By then the register panel is hidden, and
        // the server's wallet holds the three names in order: first, middle, last.
        Ui.await(() -> activity.getString(R.string.message_code_101).equals(Wallets.dialogMessage()));
        assertEquals(View.GONE, activity.findViewById(R.id.llRegisterEBirr).getVisibility());
        assertEquals("Meron Tsegaye Haile", Wallets.wallet(server.backend, "251933445566").get("name").getAsString());
        assertTrue(server.backend.outbox.get(0).contains("251933445566"));
    }

    @Test
    public void signInWithPinStoresTheSessionThatTheOtherScreensRead() {
        Wallets.signInRider(server.backend);
        EbirrActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llebirrloginfragment).getVisibility());
        ((EditText) activity.findViewById(R.id.password_editTxt)).setText("2580");
        activity.findViewById(R.id.button_login).performClick();
        // The four-digit PIN is accepted; the wait ends when the wallet panel replaces the login
        // panel.
        Ui.await(() -> activity.findViewById(R.id.llebirrfragment).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.llebirrloginfragment).getVisibility());
        assertEquals("Hana Girma Alemu", text(activity, R.id.tvAccountName));

        // Row 4 of the wallet's action list opens the statement screen for the signed-in account
        // number.
        Wallets.tap(activity.findViewById(R.id.ebirr_recycler_view), 4);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EbirrStatementActivity.class.getName(), next.getComponent().getClassName());
        EbirrStatementActivity statement = Robolectric.buildActivity(EbirrStatementActivity.class, next).setup().get();
        assertEquals(Wallets.SUBSCRIPTION, ((TextView) statement.findViewById(R.id.textview_accountid)).getText().toString());
        // the statement request passes the server's session check only with the session the login stored
        Ui.await(() -> activity.getString(R.string.message_empty_list).equals(Wallets.dialogMessage()));
    }

    @Test
    public void pinOfAnotherLengthSendsNothingAndAWrongPinIsRefused() {
        Wallets.signInRider(server.backend);
        EbirrActivity activity = open();
        ((EditText) activity.findViewById(R.id.password_editTxt)).setText("258");
        activity.findViewById(R.id.button_login).performClick();
        // A three-digit PIN is refused on the device. Idling runs any posted work, yet only the
        // toast appears and no dialog has been shown.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.msg_enter_valid_pin), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) activity.findViewById(R.id.password_editTxt)).setText("1111");
        activity.findViewById(R.id.button_login).performClick();
        Ui.await(() -> "Wrong PIN.".equals(Wallets.dialogMessage()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llebirrloginfragment).getVisibility());
        // A refused PIN leaves the stored wallet session empty and the login panel on screen.
        assertEquals("", AppSession.getSessionId());
    }

    @Test
    public void eyeShowsTheBalanceThenHidesIt() {
        Wallets.signInWallet(server.backend);
        EbirrActivity activity = open();
        TextView balance = activity.findViewById(R.id.balance_editTxt);
        activity.findViewById(R.id.imageView_hideShow).performClick();
        Ui.await(() -> "ETB1500.00".equals(balance.getText().toString()));
        // Once shown, the balance has no password masking. The second eye click masks it again at
        // once, with no reply awaited.
        assertFalse(balance.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals("ETB0.00", text(activity, R.id.shadowDebit_editTxt));
        activity.findViewById(R.id.imageView_hideShow).performClick();
        assertTrue(balance.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void expiredSessionSignsTheWalletOut() {
        Wallets.signInWallet(server.backend);
        // Giving the server's wallet a different session id makes the session the device holds
        // stale, while the screen still opens on the wallet panel.
        Wallets.wallet(server.backend, Wallets.SUBSCRIPTION).addProperty("sessionId", "S-elsewhere");
        EbirrActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llebirrfragment).getVisibility());
        activity.findViewById(R.id.imageView_hideShow).performClick();
        // The eye click makes the first request after that, and it is refused. The screen returns
        // to the login panel, clears the stored session and shows a message mentioning expiry.
        Ui.await(() -> activity.findViewById(R.id.llebirrloginfragment).getVisibility() == View.VISIBLE);
        assertEquals("", AppSession.getSessionId());
        assertTrue(Wallets.dialogMessage().contains("expired"));
    }
}
