// Stand-in for the Baidu map SDK search (com.baidu.mapapi.search), which no registry serves.
// No geocoding service is reached: each request answers "not found" (keeping the asked point).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.NoService;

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
