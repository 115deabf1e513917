package cn.soldalix.groups.utils;

/**
 * Distances on the earth's surface.
 */
public class LocationUtil {

    private static final double EARTH_RADIUS_M = 6378137.0;

    /** Great-circle distance in metres between two latitude/longitude points (haversine). */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        double r1 = Math.toRadians(lat1), r2 = Math.toRadians(lat2);
        double dLat = r2 - r1, dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(r1) * Math.cos(r2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
