package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Subscription: the publish screen of message type 1160 and 1162, opened by PublishMessage.newFragment. The group,
 * text and media come from the arguments as for every publish screen; the message is sent to the
 * group under the given message_type.
 */
@FragmentName("SubscribeListFragment")
public class SubscribeListFragment extends PublishMessageFragment {

    @Override
    protected int getTitleResId() {
        return R.string.publish_subscribe_title;
    }
}
