// Stand-in for the Baidu map SDK search (com.baidu.mapapi.search), which no registry serves.
// No suggestion service is reached: each request answers "not found" with no suggestions.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.NoService;

public class SuggestionSearch {
    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        return listener != null && NoService.answer(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetSuggestionResult(new SuggestionResult());
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
