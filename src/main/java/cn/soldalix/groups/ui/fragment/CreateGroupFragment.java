/*
 * Collects a name and an optional description, sends them as a GroupInfo through GroupManager, and
 * finishes with the created group. Subclasses change the title and the type string through
 * getTitleResId and getNewGroupType. groupType, read in onCreate, is the default source of that
 * type.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * Creates a group (CreateGroup with no or an unknown "group_type"): its name and description,
 * sent with GroupManager.addGroup (request 256) under the type that CreateGroup was opened with.
 * The new group goes back to the caller as JSON ("json_string").
 */
@FragmentName("CreateGroupFragment")
public class CreateGroupFragment extends BaseFragment {

    /**
     * Passed to addGroup and matched in handleResponse, so the two sides stay tied to the same id.
     */
    private static final int REQUEST_ADD_GROUP = 256;

    /** CreateGroup's "group_type": the type of the new group. */
    protected int groupType;

    private EditText nameEdit;
    private EditText descEdit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments or no group_type the type is 0, which is sent as "0".
        groupType = args != null ? args.getInt("group_type", 0) : 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.create_group;
    }

    /** The screen's title; subclasses name their kind of group. */
    protected int getTitleResId() {
        return R.string.create_group_title;
    }

    /** The type that the new group is sent with. */
    protected String getNewGroupType() {
        // For example, a groupType of 5 is sent as "5". A subclass may override this and ignore
        // groupType.
        return String.valueOf(groupType);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, getTitleResId());
        UIAction.setRightTextButton(view, R.string.ok, this);
        nameEdit = (EditText) view.findViewById(R.id.group_name);
        descEdit = (EditText) view.findViewById(R.id.group_desc);
    }

    @Override
    protected void onRightButtonClick(View view, int id) {
        // Trimming first means a name of only spaces counts as empty, so it stops at the toast and
        // sends no request.
        String name = nameEdit.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            showToastText(R.string.create_group_name_empty);
            return;
        }
        GroupInfo info = new GroupInfo();
        info.setName(name);
        info.setType(getNewGroupType());
        String desc = descEdit.getText().toString().trim();
        // An empty description is left unset rather than sent as an empty string.
        if (!StringUtils.isEmpty(desc)) {
            info.setDescription(desc);
        }
        showLoadingRes(R.string.submitting_data, false);
        initHandler();
        new GroupManager(getAppContext()).addGroup(REQUEST_ADD_GROUP, info, getCurrentUserId(),
                new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        // Other request ids go to the base class.
        if (response.getRequestInfo().getRequestId() != REQUEST_ADD_GROUP) {
            super.handleResponse(response);
            return;
        }
        dismissLoading();
        BaseResp2 resp = (BaseResp2) response.getData();
        // On failure the message is shown and the screen stays open with what was entered.
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        Intent result = new Intent();
        // Only a GroupResp carrying a group adds json_string. A plain BaseResp2 with code 1 still
        // finishes with success, just without that extra.
        if (resp instanceof GroupResp && ((GroupResp) resp).getGroup() != null) {
            result.putExtra("json_string", ((GroupResp) resp).getGroup().toJsonString());
        }
        finishWithResult(result);
    }
}
