package cn.soldalix.groups.logic;

/**
 * The answer to a location request of an official account page: the caller's tag and the
 * position found, or null when none was found.
 */
public final class LocationManager {

    private LocationManager() {
    }

    public interface Callback {
        void onLocationResult(int requestTag, LocationInfo location);
    }

    /** A position in degrees. */
    public static class LocationInfo {
        private final double latitude;
        private final double longitude;

        public LocationInfo(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
