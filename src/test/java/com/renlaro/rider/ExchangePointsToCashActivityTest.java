/*
 * Covers turning miles into cash, airtime vouchers and data bundles on the package screen. open
 * passes a balance and a type in the intent, and pack waits for the package list and returns the
 * clickable card of one row. The Miles helper signs in, taps dialog buttons and reads balances
 * from the backend. Some flows start the package screen directly with extras. Others, as in
 * openBundles, click through the miles screen and the telecom grid so that the extras come from
 * those screens. kenyan makes the signed-in user a +254 rider before any screen is built.
 */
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

    /**
     * point is the balance the screen checks packages against. type is 0 in the cash-out tests and
     * 1 when coming from the airtime telecom grid.
     */
    private ExchangePointsToCashActivity open(int points, int type) {
        Intent intent = new Intent().putExtra("point", points).putExtra("type", type);
        return Robolectric.buildActivity(ExchangePointsToCashActivity.class, intent).setup().get();
    }

    /**
     * Returns the card that takes clicks rather than the row itself. The await covers the adapter,
     * which is set only once the list has loaded.
     */
    private static View pack(ExchangePointsToCashActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.rcvAirExchange);
        Ui.await(() -> list.getAdapter() != null);
        return Miles.row(list, position).findViewById(R.id.cvDrawableValues);
    }

    @Test
    public void cashOutPackageIsConfirmedAndPaid() {
        JsonObject me = Miles.signIn(server.backend, "point:300");
        ExchangePointsToCashActivity screen = open(300, 0);
        // Package 1's confirmation dialog mentions 250, and paying it leaves 300 - 250 = 50 in the
        // backend.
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
        // Pressing exchange before choosing a package only shows the selection toast.
        screen.findViewById(R.id.btnExchangeToAir).performClick();
        assertEquals(screen.getString(R.string.text_select_exchange_amout), ShadowToast.getTextOfLatestToast());
        // With 120 miles, package 1 is refused by the withdraw-amount toast before any dialog
        // opens.
        pack(screen, 1).performClick();
        assertEquals(screen.getString(R.string.text_amount_withdraw), ShadowToast.getTextOfLatestToast());

        // Under country code +249, confirming package 0 asks for a bank card. The hint toast
        // appears first, and the entered number leads to a dialog that names the card holder.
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
        // Tile 2 of the grid only toasts coming soon. Tile 0 opens the package screen with type 1.
        Miles.row(grid, 2).findViewById(R.id.llmilesList).performClick();
        assertEquals(telecoms.getString(R.string.text_coming_soon), ShadowToast.getTextOfLatestToast());
        Miles.row(grid, 0).findViewById(R.id.llmilesList).performClick();
        Intent next = shadowOf(telecoms).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("type", 0));

        ExchangePointsToCashActivity screen = Robolectric.buildActivity(ExchangePointsToCashActivity.class, next).setup().get();
        // Package 1 costs 200 here, leaving 300 - 200 = 100. Yes on the success dialog then dials
        // a tel: URI made of the new voucher's PIN and %23, the URL-encoded '#'.
        pack(screen, 1).performClick();
        Miles.tap(R.id.btnYes);
        Ui.await(() -> Miles.points(me) == 100);
        Ui.await(() -> Miles.dialog().isShowing() && screen.getString(R.string.text_miles_message).equals(
                Miles.text(Miles.dialog().getWindow().getDecorView(), R.id.tvDialogMessage)));
        Miles.tap(R.id.btnYes);
        String pin = server.backend.data.getAsJsonArray("vouchers").get(0).getAsJsonObject().get("voucherPin").getAsString();
        assertEquals("tel:" + pin + "%23", shadowOf(screen).getNextStartedActivity().getData().toString());
    }

    /** The +254 miles screen's first tile buys a data bundle for a telecom. */
    @Test
    public void dataBundleFromTheKenyanMilesScreenIsBoughtForATelecom() {
        // A balance of 400 means bundle 1 at 300 leaves 100.
        JsonObject me = kenyan("point:400");
        ExchangePointsToCashActivity screen = openBundles(Robolectric.buildActivity(PointsDisplayActivtiy.class).setup().get());
        assertEquals(screen.getString(R.string.text_data_bundle), Miles.text(screen, R.id.tvToolbarTitle));
        View row = Miles.row((RecyclerView) screen.findViewById(R.id.rcvAirExchange), 1);
        // Row 1's value and currency read together as 3 GB, and its confirmation dialog quotes a
        // price of 300.
        assertEquals("3 GB", Miles.text(row, R.id.tvValue) + " " + Miles.text(row, R.id.tvCurrency));
        row.findViewById(R.id.cvDrawableValues).performClick();
        assertEquals(screen.getString(R.string.msg_are_you_sure_converting_data_bundle, "300"),
                Miles.text(Miles.dialog().getWindow().getDecorView(), R.id.tvDialogMessage));
        Miles.tap(R.id.btnYes);
        Ui.await(() -> Miles.dialog().isShowing() && "A data bundle was added to your number.".equals(
                Miles.text(Miles.dialog().getWindow().getDecorView(), R.id.tvDialogMessage)));
        assertEquals(100, Miles.points(me));
        Miles.tap(R.id.btnYes);
        // Yes on the success dialog returns to the miles screen.
        assertEquals(PointsDisplayActivtiy.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** A bundle dearer than the balance is refused on the device after confirming; nothing is spent. */
    @Test
    public void dataBundleBeyondTheBalanceIsRefused() {
        // A balance of 200 is below bundle 1's price of 300, so confirming shows error_code_78 and
        // the balance stays at 200.
        JsonObject me = kenyan("point:200");
        ExchangePointsToCashActivity screen = openBundles(Robolectric.buildActivity(PointsDisplayActivtiy.class).setup().get());
        pack(screen, 1).performClick();
        Miles.tap(R.id.btnYes);
        assertEquals(screen.getString(R.string.error_code_78), Miles.text(Miles.dialog().getWindow().getDecorView(), R.id.tvDialogMessage));
        assertEquals(200, Miles.points(me));
    }

    /** A +254 rider as the sign-in reply stores one, with the server's settings (the seed's: bundle exchange on). */
    private JsonObject kenyan(String fields) {
        JsonObject me = Miles.signIn(server.backend, fields);
        me.addProperty("country_phone_code", "+254");
        // The edited user is wrapped as a success reply so that the parser takes the sign-in path.
        // The settings are then fed in from the backend's seeded data.
        AddressParser.isSuccess("{\"success\":true,\"user\":" + me + "}", 3);
        AddressParser.isSettingsValid("{\"success\":true,\"setting\":" + server.backend.data.get("settings") + "}");
        return me;
    }

    /** Tile 0 of the miles screen, then the first telecom of the bundle list. */
    private ExchangePointsToCashActivity openBundles(PointsDisplayActivtiy miles) {
        // Tile 0 is clicked only after the balance has loaded. The asserts pin that it opens the
        // telecom grid with miles_exchange_type 2.
        Ui.await(() -> !"0".equals(Miles.text(miles, R.id.tvUserpoints)));
        Miles.row((RecyclerView) miles.findViewById(R.id.miles_recycler_view), 0).findViewById(R.id.llmilesList).performClick();
        Intent next = shadowOf(miles).getNextStartedActivity();
        assertEquals(ExchangeToAirtimeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("miles_exchange_type", 0));
        ExchangeToAirtimeActivity telecoms = Robolectric.buildActivity(ExchangeToAirtimeActivity.class, next).setup().get();
        RecyclerView grid = telecoms.findViewById(R.id.rcvTelecom);
        Ui.await(() -> grid.getAdapter() != null);
        Miles.row(grid, 0).findViewById(R.id.llmilesList).performClick();
        // The package screen is built from the intent the telecom tile started, so its type and
        // balance come from the grid, not from this test.
        return Robolectric.buildActivity(ExchangePointsToCashActivity.class, shadowOf(telecoms).getNextStartedActivity()).setup().get();
    }
}
