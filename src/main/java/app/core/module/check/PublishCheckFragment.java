package app.core.module.check;


import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Publishes a check message (type 1142) to the group.
 */
@FragmentName("PublishCheckFragment")
public class PublishCheckFragment extends PublishMessageFragment {

    @Override
    protected int getTitleResId() {
        return R.string.publish_check_title;
    }

    /**
     * The type from the intent, or 1142 when it carries none.
     */
    @Override
    protected String getMessageType() {
        String type = super.getMessageType();
        return type != null ? type : "1142";
    }
}
