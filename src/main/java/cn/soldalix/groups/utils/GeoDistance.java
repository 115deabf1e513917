/*
 * Computes the great-circle distance between two coordinates given in degrees, using the haversine
 * formula on a sphere of radius 6378137 m.
 */
package cn.soldalix.groups.utils;

public class GeoDistance {

    /**
     * 根据经纬度，计算2点之间的距离
     * @param lat1 点A纬度
     * @param lng1 点A经度
     * @param lat2 点B纬度
     * @param lng2 点B经度
     * @return 单位：米
     */
    public static double haversineDistance(double lat1,
                                           double lng1, double lat2, double lng2) {

        double radLat1 = toRadians(lat1);
        double radLat2 = toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = toRadians(lng1) - toRadians(lng2);
        // Example: two points one degree of latitude apart on one meridian give a = π/180 and b =
        // 0. The angle is then 0.017453, and the result is about 111319 m.
        double distance = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));
        distance = distance * 6378137;
        return distance;
    }

    private static double toRadians(double degrees) {
        return (degrees * Math.PI) / 180;
    }
}
