package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Sign-in: the publish screen of message type 1173, opened by PublishMessage.newFragment. The group,
 * text and media come from the arguments as for every publish screen; the message is sent to the
 * group under the given message_type.
 */
@FragmentName("SignInFragment")
public class SignInFragment extends PublishMessageFragment {

    @Override
    protected int getTitleResId() {
        return R.string.publish_sign_in_title;
    }
}
