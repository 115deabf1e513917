package app.core.module.homework;


import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Publishes a homework message (type 1061) to the group.
 */
@FragmentName("HomeworkMessageFragment")
public class HomeworkMessageFragment extends PublishMessageFragment {

    @Override
    protected int getTitleResId() {
        return R.string.publish_homework_message_title;
    }

    /**
     * The type from the intent, or 1061 when it carries none.
     */
    @Override
    protected String getMessageType() {
        String type = super.getMessageType();
        return type != null ? type : "1061";
    }
}
