/*
 * Fills the generic list picker with one client's contracts. onViewCreated sets the title and
 * requests the contracts of the "id" argument. The overrides give the base class the reply id, the
 * rows, their names and their JSON. Before a contract is serialized, its extension is filled with
 * the formatted total when it has none.
 */
package cn.soldalix.architecture.crm.contract;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMRequestSender;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.ContractResp;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

/**
 * Picks a contract of a CRM client (NormalActivity.createCrmContractSelectIntent,
 * createSelectContractIntent, createRelatedContractIntent): the contracts of the client "id" (request 3882).
 */
@FragmentName("CrmContractSelectFragment")
public class CrmContractSelectFragment extends CrmListPickFragment<ContractResp.Contract> {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.crm_back_pay_contract_title);
        // getArguments must be non-null; "id" is the client whose contracts are listed.
        new CRMRequestSender(getAppContext()).requestContractList(getArguments().getString("id"),
                new WeakRefResponseListener(this));
    }

    @Override
    protected int requestId() {
        return 3882;
    }

    /**
     * The cast assumes that the reply is the one with this request id.
     */
    @Override
    protected List<ContractResp.Contract> rowsOf(BaseResponse reply) {
        return ((ContractResp) reply).getContracts();
    }

    @Override
    protected String nameOf(ContractResp.Contract item) {
        return item.getName();
    }

    @Override
    protected String jsonOf(ContractResp.Contract item) {
        // Only an absent extension is filled, so one the server sent is kept. The item in the list
        // is changed in place, so a later call sees the value already set.
        if (item.extension == null) {
            // the forms label a contract name + extension, its total (as PublishBackPayFragment:132)
            item.extension = getString(R.string.crm_totalAmout, item.getAmount());
        }
        return item.toJsonString();
    }
}
