/*
 * Edits one teacher leave rule: its day upper limit and its approvers, grouped into numbered
 * levels. An existing rule arrives with UPPER_LIMIT, and only then does getParams return
 * parameters, so the base class queries the rule's current approvers. A new rule starts from a
 * single empty level instead. setApproveData and onSelectionChanged keep one empty level at the
 * end for adding another approval step. Confirming collects the selected members, each tagged with
 * the typed day count, and submits them. Responses 9742 and 9744 close the screen with a result.
 */
package app.groups.leave;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupRuleInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.SelectManagerGroup;
import cn.soldalix.groups.ui.view.SelectManagerGroup.GroupItem;
import cn.soldalix.groups.ui.view.SelectManagerView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FragmentName("LeaveRuleDetailFragment")
public class LeaveRuleDetailFragment extends ApproveSettingBaseFragment {

    /**
     * Stays null for a new rule. getParams, the delete button and the prefilled day input all
     * depend on it being set.
     */
    public Integer upperLimit;
    private EditText dayInput;

    public static Intent newIntent(Context context, String groupNumber, String groupName, String groupId) {
        return newIntent(context, null, groupNumber, groupName, groupId);
    }

    @Override
    protected void onMemberAdded(GroupRelationInfo member) {
        super.onMemberAdded(member);
        // Each added member takes the day input's current text as its rule. The remaining lines
        // clear its profile fields and tag it with flag "1" and type "to".
        member.rule = dayInput.getText().toString();
        member.id = null;
        member.sex = null;
        member.isStay = null;
        member.isHeadteacher = null;
        member.mobile = null;
        member.setFlag("1");
        member.setType("to");
    }

    @Override
    Map<String, String> getParams() {
        Map<String, String> params = null;
        // Without an upper limit the map stays null, which makes the base class skip the approver
        // query and show one empty level.
        if (upperLimit != null) {
            params = new HashMap<>(1);
            params.put("rule", String.valueOf(upperLimit));
        }
        return params;
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 9742:
            case 9744:
                // Both ids end the screen with a result. GroupLeaveSettingFragment reloads its
                // tiers when that result comes back for request code 1.
                finishWithResult(new Intent());
                break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    protected void onRightImageButtonClick(View view, int select) {
        // The day input must be non-empty before members are collected, so submitted members never
        // carry an empty rule from an empty input.
        if (!StringUtils.isNotEmpty(dayInput.getText().toString())) {
            showToastRes(R.string.upper_limit_day_emty_hint);
        } else {
            collectSelectedMembers(view, select);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.del_btn:
                GroupRuleInfo info = new GroupRuleInfo();
                // The rule is identified by its upper limit and the group number. This button
                // exists only when upperLimit is above 1, so it is non-null here.
                info.rule = String.valueOf(upperLimit);
                info.groupId = groupNumber;
                showProgress(R.string.submitting_data);
                approveLoader.deleteLeaveApproveRule(info, new WeakRefResponseListener(this));
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        int data = args.getInt("UPPER_LIMIT", -1);// 由于可以为空 ，所以用-1代表空
        if (data != -1) {
            upperLimit = data;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View headView = approveList.addHeader(R.layout.pref_item_edit_text);
        TextView key = headView.findViewById(R.id.key);
        key.setText(R.string.upper_limit_day);

        dayInput = headView.findViewById(R.id.value);
        dayInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        dayInput.setHint(R.string.hint_should);

        // A new rule shows an empty input with the required hint, and no delete button.
        if (upperLimit != null) {
            dayInput.setText(String.valueOf(upperLimit));
            // 上限大于1时才显示删除按钮
            if (upperLimit > 1) {
                View footView = approveList.addFooter(R.layout.leave_rule_detail_footer_view);
                View delView = footView.findViewById(R.id.del_btn);
                delView.setOnClickListener(this);
            }
        }
        showTitle(R.string.edit_teacher_leave_rule);
    }

    public static Intent newIntent(Context context, Integer upperLimit, String groupNumber, String groupName, String groupId) {
        Intent intent = BaseFragment.createIntent(context, LeaveRuleDetailFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_id", groupId);
        if (upperLimit != null) {
            intent.putExtra("UPPER_LIMIT", upperLimit);
        }
        return intent;
    }

    @Override
    protected boolean isResponseEnabled() {
        return true;
    }

    @Override
    protected void onSelectionChanged(SelectManagerView approveView) {
        super.onSelectionChanged(approveView);
        int tag = (int) approveView.getTag();
        int approveSize = selectedItems.size();
        // 如果是倒数第二个 那么需要添加一个
        if (tag == approveSize - 1) {
            int index = approveSize + 1;
            selectedItems.add(new SelectManagerGroup.GroupItem(index, getString(R.string.leave_rule_approve_index_fmt, index)));
        }
        approveList.refresh();
    }

    @Override
    public void setApproveData(List<GroupItem> data) {
        if (data != null) {
            // The base class passes selectedItems itself, so the size is read before the add.
            // Levels 1 to 3 from the server gain an empty level 4, and the default level 1 gains a
            // level 2.
            int index = data.size() + 1;
            selectedItems.add(new SelectManagerGroup.GroupItem(index, getString(R.string.leave_rule_approve_index_fmt, index)));
        }
        super.setApproveData(data);
    }

    @Override
    public void onMembersCollected(List<GroupRelationInfo> members) {
        super.onMembersCollected(members);
        GroupRuleInfo info = new GroupRuleInfo();
        // All collected members are sent in one request. The 9742/9744 response then closes the
        // screen.
        info.teacherLeavePersons = members;
        approveLoader.addApprovePerson(info, new WeakRefResponseListener(this));
    }
}
