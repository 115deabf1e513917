/*
 * Shows the department groups under a parent, using group type "1" on top of the shared base list
 * behaviour. A cached response, when present, is shown at once through handleGroupResponse.
 */
package cn.soldalix.architecture.comm;

import android.support.annotation.NonNull;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.utils.FragmentName;

/**
 * 查看群组列表
 */
@FragmentName("ViewGroupInfoListFragment")
public class ViewGroupInfoListFragment extends BaseViewInfoFragment {

    @Override
    protected void loadData() {
        super.loadData();
        // Same key scheme as the other info lists, but with type "1", so each type has its own
        // cache entry.
        GroupResp r = getCacheByKeys(GroupResp.class, mParentId, getGroupType(),
                String.valueOf(334));
        if (r != null) {
            handleGroupResponse(r);
        }
    }

    @NonNull
    @Override
    protected String getGroupType() {
        return "1";
    }

    @Override
    public int getTitleResId() {
        return R.string.group_department_title;
    }
}
