package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A feedback of a client group.
 * PublishMessage.newFragment opens it for message type 1126; the group, text and media come from
 * the arguments as for every publish screen, and the message is sent to the group under the given
 * message_type.
 */
@FragmentName("FeedbackFragment")
public class FeedbackFragment extends PublishMessageFragment {

    @Override
    protected int getTitleResId() {
        return R.string.publish_feedback_title;
    }
}
