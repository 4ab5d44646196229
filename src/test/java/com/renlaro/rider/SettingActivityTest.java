package com.renlaro.rider;

import static com.renlaro.rider.Account.next;
import static com.renlaro.rider.Account.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import com.google.gson.JsonObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import session.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Rule
    public BackendRule server = new BackendRule();
    private JsonObject user;

    @Before
    public void signIn() {
        user = Account.signIn(server.backend);
    }

    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void soundSwitchesAreStoredAndShownAgain() {
        SettingActivity activity = open();
        // Each switch's state before the click is kept, so the test holds whatever the defaults
        // are: each click must flip the stored flag, and the rebuilt screen must show the flipped
        // state.
        int[] ids = {R.id.switchPushNotificationSound, R.id.switchDriverArrivedSound, R.id.switchTripStatusSound};
        boolean[] before = new boolean[ids.length];
        for (int i = 0; i < ids.length; i++) {
            before[i] = ((CompoundButton) activity.findViewById(ids[i])).isChecked();
            activity.findViewById(ids[i]).performClick();
        }
        assertEquals(!before[0], SessionManager.isPushSoundOn());
        assertEquals(!before[1], SessionManager.isDriverArrivedSoundOn());
        assertEquals(!before[2], SessionManager.isTripStatusSoundOn());
        SettingActivity again = open();
        for (int i = 0; i < ids.length; i++) {
            assertEquals(!before[i], ((CompoundButton) again.findViewById(ids[i])).isChecked());
        }
    }

    @Test
    public void savedHomeIsDeletedOnTheServerAndTheDevice() {
        synchronized (server.backend.data) {
            user.addProperty("home_address", "Bole Road, Addis Ababa");
            user.addProperty("home_name", "Home");
            user.addProperty("home_latitude", 8.99);
            user.addProperty("home_longitude", 38.79);
        }
        Account.signIn(server.backend);
        SettingActivity activity = open();
        assertEquals("Home", text(activity, R.id.tvSettingHome));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvDeleteHome).getVisibility());
        activity.findViewById(R.id.tvDeleteHome).performClick();
        // The wait ends when the server's reply has hidden the delete link. After that the label
        // falls back to the add-home text, and the address is empty both in the session and on the
        // server.
        Ui.await(() -> activity.findViewById(R.id.tvDeleteHome).getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.text_add_home), text(activity, R.id.tvSettingHome));
        assertEquals("", SessionManager.getHomeAddress());
        synchronized (server.backend.data) {
            assertEquals("", user.get("home_address").getAsString());
        }
    }

    @Test
    public void workPlaceIsNamedOnceANameIsTyped() {
        synchronized (server.backend.data) {
            user.addProperty("work_address", "Meskel Square, Addis Ababa");
            user.addProperty("work_name", "Work");
        }
        Account.signIn(server.backend);
        SettingActivity activity = open();
        activity.findViewById(R.id.llSettingWork).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.etDialogInput1);
        View save = dialog.findViewById(R.id.btnYes);
        // Saving with the name field empty must keep the dialog open and set an error on the
        // field.
        save.performClick();
        assertTrue("an empty name keeps the dialog open", dialog.isShowing());
        assertTrue(name.getError() != null);
        name.setText("Office");
        save.performClick();
        assertFalse(dialog.isShowing());
        // The label and the delete link are checked right after the save click, before any reply
        // is awaited.
        assertEquals("Office", text(activity, R.id.tvSettingWork));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvDeleteWork).getVisibility());
        Ui.await(() -> "Office".equals(SessionManager.getWorkName()));   // kept from the reply to set_home_address (59)
        assertEquals("Office", text(open(), R.id.tvSettingWork));
        synchronized (server.backend.data) {
            assertEquals("Office", user.get("work_name").getAsString());
        }
    }

    @Test
    public void languageAndAddEmailRowsOpenTheirScreens() {
        SettingActivity activity = open();
        activity.findViewById(R.id.llSetUpEmail).performClick();
        assertEquals(AddEmailActivity.class.getName(), next(activity).getComponent().getClassName());
        activity.findViewById(R.id.tvLanguage).performClick();
        // Picks the language list's second entry, which is expected to store the code ar and start
        // the main screen.
        Account.pick(1);
        assertEquals("ar", SessionManager.getLanguageCode());
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
    }
}
