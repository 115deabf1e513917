package app.core.module.campus;


import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Publishes a campus message (type 1289) to the group.
 */
@FragmentName("PublishCampusFragment")
public class PublishCampusFragment extends PublishMessageFragment {

    @Override
    protected int getTitleResId() {
        return R.string.publish_campus_title;
    }

    /**
     * The type from the intent, or 1289 when it carries none.
     */
    @Override
    protected String getMessageType() {
        String type = super.getMessageType();
        return type != null ? type : "1289";
    }
}
