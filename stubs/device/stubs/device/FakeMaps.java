// Stand-in (stubs/device): Google Play services on the device, which Robolectric does not have. See README.md.
package stubs.device;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Least stand-in for Google Maps under Robolectric: a GoogleMap over a do-nothing delegate (records calls). */
public final class FakeMaps {
    public static final List<String> calls = new ArrayList<>();

    @SuppressWarnings("unchecked")
    static <T> T doNothing(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
            calls.add(m.getName());
            Class<?> r = m.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == float.class) return 0f;
            if (r == long.class) return 0L;
            if (r == double.class) return 0d;
            if (r.isInterface()) return doNothing(r);   // e.g. IObjectWrapper for CameraUpdate, marker delegate
            return null;
        });
    }

    public static GoogleMap newGoogleMap() {
        // CameraUpdateFactory.zza(...) is play-services-maps 17.0.0's (obfuscated) initializer
        CameraUpdateFactory.zza(doNothing(ICameraUpdateFactoryDelegate.class));
        com.google.android.gms.maps.model.BitmapDescriptorFactory.zza(doNothing(com.google.android.gms.internal.maps.zze.class));
        return new GoogleMap(doNothing(IGoogleMapDelegate.class));
    }
}
