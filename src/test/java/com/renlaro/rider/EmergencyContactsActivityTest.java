/*
 * Checks the emergency contacts screen. Before each test the rider is signed in, permission to
 * read contacts is granted, and the screen is opened. pickContact presses add, asserts that a pick
 * intent was started, and answers it with a device contact whose number contains dashes and
 * spaces. stored reads the backend's contact array so the tests can compare what was saved with
 * what the list shows.
 */
package com.renlaro.rider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import stubs.device.DeviceContacts;

@RunWith(RobolectricTestRunner.class)
public class EmergencyContactsActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    private EmergencyContactsActivity screen;
    private RecyclerView list;

    @Before
    public void open() {
        RideFixture.signIn(server.backend);
        // The permission is granted before the screen is built so that the add flow can reach the
        // contact picker that pickContact expects.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        screen = Robolectric.buildActivity(EmergencyContactsActivity.class).setup().get();
        list = screen.findViewById(R.id.rcvEmergencyContact);
    }

    private void pickContact() {
        screen.findViewById(R.id.btnAddContact).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns RESULT_OK to the picker request. The dashed, spaced number lets the test check
        // that it is saved as digits only, 0911223344.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(DeviceContacts.pick("Mom", "0911-22 33 44")));
    }

    private JsonArray stored() {
        return server.backend.data.getAsJsonArray("emergency_contacts");
    }

    @Test
    public void pickedContactIsAddedSharedAndRemoved() {
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvMaxContacts).getVisibility());
        pickContact();
        Ui.await(() -> list.getChildCount() == 1);
        assertEquals("0911223344", stored().get(0).getAsJsonObject().get("phone").getAsString());

        // Clicking the share switch on the only row must set the stored
        // is_always_share_ride_detail to 0.
        list.getChildAt(0).findViewById(R.id.switchShareRide).performClick();
        Ui.await(() -> stored().get(0).getAsJsonObject().get("is_always_share_ride_detail").getAsInt() == 0);

        // Removal is checked twice, first in the backend array and then in the list.
        list.getChildAt(0).findViewById(R.id.ivRemoveContact).performClick();
        Ui.await(() -> stored().size() == 0);
        Ui.await(() -> list.getChildCount() == 0);
    }

    @Test
    public void aThirdContactIsRefused() {
        // The two contacts are seeded after open() already built a screen, so a fresh screen is
        // built to load them.
        RideFixture.add(server.backend, "emergency_contacts", "{_id:'c1',user_id:'u1',name:'Dad',phone:'0911000101',is_always_share_ride_detail:1}");
        RideFixture.add(server.backend, "emergency_contacts", "{_id:'c2',user_id:'u1',name:'Sis',phone:'0911000102',is_always_share_ride_detail:0}");
        screen = Robolectric.buildActivity(EmergencyContactsActivity.class).setup().get();
        list = screen.findViewById(R.id.rcvEmergencyContact);
        Ui.await(() -> list.getChildCount() == 2);
        // With two contacts the max-contacts hint is hidden, and a third pick is refused with a
        // toast while the backend still holds two.
        assertEquals(View.GONE, screen.findViewById(R.id.tvMaxContacts).getVisibility());
        pickContact();
        Ui.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Only two emergency contacts can be added.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, stored().size());
    }
}
