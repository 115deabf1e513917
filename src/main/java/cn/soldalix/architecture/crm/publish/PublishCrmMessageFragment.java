package cn.soldalix.architecture.crm.publish;


import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Publishes a CRM message (type 1291) to the group.
 */
@FragmentName("PublishCrmMessageFragment")
public class PublishCrmMessageFragment extends PublishMessageFragment {

    @Override
    protected int getTitleResId() {
        return R.string.publish_crm_message_title;
    }

    /**
     * The type from the intent, or 1291 when it carries none.
     */
    @Override
    protected String getMessageType() {
        String type = super.getMessageType();
        return type != null ? type : "1291";
    }
}
