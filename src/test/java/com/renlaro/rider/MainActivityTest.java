/*
 * Tests the start screen's language choice, country detection and entry points. The country code
 * comes from the network country when one is set, otherwise from the device location geocoded by
 * the backend, and it stays +251 when neither gives a known place. locatedAt replaces the shadow
 * location client's static last fix and grants location permission. restoreLocation puts the
 * original fix back after each test so that later tests are not affected. pickLanguage opens the
 * language dialog and clicks the item equal to the given name.
 */
package com.renlaro.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import session.SessionManager;
import stubs.device.ShadowFusedLocationProviderClient;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    /**
     * Captured when the class loads, before any test replaces the static fix.
     */
    private static final android.location.Location ADDIS = ShadowFusedLocationProviderClient.last;

    @After
    public void restoreLocation() {
        ShadowFusedLocationProviderClient.last = ADDIS;
    }

    @Test
    public void startScreenShowsLanguageCountryAndVersion() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ChangeLanguageRaw).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.tvCountryCode)).getText().toString().startsWith("+"));
        assertTrue(((TextView) activity.findViewById(R.id.tvVersion)).getText().toString().contains("1.0"));
    }

    /** No network country, so the device location (Nairobi) is geocoded by the backend (request 91). */
    @Test
    public void startScreenTakesCountryFromGeocodedLocation() {
        locatedAt(-1.2833, 36.8219);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView code = activity.findViewById(R.id.tvCountryCode);
        // No network country is set, so the +254 can only come from the location.
        Ui.await(() -> code.getText().toString().equals("+254"));
        assertEquals(activity.getString(R.string.text_version) + " " + activity.getAppVersion(),
                ((TextView) activity.findViewById(R.id.tvVersion)).getText().toString());
    }

    /** The network country comes before the location; a location far from every known place keeps the code. */
    @Test
    public void networkCountryComesFirstAndUnknownPlaceKeepsCode() {
        locatedAt(-1.2833, 36.8219);
        // With network country sd the code is +249, even though the location is the one that gave
        // +254 above.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setNetworkCountryIso("sd");
        assertEquals("+249", countryShownAfterStart());

        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setNetworkCountryIso("");
        locatedAt(0.0, -30.0); // the Atlantic: no place of the backend's table is near
        assertEquals("+251", countryShownAfterStart());
    }

    /** The chosen language is stored and the app starts again in it; the current one changes nothing. */
    @Test
    public void chosenLanguageIsStoredAndAppRestartsInIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).getNextStartedActivity(); // the location permission request
        pickLanguage(activity, "English");
        // English is already the current language, so picking it stores en but starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("en", SessionManager.getLanguageCode());

        pickLanguage(activity, "Arabic");
        assertEquals("ar", SessionManager.getLanguageCode());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent carries FLAG_ACTIVITY_CLEAR_TASK. A new activity built from it shows
        // Arabic in the language row.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertTrue(((TextView) again.findViewById(R.id.tvLanguage)).getText().toString().endsWith("Arabic"));
    }

    /** The flag, the code, the contact row and the sign-in / register texts all lead to registration. */
    @Test
    public void everyEntryOpensRegistration() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).getNextStartedActivity(); // the location permission request
        for (int id : new int[] {R.id.ivCountryFlag, R.id.ivChooseflag, R.id.tvCountryCode, R.id.llContactNumber,
                R.id.tvSingIn, R.id.tvRegister}) {
            activity.findViewById(id).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The resource name is the assertion message, so a failure names the view that did not
            // open registration.
            assertEquals(activity.getResources().getResourceEntryName(id), RegisterActivity.class.getName(),
                    next.getComponent().getClassName());
        }
        // A fresh registration screen starts at the phone step, with the phone row and send-OTP
        // showing and the OTP row hidden.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals(View.VISIBLE, register.findViewById(R.id.llPhoneNo).getVisibility());
        assertEquals(View.VISIBLE, register.findViewById(R.id.ivSendOtp).getVisibility());
        assertEquals(View.GONE, register.findViewById(R.id.llOtp).getVisibility());
    }

    private static void locatedAt(double lat, double lng) {
        ShadowFusedLocationProviderClient.last = ShadowFusedLocationProviderClient.at(lat, lng);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static String countryShownAfterStart() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView code = activity.findViewById(R.id.tvCountryCode);
        // Waits about 1.5 s for the code to leave its start value of +251. If it never does, +251
        // is returned, which is how the unknown-place case is told apart.
        long end = System.currentTimeMillis() + 1500;
        Ui.await(() -> !code.getText().toString().equals("+251") || System.currentTimeMillis() > end);
        return code.getText().toString();
    }

    private static void pickLanguage(MainActivity activity, String name) {
        activity.findViewById(R.id.tvLanguage).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lvDialogItems);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // performItemClick with a null view still runs the list's item-click listener for
            // position i.
            if (list.getAdapter().getItem(i).equals(name)) list.performItemClick(null, i, i);
        }
    }
}
