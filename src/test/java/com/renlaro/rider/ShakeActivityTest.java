package com.renlaro.rider;

import static org.junit.Assert.assertEquals;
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

    private ShakeActivity spin(String options) {
        server.backend.data.getAsJsonObject("points").add("lottery_options", JsonParser.parseString(options));
        SessionManager.setAddress("Meskel Square");
        ShakeActivity screen = Robolectric.buildActivity(ShakeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Ui.await(() -> !screen.lotteryOptions.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        screen.findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        return screen;
    }

    @Test
    public void spinShowsTheServersPrizeAndTheHistoryKeepsIt() {
        JsonObject me = Miles.signIn(server.backend, "point:0");
        ShakeActivity screen = spin("[{value:50,value_type:'Miles',pic:null}]");
        Ui.await(() -> Miles.dialog() != null && Miles.dialog().isShowing()
                && "50".equals(Miles.text(Miles.dialog().getWindow().getDecorView(), R.id.tvDialogValue)));
        assertEquals(50, me.get("pending_point").getAsInt());
        Miles.tap(R.id.btnYes);
        assertEquals(PointsDisplayActivtiy.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        ShakeHistoryActivity history = Robolectric.buildActivity(ShakeHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.rcvCharityList);
        Ui.await(() -> list.getAdapter() != null);
        assertEquals(history.getString(R.string.text_win), Miles.text(Miles.row(list, 0), R.id.tvStatus));
    }
}
