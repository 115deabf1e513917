// Stand-in for the Baidu map SDK search (com.baidu.mapapi.search), which no registry serves.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionResult extends SearchResult {
    private final List<SuggestionInfo> suggestions = new ArrayList<>();

    public static class SuggestionInfo {
        public String key;
        public String city;
        public String district;
        public String uid;
        public String address;
        public LatLng pt;

        public String getKey() {
            return key;
        }

        public LatLng getPt() {
            return pt;
        }
    }

    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }
}
