/*
 * Shows, read-only in the shared device form, the name of the screen app it was opened for, with a
 * fixed hint string in the info text. createIntent only builds the intent, with the app in a
 * Bundle under "data"; the caller must start it. No request is made and nothing is returned.
 */
package cn.soldalix.hardware.terminal.vscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.VScreenCategorySetsResp;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ViewUtil;

import com.soldalix.SimpleAutowire;

/**
 * 人员状态排序
 * <p>
 * Opened from the settings of the screen's person-status app (type 9017): shows the app whose
 * people are ordered by their status on the screen.
 */
@FragmentName("PersonStatusSortFragment")
public class PersonStatusSortFragment extends BaseFragment {

    @SimpleAutowire("data")
    private VScreenCategorySetsResp.SchoolScreenApp mSchoolScreenApp;

    public static Intent createIntent(Context context, VScreenCategorySetsResp.SchoolScreenApp app) {
        Intent intent = BaseFragment.createIntent(context, PersonStatusSortFragment.class);
        Bundle extras = new Bundle();
        AutowireUtils.putValueToBundle(extras, app, "data");
        intent.putExtras(extras);
        return intent;
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_hw_device_form;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.person_status_sort);
        EditText nameEdit = (EditText) view.findViewById(R.id.device_name_edit_text);
        // The name cannot be edited here, and the serial field is hidden: only the app's name is
        // shown.
        nameEdit.setEnabled(false);
        ViewUtil.hideView(view.findViewById(R.id.serial_num_edit_text));
        // With no app the name stays empty, but the hint is still set below.
        if (mSchoolScreenApp != null) {
            nameEdit.setText(StringUtils.nullToEmpty(mSchoolScreenApp.getAppName()));
        }
        ((TextView) view.findViewById(R.id.device_info_text)).setText(R.string.hw_person_status_sort_hint);
    }
}
