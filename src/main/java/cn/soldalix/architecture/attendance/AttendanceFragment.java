package cn.soldalix.architecture.attendance;


import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Publishes an attendance message (type 1325) to the group.
 */
@FragmentName("AttendanceFragment")
public class AttendanceFragment extends PublishMessageFragment {

    @Override
    protected int getTitleResId() {
        return R.string.publish_attendance_title;
    }

    /**
     * The type from the intent, or 1325 when it carries none.
     */
    @Override
    protected String getMessageType() {
        String type = super.getMessageType();
        return type != null ? type : "1325";
    }
}
