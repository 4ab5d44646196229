package com.renlaro.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import com.google.gson.JsonObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import session.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class AddEmailActivityTest {
    @Rule
    public BackendRule server = new BackendRule();
    /**
     * Hana's record object inside the backend's store, so later reads see what the backend wrote.
     * They are made under the store's lock, the same lock Account.user takes.
     */
    private JsonObject user;
    private AddEmailActivity activity;

    @Before
    public void openSignedIn() {
        user = Account.signIn(server.backend);
        activity = Robolectric.buildActivity(AddEmailActivity.class).setup().get();
    }

    private void add(String email) {
        ((EditText) activity.findViewById(R.id.etAddEmail)).setText(email);
        activity.findViewById(R.id.addEmail).performClick();
    }

    @Test
    public void addedEmailIsStoredAndTheScreenCloses() {
        add("hana.b@mail.example.com");
        Ui.await(() -> activity.isFinishing());
        assertEquals("hana.b@mail.example.com", SessionManager.getEmail());
        // The first name is still Hana after the email reply is handled.
        assertEquals("Hana", SessionManager.getFirstName());
        synchronized (server.backend.data) {
            assertEquals("hana.b@mail.example.com", user.get("email").getAsString());
        }
    }

    @Test
    public void emptyOrMalformedEmailIsToldAndNotSent() {
        add("");
        assertEquals(activity.getString(R.string.msg_enter_email), ShadowToast.getTextOfLatestToast());
        add("hana@example");
        // An address with no dot after the @ gets the second message, not the first.
        assertEquals(activity.getString(R.string.msg_enter_valid_email), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        synchronized (server.backend.data) {
            // The seeded address is unchanged, so neither bad entry reached the backend.
            assertEquals("hana@example.com", user.get("email").getAsString());
        }
    }
}
