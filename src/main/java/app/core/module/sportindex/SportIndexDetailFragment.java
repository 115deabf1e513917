/*
 * Builds the intent for the detail page of one sport index message. The message is shown by
 * ViewMessageFragment.
 */
package app.core.module.sportindex;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.ViewMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A sport index message: its detail, as ViewMessageFragment shows messages.
 */
@FragmentName("SportIndexDetailFragment")
public class SportIndexDetailFragment extends ViewMessageFragment {

    /**
     * The group's number goes under group_id, as MessageFormFragment and PerformanceDetailFragment
     * also store it.
     */
    public static Intent newIntent(Context context, String msgId, String groupNumber, String groupType, String groupId, String groupName) {
        // NormalActivity hosts the fragment, and the message id, group type and group name ride
        // along as extras.
        return NormalActivity.createIntent(context, SportIndexDetailFragment.class)
                .putExtra("msg_id", msgId)
                .putExtra("group_id", groupNumber)
                .putExtra("group_type", groupType)
                .putExtra("group_name", groupName);
    }
}
