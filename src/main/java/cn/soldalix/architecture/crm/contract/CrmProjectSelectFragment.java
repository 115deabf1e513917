/*
 * Once the view exists it builds the project-list parameters from the arguments and sends the
 * request; the base class matches the reply by request id 3880, fills the list from rowsOf, names
 * each row by the project's name and returns the tapped project's own JSON.
 */
package cn.soldalix.architecture.crm.contract;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CRMRequestSender;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.ProjectList;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.HashMap;
import java.util.List;

/**
 * Picks a CRM project (NormalActivity.createProjectSelectIntent, createSelectProjectIntent,
 * newSelectProjectIntent): the projects of "group_number", those of the client "id" when one is
 * given (request 3880).
 */
@FragmentName("CrmProjectSelectFragment")
public class CrmProjectSelectFragment extends CrmListPickFragment<ProjectList.Project> {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.crm_contract_project);
        Bundle args = getArguments();
        HashMap<String, String> params = new HashMap<String, String>();
        // groupId is always sent, as an empty string when "group_number" is absent.
        params.put("groupId", StringUtils.nullToEmpty(args.getString("group_number")));
        // clientId is added only for a non-empty "id"; otherwise the group's projects are not
        // narrowed to a client.
        if (!StringUtils.isEmpty(args.getString("id"))) {
            params.put("clientId", args.getString("id"));
        }
        new CRMRequestSender(getAppContext()).requestProjectList(params, new WeakRefResponseListener(this));
    }

    @Override
    protected int requestId() {
        return 3880;
    }

    @Override
    protected List<ProjectList.Project> rowsOf(BaseResponse reply) {
        // The reply to request 3880 is taken to be a ProjectList.
        return ((ProjectList) reply).getProjects();
    }

    @Override
    protected String nameOf(ProjectList.Project item) {
        return item.getName();
    }

    @Override
    protected String jsonOf(ProjectList.Project item) {
        return item.toJsonString();
    }
}
