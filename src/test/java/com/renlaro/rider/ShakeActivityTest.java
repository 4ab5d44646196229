package com.renlaro.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.time.Duration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import session.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class ShakeActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    /** Opens the wheel with the server's options, then spins; the server draws among drawnFrom (null: the same). */
    private ShakeActivity spin(String options, String drawnFrom) {
        server.backend.data.getAsJsonObject("points").add("lottery_options", JsonParser.parseString(options));
        SessionManager.setAddress("Meskel Square");
        ShakeActivity screen = Robolectric.buildActivity(ShakeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Ui.await(() -> !screen.lotteryOptions.isEmpty());
        // The swap happens only after the screen holds the first list, so the wheel shows those
        // options while the server draws from drawnFrom. With null, the same list serves both.
        if (drawnFrom != null) server.backend.data.getAsJsonObject("points").add("lottery_options", JsonParser.parseString(drawnFrom));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        screen.findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        return screen;
    }

    @Test
    public void spinShowsTheServersPrizeAndTheHistoryKeepsIt() {
        JsonObject me = Miles.signIn(server.backend, "point:0");
        ShakeActivity screen = spin("[{value:50,value_type:'Miles',pic:null}]", null);
        Ui.await(() -> Miles.dialog() != null && Miles.dialog().isShowing()
                && "50".equals(Miles.text(Miles.dialog().getWindow().getDecorView(), R.id.tvDialogValue)));
        // The 50 won is recorded as pending_point on the server's user record.
        assertEquals(50, me.get("pending_point").getAsInt());
        Miles.tap(R.id.btnYes);
        assertEquals(PointsDisplayActivtiy.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        ShakeHistoryActivity history = Robolectric.buildActivity(ShakeHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.rcvCharityList);
        Ui.await(() -> list.getAdapter() != null);
        // Row 0 of the freshly opened history is the spin just made, shown with the win text.
        assertEquals(history.getString(R.string.text_win), Miles.text(Miles.row(list, 0), R.id.tvStatus));
    }

    /** A draw of an option worth nothing is a loss: the dialog tells it, OK shows the server's message, no miles, "lose" in the history. */
    @Test
    public void aDrawWithNoPrizeIsALoss() {
        JsonObject me = Miles.signIn(server.backend, "point:0");
        ShakeActivity screen = spin("[{value:50,value_type:'Miles',pic:null}]", "[{value:0,value_type:'Miles',pic:null}]");
        Ui.await(() -> Miles.dialog() != null && Miles.dialog().isShowing()
                && screen.getString(R.string.common_result_lost).equals(Miles.text(Miles.dialog().getWindow().getDecorView(), R.id.tvDialogTitle)));
        String message = Miles.text(Miles.dialog().getWindow().getDecorView(), R.id.tvDialogMessage);
        assertEquals("No prize this time. Try again on your next ride.", message);
        Miles.tap(R.id.btnYes);
        // OK on the loss dialog leaves the server's message in place and starts no screen.
        assertEquals(message, Miles.text(Miles.dialog().getWindow().getDecorView(), R.id.tvDialogMessage));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(me.has("pending_point"));

        ShakeHistoryActivity history = Robolectric.buildActivity(ShakeHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.rcvCharityList);
        Ui.await(() -> list.getAdapter() != null);
        assertEquals(history.getString(R.string.text_lose), Miles.text(Miles.row(list, 0), R.id.tvStatus));
    }
}
