/*
 * Shows a group's managers in a five-column member grid and lets permitted users add or remove
 * them. Arguments are read in onCreate and the grid is inflated in onViewCreated.
 * onActivityCreated then sets the title, sets delete flags via refreshGridFlags, shows cached
 * members and queries the "managers" list. A user picked with request code 0 is sent down one of
 * three submit paths chosen by groupType. A reply with id 269 starts a fresh managers query, and a
 * reply with id 264 rebuilds the grid and broadcasts GET_MANAGERS. The members list and
 * memberAdapter are shared by showMembers, addMembers and the add picker.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentQueries.Member;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.GroupRelationRequest;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.GridItemViews;
import cn.soldalix.groups.ui.view.membergrid.FlaggedBaseAdapter;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * 群管理员显示和操作
 * 
 */
@FragmentName("GroupManagersFragment")
public class GroupManagersFragment extends BaseFragment2 implements View.OnClickListener, MemberGrid.OnGridItemClickListener {

    /**
     * Assigned in onViewCreated, so it is null before the view exists.
     */
    protected MemberGridExtGridView memberGrid;

    /**
     * The running managers query. It is cancelled before each new query and in onDestroyView, so
     * at most one query from this fragment stays active.
     */
    protected Call<GroupResp> groupCall;

    protected String groupId;
    protected String groupNumber;
    protected String groupName;
    protected String groupType;
    protected String messageType;
    protected String extraId;

    /**
     * The last list passed to showMembers. Its user ids become the filter list for the add picker.
     */
    protected List<Member> members;

    private GroupManager requestHelper;
    private MemberAdapter memberAdapter;

    /**
     * Set from isClientMode(), which returns false here. When true, no member query runs,
     * type 5 adds are not submitted, and submitMemberChange calls onMemberRemoved instead of the
     * server.
     */
    private boolean clientMode;

