/*
 * Edits a class's permission flags as check boxes and returns the edited class as JSON. onCreate
 * parses the incoming JSON, and onViewCreated sets one box per flag from it. The right title
 * button writes every box back into the same GroupInfo before finishing with it as the result.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

/**
 * Sets the permissions of a class that is being created. The class comes as GroupInfo JSON in
 * "text"; confirming returns it, with each box's state, as JSON in "text". A box is checked when
 * its value is enabled (1); the column box is checked for view type "3" or "4", and gives "3"
 * when checked and "1" when not.
 */
@FragmentName("ClassTreeCreateClassPermissionFragment")
public class ClassTreeCreateClassPermissionFragment extends BaseFragment {

    /**
     * Never null after onCreate: missing arguments, or a parse that yields null, give an empty
     * GroupInfo.
     */
    private GroupInfo groupInfo;

    public static Intent newIntent(Context context, String groupInfoJson) {
        Intent intent = BaseFragment.createIntent(context, ClassTreeCreateClassPermissionFragment.class);
        intent.putExtra("text", groupInfoJson);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.class_tree_create_class_permission;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        groupInfo = args == null ? null : GroupInfo.parseJson(args.getString("text"));
        if (groupInfo == null) {
            groupInfo = new GroupInfo();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.class_tree_create_permission_setting);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        String viewType = groupInfo.getViewType();
        // Round trip: view type "4" checks the box and comes back as "3"; "2" leaves it unchecked
        // and comes back as "1".
        box(R.id.perm_view_type).setChecked("3".equals(viewType) || "4".equals(viewType));
        box(R.id.perm_new).setChecked(isEnabled(groupInfo.getIsNew()));
        box(R.id.perm_review).setChecked(isEnabled(groupInfo.getIsReview()));
        box(R.id.perm_invite).setChecked(isEnabled(groupInfo.getIsInvite()));
        box(R.id.perm_address_list).setChecked(isEnabled(groupInfo.getIsAddressList()));
        box(R.id.perm_audit).setChecked(isEnabled(groupInfo.getIsAudit()));
        box(R.id.perm_modify_nickname).setChecked(isEnabled(groupInfo.getIsModifyNickname()));
        box(R.id.perm_withdraw).setChecked(isEnabled(groupInfo.getIsWithdraw()));
    }

    private CheckBox box(int id) {
        // Works only while the fragment's view exists, that is from onViewCreated until the view
        // is destroyed.
        return (CheckBox) getView().findViewById(id);
    }

    private static boolean isEnabled(Integer value) {
        // The constant is on the left, so a null flag counts as not enabled instead of throwing.
        return Constants.EnableState.enabled.equals(value);
    }

    private Integer state(int id) {
        // Maps a box back to the enabled or disabled constant, the inverse of isEnabled for those
        // two values.
        return box(id).isChecked() ? Constants.EnableState.enabled : Constants.EnableState.disabled;
    }

    @Override
    protected void onRightImageButtonClick(View view, int id) {
        // Every flag is overwritten from its box, so a flag that came in null leaves as either
        // enabled or disabled.
        groupInfo.setViewType(box(R.id.perm_view_type).isChecked() ? "3" : "1");
        groupInfo.setIsNew(state(R.id.perm_new));
        groupInfo.setIsReview(state(R.id.perm_review));
        groupInfo.setIsInvite(state(R.id.perm_invite));
        groupInfo.setIsAddressList(state(R.id.perm_address_list));
        groupInfo.setIsAudit(state(R.id.perm_audit));
        groupInfo.setIsModifyNickname(state(R.id.perm_modify_nickname));
        groupInfo.setIsWithdraw(state(R.id.perm_withdraw));
        Intent intent = new Intent();
        intent.putExtra("text", groupInfo.toJsonString());
        // The result carries the whole GroupInfo, including fields this screen does not show,
        // under the same text key it came in with.
        finishWithResult(intent);
    }
}
