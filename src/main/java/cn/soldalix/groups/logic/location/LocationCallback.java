package cn.soldalix.groups.logic.location;

/**
 * A page that both takes the device's fix and the places found around it from one
 * DeviceScanner.
 */
public interface LocationCallback extends DeviceListener, PoiResultListener {
}
