package app.core.module.search;

import android.content.Context;

import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;

/**
 * Opens the message search page for a search.
 */
public class MessageSearchHelper {

    public static void launch(Context context, SearchMessageFragment.SearchOptions options) {
        context.startActivity(SearchMessage.createIntent(context, options));
    }
}
