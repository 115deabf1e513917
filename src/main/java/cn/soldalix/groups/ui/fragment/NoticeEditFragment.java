package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A plan log (the plan view of the message list shows it).
 * PublishMessage.newFragment opens it for message type 1034; the group, text and media come from
 * the arguments as for every publish screen, and the message is sent to the group under the given
 * message_type.
 */
@FragmentName("NoticeEditFragment")
public class NoticeEditFragment extends PublishMessageFragment {

    @Override
    protected int getTitleResId() {
        return R.string.publish_plan_log_title;
    }
}
