package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Praise: the publish screen of message type 1050, opened by PublishMessage.newFragment. The group,
 * text and media come from the arguments as for every publish screen; the message is sent to the
 * group under the given message_type.
 */
@FragmentName("PraiseFragment")
public class PraiseFragment extends PublishMessageFragment {

    @Override
    protected int getTitleResId() {
        return R.string.publish_praise_title;
    }
}
