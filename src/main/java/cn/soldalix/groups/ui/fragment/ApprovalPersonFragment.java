/*
 * Shows and edits the list of people assigned to one approval category of a group, either
 * approvers or executors depending on the type argument ("1" or "2"). onCreate reads the
 * arguments, onViewCreated wires the grid to the adapter, and onActivityCreated shows a cached
 * response at once before fetching fresh data; every fetched response goes through handleResponse
 * to showApprovers, which fills the shared approvalUsers list and the grid. Picking members opens
 * a multi-select screen, and its result is compared with approvalUsers to build add ("1") and
 * delete ("d") records that are submitted together. A delete button submits a single "d" record.
 * After a successful submit the list is fetched again. messageType "1039" chooses which pair of
 * fetch and submit service methods is used.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ApprovalService;
import cn.soldalix.groups.logic.transport.data.ApprovalMetaData;
import cn.soldalix.groups.logic.transport.data.ApprovalResp;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.GridItemViews;
import cn.soldalix.groups.ui.view.MembersGridView;
import cn.soldalix.groups.ui.view.membergrid.FlaggedBaseAdapter;
import cn.soldalix.groups.ui.view.membergrid.MemberGrid;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 审批 - 选择审批人
 */
@FragmentName("EditApprovalPersonFragment")
public class ApprovalPersonFragment extends BaseFragment2 implements View.OnClickListener,
        MemberGrid.OnGridItemClickListener {

    /**
     * Filled from the fragment arguments in onCreate, which runs before any method that reads
     * them; type "1" or "2" also picks the title and which user list of the response is shown.
     */
    private String groupId;
    private String groupNumber;
    private String groupName;
    private String categoryId;
    private String subTitle;
    private String type;

    /**
     * "1039" routes requests to fetchApprovalList/submitApproval, any other value to
     * fetchApprovalListByType/submitApprovalByNumber.
     */
    private String messageType;

    private ApprovalService approvalService;
    /**
     * Created on first use with the application context, so it needs the fragment to be attached
     * when first called.
     */
    private ApprovalService getApprovalService() {
        if (approvalService == null) {
            approvalService = new ApprovalService(getActivity().getApplicationContext());
        }
        return approvalService;
    }

    private MembersGridView membersGrid;

    private ApprovalPersonAdapter adapter;

    /**
     * Built on first use with the fragment as delete listener, so clicks on a row's delete button
     * arrive in onClick under R.id.delete.
     */
    private ApprovalPersonAdapter getAdapter() {
        if (adapter == null) {
            adapter = new ApprovalPersonAdapter(getActivity(), getCurrentUserId());
            adapter.setDeleteListener(this);
        }
        return adapter;
    }

    /**
     * The list currently on screen; the adapter holds the same reference, and it supplies both the
     * picker's default selection and the base for comparing a new selection.
     */
    private List<ApprovalMetaData> approvalUsers;

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_sub_title_grid, container, false);
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses can arrive after the fragment has been detached, when getActivity() and the
        // views are no longer usable.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // Only a response with code 1 updates the grid; any other result leaves the current
            // display as it is, without an error message.
            case 9730: {
                ApprovalResp resp = (ApprovalResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    showApprovers(resp);
                }
            }
            break;
            // Closes the loading dialog opened before a submit; on success the list is fetched
            // again so the grid matches the server, and on failure the error is shown and the grid
            // is left unchanged.
            case 9729:
                dismissLoading();
                BaseResp2 resp2 = (ApprovalResp) response.getData();
                if (resp2 == null || resp2.getCode() != 1) {
                    UIAction.showResponseError(this, getActivity(), response, 0);
                } else {
                    loadData();
                }
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }

    private void loadData() {
        // Called before each request is issued, here and before each submit.
        initHandler();
        if ("1039".equals(messageType)) {
            getApprovalService().fetchApprovalList(getCurrentUserId(), categoryId, groupNumber, type, true, new WeakRefResponseListener(this));
        } else {
            getApprovalService().fetchApprovalListByType(getCurrentUserId(), categoryId, groupNumber, type, true,  new WeakRefResponseListener(this));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String currentUserId = getCurrentUserId();
        // The key combines user, group number, category and type, so each type of each category
        // gets its own cached list; the cached copy is drawn first and the loadData call below
        // replaces it when the response arrives.
        String key = ApprovalService.buildCacheKey(currentUserId, groupNumber, categoryId, type);
        ApprovalResp resp = Utility.getContentFromCache(getActivity(), currentUserId, key, ApprovalResp.class);
        if (resp != null && resp.getCode() == 1) {
            showApprovers(resp);
        }
        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Cancelled picks and results without data are passed to the base class untouched.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                // Request code passed to startActivityForResult in onGridItemClick when the member
                // picker is opened.
                case 16386: {
                    // The picker returns the selection as a JSON array of GroupRelationInfo in the
                    // "text" extra; an empty string means nothing to do.
                    String result = data.getStringExtra("text");
                    if (StringUtils.isEmpty(result)) {
                        return;
                    }

                    Type listType = new TypeToken<ArrayList<GroupRelationInfo>>() {}.getType();
                    ArrayList<GroupRelationInfo> groupRelationInfos = null;
                    try {
                        // If parsing fails the error is logged and groupRelationInfos stays null,
                        // which the code below treats as an empty selection, so every current user
                        // is marked for deletion.
                        groupRelationInfos = JsonUtils.getGson().fromJson(result, listType);
                    } catch (Exception e) {
                        FileLogger.errorWithThrowable("EditApprovalPersonFragment", " fromJson error", e);
                    }
                    ApprovalResp resp = new ApprovalResp();
                    List<ApprovalMetaData> currentUsers = null;
                    if (approvalUsers != null && !approvalUsers.isEmpty()) {
                         // A copy, so matched users can be removed from it without touching the
                         // list the adapter is showing.
                         currentUsers = new ArrayList<>();
                        currentUsers.addAll(approvalUsers);
                    }
                    List<MetaData> metaDatas = new ArrayList<>();
                    if (groupRelationInfos == null || groupRelationInfos.isEmpty()) {
                        // Nothing selected and nobody assigned: there is no change to submit.
                        if (currentUsers == null || currentUsers.isEmpty()) {
                            return;
                        }
                        for (MetaData relationInfo : currentUsers) {
                            relationInfo.setStatus("d");
                            metaDatas.add(relationInfo);
                        }
                    } else {
                        // Each selected member already in the copy is removed from it (no change
                        // needed); each member not found becomes a new record with status "1".
                        // Example: current {A, B}, selected {B, C}: B is removed from the copy, C
                        // is added as "1", and the leftover A is marked "d" below, giving [C:1,
                        // A:d].
                        for (GroupRelationInfo relationInfo : groupRelationInfos) {
                            if (currentUsers == null || currentUsers.isEmpty()) {
                                ApprovalMetaData approvalMetaData = new ApprovalMetaData();
                                approvalMetaData.setUserId(relationInfo.getUserIdLong());
                                approvalMetaData.setCategoryId(categoryId);
                                approvalMetaData.setGroupNumber(groupNumber);
                                approvalMetaData.setKey("m_group_audit_default_type");
                                approvalMetaData.setValue(type);
                                approvalMetaData.setStatus("1");
                                metaDatas.add(approvalMetaData);
                            } else {
                                boolean isFind = false;
                                for (ApprovalMetaData user : currentUsers) {
                                    // User ids are compared as strings because the stored id is
                                    // numeric while the picker's id is a string.
                                    if (StringUtils.isSameValue(String.valueOf(user.getUserId()), relationInfo.getUserId())) {
                                        // The break right after remove ends the loop before the
                                        // iterator advances, so removing inside the for-each does
                                        // not throw ConcurrentModificationException.
                                        currentUsers.remove(user);
                                        isFind = true;
                                        break;
                                    }
                                }

                                if (!isFind) {
                                    ApprovalMetaData approvalMetaData = new ApprovalMetaData();
                                    approvalMetaData.setUserId(relationInfo.getUserIdLong());
                                    approvalMetaData.setCategoryId(categoryId);
                                    approvalMetaData.setGroupNumber(groupNumber);
                                    approvalMetaData.setKey("m_group_audit_default_type");
                                    approvalMetaData.setValue(type);
                                    approvalMetaData.setStatus("1");
                                    metaDatas.add(approvalMetaData);
                                }
                            }
                        }
                        // Users left in the copy were deselected in the picker, so they are sent
                        // with status "d".
                        if (currentUsers != null && !currentUsers.isEmpty()) {
                            for (ApprovalMetaData approvalMetaData : currentUsers) {
                                approvalMetaData.setStatus("d");
                                metaDatas.add(approvalMetaData);
                            }
                        }

                    }

                    // An identical selection produces no records and no request.
                    if (metaDatas.isEmpty()) {
                        return;
                    }

                    resp.setMetaDatas(metaDatas);
                    // The dialog opened here is closed in the submit branch of handleResponse.
                    showLoadingRes(R.string.submitting_data, false);
                    initHandler();
                    if ("1039".equals(messageType)) {
                        getApprovalService().submitApproval(getCurrentUserId(), resp, new WeakRefResponseListener(this));
                    } else {
                        getApprovalService().submitApprovalByNumber(groupNumber, getCurrentUserId(), resp, new WeakRefResponseListener(this));
                    }

                }
                break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
            case R.id.delete: {
                // The tag is set in ApprovalPersonAdapter.getView to the ApprovalMetaData of the
                // row whose delete button was clicked.
                ApprovalMetaData tag = (ApprovalMetaData) v.getTag();
                if (tag == null) {
                    return;
                }
                // Marks the record for deletion and submits it alone; the grid only changes after
                // the success response triggers a refetch.
                tag.setStatus("d");
                ApprovalResp resp = new ApprovalResp();
                List<MetaData> dataList = new ArrayList<>();
                dataList.add(tag);
                resp.setMetaDatas(dataList);
                showLoadingRes(R.string.submitting_data, false);
                if ("1039".equals(messageType)) {
                    new ApprovalService(getActivity()).submitApproval(getCurrentUserId(), resp, new WeakRefResponseListener(this));
                } else {
                    new ApprovalService(getActivity()).submitApprovalByNumber(groupNumber, getCurrentUserId(), resp, new WeakRefResponseListener(this));
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle is read without a null check, so the fragment must be created with
        // arguments.
        Bundle args = getArguments();
        groupId = args.getString("group_id");
        groupNumber = args.getString("group_number");
        groupName = args.getString("group_name");
        String groupType = args.getString("group_type");
        categoryId = args.getString("category_id");
        subTitle = args.getString("sub_title");
        type = args.getString("type");
        messageType = args.getString("message_type");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any type other than "1" or "2" leaves the title unset.
        if ("1".equals(type)) {
            UIAction.setTitle(this, R.string.work_to_title);
        } else if ("2".equals(type)) {
            UIAction.setTitle(this, R.string.approval_executor_title);
        }

        UIAction.setSubTitle(this, subTitle);
        UIAction.setLeftButton(view, R.drawable.ic_back, this);

        // Must be assigned here, before onActivityCreated calls showApprovers, which calls
        // membersGrid.refresh().
        membersGrid = (MembersGridView) view.findViewById(R.id.grid);
        membersGrid.setMembers(getAdapter());
        membersGrid.setOnGridItemClickListener(this);
        membersGrid.setOtherItemViewFactory(new GroupMembersFragment.GridItemViewFactory());
        // The initial flags do not include bit 4, so delete buttons start hidden until a flag-1
        // click turns that bit on.
        membersGrid.setFlags(3);
    }

    /**
     * Only the first entry of getTreatDefaults() is used; type "1" takes its to-users and type "2"
     * its executor users. A null or empty response clears both approvalUsers and the adapter, so
     * the grid shows no members.
     */
    private void showApprovers(ApprovalResp resp) {
        List<ApprovalResp.ApprovalPerson> approvalPeople = resp.getTreatDefaults();
        ApprovalPersonAdapter adapter = getAdapter();
        if (approvalPeople == null || approvalPeople.isEmpty()) {
            approvalUsers = null;
            adapter.setItems((List<ApprovalMetaData>)null);
        } else {
            ApprovalResp.ApprovalPerson approvalPerson = approvalPeople.get(0);
            if ("1".equals(type)) {
                approvalUsers = approvalPerson.getToUsers();
            } else if ("2".equals(type)) {
                approvalUsers = approvalPerson.getExecutorUsers();
            }
            adapter.setItems(approvalUsers);
        }
        membersGrid.refresh();
    }

    @Override
    public boolean onGridItemClick(MemberGrid grid, int position, int flag, View view, Object data) {
        // The flag tells which kind of grid item was clicked: 0 opens the member picker, 1
        // switches on delete mode, 2 opens the clicked member's profile.
        if (flag == 0) {
            ArrayList<String> defaultSelect = null;
            // The ids of the users already assigned are passed as the picker's default selection,
            // so the returned list is the complete new set rather than only additions.
            if (approvalUsers != null && !approvalUsers.isEmpty()) {
                defaultSelect = new ArrayList<>();
                for (MetaData user : approvalUsers) {
                    defaultSelect.add(String.valueOf(user.getUserId()));
                }

            }
            Intent intent = GroupMembers.createMultiSelectIntent(getActivity(), groupId,
                    groupNumber, groupName, true, defaultSelect,
                    null);
            GroupMembers.putSelectType(intent, 1);
            // Selection is capped at 5 members in both cases; only the hint text shown at the
            // limit depends on messageType.
            if (!"1039".equals(messageType)) {
                GroupMembers.putMaxCount(intent, 5, R.string.publish_approval_person_limit_tip);
            } else {
                GroupMembers.putMaxCount(intent, 5, R.string.publish_awork_person_limit_tip);
            }
            GroupMembers.putShowSelectAll(intent, false);
            // The picker's result is handled under the same code in onActivityResult.
            startActivityForResult(intent, 16386);
        } else if (flag == 1) {
            int flags = membersGrid.getFlags();
            // Adds bit 4 while keeping the other flags; ApprovalPersonAdapter.getView reads that
            // bit to show the delete buttons.
            membersGrid.setFlags(flags | 4);
        } else if (flag == 2) {
            // For flag 2 the clicked item's data is the member's ApprovalMetaData; a null value is
            // ignored.
            ApprovalMetaData userInfo = (ApprovalMetaData) data;
            if (userInfo == null) {
                return false;
            }
            Intent intent = NormalActivity.createUserInfoIntent(getActivity(), String.valueOf(userInfo.getUserId()),
                    groupNumber, userInfo.getName(), false);
            startActivity(intent);
        }
        // Every branch returns false, including the flag-2 branch after starting the profile
        // screen.
        return false;
    }

    /**
     * 删除成员适配器
     */
    public static class ApprovalPersonAdapter extends FlaggedBaseAdapter {

        /**
         * Created from the context given to the constructor; getView uses it instead of the
         * inflater passed in.
         */
        private LayoutInflater inflater;

        private View.OnClickListener deleteListener;

        /**
         * The same list object as the fragment's approvalUsers, stored without copying; null means
         * the grid has no member items.
         */
        private List<ApprovalMetaData> selectedItems;

        public ApprovalPersonAdapter(Context context, String currentUserId) {
            inflater = LayoutInflater.from(context);
        }

        public void setItems(List<ApprovalMetaData> items) {
            this.selectedItems = items;
        }

        @Override
        public int getCount() {
            return selectedItems != null ? selectedItems.size() : 0;
        }

        /**
         * 设置删除按钮的监听
         *
         * @param deleteListener 删除按钮的监听
         */
        public void setDeleteListener(View.OnClickListener deleteListener) {
            this.deleteListener = deleteListener;
        }

        @Override
        public ApprovalMetaData getItem(int position) {
            // No range check: callers must pass a position below getCount(), which also guarantees
            // the list is non-null.
            return selectedItems.get(position);
        }

        @Override
        public View getView(View view, LayoutInflater inflater, ViewGroup viewGroup, int position) {
            GridItemViews.MemberViewHolder holder;
            // Recycled views keep their holder in the tag, so the child views are looked up only
            // when a view is first inflated.
            if (view == null) {
                view = this.inflater.inflate(R.layout.grid_item_del, viewGroup, false);
                holder = new GridItemViews.MemberViewHolder();
                view.setTag(holder);
                //头像
                holder.avatarView = (ImageView) view.findViewById(R.id.icon);
                //姓名
                holder.nameView = (TextView) view.findViewById(R.id.name);
                //删除按钮
                holder.deleteView = (ImageView) view.findViewById(R.id.delete);
            } else {
                holder = (GridItemViews.MemberViewHolder) view.getTag();
            }
            ApprovalMetaData user = getItem(position);
            holder.nameView.setText(StringUtils.nullToEmpty(user.getName()));
            ImageLoaderUtils.displayAvatarImage(holder.avatarView, user.getAvatar());

            ImageView del = holder.deleteView;
            // The delete view may be absent from the layout, so all delete handling is skipped
            // when it is null.
            if (del != null) {
                del.setImageResource(R.drawable.ic_grid_item_delete);
                if (deleteListener != null) {
                    holder.deleteView.setOnClickListener(deleteListener);
                    // The row's record is stored on the button so the fragment's onClick knows
                    // which user to delete.
                    holder.deleteView.setTag(user);
                }

                int flags = getFlags();
                // Bit 4 of the adapter flags decides visibility, so every row shows or hides its
                // delete button together.
                if ((flags & 4) == 0) {
                    holder.deleteView.setVisibility(View.GONE);
                } else {
                    holder.deleteView.setVisibility(View.VISIBLE);
                }
            }
            return view;
        }
    }

}
