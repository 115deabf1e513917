package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The "other groups" picker of an edu manager (AddMembersFragment, when the edu-manager setting is
 * on): the groups of the target's school, that is the groups under the target's parent, rather
 * than the manager's own groups.
 */
@FragmentName("EduSelectOtherFragment")
public class EduSelectOtherFragment extends OtherGroupMembersFragment {

    public static Intent newIntent(Context context, String groupNumber, String groupName, ArrayList<String> filterIds) {
        return newIntent(context, EduSelectOtherFragment.class, groupNumber, groupName, filterIds);
    }

    @Override
    protected List<ContentQueries.GroupInfo2> loadGroups() {
        String parentId = ContentQueries.GroupInfo2.queryPIdByNumber(getActivity(), ContentUris2.GroupUris.CONTENT_URI,
                groupNumber, getCurrentUserId());
        List<ContentQueries.GroupInfo2> list = new ArrayList<>();
        for (ContentQueries.GroupInfo2 g : super.loadGroups()) {
            if (!StringUtils.isEmpty(parentId) && parentId.equals(g.getParentId())) {
                list.add(g);
            }
        }
        return list;
    }
}
