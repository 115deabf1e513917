/*
 * Edits the default handlers of one work category within a group. The current handlers arrive as
 * JSON in the arguments and are shown in a SelectManagerView. Adding opens a GroupMembers
 * multi-select under 16386, and each returned member is submitted as an ApprovalMetaData with
 * status "1". Tapping a shown member submits that member with status "d". The shared multiSelect
 * flag is set before each submission and read by buildMetaData and handleResponse, which appends
 * members or removes one when the 9739 reply arrives. approvalService is created in
 * onActivityCreated, so submissions rely on that having run.
 */
package cn.soldalix.architecture.crm.approval;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ApprovalService;
import cn.soldalix.groups.logic.transport.data.ApprovalMetaData;
import cn.soldalix.groups.logic.transport.data.ApprovalMetaResp;
import cn.soldalix.groups.logic.transport.data.ApprovalResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.SelectManagerView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 设置工作类别的默认处理人
 * */

@FragmentName("WorkProjectApproveFragment")
public class WorkProjectApproveFragment extends BaseFragment implements SelectManagerView.SelectEventListener{

    public String groupId;
    public String groupNumber;
    public String groupName;
    private String categoryId;
    private List<ApprovalMetaData> selectedMetas;
    private SelectManagerView selectManager;
    /**
     * True from construction and after an add, false after a member tap; it selects both the
     * status written by buildMetaData and the branch taken in handleResponse.
     */
    private boolean multiSelect;
    private ApprovalService approvalService;
    

    public WorkProjectApproveFragment(){
        this.multiSelect = true;
    }

    /**
     * Handlers are serialized to JSON only when non-null; onCreate falls back to an empty list
     * when the extra is missing or empty.
     */
    public static Intent createIntent(Context context, String groupNumber, String groupName, String
            groupId, List<ApprovalMetaData> users, String category_id) {
        Intent intent=BaseFragment.createIntent(context,WorkProjectApproveFragment.class);
        intent.putExtra("group_number",groupNumber);
        intent.putExtra("group_name",groupName);
        intent.putExtra("group_id",groupId);
        intent.putExtra("category_id",category_id);
        if(users != null){
            intent.putExtra("json_string", JsonUtils.getGson().toJson(users));
        }
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.work_project_approve_fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data=getArguments();
        groupNumber=data.getString("group_number");
        groupId=data.getString("group_id");
        groupName=data.getString("group_name");
        String member=data.getString("json_string");
        categoryId=data.getString("category_id");
        // The list is never null afterwards, since onViewCreated copies it into the view without a
        // check.
        if (StringUtils.isNotEmpty(member)) {
            selectedMetas = Utility.fromJsonList(member, ApprovalMetaData.class);
        } else {
            selectedMetas = new ArrayList<>();
        }
    }

