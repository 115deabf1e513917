package cn.soldalix.oem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.ui.fragment.SelectColumnFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;

/**
 * 校内栏目
 * <p>
 * The columns of a school, opened from the group's menu: the column list in browse mode, where a
 * tap searches the column's messages.
 */
@FragmentName("ViewSchoolColumnFragment")
public class ViewSchoolColumnFragment extends SelectColumnFragment {

    public static Intent createIntent(Context context, String groupNumber, String groupId, String groupName, String groupType) {
        return NormalActivityUtil.createFragmentIntent(context, ViewSchoolColumnFragment.class,
                columnArgs(groupNumber, groupId, groupName, groupType));
    }

    static Bundle columnArgs(String groupNumber, String groupId, String groupName, String groupType) {
        Bundle args = new Bundle();
        args.putString("group_number", groupNumber);
        args.putString("group_id", groupId);
        args.putString("group_name", groupName);
        args.putString("group_type", groupType);
        args.putBoolean("select", false);
        return args;
    }
}
