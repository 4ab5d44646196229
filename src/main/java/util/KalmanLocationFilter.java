package util;

/**
 * Smooths a stream of GPS fixes: a one-dimensional Kalman filter on latitude and longitude
 * together, whose uncertainty grows with the time since the last fix (at the given speed in
 * metres per second) and shrinks with each fix according to that fix's accuracy.
 */
public class KalmanLocationFilter {

    private static final float MIN_ACCURACY = 1f;

    private final float metresPerSecond;
    private long timestamp;
    private double latitude;
    private double longitude;
    /** The estimate's variance in square metres; negative before the first fix. */
    private float variance = -1;

    public KalmanLocationFilter(float metresPerSecond) {
        this.metresPerSecond = metresPerSecond;
    }

    /**
     * Takes a new fix.
     *
     * @param accuracy  the fix's accuracy in metres
     * @param timeMillis the fix's time
     */
    public void update(double lat, double lng, float accuracy, long timeMillis) {
        if (accuracy < MIN_ACCURACY) {
            accuracy = MIN_ACCURACY;
        }
        if (variance < 0) {
            timestamp = timeMillis;
            latitude = lat;
            longitude = lng;
            variance = accuracy * accuracy;
            return;
        }
        long elapsed = timeMillis - timestamp;
        if (elapsed > 0) {
            variance += elapsed * metresPerSecond * metresPerSecond / 1000;
            timestamp = timeMillis;
        }
        float gain = variance / (variance + accuracy * accuracy);
        latitude += gain * (lat - latitude);
        longitude += gain * (lng - longitude);
        variance = (1 - gain) * variance;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The estimate's accuracy in metres. */
    public float getAccuracy() {
        return (float) Math.sqrt(variance);
    }
}
