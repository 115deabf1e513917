/*
 * Shows the children linked to one group and lets the user pick one. onCreate reads the group
 * number and name that newIntent put in the arguments. onActivityCreated then asks SummaryLogic
 * for the child list of that group and the current user. handleResponse puts the reply into the
 * list, and tapping a row sends that row back as JSON and closes the screen. The request uses
 * groupNumber, so onCreate has to run before onActivityCreated, as the fragment lifecycle ensures.
 */
package cn.soldalix.groups.ui.userselect.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.SummaryLogic;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.SubscriberResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.ui.userselect.UserListAdapter;
import cn.soldalix.groups.ui.userselect.util.UserSelectOption;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * 选择孩子
 */
@FragmentName("ChildrenSelectFragment")
public class ChildrenSelectFragment extends SimpleAdapterFragment<GroupRelationInfo> {
    /**
     * Filled in onCreate from the "group_number" argument and sent with the child-list request.
     */
    public String groupNumber;
    public String groupName;

    /**
     * The extra keys here must match the ones onCreate reads back from the arguments.
     */
    public static Intent newIntent(Context context, String groupNumber, String groupName) {
        Intent intent = BaseFragment.createIntent(context, ChildrenSelectFragment.class);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        return intent;
    }

    /**
     * Sends the chosen row back to the caller as JSON under "json", then ends the screen through
     * finishWithResult.
     */
    public void returnSelected(GroupRelationInfo selected) {
        Intent intent = new Intent();
        intent.putExtra("json", selected.toJsonString());
        finishWithResult(intent);
    }

    @Override
    protected void handleResponse(Response response) {
        // Only the child-list reply is handled here and every other request goes to the base
        // class. A null body or a code other than 1 shows the server's message. A null or empty
        // list leaves the adapter as it was rather than clearing it.
        if (response.getRequestInfo().getRequestId() == 10506) {
            SubscriberResp resp = (SubscriberResp) response.getData();
            if (resp != null && resp.getCode() == 1) {
                List<GroupRelationInfo> dataList = resp.getRelations();
                if (dataList != null && !dataList.isEmpty()) {
                    adapter.setNewData(dataList);
                }
            } else {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
            }
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    protected int getItemLayoutId() {
        return 0;
    }

    @Override
    protected BaseQuickAdapter createAdapter() {
        // The adapter starts with no data and is filled when the reply arrives. Its options are
        // the Builder defaults, since no setter is called before build.
        UserListAdapter adapter = new UserListAdapter(null);
        adapter.setSelectOption(UserSelectOption.Builder.create().build());
        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler is set up before the request is sent, and the reply comes back through
        // handleResponse.
        initHandler();
        new SummaryLogic(getActivity()).getChildList(groupNumber, getCurrentUserId(), new WeakRefResponseListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments is read without a null check, so opening this fragment without the
        // arguments from newIntent throws a NullPointerException here.
        groupNumber = bundle.getString("group_number");
        groupName = bundle.getString("group_name");
    }

    @Override
    public void onItemClick(@Nullable BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // Reads the row from this fragment's own adapter field, not from the adapter parameter,
        // and returns it at once, so one tap both picks and closes.
        returnSelected(this.adapter.getItem(position));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.select_child);
    }
}
