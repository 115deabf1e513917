package app.core.module.form;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.ViewMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A form message (the message of a form app): its detail, as ViewMessageFragment shows messages.
 */
@FragmentName("MessageFormFragment")
public class MessageFormFragment extends ViewMessageFragment {

    public static Intent newIntent(Context context, String msgId, String groupNumber, String type) {
        return NormalActivity.createIntent(context, MessageFormFragment.class)
                .putExtra("msg_id", msgId)
                .putExtra("group_id", groupNumber)
                .putExtra("message_type", type);
    }
}
