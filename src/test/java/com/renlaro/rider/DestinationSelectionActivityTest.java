package com.renlaro.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import session.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class DestinationSelectionActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    private DestinationSelectionActivity open() {
        RideFixture.signIn(server.backend);
        org.robolectric.shadows.ShadowGeocoder.setIsPresent(false);
        SessionManager.setAutocompleteType(1);
        Intent intent = new Intent().putExtra("is_need_stops", false);
        return Robolectric.buildActivity(DestinationSelectionActivity.class, intent).setup().get();
    }

    @Test
    public void typedDestinationSuggestionIsChosen() {
        DestinationSelectionActivity activity = open();
        AutoCompleteTextView dest = activity.findViewById(R.id.acDestinationLocation);
        Ui.await(() -> dest.getAdapter() != null);
        dest.setText("Bole");
        Ui.await(() -> dest.getAdapter().getCount() > 0);
        Ui.await(() -> SessionManager.getPickupAddress() != null && !SessionManager.getPickupAddress().isEmpty());
        System.out.println("PICKUP " + SessionManager.getPickupAddress());
        dest.showDropDown();
        System.out.println("popup=" + dest.isPopupShowing());
        dest.setListSelection(0);
        dest.performCompletion();
        Ui.await(() -> activity.isFinishing());
        assertEquals("Bole International Airport, Addis Ababa, Ethiopia", SessionManager.getDestinationAddress());
        assertEquals(8.9779, SessionManager.getDestinationLatLng().latitude, 1e-6);
    }
}
