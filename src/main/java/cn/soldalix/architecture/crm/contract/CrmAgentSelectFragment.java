/*
 * Fills the generic list picker with a group's schools. onViewCreated sets the title and sends the
 * school-list request. The overrides give the base class the reply id to match, the rows of the
 * reply, each row's label and each row's JSON.
 */
package cn.soldalix.architecture.crm.contract;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMRequestSender;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.SchoolListResp;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import java.util.List;

/**
 * Picks a CRM agent (NormalActivity.createAgentSelectIntent, createCrmAgentSelectIntent): the
 * schools of "group_number" (request 3881).
 */
@FragmentName("CrmAgentSelectFragment")
public class CrmAgentSelectFragment extends CrmListPickFragment<SchoolListResp.SchoolItem> {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.crm_client_info_v1p1_channel);
        // getArguments must be non-null here, because the group number is read from it directly.
        new CRMRequestSender(getAppContext()).requestSchoolList(getArguments().getString("group_number"),
                new WeakRefResponseListener(this));
    }

    @Override
    protected int requestId() {
        // Names the reply of the school-list request sent above.
        return 3881;
    }

    @Override
    protected List<SchoolListResp.SchoolItem> rowsOf(BaseResponse reply) {
        // The cast assumes that the reply is the one with this request id.
        return ((SchoolListResp) reply).getSchools();
    }

    @Override
    protected String nameOf(SchoolListResp.SchoolItem item) {
        // Each row is labeled with the school's name.
        return item.getName();
    }

    @Override
    protected String jsonOf(SchoolListResp.SchoolItem item) {
        return item.toJson();
    }
}
