package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A message to contacts chosen from the group.
 * PublishMessage.newFragment opens it for message type 1066; the group, text and media come from
 * the arguments as for every publish screen, and the message is sent to the group under the given
 * message_type.
 */
@FragmentName("ContactSelectFragment")
public class ContactSelectFragment extends PublishMessageFragment {

    @Override
    protected int getTitleResId() {
        return R.string.publish_contact_select_title;
    }
}
