package cn.soldalix.architecture.classmedal;


import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Publishes class medals (types 1144 and 114401) to the group.
 */
@FragmentName("ClassMedalSelectGroupFragment")
public class ClassMedalSelectGroupFragment extends PublishMessageFragment {

    @Override
    protected int getTitleResId() {
        return R.string.class_medal_title;
    }

    /**
     * The type from the intent, or 1144 when it carries none.
     */
    @Override
    protected String getMessageType() {
        String type = super.getMessageType();
        return type != null ? type : "1144";
    }
}
