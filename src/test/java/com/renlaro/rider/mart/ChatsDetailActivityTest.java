/*
 * Robolectric test of the order help chat, opened from the order tracking screen. The help button
 * starts ChatsDetailActivity. The test builds the chat from exactly that started intent, so
 * whatever the tracking screen passed along reaches it. An empty send must store nothing. A real
 * message must be stored under the mart's chats and must appear as the list's only row, with the
 * input cleared.
 */
package com.renlaro.rider.mart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.renlaro.rider.BackendRule;
import com.renlaro.rider.R;
import com.renlaro.rider.Ui;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatsDetailActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void helpFromTrackingSendsAMessageAboutTheOrderAndShowsTheChat() {
        MartFixture.signIn(server.backend);
        // Order o1 from MartFixture is parcelled into the tracking screen's "order" extra.
        JsonObject order = MartFixture.order(server.backend, "o1", "order_status:3");
        OrderTrackActivity track = Robolectric.buildActivity(OrderTrackActivity.class,
                new Intent().putExtra("order", MartFixture.parcel(order))).setup().get();
        track.findViewById(R.id.btnGoHelp).performClick();
        // This returns the intent the tracking screen started for the chat, and the chat is built
        // from it.
        Intent help = MartFixture.started(track, ChatsDetailActivity.class);
        ChatsDetailActivity chat = Robolectric.buildActivity(ChatsDetailActivity.class, help).setup().get();
        EditText input = chat.findViewById(R.id.txt_message);

        chat.findViewById(R.id.img_send_message).performClick();
        // Sending with empty input creates no chat with any entry in the mart data.
        assertFalse(MartFixture.mart(server.backend).toString().contains("\"chats\":[{"));

        input.setText("Please add a bag of sugar");
        chat.findViewById(R.id.img_send_message).performClick();
        RecyclerView list = chat.findViewById(R.id.rcv_chat_details);
        // The list shows one message once the send has been answered.
        Ui.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // A successful send clears the input.
        assertEquals("", input.getText().toString());
        // The text is stored at chats[0].message[0].text in the mart data.
        assertEquals("Please add a bag of sugar", MartFixture.mart(server.backend).getAsJsonArray("chats").get(0)
                .getAsJsonObject().getAsJsonArray("message").get(0).getAsJsonObject().get("text").getAsString());
    }
}
