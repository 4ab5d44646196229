/*
 * Drives the destination picker against the fake backend. Every test starts signed in, with the
 * autocomplete type and destination-later mode set, and opens the screen with no stop requested.
 * One test checks two things: the pickup address geocoded from the session position and the single
 * autocomplete suggestion come back as result 1 and are stored in the session, and the chosen
 * destination shows in the recent list the next time the screen opens. The other test checks that
 * the later option refuses without a pickup and that adding two stops hides the add button.
 */
package com.renlaro.rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import session.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class DestinationSelectionActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    /**
     * Runs before each test, so every screen opened here sees a signed-in session with
     * autocomplete type 1 and destination-later mode 1.
     */
    @Before
    public void signIn() {
        RideFixture.signIn(server.backend);
        SessionManager.setAutocompleteType(1);
        SessionManager.setDestinationLaterMode(1);
    }

    /** Started from the home screen's "where to?" with no stop asked for. */
    private DestinationSelectionActivity open() {
        // setup() takes the activity through create, start and resume, so its views and any
        // requests begun in those steps exist by the time get() returns.
        return Robolectric.buildActivity(DestinationSelectionActivity.class,
                new Intent().putExtra("is_need_stops", false)).setup().get();
    }

    @Test
    public void pickupFromPositionAndTypedDestinationComeBack() {
        // Seeding the session position gives the screen coordinates to geocode a pickup from, and
        // the await below depends on that address arriving.
        SessionManager.setLatitude(9.0108);
        SessionManager.setLongitude(38.7613);
        DestinationSelectionActivity activity = open();
        Ui.await(() -> "Meskel Square, Addis Ababa, Ethiopia".equals(SessionManager.getPickupAddress()));
        AutoCompleteTextView dest = activity.findViewById(R.id.acDestinationLocation);
        dest.setText("bole airport");
        Ui.await(() -> dest.getAdapter().getCount() == 1);
        dest.showDropDown();
        // Committing completion 0 stands in for tapping the one suggestion, which starts the
        // selection path that finishes the activity.
        dest.onCommitCompletion(new CompletionInfo(0, 0, null));
        Ui.await(activity::isFinishing);
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("Bole International Airport, Addis Ababa, Ethiopia", SessionManager.getDestinationAddress());
        assertEquals(38.7993, SessionManager.getDestinationLatLng().longitude, 1e-6);

        // Next time the chosen destination is a recent one.
        RecyclerView recent = open().findViewById(R.id.rvRecentLocations);
        assertEquals(1, recent.getAdapter().getItemCount());
        assertEquals("Bole International Airport, Addis Ababa, Ethiopia",
                ((TextView) recent.getChildAt(0).findViewById(R.id.tvRecentAddress)).getText().toString());
    }

    @Test
    public void laterNeedsPickupAndStopsStopAtTwo() {
        DestinationSelectionActivity activity = open();
        // No position was seeded in this test, so no pickup exists, and the later option must
        // toast the pickup message and leave the screen open.
        activity.findViewById(R.id.llDestinationLater).performClick();
        assertEquals(activity.getString(R.string.msg_plz_select_pic_up_add), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        View add = activity.findViewById(R.id.ivAddLocation);
        // The first click reveals stop 1 and the second reveals stop 2, after which the add button
        // is gone, so two stops is the most the screen allows.
        add.performClick();
        add.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llStop1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llStop2).getVisibility());
        assertEquals(View.GONE, add.getVisibility());
    }
}
