package com.renlaro.rider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest's receivers pass their broadcasts on to the listener a screen set. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final List<String> seen = new ArrayList<>();

    @After
    public void clear() {
        AdminApprovedReceiver.listener = null;
    }

    @Test
    public void approvalBroadcastReachesListener() {
        AdminApprovedReceiver.listener = new AdminApprovedReceiver.ApprovalListener() {
            @Override public void onDeclined() { seen.add("declined"); }
            @Override public void onApproved() { seen.add("approved"); }
        };
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("renlaro.client.CLIENT_APPROVED").setPackage(app.getPackageName()));
        app.sendBroadcast(new Intent("renlaro.client.CLIENT_DECLINE").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("approved", "declined"), seen);
    }

    @Test
    public void approvalWithoutListenerIsIgnored() {
        new AdminApprovedReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("renlaro.client.CLIENT_APPROVED"));
        assertEquals(0, seen.size());
    }
}
