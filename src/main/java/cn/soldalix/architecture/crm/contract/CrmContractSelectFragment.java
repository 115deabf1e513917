package cn.soldalix.architecture.crm.contract;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMRequestSender;
import cn.soldalix.groups.logic.transport.data.ContractResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * Picks a contract of a CRM client (NormalActivity.createCrmContractSelectIntent,
 * createRelatedContractIntent): the contracts of the client "id" (request 3882). A tap hands the
 * contract back as JSON under "text".
 */
@FragmentName("CrmContractSelectFragment")
public class CrmContractSelectFragment extends SimpleAdapterFragment<ContractResp.Contract> {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.crm_back_pay_contract_title);
        initHandler();
        new CRMRequestSender(getAppContext()).requestContractList(getArguments().getString("id"),
                new WeakRefResponseListener(this));
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.hw_simple_text_item;
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, ContractResp.Contract item) {
        holder.setText(R.id.title, StringUtils.nullToEmpty(item.getName()));
    }

    @Override
    protected void onItemSelected(View view, int position) {
        finishWithResult(new Intent().putExtra("text", adapter.getItem(position).toJsonString()));
    }

    @Override
    protected void handleResponse(Response response) {
        if (response.getRequestInfo().getRequestId() != 3882) {
            super.handleResponse(response);
            return;
        }
        if (!isAdded()) {
            return;
        }
        ContractResp resp = (ContractResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        setData2(resp.getContracts());
    }
}
