package cn.soldalix.architecture.place_reserve;


import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Publishes a place reservation (type 1212).
 */
@FragmentName("PlaceReserveFragment")
public class PlaceReserveFragment extends PublishMessageFragment {

    @Override
    protected int getTitleResId() {
        return R.string.place_reserve_title;
    }

    /**
     * The type from the intent, or 1212 when it carries none.
     */
    @Override
    protected String getMessageType() {
        String type = super.getMessageType();
        return type != null ? type : "1212";
    }
}
