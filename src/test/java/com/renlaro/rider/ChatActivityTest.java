/*
 * Checks the chat for trip r1. The one stored message is listed, an empty send is refused with a
 * toast, and a typed message is sent and stored. A USER_NEW_CHAT local broadcast then makes the
 * screen fetch a message added to the store in the meantime.
 */
package com.renlaro.rider;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import session.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void messagesAreSentAndANewOneIsFetched() {
        RideFixture.signIn(server.backend);
        RideFixture.trip(server.backend, "r1", "is_provider_accepted:1");
        RideFixture.add(server.backend, "chats", "{trip_id:'r1',type:1,message:'I am outside',created_at:'2026-12-17T10:00:00'}");
        // The chat screen takes its trip from the session, so the trip must be set before the
        // screen is built.
        SessionManager.setTripId("r1");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ListView list = chat.findViewById(R.id.list_view);
        Ui.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        chat.findViewById(R.id.btnSend).performClick();
        assertEquals("Enter a message", ShadowToast.getTextOfLatestToast());

        ((EditText) chat.findViewById(R.id.inputMsg)).setText("Coming");
        chat.findViewById(R.id.btnSend).performClick();
        Ui.await(() -> list.getAdapter().getCount() == 2);
        // The sent text is the store's second chat entry, after the seeded one.
        assertEquals("Coming", server.backend.data.getAsJsonArray("chats").get(1).getAsJsonObject().get("message").getAsString());

        // Added straight to the store, so only a fetch set off by the broadcast can bring it onto
        // the list.
        RideFixture.add(server.backend, "chats", "{trip_id:'r1',type:1,message:'OK',created_at:'2026-12-17T10:01:00'}");
        LocalBroadcastManager.getInstance(chat).sendBroadcast(new Intent("com.renlaro.rider.USER_NEW_CHAT"));
        Ui.await(() -> list.getAdapter().getCount() == 3);
    }
}
