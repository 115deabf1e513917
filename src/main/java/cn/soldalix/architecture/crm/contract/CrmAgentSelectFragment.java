package cn.soldalix.architecture.crm.contract;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMRequestSender;
import cn.soldalix.groups.logic.transport.data.SchoolListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * Picks a CRM agent (NormalActivity.createAgentSelectIntent, createCrmAgentSelectIntent): the
 * schools of "group_number" (request 3881). A tap hands the school back as JSON under "text".
 */
@FragmentName("CrmAgentSelectFragment")
public class CrmAgentSelectFragment extends SimpleAdapterFragment<SchoolListResp.SchoolItem> {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.crm_client_info_v1p1_channel);
        initHandler();
        new CRMRequestSender(getAppContext()).requestSchoolList(getArguments().getString("group_number"),
                new WeakRefResponseListener(this));
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.hw_simple_text_item;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, SchoolListResp.SchoolItem item) {
        holder.setText(R.id.title, StringUtils.nullToEmpty(item.getName()));
    }

    @Override
    protected void onItemSelected(View view, int position) {
        finishWithResult(new Intent().putExtra("text", adapter.getItem(position).toJson()));
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != 3881) {
            super.handleResponse(response);
            return;
        }
        if (!isAdded()) {
            return;
        }
        SchoolListResp resp = (SchoolListResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        setData2(resp.getSchools());
    }
}
