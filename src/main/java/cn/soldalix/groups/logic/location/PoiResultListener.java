/*
 * Callback for the POI page found by DeviceScanner's nearby search.
 */
package cn.soldalix.groups.logic.location;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public interface PoiResultListener {
    void onPoiResult(int ret, List<PoiInfo> poiList);
}
