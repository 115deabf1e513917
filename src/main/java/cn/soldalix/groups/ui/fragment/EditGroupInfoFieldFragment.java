/*
 * Submits one edited text field of a group or a course to the server and closes with the result.
 * onActivityCreated reads the field type, group id and group number from the arguments. returnText
 * then takes one of two paths: when the inherited allowEmpty flag is set it sends a course update,
 * otherwise a group name or display name update. handleResponse handles the reply ids 263 and 256,
 * and on success finishes with an intent carrying group_number and the input text as group_name.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.CourseListResp;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 编辑群组信息项
 */
@FragmentName("EditGroupInfoFieldFragment")
public class EditGroupInfoFieldFragment extends EditSingleTextFragment {

    private String groupId;
    private String groupNumber;

    /**
     * Chooses the field the text fills. 1 is the group name; 2, 3 and 4 are session time, address
     * and description on the course path; any other value means display name on the group path. It
     * stays 0 when no "type" argument is given.
     */
    private int type = 0;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        switch (requestId) {
            default:
                super.handleResponse(response);
                break;

            // On success the EDIT_GROUP_NAME intent is broadcast locally only when type is 0. The
            // same intent is returned as the result on every success.
            case 263:
            {
                dismissLoading();
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    Intent intent = new Intent("cn.soldalix.school.action.EDIT_GROUP_NAME");
                    intent.putExtra("group_number", groupNumber);
                    intent.putExtra("group_name", getInputText());
                    if (type == 0) {
                        GroupManager.sendLocalBroadcast(getActivity(), intent);
                    }
                    finishWithResult(intent);
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
            }
                break;

            // Unlike case 263, success here returns the base class's result intent and sends no
            // broadcast.
            case 256:
            {
                dismissLoading();
                GroupResp resp = (GroupResp) response.getData();
                if (resp != null && resp.getCode() == 1) {
                    Intent intent = createResultIntent();
                    intent.putExtra("group_number", groupNumber);
                    intent.putExtra("group_name", getInputText());
                    finishWithResult(intent);
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
            }

        }
    }

    @Override
    protected void returnText(String text) {
        if (allowEmpty) {
            // The course object carries only the group number, the id if present, and the one
            // field picked by type. For type 0 or 1 none of the three text fields is set.
            CourseListResp.CourseInfo courseInfo = new CourseListResp.CourseInfo();
            courseInfo.setGroupId(groupNumber);
            if (!StringUtils.isEmpty(groupId)) {
                courseInfo.setId(Long.valueOf(groupId));
            }

            if (type == 2) {
                courseInfo.setSessionTime(text);
            } else if (type == 3) {
                courseInfo.setAddress(text);
            } else if (type == 4) {
                courseInfo.setDescription(text);
            }
            CourseListResp resp = new CourseListResp();
            resp.setCourse(courseInfo);
            // The loading indicator is non-cancelable (false) and stays until handleResponse
            // dismisses it.
            initHandler();
            showLoadingRes(R.string.submitting_data, false);
            new GroupManager(getActivity().getApplicationContext()).updateCourseInfo(resp,
                    getCurrentUserId(),
                    new WeakRefResponseListener(this));
        } else {
            String groupName = null;
            String displayName = null;
            // Exactly one of the two names is non-null. For example, type 1 sends groupName = text
            // and displayName = null.
            if (type == 1) {
                groupName = text;
            } else {
                displayName = text;
            }
            // Long.parseLong throws on a null or non-numeric groupId. The catch only logs it, and
            // because showLoadingRes comes after the call, no loading indicator is left showing.
            try {
                initHandler();
                new GroupManager(getActivity().getApplicationContext()).updateGroupInfo(Long.parseLong(groupId),
                        displayName,
                        groupName,
                        getCurrentUserId(),
                        new WeakRefResponseListener(this));
                showLoadingRes(R.string.submitting_data, false);
            } catch (Exception e) {
                FileLogger.errorWithThrowable("EditGroupInfoFieldFrokokagment", "updateGroupInfo error", e);
            }
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle data = getArguments();
        // Without arguments, type stays 0 and both ids stay null.
        if (data == null) {
            return;
        }
        type = data.getInt("type", 0);
        groupId = data.getString("group_id");
        groupNumber = data.getString("group_number");
    }

}
