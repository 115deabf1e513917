// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private Bundle extraInfo;
    private int zIndex;
    private boolean draggable;
    private float anchorX = 0.5f;
    private float anchorY = 1f;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions extraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions anchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        return this;
    }

    /**
     * zIndex, draggable and anchor are dropped here, while the SDK's Marker keeps them.
     */
    @Override
    Overlay newOverlay() {
        Marker marker = new Marker(position, icon, title);
        marker.setExtraInfo(extraInfo);
        return marker;
    }
}
