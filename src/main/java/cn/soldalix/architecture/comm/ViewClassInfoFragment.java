/*
 * Shows the class groups under a parent, using group type "2" and the shared base list behaviour.
 * loadData first tries the cache and, on a hit, shows it through handleGroupResponse.
 */
package cn.soldalix.architecture.comm;

import android.support.annotation.NonNull;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("ViewClassInfoFragment")
public class ViewClassInfoFragment extends BaseViewInfoFragment {

    @Override
    protected void loadData() {
        super.loadData();
        // The cache key combines the parent id, the type "2" and 334, so it differs from the other
        // types' entries.
        GroupResp r = getCacheByKeys(GroupResp.class, mParentId, getGroupType(),
                String.valueOf(334));
        if (r != null) {
            handleGroupResponse(r);
        }
    }

    @NonNull
    @Override
    protected String getGroupType() {
        return "2";
    }

    @Override
    public int getTitleResId() {
        return R.string.classroom;
    }

}
