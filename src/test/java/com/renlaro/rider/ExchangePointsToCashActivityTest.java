package com.renlaro.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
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
public class ExchangePointsToCashActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    private ExchangePointsToCashActivity open(int points, int type) {
        Intent intent = new Intent().putExtra("point", points).putExtra("type", type);
        return Robolectric.buildActivity(ExchangePointsToCashActivity.class, intent).setup().get();
    }

    private static View pack(ExchangePointsToCashActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.rcvAirExchange);
        Ui.await(() -> list.getAdapter() != null);
        return Miles.row(list, position).findViewById(R.id.cvDrawableValues);
    }

    @Test
    public void cashOutPackageIsConfirmedAndPaid() {
        JsonObject me = Miles.signIn(server.backend, "point:300");
        ExchangePointsToCashActivity screen = open(300, 0);
        pack(screen, 1).performClick();
        assertTrue(Miles.text(Miles.dialog().getWindow().getDecorView(), R.id.tvDialogMessage).contains("250"));
        Miles.tap(R.id.btnYes);
        Ui.await(() -> screen.findViewById(R.id.llSuccess).getVisibility() == View.VISIBLE);
        assertEquals(50, Miles.points(me));
    }

    @Test
    public void cashOutChecksSelectionBalanceAndAsksForTheBankCardIn249() {
        Miles.signIn(server.backend, "point:120");
        ExchangePointsToCashActivity screen = open(120, 0);
        screen.findViewById(R.id.btnExchangeToAir).performClick();
        assertEquals(screen.getString(R.string.text_select_exchange_amout), ShadowToast.getTextOfLatestToast());
        pack(screen, 1).performClick();
        assertEquals(screen.getString(R.string.text_amount_withdraw), ShadowToast.getTextOfLatestToast());

        SessionManager.setCountryPhoneCode("+249");
        pack(screen, 0).performClick();
        Miles.tap(R.id.btnYes);
        assertEquals(screen.getString(R.string.text_atm_hint), ShadowToast.getTextOfLatestToast());
        Miles.fill(R.id.etDialogInput1, "6280001234567890");
        Miles.tap(R.id.btnYes);
        Ui.await(() -> Miles.dialog().isShowing() && Miles.text(Miles.dialog().getWindow().getDecorView(), R.id.tvDialogMessage).contains("Hana Bekele"));
    }

    @Test
    public void airtimeFromATelecomBuysAVoucherAndDialsIt() {
        JsonObject me = Miles.signIn(server.backend, "point:300");
        ExchangeToAirtimeActivity telecoms = Robolectric.buildActivity(ExchangeToAirtimeActivity.class,
                new Intent().putExtra("point", 300).putExtra("miles_exchange_type", 1)).setup().get();
        RecyclerView grid = telecoms.findViewById(R.id.rcvTelecom);
        Ui.await(() -> grid.getAdapter() != null);
        Miles.row(grid, 2).findViewById(R.id.llmilesList).performClick();
        assertEquals(telecoms.getString(R.string.text_coming_soon), ShadowToast.getTextOfLatestToast());
        Miles.row(grid, 0).findViewById(R.id.llmilesList).performClick();
        Intent next = shadowOf(telecoms).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("type", 0));

        ExchangePointsToCashActivity screen = Robolectric.buildActivity(ExchangePointsToCashActivity.class, next).setup().get();
        pack(screen, 1).performClick();
        Miles.tap(R.id.btnYes);
        Ui.await(() -> Miles.points(me) == 100);
        Ui.await(() -> Miles.dialog().isShowing() && screen.getString(R.string.text_miles_message).equals(
                Miles.text(Miles.dialog().getWindow().getDecorView(), R.id.tvDialogMessage)));
        Miles.tap(R.id.btnYes);
        String pin = server.backend.data.getAsJsonArray("vouchers").get(0).getAsJsonObject().get("voucherPin").getAsString();
        assertEquals("tel:" + pin + "%23", shadowOf(screen).getNextStartedActivity().getData().toString());
    }
}
