package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Reply: the publish screen of message type 1033, opened by PublishMessage.newFragment. The group,
 * text and media come from the arguments as for every publish screen; the message is sent to the
 * group under the given message_type.
 */
@FragmentName("ReplyFragment")
public class ReplyFragment extends PublishMessageFragment {

    @Override
    protected int getTitleResId() {
        return R.string.publish_reply_title;
    }
}
