/*
 * Shows the approval items for message type 1248 in one group and lets the user set each item's
 * default handlers. initData first fills the list from a local cache keyed by user, type, the
 * group's remote id and group number. onActivityCreated then creates the loader and a
 * RemindSettingReceiver bound to the list, and requests fresh items from the server. Tapping an
 * item opens the person picker with its current users. The picked people are saved under the
 * item's id, and the save response triggers a reload.
 */
package cn.soldalix.architecture.approval;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.architecture.comm.messageaction.RemindSettingReceiver;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.ApprovalService;
import cn.soldalix.groups.logic.transport.data.ApprovalResp2;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.List;

/**
 * 审批类型-新建文件到其他团组默认转交人
 */
@FragmentName("SetDocumentGroupDefaultHandlerFragment")
public class SetDocumentGroupDefaultHandlerFragment extends WithKVRecycleViewFragment<ApprovalResp2.ApprovalItem> {

    @SimpleAutowire("group_id")
    String  mGroupId;

    @SimpleAutowire("group_number")
    String  mGroupNumber;

    @SimpleAutowire("group_name")
    String  mGroupName;

    private ApprovalService loadLogic;
    private ApprovalService saveLogic;
    private RemindSettingReceiver listController;
    /**
     * Remote id of the group, set only in initData; the cache lookup, loadHandlers and the
     * RemindSettingReceiver all use it, so initData has to run before them.
     */
    private String groupKey;
    /**
     * Id of the tapped item, kept in a field so the picker callback can stamp it on each chosen
     * person.
     */
    private Long categoryId;
    private ParameterEntity parameterEntity;

    @Override
    protected void initData() {
        super.initData();
        groupKey = Utility.getRemoteId(getActivity(), getCurrentUserId(), mGroupNumber);
        ApprovalResp2 approvalInfos = Utility.getCacheByKeys(getActivity(), getCurrentUserId(), ApprovalResp2.class,
                getCurrentUserId(), "1248", groupKey, mGroupNumber);
        if (approvalInfos != null) {
            showHandlers(approvalInfos.items);
        }
    }

    @Override
    protected void handleResponse(Response response) {
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            // The fetched items replace the rows unless the list is empty.
            case 9734:
                ApprovalResp2 approvalDefaultHandlerInfos = (ApprovalResp2) response.getData();
                showHandlers(approvalDefaultHandlerInfos.items);
                return;
            // After a save, the dialog is dismissed and the list is fetched again so the rows show
            // the stored handlers.
            case 9737:
                dismissLoading();
                loadHandlers();
                return;
            default:
                super.handleResponse(response);
                break;
        }
    }

    protected void loadHandlers() {
        loadLogic.getDefaultHandlers(getCurrentUserId(), groupKey, mGroupNumber, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showTitle(R.string.exam_score_grade_set);

        loadLogic = new ApprovalService(getActivity().getApplicationContext());
        listController = new RemindSettingReceiver(this, getActivity(), groupKey, "1248", getCurrentUserId());
        listController.bindView(recyclerView, 0);

        initHandler();

        loadHandlers();
    }

    /**
     * The null check covers a destroy that happens before onActivityCreated created the receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(listController!= null){
            listController.unregister();
        }

    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        ApprovalResp2.ApprovalItem approvalInfo = (ApprovalResp2.ApprovalItem) adapter.getItem(position);

        List<GroupRelationInfo> selectedPerson = approvalInfo.users;
        if(parameterEntity == null) {
            parameterEntity = ParameterEntity.builder().groupId(mGroupId).groupName(mGroupName).groupNumber(mGroupNumber).build();
        }

        // The item's current users go to the picker as JSON.
        categoryId = approvalInfo.id;
        startActivityWithCallback(AbsSelectApprovalPerFragment.newIntent(getActivity(), parameterEntity, JsonUtils.getGson().toJson(selectedPerson), ApprovalPersonFragment.class)
                , 11, new BaseFragment2.ResultCallback() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                        // An empty result or empty list returns here, without saving and before
                        // any loading dialog is shown.
                        String json = data.getStringExtra("text");
                        if (StringUtils.isEmpty(json)) {
                            return;
                        }
                        List<GroupRelationInfo> selectedPerson = Utility.fromJsonList(json, GroupRelationInfo.class);
                        if (Utility.isCollectionEmpty(selectedPerson)) {
                            return;
                        }
                        // The dialog opened here is dismissed when the save response arrives.
                        showLoadingRes(R.string.please_wait, false);
                        // The save service is created on the first save and reused after that.
                        if (saveLogic == null) {
                            saveLogic = new ApprovalService(getActivity().getApplicationContext());
                        }
                        // Each picked person carries the category id, because the item sent to
                        // save holds only the user list and has no id of its own.
                        for (GroupRelationInfo groupRelationInfo : selectedPerson) {
                            groupRelationInfo.categoryId = categoryId; // 分类Id
                        }
                        ApprovalResp2.ApprovalItem approvalInfo = new ApprovalResp2.ApprovalItem();
                        approvalInfo.users = selectedPerson;
                        initHandler();
                        saveLogic.saveDefaultHandlers(approvalInfo, new WeakRefResponseListener(SetDocumentGroupDefaultHandlerFragment.this));

                    }
                });
    }

    /**
     * 显示转交人
     */
    private void showHandlers(List<ApprovalResp2.ApprovalItem> users) {
        // A null or empty list keeps the rows already shown, such as those from the cache.
        if (Utility.isCollectionNotEmpty(users)) {
            adapter.setNewData(users);
        }
    }

    /**
     * The three values are injected by position against this class's autowired fields.
     */
    public static Intent newIntent(Context context, String groupId, String groupName, String groupNumber) {
        Intent intent = BaseFragment.createIntent(context, SetDocumentGroupDefaultHandlerFragment.class);
        AutowireUtils.injectIntentExtras(intent, SetDocumentGroupDefaultHandlerFragment.class, groupId, groupName, groupNumber);
        return intent;
    }

    /**
     * Rows show only the item name.
     */
    @Override
    public void bindItem(BaseRVHolderWrapper holder, ApprovalResp2.ApprovalItem item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, item.name);
    }
}
