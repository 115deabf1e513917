/*
 * Person selection screen for an approval type, started with the type's JSON. selectDefault picks
 * the mode: 2 picks approvers in ordered sections, 1 picks executors only, and any other value
 * edits the type's default approvers. In modes 1 and 2 the picked members go back to the caller as
 * JSON in the "text" extra. In the other mode, submitApprovers sends them to the server, and
 * handleResponse finishes the screen once request 1311 succeeds. members is the list shared with
 * the base class that every step reads and fills.
 */
package cn.soldalix.architecture.approval;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.RVSectionAndContentAdapter;
import cn.soldalix.groups.utils.CollectionUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.Iterator;
import java.util.List;

/**
 * 选择审批默认发送人
 */
@FragmentName("SelectDefaultHandlerFragment")
public class SelectDefaultHandlerFragment extends AbsSelectApprovalPerFragment {

    /**
     * Read from the "data" argument in onCreate, and shown as the title when selectDefault is
     * neither 1 nor 2.
     */
    private String initialData;
    /**
     * Parsed from the initial JSON in loadInitialList. submitApprovers does nothing while it is
     * null.
     */
    private CategoryResp.Category selectedCategory;

    @Override
    protected void bindAdapter(RVSectionAndContentAdapter<GroupRelationInfo> rvAdapter) {
        rvAdapter.registerItemType(3, R.layout.group_member_header_item);
    }

    /**
     * Stamps every member with the type's id and default flag "1", attaches the list to the
     * category, and sends it wrapped in a CategoryResp. The reply arrives in handleResponse.
     */
    private void submitApprovers() {
        if (selectedCategory == null) {
            return;
        }
        Long fromId = selectedCategory.getId();
        for (GroupRelationInfo i : members) {
            i.fromId = fromId;
            i.setDefaultFlag("1");
        }

        selectedCategory.approveFromPersons = members;

        CategoryResp resp = new CategoryResp();
        resp.approveFrom = selectedCategory;

        initHandler();
        showLoadingRes(R.string.submitting_data, false);

        CategoryRequest request = new CategoryRequest(getAppContext());
        request.addApprovalPerson(mParameter.groupNumber, resp, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Only request 1311 is handled here, and a response code of 1 counts as success. Any other
        // request goes to the superclass.
        int id = response.getRequestInfo().getRequestId();
        if (id != 1311) {
            super.handleResponse(response);
            return;
        }

        dismissLoading();

        CategoryResp resp = (CategoryResp)response.getData();
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseError(this, getActivity(), response, 0);
            return;
        }

        finishWithResult(new Intent());
    }

    @Override
    protected void onRightImageButtonClick(View v, int resultCode) {
        // Requires at least one entry that has a user id and no itemType. Control items are then
        // removed from members before the list is returned or submitted.
        if (!Utility.isNotEmpty(members)) {
            return;
        }

        boolean check = false;
        for (GroupRelationInfo ob : members) {
            if (StringUtils.isNotEmpty(ob.getUserId()) && ob.itemType == null) {
                check = true;
                break;
            }
        }

        if (!check) {
            showToastText(R.string.approval_item_toast);
            return;
        }

        removeControlItems(members);

        // Modes 1 and 2 return the list directly. The publish screen reads the "text" extra under
        // request code 20480.
        if (selectDefault == 1
                || selectDefault == 2) {
            finishWithResult(createResultIntent().putExtra("text", JsonUtils.getGson().toJson(members)));
        } else {
            submitApprovers();
        }
    }

    @Override
    protected String getTitleText() {
        if (selectDefault == 2) {
            return getString(R.string.publish_approval_person);
        } else if (selectDefault == 1) {
            return getString(R.string.approval_executor_title);
        } else {
            return initialData;
        }
    }

    @Override
    protected List<GroupRelationInfo> loadInitialList(String initialData) {
        selectedCategory = CategoryResp.Category.fromJson(initialData);
        if (selectedCategory == null) {
            return members;
        }
        List<GroupRelationInfo> approvers = selectedCategory.approveFromPersons;
        if (selectDefault == 2) {
            // 没有审核人时加入预定义的section，否则按已有审核人重建section
            if (Utility.isEmpty(approvers)) {
                addDefaultSections(approvers);
            } else {
                // 建立新的section
                List<GroupRelationInfo> old = CollectionUtils.newList(); //存放已有的审核人
                // extractMaxOrder collects the existing approvers into old and returns the highest
                // order. That value is raised to at least 3 before rebuilding; for example, a
                // maximum of 2 gives 3 and a maximum of 5 stays 5.
                int maxOrder = extractMaxOrder(approvers, old);
                if (maxOrder < 3) {
                    maxOrder = 3;
                }
                rebuildSections(old, maxOrder);
            }
        } else if (selectDefault == 1) {
            if (Utility.isNotEmpty(approvers)) {
                // 只保留执行人，
                Iterator<GroupRelationInfo> it = approvers.iterator();
                while (it.hasNext()) {
                    GroupRelationInfo info = it.next();
                    if (!"executor".equals(info.getType2())) {
                        it.remove();
                    }
                }
            }
            addExecutorSection(members, approvers);
        } else {
            // 编辑审核人
            loadApprovers(approvers);
        }


        return members;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialData = getArguments().getString("data");
    }

    @Override
    protected void onApproveOrderSet(GroupRelationInfo i, Integer inputNumber) {
        // 顺序号为-1表示执行人
        i.setType(inputNumber.intValue() == -1 ? "executor" : "to");
    }

    @Override
    public void onItemChanged(BaseRVHolderWrapper holderWrapper, GroupRelationInfo section) {
        // Sections with order -1 show their own name as the title. All other sections are titled
        // by the superclass.
        if (section.approveOrder.intValue() == -1) {
            holderWrapper.setText(R.id.section_title, section.getName());
        } else {
            super.onItemChanged(holderWrapper, section);
        }
    }

}
