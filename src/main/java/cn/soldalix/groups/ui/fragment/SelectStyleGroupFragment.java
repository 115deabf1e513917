package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;

/**
 * Picks the member a style message (type 1163 in group type "5", PublishStyleFragment) is about:
 * the member picker of the group, answering with the picked member as "text".
 */
@FragmentName("SelectStyleGroupFragment")
public class SelectStyleGroupFragment extends SelectGroupMembersFragment {

    public static Intent newIntent(Context context, String groupNumber, String roleType) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, SelectStyleGroupFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("role_type", roleType);
        return intent;
    }
}
