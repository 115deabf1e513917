// Stand-in for the Baidu map SDK search (com.baidu.mapapi.search), which no registry serves.
// No place search service is reached: each search answers "not found" with no places.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.NoService;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        return listener != null && NoService.answer(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(new PoiResult());
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
