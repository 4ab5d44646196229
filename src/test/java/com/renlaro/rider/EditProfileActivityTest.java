/*
 * Exercises the profile editor against the fake backend. Each test signs in through Account, which
 * returns the backend's live user record, and then opens the screen. submit fills first name, last
 * name and email and presses the button. The tests then compare the session, that user record, the
 * latest toast and whether the activity is finishing.
 */
package com.renlaro.rider;

import static com.renlaro.rider.Account.text;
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
public class EditProfileActivityTest {
    @Rule
    public BackendRule server = new BackendRule();
    /**
     * The backend's own record for the signed-in user, read only inside blocks synchronized on
     * server.backend.data.
     */
    private JsonObject user;
    private EditProfileActivity activity;

    @Before
    public void openSignedIn() {
        user = Account.signIn(server.backend);
        activity = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
    }

    /**
     * Each call overwrites all three fields, so a test can resubmit with one field corrected at a
     * time.
     */
    private void submit(String first, String last, String email) {
        ((EditText) activity.findViewById(R.id.etProfileFirstName)).setText(first);
        ((EditText) activity.findViewById(R.id.etProfileLasttName)).setText(last);
        ((EditText) activity.findViewById(R.id.etEmail)).setText(email);
        activity.findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void savedProfileIsStoredAndTheScreenCloses() {
        assertEquals("Hana", text(activity, R.id.etProfileFirstName));
        assertEquals("hana@example.com", text(activity, R.id.etEmail));
        submit("Hanna", "Bekele-Alemu", "hanna@example.com");
        Ui.await(() -> activity.isFinishing());
        assertEquals("Hanna", SessionManager.getFirstName());
        assertEquals("Bekele-Alemu", SessionManager.getLastName());
        assertEquals("hanna@example.com", SessionManager.getEmail());
        // Besides the session, the backend record itself must hold the new first name and email.
        synchronized (server.backend.data) {
            assertEquals("Hanna", user.get("first_name").getAsString());
            assertEquals("hanna@example.com", user.get("email").getAsString());
        }
    }

    @Test
    public void eachBadFieldIsToldAndNothingIsSent() {
        // A first name of only spaces is refused with the name message even though the last name
        // is valid.
        submit("  ", "Bekele", "");
        assertEquals(activity.getString(R.string.msg_enter_name), ShadowToast.getTextOfLatestToast());
        // With the first name fixed, a digit in the last name is the next thing refused.
        submit("Hanna", "B3kele", "");
        assertEquals(activity.getString(R.string.msg_enter_lname), ShadowToast.getTextOfLatestToast());
        submit("Hanna", "Bekele", "hanna@");
        assertEquals(activity.getString(R.string.msg_enter_valid_email), ShadowToast.getTextOfLatestToast());
        // None of the three refusals closed the screen or changed the first name in the backend
        // record.
        assertFalse(activity.isFinishing());
        synchronized (server.backend.data) {
            assertEquals("Hana", user.get("first_name").getAsString());
        }
    }

    @Test
    public void refusedUpdateKeepsTheScreenAndTheStoredProfile() {
        // A replaced session token makes the update fail with the error_code_451 toast. The empty
        // email sent here passes the device checks, so this request does reach the backend.
        SessionManager.setSessionToken("stale");
        submit("Hanna", "Bekele", "");
        Ui.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.error_code_451), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("Hana", SessionManager.getFirstName());
    }
}
