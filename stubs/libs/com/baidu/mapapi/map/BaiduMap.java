// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves. The map draws no
// tiles: it keeps its overlays, centre and zoom, shows the info window's view on the placeholder
// MapView and reports itself loaded once the view is laid out.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Overlay> overlays = new ArrayList<>();
    private OnMapLoadedCallback loadedCallback;
    private OnMarkerClickListener markerClickListener;
    private InfoWindow infoWindow;
    private LatLng center;
    private float zoom = 12;
    private float minZoom = 4;
    private float maxZoom = 21;
    private boolean buildingsEnabled = true;
    private int mapType = MAP_TYPE_NORMAL;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        overlays.add(overlay);
        view.refreshPlaceholder();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        overlay.map = null;
        view.refreshPlaceholder();
    }

    /** The overlays on the map, oldest first. */
    public List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        hideInfoWindow();
        view.refreshPlaceholder();
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.target != null) {
            center = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = Math.max(minZoom, Math.min(maxZoom, update.zoom));
        }
        view.refreshPlaceholder();
    }

    /**
     * Jumps to the new centre and zoom at once; the SDK animates the change.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public LatLng getCenter() {
        return center;
    }

    public float getZoom() {
        return zoom;
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        maxZoom = max;
        minZoom = min;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    /**
     * Does nothing in this stub, unlike the SDK, which turns on the layer that shows the device's
     * own location.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /**
     * Fires the callback from a task posted to the view because no tiles are loaded here; the SDK
     * calls it once the map has finished loading.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        view.post(new Runnable() {
            @Override
            public void run() {
                if (loadedCallback != null) {
                    loadedCallback.onMapLoaded();
                }
            }
        });
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Hands a marker click to the listener, as a tap on the marker would. */
    public boolean performMarkerClick(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        view.showInfoView(window.view);
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            view.hideInfoView(infoWindow.view);
            infoWindow = null;
        }
    }
}
