/*
 * Lists approval categories and lets the user set default handlers for each one. Each row's
 * secondary text counts the handlers already set, and tapping a row opens the handler picker for
 * that category, reloading the list when it returns.
 */
package cn.soldalix.architecture.approval;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.ParameterEntity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 转交 - 默认转交人
 */
@FragmentName("ApprovalDefaultHandlerFragment")
public class ApprovalDefaultHandlerFragment extends ApprovalItemFragment {

    private CategoryResp.Category selectedCategory;
    private ParameterEntity parameterEntity;

    /**
     * With no handlers the add prompt is shown; with two handlers the count format is filled with
     * 2.
     */
    @Override
    protected String getSecondaryText(CategoryResp.Category category) {
        List<GroupRelationInfo> selectedPerson = category.approveFromPersons;
        int count = Utility.isCollectionNotEmpty(selectedPerson)? selectedPerson.size() : 0;
        if (count == 0) {
            return getString(R.string.approval_item_add_handler);
        }
        return getString(R.string.approval_item_add_handler_size, count);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedCategory = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (selectedCategory == null) {
            return;
        }

        // Built once from the inherited group fields and reused on later taps.
        if(parameterEntity == null) {
            parameterEntity = ParameterEntity.builder().groupId(groupId).groupName(groupName).groupNumber(groupNumber).build();
        }
        Intent intent = AbsSelectApprovalPerFragment.newIntent(getActivity(), parameterEntity, JsonUtils.getGson().toJson(selectedCategory),
                SelectDefaultHandlerFragment.class);
        // The category name also travels as the "data" extra, alongside its JSON.
        intent.putExtra("data", selectedCategory.getName());

        startActivityWithCallback(intent, 20480, new BaseFragment2.ResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                // Reloads on any result, without looking at resultCode or data.
                loadApprovalItems();
            }
        });
    }
}
