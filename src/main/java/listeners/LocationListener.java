package listeners;

/**
 * Told when the device's location services are switched on or off.
 */
public interface LocationListener {
    void onLocationStateChanged(boolean isLocationEnabled);
}
