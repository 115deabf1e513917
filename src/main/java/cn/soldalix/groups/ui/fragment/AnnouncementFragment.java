package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * An announcement to the group.
 * PublishMessage.newFragment opens it for message type 1111; the group, text and media come from
 * the arguments as for every publish screen, and the message is sent to the group under the given
 * message_type.
 */
@FragmentName("AnnouncementFragment")
public class AnnouncementFragment extends PublishMessageFragment {

    @Override
    protected int getTitleResId() {
        return R.string.publish_announcement_title;
    }
}
