/*
 * Opens the message search screen limited to one category and message type "1360", passing the
 * options as JSON under "options".
 */
package cn.soldalix.architecture.welcome;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A freshman's notices (type 1360) of one category, searched as SearchMessageFragment searches
 * messages.
 */
@FragmentName("StudentFreshmenMessageFragment")
public class StudentFreshmenMessageFragment extends SearchMessageFragment {

    public static Intent newIntent(Context context, String categoryId) {
        // Only the category and the message type are set on the options.
        SearchOptions options = new SearchOptions();
        options.setCategoryId(categoryId);
        options.setMessageType("1360");
        return NormalActivity.createIntent(context, StudentFreshmenMessageFragment.class)
                .putExtra("options", options.toJson70());
    }
}
