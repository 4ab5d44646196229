/*
 * Robolectric tests cover the notifications screen. One test opens a detail view by touching a
 * fetched row, then closes it with back and with OK. The other passes a message in the intent
 * extras, which opens the detail view straight away. The @Before step seeds two notifications in
 * the backend, one for RideFixture.USER and one for user u2.
 */
package com.renlaro.rider;

import static com.renlaro.rider.Account.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationsListActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Before
    public void signIn() {
        Account.signIn(server.backend);
        // The message holds an <i> tag, and the detail view is expected to show it as plain text.
        RideFixture.add(server.backend, "notifications", "{user_id:'" + RideFixture.USER + "',title:'Trip receipt',"
                + "message:'Your ride cost <i>120 ETB</i>.',image:'receipt.png',created_at:'2026-12-15T18:45:00'}");
        RideFixture.add(server.backend, "notifications", "{user_id:'u2',title:'Not yours',message:'x',image:'',"
                + "created_at:'2026-12-15T19:00:00'}");
    }

    @Test
    public void listShowsTheRidersNotificationsAndATapOpensOne() {
        NotificationsListActivity activity = Robolectric.buildActivity(NotificationsListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.history_recycler_view);
        Ui.await(() -> list.getAdapter() != null);
        // Three rows are expected: row 2 is the receipt with an image, and row 0 is a row without
        // one.
        assertEquals(3, list.getAdapter().getItemCount());
        tap(list, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_message_content).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linearlayout_messages).getVisibility());
        assertEquals("Trip receipt", text(activity, R.id.message_title));
        assertEquals("Your ride cost 120 ETB.", text(activity, R.id.message_body));
        assertFalse(text(activity, R.id.message_date).trim().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.message_image).getVisibility());
        // Back while a message is open returns to the list instead of finishing the screen.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearlayout_messages).getVisibility());
        assertFalse(activity.isFinishing());
        tap(list, 0);
        assertEquals(View.GONE, activity.findViewById(R.id.message_image).getVisibility());
        // OK hides the detail view again.
        activity.findViewById(R.id.button_message_ok).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.linear_message_content).getVisibility());
    }

    @Test
    public void messageInTheExtrasOpensAtOnce() {
        Intent intent = new Intent().putExtra("title", "Weekend offer").putExtra("message", "<b>Double</b> miles")
                .putExtra("image", "https://images.example/ride/weekend.png");
        NotificationsListActivity activity = Robolectric.buildActivity(NotificationsListActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_message_content).getVisibility());
        assertEquals("Weekend offer", text(activity, R.id.message_title));
        assertEquals("Double miles", text(activity, R.id.message_body));
        // No date extra is given, so the date view stays hidden; the <b> tag is shown as plain
        // text.
        assertEquals(View.GONE, activity.findViewById(R.id.message_date).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.message_image).getVisibility());
    }

    /**
     * Touches a row the way a finger would, so the row's own touch handling runs rather than only
     * performClick. The list is measured and laid out at 480 by 800 first, because the layout
     * manager returns only rows that are laid out. The down and up events go to the row's centre,
     * 50 ms apart; for example, a row at top 100 with height 60 is hit at y 130.
     */
    private static void tap(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
