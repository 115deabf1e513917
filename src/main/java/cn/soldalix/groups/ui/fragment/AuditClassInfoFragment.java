/*
 * Audit step built on BaseGroupInfoFragment. When the base class reports a selected group, a
 * two-option dialog opens. The chosen option is sent as an audit of that group under the parent
 * group given in the arguments. A successful reply (request id 290) sends a local AUDIT_SUCCESS
 * broadcast and finishes with a result, while every other request id goes to the base class.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import cn.soldalix.groups.R;
import cn.soldalix.groups.extend.school.ui.applyjoin.BaseGroupInfoFragment;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;
import java.util.List;

@FragmentName("AuditClassInfoFragment")
public class AuditClassInfoFragment extends BaseGroupInfoFragment implements OptionsDialog.OnItemSelectedListener {

	/**
	 * From the "parent_group_number" argument; submitAudit needs it to parse as a long.
	 */
	private String parentGroupNumber;
	private OptionsDialog picker;
	/**
	 * Group the dialog acts on. It is replaced on every selection, even while the dialog is
	 * already open, so the choice applies to the latest group.
	 */
	private GroupInfo mSelectedGroup;

	@Override
	protected int getTitleResId() {
		return R.string.audit_text;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.audit_class_info;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		parentGroupNumber = args.getString("parent_group_number");
	}

	@Override
	protected void handleResponse(Response response) {
		// Replies that arrive after the fragment has been detached are dropped before any context
		// or view is used.
		if (!isAdded()) {
			return;
		}

		final int requestId = response.getRequestInfo().getRequestId();
		switch (requestId) {
			case 290: {
				dismissLoading();
				BaseResp2 resp = (BaseResp2) response.getData();
				if (resp != null && resp.getCode() == 1) {
					Intent intent = new Intent();
					intent.setAction("cn.soldalix.school.action.AUDIT_SUCCESS");
					LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(intent);
					finishWithResult(new Intent());
				} else {
					UIAction.showResponseMessage(this, getActivity(), response, 0);
				}
				break;
			}
			default:
				super.handleResponse(response);
		}
	}

	@Override
	protected void onGroupSelected(GroupInfo group) {
		showAuditDialog(group);
	}

	private void showAuditDialog(GroupInfo group) {
		mSelectedGroup = group;
		if (picker != null && picker.isShowing()) {
			return;
		}

		if (picker == null) {
			picker = new OptionsDialog(getActivity());
			picker.setOnItemSelectedListener(this);
		}
		// Items are recycled and re-added on each opening, so the dialog holds exactly the two
		// options with ids 0 and 1.
		picker.recycleItems();

		picker.addItem(0, R.string.audit_pass);
		picker.addItem(1, R.string.audit_ignore);

		picker.show();
	}

	@Override
	public void onDestroyView() {
		// Dropping the dialog here makes the next view build a fresh one tied to its own activity.
		super.onDestroyView();
		if (picker != null) {
			picker.clearItems();
			picker = null;
		}
	}

	@Override
	public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem option) {
		// Option 0 sends audit state "2" and option 1 sends "3"; other dialogs and ids are
		// ignored.
		if (dialog == picker) {
			final int id = option.getId();
			switch (id) {
				case 0: {
					submitAudit("2");
					break;
				}
				case 1: {
					submitAudit("3");
					break;
				}
			}
		}
	}

	/**
	 * Returns quietly without a selected group or parent number. Long.parseLong throws
	 * NumberFormatException if the parent number is not numeric. The request body is a GroupResp
	 * holding one GroupInfo with the group id, parent id and state.
	 */
	private void submitAudit(String auditState) {
		if (mSelectedGroup == null) {
			return;
		}
		if (StringUtils.isEmpty(parentGroupNumber)) {
			return;
		}
		GroupInfo groupInfo = new GroupInfo();
		groupInfo.setGroupIdFromText(mSelectedGroup.getGroupId());
		groupInfo.setParentId(Long.parseLong(parentGroupNumber));
		groupInfo.setIdentify(auditState);
		List<GroupInfo> groupInfos = new ArrayList<GroupInfo>();
		groupInfos.add(groupInfo);
		GroupResp groupResp = new GroupResp();
		groupResp.setGroups(groupInfos);

		initHandler();
		showLoadingRes(R.string.submitting_data, false);
		GroupManager groupManager = new GroupManager(getActivity());
		groupManager.auditGroups(groupResp, getCurrentUserId(), new WeakRefResponseListener(this));
	}
}
