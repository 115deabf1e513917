/*
 * Lists the settings entries of an app in a group and opens the page for a tapped entry. newIntent
 * puts the group info, app type, title and manager flag into extras, and onCreate and
 * onViewCreated read them. Each row is a string resource id that serves as its label in bindItem
 * and as its key in onItemClick. The default-handler row is always shown; the exam grade row and
 * the managers row depend on the group type, the app type and the manager flag.
 */
package cn.soldalix.architecture.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.approval.ApprovalDefaultHandlerFragment;
import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.FragmentName;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of an app in a group: its default handlers, a school exam's grade settings (as the app
 * summary page opens them, SummaryFragment.onClick), and for managers its managers.
 */
@FragmentName("SettingEntryFragment")
public class SettingEntryFragment extends WithKVRecycleViewFragment<Integer> {

    /**
     * Copied from the arguments in onCreate and passed on to the page each entry opens.
     */
    private String groupName;
    private String groupNumber;
    private String groupId;
    private String groupType;
    private String appType;

    public static Intent newIntent(Context context, String groupName, String groupNumber, String groupId,
                                   String groupType, String appType, String title, String forward, boolean manager) {
        Intent intent = NormalActivity.createIntent(context, SettingEntryFragment.class);
        // The group fields go in through putGroupInfo, and onCreate expects them under
        // "group_name", "group_number", "group_id" and "group_type".
        NormalActivity.putGroupInfo(intent, groupId, groupNumber, groupName, groupType);
        return intent.putExtra("message_type", appType)
                .putExtra("title", title)
                .putExtra("forward", forward)
                .putExtra("is_manager", manager);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            groupName = args.getString("group_name");
            groupNumber = args.getString("group_number");
            groupId = args.getString("group_id");
            groupType = args.getString("group_type");
            appType = args.getString("message_type");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Without a "title" extra, the standard summary-settings title is shown.
        String title = args != null ? args.getString("title") : null;
        if (title != null) {
            setTitle(title);
        } else {
            showTitle(R.string.summary_setting);
        }
        List<Integer> rows = new ArrayList<>();
        rows.add(R.string.approval_default_handler_title);
        // The exam grade row appears only for group type "5" together with app type "1123".
        if ("5".equals(groupType) && "1123".equals(appType)) {
            rows.add(R.string.exam_score_grade_set);
        }
        // The managers row appears only when newIntent was given manager = true.
        if (args != null && args.getBoolean("is_manager")) {
            rows.add(R.string.app_managers_title);
        }
        // The list's order follows the order of the adds: default handler first, then grade, then
        // managers.
        adapter.setNewData(rows);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, Integer item) {
        super.bindItem(holder, item);
        // A row's label is simply the string its resource id names.
        holder.setText(R.id.key, getString(item));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Integer row = (Integer) adapter.getItem(position);
        if (row == null) {
            return;
        }
        Intent intent;
        // The Integer row is unboxed and compared with the resource ids. Any row that is neither
        // the managers row nor the grade row opens the default handler page.
        if (row == R.string.app_managers_title) {
            intent = NormalActivity.createAppManagerIntent(getActivity(), groupName, groupNumber, groupName, groupType,
                    groupName, appType);
        } else if (row == R.string.exam_score_grade_set) {
            intent = NormalActivity.createExamGradeSetIntent(getActivity(), groupNumber, appType);
        } else {
            // The default handler page gets the group id, group name and app type as extras on top
            // of the type and number that the helper sets.
            intent = NormalActivity.createFragmentIntent(getActivity(), groupType, groupNumber,
                    ApprovalDefaultHandlerFragment.class);
            intent.putExtra("group_id", groupId);
            intent.putExtra("group_name", groupName);
            intent.putExtra("message_type", appType);
        }
        startActivity(intent);
    }
}
