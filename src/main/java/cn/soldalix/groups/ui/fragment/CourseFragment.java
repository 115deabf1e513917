package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A course approval of the group.
 * PublishMessage.newFragment opens it for message type 1310; the group, text and media come from
 * the arguments as for every publish screen, and the message is sent to the group under the given
 * message_type.
 */
@FragmentName("CourseFragment")
public class CourseFragment extends PublishMessageFragment {

    @Override
    protected int getTitleResId() {
        return R.string.publish_course_approval_title;
    }
}
