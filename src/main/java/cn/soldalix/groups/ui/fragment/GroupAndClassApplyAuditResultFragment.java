/*
 * Displays an audit result message, with the group name as the subtitle and the result text in one
 * TextView.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.soldalix.SimpleAutowire;

@FragmentName("GroupAndClassApplyAuditResultFragment")
public class GroupAndClassApplyAuditResultFragment extends BaseFragment {

    /**
     * Filled from the group_name extra by the autowire annotation; shown as the subtitle.
     */
    @SimpleAutowire(value = "group_name")
    public String mGroupName;

    /**
     * The result text; a null value is displayed as empty text.
     */
    @SimpleAutowire(value = "text")
    public String mText;

    private TextView auditResultView;

    /**
     * Packs the given values into the intent extras for this fragment class through AutowireUtils.
     */
    public static Intent newIntent(Context context, String group_name, String class_name, String text) {
        Intent intent = BaseFragment.createIntent(context, GroupAndClassApplyAuditResultFragment.class);
        AutowireUtils.injectIntentExtras(intent, GroupAndClassApplyAuditResultFragment.class, group_name, class_name, text);
        return intent;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setTitleText(this, R.string.notify_list_title);
        UIAction.setSubTitleText(this, mGroupName);

        // The result view comes from the check_result_fragment layout.
        auditResultView = (TextView) findViewByIdSafe(R.id.audit_result);
        auditResultView.setText(StringUtils.nullToEmpty(mText));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.check_result_fragment;
    }

}
