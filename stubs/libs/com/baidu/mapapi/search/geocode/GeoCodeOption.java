// Stand-in for the Baidu map SDK search (com.baidu.mapapi.search), which no registry serves.
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {
    public GeoCodeOption city(String city) {
        return this;
    }

    public GeoCodeOption address(String address) {
        return this;
    }
}
