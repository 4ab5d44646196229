// Stand-in (stubs/device): Google Play services on the device, which Robolectric does not have. See README.md.
package stubs.device;

import android.location.Location;
import android.os.Looper;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric shadow: a fixed last location. Needs instrumentedPackages "com.google.android.gms.location". */
@Implements(FusedLocationProviderClient.class)
public class ShadowFusedLocationProviderClient {
    public static Location last = at(9.0108, 38.7613);

    public static Location at(double lat, double lng) {
        Location l = new Location("fused");
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    @Implementation
    protected Task<Location> getLastLocation() { return Tasks.forResult(last == null ? null : new Location(last)); } // a new object each time, as on a device

    @Implementation
    protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        return Tasks.forResult(null);
    }
}
