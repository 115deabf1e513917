/*
 * Shows the static layout app_setting_empty_hint under the app_rule_title title: getRootLayoutId
 * gives the base class its layout, and onViewCreated only sets the title after the base setup has
 * run.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("AppSettingEmptyHintFragment")
public class AppSettingEmptyHintFragment extends BaseFragment {
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.app_rule_title);
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.app_setting_empty_hint;
    }
}
