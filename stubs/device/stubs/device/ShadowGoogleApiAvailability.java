// Stand-in (stubs/device): Google Play services on the device, which Robolectric does not have. See README.md.
package stubs.device;

import android.content.Context;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric shadow: Play services "present". Needs @Config(instrumentedPackages = "com.google.android.gms"). */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) { return ConnectionResult.SUCCESS; }

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) { return ConnectionResult.SUCCESS; }
}
