package cn.soldalix.architecture.publish_to_vscreen;


import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Publishes a message to the school's screens (type 1276).
 */
@FragmentName("PublishToVscreenFragment")
public class PublishToVscreenFragment extends PublishMessageFragment {

    @Override
    protected int getTitleResId() {
        return R.string.publish_to_vscreen_title;
    }

    /**
     * The type from the intent, or 1276 when it carries none.
     */
    @Override
    protected String getMessageType() {
        String type = super.getMessageType();
        return type != null ? type : "1276";
    }
}
