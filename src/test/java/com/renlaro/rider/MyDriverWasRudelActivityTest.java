/*
 * A Robolectric test covers the driver-complaint screen. An empty description is refused with a
 * toast and the screen stays open. A filled description is stored by the backend with the provider
 * and trip folded into its text, after which the screen finishes.
 */
package com.renlaro.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import com.google.gson.JsonObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyDriverWasRudelActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void complaintAboutTheDriverIsSentWithTheTrip() {
        RideFixture.signIn(server.backend);
        // The extras carry type "0", the trip id, the provider name and the phone; the name, phone
        // and trip id all reappear in the stored complaint text.
        Intent intent = new Intent().putExtra("type", "0").putExtra("trip_id", "h1")
                .putExtra("provider", "Abebe Kebede").putExtra("phone", "911000001");
        MyDriverWasRudelActivity screen = Robolectric.buildActivity(MyDriverWasRudelActivity.class, intent).setup().get();

        screen.findViewById(R.id.btSendMessage).performClick();
        assertEquals(screen.getString(R.string.text_driver_rude_describe), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.etIssue)).setText("He shouted at me");
        screen.findViewById(R.id.btSendMessage).performClick();
        Ui.await(screen::isFinishing);
        JsonObject complaint = server.backend.data.getAsJsonArray("complaints").get(0).getAsJsonObject();
        assertEquals(screen.getString(R.string.text_driver_rude), complaint.get("issue_title").getAsString());
        // The stored text starts with the rider's words followed by "Provider = " with name and
        // phone, and ends with "TRIPID = h1"; the text in between is not checked.
        assertTrue(complaint.get("issue_text").getAsString().startsWith("He shouted at me Provider = Abebe Kebede 911000001"));
        assertTrue(complaint.get("issue_text").getAsString().endsWith("TRIPID = h1"));
    }
}
