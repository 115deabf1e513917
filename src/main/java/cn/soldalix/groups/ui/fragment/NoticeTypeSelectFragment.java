/*
 * Shows the notice categories of the current group as a one-line list and returns the one the user
 * taps. onActivityCreated sends a category query for the group looked up from the session's group
 * number and the current user. handleResponse fills the adapter when the reply with request id
 * 1280 arrives. Tapping a row hands that Category back through setResultObject.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@FragmentName("NoticeTypeSelectFragment")
public class NoticeTypeSelectFragment extends WithKVRecycleViewFragment<CategoryResp.Category> {

    /**
     * Builds the intent that opens this fragment through BaseFragment's generic fragment host.
     */
    public static Intent createIntent(Context context) {
        return BaseFragment.createIntent(context, NoticeTypeSelectFragment.class);
    }

    /**
     * The group id is resolved from GroupSession's group number and the current user id, then sent
     * together with the fixed "type" and "isDefault" filters.
     */
    private void requestNoticeTypes() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("type", "270");
        params.put("isDefault", "1");
        final String userId = getCurrentUserId();

        String groupNumber = GroupSession.getGroupNumber();
        String groupId = GroupManager.getGroupId(MGApp.getInstance(), groupNumber, userId);
        params.put("groupId", groupId);

        new CategoryRequest(MGApp.getInstance()).
                queryNoticeCategories(params, userId, 0L, "270", true, createWeakResponseListener());
    }

    /**
     * Left empty because bindItem fills each row's only text.
     */
    @Override
    protected void onItemViewCreated(View view, int viewType) {

    }

    @Override
    protected void handleResponse(Response response) {
        // The loading indicator is dismissed on success and on failure; a null body or a code
        // other than 1 shows the reply's message instead.
        if (1280 == response.getRequestInfo().getRequestId()) {
            dismissLoading();
            final CategoryResp data = (CategoryResp) response.getData();
            if (data == null || 1 != data.getCode()) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                return;
            }
            ArrayList<CategoryResp.Category> list = data.getCategorys();
            // An empty or null category list leaves whatever the adapter already shows.
            if (Utility.isCollectionNotEmpty(list)) {
                adapter.setNewData(list);
            }
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Reads from the adapter field, not the parameter, and uses position as a direct index
        // into its data.
        List<CategoryResp.Category> data = this.adapter.getData();
        if (Utility.isCollectionNotEmpty(data)) {
            setResultObject(data.get(position));
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        requestNoticeTypes();
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.notice_type);
    }


    @Override
    protected int getItemLayoutId() {
        return R.layout.pref_item;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, CategoryResp.Category item) {
        holder.setText(R.id.key, item.getName());
    }



}
