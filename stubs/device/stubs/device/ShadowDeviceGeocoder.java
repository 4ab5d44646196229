// Stand-in (stubs/device): the device's platform geocoder, which a phone without Google Play services' location
// backend does not have (Robolectric's is present and never finds an address). See README.md.
package stubs.device;

import android.location.Address;
import android.location.Geocoder;
import java.io.IOException;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric shadow: no platform geocoder, so the app asks the geocoding service (the backend stand-in). */
@Implements(Geocoder.class)
public class ShadowDeviceGeocoder {
    @Implementation
    protected static boolean isPresent() { return false; }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        throw new IOException("Service not Available");
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        throw new IOException("Service not Available");
    }
}
