/*
 * Drives the courier order from the ride home screen under Robolectric. A signed-in rider with
 * location permission and a pickup and destination already in the session presses the trip
 * delivery button. The intent that click starts is used to build the courier screen, and the test
 * checks that the destination picker the courier screen opens next asks for no extra stops. All
 * session values are set before the drawer activity is built, so they are in place while it sets
 * up.
 */
package com.renlaro.rider.mart;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import com.google.android.gms.maps.model.LatLng;
import com.renlaro.rider.BackendRule;
import com.renlaro.rider.DestinationSelectionActivity;
import com.renlaro.rider.MainDrawerActivity;
import com.renlaro.rider.R;
import com.renlaro.rider.Ui;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import session.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class DegdegWayInTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void rideRouteDeliveryButtonOpensTheCourierOrderAtItsDestinationStep() {
        MartFixture.signIn(server.backend);
        SessionManager.setFromPage("FMAP");
        // Fine and coarse location are both granted before any activity exists, so the permission
        // checks made during setup already pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // the route the ride home's where-to screen keeps: its options then offer the courier order from that pickup
        SessionManager.setPickupAddress("Meskel Square, Addis Ababa");
        SessionManager.setPickupLatLng(new LatLng(9.0107, 38.7612));
        SessionManager.setDestinationDisplayAddress("Piassa, Addis Ababa");
        MainDrawerActivity ride = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        // The delivery button may only exist or show after asynchronous loading, so the test waits
        // for both conditions before clicking it.
        Ui.await(() -> ride.findViewById(R.id.btnTripDelivery) != null && ride.findViewById(R.id.btnTripDelivery).isShown());
        ride.findViewById(R.id.btnTripDelivery).performClick();
        // MartFixture.started returns the intent the ride screen launched for the given class, and
        // that intent builds the courier screen unchanged.
        Intent courier = MartFixture.started(ride, DegdegActivity.class);
        DegdegActivity degdeg = Robolectric.buildActivity(DegdegActivity.class, courier).setup().get();
        Intent destination = MartFixture.started(degdeg, DestinationSelectionActivity.class);
        // The default of true makes this fail if the extra is missing, so it proves the extra was
        // sent as false.
        assertFalse(destination.getBooleanExtra("is_need_stops", true));
    }
}
