package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;

/**
 * An automatic record message (types 1312, 1313) of a group: its detail, as ViewMessageFragment shows messages.
 */
@FragmentName("AutoRecordGroupFragment")
public class AutoRecordGroupFragment extends ViewMessageFragment {

    public static Intent newIntent(Context context, String msgId, String businessName, String type) {
        return NormalActivity.createIntent(context, AutoRecordGroupFragment.class)
                .putExtra("msg_id", msgId)
                .putExtra("title", businessName)
                .putExtra("message_type", type);
    }
}
