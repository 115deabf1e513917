package cn.soldalix.oem;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;

/** The message search that the sessions page opens, given the sessions it shows (JSON, may be null). */
public final class SearchIntents {

    private SearchIntents() {
    }

    public static Intent createIntent(Context context, String sessionsJson) {
        Intent intent = SearchMessage.createIntent(context, new SearchMessageFragment.SearchOptions(null, null, null, null));
        if (sessionsJson != null) {
            intent.putExtra("sessions", sessionsJson);
        }
        return intent;
    }
}
