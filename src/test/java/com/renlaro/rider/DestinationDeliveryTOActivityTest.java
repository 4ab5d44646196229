package com.renlaro.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import com.google.android.gms.maps.model.LatLng;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import session.SessionManager;
import stubs.device.ShadowDeviceGeocoder;

@RunWith(RobolectricTestRunner.class)
public class DestinationDeliveryTOActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Before
    public void signIn() {
        RideFixture.signIn(server.backend);
    }

    private DestinationDeliveryTOActivity open() {
        return Robolectric.buildActivity(DestinationDeliveryTOActivity.class).setup().get();
    }

    /** Types a place and takes the first suggestion. */
    private AutoCompleteTextView choose(DestinationDeliveryTOActivity activity, String text) {
        AutoCompleteTextView field = activity.findViewById(R.id.acPickupLocation);
        // Waits for the field's adapter before typing, so the typed text reaches a suggestion
        // adapter.
        Ui.await(() -> field.getAdapter() != null);
        field.setText(text);
        Ui.await(() -> field.getAdapter().getCount() > 0);
        // AutoCompleteTextView takes a committed completion only while its drop-down is showing,
        // so the drop-down is opened first; position 0 in the CompletionInfo picks the first
        // suggestion.
        field.showDropDown();
        field.onCommitCompletion(new CompletionInfo(0, 0, null));
        return field;
    }

    @Test
    public void chosenSuggestionIsTheDeliveryPoint() {
        // This test runs with autocomplete type 1, the last test with type 0.
        SessionManager.setAutocompleteType(1);
        DestinationDeliveryTOActivity activity = open();
        choose(activity, "piassa");
        Ui.await(activity::isFinishing);
        // The screen finishes with result code 1 for a chosen point.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("Piassa, Addis Ababa, Ethiopia", SessionManager.getAddress());
        // Must match the suggestion's latitude to within 1e-6.
        assertEquals(9.0336, SessionManager.getDeliveryLatLng().latitude, 1e-6);
        // All three session points end up equal to the delivery point.
        assertEquals(SessionManager.getDeliveryLatLng(), SessionManager.getDestinationLatLng());
        assertEquals(SessionManager.getDeliveryLatLng(), SessionManager.getLatLng());
    }

    /** The map opens on the saved point; once its camera settles, the address under the pin is asked for (code 91). */
    @Test
    public void addressUnderThePinIsShownWhenTheCameraSettles() {
        // The saved point the map opens on.
        SessionManager.setLatLng(new LatLng(9.0336, 38.7505));
        DestinationDeliveryTOActivity activity = open();
        TextView shown = activity.findViewById(R.id.tvPickupAddress);
        Ui.await(() -> "Piassa, Addis Ababa, Ethiopia".equals(shown.getText().toString()));
    }

    /** A platform geocoder that is present but has no backend to ask (as on a device without Play services). */
    @Implements(Geocoder.class)
    public static class GeocoderWithoutBackend extends ShadowDeviceGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Reports the geocoder as present; its lookups are left to ShadowDeviceGeocoder.
            return true;
        }
    }

    @Test
    @Config(shadows = GeocoderWithoutBackend.class)
    public void textWithoutCoordinatesIsGeocodedAndConfirmNeedsAnAddress() {
        SessionManager.setAutocompleteType(0);
        DestinationDeliveryTOActivity activity = open();
        activity.findViewById(R.id.btnConfirmAddress).performClick();
        // Confirming with no address chosen is refused with a toast, and the screen stays open.
        assertEquals(activity.getString(R.string.msg_plz_select_pic_up_add), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // No suggestion coordinates and the platform geocoder cannot answer: the geocoding service's reply (code 54) shows it.
        choose(activity, "adama stadium");
        TextView shown = activity.findViewById(R.id.tvPickupAddress);
        // The city comes from the geocoding reply, so waiting for it waits for that reply; the
        // shown address follows from the same reply.
        Ui.await(() -> "Adama".equals(SessionManager.getCity()));
        assertEquals("Adama Stadium, Adama, Ethiopia", shown.getText().toString());
    }
}