    /**
     * Every picked member becomes one metadata entry in a single request; the progress shown here
     * is dismissed in handleResponse.
     */
    private void submitMembers(ArrayList<GroupRelationInfo> members) {
        showProgress(R.string.submitting_data);
        ApprovalMetaResp resp=new ApprovalMetaResp();
        resp.metaDatas=new ArrayList<>();
        for(GroupRelationInfo m:members){
            resp.metaDatas.add(buildMetaData(m));
        }

        approvalService.submitApproval(resp, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() == 9739) {
            // Loading is dismissed before the result is checked, so it closes on failure as well;
            // failure shows the response message.
            dismissLoading();
            ApprovalResp resp=(ApprovalResp)response.getData();
            if (resp == null||resp.getCode()!=1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            showToastText(R.string.success);
            List<ApprovalMetaData> metaDatas = resp.getMetaDatas();
            if (Utility.isCollectionNotEmpty(metaDatas)) {
                // Add path: the returned entries, which are SelectManagerView members, are
                // appended to the view.
                if (multiSelect) {
                    List<SelectManagerView.Member> list = new ArrayList<>();
                    list.addAll(metaDatas);
                    selectManager.appendMembers(list);

                } else {
                    // Removal path uses the first returned entry's user id; any exception while
                    // reading it leaves the id null, and then nothing is removed.
                    Long id = null;
                    try {
                        if (metaDatas.get(0) != null) {
                            id = metaDatas.get(0).getUserId().longValue();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (id != null) {
                        selectManager.removeMember(id);
                    }
                }
            }
        }else{
            super.handleResponse(response);
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        selectManager = (SelectManagerView) findViewByIdSafe(R.id.select_manager);
        selectManager.setEventListener(WorkProjectApproveFragment.this);
        selectManager.setTitleVisibility(false);
        // Copied into a Member list because setTitleAndMembers takes that type.
        List<SelectManagerView.Member>  res = new ArrayList<>();
        res.addAll(selectedMetas);
        UIAction.setTitleText(this,R.string.work_approval_title);
        selectManager.setTitleAndMembers(getString(R.string.default_handle_person), res);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHandler();
        approvalService = new ApprovalService(getAppContext());
    }

    @Override
    public void onAddRequested(SelectManagerView view,int requestType) {
        // The ids of members already shown are passed as the picker's last argument; selection
        // type 1 is used and select-all is hidden.
        ArrayList<String> res = new ArrayList<>();
        List<SelectManagerView.Member> datas = selectManager.getDatas();

        if (Utility.isCollectionNotEmpty(datas)) {
            for (SelectManagerView.Member p : datas) {
                res.add(String.valueOf(p.getUserId2()));
            }
        }
        Intent intent = GroupMembers.createMultiSelectIntent(getActivity(), groupId, groupNumber, groupName,
                true, null, res);
        GroupMembers.putSelectType(intent,1);
        GroupMembers.putShowSelectAll(intent, false);
        this.startActivityForResult(intent,16386);

    }

    /**
     * For user id 42 and category "5" in add mode this gives meta type
     * "m_group_audit_default_type", extension groupNumber, user 42, obj "5", key "1" and status
     * "1"; with multiSelect false only status "d" is set and no key.
     */
    public ApprovalMetaData buildMetaData(GroupRelationInfo member) {
        ApprovalMetaData metaData = new ApprovalMetaData();
        metaData.setExtension(groupNumber);
        metaData.setMetaType("m_group_audit_default_type");
        metaData.setUserId(Long.valueOf(member.getUserId2()));
        metaData.setObj(categoryId);
        if (multiSelect) {
            metaData.setKey("1");
            metaData.setStatus("1");
        } else {
            metaData.setStatus("d");
        }
        return metaData;
    }

    @Override
    public void onMemberSelected(SelectManagerView manager, SelectManagerView.Member member) {
        // Cleared before submitting so the reply is handled as a removal of this member.
        multiSelect = false;
        showProgress(R.string.submitting_data);
        // Shown members are ApprovalMetaData objects, from the arguments or from earlier replies,
        // so the cast holds; the status is changed on that same object.
        ApprovalMetaData meta=(ApprovalMetaData)member;
        meta.setStatus("d");
        ApprovalMetaResp resp=new ApprovalMetaResp();
        resp.metaDatas=new ArrayList<>(1);
        resp.metaDatas.add(meta);
        approvalService.submitApproval(resp, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (!isAdded()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case 16386: {
                // Unparsable JSON is caught and leaves the list null, and a null or empty list
                // submits nothing; otherwise multiSelect is set to true first so the reply appends
                // members.
                String content = data.getStringExtra("text");
                Type type = new TypeToken<ArrayList<GroupRelationInfo>>(){}.getType();
                ArrayList<GroupRelationInfo> userIds = null;
                try{
                    userIds = JsonUtils.getGson().fromJson(content, type);

                }catch(Exception e){
                    e.printStackTrace();
                }
                if (Utility.isCollectionNotEmpty(userIds)) {
                    multiSelect = true;
                    submitMembers(userIds);
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

}
