package cn.soldalix.architecture.crm.contract;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMRequestSender;
import cn.soldalix.groups.logic.transport.data.ProjectList;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.HashMap;

/**
 * Picks a CRM project (NormalActivity.createProjectSelectIntent, createSelectProjectIntent): the
 * projects of "group_number", those of the client "id" when one is given (request 3880). A tap
 * hands the project back as JSON under "text".
 */
@FragmentName("CrmProjectSelectFragment")
public class CrmProjectSelectFragment extends SimpleAdapterFragment<ProjectList.Project> {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.crm_contract_project);
        Bundle args = getArguments();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("groupId", StringUtils.nullToEmpty(args.getString("group_number")));
        if (!StringUtils.isEmpty(args.getString("id"))) {
            params.put("clientId", args.getString("id"));
        }
        initHandler();
        new CRMRequestSender(getAppContext()).requestProjectList(params, new WeakRefResponseListener(this));
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.hw_simple_text_item;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, ProjectList.Project item) {
        holder.setText(R.id.title, StringUtils.nullToEmpty(item.getName()));
    }

    @Override
    protected void onItemSelected(View view, int position) {
        finishWithResult(new Intent().putExtra("text", adapter.getItem(position).toJsonString()));
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != 3880) {
            super.handleResponse(response);
            return;
        }
        if (!isAdded()) {
            return;
        }
        ProjectList resp = (ProjectList) response.getData();
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        setData2(resp.getProjects());
    }
}
