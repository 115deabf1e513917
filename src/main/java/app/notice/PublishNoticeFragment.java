package app.notice;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;

/**
 * The school notice publisher (cn.soldalix.groups.ui.fragment.PublishNoticeFragment) opened from
 * the group's publish menu for type 1142. "for_edit" tells a notice being edited from a new one.
 */
@FragmentName("AppPublishNoticeFragment")
public class PublishNoticeFragment extends cn.soldalix.groups.ui.fragment.PublishNoticeFragment {

    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupName,
                                   String groupType, boolean forEdit) {
        Intent intent = NormalActivity.createIntent(context, PublishNoticeFragment.class);
        NormalActivity.putGroupInfo(intent, groupId, groupNumber, groupName, groupType);
        return intent.putExtra("message_type", "1142").putExtra("for_edit", forEdit);
    }
}
