// Stand-in for the Baidu map SDK search (com.baidu.mapapi.search), which no registry serves.
// No geocoding service is reached: a point that the suggestion search gave answers its place (see
// core.Places); any other request answers "not found" (keeping the asked point).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.NoService;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        return listener != null && NoService.answer(new Runnable() {
            @Override
            public void run() {
                ReverseGeoCodeResult result = new ReverseGeoCodeResult();
                result.location = option.location;
                Places.Place place = option.location == null ? null : Places.at(option.location);
                if (place != null) {
                    result.address = place.address();
                    result.getAddressDetail().city = place.city;
                    result.error = SearchResult.ERRORNO.NO_ERROR;
                }
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
    }

    public boolean geocode(GeoCodeOption option) {
        return listener != null && NoService.answer(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(new GeoCodeResult());
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
