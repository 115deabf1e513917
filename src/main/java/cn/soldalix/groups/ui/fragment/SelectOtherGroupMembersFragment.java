/*
 * Picks members from another group and adds them to the target group named by the
 * "to_group_number" argument. onCreate looks the target up in the local group content to learn its
 * type. finishSelection then branches: type "2" opens DirectAddPerson with contacts built from the
 * selection and waits for result 4107, while any other or unknown type posts the members through
 * GroupClassRequest and waits for response 2057. Both success paths send an ADD_PERSON local
 * broadcast with the target group number and finish with an empty result.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.classmanage.request.GroupClassRequest;
import cn.soldalix.groups.e.request.invite.UserProfile;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.LocalContactsManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.DirectAddPerson;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/**
 * 从其他群选择成员, 添加到目标群
 */
@FragmentName("SelectOtherGroupMembersFragment")
public class SelectOtherGroupMembersFragment extends SelectGroupMembersFragment {
    private String toGroupNumber;
    private String toGroupName;
    /**
     * Type of the target group from the local lookup in onCreate; it stays null when the group is
     * not found.
     */
    private String memberType;

    @Override
    protected void addFooterViews() {
        // The tip footer appears only when the target name is known; it is added as not
        // selectable, so tapping it does nothing.
        if (!StringUtils.isEmpty(toGroupName)) {
            View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_tip, getListView(), false);
            ((TextView) footerView.findViewById(R.id.tip)).setText(getString(R.string.add_member_existed_tip, toGroupName));
            getListView().addFooterView(footerView, null, false);
        }
    }

    @Override
    protected void addHeaderViews() {
        super.addHeaderViews();
    }

    @Override
    protected void finishSelection(ArrayList<GroupRelationInfo> selection, boolean isSelectAll) {
        if (selection == null || selection.isEmpty()) {
            return;
        }

        // Comparing from the literal side also sends a null memberType to the else branch.
        if ("2".equals(memberType)) {
            Intent intent = DirectAddPerson.newIntent(getActivity(), toGroupNumber, toGroupName, memberType);
            ArrayList<LocalContactsManager.ContactEntity> contacts = new ArrayList<>();
            for (GroupRelationInfo g : selection) {
                LocalContactsManager.ContactEntity c = new LocalContactsManager.ContactEntity();
                c.setDisplayName(g.getName());
                c.setPhoneNumber(g.getMobile());
                c.setExtraOne(g.getAvatar());
                c.setExtraTwo(g.getRelationId());
                c.setUserId(g.getUserId());
                // groupNumber is the inherited source-group field, not the target group.
                c.setExtraThree(groupNumber);
                c.setUserType(g.getUserType());
                contacts.add(c);
            }
            if (contacts.isEmpty()) {
                return;
            }
            // Contacts are passed with phone display turned off and flagged as coming from another
            // group.
            intent.putExtra("show_phone", false);
            DirectAddPerson.putContacts(intent, contacts);
            DirectAddPerson.putOtherGroup(intent, true);
            DirectAddPerson.putTitle(intent, getString(R.string.add_group_member_from_other_group));
            startActivityForResult(intent, 4107);
        } else {
            ArrayList<UserProfile> items = new ArrayList<>();
            for (GroupRelationInfo item : selection) {
                UserProfile up = new UserProfile();
                // Every profile points at the target group and keeps the member's role from the
                // source group.
                up.setGroupNumber(toGroupNumber);
                up.setUserId(item.getUserId());
                up.setRoleType(item.getRoleType());
                items.add(up);
            }
            initHandler();
            submitMembers(items);
        }
    }

    protected void submitMembers(ArrayList<UserProfile> items) {
        GroupClassRequest groupClassRequest = new GroupClassRequest(getActivity().getApplicationContext());
        groupClassRequest.addPersons(items, getCurrentUserId(), new WeakRefResponseListener(this));
        // The loading dialog stays up until handleResponse either finishes the screen or dismisses
        // it on failure.
        showLoadingRes(R.string.submitting_data, false);
    }

    @Override
    protected void updateTitle(String title) {
        // Whatever title the base class sets is replaced with the fixed add-from-other-group
        // title.
        super.updateTitle(title);

        UIAction.setTitle(this, R.string.add_group_member_from_other_group);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }

        // Non-OK results, and any request code other than 4107, go to the base class.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 4107: {
                // 通知刷新数据
                Intent intent = new Intent("cn.soldalix.school.action.ADD_PERSON");
                intent.putExtra("group_number", toGroupNumber);
                GroupManager.sendLocalBroadcast(getActivity(), intent);

                finishWithResult(new Intent());
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the target stays null, the lookup is skipped and memberType remains
        // null.
        if (bundle != null) {
            toGroupNumber = bundle.getString("to_group_number");
            toGroupName = bundle.getString("to_group_name");
        }
        if (!StringUtils.isEmpty(toGroupNumber)) {
            ContentQueries.GroupInfo2 info = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(),
                    ContentUris2.GroupUris.CONTENT_URI, toGroupNumber, getCurrentUserId());
            if (info != null) {
                memberType = info.getType();
            }
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // The base class handles the reply first; this fragment then acts only on request 2057.
        super.handleResponse(response);
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 2057: {
                GroupResp resp = (GroupResp) response.getData();
                // Success is a non-null reply with code 1; on failure the dialog is closed and the
                // server message shown, and the screen stays open.
                if (resp != null && resp.getCode() == 1) {
                    Intent intent = new Intent("cn.soldalix.school.action.ADD_PERSON");
                    intent.putExtra("group_number", toGroupNumber);
                    GroupManager.sendLocalBroadcast(getActivity(), intent);

                    finishWithResult(new Intent());
                } else {
                    dismissLoading();
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            }
        }
    }
}
