package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;

/**
 * The sending report of a text message sent out by SMS (type 1352): the message's detail, as ViewMessageFragment shows messages.
 */
@FragmentName("OutSMSSendReportFragment")
public class OutSMSSendReportFragment extends ViewMessageFragment {

    public static Intent newIntent(Context context, String msgId, String groupNumber, String groupName) {
        return NormalActivity.createIntent(context, OutSMSSendReportFragment.class)
                .putExtra("msg_id", msgId)
                .putExtra("group_id", groupNumber)
                .putExtra("group_name", groupName);
    }
}
