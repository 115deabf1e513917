package app.core.module.common;


import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Publishes a message that its receivers submit to (type 1301).
 */
@FragmentName("PublishSubmitFragment")
public class PublishSubmitFragment extends PublishMessageFragment {

    @Override
    protected int getTitleResId() {
        return R.string.publish_submit_title;
    }

    /**
     * The type from the intent, or 1301 when it carries none.
     */
    @Override
    protected String getMessageType() {
        String type = super.getMessageType();
        return type != null ? type : "1301";
    }
}
