/*
 * Three ways to find the point a given fraction of the way between two positions. Linear blends
 * raw degrees, LinearFixed does the same but wraps the longitude step across the 180th meridian,
 * and Spherical weights the two points as unit vectors on a sphere.
 */
package util;

import com.google.android.gms.maps.model.LatLng;

/**
 * A point between two positions, for moving a marker smoothly: fraction 0 gives a, 1 gives b.
 */
public interface LatLngInterpolator {

    LatLng interpolate(float fraction, LatLng a, LatLng b);

    /** Straight in latitude and longitude. */
    class Linear implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            // The fraction is not clamped: with latitudes 10 and 20, 0.5 gives 15 and 1.5 gives
            // 25.
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lng = (b.longitude - a.longitude) * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }

    /** Straight, taking the short way across the 180th meridian. */
    class LinearFixed implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng a, LatLng b) {
            double lat = (b.latitude - a.latitude) * fraction + a.latitude;
            double lngDelta = b.longitude - a.longitude;
            // From 170 to -170 the step is -340; subtracting -360 turns it into +20, so fraction
            // 0.5 lands on 180 instead of 0.
            if (Math.abs(lngDelta) > 180) {
                lngDelta -= Math.signum(lngDelta) * 360;
            }
            double lng = lngDelta * fraction + a.longitude;
            return new LatLng(lat, lng);
        }
    }

    /** Along the great circle between the two points. */
    class Spherical implements LatLngInterpolator {
        @Override
        public LatLng interpolate(float fraction, LatLng from, LatLng to) {
            double fromLat = Math.toRadians(from.latitude);
            double fromLng = Math.toRadians(from.longitude);
            double toLat = Math.toRadians(to.latitude);
            double toLng = Math.toRadians(to.longitude);
            double cosFromLat = Math.cos(fromLat);
            double cosToLat = Math.cos(toLat);

            double angle = centralAngle(fromLat, fromLng, toLat, toLng);
            double sinAngle = Math.sin(angle);
            // The angle lies in 0..π, so its sine is near zero both for equal points and for
            // points on opposite sides of the earth; the weights below divide by it, so from is
            // returned instead.
            if (sinAngle < 1E-6) {
                return from;
            }
            // At fraction 0 the weights are 1 and 0, giving from; at 1 they are 0 and 1, giving
            // to.
            double a = Math.sin((1 - fraction) * angle) / sinAngle;
            double b = Math.sin(fraction * angle) / sinAngle;

            double x = a * cosFromLat * Math.cos(fromLng) + b * cosToLat * Math.cos(toLng);
            double y = a * cosFromLat * Math.sin(fromLng) + b * cosToLat * Math.sin(toLng);
            double z = a * Math.sin(fromLat) + b * Math.sin(toLat);

            // The weighted vector's elevation and direction give the latitude and longitude back.
            double lat = Math.atan2(z, Math.sqrt(x * x + y * y));
            double lng = Math.atan2(y, x);
            return new LatLng(Math.toDegrees(lat), Math.toDegrees(lng));
        }

        /** The angle between the two points seen from the earth's centre (haversine). */
        private static double centralAngle(double fromLat, double fromLng, double toLat, double toLng) {
            double dLat = fromLat - toLat;
            double dLng = fromLng - toLng;
            return 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(fromLat) * Math.cos(toLat) * Math.pow(Math.sin(dLng / 2), 2)));
        }
    }
}
