package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A message to the contacts of the group.
 * PublishMessage.newFragment opens it for message type 1005 with contact_type 3; the group, text and media come from
 * the arguments as for every publish screen, and the message is sent to the group under the given
 * message_type.
 */
@FragmentName("ContactFragment")
public class ContactFragment extends PublishMessageFragment {

    @Override
    protected int getTitleResId() {
        return R.string.publish_contact_title;
    }
}
