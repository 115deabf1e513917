package cn.soldalix.architecture.patrol_class;


import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Publishes a class patrol record (type 1286).
 */
@FragmentName("PatrolClassFragment")
public class PatrolClassFragment extends PublishMessageFragment {

    @Override
    protected int getTitleResId() {
        return R.string.patrol_class_title;
    }

    /**
     * The type from the intent, or 1286 when it carries none.
     */
    @Override
    protected String getMessageType() {
        String type = super.getMessageType();
        return type != null ? type : "1286";
    }
}
