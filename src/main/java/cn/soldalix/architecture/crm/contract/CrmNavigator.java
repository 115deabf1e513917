package cn.soldalix.architecture.crm.contract;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;

/** Pages the CRM screens open. */
public final class CrmNavigator {

    private CrmNavigator() {
    }

    /**
     * The history of a CRM search: the same group's records as a type 2 search, narrowed to the
     * query type and the dates that the current search holds.
     */
    public static Intent createHistoryIntent(Context context, SearchMessageFragment.SearchOptions options, Message query) {
        SearchMessageFragment.SearchOptions history = SearchMessageFragment.SearchOptions.fromJson(options.toJson());
        history.setType(2);
        if (query != null) {
            history.setQueryType(query.getQueryType());
            history.setStartDate(query.getStartDate());
            history.setEndDate(query.getEndDate());
        }
        return SearchMessage.createIntent(context, history);
    }
}
