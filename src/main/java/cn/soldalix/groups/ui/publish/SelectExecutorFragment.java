package cn.soldalix.groups.ui.publish;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.fragment.SelectGroupMembersFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the executors of a work among the group's members, several at a time; the current
 * executors start selected. The chosen members come back as JSON in the "text" extra
 * (SelectGroupMembersFragment.finishSelection).
 */
@FragmentName("SelectExecutorFragment")
public class SelectExecutorFragment extends SelectGroupMembersFragment {

    public static Intent newIntent(Context context, String groupId, String groupName, String groupNumber,
                                   List<GroupRelationInfo> members) {
        ArrayList<String> selectedIds = new ArrayList<>();
        if (members != null) {
            for (GroupRelationInfo member : members) {
                if (!StringUtils.isEmpty(member.getUserId())) {
                    selectedIds.add(member.getUserId());
                }
            }
        }
        return NormalActivityUtil.createFragmentIntent(context, SelectExecutorFragment.class)
                .putExtra("group_id", groupId)
                .putExtra("group_name", groupName)
                .putExtra("group_number", groupNumber)
                .putExtra("multi_select", true)
                .putStringArrayListExtra("selected_ids_in", selectedIds);
    }
}
