// Stand-in (stubs/device): Google Play services on the device, which Robolectric does not have. See README.md.
package stubs.device;

import android.os.Bundle;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric shadow: a plain blank map (onCreate adds no "Play services" notice); getMapAsync hands over a FakeMaps
 * GoogleMap on the main thread, after the caller's code has run (as the SDK does).
 */
@Implements(MapView.class)
public class ShadowMapView extends ShadowViewGroup {  // a View shadow must extend its superclass's shadow
    @Implementation
    protected void onCreate(Bundle savedInstanceState) { }

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) { new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> callback.onMapReady(FakeMaps.newGoogleMap())); }
}
