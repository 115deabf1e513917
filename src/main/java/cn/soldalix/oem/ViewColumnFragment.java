/*
 * Builds the same arguments as the school column page (group fields, select false) and changes
 * only how the categories are loaded. The rest of the list comes from SelectColumnFragment.
 */
package cn.soldalix.oem;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.fragment.SelectColumnFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.NormalActivityUtil;

/**
 * 栏目
 * <p>
 * The columns of a group that is not a school: the column categories of the group (request
 * 1285), in browse mode.
 */
@FragmentName("ViewColumnFragment")
public class ViewColumnFragment extends SelectColumnFragment {

    /**
     * Reuses columnArgs, so both column pages read the same argument keys.
     */
    public static Intent createIntent(Context context, String groupNumber, String groupId, String groupName, String groupType) {
        return NormalActivityUtil.createFragmentIntent(context, ViewColumnFragment.class,
                ViewSchoolColumnFragment.columnArgs(groupNumber, groupId, groupName, groupType));
    }

    @Override
    protected void loadCategories(String groupNumber) {
        // Loading shows before the query. The categories are picked by the current user and the
        // group number, with 0L and true passed as they stand.
        showLoadingData();
        new CategoryRequest(getActivity().getApplicationContext())
                .querySchoolColumnCategory(getCurrentUserId(), 0L, groupNumber, true, new WeakRefResponseListener(this));
    }
}
