/*
 * Contact list built on the shared user-select base. Tapping a member first runs the base
 * handling, then opens that member's info screen using getUserId2(), the option's targetId and the
 * member's name.
 */
package cn.soldalix.groups.ui.userselect.fragment;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.userselect.base.BaseUserSelectFragment;
import cn.soldalix.groups.ui.userselect.base.UserSelectFragment;
import cn.soldalix.groups.ui.userselect.util.UserSelectOption;
import cn.soldalix.groups.utils.FragmentName;

/**
 * 联系人列表
 */
@FragmentName("UserListFragment")
public class UserListFragment extends UserSelectFragment {

    public static Intent newIntent(Context context, UserSelectOption option) {
        return UserSelectOption.newIntent(context, option, UserListFragment.class);
    }

    @Override
    public void onBindItem(GroupRelationInfo o, BaseUserSelectFragment f
            , int position) {
        // The base handling runs before the info screen is started.
        super.onBindItem(o, f, position);

        startActivity(NormalActivity.createUserInfoIntent(getActivity(), o.getUserId2(),
                getOption().targetId, o.getUserName(), false));

    }
}
