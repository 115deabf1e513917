/*
 * Lets the user pick groups from a list and forwards one message to them. onCreate reads the
 * message id, type, group number and content URI from the arguments. onActivityCreated asks
 * MessageManager for the group list, and the reply for request 1109 is shown with a "select all"
 * row with id "-1" added first. Row taps update the check flags and selectedIds together. The
 * right title button sends the selected ids through forwardMessage, and the reply for request 1036
 * closes the page on success.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.transport.data.GroupTreeResp;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.data.SelectableGroup;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择要转发消息的群列表页面
 */
@FragmentName("ForwardSchoolGroupFragment")
public class ForwardSchoolGroupFragment extends WithKVRecycleViewFragment<SelectableGroup> {

    /**
     * These fields come from the arguments; messageId, groupNumber and contentUri are passed to
     * the forward call.
     */
    private String messageId;
    private String groupNumber;
    private String messageType;

    /**
     * 内容URI
     */
    private Uri contentUri;
    /**
     * Ids of the groups chosen so far, never including the "-1" select-all row; created on the
     * first row tap and cleared in onDestroyView.
     */
    private ArrayList<String> selectedIds;
    /**
     * Holds the value from Utility.getRemoteId for the group number, not a display name, and is
     * passed to queryGroupList.
     */
    private String groupName;

    /**
     * The handler is set up before forwarding so the reply can be delivered; the ids become an
     * array for forwardMessage.
     */
    protected void forwardToGroups(ArrayList<String> ids) {
        initHandler();
        MessageManager msgManager = MessageManager.getInstance(getAppContext());
        // The loading dialog appears only when forwardMessage returns true; on false an error
        // toast is shown and no reply is waited for.
        if (msgManager.forwardMessage(messageId, groupNumber, getCurrentUserId(),
                ids.toArray(new String[ids.size()]), contentUri, null, "",
                new WeakRefResponseListener(this))) {
            showLoadingRes(R.string.select_groups_to_forward_forwarding, false);
        } else {
            showToastRes(R.string.select_groups_to_forward_err_deleted);
        }
    }

    protected int getTitleResId() {
        return R.string.forward;
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, as getActivity() would
        // be null.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 1109: {
                GroupTreeResp resp = (GroupTreeResp) response.getData();
                // A missing reply or a code other than 1 shows the error and returns before any
                // list is shown.
                if (resp == null || 1 != resp.getCode()) {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }
                if (1 == resp.getCode()) {
                    List<SelectableGroup> data = resp.getSchoolGroups();
                    // The school groups from the reply are shown with the select-all row added in
                    // front by showGroupList.
                    showGroupList(data);
                }else {
                    showToast(resp.getMessage());
                }
            }
            break;
            case 1036: {
                MessageListResp resp1 = (MessageListResp) response.getData();
                // On failure the forwarding dialog is closed and the error shown; on success a
                // toast confirms and the page closes.
                if (resp1 == null || resp1.getCode() != 1) {
                    dismissLoading();
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    return;
                }

                showToastText(R.string.select_groups_to_forward_successful);
                finishSelf();
            }
            break;
            default:
                super.handleResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //请求群组列表
        MessageManager msgManager= MessageManager.getInstance(getAppContext());
        // The group list is requested as soon as the activity exists, using the message type and
        // the value from getRemoteId.
        msgManager.queryGroupList(messageType,groupName,this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_img_btn) {
            // The confirm button forwards only when at least one group is selected; with none it
            // does nothing.
            if (selectedIds != null && !selectedIds.isEmpty()) {
                forwardToGroups(selectedIds);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            messageId = bundle.getString("msg_id");
            groupNumber = bundle.getString("group_number");
            messageType=bundle.getString("msg_type");
            contentUri = bundle.getParcelable("content_uri");
            // Needs groupNumber from the line above, so the order of these reads matters.
            groupName=Utility.getRemoteId(getActivity(),getCurrentUserId(),groupNumber);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the ids means a recreated view starts with no selection.
        if (selectedIds != null) {
            selectedIds.clear();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // The row is read from this fragment's own adapter field, not the adapter parameter, at
        // the tapped position.
        SelectableGroup group = (SelectableGroup) this.adapter.getData().get(position);
        String id = group.getGroupId();
        // Rows without a group id can't be forwarded to and are ignored.
        if (StringUtils.isEmpty(id)) {
            return;
        }
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
        // The select-all row toggles everything. If it is checked, all rows are unchecked and the
        // ids are cleared; otherwise all rows are checked and each real id is added once.
        if ("-1".equals(id)) {
            List<SelectableGroup> arrayList = (List<SelectableGroup>) this.adapter.getData();
            if (group.isCheck()) {//全选状态了
                //清空
                selectedIds.clear();
                for (SelectableGroup group11 : arrayList) {
                    group11.setCheck(false);
                }
            } else {//未全选状态
                for (SelectableGroup group11 : arrayList) {
                    group11.setCheck(true);
                    if (!"-1".equals(group11.getGroupId())) {
                        if (!selectedIds.contains(group11.getGroupId())) {
                            selectedIds.add(group11.getGroupId());
                        }
                    }
                }
            }
        } else {
            // A normal row toggles its own id and check flag together, so the list and the flags
            // stay in step.
            if (!selectedIds.contains(id)) {
                selectedIds.add(id);
                group.setCheck(true);
            } else {
                selectedIds.remove(id);
                group.setCheck(false);
            }
            //选中总数
            if (selectedIds.size() == this.adapter.getData().size() - 1) {
                // Row 0 is always the select-all row, because showGroupList puts it first.
                this.adapter.getData().get(0).setCheck(true);
            } else {
                this.adapter.getData().get(0).setCheck(false);
            }
        }
        // Redraws every row, so the checkboxes bound in bindItem show the new flags.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The right button is the confirm action handled in onClick.
        UIAction.setRightImageButton(view, R.drawable.ic_ok,this);
        UIAction.setTitle(this, getTitleResId());

    }

    /**
     * The extra keys match those read in onCreate; the group name is not passed, as onCreate
     * derives it.
     */
    public static Intent newIntent(Context context, String id, String type, String groupNumber, Uri contentUri) {
        Intent intent = BaseFragment.createIntent(context, ForwardSchoolGroupFragment.class);
        intent.putExtra("msg_id", id);
        intent.putExtra("msg_type", type);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("content_uri", contentUri);
        return intent;

    }

    @Override
    public void bindItem(BaseRVHolderWrapper wrapper, SelectableGroup item) {
        super.bindItem(wrapper, item);
        wrapper.setText(R.id.text, item.getName());
        // The checkbox shows the item's own check flag, which onItemClick changes before
        // redrawing.
        wrapper.setChecked(R.id.checkbox, item.isCheck());
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.select_list_item;
    }

    private void showGroupList(List<SelectableGroup> data) {
        // An empty or missing list returns early, so the adapter keeps whatever it showed before.
        if (Utility.isCollectionEmpty(data)) {
            return;
        }
        List<SelectableGroup> groupList = new ArrayList<>();
        SelectableGroup all = new SelectableGroup();
        all.setName(getString(R.string.select_all));
        // The "-1" id marks this row as select-all for onItemClick.
        all.setGroupId("-1");
        groupList.add(all);
        groupList.addAll(data);
        adapter.setNewData(groupList);
    }
}
