/*
 * Tests the contact screen with Hana signed in and a call-centre number set in the session. Setup
 * builds the screen through a controller and waits until the latest dialog is no longer showing.
 * One test follows the call, WhatsApp and Facebook shortcuts to the intents they start. The others
 * fill the complaint form through its title dialog and comment box, then check what reaches the
 * backend's complaints list and how the form looks afterwards.
 */
package com.renlaro.rider;

import static com.renlaro.rider.Account.next;
import static com.renlaro.rider.Account.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import com.google.gson.JsonArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import session.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest {
    @Rule
    public BackendRule server = new BackendRule();
    private ActivityController<ContactUsActivity> controller;
    private ContactUsActivity activity;

    @Before
    public void openSignedIn() {
        Account.signIn(server.backend);
        // Set before the screen is built; the call shortcut dials this number.
        SessionManager.setCallCenterNumber("+251116000000");
        controller = Robolectric.buildActivity(ContactUsActivity.class).setup();
        activity = controller.get();
        Ui.await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shortcutsUseTheContactInfo() {
        assertEquals("Hana Bekele", text(activity, R.id.tvContantUsername));
        activity.findViewById(R.id.ivConCallCenter).performClick();
        Intent call = next(activity);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+251116000000", call.getDataString());
        activity.findViewById(R.id.ivConWhatsApp).performClick();
        // The WhatsApp link carries a number other than the call centre's, written without the
        // plus sign.
        assertEquals("https://api.whatsapp.com/send?phone=251911000100", next(activity).getDataString());
        activity.findViewById(R.id.ivConFB).performClick();
        Intent facebook = next(activity);
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("https://www.facebook.com/renlaro.rider", facebook.getDataString());
    }

    @Test
    public void complaintWithATitleIsSentAndTheFormStartsAgain() {
        String placeholder = activity.getString(R.string.text_complain_title);
        activity.findViewById(R.id.llComplaince).performClick();
        // Chooses the first entry of complaint_titles in the list dialog that the title row
        // opened.
        Account.pick(0);
        String title = activity.getResources().getStringArray(R.array.complaint_titles)[0];
        assertEquals(title, text(activity, R.id.tvComplainceTitle));
        ((EditText) activity.findViewById(R.id.etComplainceComment)).setText("The driver took a longer road.");
        activity.findViewById(R.id.btnComplainceDone).performClick();
        // The toast marks the end of the send; the store is then read under its lock.
        Ui.await(() -> ShadowToast.getLatestToast() != null);
        synchronized (server.backend.data) {
            JsonArray complaints = server.backend.data.getAsJsonArray("complaints");
            assertEquals(1, complaints.size());
            assertEquals(title, complaints.get(0).getAsJsonObject().get("issue_title").getAsString());
        }
        // The controller still holds the same activity, so these checks see the form after the
        // send: the title is back to the placeholder and the comment is empty.
        Activity form = controller.get();
        assertEquals(placeholder, text(form, R.id.tvComplainceTitle));
        assertEquals("", text(form, R.id.etComplainceComment));
    }

    @Test
    public void complaintWithoutTitleOrTextIsToldAndNotSent() {
        activity.findViewById(R.id.btnComplainceDone).performClick();
        // With no title chosen, the title error comes first.
        assertEquals(activity.getString(R.string.text_complain_title_error), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.llComplaince).performClick();
        Account.pick(1);
        activity.findViewById(R.id.btnComplainceDone).performClick();
        // With a title but no comment, the msg_give_ratting message is shown instead.
        assertEquals(activity.getString(R.string.msg_give_ratting), ShadowToast.getTextOfLatestToast());
        synchronized (server.backend.data) {
            // The store may have no complaints list yet; either way, nothing was added.
            assertTrue(!server.backend.data.has("complaints") || server.backend.data.getAsJsonArray("complaints").size() == 0);
        }
    }
}
