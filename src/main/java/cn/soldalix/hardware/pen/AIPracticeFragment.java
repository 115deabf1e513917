package cn.soldalix.hardware.pen;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.ViewMessageFragment;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A pen practice message: its detail, as ViewMessageFragment shows messages. The arguments go in
 * under AIPracticeFragment's key list; the detail reads the group number under "group_id".
 */
@FragmentName("AIPracticeFragment")
public class AIPracticeFragment extends ViewMessageFragment {

    public static void start(Context context, String msgId, String content, String groupNumber, String groupType,
                             String groupId, String groupName) {
        Intent intent = NormalActivity.createIntent(context, AIPracticeFragment.class);
        AutowireUtils.injectIntentExtras(intent, AIPracticeFragment.class, msgId, content, groupNumber, groupType,
                groupName, groupNumber);
        context.startActivity(intent);
    }
}
