/*
 * Reuses SearchMessageFragment's search unchanged, except that initViews does nothing, so no extra
 * views are set up; onActivityCreated only delegates.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;

import cn.soldalix.groups.utils.FragmentName;

/**
 * 园长信箱搜索
 */
@FragmentName("SearchPrincipalMailBoxFragment")
public class PrincipalMailboxSearchFragment extends SearchMessageFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initViews() {
        // 不需要额外的视图初始化
    }
}
