package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Special message: the publish screen of message type 1324, opened by PublishMessage.newFragment. The group,
 * text and media come from the arguments as for every publish screen; the message is sent to the
 * group under the given message_type.
 */
@FragmentName("SpecialFragment")
public class SpecialFragment extends PublishMessageFragment {

    @Override
    protected int getTitleResId() {
        return R.string.publish_special_title;
    }
}
