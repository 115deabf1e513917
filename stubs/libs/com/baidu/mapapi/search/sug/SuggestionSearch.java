// Stand-in for the Baidu map SDK search (com.baidu.mapapi.search), which no registry serves.
// No suggestion service is reached: a keyword is found as itself in the city asked (see
// core.Places); a blank keyword answers "not found" with no suggestions.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.NoService;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

public class SuggestionSearch {
    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(final SuggestionSearchOption option) {
        return listener != null && NoService.answer(new Runnable() {
            @Override
            public void run() {
                SuggestionResult result = new SuggestionResult();
                if (option.keyword != null && !option.keyword.trim().isEmpty()) {
                    Places.Place place = Places.find(option.keyword.trim(), option.city);
                    SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                    info.key = place.name;
                    info.city = place.city;
                    info.address = place.address();
                    info.pt = place.point;
                    result.getAllSuggestions().add(info);
                    result.error = SearchResult.ERRORNO.NO_ERROR;
                }
                if (listener != null) {
                    listener.onGetSuggestionResult(result);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
