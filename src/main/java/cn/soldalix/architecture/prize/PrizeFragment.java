package cn.soldalix.architecture.prize;


import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Publishes a prize (type 1141) to the group.
 */
@FragmentName("PrizeFragment")
public class PrizeFragment extends PublishMessageFragment {

    @Override
    protected int getTitleResId() {
        return R.string.prize_title;
    }

    /**
     * The type from the intent, or 1141 when it carries none.
     */
    @Override
    protected String getMessageType() {
        String type = super.getMessageType();
        return type != null ? type : "1141";
    }
}