    /**
     * When parentGroupNumber is non-empty, the add picker lists the parent group's members,
     * manager rights are also checked there, and add requests carry no relation id.
     */
    private String parentId;
    private String parentGroupNumber;
    private String parentGroupName;
    private String parentGroupType;

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater,
                                  ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.group_members, container, false);
    }

    /**
     * Builds one request: an operate "1" entry for the chosen user, then an operate "d" entry for
     * every current member that has a personId. When memberId is positive, each delete entry
     * carries that member's own relation id.
     */
    private void addMembers(Long memberId, String userId) {
        GroupRelationRequest request = new GroupRelationRequest();
        // The capacity of 1 is only a start; the list grows by one entry per member with a
        // personId.
        ArrayList<GroupRelationInfo> list = new ArrayList<>(1);
        GroupRelationInfo info = new GroupRelationInfo();
        // onActivityResult passes 0 when a parent group exists, so in that case no entry gets an
        // id.
        if (memberId > 0) {
            info.setId(memberId);
        }
        info.setUserId(userId);
        info.setGroupId(groupNumber);
        info.setType("1");
        info.setOperate("1");
        list.add(info);
        List<Member> memberArrayList = memberAdapter.getMembers();
        if (memberArrayList != null && !memberArrayList.isEmpty()) {
            for (Member member : memberArrayList) {
                if (member == null) {
                    continue;
                }
                String personId = member.getPersonId();
                String memberUserId = member.getUserId();
                if (StringUtils.isEmpty(personId)) {
                    continue;
                }
                info = new GroupRelationInfo();
                if (memberId > 0) {
                    // personId strings come from String.valueOf(info.getId()) in updateMembers and
                    // are parsed back to a long here.
                    info.setId(Long.parseLong(personId));
                }
                info.setUserId(memberUserId);
                info.setGroupId(groupNumber);
                info.setType("1");
                info.setOperate("d");
                list.add(info);
            }
        }
        request.setRelations(list);
        showLoadingRes(R.string.submitting_data, false);
        initHandler();
        getRequestHelper().submitRelations(request, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    protected GroupManager getRequestHelper() {
        // Created once on the application context and reused for every request in this fragment.
        if (requestHelper == null) {
            requestHelper = new GroupManager(getActivity().getApplicationContext());
        }
        return requestHelper;
    }

    /** The same helper, for the requests about an app's managers. */
    protected GroupManager getAppManagerService() {
        return getRequestHelper();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            default:
                super.handleResponse(response);
                break;

            // On success the grid is rebuilt from the relations, and other screens are told by
            // local broadcast that this group's managers changed.
            case 264:
            {
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    updateMembers(resp);
                    Intent intent = new Intent("cn.soldalix.school.action.GET_MANAGERS");
                    intent.putExtra("group_number", groupNumber);
                    GroupManager.sendLocalBroadcast(getActivity(), intent);
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
            }
            break;

            case 269: {
                dismissLoading();
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    List<GroupRelationInfo> relationInfoList = resp.getRelations();
                    if (relationInfoList != null && !relationInfoList.isEmpty()) {
                        GroupRelationInfo info = relationInfoList.get(0);
                        // If the first returned relation belongs to the current user, the grid
                        // flags drop to 0.
                        if (StringUtils.isEqual(getCurrentUserId(), info.getUserId())) {
                            memberGrid.setFlags(0);
                        }
                    }
                    // The previous query is cancelled so only the newest managers query stays
                    // active.
                    if (groupCall != null) {
                        groupCall.cancel();
                    }
                    groupCall = getRequestHelper().queryGroupMembers(getCurrentUserId(), groupNumber, "managers", true, 0L, new WeakRefResponseListener(this));
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
            }
                break;
        }
    }

    //更新组员
    protected void updateMembers(GroupResp resp) {
        // A failed reply changes nothing, but a successful reply with no relations clears the grid
        // through an empty list.
        if (resp == null || resp.getCode() != 1) {
            return;
        }
        List<Member> list = new ArrayList<>();
        List<GroupRelationInfo> relationInfoList = resp.getRelations();
        if (relationInfoList == null || relationInfoList.isEmpty()) {
            showMembers(list);
            return;
        }
        for (GroupRelationInfo info : relationInfoList) {
            Member m = new Member();
            m.setUserId(info.getUserId());
            m.setGroupNo(info.getGroupId());
            m.setAvatar(info.getAvatar());
            m.setName(info.getName());
            // The relation id is stored as a string; addMembers and the delete dialog parse it
            // back to a long.
            m.setPersonId(String.valueOf(info.getId()));
            m.setIHteacher(info.getIsHeadteacher());
            list.add(m);
        }
        showMembers(list);
    }

    //更新组员
    protected synchronized void showMembers(List<Member> list) {
        if (memberAdapter == null) {
            memberAdapter = new MemberAdapter(getActivity(), getCurrentUserId());
            members = list;
            memberAdapter.setMembers(list);
            memberAdapter.setDeleteListener(this);
            memberGrid.setMembers(memberAdapter);
        } else {
            members = list;
            memberAdapter.setMembers(list);
            memberGrid.setMembers(memberAdapter);
            memberGrid.refresh();
        }
    }

    //切换到删除状态
    protected void refreshGridFlags(String userId) {
        // Groups of type "9" never get grid flags from this method.
        if ("9".equals(groupType)) {
            return;
        }
        FragmentActivity activity = getActivity();
        // The user counts as a manager of this group or, if a parent group is set, of the parent.
        boolean isGroupManager = Member.isManager(activity, groupNumber, userId, userId);
        if (!isGroupManager && !StringUtils.isEmpty(parentGroupNumber)) {
            isGroupManager = Member.isManager(activity, parentGroupNumber, userId, userId);
        }
        // Flags change only for a manager, a super manager or a user with edu management enabled.
        // Type "16" without a parent gets 2, "16" with a parent gets 1, and every other type gets
        // 3. Setting these values drops the delete-mode bit 4 that position 1 adds.
        if (isGroupManager || UserInfo.getInstance().superManager
                || (UserPreferences.isEduManagerEnabled(getActivity(), getCurrentUserId()))) {
            if ("16".equals(groupType) && StringUtils.isEmpty(parentGroupNumber)) {
                memberGrid.setFlags(2);
            } else if ("16".equals(groupType)) {
                memberGrid.setFlags(1);
            } else {
                memberGrid.setFlags(3);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        memberGrid.setOtherItemViewFactory(new BaseGroupMemberFragment.GridItemViewFactory());
        // Type "16" groups use their own title; all others use the standard managers title.
        if ("16".equals(groupType)) {
            UIAction.setTitle(this, R.string.group_managers_crm_client_title);
        } else {
            UIAction.setTitle(this, R.string.group_managers_title);
        }
        if (groupName != null) {
            UIAction.setSubtitle(this, groupName);
        }

        if (groupNumber != null) {
            String userId = getCurrentUserId();
            refreshGridFlags(userId);

            initHandler();

            if (!clientMode) {
                // Cached members are shown first; the query that follows replaces them when its
                // reply arrives.
                String key = GroupManager.buildGroupFileKey(userId, null, groupNumber, null);
                GroupResp resp = Utility.getContentFromCache(getActivity(), userId,
                        key, GroupResp.class);
                if (resp != null) {
                    updateMembers(resp);
                }
                groupCall = getRequestHelper().queryGroupMembers(userId, groupNumber, "managers", true, 0L, new WeakRefResponseListener(this));
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {

            case 0: {
                // The picker returns the chosen user as a JSON string in "text". An empty string
                // or a failed parse does nothing.
                String str = data.getStringExtra("text");
                if (!StringUtils.isEmpty(str)) {
                    GroupRelationInfo info = GroupRelationInfo.parseJson(str);
                    if (info != null) {
                        // Type "5" adds through submitManagerInfo, which is skipped in client
                        // mode. Type "16" adds through addMembers, with the relation id only when
                        // there is no parent group. Every other type adds through
                        // submitMemberChange.
                        if ("5".equals(groupType)) {
                            if (!clientMode) {
                                submitManagerInfo(info);
                            }
                        } else if ("16".equals(groupType)) {
                            addMembers(StringUtils.isEmpty(parentGroupNumber) ? info.getId() : 0l, info.getUserId());
                        } else {
                            submitMemberChange(info.getId(), info.getUserId(), true);
                        }
                    }
                }
            }
            break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;

        }
    }

    /**
     *
     * 添加管理员
     * @param info GroupRelationInfo
     */
    private void submitManagerInfo(GroupRelationInfo info) {
        // The request carries only the group number, the user id and type "1", with no relation
        // id.
        final GroupRelationInfo req = new GroupRelationInfo();
        req.setGroupId(groupNumber);
        req.setUserId(info.getUserId());
        req.setType("1");
        showLoadingRes(R.string.submitting_data, false);
        getRequestHelper().submitRelation(req, getCurrentUserId(),
                new WeakRefResponseListener(this));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();

        } else if (id == R.id.grid) {
            String userId = getCurrentUserId();
            refreshGridFlags(userId);

        } else if (id == R.id.delete) {
            //点击删除组员
            Member data = (Member) v.getTag();
            if (data == null) {
                return;
            }
            final String personId = data.getPersonId();
            final String userId = data.getUserId();
            // Members without a personId cannot be removed, since the server call needs it as a
            // number.
            if (StringUtils.isEmpty(personId)) {
                return;
            }
            AlertDialogExt dialog = UIAction.createCustomDialog(getActivity());
            dialog.setMessageResId(R.string.group_managers_delete_confirm_msg);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling reapplies the flags, which for permitted users drops bit
                            // 4 and hides the delete icons again.
                            refreshGridFlags(getCurrentUserId());
                        }
                    });
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            submitMemberChange(Long.parseLong(personId), userId, false);
                        }
                    });
            dialog.show();

        }
    }

    /**
     *
     * 删除组员或加号管理员
     * @param personId Long
     * @param userId String
     * @param isAdd 是否添加
     */
    private void submitMemberChange(Long personId, String userId, boolean isAdd) {
        if (personId == null) {
            return;
        }
        showLoadingRes(R.string.submitting_data, false);
        // In client mode the loading indicator is shown and onMemberRemoved runs instead of a
        // server call.
        if (clientMode) {
            onMemberRemoved(personId, userId);
        } else
        {
            // Adding to a type "16" group with a parent sends 0 as the id. For example, isAdd
            // true, groupType "16" and parentGroupNumber "P" send 0, while a delete always sends
            // the member's personId.
            getRequestHelper().removeMember(isAdd && "16".equals(groupType) &&
                            !StringUtils.isEmpty(parentGroupNumber) ? 0 : personId, userId,
                    groupNumber, getCurrentUserId(), isAdd,
                    new WeakRefResponseListener(this));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            groupId = data.getString("group_id");
            groupNumber = data.getString("group_number");
            groupName = data.getString("group_name");
            groupType = data.getString("group_type");
            parentId = data.getString("parent_id");
            parentGroupNumber = data.getString("parent_group_number");
            parentGroupName = data.getString("parent_group_name");
            parentGroupType = data.getString("parent_group_type");
            messageType = data.getString("message_type");
            // The "group_role" value is read but not stored.
            if (data.containsKey("group_role")) {
                data.getString("group_role");
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here stops a late reply from reaching the fragment after its grid view is
        // gone.
        if (groupCall != null) {
            groupCall.cancel();
            groupCall = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read before the grid is set up; onActivityCreated and the submit paths depend on it.
        clientMode = isClientMode();
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        ViewStub viewStub = (ViewStub) view.findViewById(R.id.grid_view_stub);
        // Inflating the stub creates the view that the next line finds as R.id.grid.
        viewStub.inflate();
        memberGrid = (MemberGridExtGridView) view.findViewById(R.id.grid);
        memberGrid.setOnGridItemClickListener(this);
        memberGrid.setNumColumns(5);
        memberGrid.setStretchMode(2);
        // Keeps the soft keyboard hidden while this screen is open.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    protected boolean isClientMode() {
        return false;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onGridItemClick(MemberGrid grid, int gridIndex, int position, View view,
                                   Object tag) {
        // Position 0 opens a picker for a user to add, with current members' user ids as filters;
        // the list is null when there are no members. The picker's result comes back as request
        // code 0.
        if (position == 0) {
            ArrayList<String> filterIdList = null;
            List<Member> memberList = members;
            if (memberList != null && !memberList.isEmpty()) {
                filterIdList = new ArrayList<>();
                for (Member member : memberList) {
                    filterIdList.add(member.getUserId());
                }
            }

            // With a parent group, the picker lists the parent group's members, and the
            // client-mode and type "2" choices below are skipped.
            if (!StringUtils.isEmpty(parentGroupNumber)) {
                startActivityForResult(GroupMembers.createTypedIntent(getActivity(), parentId,
                        parentGroupNumber, parentGroupName, false, null,
                        filterIdList, parentGroupType), 0);
                return false;
            }
            Intent intent = GroupMembers.createTypedIntent(getActivity(), groupId,
                    groupNumber, groupName, false, null,
                    filterIdList, groupType);
            if ("2".equals(groupType)) {
                GroupMembers.putSelectType(intent, 7);
            }
            // In client mode, type "5" uses a filter picker and any other type a multi-select
            // picker with select type 6. Both pass the filter ids only when there are some.
            if (clientMode) {
                if ("5".equals(groupType)) {
                    intent = NormalActivity.createFilterIntent(getActivity(), groupId,
                            groupNumber, null, clientMode, messageType);
                    if (filterIdList != null && !filterIdList.isEmpty()) {
                        intent.putExtra("filter_ids", filterIdList);
                    }
                } else {
                    intent = NormalActivity.createMultiSelectIntent(getActivity(), groupId,
                            groupNumber, groupType, clientMode, messageType);
                    intent.putExtra("select_type", 6);
                    intent.putExtra("multi_select", true);

                    if (filterIdList != null && !filterIdList.isEmpty()) {
                        intent.putExtra("filter_ids", filterIdList);
                    }
                }

            }
            startActivityForResult(intent, 0);
        } else if (position == 1) {
            // Position 1 adds bit 4 to the flags, which getItemView checks before showing delete
            // icons.
            int f = memberGrid.getFlags();
            f = f | 4;
            memberGrid.setFlags(f);
        } else if (position == 2) {
            // Position 2 expects the tag to be the tapped Member and opens that user's details.
            Member tempMember = (Member) tag;
            String userId = tempMember.getUserId();
            startActivity(NormalActivity.createUserDetailIntent(getActivity(), userId, groupNumber,
                    tempMember.getName(), false));
        }

        // Every branch returns false.
        return false;
    }

    /**
     * Called by submitMemberChange in client mode; it does nothing here.
     */
    protected void onMemberRemoved(Long personId, String userId) {
    }

    /**
     * 成员适配器
     * 
     */
    public static class MemberAdapter extends FlaggedBaseAdapter {

        private LayoutInflater inflater;
        /**
         * showMembers passes the current user id into this field, so canShowDelete compares each
         * member with the current user.
         */
        private String groupNumber;
        private List<Member> members;
        private View.OnClickListener deleteListener;

        /**
         * Initialize the adapter
         * 
         * @param context
         *            The parent context
         */
        public MemberAdapter(Context context, String groupNumber) {
            this.inflater = LayoutInflater.from(context);
            this.groupNumber = groupNumber;
        }

        /**
         * Private, but reachable from the outer class, where addMembers reads the shown list.
         */
        private List<Member> getMembers() {
            return members;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getCount() {
            // Returns 0 until setMembers has been called with a list.
            return members == null ? 0 : members.size();
        }

        /**
         * 设置组员
         * 
         * @param members
         *            组员列表
         */
        public void setMembers(List<Member> members) {
            this.members = members;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Member getItem(int position) {
            // Assumes setMembers was called with a list, since getCount reports 0 otherwise.
            return members.get(position);
        }

        /**
         * 设置删除的按钮监听
         * 
         * @param listener
         *            监听
         */
        public void setDeleteListener(View.OnClickListener listener) {
            this.deleteListener = listener;
        }

        /**
         * With two or more members every delete icon may show. With a single member it is hidden
         * only when that member is the current user.
         */
        protected boolean canShowDelete(String userId) {
            return getCount() > 1 || !StringUtils.isEqual(userId, groupNumber);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public View getItemView(View convertView, LayoutInflater inflater, ViewGroup parent,
                                int position) {
            GridItemViews.MemberViewHolder holder;
            // Recycled views reuse their stored holder, so the child views are looked up only once
            // per view.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.grid_item_del, parent, false);
                holder = new GridItemViews.MemberViewHolder();
                convertView.setTag(holder);

                holder.avatarView = (ImageView) convertView.findViewById(R.id.icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.deleteView = (ImageView) convertView.findViewById(R.id.delete);
                holder.headTeacherView = (TextView) convertView.findViewById(R.id.head_teacher);
            } else {
                holder = (GridItemViews.MemberViewHolder) convertView.getTag();
            }

            Member cursor = getItem(position);
            holder.nameView.setText(StringUtils.nullToEmpty(cursor.getName()));
            ImageLoaderUtils.displayAvatar(holder.avatarView, cursor.getAvatar());
            // The listener and tag are set on every bind so a recycled delete icon always points
            // at the member now shown.
            if (holder.deleteView != null) {
                holder.deleteView.setImageResource(R.drawable.ic_grid_item_delete);
                View.OnClickListener listener = this.deleteListener;
                if (listener != null) {
                    holder.deleteView.setOnClickListener(listener);
                    holder.deleteView.setTag(cursor);
                }

                // The icon shows only in delete mode (bit 4 set) and when canShowDelete allows it
                // for this member.
                if ((getFlags() & 4) != 0 && canShowDelete(cursor.getUserId())) {
                    holder.deleteView.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteView.setVisibility(View.GONE);
                }
            }

            // The head teacher badge shows when the member's value equals the enabled state as a
            // string.
            if (String.valueOf(Constants.EnableState.enabled).equals(cursor.getIHteacher())) {
                holder.headTeacherView.setVisibility(View.VISIBLE);
            } else {
                holder.headTeacherView.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
