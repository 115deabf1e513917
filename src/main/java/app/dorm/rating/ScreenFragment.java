package app.dorm.rating;


import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Publishes a dormitory rating to the school's screens (type 128501).
 */
@FragmentName("ScreenFragment")
public class ScreenFragment extends PublishMessageFragment {

    @Override
    protected int getTitleResId() {
        return R.string.dorm_rating_screen_title;
    }

    /**
     * The type from the intent, or 128501 when it carries none.
     */
    @Override
    protected String getMessageType() {
        String type = super.getMessageType();
        return type != null ? type : "128501";
    }
}
