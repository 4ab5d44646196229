/*
 * One Robolectric test checks that the HTML message extra shows as plain text and that opening the
 * screen sets the session's from-page to "FMAP".
 */
package com.renlaro.rider;

import static com.renlaro.rider.Account.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import session.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    @Test
    public void messageShowsFullScreenAsText() {
        Intent intent = new Intent().putExtra("message", "Your <b>driver</b> has arrived.");
        Notifications activity = Robolectric.buildActivity(Notifications.class, intent).setup().get();
        assertEquals("Your driver has arrived.", text(activity, R.id.tvNotificationBody));
        assertEquals("FMAP", SessionManager.getFromPage());
    }
}
