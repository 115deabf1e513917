/*
 * Shows the school groups under a parent, using group type "5" on top of the shared base list
 * behaviour, with a cache hit shown at once. When its view is destroyed it resets the shared
 * education state held by UserInfo.
 */
package cn.soldalix.architecture.comm;

import android.support.annotation.NonNull;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("ViewSchoolInfoFragment")
public class ViewSchoolInfoFragment extends BaseViewInfoFragment {

    @Override
    protected void loadData() {
        super.loadData();
        // Same key scheme as the other info lists, but with type "5".
        GroupResp r = getCacheByKeys(GroupResp.class, mParentId, getGroupType(),
                String.valueOf(334));
        if (r != null) {
            handleGroupResponse(r);
        }
    }

    @NonNull
    @Override
    protected String getGroupType() {
        return "5";
    }

    @Override
    public int getTitleResId() {
        return R.string.school;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super.onDestroyView on every view teardown, so the shared education state
        // does not carry over to later screens.
        UserInfo.getInstance().resetEducation();
    }
}
