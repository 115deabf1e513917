package cn.soldalix.architecture.relay;


import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Publishes a relay (type 1257): receivers add their part in turn.
 */
@FragmentName("RelayFragment")
public class RelayFragment extends PublishMessageFragment {

    @Override
    protected int getTitleResId() {
        return R.string.relay_title;
    }

    /**
     * The type from the intent, or 1257 when it carries none.
     */
    @Override
    protected String getMessageType() {
        String type = super.getMessageType();
        return type != null ? type : "1257";
    }
}
