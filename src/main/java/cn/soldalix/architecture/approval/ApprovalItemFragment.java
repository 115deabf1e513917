/*
 * Shows a group's approval forms, first from a cached response and then from a fresh query whose
 * reply arrives in handleResponse under request id 1310. The arguments read in onCreate pick one
 * of two modes. In the default "new" mode, a sign-setting header and a footer are added, and
 * tapping a form or the custom footer item opens the form editor for a result. An OK result with
 * code 24576 reloads the list. When "is_new" is false, rows use the pref_item layout and a tap
 * hands the chosen form back to the caller as JSON.
 */
package cn.soldalix.architecture.approval;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import cn.soldalix.architecture.comm.messageaction.RemindSettingReceiver;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.SimpleListAdapter;
import cn.soldalix.groups.ui.fragment.SimpleListFragment;
import cn.soldalix.groups.ui.view.ApprovalSignSettingView;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 审批表单列表
 */
@FragmentName("ApprovalItemFragment")
public class ApprovalItemFragment extends SimpleListFragment<CategoryResp.Category> {

    /**
     * Only the value "5" is checked; it adds the footer even outside the "new" mode.
     */
    private String groupType;
    public String groupId;
    public String groupNumber;
    public String groupName;
    private CategoryRequest categoryLogic;
    private RemindSettingReceiver signSettingTask;
    /**
     * Read from "is_new" in onCreate, defaulting to true when the key is absent; it selects the
     * row layout, the header and footer, and what a row tap does.
     */
    private boolean isNew = true;

    /**
     * A null or empty form list returns early, so a list already shown from the cache is not
     * cleared by an empty reply.
     */
    private void showCategories(CategoryResp resp) {
        List<CategoryResp.Category> list = resp.approveFroms;
        if (Utility.isCollectionEmpty(list)) {
            return;
        }
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getItemLayoutRes() {
        // The "new" mode keeps the parent's row layout; the selection mode uses pref_item rows.
        return isNew ? super.getItemLayoutRes() : R.layout.pref_item;
    }

    @Override
    protected SimpleListAdapter<CategoryResp.Category> createAdapter() {
        // The adapter is built only once and then reused, so its row layout is fixed by the value
        // of isNew at that first call.
        if (adapter == null) {
            adapter = new SimpleListAdapter<>(getActivity(), getItemLayoutRes(), true);
            adapter.setItemProvider(new TextProvider());
        }
        return adapter;
    }

    @Override
    protected String getPrimaryText(CategoryResp.Category item) {
        return StringUtils.safeText(item.getName());
    }

    @Override
    protected String getSecondaryText(CategoryResp.Category item) {
        // Null leaves each row with only the form name.
        return null;
    }

    protected void loadApprovalItems() {
        // Created lazily from the application context and then kept for later reloads.
        if (categoryLogic == null) {
            categoryLogic = new CategoryRequest(getActivity().getApplicationContext());
        }
        // The listener holds this fragment weakly; the reply is handled in handleResponse under
        // request id 1310.
        categoryLogic.queryApprovalForm(groupNumber, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // Replies that arrive after the fragment is detached are dropped, because both branches
        // below need an attached fragment and activity.
        if (!isAdded()) {
            return;
        }
        int id = response.getRequestInfo().getRequestId();
        if (id == 1310) {
            CategoryResp r = (CategoryResp) response.getData();
            // Only data with code 1 replaces the list; null data or any other code shows the
            // response message instead.
            if (r != null && r.getCode() == 1) {
                showCategories(r);
            } else {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
            }
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UIAction.setTitleText(this, R.string.app_rule_title);
        // The sign-setting receiver is keyed by the id looked up from the group number and is
        // bound to the list. It is unregistered in onDestroyView.
        if (isNew) {
            ApprovalSignSettingView signView = new ApprovalSignSettingView(getActivity());
            String sId = ContentQueries.GroupInfo2.queryPIdByNumberForUser(getActivity(), groupNumber);
            signSettingTask = new RemindSettingReceiver(this, getActivity(), sId, "1001", getCurrentUserId());
            signSettingTask.bindView(listView, -1);
            listView.addHeaderView(signView);
            signView.bindData("1001", groupNumber);
        }

        if ("5".equals(groupType) || isNew) {
            Utility.addFooterItem(getActivity(), listView, this);
        }

        // Only the user and group number go into the key; all other filters are null. A cached
        // copy is shown at once, and loadApprovalItems then refreshes it.
        String key = CategoryRequest.buildCacheKey(getCurrentUserId(), groupNumber, null, null, null, null, null, null);
        CategoryResp content = Utility.getContentFromCache(getActivity(), getCurrentUserId(), key, CategoryResp.class);
        if (content != null) {
            showCategories(content);
        }
        initHandler();
        loadApprovalItems();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results go straight to the parent untouched.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // 24576 is the request code used by both onClick and onItemClick when they open the form
        // editor, so a successful edit reloads the list.
        if (requestCode == 24576) {
            loadApprovalItems();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.custom_id) {
            // A null category opens the editor on a blank new form.
            Intent intent = NormalActivity.createApprovalFormIntent(getActivity(), (CategoryResp.Category) null, groupNumber);
            startActivityForResult(intent, 24576);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle app = getArguments();
        groupType = app.getString("group_type");
        groupId = app.getString("group_id");
        groupNumber = app.getString("group_number");
        groupName = app.getString("group_name");
        isNew = app.getBoolean("is_new", true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver exists only when the header was added in the "new" mode, hence the null
        // check.
        if (signSettingTask != null) {
            signSettingTask.unregister();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions that yield no item are ignored.
        CategoryResp.Category item = (CategoryResp.Category) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        // In selection mode the form is returned as JSON under "text" and the screen finishes; the
        // editor is not opened.
        if (!isNew) {
            Intent intent = new Intent();
            intent.putExtra("text", item.toJson());
            finishWithResult(intent);
            return;
        }
        startActivityForResult(NormalActivity.createApprovalFormIntent(getActivity(), item, groupNumber), 24576);
    }
}
