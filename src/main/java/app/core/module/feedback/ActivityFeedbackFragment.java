package app.core.module.feedback;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.SearchMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * The feedback of an activity message (type 1208): the messages that the search options find, as
 * SearchMessageFragment lists them.
 */
@FragmentName("ActivityFeedbackFragment")
public class ActivityFeedbackFragment extends SearchMessageFragment {

    public static Intent newIntent(Context context, SearchOptions options) {
        return NormalActivity.createIntent(context, ActivityFeedbackFragment.class)
                .putExtra("options", options.toJson70());
    }
}
