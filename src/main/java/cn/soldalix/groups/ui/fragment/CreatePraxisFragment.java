/*
 * Uses the list screen only to show a login prompt under the new-praxis title: the list gets no
 * adapter, and its empty view carries one of two messages, chosen by AppConfig.version.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.Versions;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("CreatePraxisFragment")
public class CreatePraxisFragment extends BaseListFragment implements View.OnClickListener {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        bundle.getString("category_id");
        bundle.getString("category_name");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With the adapter removed, the empty view set next is the only content shown;
        // Versions.DEFAULT picks the first message and any other version the second.
        rootView.setAdapter(null);
        UIAction.setListEmptyView(rootView, getActivity(), AppConfig.version == Versions.DEFAULT ?
                R.string.praxis_please_login_v_qi : R.string.praxis_please_login_web, null);
    }

    @Override
    protected int getTitleRes() {
        return R.string.praxis_new_title;
    }
}
