package cn.soldalix.groups.logic;

/**
 * The answer to a location request of a message page: a code and the position found, or null
 * when none was found.
 */
public final class LocationHelper {

    private LocationHelper() {
    }

    /** A page that waits for a position. */
    public interface Callback {
        void onLocationResult(int code, Result result);
    }

    /** A detail page that waits for a position. */
    public interface Listener {
        void onLocationResult(int code, Result result);
    }

    /** A position in degrees. */
    public static class Result {
        private final double latitude;
        private final double longitude;

        public Result(double latitude, double longitude) {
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
