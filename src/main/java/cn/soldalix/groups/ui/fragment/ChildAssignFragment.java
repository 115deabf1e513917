package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A task assigned to the children of the group.
 * PublishMessage.newFragment opens it for message type 1148; the group, text and media come from
 * the arguments as for every publish screen, and the message is sent to the group under the given
 * message_type.
 */
@FragmentName("ChildAssignFragment")
public class ChildAssignFragment extends PublishMessageFragment {

    @Override
    protected int getTitleResId() {
        return R.string.publish_child_assign_title;
    }

    /** The chapter of the course that the message belongs to goes with it (chapter_info_text). */
    @Override
    protected boolean hasChapterInfo() {
        return true;
    }
}
