package com.renlaro.rider.ebirr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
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

@RunWith(RobolectricTestRunner.class)
public class EbirrActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void signInWithPinShowsTheWalletAccount() {
        Wallets.signInRider(server.backend);
        EbirrActivity activity = Robolectric.buildActivity(EbirrActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llebirrloginfragment).getVisibility());
        ((EditText) activity.findViewById(R.id.password_editTxt)).setText("2580");
        activity.findViewById(R.id.button_login).performClick();
        Ui.await(() -> activity.findViewById(R.id.llebirrfragment).getVisibility() == View.VISIBLE);
        assertEquals("Hana Girma Alemu", ((TextView) activity.findViewById(R.id.tvAccountName)).getText().toString());
        assertEquals(Wallets.SUBSCRIPTION, AppSession.getSubscriptionId());
        assertTrue(AppSession.getSessionId().startsWith("S"));
    }
}
