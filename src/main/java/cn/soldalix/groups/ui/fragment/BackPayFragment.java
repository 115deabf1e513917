package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A back-pay plan of a client group.
 * PublishMessage.newFragment opens it for message type 1098; the group, text and media come from
 * the arguments as for every publish screen, and the message is sent to the group under the given
 * message_type.
 */
@FragmentName("BackPayFragment")
public class BackPayFragment extends PublishMessageFragment {

    @Override
    protected int getTitleResId() {
        return R.string.publish_back_pay_plan_title;
    }
}
