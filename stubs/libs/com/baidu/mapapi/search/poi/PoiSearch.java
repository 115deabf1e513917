// Stand-in for the Baidu map SDK search (com.baidu.mapapi.search), which no registry serves.
// No place search service is reached: a nearby search answers the places that the stand-in keeps
// (core.Places) within its radius of its point, nearest first, a page at a time; none is "not found".
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.NoService;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(final PoiNearbySearchOption option) {
        return listener != null && NoService.answer(new Runnable() {
            @Override
            public void run() {
                PoiResult result = new PoiResult();
                if (option.location != null) {
                    List<Places.Place> near = Places.near(option.location, option.radius);
                    int from = option.pageNum * option.pageCapacity;
                    for (int i = from; i < near.size() && i < from + option.pageCapacity; i++) {
                        Places.Place place = near.get(i);
                        PoiInfo info = new PoiInfo();
                        info.name = place.name;
                        info.uid = place.name;
                        info.city = place.city;
                        info.address = place.address();
                        info.location = place.point;
                        result.getAllPoi().add(info);
                    }
                }
                if (!result.getAllPoi().isEmpty()) {
                    result.error = SearchResult.ERRORNO.NO_ERROR;
                }
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
