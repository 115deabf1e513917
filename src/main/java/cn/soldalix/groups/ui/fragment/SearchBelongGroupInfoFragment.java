/*
 * Sends the school chosen in the base class's selection screen to the server as a group's parent.
 * submitSchool receives the chosen school and the group number, builds a SchoolResp, shows a
 * progress message and calls GroupManager.updateSchool. handleResponse then closes the screen with
 * an empty result intent when the reply carries code 1.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.SchoolResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

/**
 * 查找群所属的学校
 */
@FragmentName("SearchBelongGroupInfoFragment")
public class SearchBelongGroupInfoFragment extends BaseSelectFragment2 {

    @Override
    protected String getTitle() {
        return getString(R.string.subscriber_about_title);
    }

    @Override
    protected void submitSchool(SchoolResp.SchoolInfo schoolInfo, String groupNumber) {
        // Nothing is sent when no school, or a school without an id, was chosen.
        if (schoolInfo != null && schoolInfo.getId() != null) {
            // The value from queryPIdByNumber must be a numeric string, because Long.parseLong
            // throws a NumberFormatException on null or on any other text.
            String id = ContentQueries.GroupInfo2.queryPIdByNumber(getActivity()
                    , ContentUris2.GroupUris.contentUri, groupNumber, getCurrentUserId());
            SchoolResp resp = new SchoolResp();
            SchoolResp.SchoolInfo schoolInfo1 = new SchoolResp.SchoolInfo();
            resp.school = schoolInfo1;
            // The request carries the looked-up value as the school's id and the chosen school's
            // id as its parentId.
            schoolInfo1.id = Long.parseLong(id);
            schoolInfo1.parentId = schoolInfo.getId();

            initHandler();
            showProgress(R.string.submitting_data);
            GroupManager manager = new GroupManager(getActivity().getApplicationContext());
            manager.updateSchool(resp, createWeakResponseListener());
        }
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            case 354:
                // Request 354 is handled as the update reply. The progress shown in submitSchool
                // is dismissed before the result is checked, so it also closes when the update
                // fails.
                dismissLoading();
                BaseResponse data = (BaseResponse) response.getData();
                if (data == null || data.getCode() != 1) {
                    UIAction.handleResponseError(this, getActivity(), response, 0);
                    return;
                }
                finishWithResult(new Intent());
                break;
            default:
                super.handleResponse(response);
                break;
        }
    }
}
