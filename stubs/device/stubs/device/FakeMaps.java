// Stand-in (stubs/device): Google Play services on the device, which Robolectric does not have. See README.md.
package stubs.device;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzn;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Least stand-in for Google Maps under Robolectric: a GoogleMap over a do-nothing delegate (records calls), whose
 * camera goes where it is moved and then, as on a device, tells the camera-idle listener.
 */
public final class FakeMaps {
    public static final List<String> calls = new ArrayList<>();

    static <T> T doNothing(Class<T> type) { return answering(type, (p, m, args) -> null); }

    /** A proxy that asks answer first; where the answer is null it does nothing and returns a default. */
    @SuppressWarnings("unchecked")
    static <T> T answering(Class<T> type, InvocationHandler answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
            calls.add(m.getName());
            Object a = answer.invoke(p, m, args);
            if (a != null) return a;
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
        // CameraUpdateFactory.zza(...) is play-services-maps 17.0.0's (obfuscated) initializer; a CameraUpdate
        // carries the arguments it was made of (target, zoom, position or bounds); zoom steps and scrolls keep the camera
        CameraUpdateFactory.zza(answering(ICameraUpdateFactoryDelegate.class, (p, m, args) ->
                ObjectWrapper.wrap(m.getName().startsWith("new") || m.getName().equals("zoomTo") ? args : null)));
        com.google.android.gms.maps.model.BitmapDescriptorFactory.zza(doNothing(com.google.android.gms.internal.maps.zze.class));
        CameraPosition[] camera = {CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2)};
        zzn[] idle = {null};
        return new GoogleMap(answering(IGoogleMapDelegate.class, (p, m, args) -> {
            if (m.getName().equals("getCameraPosition")) return camera[0];
            if (m.getName().equals("setOnCameraIdleListener")) idle[0] = (zzn) args[0];
            if (m.getName().endsWith("Camera") || m.getName().startsWith("animateCameraWith")) {
                Object[] update = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                LatLng target = camera[0].target;
                float zoom = camera[0].zoom;
                for (Object o : update == null ? new Object[0] : update) {
                    if (o instanceof CameraPosition) { target = ((CameraPosition) o).target; zoom = ((CameraPosition) o).zoom; }
                    if (o instanceof LatLng) target = (LatLng) o;
                    if (o instanceof LatLngBounds) target = ((LatLngBounds) o).getCenter();
                    if (o instanceof Float) zoom = (Float) o;
                }
                camera[0] = CameraPosition.fromLatLngZoom(target, zoom);
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        if (idle[0] != null) idle[0].onCameraIdle();
                    } catch (android.os.RemoteException e) {
                        throw new IllegalStateException(e);
                    }
                });
            }
            return null;
        }));
    }
}
