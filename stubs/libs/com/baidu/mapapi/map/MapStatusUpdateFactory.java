// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {
    private MapStatusUpdateFactory() {
    }

    public static MapStatusUpdate newLatLng(LatLng latLng) {
        return new MapStatusUpdate(latLng, null, Float.NaN);
    }

    public static MapStatusUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new MapStatusUpdate(latLng, null, zoom);
    }

    /**
     * Only centres on the box and leaves the zoom as it is; the SDK also zooms so the whole box
     * fits.
     */
    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
        return new MapStatusUpdate(bounds.getCenter(), bounds, Float.NaN);
    }

    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds, int width, int height) {
        return newLatLngBounds(bounds);
    }

    public static MapStatusUpdate zoomTo(float zoom) {
        return new MapStatusUpdate(null, null, zoom);
    }
}
