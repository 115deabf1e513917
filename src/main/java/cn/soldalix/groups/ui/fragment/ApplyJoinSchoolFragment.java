package cn.soldalix.groups.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.groups.classmanage.request.GroupClassRequest;
import cn.soldalix.groups.e.request.invite.UserProfile;
import cn.soldalix.groups.extend.school.ui.applyjoin.ApplyJoinClassFragment;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

/**
 * 申请加入学校的班级
 * <p>
 * The join form opened by ApplyJoinClass with join_type 0: the class is named by the school's
 * extras ("group_name", "school_id", "campusId", "schoolType", "year", "avatar") instead of a
 * group number. Each profile carries that class as its group, and the form is sent as a new class
 * (GroupClassRequest.addClass, request 2049), which adds the group on success.
 */
@FragmentName("ApplyJoinSchoolFragment")
public class ApplyJoinSchoolFragment extends ApplyJoinClassFragment {

    private String schoolId;
    private String campusId;
    private String schoolType;
    private String year;
    private String avatar;
    private String classType;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        schoolId = bundle.getString("school_id");
        campusId = bundle.getString("campusId");
        schoolType = bundle.getString("schoolType");
        year = bundle.getString("year");
        avatar = bundle.getString("avatar");
        classType = bundle.getString("group_type");
    }

    @Override
    protected void submitApply() {
        // Without a school id from the arguments, the submit button does nothing.
        if (StringUtils.isEmpty(schoolId)) {
            return;
        }
        ArrayList<UserProfile> userProfiles = buildProfiles();
        if (userProfiles == null || userProfiles.isEmpty()) {
            return;
        }
        for (UserProfile profile : userProfiles) {
            UserProfile.GroupInfo2 group = new UserProfile.GroupInfo2();
            group.setName(groupName);
            group.setSchoolId(Long.valueOf(schoolId));
            group.setCampusId(campusId);
            group.setSchoolType(schoolType);
            group.setYear(year);
            group.setLogo(avatar);
            group.setType(classType);
            profile.setGroup(group);
        }
        submitProfiles(userProfiles);
    }

    @Override
    protected void submitProfiles(ArrayList<UserProfile> userProfiles) {
        new GroupClassRequest(getAppContext()).addClass(userProfiles, getCurrentUserId(), new WeakRefResponseListener(this));
        showLoadingRes(R.string.submitting_data, true);
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() != 2049) {
            super.handleResponse(response);
            return;
        }
        dismissLoading();
        BaseResp2 resp = (GroupResp) response.getData();
        if (resp == null || resp.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        finishWithResult(new Intent());
    }
}
