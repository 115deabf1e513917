// Stand-in for the Baidu map SDK search (com.baidu.mapapi.search), which no registry serves.
// The stand-in holds no map: a place typed into a search is found as itself, in the city asked,
// at a point of its own (a step of the stand-in's grid, not a real position), and reverse
// geocoding a point that a search gave answers that place. Points never given are not found.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Places {
    private static final double GRID = 0.001;
    private static final List<Place> FOUND = new ArrayList<>();

    /** A found place: its name as typed, its city, and its point. */
    public static final class Place {
        public final String name;
        public final String city;
        public final LatLng point;

        Place(String name, String city, LatLng point) {
            this.name = name;
            this.city = city;
            this.point = point;
        }

        /** Its address: the name, with the city when one was asked. */
        public String address() {
            return city == null ? name : name + ", " + city;
        }
    }

    private Places() {
    }

    /** The place of that name in that city (none when empty), found once and then kept. */
    public static synchronized Place find(String name, String city) {
        if (city != null && city.trim().isEmpty()) {
            city = null;
        }
        for (Place p : FOUND) {
            if (p.name.equals(name) && (p.city == null ? city == null : p.city.equals(city))) {
                return p;
            }
        }
        double step = GRID * (FOUND.size() + 1);
        Place p = new Place(name, city, new LatLng(step, step));
        FOUND.add(p);
        return p;
    }

    /** A place on the map at that point, as a run or a test puts it there (kept as a found one). */
    public static synchronized Place add(String name, String city, LatLng point) {
        Place p = new Place(name, city, point);
        FOUND.add(p);
        return p;
    }

    /** The kept places within radius metres of the point, nearest first. */
    public static synchronized List<Place> near(LatLng point, int radius) {
        List<Place> near = new ArrayList<>();
        for (Place p : FOUND) {
            if (metres(point, p.point) <= radius) {
                near.add(p);
            }
        }
        near.sort((a, b) -> Double.compare(metres(point, a.point), metres(point, b.point)));
        return near;
    }

    /** The distance of two points on the earth, in metres (haversine). */
    private static double metres(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** The place a search gave at that point, or null. */
    public static synchronized Place at(LatLng point) {
        for (Place p : FOUND) {
            if (p.point.equals(point)) {
                return p;
            }
        }
        return null;
    }
}
